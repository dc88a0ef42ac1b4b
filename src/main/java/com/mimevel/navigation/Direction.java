/*
 * Kinds of navigation change that a transition can report.
 */
package com.mimevel.navigation;

public enum Direction {
  FORWARD,
  BACKWARD,
  REPLACE,
  RESTORE
}
