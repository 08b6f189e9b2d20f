/*
 * Static wrapper over the app's default SharedPreferences that stores four string flags under the
 * keys Registered, Shortcut, FirstRun and URL. createSharedPreference must be called with a
 * Context before any save or read, since every accessor uses the shared field directly; later
 * calls keep the first instance. Each getter takes the value to return when its key is absent.
 */
package com.ixnovel.safarigroup.promo.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPreferencemanager {
    /**
     * Private constructor: the class is used only through its static methods.
     */
    private SharedPreferencemanager() {}

    private static SharedPreferences preferences = null;

    public static void createSharedPreference(Context context) {
        if (SharedPreferencemanager.preferences == null) {
            SharedPreferencemanager.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
    }

    private static void savePreference(String preference, String value) {
        // apply writes to disk in the background, so the method returns before the value is
        // persisted, but reads in the same process see it at once.
        SharedPreferencemanager.preferences.edit().putString(preference, value).apply();
    }

    private static String getPreference(String preference, String defaultVal) {
        return SharedPreferencemanager.preferences.getString(preference, defaultVal);
    }

    public static void saveRegistered(String value) {
        savePreference("Registered", value);
    }
    public static String isRegistered(String defaultStat) {
        return getPreference("Registered", defaultStat);
    }
    public static void saveShortcutCreated(String value) {
        savePreference("Shortcut", value);
    }
    public static String isShortcutCreated(String defaultStat) {
        return getPreference("Shortcut", defaultStat);
    }
    public static void setFirstRun(String value) {
        savePreference("FirstRun", value);
    }
    public static String getFirstRun(String defaultStat) {
        return getPreference("FirstRun", defaultStat);
    }
    public static void saveURL(String value) {
        savePreference("URL", value);
    }
    public static String getURL(String defaultStat) {
        return getPreference("URL", defaultStat);
    }
}
