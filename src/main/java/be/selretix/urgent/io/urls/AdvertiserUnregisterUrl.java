/*
 * Builds the advertiser/unregister request, whose only query parameters are apiVersion and the
 * device uid.
 */
package be.selretix.urgent.io.urls;

import be.selretix.urgent.utils.ConfigManager;

public class AdvertiserUnregisterUrl extends BaseUrl {

    public AdvertiserUnregisterUrl() {
        super("https://service.example/api/");

        appendRawPath("advertiser/unregister");

        put("apiVersion", "2");
        put("uid", ConfigManager.getUniqueId());
    }
}
