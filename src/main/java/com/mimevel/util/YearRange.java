package com.mimevel.util;



import java.util.Calendar;
import java.util.TimeZone;

/**
 * Formats ranges of years.
 */
public final class YearRange {

    /**
     * Formats a year range from the first year to the year indicated by the passed millis, evaluated
     * in the Europe/Vienna time zone.
     */
    public static String formatYearRange(int firstYear, long lastMillis) {
        int lastYear = getYear(lastMillis);

        // Throws when lastMillis falls in a year before firstYear.
        if (firstYear > lastYear) {
            throw new IllegalArgumentException();
        } else if (firstYear == lastYear) {
            return String.valueOf(firstYear);
        } else if (firstYear == lastYear - 1) {
            // Adjacent years are joined by a comma, while longer spans use an en dash.
            return firstYear + ", " + lastYear;
        } else {
            return firstYear + "–" + lastYear;
        }
    }

    public static int getYear(long millis) {
        // A fixed zone makes the year boundary independent of the device's default zone.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Europe/Vienna"));
        calendar.setTimeInMillis(millis);
        return calendar.get(Calendar.YEAR);
    }
}
