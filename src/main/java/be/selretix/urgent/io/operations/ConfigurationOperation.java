/*
 * Loads the app configuration, records whether it runs in advertiser mode, then hands the whole
 * response to ConfigurationHandler together with the content resolver. It returns null, so callers
 * get no data back directly.
 */
package be.selretix.urgent.io.operations;

import android.content.Context;
import android.os.Bundle;

import be.selretix.urgent.io.handlers.ConfigurationHandler;
import be.selretix.urgent.io.model.Configuration;
import be.selretix.urgent.io.requestmanager.Client;
import be.selretix.urgent.io.urls.ConfigurationUrl;
import be.selretix.urgent.utils.ConfigManager;

import com.foxykeep.datadroid.requestmanager.Request;

import timber.log.Timber;

public class ConfigurationOperation extends BaseOperation {

    @Override
    protected Bundle executeOperation(Context context, Request request) throws Exception {

        ConfigurationUrl url = new ConfigurationUrl(context);

        Client client = new Client();

        Configuration response = client.getConfiguration(url);

        // Mode is saved only for a non-null response; a null one leaves any earlier saved mode
        // unchanged, yet is still passed to the handler.
        if (response != null) {
            boolean isAdvertiser = response.advertiser != null;
            Timber.d("[executeOperation] Advertiser mode: {%s}", String.valueOf(isAdvertiser));
            ConfigManager.saveAdvertiserMode(isAdvertiser);
        }

        ConfigurationHandler handler = new ConfigurationHandler(response);
        handler.parseAndApply(context.getContentResolver());

        return null;

    }
}
