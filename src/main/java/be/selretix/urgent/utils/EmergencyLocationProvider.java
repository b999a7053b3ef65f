package be.selretix.urgent.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

/**
 * This class is used to provide location in one request
 * from the GPS and network providers.
 * 
 * It implements a singleton pattern.
 * 
 */
public class EmergencyLocationProvider {

    public interface OnNewLocationListener {
        void onNewLocation(Location location);
    }

    private OnNewLocationListener mNewLocationListener;

    private static EmergencyLocationProvider sInstance;

    private LocationManager mLocationManager;
    private Timer mTimer;

    private boolean mGpsEnabled = false;
    private boolean mNetworkEnabled = false;

    private EmergencyLocationProvider() {}

    /**
     * Created lazily on the first call and shared by every caller afterwards.
     */
    public static EmergencyLocationProvider getInstance() {
        if (sInstance == null)
            sInstance = new EmergencyLocationProvider();
        return sInstance;
    }

    /**
     * Request times out in 30 seconds.
     *
     * After getting location, it is stored in local storage.
     * Use {@link LocationUtils#getLastCoordinates()} to obtain saved location.
     *
     * Use {@link LocationUtils#isLocationValid()} to check if saved location is
     *  outdated.
     */
    public void requestLocation(Context context, OnNewLocationListener listener) {
        // Replaced on each request, so only the latest caller is notified.
        mNewLocationListener = listener;

        if (mLocationManager == null)
            mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        mGpsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        mNetworkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // Provider is nor GPS nor network:
        if (!mGpsEnabled && !mNetworkEnabled) {
            // With no provider enabled, the listener gets null at once; the timeout below is still
            // scheduled.
            mNewLocationListener.onNewLocation(null);
        } else {
            // Both providers can be active at the same time; see the two listeners for how many
            // callbacks that yields.
            if (mGpsEnabled)
                mLocationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, mGpsProviderListener, null);
            if (mNetworkEnabled)
                mLocationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, mNetworkProviderListener, null);
        }

        // After 30000 ms (30 s) the requests are removed and the listener gets null, as it does
        // with no provider. An earlier request's timer is cancelled first.
        if (mTimer != null)
            mTimer.cancel();
        mTimer = new Timer();
        mTimer.schedule(new StopLocationUpdading(), 30000L);
    }

    private void applyNewLocation(Location newLocation) {
        // A null location is not stored, but it is still passed to the listener.
        if (newLocation != null)
            LocationUtils.saveNewLocation(newLocation);
        if (mNewLocationListener != null) {
            mNewLocationListener.onNewLocation(newLocation);
        }
    }

    public void stopUpdatingLocation() {
        if (mTimer != null)
            mTimer.cancel();

        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mGpsProviderListener);
            mLocationManager.removeUpdates(mNetworkProviderListener);
        }
    }

    /**
     * Runs on the Timer's background thread.
     */
    private final class StopLocationUpdading extends TimerTask {
        @Override
        public void run() {
            // Auto stop location updating
            mLocationManager.removeUpdates(mGpsProviderListener);
            mLocationManager.removeUpdates(mNetworkProviderListener);
            // Ends the expired timer's thread and tells the caller that no fix came.
            mTimer.cancel();
            applyNewLocation(null);
        }
    }

    private final LocationListener mGpsProviderListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Timber.d("New location by GPS: {%s}", location);
            // A GPS fix cancels the timer and both requests, so no network fix arrives after it.
            stopUpdatingLocation();
            applyNewLocation(location);
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    private final LocationListener mNetworkProviderListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Timber.d("New location by network: {%s}", location);
            // Only the network request is removed; the GPS request and timer stay active, so a
            // later GPS fix calls the listener a second time and overwrites the saved location.
            mLocationManager.removeUpdates(mNetworkProviderListener);
            applyNewLocation(location);
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

}
