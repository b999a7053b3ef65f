/*
 * Sends analytics events for button clicks, ad impressions and screen views to the Webtrends data
 * collector. Each method copies the caller's extra data into a new map, or starts an empty one. It
 * then adds the shared keys: page, site type and the saved app language, plus the unique id when
 * advertiser mode is on. These shared keys overwrite caller entries with the same names. A
 * parameter the collector rejects is written to the collector's own log instead of being thrown.
 */
package be.selretix.urgent.webtrends;

import be.selretix.urgent.utils.ConfigManager;
import be.selretix.urgent.utils.LanguageManager;

import com.webtrends.mobile.analytics.IllegalWebtrendsParameterValueException;
import com.webtrends.mobile.analytics.WebtrendsDataCollector;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class WebtrendsUtils {

    /**
     * Reports a click on screen. eventDescr is used both as the linktype value and as the event
     * description passed to the collector.
     */
    public static void trackClick(String screen, String eventDescr, Map<String, String> additionalData) {
        try {
            Map<String, String> customData;
            if (additionalData != null) {
                // Copying leaves the caller's map unchanged by the puts that follow.
                customData = new HashMap<>(additionalData);
            } else {
                customData = new HashMap<>();
            }
            customData.put("linktype", eventDescr);
            customData.put("page", screen);
            customData.put("site_type", "ANDROID URGENT");
            customData.put("site_language", LanguageManager.getAppLocaleBySavedLanguage());
            if (ConfigManager.isAdvertiserMode()) {
                // Advertisers are identified by their unique id.
                customData.put("user_userid", ConfigManager.getUniqueId());
            }
            Timber.d("[trackClick]: Screen: {%s}, data: {%s}", screen, String.valueOf(customData));
            WebtrendsDataCollector.getInstance().onButtonClick(screen, eventDescr, "click", customData);

        } catch (IllegalWebtrendsParameterValueException err) {
            WebtrendsDataCollector.getLog().e(err.getMessage());
        }
    }

    /**
     * Records an ad impression on screen with fixed description and type strings and an empty
     * string array as the last argument.
     */
    public static void trackAdImpression(String screen, Map<String, String> additionalData) {
        try {
            Map<String, String> customData;
            if (additionalData != null) {
                customData = new HashMap<>(additionalData);
            } else {
                customData = new HashMap<>();
            }
            // Ad impressions send "_mainreq" as "0", while screen views send "1".
            customData.put("_mainreq", "0");
            customData.put("page", screen);
            customData.put("site_type", "ANDROID URGENT");
            customData.put("site_language", LanguageManager.getAppLocaleBySavedLanguage());
            if (ConfigManager.isAdvertiserMode()) {
                // Advertisers are identified by their unique id.
                customData.put("user_userid", ConfigManager.getUniqueId());
            }
            Timber.d("[trackAdImpression]: Screen: {%s}, data: {%s}", screen, String.valueOf(customData));
            WebtrendsDataCollector.getInstance().onAdImpressionEvent(screen, "descr:impression",
                    "type:impression", customData, new String[0]);

        } catch (IllegalWebtrendsParameterValueException err) {
            WebtrendsDataCollector.getLog().e(err.getMessage());
        }
    }

    public static void trackScreenView(String screen, Map<String, String> additionalData) {
        try {
            Map<String, String> customData;
            if (additionalData != null) {
                customData = new HashMap<>(additionalData);
            } else {
                customData = new HashMap<>();
            }
            customData.put("_mainreq", "1");
            customData.put("site_type", "ANDROID URGENT");
            customData.put("site_language", LanguageManager.getAppLocaleBySavedLanguage());
            customData.put("page", screen);
            if (ConfigManager.isAdvertiserMode()) {
                // Advertisers are identified by their unique id.
                customData.put("user_userid", ConfigManager.getUniqueId());
            }
            Timber.d("[trackScreenView]: Screen: {%s}, data: {%s}", screen, String.valueOf(customData));
            // The screen name is passed as both of the first two arguments.
            WebtrendsDataCollector.getInstance().onScreenView(screen, screen, "pageview", customData, null);

        } catch (IllegalWebtrendsParameterValueException err) {
            WebtrendsDataCollector.getLog().e(err.getMessage());
        }
    }

    /**
     * Overload with no extra data; the null map makes the event carry only the shared keys.
     */
    public static void trackScreenView(String screen) {
        trackScreenView(screen, null);
    }
}
