/*
 * Callback run on presenters in the tree when the hosting activity is destroyed.
 */
package com.mimevel.mvp.screen;

public interface Destroyable {
    void onDestroy();
}
