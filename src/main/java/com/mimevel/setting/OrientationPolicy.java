/*
 * Applies the screen-orientation setting to an activity through setRequestedOrientation. Callers
 * invoke applyOrientation to set the policy, onConfigurationChanged after a rotation, and onResume
 * when the activity returns. Only SENSOR reacts to the last two: it narrows the request to the
 * current orientation on a configuration change and widens it back to the full sensor on resume.
 * Every request goes through setOrientation, so a failing request is logged and never reaches the
 * caller.
 */
package com.mimevel.setting;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;

import android.app.Activity;
import android.content.res.Configuration;

public enum OrientationPolicy {
    SENSOR {
        @Override
        public void applyOrientation(Activity activity) {
            setOrientation(activity, SCREEN_ORIENTATION_SENSOR);
        }

        @Override
        public void onResume(Activity activity) {
            applyOrientation(activity);
        }

        @Override
        public void onConfigurationChanged(Activity activity) {
            // After a rotation the request is narrowed to the sensor variant of the orientation
            // now shown, so the screen can still flip 180 degrees but not switch between portrait
            // and landscape; an undefined orientation leaves the request unchanged.
            Configuration config = activity.getResources().getConfiguration();
            if (config.orientation == Configuration.ORIENTATION_PORTRAIT)
                setOrientation(activity, SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                setOrientation(activity, SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    },

    PORTRAIT {
        @Override
        public void applyOrientation(Activity activity) {
            setOrientation(activity, SCREEN_ORIENTATION_PORTRAIT);
        }

        // The fixed orientation set by applyOrientation holds, so neither callback needs to
        // request anything.
        @Override
        public void onConfigurationChanged(Activity activity) {
        }

        @Override
        public void onResume(Activity activity) {
        }
    },

    SENSOR_LANDSCAPE {
        @Override
        public void applyOrientation(Activity activity) {
            setOrientation(activity, SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        @Override
        public void onConfigurationChanged(Activity activity) {
        }

        @Override
        public void onResume(Activity activity) {
        }
    };

    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger("ScreenOrientationPolicy");

    /**
     * Catches RuntimeException from setRequestedOrientation and only logs it, so the activity
     * keeps whatever orientation it had.
     */
    private static void setOrientation(Activity activity, int orientation) {
        try {
            activity.setRequestedOrientation(orientation);
        } catch (RuntimeException exc) {
            LOG.error("Error requesting orientation", exc);
        }
    }

    public abstract void applyOrientation(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onConfigurationChanged(Activity activity);
}
