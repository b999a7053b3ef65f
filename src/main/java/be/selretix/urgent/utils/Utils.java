/*
 * Static Android helpers read app and device state: the package version name, the active network
 * kind and the screen orientation. They also fire intents for the dialer and a web page, hide the
 * soft keyboard and check a business name. The methods share no state. getOrientationCode builds
 * on getOrientation, and both network helpers read the active network from the connectivity
 * service.
 */
package be.selretix.urgent.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.inputmethod.InputMethodManager;

import java.util.Locale;

import timber.log.Timber;

public class Utils {

    /**
     * The private constructor means the class is used only through its static methods.
     */
    private Utils() {}

    /**
     * Looks up this app's own package in the package manager and returns its version name. If the
     * lookup throws, version keeps its initial null and that is returned.
     */
    public static String getAppVersion(Context context) {
        String version = null;
        try {
            String packageName = context.getPackageName();
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(); // should never happen...
        }
        return version;
    }

    @SuppressWarnings("unused")
    public static String getNetworkTypeCode(Context context) {
        // Stays null unless a Wi-Fi or mobile network is connected or connecting. With no active
        // network, or a network of any other type, the method returns null.
        String networkType = null;

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            int networkTypeInt = activeNetwork.getType();
            switch (networkTypeInt) {
                case ConnectivityManager.TYPE_WIFI:
                    networkType = "wifi";
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    networkType = "cell";
                    break;
            }
        }

        return networkType;
    }

    /**
     * Returns the Configuration orientation constant of the current resources. Callers compare it
     * against the Configuration.ORIENTATION_* values.
     */
    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    /**
     * Hides the keyboard through the window token of the focused view. With no focused view,
     * getCurrentFocus() returns null and the chained call throws NullPointerException. That
     * exception is caught, so only a warning is logged.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        try {
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus()
                    .getWindowToken(), 0);
        } catch (NullPointerException e) {
            if (activity.getCurrentFocus() == null) {
                Timber.w("Activity focus is null");
            }
        }
    }

    @SuppressWarnings("unused")
    public static void launchDial(Context context, String phoneNumber) {
        // Opens the dialer prefilled through a tel: URI, without placing the call; "123" becomes
        // "tel:123".
        String phoneUriStr = "tel:" + phoneNumber;
        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(phoneUriStr));
        context.startActivity(callIntent);
    }

    /**
     * Maps landscape to "l" and portrait to "p". Any other orientation value, such as undefined,
     * leaves the result null.
     */
    public static String getOrientationCode(Context context) {
        String orientationCode = null;
        int orientation = Utils.getOrientation(context);
        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                orientationCode = "l";
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                orientationCode = "p";
                break;
        }
        return orientationCode;
    }

    @SuppressWarnings("unused")
    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network that is only still connecting also counts as available here.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public static void showWebsite(Context context, String mysiteUrl) {
        // Any exception from parsing the URL or starting the view intent is swallowed, so the
        // caller sees no error. One example is when no app can handle the URL.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mysiteUrl));
            context.startActivity(intent);
        }catch(Exception e) {
            // Failures to open the page are ignored.
        }
    }

    /**
     * Check whether the description text should be suppressed for a business.
     * @param businessName the full business name
     * @return true, if the description should be suppressed for this business
     */
    public static boolean ignoreDescForBusinessName(String businessName){
        // The name is lowercased in the device's default locale before an exact comparison, so any
        // casing of the literal matches, e.g. "EANDIS".
        return businessName.toLowerCase(Locale.getDefault()).equals("eandis");
    }
}
