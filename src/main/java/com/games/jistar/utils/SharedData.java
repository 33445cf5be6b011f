/*
 * Stores strings in one private preferences file through static methods that all read a static
 * application context, so an instance must be constructed once before any static call. getStr
 * returns "" for an unset key, and writes use apply, which saves asynchronously.
 */
package com.games.jistar.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedData {
    private static final String PREF_NAME = "jistar_data";
    private static Context context;

    public SharedData(Context context) {
        SharedData.context = context.getApplicationContext();
    }

    private static SharedPreferences getPref() {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getStr(String key) {
        return getPref().getString(key, "");
    }

    public static void setStr(String key, String value) {
        getPref().edit().putString(key, value).apply();
    }

    public static void clearAllData() {
        getPref().edit().clear().apply();
    }
}
