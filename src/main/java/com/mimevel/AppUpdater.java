/*
 * Runs one-time setup whenever the app version changes. It swaps the stored version code for the
 * running one. On a fresh install or any version change, it works out fullscreen permissions and
 * defaults from the screen size, then fills in preference defaults from five settings XML files.
 * All writes go through the shared SettingsStore and the default SharedPreferences, so nothing is
 * written beyond the version code when the stored and current codes match.
 */
package com.mimevel;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.preference.PreferenceManager;

import com.mimevel.two.full.R;
import com.mimevel.util.AppVersion;

class AppUpdater {

    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger("UpdateHelper");

    private final Context context;
    private final SettingsStore settings;

    public AppUpdater(Context context) {
        this.context = context;
        settings = SettingsStore.getInstance(context);
    }

    public void checkAppVersion() {
        long currentVersionCode = AppVersion.getCode(context);
        // The stored code is replaced before the comparison, so a failure in the setup below is
        // not retried on the next launch. A result of 0 means no code was stored.
        long oldVersionCode = settings.swapVersionCode(currentVersionCode);

        if (oldVersionCode == 0L) {
            LOG.info("New app installation!");
            applyPreferenceDefaults();
        } else if (currentVersionCode != oldVersionCode) {
            LOG.info("Updating app from version {} to version {}", oldVersionCode, currentVersionCode);
            applyPreferenceDefaults();
        }
    }

    private void applyPreferenceDefaults() {
        // Runs first so the fullscreen values it writes already exist; setDefaultValues only fills
        // keys that are absent, so XML defaults for the same keys do not replace them.
        updateFullscreenPermissions();

        setDefaultValues(R.xml.settings);
        setDefaultValues(R.xml.settings_assistance);
        setDefaultValues(R.xml.settings_controls);
        setDefaultValues(R.xml.settings_hints);
        setDefaultValues(R.xml.settings_look_and_feel);
    }

    private void setDefaultValues(int resId) {
        // readAgain true makes the XML be read on every call, not just the first, while values
        // already stored are still kept.
        PreferenceManager.setDefaultValues(context, resId, true);
    }

    private void updateFullscreenPermissions() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Sides are taken regardless of rotation and converted to dp: for example, 1080x2340 px at
        // density 3.0 gives shortDp 360 and longDp 780.
        boolean isLandscape = metrics.widthPixels > metrics.heightPixels;
        int shortSide = isLandscape ? metrics.heightPixels : metrics.widthPixels;
        int longSide = isLandscape ? metrics.widthPixels : metrics.heightPixels;
        int shortDp = Math.round(shortSide / metrics.density);
        int longDp = Math.round(longSide / metrics.density);
        LOG.info("Width: {} ({} dip), height: {} ({} dip), aspect: {}", shortSide, shortDp, longSide, longDp, 1f * shortSide / longSide);

        // With those numbers, 780 >= 505 permits portrait and 360 >= 345 permits landscape.
        boolean permitPortrait = longDp >= 505;
        boolean permitLandscape = shortDp >= 345;
        LOG.warn("Permit fullscreen mode: portrait = {}, landscape = {}", permitPortrait, permitLandscape);
        settings.setPermissionFullscreenModes(permitPortrait, permitLandscape);

        // Defaults are written only when no portrait mode is stored, so an existing choice
        // survives updates. With 360 and 780, portrait is false (780 is not below 533) and
        // landscape is true (360 <= 360).
        if (!settings.hasFullscreenMode()) {
            boolean fullscreenPortrait = longDp < 533;
            boolean fullscreenLandscape = shortDp <= 360;
            settings.setFullscreenModes(fullscreenPortrait, fullscreenLandscape);
        }
    }

}
