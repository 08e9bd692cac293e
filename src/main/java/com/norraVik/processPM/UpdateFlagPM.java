/*
 * Carries update notices chosen by the SUB_ constants, optionally with a file path and an integer
 * progress value in the inherited m_bundle.
 */
package com.norraVik.processPM;

import android.os.Bundle;

public class UpdateFlagPM extends BaseSubProcessPM {
    /**
     * Key names are shared constants, so each setter and getter pair reads and writes the same
     * entry; renaming one renames both.
     */
    private static final String FILE_PATH = "file_path";
    private static final String PROGRESS = "progress";

    public static final int ID = 17;
    public static final int SUB_UPDATE_FLAG_INSTALL = 0;
    public static final int SUB_UPDATE_FLAG_DOWNLOAD = 1;
    public static final int SUB_UPDATE_FLAG_FAIL = 2;
    public static final int SUB_REPUEST_START_UPDATE = 3;
    public static final int SUB_REQUEST_CLOSE_UPDATE = 4;
    public static final int SUB_FORCE_UPDATE = 5;
    public static final int SUB_FORCE_UPDATE_SUCCESS = 6;
    public static final int SUB_FORCE_UPDATE_FAIL = 7;
    public static final int SUB_REFRESH_PROGRESS = 8;

    public static UpdateFlagPM genProcessMsg(int _subId) {
        UpdateFlagPM ret = new UpdateFlagPM(ID);
        ret.setSubCMD(_subId);
        return ret;
    }

    public static UpdateFlagPM genProcessMsg(Bundle _bundle) {
        return new UpdateFlagPM(_bundle);
    }

    public UpdateFlagPM(int _id) {
        super(_id);
    }

    public UpdateFlagPM(Bundle _bundle) {
        super(_bundle);
    }

    public void setUpdateFilePath(String path) {
        this.m_bundle.putString(FILE_PATH, path);
    }

    /**
     * Returns null for any message on which setUpdateFilePath was never called.
     */
    public String getUpadateFilePath() {
        return this.m_bundle.getString(FILE_PATH);
    }

    public void setProgress(int value) {
        this.m_bundle.putInt(PROGRESS, value);
    }

    /**
     * Returns 0 when no progress was stored, which a reader cannot tell apart from a stored 0.
     */
    public int getProgress() {
        return this.m_bundle.getInt(PROGRESS);
    }

}
