/*
 * Turns one category search response into a batch that replaces the stored listings of a single
 * category. parse queues a delete of every listing whose heading_fk equals the category id, then
 * one insert per returned listing tagged with that same id. The delete is queued even for a null
 * response or an empty listing array, so such a response leaves the category with no stored
 * listings. Rows of other categories are untouched.
 */
package be.selretix.urgent.io.handlers;

import android.content.ContentProviderOperation;
import android.content.ContentValues;

import be.selretix.urgent.io.model.Listing;
import be.selretix.urgent.io.model.ResponseCategorySearch;
import be.selretix.urgent.provider.EmergencyContract;

import com.google.api.client.util.Lists;

import java.util.ArrayList;

/**
 * Handler for parsing a response into content values suitable for storing
 * into database.
 */
public class ListingsHandler extends BaseIoHandler<ResponseCategorySearch> {
    /**
     * Value of heading_fk for both the delete selection and every insert, which ties this batch to
     * one category.
     */
    private final int mCategoryId;

    public ListingsHandler(ResponseCategorySearch response, int categoryId) {
        super(response);
        mCategoryId = categoryId;
    }

    @Override
    protected ArrayList<ContentProviderOperation> parse(ResponseCategorySearch response) {
        ArrayList<ContentProviderOperation> batch = Lists.newArrayList();

        // remove old entries
        batch.add(deleteOldOperation(mCategoryId + ""));

        // The delete is queued ahead of the inserts, and applyBatch runs them in that order, so
        // the new rows are never removed by it.
        if (response != null) {
            final Listing[] listings = response.listings;

            if (listings != null && listings.length > 0) {
                for (Listing listing : listings) {
                    ContentValues values = new ContentValues(18);

                    values.put("heading_fk", mCategoryId);
                    values.put("average_rating", listing.averageRatingOwn);
                    values.put("business_name", listing.businessName);
                    values.put("category", listing.category);
                    values.put("city", listing.city);
                    values.put("customer_id", listing.customerId);
                    values.put("distance", listing.distance);
                    values.put("emergency_program_id", listing.emergencyProgramId);
                    // Array fields are flattened into one comma-joined string, so two addresses a
                    // and b become "a,b"; a null or empty array stores null.
                    values.put("email", Listing.Value.valuesToSingleString(listing.emailAddresses));
                    values.put("latitude", listing.latitude);
                    values.put("longitude", listing.longitude);
                    values.put("listing_id", listing.listingId);
                    // Stored as 1 or 0; Listing.from reads it back as true only for 1.
                    values.put("open", listing.open ? 1 : 0);
                    values.put("opening_hours", Listing.Value.valuesToSingleString(listing.openingHours));
                    values.put("phones", Listing.Value.valuesToSingleString(listing.phoneNumbers));
                    values.put("street_address", listing.streetAddress);
                    values.put("sttec3", listing.sttec3);
                    values.put("total_reviews", listing.totalReviews);
                    values.put("zip_code", listing.zipCode);
                    values.put("website_url", listing.websiteUrl);


                    batch.add(ContentProviderOperation.newInsert(EmergencyContract.Listings.CONTENT_URI)
                                    .withValues(values)
                                    .build()
                    );
                }
            }
        }
        return batch;
    }

    private ContentProviderOperation deleteOldOperation(String categoryId) {
        ContentProviderOperation.Builder builder;

        builder = ContentProviderOperation.newDelete(EmergencyContract.Listings.CONTENT_URI);
        // The id goes in as a string selection argument, so category 12 matches rows where
        // heading_fk = "12".
        builder.withSelection("heading_fk" + "=?", new String[]{categoryId});

        return builder.build();
    }

}
