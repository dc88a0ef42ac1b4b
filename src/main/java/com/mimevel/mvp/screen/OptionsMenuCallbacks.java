/*
 * Callbacks a screen implements to build the options menu, update it before it is shown, and
 * handle item selections.
 */
package com.mimevel.mvp.screen;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

public interface OptionsMenuCallbacks {
  void onCreateMenu(Menu menu, MenuInflater inflater);
  void onPrepareMenu(Menu menu);
  boolean onMenuItemSelected(MenuItem item);
}
