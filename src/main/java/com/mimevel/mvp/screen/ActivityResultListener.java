/*
 * Callback for presenters that want activity results, delivered through ScreenManager's tree
 * dispatch.
 */
package com.mimevel.mvp.screen;

import android.content.Intent;

public interface ActivityResultListener {

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
