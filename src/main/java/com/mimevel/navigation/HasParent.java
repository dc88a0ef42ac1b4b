/*
 * Implemented by locations that name a parent location.
 */
package com.mimevel.navigation;

public interface HasParent {

  Location getParent();
}
