/*
 * Reads a time id from the request, builds a delete URL from it, sends that URL through a new
 * Client and returns the client's response serialized under "keyResult" in a fresh Bundle.
 */
package be.selretix.urgent.io.operations;

import android.content.Context;
import android.os.Bundle;

import be.selretix.urgent.io.model.ResponseBlocksGet;
import be.selretix.urgent.io.requestmanager.Client;
import be.selretix.urgent.io.urls.AdvBlocksDeleteUrl;

import com.foxykeep.datadroid.requestmanager.Request;

public class AdvBlocksDeleteOperation extends BaseOperation {

    @Override
    protected Bundle executeOperation(Context context, Request request) throws Exception {

        // No check is made on the id before it reaches the URL.
        String timeId = request.getString("pTimeId");
        AdvBlocksDeleteUrl url = new AdvBlocksDeleteUrl(timeId);
        Client client = new Client();

        ResponseBlocksGet response = client.deleteAdvertiserBlocks(url);

        Bundle bundle = new Bundle();
        bundle.putSerializable("keyResult", response);

        return bundle;

    }
}
