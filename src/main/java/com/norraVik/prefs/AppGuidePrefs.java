/*
 * Holds guide-related strings in a preferences file whose name ends with the logged-in user id
 * from the CoService key holder. Each version number gets its own "version_N" entry, beside a
 * single update-version entry.
 */
package com.norraVik.prefs;

import android.content.Context;

import com.norraVik.core.CoService;

public class AppGuidePrefs extends PrefsBase {
    public static AppGuidePrefs getInstance(CoService cs) {
        // Each call builds a new object for the current user; nothing is cached here.
        int index = cs.getMsgKeyHolder().userId;
        return new AppGuidePrefs(cs, index);
    }

    private AppGuidePrefs(Context context, int index) {
        super(context, "sp_app_guide_info" + index);
    }

    public void setVersion(int version, String info) {
        // Version 3, for example, is stored under "version_3", and removeVersion(3) deletes that
        // same key.
        super.putString("version_" + version, info);
    }

    public String getVersion(int version) {
        return super.getStringDefault("version_" + version, null);
    }

    public void setUpdateVersion(String version) {
        // The key ends in an underscore with nothing appended, so only one update version exists
        // at a time.
        super.putString("update_version_", version);
    }

    public String getUpdateVersion() {
        return super.getStringDefault("update_version_", null);
    }

    public void removeVersion(int version) {
        super.removeKey("version_" + version);
    }

    public void removeUpdateVersion() {
        super.removeKey("update_version_");
    }
}
