/*
 * Keeps strings per user and message serial number in its own preferences file. For example,
 * userId 7 and msgSn 42 use the key "data_7-42".
 */
package com.norraVik.prefs;

import android.content.Context;

public class AbnormalReporterPrefs extends PrefsBase {
    public static AbnormalReporterPrefs create(Context context) {
        return new AbnormalReporterPrefs(context);
    }

    private AbnormalReporterPrefs(Context context) {
        super(context, "abnormal_reporter_tmp_sp");
    }

    public String getData(int userId, int msgSn) {
        String key = "data_" + userId + "-" + msgSn;
        // Returns null when nothing was stored for that pair.
        return super.getStringDefault(key, null);
    }

    public void setData(int userId, int msgSN, String data) {
        String key = "data_" + userId + "-" + msgSN;
        // putString ignores null data, so passing null leaves any earlier value in place.
        super.putString(key, data);
    }
}
