/*
 * Stores a chosen language and country in the default SharedPreferences and applies them to a
 * Context's resource configuration and to the JVM default Locale. setLocale reapplies whatever is
 * stored, and setNewLocale stores new values first and then applies them, both through
 * changeLocale. A separate "old language" value is kept under its own key and is read and written
 * independently of the current one. getLocale reads back the locale the resources are currently
 * configured with.
 */
package com.daltalor.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Locale;

public class LocaleManager {
    // LANGUAGE CONSTANTS
    public static final String LANGUAGE_ENGLISH = "en";
    public static final String LANGUAGE_ARABIC = "ar";

    public static final String COUNTRY_US = "US";
    public static final String COUNTRY_LIBYA = "LY";
    private static final String LANGUAGE_KEY = "language_key";
    private static final String OLD_LANGUAGE_KEY = "old_language_key";
    private static final String LANGUAGE_COUNTRY = "language_country";

    /**
     * With nothing stored yet, the defaults "en" and "US" give the locale en_US. Returns the same
     * context it was given, with its resources updated in place.
     */
    public static Context setLocale(Context c) {
        return changeLocale(c, getLanguage(c), getCountry(c));
    }

    /**
     * Both values are written with commit before the locale is applied, so a later getLanguage or
     * getCountry already sees them.
     */
    public static Context setNewLocale(Context c, String language, String country) {
        persistLanguage(c, language);
        persistCountry(c, country);
        CommonMethods.showLogs(language, language);

        return changeLocale(c, language, country);
    }

    public static String getLanguage(Context c) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);

        return preferences.getString(LANGUAGE_KEY, LANGUAGE_ENGLISH);
    }

    public static String getCountry(Context c) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);

        return preferences.getString(LANGUAGE_COUNTRY, COUNTRY_US);
    }

    public static String getOldLanguage(Context c) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);

        return preferences.getString(OLD_LANGUAGE_KEY, LANGUAGE_ENGLISH);
    }

    /**
     * Returns the result of commit, which is true when the value was written to persistent
     * storage.
     */
    public static boolean setOldLanguage(Context c, String language) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);
        return preferences.edit()
                .putString(OLD_LANGUAGE_KEY, language)
                .commit();
    }

    /**
     * commit writes synchronously, so the value is stored when the method returns. The annotation
     * silences the lint warning that suggests apply instead.
     */
    @SuppressLint("ApplySharedPref")
    private static void persistLanguage(Context c, String language) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);
        preferences.edit()
                .putString(LANGUAGE_KEY, language)
                .commit();
    }

    @SuppressLint("ApplySharedPref")
    private static void persistCountry(Context c, String country) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);
        preferences.edit()
                .putString(LANGUAGE_COUNTRY, country)
                .commit();
    }

    @SuppressLint("ApplySharedPref")
    private static void oldLanguage(Context c, String language) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);
        preferences.edit()
                .putString(OLD_LANGUAGE_KEY, language)
                .commit();
    }

    /**
     * Builds a language-only locale with no country. On API 17 and up it applies a copy of the
     * configuration through a new context and returns that context, leaving the original resources
     * unchanged. Below API 17 it changes the resources in place and returns the same context.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static Context updateResources(Context c, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Resources res = c.getResources();
        Configuration config = new Configuration(res.getConfiguration());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
            c = c.createConfigurationContext(config);
        } else {
            config.locale = locale;
            res.updateConfiguration(config, res.getDisplayMetrics());
        }

        return c;
    }

    /**
     * Unlike updateResources, this changes the Configuration object held by the resources
     * directly, not a copy. For example, "ar" and "LY" give the locale ar_LY, and on API 17 and up
     * the layout direction is set to right-to-left. The configuration is then pushed back with
     * updateConfiguration.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static Context changeLocale(Context context, String lang, String country) {

        Locale locale = new Locale(lang, country);
        Locale.setDefault(locale);
        Configuration config = context.getResources().getConfiguration();
        config.locale = locale;
        Locale.setDefault(locale);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLayoutDirection(config.locale);
        }

        context.getResources().updateConfiguration(config,
                context.getResources().getDisplayMetrics());
        return context;
    }

    /**
     * On API 24 and up, the first entry of the configured locale list is returned. Earlier
     * versions read the single locale field.
     */
    public static Locale getLocale(Resources res) {
        Configuration config = res.getConfiguration();
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? config.getLocales().get(0) : config.locale;
    }
}
