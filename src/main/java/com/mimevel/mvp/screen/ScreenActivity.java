/*
 * Activity base that forwards its callbacks to an optional ScreenManager set through
 * setScreenManager. With no manager set, each callback falls back to default activity behavior or
 * reports no menu. The manager's state is saved and restored under the screenManager key.
 */
package com.mimevel.mvp.screen;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;

public abstract class ScreenActivity extends ToolbarActivity {
    private ScreenManager screenManager;

    protected void setScreenManager(ScreenManager screenManager) {
        this.screenManager = screenManager;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The manager's listeners see the result before the superclass does.
        if (screenManager != null) {
            screenManager.dispatchActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back goes to the manager first; default handling runs only when it declines or no
        // manager is set.
        if (screenManager == null || !screenManager.handleBack()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (screenManager != null) {
            screenManager.dispatchConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true shows the menu only when a manager can populate it.
        if (screenManager != null) {
            screenManager.dispatchCreateOptionsMenu(menu, getMenuInflater());
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // False without a manager, otherwise whether some presenter handled the item.
        return screenManager != null && screenManager.dispatchOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Lets attached presenters adjust the menu; the result stays true either way.
        if (screenManager != null) {
            screenManager.dispatchPrepareOptionsMenu(menu);
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (screenManager != null) {
            // Presenter listeners see the result before the superclass does.
            screenManager.dispatchRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restores after the superclass, using the bundle's class loader for the manager's
        // parcelables.
        if (screenManager != null) {
            Parcelable screenManagerState = savedInstanceState.getParcelable("screenManager");
            screenManager.restoreState(screenManagerState, savedInstanceState.getClassLoader());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (screenManager != null) {
            outState.putParcelable("screenManager", screenManager.saveState());
        }
    }
}
