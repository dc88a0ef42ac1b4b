/*
 * Base for a flow-level screen that delegates navigation to a Navigator held in flowManager. Back
 * and forward requests are passed to it only when it reports it can move, and its saved state goes
 * into a Bundle together with whatever subclasses add through the onSaveState and onRestoreState
 * hooks.
 */
package com.mimevel.mvp;

import android.os.Bundle;
import android.os.Parcelable;

import com.mimevel.navigation.Direction;
import com.mimevel.navigation.Location;
import com.mimevel.navigation.Navigator;

public class FlowScreen {

  private static final String EXTRA_FLOW_MANAGER = "fn:flowManager";

  protected Navigator flowManager;

  protected void onInit() {}

  protected void onEnter(Screen from, Direction direction) {}

  protected void onExit(Screen to, Direction direction) {}

  /**
   * Returns false without touching the navigator when it cannot go back, so the caller can fall
   * through to its own handling.
   */
  protected boolean onBack(Location from) {
    if (!flowManager.canGoBack()) {
      return false;
    }

    flowManager.goBack();
    return true;
  }

  protected boolean onForward(Location from) {
    if (!flowManager.canGoUp()) {
      return false;
    }

    flowManager.goUp();
    return true;
  }

  protected void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}

  protected void onSaveState(Bundle state) {}

  protected void onRestoreState(Bundle state, ClassLoader classLoader) {}

  final Parcelable saveState() {
    Bundle state = new Bundle();
    state.putParcelable(EXTRA_FLOW_MANAGER, flowManager.saveState());
    onSaveState(state);

    return state;
  }

  /**
   * Expects the Bundle built by saveState, since any other Parcelable fails the cast. The
   * navigator is restored before the subclass hook runs.
   */
  final void restoreState(Parcelable parcelable, ClassLoader classLoader) {
    Bundle state = (Bundle) parcelable;
    flowManager.restoreState(state.getParcelable(EXTRA_FLOW_MANAGER), classLoader);
    onRestoreState(state, classLoader);
  }

}
