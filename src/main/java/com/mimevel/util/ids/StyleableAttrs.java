/*
 * Re-exports the generated OptionsMenuDefaults styleable array and the indices of its five colour
 * attributes as plain constants outside R.
 */
package com.mimevel.util.ids;

import com.mimevel.two.full.R;

/**
 * Theme attributes read by MenuIconTinter, and the index of each within the array.
 */
public final class StyleableAttrs {

  /**
   * Passed as the array when obtaining styled attributes; each ATTR constant is a position in that
   * array, not a resource id.
   */
  public static final int[] OPTIONS_MENU_DEFAULTS = R.styleable.OptionsMenuDefaults;

  public static final int ATTR_ACTION_ICON_COLOR = R.styleable.OptionsMenuDefaults_actionIconColor;
  public static final int ATTR_CHECKED_ACTION_COLOR = R.styleable.OptionsMenuDefaults_checkedActionColor;
  public static final int ATTR_DISABLED_ACTION_COLOR = R.styleable.OptionsMenuDefaults_disabledActionColor;
  public static final int ATTR_ICON_COLOR = R.styleable.OptionsMenuDefaults_iconColor;
  public static final int ATTR_DISABLED_ICON_COLOR = R.styleable.OptionsMenuDefaults_disabledIconColor;

  private StyleableAttrs() {
  }
}
