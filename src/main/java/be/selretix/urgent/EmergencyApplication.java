package be.selretix.urgent;

import android.app.Application;

import be.selretix.urgent.utils.ConfigManager;
import be.selretix.urgent.utils.PrefsManager;
import be.selretix.urgent.utils.TypefaceUtil;

import timber.log.Timber;

/**
 * Runs the app-wide init calls once per process start. PrefsManager comes before ConfigManager,
 * which reads and writes preferences.
 */
public class EmergencyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Trees are static: uproot first so a repeated onCreate (tests) does not log twice.
        Timber.uprootAll();
        Timber.plant(new Timber.DebugTree());
        PrefsManager.init(this);
        TypefaceUtil.initTypefaces(this);
        ConfigManager.initConfigFields(this);
    }
}
