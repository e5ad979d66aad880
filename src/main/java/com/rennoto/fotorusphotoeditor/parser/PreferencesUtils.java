package com.rennoto.fotorusphotoeditor.parser;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String settings kept in SharedPreferences, such as the last app-list response ("exit_json").
 */
public class PreferencesUtils {

    private final SharedPreferences prefs;

    private PreferencesUtils(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("app_list_prefs", Context.MODE_PRIVATE);
    }

    public static PreferencesUtils getInstance(Context context) {
        return new PreferencesUtils(context);
    }

    /** The stored value, or null when the key was never set. */
    public String getPrefString(String key) {
        return prefs.getString(key, null);
    }

    public void setPrefString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
