/*
 * Reads and writes single typed values in the app's default SharedPreferences, looking the
 * preferences up again through prefs on every call. The get and put overloads are told apart only
 * by the type of the default or value, so a key must be read with a default of the type it was
 * stored with. Writes go through apply, which returns before the change reaches disk.
 */
package com.dalretor.browser.utilitys;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Typed get/put over the app's default SharedPreferences file (the settings keys live in the same
 * file; no key is shared).
 */
public class PrefUtil {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getValue(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    /**
     * Java picks this int overload for a plain literal such as 5, so a key written with
     * putValue(context, key, 5L) must be read with 5L; the platform throws ClassCastException when
     * the stored value is of another type.
     */
    public static int getValue(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static long getValue(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static boolean getValue(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    /**
     * apply updates the in-memory map at once, so a getValue right after this call already sees
     * the new value even though the disk write comes later.
     */
    public static void putValue(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void putValue(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void putValue(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static void putValue(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
