/*
 * Wraps one private SharedPreferences file, named after the app_name string resource, as a lazily
 * created singleton for string values. Each getInstance call replaces the shared static context,
 * so getInstance must run before getString or putString.
 */
package com.peltelix.traindrivingsimulator.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.peltelix.traindrivingsimulator.R;

public class PrefsManager {

    public static String appName;
    private static PrefsManager instance;
    private static Context context;

    public static PrefsManager getInstance(Context context) {
        PrefsManager.context = context;
        appName = context.getString(R.string.app_name);
        if (instance == null) {
            instance = new PrefsManager();
        }
        return instance;
    }

    /**
     * Returns an empty string when no context has been set yet or when the key is absent.
     */
    public String getString(String key) {
        String result;
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(appName, 0);
            result = prefs.getString(key, "");
        } else {
            result = "";
        }
        return result;
    }

    public void putString(String name, String value) {
        SharedPreferences prefs = context.getSharedPreferences(appName, 0);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(name, value);
        // commit writes synchronously on the calling thread, and its success flag is not checked.
        edit.commit();
    }

}
