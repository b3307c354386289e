/*
 * Wraps one private SharedPreferences file, named GreedyGamePrefsFile, behind a lazily created
 * singleton. Writes use apply, so they show up in memory at once and reach disk asynchronously.
 */
package com.greedygame.android.tracking;

import android.content.Context;
import android.content.SharedPreferences;

import com.greedygame.android.agent.AgentContext;

import java.util.Map;

public class PrefsStore {
    private static PrefsStore instance;
    private SharedPreferences prefs;

    /**
     * Needs AgentContext's context at the first getInstance call; the preferences handle is then
     * reused.
     */
    private PrefsStore() {
        prefs = AgentContext.getContext().getSharedPreferences("GreedyGamePrefsFile", Context.MODE_PRIVATE);
    }

    public static PrefsStore getInstance() {
        if (instance == null) {
            instance = new PrefsStore();
        }
        return instance;
    }

    /**
     * Removing a key that was never stored leaves the file unchanged.
     */
    public void removeValue(String name) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(name);
        editor.apply();
    }

    public void saveString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public void saveBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Gives defaultValue when the key is absent.
     */
    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public Map<String, ?> getAll() {
        return prefs.getAll();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }
}
