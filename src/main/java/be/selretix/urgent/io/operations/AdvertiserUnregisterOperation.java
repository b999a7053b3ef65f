/*
 * Unregisters the advertiser with a URL built from no request values, logs the client's boolean
 * answer and returns it under "keyResult" in a one-entry Bundle.
 */
package be.selretix.urgent.io.operations;

import android.content.Context;
import android.os.Bundle;

import be.selretix.urgent.io.requestmanager.Client;
import be.selretix.urgent.io.urls.AdvertiserUnregisterUrl;

import com.foxykeep.datadroid.requestmanager.Request;

import timber.log.Timber;

public class AdvertiserUnregisterOperation extends BaseOperation {

    @Override
    protected Bundle executeOperation(Context context, Request request) throws Exception {

        // Nothing is read from the request, so any values it carries are ignored.
        AdvertiserUnregisterUrl url = new AdvertiserUnregisterUrl();

        Client client = new Client();

        boolean response = client.postAdvertiserUnregister(url);

        Timber.d("Advertiser unregistered: {%s}", String.valueOf(response));

        Bundle bundle = new Bundle(1);
        bundle.putBoolean("keyResult", response);
        return bundle;

    }

}
