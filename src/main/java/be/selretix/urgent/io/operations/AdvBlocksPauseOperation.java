/*
 * Switches one block between paused and unpaused, then refetches the whole block list so the
 * caller gets current data. The result Bundle is a copy of the list Bundle, with the client's
 * boolean outcome of the state change added under "pPause".
 */
package be.selretix.urgent.io.operations;

import android.content.Context;
import android.os.Bundle;

import be.selretix.urgent.io.requestmanager.Client;
import be.selretix.urgent.io.urls.AdvBlocksPauseUrl;
import be.selretix.urgent.io.urls.AdvBlocksUnpauseUrl;
import be.selretix.urgent.io.urls.BaseUrl;

import com.foxykeep.datadroid.requestmanager.Request;

import java.io.IOException;

import timber.log.Timber;

public class AdvBlocksPauseOperation extends BaseOperation {

    @Override
    protected Bundle executeOperation(Context context, Request request) throws Exception {

        Bundle result;

        boolean isPaused = request.getBoolean("pPause");
        boolean response = changeBlockPauseState(request, isPaused);

        // The refetch runs even when the state change reports false, so the list is returned
        // alongside either outcome.
        result = new Bundle(AdvBlocksGetOperation.requestBlocks());
        result.putBoolean("pPause", response);


        return result;

    }

    private boolean changeBlockPauseState(Request request, boolean isPaused) throws IOException {
        boolean response;

        String timeId = request.getString("pTimeId");
        BaseUrl url;


        // Only pausing needs a time range; unpausing sends just the time id, so "pFrom" and
        // "pTill" are read only in this branch.
        if (isPaused) {
            long from = request.getLong("pFrom");
            long till = request.getLong("pTill");
            url = new AdvBlocksPauseUrl(from, till, timeId);
        } else {
            url = new AdvBlocksUnpauseUrl(timeId);
        }

        Client client = new Client();

        response = client.putAdvertiserBlocksPause(url);

        Timber.d("Block {%s} : {%s}", isPaused ? "paused" : "unpaused", String.valueOf(response));

        Timber.d("Start updating request...");

        return response;

    }
}
