/*
 * Builds the configuration/<platform> request. It sends app version, locale, apiVersion and uid,
 * and adds orientation and connection codes only when the device reports them.
 */
package be.selretix.urgent.io.urls;

import android.content.Context;

import be.selretix.urgent.utils.ConfigManager;
import be.selretix.urgent.utils.LanguageManager;
import be.selretix.urgent.utils.Utils;

public class ConfigurationUrl extends BaseUrl {

    public ConfigurationUrl(Context context) {
        super("https://service.example/api/");

        appendRawPath("configuration/");
        appendRawPath(ConfigManager.getPlatform());

        put("appVersion", Utils.getAppVersion(context));
        put("locale", LanguageManager.getAppLocaleBySavedLanguage());
        put("apiVersion", "2");
        put("uid", ConfigManager.getUniqueId());

        String orientation = Utils.getOrientationCode(context);
        String network = Utils.getNetworkTypeCode(context);

        // A null code leaves the parameter out of the query instead of sending an empty value.
        if (orientation != null)
            put("orientation", orientation);

        if (network != null)
            put("connection", network);
    }
}
