/*
 * Stores hot-patch download bookkeeping in a private SharedPreferences file: the applied patch
 * version, the version being downloaded, and a done size.
 */
package com.zallarix.pushservice.sdk.global.hotpatch;

import android.content.Context;
import android.content.SharedPreferences;

class TmpDataSp implements TmpDataInterface {

    private static final String TABLE_NAME = "HOT_PATCH_TMP_DATA";
    private static final String KEY_CUR_HOTPATCH_VER = "CUR_HOTPATCH_VER";
    private static final String KEY_TMP_HOTPATCH_VER = "TMP_HOTPATCH_VER";
    private static final String KEY_TMP_HOTPATCH_DONE = "TMP_HOTPATCH_DONESIZE";

    final HotPatchService service;

    public TmpDataSp(HotPatchService service, Context con) {
        this.service = service;

        m_sp = null;
        m_sp = con.getSharedPreferences(TABLE_NAME, Context.MODE_PRIVATE);
    }
    
    private SharedPreferences m_sp;

    @Override
    public int getCurHotPatchVersion(int minVersion) {
        // Both version getters default to 0 and return minVersion when the stored value is lower,
        // e.g. stored 0 with minVersion 120 returns 120.
        int curHotPatchVersion = m_sp.getInt(KEY_CUR_HOTPATCH_VER, 0);
        return (curHotPatchVersion < minVersion) ? minVersion : curHotPatchVersion;
    }

    @Override
    public int getTmpHotPatchVersion(int minVersion) {
        int tmpHotPatchVersion = m_sp.getInt(KEY_TMP_HOTPATCH_VER, 0);
        return (tmpHotPatchVersion < minVersion) ? minVersion : tmpHotPatchVersion;
    }

    @Override
    public long getTmpHotPatchDonesize() {
        // Defaults to 0 when nothing is stored, the same value DownHotPatchThread requires before
        // unpacking an archive.
        return m_sp.getLong(KEY_TMP_HOTPATCH_DONE, 0);
    }

    @Override
    public void setCurHotPatchVersion(int hotpatchVer) {
        // Each setter uses commit, so the value is written synchronously before the call returns.
        m_sp.edit().putInt(KEY_CUR_HOTPATCH_VER, hotpatchVer).commit();
    }

    @Override
    public void setTmpHotPatchVersion(int hotpatchVer) {
        m_sp.edit().putInt(KEY_TMP_HOTPATCH_VER, hotpatchVer).commit();
    }

    @Override
    public void setTmpHotPatchDonesize(long donesize) {
        m_sp.edit().putLong(KEY_TMP_HOTPATCH_DONE, donesize).commit();
    }
}
