package be.selretix.urgent.io.urls;

import com.google.api.client.http.GenericUrl;

/**
 * Common root for endpoint URLs. Subclasses pass the encoded base and then append path segments
 * and query parameters.
 */
public abstract class BaseUrl extends GenericUrl {

    public BaseUrl(String encodedUrl) {
        // The system property urgent.api.base, when set, replaces the base address (e.g. a local stub server).
        super(encodedUrl.replace("https://service.example/api/", System.getProperty("urgent.api.base", "https://service.example/api/")));
    }
}
