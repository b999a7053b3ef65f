/*
 * Builds the autosuggest/where request for the typed text in the saved app locale.
 */
package be.selretix.urgent.io.urls;

import be.selretix.urgent.utils.LanguageManager;

public class AutoSuggestUrl extends BaseUrl {


    public AutoSuggestUrl(String text) {
        super("https://service.example/api/");

        // The trailing slash separates where, because appendRawPath adds no slash of its own.
        appendRawPath("autosuggest/");
        appendRawPath("where");

        put("locale", LanguageManager.getAppLocaleBySavedLanguage());
        put("text", text);
    }
}
