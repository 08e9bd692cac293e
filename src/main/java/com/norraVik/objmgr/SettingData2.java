/*
 * Holds two persisted flags and writes and reads them through an encrypted "setting.bin" store in
 * a given directory. save writes both fields as they are, saveForBackground writes needStartPush
 * but keeps the allowImportHistory already on disk, and load rebuilds an instance or returns null
 * when nothing usable is stored.
 */
package com.norraVik.objmgr;

import com.norraVik.core.FileManager;
import com.norraVik.misc.EncryptedJsonStore;
import com.norraVik.misc.Logger2;

public class SettingData2 {
    public boolean needStartPush = false;

    public boolean allowImportHistory = true;

    public void clearStartPush() {
        needStartPush = false;
    }

    public void save(String dirPath) {
        EncryptedJsonStore json = new EncryptedJsonStore(dirPath, "setting.bin");
        json.putBoolean("m_isNeedStartPush", needStartPush);
        json.putBoolean("m_isAllowedImportHistory", allowImportHistory);
        Logger2.info("SettingData, save, flag=" + allowImportHistory);
        json.save();
    }

    public void saveForBackground(String dirPath) {
        SettingData2 data = load(dirPath);
        EncryptedJsonStore json = new EncryptedJsonStore(dirPath, "setting.bin");
        json.putBoolean("m_isNeedStartPush", needStartPush);
        // Falls back to this instance's value only when load returns null, that is, when the file
        // is missing or its store is empty.
        boolean flag = data == null ? allowImportHistory : data.allowImportHistory;
        json.putBoolean("m_isAllowedImportHistory", flag);
        Logger2.info("SettingData, saveForBG, flag=" + flag);
        json.save();
    }

    public static SettingData2 load(String dirPath) {
        SettingData2 rv = null;
        // The path is built by plain concatenation, so for this check to find the file dirPath has
        // to end with a separator.
        if (FileManager.isFileNonEmpty(dirPath + "setting.bin")) {
            rv = new SettingData2();
            EncryptedJsonStore json = new EncryptedJsonStore(dirPath, "setting.bin");

            if (!json.isEmpty()) {
                if (json.getString("m_isNeedStartPush") != null) {
                    // Keys missing from the store leave the defaults (false and true);
                    // Boolean.valueOf gives true only for "true", ignoring case.
                    rv.needStartPush = Boolean.valueOf(json.getString("m_isNeedStartPush"));
                }

                if (json.getString("m_isAllowedImportHistory") != null) {
                    rv.allowImportHistory = Boolean.valueOf(json.getString("m_isAllowedImportHistory"));
                }
            } else {
                rv = null;
            }
        }
        return rv;
    }
}
