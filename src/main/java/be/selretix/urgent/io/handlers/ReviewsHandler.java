/*
 * Turns a reviews response into a batch of review inserts, optionally preceded by a delete that
 * empties the whole reviews table. The flag passed at construction decides whether earlier rows
 * are cleared or the new rows are added beside them. No column written here links a review to a
 * listing.
 */
package be.selretix.urgent.io.handlers;

import android.content.ContentProviderOperation;
import android.content.ContentValues;

import be.selretix.urgent.io.model.ResponseReviews;
import be.selretix.urgent.provider.EmergencyContract;

import com.google.api.client.util.Lists;

import java.util.ArrayList;

/**
 * Handler for parsing a reviews response into content values suitable
 * for storing into database.
 */
public class ReviewsHandler extends BaseIoHandler<ResponseReviews> {

    /**
     * When true, the batch opens with an unconditional delete of every review row. When false,
     * existing rows remain and the new ones are appended.
     */
    final boolean tableResetNeeded;

    public ReviewsHandler(ResponseReviews response, boolean tableResetNeeded) {
        super(response);
        this.tableResetNeeded = tableResetNeeded;
    }

    @Override
    protected ArrayList<ContentProviderOperation> parse(ResponseReviews response) {

        if (response != null) {
            // operations
            final ArrayList<ContentProviderOperation> operations = Lists.newArrayList();

            // The delete is queued first so that the inserts following it survive.
            if (tableResetNeeded) {
                // delete old data
                final ContentProviderOperation.Builder deleteOperation;
                deleteOperation = ContentProviderOperation.newDelete(EmergencyContract.Reviews.CONTENT_URI);
                operations.add(deleteOperation.build());
            }

            // add new
            final ResponseReviews.Review[] reviews = response.review;

            // A null or empty review array still yields the delete when the flag is set, which
            // leaves the table empty.
            if (reviews != null && reviews.length > 0) {

                for (ResponseReviews.Review review : reviews) {

                    final ContentValues values = new ContentValues(5);

                    values.put("rating", review.rating);
                    values.put("source", review.source);
                    values.put("timestamp", review.timestamp);
                    values.put("user", review.user);
                    values.put("value", review.value);

                    final ContentProviderOperation.Builder insertOperation;
                    insertOperation = ContentProviderOperation.newInsert(EmergencyContract.Reviews.CONTENT_URI);
                    insertOperation.withValues(values);

                    operations.add(insertOperation.build());
                }
            }

            return operations;
        } else {
            return null;
        }
    }
}
