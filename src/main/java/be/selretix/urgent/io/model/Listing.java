/*
 * Holds one search-result listing, filled either from the backend response through @Key names or
 * from a stored row through from. List-valued fields use Value arrays, which the nested helpers
 * flatten to a comma-joined string for storage and split back when reading. The column names read
 * in from match those written by ListingsHandler.
 */
package be.selretix.urgent.io.model;

import android.database.Cursor;

import com.google.api.client.util.Key;

import java.io.Serializable;

/**
 * Model class containing the listing data returned as part of a search action
 * for a category.
 */
public class Listing implements Serializable {

    @Key
    public float averageRatingOwn;
    @Key
    public String businessName;
    @Key
    public String category;
    @Key
    public String city;
    @Key
    public String customerId;
    @Key
    public float distance;
    @Key
    public String emergencyProgramId;
    @Key
    public Value[] emailAddresses;
    @Key
    public double latitude;
    @Key
    public double longitude;
    @Key
    public String listingId;
    @Key
    public boolean open;
    @Key
    public Value[] openingHours;
    @Key
    public Value[] phoneNumbers;
    @Key
    public String streetAddress;
    @Key
    public String sttec3;
    @Key
    public int totalReviews;
    @Key
    public String websiteUrl;
    @Key
    public int zipCode;

    public static class Value implements Serializable {

        @Key
        public String value;

        /**
         * Utility function to convert an array of values into a
         * single comma separated string.
         *
         * @param values The values.
         * @return The comma separated value string.
         */
        public static String valuesToSingleString(Value[] values) {
            // Stays null for a null or zero-length array, so the column ends up null rather than
            // an empty string.
            String strValues = null;

            if (values != null && values.length > 0) {

                final StringBuilder stringBuilder = new StringBuilder();

                // A comma goes between entries only, so values x, y and z give "x,y,z". A null
                // entry's value is appended by StringBuilder as the text "null".
                for (int i = 0; i < values.length; i++) {
                    stringBuilder.append(values[i].value);

                    if (i != (values.length - 1)) {
                        stringBuilder.append(",");
                    }
                }
                strValues = stringBuilder.toString();
            }
            return strValues;
        }

        public static Value[] stringToValues(String string) {
            Value[] values = null;
            // Splits on every comma, so an element that itself contained a comma comes back as
            // two. String.split drops trailing empty pieces, and an empty string yields one Value
            // holding the empty string.
            if (string != null) {
                // split
                final String[] resultStr = string.split(",");

                // add
                values = new Value[resultStr.length];
                for (int i = 0; i < resultStr.length; i++) {
                    values[i] = new Value();
                    values[i].value = resultStr[i];
                }
            }
            return values;
        }
    }

    /**
     * The cursor must be positioned on a row; every column is looked up by name on each call.
     */
    public static Listing from(Cursor cursor) {
        final Listing listing = new Listing();

        listing.averageRatingOwn = cursor.getFloat(cursor.getColumnIndex("average_rating"));
        listing.businessName = cursor.getString(cursor.getColumnIndex("business_name"));
        listing.category = cursor.getString(cursor.getColumnIndex("category"));
        listing.city = cursor.getString(cursor.getColumnIndex("city"));
        listing.customerId = cursor.getString(cursor.getColumnIndex("customer_id"));
        listing.distance = cursor.getFloat(cursor.getColumnIndex("distance"));
        listing.emergencyProgramId = cursor.getString(cursor.getColumnIndex("emergency_program_id"));
        listing.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
        listing.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
        listing.listingId = cursor.getString(cursor.getColumnIndex("listing_id"));
        // 1 means open; any other stored value means closed.
        listing.open = cursor.getInt(cursor.getColumnIndex("open")) == 1;
        // The comma-joined phone string becomes a Value array; a null column yields null.
        listing.phoneNumbers = Value.stringToValues(cursor.getString(cursor.getColumnIndex("phones")));
        listing.streetAddress = cursor.getString(cursor.getColumnIndex("street_address"));
        listing.sttec3 = cursor.getString(cursor.getColumnIndex("sttec3"));
        listing.totalReviews = cursor.getInt(cursor.getColumnIndex("total_reviews"));
        listing.zipCode = cursor.getInt(cursor.getColumnIndex("zip_code"));
        listing.websiteUrl = cursor.getString(cursor.getColumnIndex("website_url"));

        return listing;
    }

}
