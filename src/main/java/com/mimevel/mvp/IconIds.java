package com.mimevel.mvp;

/**
 * Holds two icon resource ids, assigned once in the static initializer.
 */
public final class IconIds {

  public static final int mainIconResId;
  public static final int activeIconResId;

  static {
    mainIconResId = 2130837526;
    activeIconResId = 2130837527;
  }

}
