package com.elmelix.dolo650.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.elmelix.dolo650.DoloApp;

/**
 * The app's one preferences file. Values are read back with the type they were saved with.
 */
public class SharedPrefsHelper {
    private static final String PREFS_NAME = "dolo650_prefs";
    private static SharedPrefsHelper instance;
    private final Context context;
    private final SharedPreferences preferences;

    private SharedPrefsHelper(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SharedPrefsHelper getInstance() {
        // Rebuilt when the application changes, as it does between Robolectric tests.
        if (instance == null || instance.context != DoloApp.getInstance()) {
            instance = new SharedPrefsHelper(DoloApp.getInstance());
        }
        return instance;
    }

    /**
     * Returns the stored value, or null when the key is absent.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        return (T) preferences.getAll().get(key);
    }

    /**
     * Returns the stored value, or defaultValue when the key is absent.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, T defaultValue) {
        Object value = preferences.getAll().get(key);
        return value == null ? defaultValue : (T) value;
    }

    /**
     * Saves a String, Boolean, Integer, Long or Float; any other value is saved as its text, and
     * null removes the key.
     */
    public void save(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    public void clearAllData() {
        preferences.edit().clear().apply();
    }
}
