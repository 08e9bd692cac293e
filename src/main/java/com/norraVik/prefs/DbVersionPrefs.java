/*
 * Stores database-related markers in a file per user name. The one cached instance is replaced
 * whenever a different name is requested.
 */
package com.norraVik.prefs;

import android.content.Context;

public class DbVersionPrefs extends PrefsBase {
    private static DbVersionPrefs instance = null;
    
    public static DbVersionPrefs getInstance(Context context, String userName) {
        if (instance == null) {
            instance = new DbVersionPrefs(context, userName);
        } else if (!userName.equals(instance.getUserKey())) {
            instance = new DbVersionPrefs(context, userName);
        }
        return instance;
    }
    
    private String userKey;
    private String getUserKey() { return userKey; }
    
    private DbVersionPrefs(Context context, String userName) {
        super(context, "sp_db_version_" + userName);
        userKey = userName;
    }
    
    public void setQueryDelChatTime(int time) {
        // The key carries a "_1" suffix, so values under any other key name are not read.
        super.putInt("query_del_chat_time_1", time);
    }
    
    public int getQueryDelChatTime() {
        // Reads 0 until a time has been stored.
        return super.getIntDefault("query_del_chat_time_1", 0);
    }
}
