/*
 * Holds an attribute resource ID, assigned in a static initializer.
 */
package com.mimevel.util.ids;

/**
 * Attribute resource ID.
 */
public final class AttrIds {

  public static final int ATTR_ID;

  static {
    ATTR_ID = 2130969554;
  }
}
