package com.mimevel.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

public class DisplayUtil {

  /**
   * One instance per thread, reused across calls and overwritten on each use, so values must be
   * read immediately.
   */
  private static final ThreadLocal<DisplayMetrics> DISPLAY_METRICS =
      new ThreadLocal<DisplayMetrics>() {
        @Override
        protected DisplayMetrics initialValue() {
          return new DisplayMetrics();
        }
      };

  /**
   * Converts dp into px units using the display density.
   *
   * @param context The context.
   * @param dp The dimension in dps.
   * @return The dimension in px units.
   */
  public static float dpToPx(Context context, float dp) {
    // Density is px per dp. For example, density 2.0 turns 16 dp into 32 px.
    return dp * getDensity(context);
  }

  /**
   * Converts dp into rounded px units using the display density.
   *
   * @param context The context.
   * @param dp The dimension in dps.
   * @return The dimension in px units.
   * @see #dpToPx(Context, float)
   */
  public static int dpToPxRounded(Context context, float dp) {
    // Rounds half up. For example, density 1.5 turns 5 dp into 7.5, which becomes 8 px.
    return Math.round(dpToPx(context, dp));
  }

  @SuppressWarnings("SameParameterValue")
  private static float getDensity(Context context) {
    return context.getResources().getDisplayMetrics().density;
  }

  private static final int FALLBACK_STATUS_BAR_HEIGHT_MARSHMALLOW = 24;
  private static final int FALLBACK_STATUS_BAR_HEIGHT_LEGACY = 25;

  public static float getStatusBarHeightDp(Context context) {
    Resources res = context.getResources();
    // getIdentifier returns 0 when the platform defines no such dimension.
    int heightResId = res.getIdentifier("status_bar_height", "dimen", "android");
    if (heightResId != 0) {
      // getDimension returns pixels, and dividing by density converts them to dp.
      return res.getDimension(heightResId) / res.getDisplayMetrics().density;
    }

    // Fall back to a fixed status bar height depending on the platform version.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      return FALLBACK_STATUS_BAR_HEIGHT_MARSHMALLOW;
    } else {
      return FALLBACK_STATUS_BAR_HEIGHT_LEGACY;
    }
  }

  @SuppressWarnings("deprecation")
  public static int getScreenHeightDp(Activity activity) {
    Display display = activity.getWindowManager().getDefaultDisplay();
    DisplayMetrics displayMetrics = DISPLAY_METRICS.get();
    // Fills this thread's shared instance, replacing values from any earlier call.
    display.getMetrics(displayMetrics);
    // For example, 1920 px at density 3.0 gives 640 dp.
    return Math.round(displayMetrics.heightPixels / displayMetrics.density);
  }

  @SuppressWarnings("deprecation")
  public static int getScreenWidthDp(Activity activity) {
    Display display = activity.getWindowManager().getDefaultDisplay();
    DisplayMetrics displayMetrics = DISPLAY_METRICS.get();
    display.getMetrics(displayMetrics);
    return Math.round(displayMetrics.widthPixels / displayMetrics.density);
  }

  public static float pxToDp(Context context, float px) {
    return px / getDensity(context);
  }

  public static int pxToDpRounded(Context context, float px) {
    return Math.round(pxToDp(context, px));
  }
}
