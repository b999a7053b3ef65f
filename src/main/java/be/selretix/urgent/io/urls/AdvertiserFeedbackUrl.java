/*
 * Builds the advertiser/feedback request. Its query parameters carry whether a call succeeded, the
 * phone number, the emergency program id, the heading id and the device uid.
 */
package be.selretix.urgent.io.urls;

import be.selretix.urgent.utils.ConfigManager;

public class AdvertiserFeedbackUrl extends BaseUrl {

    public AdvertiserFeedbackUrl(boolean success, String number, String emergencyProgramId, int headingId) {
        super("https://service.example/api/");

        appendRawPath("advertiser/feedback");

        put("apiVersion", "2");
        put("emergencyProgramId", emergencyProgramId);
        put("headingId", headingId);
        put("phoneNumber", number);
        put("success", success);
        put("uid", ConfigManager.getUniqueId());
    }
}
