/*
 * Reviews response bound by @Key names, plus helpers that build the display text for a stored
 * review row. Both text builders read source and timestamp from the cursor's current row. They
 * turn the timestamp into a date string through StringUtils.formatReviewDate and fill a string
 * resource.
 */
package be.selretix.urgent.io.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import be.selretix.urgent.R;
import be.selretix.urgent.utils.StringUtils;

import com.google.api.client.util.Key;

/**
 * Model class containing the data returned from a reviews listing response from
 * the back end.
 */
public class ResponseReviews {

    @Key
    public int numReviews;
    @Key
    public Review[] review;

    public static class Review {

        @Key
        public float rating;
        @Key
        public String source;
        @Key
        public long timestamp;
        @Key
        public String user;
        @Key
        public String value;

        public static String getValidUserName(Context context, String name) {
            // A null or empty name shows the anonymous label instead.
            return TextUtils.isEmpty(name) ? context.getString(R.string.anonymous) : name;
        }

        public static String buildPostedOnText(Context context, Cursor cursor) {
            // default text
            final String source = cursor.getString(cursor.getColumnIndex("source"));
            final long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
            final String relativeDate = StringUtils.formatReviewDate(context, timestamp);

            // Arguments go to the resource in the order date, then source.
            return context.getString(R.string.lbl_posted_on, relativeDate, source);
        }

        public static String buildPostedByOnText(Context context, Cursor cursor) {
            // default text
            final String source = cursor.getString(cursor.getColumnIndex("source"));
            final String user = cursor.getString(cursor.getColumnIndex("user"));
            // A null or empty user column shows the anonymous label; the format arguments are
            // date, user name, then source.
            final String userName = getValidUserName(context, user);
            final long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
            final String relativeDate = StringUtils.formatReviewDate(context, timestamp);

            return context.getString(R.string.lbl_posted_by_on, relativeDate, userName, source);
        }

    }
}
