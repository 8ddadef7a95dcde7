/*
 * Each accessor opens the default preference file through the application context, so every
 * Context passed in reaches the same store. Getters fall back to a default when the key is absent.
 */
package edu.evbetra.library.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's default SharedPreferences. Writes are applied asynchronously.
 */
public class PrefsUtils {
    /**
     * The login response, stored as JSON.
     */
    public static final String KEY_LOGIN_RESPONSE = "login_response";
    /**
     * Server host and image address set on the test screen; empty means the built-in ones.
     */
    public static final String serverKey = "server_host";
    /**
     * Key of the image address from the test screen, read like serverKey.
     */
    public static final String qiniuKey = "image_url";

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static String getString(Context context, String key) {
        // An absent key reads as an empty string, not null.
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply updates the in-memory values at once, so a read right after this call in the same
        // process already sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        // An absent key reads as zero, as getLong does as well.
        return getInt(context, key, 0);
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        return getLong(context, key, 0L);
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    /**
     * There is no overload without a default for booleans, so each caller has to choose one.
     */
    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
