/*
 * Builds the reviews/customer/<customerId> request for one page of reviews. Offset and pagesize
 * select the page, and sttec3 is passed through unchanged.
 */
package be.selretix.urgent.io.urls;

import be.selretix.urgent.utils.LanguageManager;

public class ReviewsUrl extends BaseUrl {


    public ReviewsUrl(
            String customerId,
            String sttec3,
            int offset,
            int pageSize) {

        super("https://service.example/api/");

        appendRawPath("reviews/customer/");
        appendRawPath(customerId);

        put("locale", LanguageManager.getAppLocaleBySavedLanguage());
        put("offset", offset);
        put("pagesize", pageSize);
        put("sttec3", sttec3);
    }
}
