// Stand-in for the Webtrends analytics SDK's WebtrendsDataCollector: events go to the log only.
package com.webtrends.mobile.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Writes each tracked event (name, description, type, data) to the log under the tag Webtrends.
 */
public class WebtrendsDataCollector {

    private static final String TAG = "Webtrends";
    private static final WebtrendsDataCollector sInstance = new WebtrendsDataCollector();
    private static final WTLog sLog = new WTLog();

    public static WebtrendsDataCollector getInstance() {
        return sInstance;
    }

    public static WTLog getLog() {
        return sLog;
    }

    public void onScreenView(String eventPath, String eventDesc, String eventType,
            Map<String, String> customData, String contentGroup) throws IllegalWebtrendsParameterValueException {
        // This stub drops contentGroup and never throws, whereas the Webtrends SDK checks
        // parameter values and can throw this exception.
        log("screen", eventPath, eventDesc, eventType, customData);
    }

    public void onButtonClick(String eventPath, String eventDesc, String eventType,
            Map<String, String> customData) throws IllegalWebtrendsParameterValueException {
        log("click", eventPath, eventDesc, eventType, customData);
    }

    public void onAdImpressionEvent(String eventPath, String eventDesc, String eventType,
            Map<String, String> customData, String[] adNames) throws IllegalWebtrendsParameterValueException {
        // The adNames array is ignored here, so only the shared fields reach the log.
        log("ad", eventPath, eventDesc, eventType, customData);
    }

    private static void log(String kind, String name, String desc, String type, Map<String, String> data) {
        Log.i(TAG, kind + ": name=" + name + " desc=" + desc + " type=" + type + " data=" + data);
    }

    /**
     * The collector's own error log.
     */
    public static class WTLog {
        public void e(String message) {
            Log.e(TAG, String.valueOf(message));
        }
    }
}
