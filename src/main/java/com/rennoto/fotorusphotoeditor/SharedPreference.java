package com.rennoto.fotorusphotoeditor;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Integer counters kept in the app's SharedPreferences, such as "fileCount" that numbers saved files.
 */
public class SharedPreference {

    private static final String PREFS_NAME = "photo_editor_prefs";

    public static int getPreferenceCount(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void setPreferenceCount(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
