/*
 * Holds a single layout resource ID as a static constant.
 */
package com.mimevel.mvp;

public final class LayoutIds {

  public static final int contentLayoutId;

  static {
    contentLayoutId = 2131558437;
  }

}
