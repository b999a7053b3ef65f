/*
 * Hosts the screens after the splash as fragments inside the content container and implements the
 * callbacks those fragments call to move between screens. Each screen other than the first is
 * pushed onto the back stack. A change between user and advertiser mode goes back through
 * SplashActivity instead of swapping fragments in place. The heading of the last chosen category
 * is kept in mHeading, which survives recreation through the saved instance state, and later
 * screens read it. Between onResume and onPause a connectivity receiver passes network changes to
 * the user main screen.
 */
package be.selretix.urgent.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import be.selretix.urgent.R;
import be.selretix.urgent.dialogs.FeedbackDialog;
import be.selretix.urgent.dialogs.UnregisterPhoneDialog;
import be.selretix.urgent.fragments.AdvertiserLoginFragment;
import be.selretix.urgent.fragments.DisclaimerFragment;
import be.selretix.urgent.fragments.FullReviewFragment;
import be.selretix.urgent.fragments.HeadingListFragment;
import be.selretix.urgent.fragments.ListingDetailsFragment;
import be.selretix.urgent.fragments.LocationSuggestFragment;
import be.selretix.urgent.fragments.MainAdvertiserFragment;
import be.selretix.urgent.fragments.MainUserFragment;
import be.selretix.urgent.fragments.SearchResultsFragment;
import be.selretix.urgent.fragments.ThemeListFragment;
import be.selretix.urgent.io.model.Heading;
import be.selretix.urgent.io.model.Listing;
import be.selretix.urgent.io.model.Section;
import be.selretix.urgent.io.model.Theme;
import be.selretix.urgent.utils.ConfigManager;
import be.selretix.urgent.utils.TypefaceUtil;
import be.selretix.urgent.utils.Utils;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

/**
 * Hosts every screen after the splash in android.R.id.content. The options menu item 1 is a
 * submenu the main fragments add to; ids 1, 2, 3 and 6 belong to the fragments.
 */
public class MainActivity extends BaseActivity implements ITitleAdjustable,
        MainUserFragment.IMainUserCallbacks, ThemeListFragment.IEmergencyList,
        SearchResultsFragment.ISearchResultsCallbacks, ListingDetailsFragment.IFullReviews,
        LocationSuggestFragment.ILocalitySuggestion, AdvertiserLoginFragment.OnLoginCallback,
        UnregisterPhoneDialog.IUnregisterPhone {

    /**
     * These ids are handled in onOptionsItemSelected; any other id falls through to super, where
     * the fragments get their turn.
     */
    private static final int MENU_DISCLAIMER = 4;
    private static final int MENU_UNREGISTER = 5;

    /** The heading of the last search, kept for SearchResultsFragment.getHeading. */
    private Heading mHeading;

    /**
     * Only registered while the activity is resumed. It forwards a freshly queried network state
     * only when MainUserFragment is the screen on display.
     */
    private final BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Whatever fragment occupies the content container is the screen currently shown.
            Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
            if (fragment instanceof MainUserFragment)
                ((MainUserFragment) fragment).onNetworkStateChanged(hasInternet());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On a fresh start a main screen is picked. On recreation the fragment manager restores
        // the shown fragments by itself, so only the heading needs rebuilding.
        if (savedInstanceState == null) {
            // keyRestartIsUser (forwarded by SplashActivity) overrides the stored mode.
            Intent intent = getIntent();
            // With no extra, the default is the stored mode: user unless advertiser mode is saved.
            boolean isUser = intent.getBooleanExtra("keyRestartIsUser", !ConfigManager.isAdvertiserMode());
            // A notification launch always opens the advertiser screen. For example isUser true
            // with keyNotification true gives showMainScreen(false), which shows
            // MainAdvertiserFragment.
            showMainScreen(isUser && !intent.getBooleanExtra("keyNotification", false));
        } else if (savedInstanceState.containsKey("keyHeadingName")) {
            // Rebuilds mHeading so getHeading, showDetails and showFullReviews still find the
            // webtrends id after rotation or process restart.
            setHeading(savedInstanceState.getString("keyHeadingName"), savedInstanceState.getInt("keyHeadingId"),
                    savedInstanceState.getInt("keyWebtrendsHeadingId"));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so a later getIntent sees the new extras rather than the
        // launch intent.
        setIntent(intent);
        // An intent without the notification flag leaves the current screen and back stack as they
        // are.
        if (intent.getBooleanExtra("keyNotification", false))
            showMainScreen(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only once a category has been chosen; onCreate tests for keyHeadingName to tell
        // whether anything was saved.
        if (mHeading != null) {
            outState.putString("keyHeadingName", mHeading.name);
            outState.putInt("keyHeadingId", mHeading.headingId);
            outState.putInt("keyWebtrendsHeadingId", mHeading.webtrendsHeadingId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration here is matched by unregisterReceiver in onPause, so changes made while
        // paused are not delivered.
        registerReceiver(mConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        FragmentManager fm = getSupportFragmentManager();
        // The tag check stops a second dialog from being stacked when one is already attached, for
        // example one the fragment manager restored after rotation.
        if (FeedbackDialog.isNeeded() && fm.findFragmentByTag("FeedbackDialog") == null)
            new FeedbackDialog().show(fm, "FeedbackDialog");
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mConnectivityReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Submenu id 1 with order 0 and an empty title; only its overflow icon shows, always in
        // the action bar.
        SubMenu subMenu = menu.addSubMenu(0, 1, 0, "");
        subMenu.getItem().setIcon(R.drawable.abs__ic_menu_moreoverflow_normal_holo_light)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        subMenu.add(0, MENU_DISCLAIMER, 1, TypefaceUtil.getStyledText(getString(R.string.lbl_menu_disclaimer),
                TypefaceUtil.FontStyle.SEMIBOLD));
        // The unregister entry appears only when advertiser mode is stored at the time the menu is
        // built.
        if (ConfigManager.isAdvertiserMode()) {
            subMenu.add(0, MENU_UNREGISTER, 1, TypefaceUtil.getStyledText(getString(R.string.lbl_menu_unregister_phone),
                    TypefaceUtil.FontStyle.SEMIBOLD));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_DISCLAIMER:
                showScreen(new DisclaimerFragment(), null);
                return true;
            case MENU_UNREGISTER:
                // The dialog reports its result through onUnregistered.
                new UnregisterPhoneDialog().show(getSupportFragmentManager(), null);
                return true;
        }
        // The submenu item shares id 1 with SearchResultsFragment's location item: consume it
        // here so opening the submenu does not also open the locality search.
        return item.hasSubMenu() || super.onOptionsItemSelected(item);
    }

    /** The first screen of the chosen mode, with the back stack cleared. */
    private void showMainScreen(boolean isUser) {
        FragmentManager fm = getSupportFragmentManager();
        // Pops every back stack entry synchronously before the replace, so Back from the new main
        // screen leaves the activity instead of returning to screens of the previous mode.
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Fragment fragment = isUser ? new MainUserFragment() : new MainAdvertiserFragment();
        String tag = isUser ? MainUserFragment.TAG : MainAdvertiserFragment.TAG;
        // Not added to the back stack, so the main screen is the bottom of navigation.
        fm.beginTransaction().replace(android.R.id.content, fragment, tag).commit();
    }

    private void showScreen(Fragment fragment, String tag) {
        // Added to the back stack, so Back pops to the screen that was replaced.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment, tag)
                .addToBackStack(null).commit();
    }

    /** A change of mode reloads the configuration through the splash. */
    private void restart(boolean isUser) {
        // SplashActivity reloads the configuration and passes keyRestartIsUser on to the next
        // MainActivity, where onCreate reads it. finish keeps this instance from staying under the
        // new one.
        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtra("keyRestartIsUser", isUser);
        startActivity(intent);
        finish();
    }

    private void setHeading(String name, int headingId, int webtrendsHeadingId) {
        mHeading = new Heading();
        mHeading.name = name;
        mHeading.headingId = headingId;
        mHeading.webtrendsHeadingId = webtrendsHeadingId;
    }

    @Override
    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public boolean hasInternet() {
        // Queried on every call instead of reusing mIsFullyFunctional, which only reflects the
        // state at creation.
        return Utils.isInternetAvailable(this);
    }

    @Override
    public void onUserModeChanged() {
        // Flips the mode. If MainUserFragment is not found (advertiser screen shown), the restart
        // passes true and comes back as user; if it is found, false and advertiser.
        restart(getSupportFragmentManager().findFragmentByTag(MainUserFragment.TAG) == null);
    }

    @Override
    public void showThemes(Section section) {
        showScreen(ThemeListFragment.getInstance(section), null);
    }

    @Override
    public void showAdvertiserLogin() {
        showScreen(new AdvertiserLoginFragment(), null);
    }

    @Override
    public void showHeadings(Theme theme) {
        showScreen(HeadingListFragment.getInstance(theme), null);
    }

    @Override
    public void showCategory(String categoryName, int headingId, int webTrendsHeadingId) {
        // The heading is stored before the screen is shown so SearchResultsFragment can read it
        // through getHeading. The tag lets onLocalityChanged find that screen later.
        setHeading(categoryName, headingId, webTrendsHeadingId);
        showScreen(SearchResultsFragment.getInstance(headingId, webTrendsHeadingId), SearchResultsFragment.TAG);
    }

    @Override
    public Heading getHeading() {
        return mHeading;
    }

    @Override
    public void showDetails(Listing listing, int hitNumber) {
        // Takes the webtrends id from mHeading, which showCategory or the restored state must have
        // set.
        showScreen(ListingDetailsFragment.getInstance(listing, mHeading.webtrendsHeadingId, hitNumber), null);
    }

    @Override
    public void showFullReviews(Listing listing) {
        showScreen(FullReviewFragment.getInstance(listing, mHeading.webtrendsHeadingId), null);
    }

    @Override
    public void onLocalityChanged(String locality) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(SearchResultsFragment.TAG);
        // When no fragment carries the search results tag, the chosen locality is dropped.
        if (fragment != null)
            ((SearchResultsFragment) fragment).changeLocality(locality);
    }

    @Override
    public void onLoggedIn() {
        // A successful login restarts the app in advertiser mode.
        restart(false);
    }

    @Override
    public void onUnregistered(boolean unregistered) {
        // Only a completed unregistration restarts in user mode; a failed one leaves the current
        // screen in place.
        if (unregistered)
            restart(true);
    }
}
