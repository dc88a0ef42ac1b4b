/*
 * Holds the view ID ToolbarFixer uses as its tag key.
 */
package com.mimevel.util.ids;

/**
 * View resource ID.
 */
public final class ViewIds {

  public static final int VIEW_ID;

  static {
    VIEW_ID = 2131362263;
  }
}
