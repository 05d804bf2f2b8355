/*
 * Each getter and put without a file argument delegates to its file overload with DEFAULT_FILE, so
 * the two families reach the same store. Every call fetches the SharedPreferences again through
 * sp, and every write commits with apply.
 */
package com.example.hikerview.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings kept in SharedPreferences: the default file, or a named one (such as "custom" or
 * SETTING_CONFIG) in the overloads that take a file.
 */
public class PreferenceMgr {
    public static final String SETTING_CONFIG = "setting_config";
    private static final String DEFAULT_FILE = "default";

    private static SharedPreferences sp(Context context, String file) {
        // MODE_PRIVATE keeps the file to this app, and the platform hands back the same cached
        // instance for a given name.
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getString(context, DEFAULT_FILE, key, defaultValue);
    }

    public static String getString(Context context, String file, String key, String defaultValue) {
        return sp(context, file).getString(key, defaultValue);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getInt(context, DEFAULT_FILE, key, defaultValue);
    }

    public static int getInt(Context context, String file, String key, int defaultValue) {
        return sp(context, file).getInt(key, defaultValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getBoolean(context, DEFAULT_FILE, key, defaultValue);
    }

    public static boolean getBoolean(Context context, String file, String key, boolean defaultValue) {
        return sp(context, file).getBoolean(key, defaultValue);
    }

    public static void put(Context context, String key, Object value) {
        put(context, DEFAULT_FILE, key, value);
    }

    /**
     * Stores a String, Integer, Boolean or Long under its own type; anything else as its text.
     */
    public static void put(Context context, String file, String key, Object value) {
        SharedPreferences.Editor editor = sp(context, file).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // A null value becomes putString(key, null), which SharedPreferences treats as
            // removing the key, so a later getString returns its default.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply reports no failure and returns before the disk write, but reads made right
        // afterwards already see the new value.
        editor.apply();
    }

    /**
     * Only the default file is edited; a key in a named file such as "custom" stays.
     */
    public static void remove(Context context, String key) {
        sp(context, DEFAULT_FILE).edit().remove(key).apply();
    }
}
