package be.selretix.urgent.activities;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;

import be.selretix.urgent.dialogs.NoGpsDialog;
import be.selretix.urgent.dialogs.NoInternetDialog;
import be.selretix.urgent.io.requestmanager.EmergencyRequestListener;
import be.selretix.urgent.io.requestmanager.EmergencyRequestManager;
import be.selretix.urgent.io.requestmanager.RequestFactory;
import be.selretix.urgent.utils.ConfigManager;
import be.selretix.urgent.utils.EmergencyLocationProvider;
import be.selretix.urgent.utils.LocationUtils;
import be.selretix.urgent.utils.Utils;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

/**
 * Shared host: configuration load, location request and the dialogs that cast their activity to
 * this class.
 */
public class BaseActivity extends SherlockFragmentActivity {

    /** True when a network is available at creation. */
    protected boolean mIsFullyFunctional;

    /** A finished or failed load both end in onConfigurationLoaded, so the splash never hangs. */
    private final RequestManager.RequestListener mConfigListener = new EmergencyRequestListener() {
        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            onConfigurationLoaded();
        }

        @Override
        public void onRequestFailed(Request request) {
            onConfigurationLoaded();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsFullyFunctional = Utils.isInternetAvailable(this);
    }

    @Override
    protected void onDestroy() {
        EmergencyRequestManager.from(this).removeRequestListener(mConfigListener);
        super.onDestroy();
    }

    protected void loadConfiguration() {
        EmergencyRequestManager.from(this).execute(new Request(RequestFactory.REQUEST_CONFIG), mConfigListener);
    }

    protected void onConfigurationLoaded() {
    }

    protected void showNoInternetDialog() {
        new NoInternetDialog().show(getSupportFragmentManager(), null);
    }

    protected void showGpsDisabledDialog() {
        new NoGpsDialog().show(getSupportFragmentManager(), null);
        ConfigManager.saveGpsDialogShownState(true);
    }

    /** SplashActivity.onActivityResult waits for request code 1. */
    public void startGpsSettings() {
        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1);
    }

    public void onDialogCancelled(String data) {
    }

    /**
     * Asks for a position unless the saved one is still valid; a new position then asks for its
     * locality.
     */
    protected void requestLocation() {
        if (LocationUtils.isLocationValid())
            return;
        EmergencyLocationProvider.getInstance().requestLocation(this, new EmergencyLocationProvider.OnNewLocationListener() {
            @Override
            public void onNewLocation(Location location) {
                if (location != null) {
                    Request request = new Request(RequestFactory.REQUEST_CURRENT_LOCALITY);
                    EmergencyRequestManager.from(BaseActivity.this).execute(request, null);
                }
            }
        });
    }
}
