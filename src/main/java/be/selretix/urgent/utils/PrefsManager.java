/*
 * Wraps the app's default SharedPreferences in static typed save and get methods. init must run
 * once before any other call, since every method dereferences the static mPrefs. Each save opens
 * its own Editor, puts one value and finishes it through applyEditor.
 */
package be.selretix.urgent.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.preference.PreferenceManager;

/**
 * Class simplifies working with SharedPreferences.  
 * 
 * Every time save method is called, new editor is created.
 * 
 */
@SuppressLint("CommitPrefEdits")
public class PrefsManager {
    
    /**
     * Stays null until init is called.
     */
    private static SharedPreferences mPrefs;

    /**
     * apply() exists from Gingerbread (API 9); on older versions the code falls back to commit().
     */
    private static boolean APPLY_AVAILABLE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    
    /**
     * apply() writes to disk asynchronously and reports true. commit() writes synchronously and
     * returns whether the write succeeded.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static boolean applyEditor(Editor editor) {
        if (APPLY_AVAILABLE) {
            editor.apply();
            return true;
        } else {
            return editor.commit();
        }
    }

    /**
     * Uses the default preferences file of the given context.
     */
    public static void init(Context context) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }
    
    // Methods save**** are symmetrical to get**** methods.
    
    public static void save(String key, boolean val) {
        Editor e = mPrefs.edit();
        e.putBoolean(key, val);
        applyEditor(e);
    }

    public static void save(String key, int val) {
        Editor e = mPrefs.edit();
        e.putInt(key, val);
        applyEditor(e);
    }
    
    public static void save(String key, long val) {
        Editor e = mPrefs.edit();
        e.putLong(key, val);
        applyEditor(e);
    }
    
    public static void save(String key, String val) {
        Editor e = mPrefs.edit();
        e.putString(key, val);
        applyEditor(e);
    }

    /**
     * Each getter returns defaultVal when the key is absent.
     */
    public static boolean getBoolean(String key, boolean defaultVal) {
        return mPrefs.getBoolean(key, defaultVal);
    }
    
    public static int getInt(String key, int defaultVal) {
        return mPrefs.getInt(key, defaultVal);
    }
    
    public static String getString(String key, String defaultVal) {
        return mPrefs.getString(key, defaultVal);
    }
    
    public static long getLong(String key, long defaultVal) {
        return mPrefs.getLong(key, defaultVal);
    }  
    
}
