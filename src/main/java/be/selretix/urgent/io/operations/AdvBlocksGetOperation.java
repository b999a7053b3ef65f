/*
 * Fetches the advertiser block list and returns it in a Bundle under "keyResult", ignoring every
 * request value. The fetch sits in a package-level static helper so AdvBlocksPauseOperation can
 * reuse it after changing a block's state.
 */
package be.selretix.urgent.io.operations;

import android.content.Context;
import android.os.Bundle;

import be.selretix.urgent.io.model.ResponseBlocksGet;
import be.selretix.urgent.io.requestmanager.Client;
import be.selretix.urgent.io.urls.AdvBlocksGetUrl;

import com.foxykeep.datadroid.requestmanager.Request;

import java.io.IOException;

public class AdvBlocksGetOperation extends BaseOperation {


    @Override
    protected Bundle executeOperation(Context context, Request request) throws Exception {

        return requestBlocks();

    }

    /**
     * IOException from the client passes straight out; when called through executeOperation,
     * BaseOperation wraps it.
     */
    static Bundle requestBlocks() throws IOException {
        AdvBlocksGetUrl url = new AdvBlocksGetUrl();
        Client client = new Client();

        ResponseBlocksGet response = client.getAdvertiserBlocks(url);

        Bundle bundle = new Bundle();
        bundle.putSerializable("keyResult", response);

        return bundle;
    }

}
