/*
 * Builds the advertiser/register request, carrying the given code and phone number together with
 * the apiVersion and device uid parameters.
 */
package be.selretix.urgent.io.urls;

import be.selretix.urgent.utils.ConfigManager;

public class AdvertiserRegisterUrl extends BaseUrl {

    public AdvertiserRegisterUrl(String code, String phoneNumber) {
        super("https://service.example/api/");

        appendRawPath("advertiser/register");

        put("apiVersion", "2");
        put("code", code);
        put("phoneNumber", phoneNumber);
        put("uid", ConfigManager.getUniqueId());
    }
}
