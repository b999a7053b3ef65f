/*
 * Searches listings in one category, either around a named location or around the last known
 * coordinates, then passes the response and the category to ListingsHandler with the content
 * resolver. It returns null, so callers get no data back directly.
 */
package be.selretix.urgent.io.operations;

import android.content.Context;
import android.os.Bundle;

import be.selretix.urgent.io.handlers.ListingsHandler;
import be.selretix.urgent.io.model.ResponseCategorySearch;
import be.selretix.urgent.io.requestmanager.Client;
import be.selretix.urgent.io.urls.SearchCategoryUrl;
import be.selretix.urgent.utils.LocationUtils;

import com.foxykeep.datadroid.requestmanager.Request;

public class SearchCategoryOperation extends BaseOperation {

    @Override
    protected Bundle executeOperation(Context context, Request request) throws Exception {


        SearchCategoryUrl url;
        int category = request.getInt("category");

        // Search by explicit location if given, otherwise by last known coordinates
        if (request.contains("location")) {
            // Only the presence of the "location" key decides the branch, so a request holding
            // that key with a null value still takes this path.
            String location = request.getString("location");
            url = new SearchCategoryUrl(category, location);
        } else {
            // Without a location, the search relies on whatever coordinates LocationUtils last
            // recorded.
            LocationUtils.Coordinates coordinates = LocationUtils.getLastCoordinates();
            url = new SearchCategoryUrl(category, coordinates);
        }

        Client client = new Client();
        ResponseCategorySearch result = client.getSearchCategory(url);

        ListingsHandler handler = new ListingsHandler(result, category);
        handler.parseAndApply(context.getContentResolver());

        return null;

    }


}
