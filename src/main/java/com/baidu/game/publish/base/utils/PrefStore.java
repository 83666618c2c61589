/*
 * Wraps the "com_baidu_shared_preferences" file in a lazily created process-wide instance. The
 * first Context passed to getInstance opens the file, and later Contexts are ignored. Setters
 * commit synchronously and return the commit result. Getters default to "", 0L or false.
 */
package com.baidu.game.publish.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefStore {
    private static PrefStore sharedInstance;
    private final SharedPreferences preferences;

    private PrefStore(Context context, String prefsName) {
        this.preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static PrefStore getInstance(Context context) {
        // The instance is created only on the first call. Every later call returns that same
        // object whatever Context it is given.
        if(sharedInstance == null) {
            sharedInstance = new PrefStore(context, "com_baidu_shared_preferences");
        }

        return sharedInstance;
    }

    public boolean putString(String key, String value) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString(key, value);
        // Returns true only when commit reports that the value was written.
        return editor.commit();
    }

    public String getString(String key) {
        return this.preferences.getString(key, "");
    }

    public boolean putInt(String key, int value) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    public boolean putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    public boolean putLong(String key, long value) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    public long getLong(String key) {
        return this.preferences.getLong(key, 0L);
    }

    public boolean getBoolean(String key) {
        return this.preferences.getBoolean(key, false);
    }

    public boolean remove(String key) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.remove(key);
        return editor.commit();
    }


    /**
     * The push getters read fixed keys from the same file, and their Context argument is not used.
     */
    public String getPushUserId(Context context){
        return this.preferences.getString("push_baidu_user", "");
    }

    public String getPushChannelId(Context context){
        return this.preferences.getString("push_baidu_channel", "");
    }

    public String getPushFirebaseToken(Context context) {
        return this.preferences.getString("push_firebase_token", "");
    }
}
