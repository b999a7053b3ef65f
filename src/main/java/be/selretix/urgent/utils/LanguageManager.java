/*
 * Stores the user's chosen app language in PrefsManager under "language" and applies it as a
 * Belgian-country Locale. The Locale is set both as the JVM default and on the context's resource
 * Configuration. changeAppLanguage saves first and then calls updateAppLocale, which reads the
 * saved value back, so the two steps must stay in that order. getAppLanguage turns the stored code
 * back into a Language, defaulting to English. The validity checks accept only Dutch and French.
 */
package be.selretix.urgent.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

import timber.log.Timber;

/**
 * This class provides methods to ensure correct application behavior.
 * 
 * E.g. You may check if supported language is chosen after user
 * changed his language in device settings.
 * 
 */
public class LanguageManager {
    
    /**
     * Each constant holds its ISO 639 two-letter code, which is also the value stored in
     * preferences.
     */
    public enum Language {
        ENGLISH ("en"),
        FRENCH  ("fr"),
        DUTCH   ("nl");
        
        public final String languageCode;
        
        private Language(final String isoLanguageCode) {
        	languageCode = isoLanguageCode;
        }

        /**
         * Any code other than "en", "fr" or "nl" falls back to ENGLISH, so an unknown saved value
         * never fails.
         */
        public static Language byIsoCode(final String isoCode) {
            return
                    isoCode.equals("en") ? ENGLISH :
                    isoCode.equals("fr") ? FRENCH :
                    isoCode.equals("nl") ? DUTCH :
                            ENGLISH;
        }
    }

    /**
     * The log line shows the target as, for example, "fr_BE".
     */
    public static void changeAppLanguage(final Context context, final Language language) {
        Timber.d("[changeAppLanguage] from {%s} to {%s}",
                Locale.getDefault(), languageToLocaleCode(language, "BE"));

        saveAppLanguage(language);
        updateAppLocale(context);
    }

    public static void saveAppLanguage(final Language language) {
        PrefsManager.save("language", language.languageCode);
    }
    
    /**
     * Assigns application locale the same one as saved
     * in shared preferences.
     */
    public static void updateAppLocale(final Context context) {
        // Get application language
        final Language language = getAppLanguage();

        // Create new locale by saved language
        final Locale locale = new Locale(language.languageCode, "BE");
        
        // Update default application locale
        Locale.setDefault(locale);
        
        // Update context locale
        Configuration config = context.getResources().getConfiguration();
        // Mutates the live Configuration and pushes it back, so resources loaded afterwards
        // resolve in the new locale.
        config.locale = locale;
        context.getResources().updateConfiguration(config, null);

        Timber.d("[updateAppLocale] Updated to {%s}", locale);
    }
    
    /**
     * With nothing saved, the default "en" makes this return ENGLISH.
     */
    public static Language getAppLanguage() {
        final String savedSelectedLanguage = PrefsManager.getString("language",
                Language.ENGLISH.languageCode);

        return Language.byIsoCode(savedSelectedLanguage);
    }
    
    /**
     * FRENCH gives "fr_BE" and DUTCH gives "nl_BE". ENGLISH uses the current default locale, which
     * is "en_BE" once updateAppLocale has run, but could be any device locale before that.
     */
    public static String getAppLocaleBySavedLanguage() {
        final Language language = getAppLanguage();
        final String locale;
        
        switch (language) {
            case FRENCH:
                locale = languageToLocaleCode(Language.FRENCH, "BE");
                break;
                
            case DUTCH:
                locale = languageToLocaleCode(Language.DUTCH, "BE");
                break;
                
            default:
                locale = Locale.getDefault().toString();
                break;
        }
        
        return locale;
    }

    /**
     * Method checks if supported language is chosen in device.
     */
    public static boolean isLocaleValid(final Locale locale) {
        boolean languageIsValid = false;
        final String deviceLanguageCode = locale.getLanguage();

        if (deviceLanguageCode.equals(Language.DUTCH.languageCode)) {
            languageIsValid = true;
        } else if (deviceLanguageCode.equals(Language.FRENCH.languageCode)) {
            languageIsValid = true;
        }

        Timber.d("[isLocaleValid] - {%s} : {%s}", locale, languageIsValid);
        return languageIsValid;
    }

    /**
     * Follows the same rule as isLocaleValid, but for the enum: ENGLISH is not valid.
     */
    public static boolean isLanguageValid(final Language lang) {
        boolean valid = false;

        if (lang == Language.DUTCH || lang == Language.FRENCH)
            valid = true;

        Timber.d("[isLanguageValid] - {%s} : {%s}", lang, valid);

        return valid;
    }

    /**
     * For example, DUTCH with "BE" gives "nl_BE".
     */
    private static String languageToLocaleCode(final Language language, final String countryCode) {
        return language.languageCode + "_" + countryCode;
    }

}
