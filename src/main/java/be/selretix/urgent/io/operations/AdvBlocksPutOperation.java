/*
 * Changes the block named by "pTimeId" to the range "pFrom" to "pTill" and returns the client's
 * block list under "keyResult". As in the post operation, a missing or empty block array makes it
 * return null instead of a Bundle.
 */
package be.selretix.urgent.io.operations;

import android.content.Context;
import android.os.Bundle;

import be.selretix.urgent.io.model.ResponseBlocksGet;
import be.selretix.urgent.io.requestmanager.Client;
import be.selretix.urgent.io.urls.AdvBlocksPutUrl;

import com.foxykeep.datadroid.requestmanager.Request;

public class AdvBlocksPutOperation extends BaseOperation {


    @Override
    protected Bundle executeOperation(Context context, Request request) throws Exception {

        Bundle bundle;

        long from = request.getLong("pFrom");
        long till = request.getLong("pTill");
        String timeId = request.getString("pTimeId");
        // The time id picks which block changes, while the two longs carry its new bounds.
        AdvBlocksPutUrl url = new AdvBlocksPutUrl(from, till, timeId);
        Client client = new Client();

        ResponseBlocksGet response = client.putAdvertiserBlocks(url);

        // No blocks returned: report no result
        if (response.availabilityblock == null || response.availabilityblock.length <= 0) {
            bundle = null;
        } else {
            bundle = new Bundle();
            bundle.putSerializable("keyResult", response);
        }

        return bundle;

    }


}
