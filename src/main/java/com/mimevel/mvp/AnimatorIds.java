/*
 * Static integer constants read by code that runs the panel enter and exit animations; the class
 * only holds values.
 */
package com.mimevel.mvp;

/**
 * Holds the panel enter and exit animator ids, assigned once in the static initializer.
 */
public final class AnimatorIds {

  public static final int panelEnterAnimatorId;
  public static final int panelExitAnimatorId;

  static {
    panelEnterAnimatorId = 2130837526;
    panelExitAnimatorId = 2130837527;
  }

}
