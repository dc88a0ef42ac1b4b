/*
 * Callbacks run across the presenter tree when the hosting activity pauses or stops.
 */
package com.mimevel.mvp.screen;

public interface StateListener {

    void onPause();

    void onStop();
}
