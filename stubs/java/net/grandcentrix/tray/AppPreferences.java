// Stand-in for Tray's AppPreferences (net.grandcentrix.tray), which no repository serves any more.
// Tray shares preferences between processes through a ContentProvider; the app runs in one process
// here, so the values are kept in the app's SharedPreferences file "tray".
package net.grandcentrix.tray;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
    private final SharedPreferences store;

    public AppPreferences(Context context) {
        this.store = context.getApplicationContext().getSharedPreferences("tray", Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return store.getString(key, defaultValue);
    }

    public boolean put(String key, String value) {
        return store.edit().putString(key, value).commit();
    }
}
