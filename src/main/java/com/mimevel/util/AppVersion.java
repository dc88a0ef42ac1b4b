/*
 * Looks up this app's own PackageInfo from the PackageManager on every call and returns its
 * version code or name; nothing is cached.
 */
package com.mimevel.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.core.content.pm.PackageInfoCompat;

/**
 * The installed version of this app.
 */
public final class AppVersion {

  /**
   * The version code of this package, as declared in its manifest.
   */
  public static long getCode(Context context) {
    // PackageInfoCompat returns the long version code, which is the plain int versionCode on
    // platforms without the major part.
    return PackageInfoCompat.getLongVersionCode(getPackageInfo(context));
  }

  /**
   * The version name of this package, as declared in its manifest.
   */
  public static String getName(Context context) {
    return getPackageInfo(context).versionName;
  }

  private static PackageInfo getPackageInfo(Context context) {
    try {
      // Flags 0 asks only for the basic fields, and both version values are among them.
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      // The running app's own package is always installed.
      throw new IllegalStateException(e);
    }
  }

  private AppVersion() {
  }
}
