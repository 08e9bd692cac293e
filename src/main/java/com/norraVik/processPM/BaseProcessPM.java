/*
 * Base of every message passed between the service and activity processes. Each message is an
 * Android Bundle whose "m_cmd" int names the command, and subclasses add their own keys to the
 * same bundle. Command ids come in two ranges, one counting from 0 and one from 50000, and a
 * lazily built table turns ids into readable names for logging. One constructor starts a fresh
 * bundle for sending, and the other wraps a bundle that arrived from the other side.
 */
package com.norraVik.processPM;

import android.os.Bundle;

import java.util.Hashtable;

public abstract class BaseProcessPM {
    private static final int PM_DEF_BASE             = 0;
    /**
     * The two bases keep the ranges apart: ids from 50000 up stay clear of the ones counting from
     * 0 as long as that list stays under 50000 entries.
     */
    private static final int PM_DEFAULT_BASE         = 50000;

    public static final int PM_TEST                  = PM_DEFAULT_BASE+0;
    public static final int PM_BIND_ACTIVITY         = PM_DEFAULT_BASE+1;
    public static final int PM_NET_DOWN              = PM_DEFAULT_BASE+2;
    public static final int PM_CLOSE_ACTIVITY        = PM_DEFAULT_BASE+3;
    public static final int PM_CLOSE_APP             = PM_DEFAULT_BASE+4;

    public static final int PM_LOGIN                = PM_DEF_BASE + 0;
    public static final int PM_REC                  = PM_DEF_BASE + 1;
    public static final int PM_OBJECT_DATA          = PM_DEF_BASE + 2;
    public static final int PM_FRIEND_SP            = PM_DEF_BASE + 3;
    public static final int PM_COGROUP_SP           = PM_DEF_BASE + 4;
    public static final int PM_INIT_LOCAL_DATA      = PM_DEF_BASE + 5;
    public static final int PM_SIMPLE               = PM_DEF_BASE + 6;
    public static final int PM_CHAT_MSG             = PM_DEF_BASE + 7;
    public static final int PM_MY_INFOMATION        = PM_DEF_BASE + 8;
    public static final int PM_SEARCH               = PM_DEF_BASE + 9;
    public static final int PM_UPLOAD_FILE          = PM_DEF_BASE + 10;
    public static final int PM_COGROUP_INFO         = PM_DEF_BASE + 11;
    public static final int PM_STATE                = PM_DEF_BASE + 12;
    public static final int PM_DISGROUP             = PM_DEF_BASE + 13;
    /**
     * Value 15, while PM_RTV below is 14, so the ids are not listed in numeric order.
     */
    public static final int PM_ADD_FRIEND           = PM_DEF_BASE + 15;
    public static final int PM_RTV                  = PM_DEF_BASE + 14;
    public static final int PM_REMIND               = PM_DEF_BASE + 16;
    public static final int PM_UPDATE_FLAG          = PM_DEF_BASE + 17;
    public static final int PM_MSG_SETTING          = PM_DEF_BASE + 18;
    public static final int PM_WEB_URL              = PM_DEF_BASE + 19;
    public static final int PM_LOGIN_SETTING        = PM_DEF_BASE + 20;
    public static final int PM_WEB_FILE             = PM_DEF_BASE + 21;
    public static final int PM_MEMORANDUM           = PM_DEF_BASE + 22;
    public static final int PM_NOR_GROUP            = PM_DEF_BASE + 23;
    public static final int PM_REGISTER_INC         = PM_DEF_BASE + 24;

    private static Hashtable<Integer, String> m_pmTable = null;
    /**
     * Fills the id-to-name table; ids left out of it get the fallback text in getCMDString.
     */
    private static void initCMDString() {
        m_pmTable = new Hashtable<>();
        m_pmTable.put(PM_TEST, "PM_TEST");
        m_pmTable.put(PM_BIND_ACTIVITY, "PM_BIND_ACTIVITY");
        m_pmTable.put(PM_NET_DOWN, "PM_NET_DOWN");
        m_pmTable.put(PM_CLOSE_ACTIVITY, "PM_CLOSE_ACTIVITY");
        m_pmTable.put(PM_CLOSE_APP, "PM_CLOSE_APP");

        m_pmTable.put(PM_LOGIN, "PM_LOGIN_PRESS");
        m_pmTable.put(PM_REC, "PM_REC");
        m_pmTable.put(PM_OBJECT_DATA, "PM_OBJECT_DATA");
        m_pmTable.put(PM_FRIEND_SP, "PM_FRIEND_SP");
        m_pmTable.put(PM_COGROUP_SP, "PM_GROUP_SP");
        m_pmTable.put(PM_INIT_LOCAL_DATA, "PM_INIT_LOCAL_DATA");
        m_pmTable.put(PM_SIMPLE, "PM_SIMPLE");
        m_pmTable.put(PM_CHAT_MSG, "PM_CHAT_MSG");
        m_pmTable.put(PM_MY_INFOMATION, "PM_SIMPLE");
        m_pmTable.put(PM_SEARCH, "PM_SEARCH");
        m_pmTable.put(PM_UPLOAD_FILE, "PM_UPLOAD_FILE");
        m_pmTable.put(PM_COGROUP_INFO, "PM_COGROUP_INFO");
        m_pmTable.put(PM_DISGROUP, "PM_DISGROUP");
        m_pmTable.put(PM_ADD_FRIEND, "PM_ADD_FRIEND");
        m_pmTable.put(PM_STATE, "PM_STATE");
        m_pmTable.put(PM_RTV, "PM_RTV");
        m_pmTable.put(PM_REMIND, "PM_REMIND");
        m_pmTable.put(PM_UPDATE_FLAG, "PM_UPDATE_FLAG");
        m_pmTable.put(PM_MSG_SETTING, "PM_MSG_SETTING");
        m_pmTable.put(PM_WEB_URL, "PM_WEB_URL");
        m_pmTable.put(PM_WEB_FILE, "PM_WEB_FILE");
        m_pmTable.put(PM_MEMORANDUM, "PM_MEMORANDUM");
        m_pmTable.put(PM_REGISTER_INC, "PM_REGISTER_INC");
    }
    /**
     * Builds the table on the first call, then looks up the id. An id with no entry returns text
     * meaning "command <id> has no registered string", so 9999 gives that text with 9999 in it.
     */
    public static String getCMDString(int _pmID) {
        String _ret;
        if (m_pmTable == null) {
            initCMDString();
        }

        _ret = m_pmTable.get(_pmID);
        if (_ret == null) {
            _ret = "命令 " + _pmID + " 未注册字符串";
        }

        return _ret;
    }

    /**
     * Holds the command and all subclass fields, so subclasses must not reuse the "m_cmd" key.
     */
    protected Bundle m_bundle = null;

    public int getCMD() {
        // A bundle without "m_cmd" reads 0, which is PM_LOGIN.
        return m_bundle.getInt("m_cmd");
    }

    public Bundle getBundle() {
        return m_bundle;
    }

    public BaseProcessPM(int _cmd) {
        m_bundle = new Bundle();
        m_bundle.putInt("m_cmd", _cmd);
    }

    public BaseProcessPM(Bundle _bundle) {
        // Keeps the given bundle itself rather than a copy, so later setter calls also change the
        // caller's bundle.
        m_bundle = _bundle;
    }
}
