package be.selretix.urgent.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * General-purpose class for location.
 *
 */
public class LocationUtils {

    public static boolean isGpsEnabled(Context context) {
        final LocationManager manager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
    
    public static class Coordinates {
        public double latitude;
        public double longitude;

        @Override
        public String toString() {
            return "(" + latitude + ", " + longitude + ")";
        }
    }
    
    /**
     * Save last location to shared preferences.
     */
    public static void saveNewLocation(Location location) {
        // A null location is rejected with IllegalArgumentException.
        if (location == null) throw new IllegalArgumentException("Location can not be null!");

        // Stored as strings because preferences have no double type; getLastCoordinates parses
        // them back.
        PrefsManager.save("keyLastLatitude", Double.valueOf(location.getLatitude()).toString());
        PrefsManager.save("keyLastLongitude", Double.valueOf(location.getLongitude()).toString());
        // This records when the location was saved, not when the fix was taken; isLocationValid
        // measures age from this.
        PrefsManager.save("keyLastLocTime", System.currentTimeMillis());
    }
    
    /**
     * Retrieve last location coordinates.
     * Returns null if location has not already been initialized.
     */
    public static Coordinates getLastCoordinates() {
        final String latStr = PrefsManager.getString("keyLastLatitude", null);
        final String lonStr = PrefsManager.getString("keyLastLongitude", null);
        
        Coordinates coordinates = null;
        
        // If either value is missing or empty, the method returns null; unparsable values are
        // logged and also give null.
        if ((!TextUtils.isEmpty(latStr)) && (!TextUtils.isEmpty(lonStr))) {
            coordinates = new Coordinates();
            try {
                coordinates.latitude = Double.parseDouble(latStr);
                coordinates.longitude = Double.parseDouble(lonStr);
            } catch (NumberFormatException e) {
                Timber.w("[getLastCoordinates] Can not parse coordinates: {%s}/{%s}", latStr, lonStr);
                coordinates = null;
            }
        }

        return coordinates;
    }
    
    /**
     * Save nearest city to shared preferences.
     */
    public static void saveLocality(String city) {
        PrefsManager.save("keyLocality", city);
    }
    
    /**
     * Retrieve last city (nearest to device position). 
     */
    public static String getLocality() {
        return PrefsManager.getString("keyLocality", null);
    }

    /**
     * Method is used to check whether it is appropriate to initiate
     *  request in {@link EmergencyLocationProvider}.
     *
     * The saved location is valid for five minutes.
     */
    public static boolean isLocationValid() {
        final long lastLocationTime = PrefsManager.getLong("keyLastLocTime", 0L);
        final long current = System.currentTimeMillis();

        // 5 minutes is 300000 ms: a value saved 299999 ms ago is valid and one saved 300000 ms ago
        // is not. If nothing was ever saved, the time is 0 and the result is false.
        return (current - lastLocationTime) < 5 * DateUtils.MINUTE_IN_MILLIS;
    }

    /**
     * Finds locality (city name) nearest to device position and saves it;
     * use {@link LocationUtils#getLocality()} to read it.
     * 
     * Must be used from non-UI thread.
     * @return always null
     */
    public static String requestLocality(Context context) {
        Coordinates coordinates = getLastCoordinates();

        final boolean geocoderIsAvailable = Geocoder.isPresent();
        
        if (geocoderIsAvailable && coordinates != null) {
            // The geocoder follows the app language with country BE, so locality names come in
            // that language.
            Locale locale = new Locale(LanguageManager.getAppLanguage().languageCode, "BE");
            Geocoder geocoder = new Geocoder(context, locale);

            List<Address> addresses = null;
            try {
                // At most one address is requested; on IOException the list stays null and nothing
                // is saved.
                addresses = geocoder.getFromLocation(coordinates.latitude, coordinates.longitude, 1);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (addresses != null && addresses.size() > 0) {
                final Address address = addresses.get(0);
                final String locality = address.getLocality();
                // An empty locality never overwrites a previously saved one.
                if (!TextUtils.isEmpty(locality))
                    saveLocality(locality);

                Timber.d("[requestLocality] Locality: {%s}", locality);
            }
        }
        
        Timber.d("[requestLocality] Geocoder available: {%s}, coordinates: {%s}",
                geocoderIsAvailable, coordinates);
        return null;
    }
 
}
