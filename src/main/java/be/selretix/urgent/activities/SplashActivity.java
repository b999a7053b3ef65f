/*
 * Splash screen that holds back the move to MainActivity until a count of pending UI items falls
 * to zero. Showing the language, no-internet or GPS dialog, starting a configuration load and a
 * one-second timer each add one item. Each dialog callback, configuration result or timer tick
 * releases one through hideUiAttentionItem, which also tries to launch. The launch happens once,
 * at zero, unless the activity is already finishing, and it passes on the "keyRestartIsUser"
 * extra.
 */
package be.selretix.urgent.activities;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import be.selretix.urgent.R;
import be.selretix.urgent.dialogs.LanguageDialog;
import be.selretix.urgent.utils.ConfigManager;
import be.selretix.urgent.utils.LanguageManager;
import be.selretix.urgent.utils.LocationUtils;
import be.selretix.urgent.utils.TypefaceUtil;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

public class SplashActivity extends BaseActivity implements LanguageDialog.OnNewLanguage {

    private View mProgressBar;
    /**
     * Set in onPause only when finishing, so a late release cannot open MainActivity after the
     * user has left the splash.
     */
    private boolean mIsClosed;
    /**
     * Items still pending before the main menu may open. Every change to it, including the
     * timer's, is made on the UI thread.
     */
    private volatile int mUiAttentionItemsCount = 0;
    private Timer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        initFonts();

        mProgressBar = findViewById(R.id.progress_bar);
        requestLocation();

        final LanguageManager.Language language = LanguageManager.getAppLanguage();
        final boolean languageValid = LanguageManager.isLanguageValid(language);
        if (!languageValid) {
            LanguageDialog dialog = new LanguageDialog();
            dialog.show(getSupportFragmentManager(), null);
            // The language dialog holds one item until onNewLanguageSelected or onDialogCancelled
            // releases it. While the language is invalid, the configuration load waits for that
            // callback.
            ++mUiAttentionItemsCount;
        } else {
            //Update app locale if the current one is not valid
            if (!LanguageManager.isLocaleValid(Locale.getDefault()))
                LanguageManager.updateAppLocale(this);
        }

        final boolean gpsEnabled = LocationUtils.isGpsEnabled(this);

        // Without full functionality the configuration is not loaded here. With an invalid
        // language it is loaded later, from the language callback.
        if (!mIsFullyFunctional) {
            showNoInternetDialog();
        } else if (languageValid) {
            loadConfiguration();
        }

        if (!gpsEnabled)
            showGpsDisabledDialog();

        // Example, with a valid language, a connection and GPS on: the load adds 1 and this adds
        // 1, giving 2. The loaded callback brings it to 1 and the timer to 0, so the main menu
        // starts after whichever comes last.
        ++mUiAttentionItemsCount; //Prevent instantaneous start

        // The task runs on the Timer thread and releases its item on the UI thread, where every
        // other count change happens.
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideUiAttentionItem();
                    }
                });
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending task so it cannot post a release after the activity is destroyed.
        mTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with request code 1 releases one item. The provider list is only logged.
        if (requestCode == 1) {
            String providers = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            if (providers != null) {
                Timber.d(" Location providers: {%s}", providers);
            }
            hideUiAttentionItem();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Only a finishing pause blocks the launch, so the splash can still proceed after
        // returning from another screen.
        if (isFinishing())
            mIsClosed = true;
    }

    @Override
    public void onNewLanguageSelected() {
        // The configuration load adds its own item before the dialog's item is released, so the
        // count cannot reach zero in between and start the menu too early.
        loadConfiguration();
        hideUiAttentionItem();
    }

    @Override
    public void onDialogCancelled(String data) {
        // Cancelling the language dialog, recognised by its tag, closes the splash without
        // releasing its item. Any other cancelled dialog releases one.
        if (data != null && data.equals(LanguageDialog.TAG))
            finish();
        else hideUiAttentionItem();
    }

    @Override
    protected void loadConfiguration() {
        // Counted before super runs, so the matching release in onConfigurationLoaded always has
        // an item to remove, even if loading finishes at once.
        ++mUiAttentionItemsCount;
        mProgressBar.setVisibility(View.VISIBLE);
        super.loadConfiguration();
    }

    @Override
    protected void onConfigurationLoaded() {
        super.onConfigurationLoaded();
        mProgressBar.setVisibility(View.INVISIBLE);
        hideUiAttentionItem();
    }

    private void initFonts() {
        int[] items = new int[]{
                R.id.title,
        };

        TypefaceUtil.setTypefaceToViews(this, items, TypefaceUtil.FontStyle.SEMIBOLD);
    }


    public void hideUiAttentionItem() {
        // Every release also tries to launch, and startMainMenu ignores all calls made before the
        // count is zero.
        --mUiAttentionItemsCount;
        startMainMenu();
    }

    @Override
    protected void showGpsDisabledDialog() {
        // Only counts the dialog when it is actually shown. Once ConfigManager reports it as
        // shown, no item is added and nothing waits for it.
        if (!ConfigManager.isGpsDialogShown()) {
            ++mUiAttentionItemsCount;
            super.showGpsDisabledDialog();
        }
    }

    @Override
    protected void showNoInternetDialog() {
        ++mUiAttentionItemsCount;
        super.showNoInternetDialog();
    }

    private void startMainMenu() {
        if (mUiAttentionItemsCount == 0 && !mIsClosed) {
            Intent intent = new Intent(this, MainActivity.class);
            // The flag is forwarded only when present. The default of true applies only if the
            // extra holds no boolean.
            if (getIntent().hasExtra("keyRestartIsUser")) {
                boolean value = getIntent().getBooleanExtra("keyRestartIsUser", true);
                intent.putExtra("keyRestartIsUser", value);
            }
            startActivity(intent);
            // Finishing removes the splash, so Back from the main menu does not return to it.
            finish();
        }
    }
}
