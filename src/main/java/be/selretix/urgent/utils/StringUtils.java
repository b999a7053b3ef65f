/*
 * Turns timestamps into display text. formatReviewDate picks the largest unit whose threshold the
 * elapsed time has not passed and fills the matching plural resource with the truncated count.
 * buildStringDate formats a timestamp with a caller-given pattern, using the default locale and
 * the CET time zone.
 */
package be.selretix.urgent.utils;

import android.content.Context;
import android.text.format.DateUtils;
import android.text.format.Time;

import be.selretix.urgent.R;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This class contains utilities for string processing such as
 * date formatting.
 *
 */
public class StringUtils {

    /**
     * The thresholds are inclusive and each count is truncated. For example, a delta of 90 minutes
     * passes the one-hour threshold but not the one-day threshold, so hours = 1. A timestamp in
     * the future gives a negative delta, which falls into the "now" branch.
     */
    public static String formatReviewDate(Context context, long whenWasSentInMillis) {
        final Time time = new Time();
        time.setToNow();

        final long currentTime = time.toMillis(true);
        final long delta = currentTime - whenWasSentInMillis;

        String timeStringToReturn;

        // Any delta up to one minute, including exactly 60000 ms, is shown as "now".
        if (delta <= DateUtils.MINUTE_IN_MILLIS) {
            timeStringToReturn = context.getString(R.string.ago_now);
        } else if (delta <= DateUtils.HOUR_IN_MILLIS) {
            int minutes = (int) (delta / DateUtils.MINUTE_IN_MILLIS);
            timeStringToReturn = context.getResources()
                    .getQuantityString(R.plurals.reviews_posted_minutes, minutes, minutes);
        } else if (delta <= DateUtils.DAY_IN_MILLIS) {
            int hours = (int) (delta / DateUtils.HOUR_IN_MILLIS);
            timeStringToReturn = context.getResources()
                    .getQuantityString(R.plurals.reviews_posted_hours, hours, hours);
        } else if (delta <= DateUtils.WEEK_IN_MILLIS) {
            int days = (int) (delta / DateUtils.DAY_IN_MILLIS);
            timeStringToReturn = context.getResources()
                    .getQuantityString(R.plurals.reviews_posted_days, days, days);
        } else if (delta <= DateUtils.DAY_IN_MILLIS * 31) {
            // This range runs from over 7 days up to 31 days, so the week count is between 1 and
            // 4.
            int weeks = (int) (delta / DateUtils.WEEK_IN_MILLIS);
            timeStringToReturn = context.getResources()
                    .getQuantityString(R.plurals.reviews_posted_weeks, weeks, weeks);
        } else if (delta <= DateUtils.DAY_IN_MILLIS * 365) {
            // A month is counted as 31 days, so 60 days gives 1 month and 365 days gives 11
            // months.
            int months = (int) (delta / (DateUtils.DAY_IN_MILLIS * 31));
            timeStringToReturn = context.getResources()
                    .getQuantityString(R.plurals.reviews_posted_months, months, months);
        } else {
            // A year is counted as 365 days, with no leap-year adjustment.
            int years = (int) (delta / (DateUtils.DAY_IN_MILLIS * 365));
            timeStringToReturn = context.getResources()
                    .getQuantityString(R.plurals.reviews_posted_years, years, years);
        }

        return timeStringToReturn;
    }

    /**
     * Generates string date based on given format.
     * @param dateInMillis format date in milliseconds for formatting.
     * @param template the way the date will be formatted.
     */
    public static String buildStringDate(long dateInMillis, String template) {
        // Month and day names follow the device's default locale.
        SimpleDateFormat formatter = new SimpleDateFormat(template, Locale.getDefault());
        // Dates are shown in CET whatever the device time zone is.
        formatter.setTimeZone(TimeZone.getTimeZone("CET"));
        // The long is boxed to a Number, which DateFormat.format accepts as epoch milliseconds.
        return formatter.format(dateInMillis);
    }
}
