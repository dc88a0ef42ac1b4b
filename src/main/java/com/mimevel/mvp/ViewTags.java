/*
 * Copies resource ids from the app's generated R class into static constants that screen framework
 * code reads by name; the class has no state or behaviour.
 */
package com.mimevel.mvp;

import com.mimevel.two.full.R;

/**
 * Resource ids used by the screen framework: the first two are view tag keys, the others are the
 * ids the framework looks up in the screen, header and single-choice layouts.
 */
public final class ViewTags {

  public static final int viewFinder = R.id.viewFinder;
  public static final int animatorTag = R.id.animatorTag;

  public static final int TOOLBAR = R.id.toolbar;
  public static final int CONTENT = R.id.content;

  public static final int title = R.id.title;
  public static final int subtitle = R.id.subtitle;

  public static final int list = R.id.list;
  public static final int itemTitle = R.id.itemTitle;
  public static final int itemSummary = R.id.itemSummary;
  public static final int itemRadio = R.id.itemRadio;

  /**
   * Private, so the class is never instantiated.
   */
  private ViewTags() {
  }
}
