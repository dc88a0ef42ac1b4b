/*
 * Callback for presenters that receive configuration changes dispatched through ScreenManager's
 * presenter tree.
 */
package com.mimevel.mvp.screen;

import android.content.res.Configuration;

public interface ConfigurationListener {
    void onConfigurationChanged(Configuration newConfig);
}
