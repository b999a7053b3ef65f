/*
 * Keeps app-wide settings in PrefsManager under fixed keys, so PrefsManager.init must have run
 * before any method here. The first start is detected by "keyFirstStart" still being absent (read
 * as true). At that point initConfigFields stores a density-based platform tag and a random UUID,
 * then writes false so that neither is generated again. The remaining methods are plain getter and
 * setter pairs for flags and the last searched location.
 */
package be.selretix.urgent.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.UUID;

import timber.log.Timber;

/**
 * This class contains main configuration of application
 * such as application settings.
 * 
 */
public class ConfigManager {

    /**
     * Returns null until initConfigFields has run once.
     */
    public static String getPlatform() {
        return PrefsManager.getString("keyPlatform", null);
    }
    
    public static String getUniqueId() {
        return PrefsManager.getString("keyUniqueID", null);
    }
    
    /**
     * Stores platform and unique id on the very first start of the application.
     */
    public static void initConfigFields(Context context) {
        // The check and the three writes are not atomic, so two concurrent first calls could each
        // generate and save a different UUID.
        if (isFirstStart()) {
            String platform = getPlatformString(context);
            String uniqueId = UUID.randomUUID().toString();

            Timber.d("Platform: {%s} UID: {%s}", platform, uniqueId);

            PrefsManager.save("keyPlatform", platform);
            PrefsManager.save("keyUniqueID", uniqueId);
            // Written last, so the identifiers are stored before the first start is marked as
            // done.
            PrefsManager.save("keyFirstStart", false);
        }
    }
    
    public static boolean isAdvertiserMode() {
        return PrefsManager.getBoolean("keyAdvertiser", false);
    }
    
    public static boolean isFirstStart() {
        return PrefsManager.getBoolean("keyFirstStart", true);
    }
    
    public static boolean isGpsDialogShown() {
        return PrefsManager.getBoolean("keyGpsDialog", false);
    }
    
    public static void saveGpsDialogShownState(boolean isShown) {
        PrefsManager.save("keyGpsDialog", isShown);
    }

    public static void saveAdvertiserMode(boolean isAdvertiser) {
        PrefsManager.save("keyAdvertiser", isAdvertiser);
    }

    public static String getLastSearchedLocation() {
        // Falls back to "Belgium" when no search has been saved yet.
        return PrefsManager.getString("keyLastSearchedLocation", "Belgium");
    }

    public static void saveLastSearchedLocation(String locationCity) {
        PrefsManager.save("keyLastSearchedLocation", locationCity);
    }

    /**
     * Maps densityDpi to the first bucket whose upper limit it does not exceed. For example, 213
     * dpi is above MEDIUM (160) and at most HIGH (240), so it gives "android-hdpi". Anything above
     * XHIGH (320), such as 480, gives "android-xxhdpi".
     */
    private static String getPlatformString(Context context) {
        int density = context.getResources().getDisplayMetrics().densityDpi;
        
        String platform;
        
        if (density <= DisplayMetrics.DENSITY_LOW)
            platform = "android-ldpi";
        else if (density <= DisplayMetrics.DENSITY_MEDIUM)
            platform = "android-mdpi";
        else if (density <= DisplayMetrics.DENSITY_HIGH)
            platform = "android-hdpi";
        else if (density <= DisplayMetrics.DENSITY_XHIGH)
            platform = "android-xhdpi";
        else
            platform = "android-xxhdpi";
        
        return platform;
    }

}
