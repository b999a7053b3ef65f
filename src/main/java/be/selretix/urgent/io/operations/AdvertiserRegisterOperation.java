/*
 * Registers as an advertiser with a code and phone number from the request, logs the client's
 * boolean answer and returns it under "keyResult".
 */
package be.selretix.urgent.io.operations;

import android.content.Context;
import android.os.Bundle;

import be.selretix.urgent.io.requestmanager.Client;
import be.selretix.urgent.io.urls.AdvertiserRegisterUrl;

import com.foxykeep.datadroid.requestmanager.Request;

import timber.log.Timber;

public class AdvertiserRegisterOperation extends BaseOperation {


    @Override
    protected Bundle executeOperation(Context context, Request request) throws Exception {

        String pCode = request.getString("pCode");
        String pPhoneNumber = request.getString("pPhoneNumber");
        AdvertiserRegisterUrl url = new AdvertiserRegisterUrl(pCode, pPhoneNumber);

        Client client = new Client();

        boolean response = client.postAdvertiserRegister(url);

        Timber.d("Advertiser registered: {%s}", String.valueOf(response));

        // A capacity of 1 matches the single entry put into this Bundle.
        Bundle bundle = new Bundle(1);
        bundle.putBoolean("keyResult", response);
        return bundle;

    }


}
