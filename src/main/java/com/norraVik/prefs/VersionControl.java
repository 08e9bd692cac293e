/*
 * Stores per-feature version markers in a preferences file named "version_control_" plus a tag.
 * Each factory call creates a new instance over that file. The int getters default to 0. Version
 * flags use the key alias + "," + version, and with the shorter overloads a flag reads true until
 * it is set.
 */
package com.norraVik.prefs;

import android.content.Context;
import android.support.annotation.NonNull;

public class VersionControl extends PrefsBase {
    private VersionControl(Context context, String tag){
        super(context, "version_control_"+tag);
    }

    /**
     * Instances for the same tag share one file, because the name depends only on the tag.
     */
    public static VersionControl getInstance(Context context, String tag){
        return new VersionControl(context, tag);
    }

    public static VersionControl getAppInstance(Context context){
        return new VersionControl(context, "app");
    }

    public void setMemoDlg(int version){
        this.putInt("memo_dlg", version);
    }

    public int getMemoDlg(){
        return this.getIntDefault("memo_dlg",0);
    }

    public void setConferenceBubble(int version){
        this.putInt("conference_bubble", version);
    }

    public int getConferenceBubble(){
        return this.getIntDefault("conference_bubble", 0);
    }

    public void setConferenceAttendanceManage(int version){
        this.putInt("conference_attendance_manage", version);
    }

    public int getConferenceAttendanceManage(){
        return this.getIntDefault("conference_attendance_manage", 0);
    }

    public void setVersionFlag(@NonNull String alias, int version){
        // Always stores false. Example: alias "memo" with version 3 writes key "memo,3" = false,
        // so isVersionFlagSet("memo", 3) then returns false.
        this.putBoolean(alias + "," + version, false);
    }

    public void setVersionFlag(@NonNull String alias, int version, boolean flag){
        this.putBoolean(alias + "," + version, flag);

    }

    public boolean isVersionFlagSet(@NonNull String alias, int version){
        // Defaults to true when the key was never written, so an untouched alias and version pair
        // counts as set.
        return this.getBooleanDefault(alias + "," + version, true);
    }

    /**
     * Same key as above, but the caller picks the result for a missing entry.
     */
    public boolean isVersionFlagSet(@NonNull String alias, int version, boolean defVal){
        return this.getBooleanDefault(alias + "," + version, defVal);
    }
}
