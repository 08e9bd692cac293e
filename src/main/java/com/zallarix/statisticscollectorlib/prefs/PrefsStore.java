/*
 * Thin wrapper over one named SharedPreferences file, which each subclass chooses by the name it
 * passes in.
 */
package com.zallarix.statisticscollectorlib.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * sharedPrefrence 封装
 */
public class  PrefsStore {
    private SharedPreferences prefs = null;

    public PrefsStore(Context env, String file) {
        this.prefs = env.getSharedPreferences(file, 4);
    }

    @SuppressLint("ApplySharedPref")
    public void putString(String key, String value) {
        // A null value is dropped and the stored value stays; commit writes synchronously on the
        // calling thread before returning.
        if (value != null) {
            this.prefs.edit().putString(key, value).commit();
        }
    }

    @SuppressLint("ApplySharedPref")
    public void putLong(String key, long value) {
        this.prefs.edit().putLong(key, value).commit();
    }

    public  String getString(String key, String defaultValue) {
        return this.prefs.getString(key, defaultValue);
    }


    public long getLong(String key) {
        // Returns -1 when the key was never written.
        return this.prefs.getLong(key, -1);
    }
}
