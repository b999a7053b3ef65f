/*
 * Shared base for block requests: sets the advertiser/blocks path, an optional extra segment, and
 * the apiVersion and uid query parameters.
 */
package be.selretix.urgent.io.urls;

import android.text.TextUtils;

import be.selretix.urgent.utils.ConfigManager;

abstract class AbsBlocksUrl extends BaseUrl {

    protected AbsBlocksUrl() {
        this(null);
    }

    protected AbsBlocksUrl(String additionalSegment) {
        super("https://service.example/api/");
        appendRawPath("advertiser/blocks");
        // Null or empty adds nothing, leaving plain advertiser/blocks.
        if (!TextUtils.isEmpty(additionalSegment)) {
            appendRawPath("/" + additionalSegment);
        }
        put("apiVersion", "2");
        put("uid", ConfigManager.getUniqueId());
    }
}
