/*
 * Base for navigation destinations, whose data lives in an extras Bundle filled through the
 * protected put methods. toParcelable wraps a location as its class name plus its extras.
 * fromParcelable unwraps through ParcelableLocation, which builds a fresh instance and then swaps
 * in the saved extras. Equality and hashCode depend only on the runtime class, so two locations of
 * one class are equal whatever their extras hold.
 */
package com.mimevel.navigation;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;

@SuppressWarnings("WeakerAccess")
public abstract class Location {

  /**
   * Left package-visible so that restoring can replace this Bundle with the one read from a
   * parcel.
   */
  Bundle extras = new Bundle();

  protected Location() {
  }

  private boolean isSameClass(Object obj) {
    return obj != null && getClass() == obj.getClass();
  }

  @SuppressWarnings("unchecked")
  public static <L extends Location> L fromParcelable(Parcelable parcelable) {
    // The cast to L is unchecked, so asking for the wrong subtype fails only where the caller uses
    // the result.
    return parcelable == null ? null : (L) ((ParcelableLocation) parcelable).getLocation();
  }

  private static String describeClass(Object obj) {
    Class<?> cls = obj.getClass();
    String name = cls.getSimpleName();
    // Prefixes the enclosing class for nested classes, giving names such as Outer.Inner.
    if (cls.isMemberClass()) {
      //noinspection ConstantConditions
      name = cls.getDeclaringClass().getSimpleName() + "." + name;
    }
    return name;
  }

  public static Parcelable toParcelable(Location location) {
    return location == null ? null
        : new ParcelableLocation(location.getClass().getName(), location.extras);
  }

  public Bundle getExtras() {
    return extras;
  }

  protected final void putBoolean(String key, boolean value) {
    extras.putBoolean(key, value);
  }

  @Override
  public boolean equals(Object obj) {
    return this.isSameClass(obj);
  }

  protected final void putInt(String key, int value) {
    extras.putInt(key, value);
  }

  protected final void putLong(String key, long value) {
    extras.putLong(key, value);
  }

  protected final void putParcelable(String key, Parcelable value) {
    extras.putParcelable(key, value);
  }

  @Override
  public int hashCode() {
    return this.getClass().hashCode();
  }

  protected final void putSerializable(String key, Serializable value) {
    extras.putSerializable(key, value);
  }

  protected final void putString(String key, String value) {
    extras.putString(key, value);
  }

  @Override
  public String toString() {
    return describeClass(this);
  }
}
