package be.selretix.urgent.io.urls;

import com.google.api.client.http.GenericUrl;

/**
 * Common root for endpoint URLs. Subclasses pass the encoded base and then append path segments
 * and query parameters.
 */
public abstract class BaseUrl extends GenericUrl {

    public BaseUrl(String encodedUrl) {
        super(encodedUrl);
    }
}
