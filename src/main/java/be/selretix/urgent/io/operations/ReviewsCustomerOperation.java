/*
 * Fetches one page of reviews for a customer and heading, then passes the response to
 * ReviewsHandler with the content resolver. It returns null, so callers get no data back directly.
 */
package be.selretix.urgent.io.operations;

import android.content.Context;
import android.os.Bundle;

import be.selretix.urgent.io.handlers.ReviewsHandler;
import be.selretix.urgent.io.model.ResponseReviews;
import be.selretix.urgent.io.requestmanager.Client;
import be.selretix.urgent.io.urls.ReviewsUrl;

import com.foxykeep.datadroid.requestmanager.Request;

public class ReviewsCustomerOperation extends BaseOperation {

    @Override
    protected Bundle executeOperation(Context context, Request request) throws Exception {

        String customerId = request.getString("customerId");
        String sttec3 = request.getString("sttec3");
        int pagesize = request.getInt("pagesize");
        int offset = request.getInt("offset");
        ReviewsUrl url = new ReviewsUrl(customerId, sttec3, offset, pagesize);

        Client client = new Client();
        ResponseReviews result = client.getReviews(url);

        // The flag is true only when offset equals 1, which this code treats as the first page:
        // offset 1 gives true, while offset 0 or 21 gives false.
        ReviewsHandler handler = new ReviewsHandler(result, offset == 1);
        handler.parseAndApply(context.getContentResolver());

        return null;

    }


}
