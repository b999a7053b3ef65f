/*
 * Posts a block for the range in "pFrom" and "pTill" and returns the client's block list under
 * "keyResult". A missing or empty block array yields a null Bundle, which the caller has to treat
 * as no result.
 */
package be.selretix.urgent.io.operations;

import android.content.Context;
import android.os.Bundle;

import be.selretix.urgent.io.model.ResponseBlocksGet;
import be.selretix.urgent.io.requestmanager.Client;
import be.selretix.urgent.io.urls.AdvBlocksPostUrl;

import com.foxykeep.datadroid.requestmanager.Request;

public class AdvBlocksPostOperation extends BaseOperation {


    @Override
    protected Bundle executeOperation(Context context, Request request) throws Exception {

        Bundle bundle;

        long from = request.getLong("pFrom");
        long till = request.getLong("pTill");
        AdvBlocksPostUrl url = new AdvBlocksPostUrl(from, till);
        Client client = new Client();

        ResponseBlocksGet response = client.postAdvertiserBlocks(url);

        // No blocks returned: report no result
        if (response.availabilityblock == null || response.availabilityblock.length <= 0) {
            // Only length zero is caught by the <= 0 test, since array lengths cannot be negative;
            // null, not an empty Bundle, signals nothing returned.
            bundle = null;
        } else {
            bundle = new Bundle();
            bundle.putSerializable("keyResult", response);
        }

        return bundle;

    }


}
