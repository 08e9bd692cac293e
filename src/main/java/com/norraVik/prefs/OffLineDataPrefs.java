/*
 * Keeps string data in a preferences file named after the key holder's lastKey. One instance is
 * created lazily and kept until clearInstance drops it.
 */
package com.norraVik.prefs;

import android.content.Context;

import com.norraVik.core.CoService;

public class OffLineDataPrefs extends PrefsBase {

    private static OffLineDataPrefs instance = null;

    public static OffLineDataPrefs getInstance(CoService cs) {
        if (OffLineDataPrefs.instance == null) {
            // The second null check inside the lock stops two threads that both saw null from
            // creating two instances.
            synchronized (OffLineDataPrefs.class) {
                if (OffLineDataPrefs.instance == null) {
                    // lastKey is read only when the instance is created. A later key change has no
                    // effect until clearInstance runs.
                    OffLineDataPrefs.instance =
                            new OffLineDataPrefs(cs, cs.getMsgKeyHolder().lastKey);
                }
            }
        }

        return OffLineDataPrefs.instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    private OffLineDataPrefs(Context context, String phone) {
        super(context, "sp_off_line_data" + phone);
    }

    public void setData(String key, String data) {
        super.putString(key, data);
    }

    public String getData(String key) {
        // Returns null for a key that was never set.
        return super.getString(key);
    }
}
