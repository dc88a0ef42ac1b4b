/*
 * Holds a color resource ID, assigned in a static initializer.
 */
package com.mimevel.util.ids;

/**
 * Color resource ID.
 */
public final class ColorIds {

  public static final int COLOR_ID;

  static {
    COLOR_ID = 2131099902;
  }
}
