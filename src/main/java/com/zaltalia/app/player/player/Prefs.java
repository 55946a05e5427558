/*
 * Wraps one private SharedPreferences file named Prefs in static methods. getInstance must be
 * called once with a non-null context before any static put or get, because those methods use the
 * static preferences and editor that the constructor sets. Each put is applied through the one
 * shared editor. Getters without a default return false, null or -1 for a missing key.
 */
package com.zaltalia.app.player.player;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {
    static Prefs instance = null;
    private static SharedPreferences preferences;
    static SharedPreferences.Editor editor;

    /**
     * Assigns static fields, so each construction replaces the preferences and editor that every
     * static method uses.
     */
    Prefs(Context context) {

        preferences = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }


    public static Prefs getInstance(Context context) {
        // Created lazily on the first call. Later calls return the same instance and ignore their
        // context.
        if (instance == null) {
            instance = new PrefsFactory(context).create();
        }
        return instance;
    }

    public static void putBoolean(String key, boolean value) {
        // apply updates the in-memory values at once and writes to storage in the background.
        editor.putBoolean(key, value).apply();
    }

    public static void putString(String key, String value) {
        editor.putString(key, value).apply();
    }

    public static void putInt(String key, int value) {
        editor.putInt(key, value).apply();
    }

    public static boolean getBooleanOrDefault(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public static boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }


    public static String getStringOrDefault(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public static String getString(String key) {
        return preferences.getString(key, null);
    }

    public static int getIntOrDefault(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public static int getInt(String key) {
        // A missing key and a stored -1 both return -1.
        return preferences.getInt(key, -1);
    }

    private static class PrefsFactory {

        private final Context appContext;

        public PrefsFactory(Context context) {
            // Rejects null here so the failure shows before getApplicationContext is reached.
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            appContext = context.getApplicationContext();
        }

        public Prefs create() {
            return new Prefs(appContext);
        }


    }

}
