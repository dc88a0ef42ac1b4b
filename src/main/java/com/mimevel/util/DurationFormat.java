/*
 * Turns millisecond spans into text: a clock-style duration, and a coarse localized age phrase
 * picked from string resources by the largest fitting unit.
 */
package com.mimevel.util;

import android.content.res.Resources;

import com.mimevel.two.full.R;

public class DurationFormat {

  /**
   * Hours appear only when nonzero and aren't padded, while minutes and seconds are padded to two
   * digits, so 3725 s gives "1:02:05" and 65 s gives "01:05".
   */
  private static String formatClock(int hours, int minutes, int seconds) {
    StringBuilder buff = new StringBuilder();
    if (hours > 0) {
      buff.append(hours).append(':');
    }
    if (minutes < 10) buff.append('0');
    buff.append(minutes).append(':');
    if (seconds < 10) buff.append('0');
    buff.append(seconds);
    return buff.toString();
  }

  public static String formatDuration(long millis) {
    // Fractional seconds are dropped, so 1999 ms counts as 1 s.
    int seconds = (int) (millis / 1000L);

    int hours = seconds / 3600;
    seconds -= hours * 3600;

    int minutes = seconds / 60;
    seconds -= minutes * 60;

    return formatClock(hours, minutes, seconds);
  }

  @SuppressWarnings("WeakerAccess")
  public static String formatAge(Resources resources, long now, long then) {
    // Counts whole minutes, then floor-divides into hours, days and weeks in turn: 10 days is
    // 14400 minutes, 240 hours, 10 days, then 1 week.
    int n = (int) ((now - then) / (1000L * 60L));

    if (n == 0) {
      return resources.getString(R.string.age_0_minutes);
    }

    if (n == 1) {
      return resources.getString(R.string.age_1_minute);
    }

    if (n < 60) {
      return resources.getString(R.string.age_n_minutes, n);
    }

    n /= 60;

    if (n == 1) {
      return resources.getString(R.string.age_1_hour);
    }

    if (n < 24) {
      return resources.getString(R.string.age_n_hours, n);
    }

    n /= 24;

    if (n == 1) {
      return resources.getString(R.string.age_1_day);
    }

    // Exactly two days has its own string, apart from the general day count.
    if (n == 2) {
      return resources.getString(R.string.age_2_days);
    }

    if (n < 7) {
      return resources.getString(R.string.age_n_days, n);
    }

    n /= 7;

    if (n == 1) {
      return resources.getString(R.string.age_1_week);
    } else {
      return resources.getString(R.string.age_n_weeks, n);
    }
  }
}
