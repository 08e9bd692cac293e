/*
 * Base for process messages that keep all their data in one android Bundle, with the command code
 * under "m_cmd". Command codes fall in two ranges, small codes from 0 upward and process-level
 * codes from 50000 (PM_DEFAULT_BASE) upward. getCMDString turns a code into a readable name
 * through a table built on first use. The put and get methods pass straight to the Bundle with
 * caller-chosen keys, so subclasses and callers share one key space and a second put on a key
 * replaces the first.
 */
package com.norraVik.processPM;

import android.os.Bundle;

import java.util.Hashtable;

/**
 *
 * 进程消息的基类, 数据保存在 Bundle 中
 */
public abstract class BasePM {

    /**
     * Codes from 50000 sit apart from the 0-based command codes below, so the two ranges do not
     * overlap.
     */
    public static final int PM_TEST = 50000;
    public static final int PM_BIND_ACTIVITY = 50001;


    private static final int PM_NET_DOWN = 50002;
    static final int PM_CLOSE_ACTIVITY = 50003;
    public static final int PM_CLOSE_APP = 50004;

    // m_cmd
    static final int PM_LOGIN = 0;
    /**
     * Values are not declared in numeric order; 10, 24 and 38 are declared further down.
     */
    static final int PM_REC = 1;
    public static final int PM_OBJECT_DATA = 2;
    static final int PM_FRIEND_SP = 3;
    static final int PM_COGROUP_SP = 4;
    public static final int PM_INIT_LOCAL_DATA = 5;
    public static final int PM_SIMPLE = 6;
    public static final int PM_CHAT_MSG = 7;
    public static final int PM_MY_INFOMATION = 8;
    public static final int PM_SEARCH = 9;
    public static final int PM_UPDATE_FLAG = 17;
    static final int PM_REMIND = 16;
    public static final int PM_WEB_URL = 19;
    public static final int PM_ADD_FRIEND = 15;


    static final int PM_COGROUP_INFO = 11;
    public static final int PM_DISGROUP = 13;
    public static final int PM_STATE = 12;
    public static final int PM_RTV = 14;
    public static final int PM_LOGIN_SETTING = 20;

    static final int PM_CC_SETTING = 25;
    static final int PM_MSG_SETTING = 18;
    static final int PM_NOR_GROUP = 23;
    static final int PM_WEB_FILE = 21;
    static final int PM_MEMORANDUM = 22;
    static final int PM_FRIEND = 26;
    private static final int PM_VOIP = 27;
    static final int PM_TEST_SETTING = 28;
    static final int PM_SIGN = 29;
    static final int PM_LOGIN_INFO = 30;
    static final int PM_STAFF = 31;
    static final int PM_WEBAPP = 32;
    static final int PM_PROPAGANDA_BOX = 33;
    static final int PM_WORK_TASK = 34;
    static final int PM_OFFICE_ASSISTANT = 35;
    static final int PM_APP_GUIDE_INFO = 36;
    static final int PM_WEB_ATTACH = 37;
    static final int PM_NETDISKFILE = 39;
    static final int PM_ABNORMAL_REPORT = 40;
    static final int PM_ENTERPRISE = 41;
    public static final int PM_RTV_TIME = 42;
    private static final int PM_HUMAN_ENTERPRISE_INFO = 43;
    static final int PM_ATTENDANCE = 44;
    static final int PM_SHORT_VIDEO = 45;
    public static final int PM_QR_CODE = 46;
    static final int PM_CRM_DATA = 47;


    private static final int PM_REGISTER_INC = 24;
    private static final int PM_UPLOAD_FILE = 10;
    private static final int PM_STATISTICS = 38;

    private static final int PM_DEF_BASE = 0;
    private static final int PM_DEFAULT_BASE = 50000;

    /**
     * Separator that subclasses use to build field keys such as "15/" or "5/0".
     */
    static final String PM_SPLIT = "/";

    /**
     * Package-private so subclasses in this package write their fields directly; the int
     * constructor always creates a Bundle here, and the Bundle constructor stores the one passed
     * in.
     */
    Bundle m_bundle = null;


    /**
     * Filled by initCMDString on the first getCMDString call and shared by all instances
     * afterwards.
     */
    private static Hashtable<Integer, String> m_pmTable = null;

    /**
     * Keeps the given Bundle itself, so a received message keeps its existing m_cmd and fields.
     */
    BasePM(Bundle inBundle) {
        m_bundle = inBundle;
    }

    /**
     * Starts from an empty Bundle that holds only the command code.
     */
    BasePM(int cmd) {
        m_bundle = new Bundle();
        m_bundle.putInt("m_cmd", cmd);
    }

    /**
     * Not every constant is registered: codes 39, 40, 42, 45, 46 and 47 have no entry and get the
     * fallback text from getCMDString.
     */
    private static void initCMDString() {
        m_pmTable = new Hashtable<Integer, String>();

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
        m_pmTable.put(PM_NOR_GROUP, "PM_NOR_GROUP");
        m_pmTable.put(PM_WEB_URL, "PM_WEB_URL");
        m_pmTable.put(PM_WEB_FILE, "PM_WEB_FILE");
        m_pmTable.put(PM_MEMORANDUM, "PM_MEMORANDUM");
        m_pmTable.put(PM_REGISTER_INC, "PM_REGISTER_INC");
        m_pmTable.put(PM_CC_SETTING, "PM_CC_SETTING");
        m_pmTable.put(PM_VOIP, "PM_VOIP");
        m_pmTable.put(PM_TEST_SETTING, "TEST_SETTING");
        m_pmTable.put(PM_SIGN, "PM_SIGN");
        m_pmTable.put(PM_LOGIN_INFO, "PM_LOGIN_INFO");
        m_pmTable.put(PM_STAFF, "PM_STAFF");
        m_pmTable.put(PM_WEBAPP, "PM_WEBAPP");
        m_pmTable.put(PM_PROPAGANDA_BOX, "PM_PROPAGANDA_BOX");
        m_pmTable.put(PM_WORK_TASK, "PM_WORK_TASK");
        m_pmTable.put(PM_OFFICE_ASSISTANT, "PM_OFFICE_ASSISTANT");
        m_pmTable.put(PM_APP_GUIDE_INFO, "PM_APP_GUIDE_INFO");
        m_pmTable.put(PM_WEB_ATTACH, "PM_WEB_ATTACH");
        m_pmTable.put(PM_STATISTICS, "PM_STATISTICS");
        m_pmTable.put(PM_ENTERPRISE, "PM_ENTERPRISE");
        m_pmTable.put(PM_HUMAN_ENTERPRISE_INFO, "PM_HUMAN_ENTERPRISE_INFO");
        m_pmTable.put(PM_ATTENDANCE, "PM_ATTENDANCE");
    }

    /**
     * Builds the table if it is still null, then looks the code up; an unknown code returns a
     * Chinese message containing the number, e.g. text with "45" for code 45, so the result is
     * never null.
     */
    public static String getCMDString(int pmCode) {
        if (m_pmTable == null) {
            initCMDString();
        }

        String info = m_pmTable.get(pmCode);

        if (info != null) {
            return info;
        }

        return "命令 " + pmCode + " 未注册字符串";
    }

    /**
     * A Bundle without "m_cmd" yields 0, which equals PM_LOGIN.
     */
    public int getCMD() {
        return m_bundle.getInt("m_cmd");
    }

    public Bundle getBundle() {
        return m_bundle;
    }

    /**
     * These wrappers give callers raw key access; a key a subclass setter already uses, such as
     * "20/", would be overwritten.
     */
    public void putInt(String key, int i) {
        m_bundle.putInt(key, i);
    }

    public int getInt(String key) {
        return m_bundle.getInt(key);
    }

    public int getInt(String key, int defaultValue) {
        return m_bundle.getInt(key, defaultValue);
    }

    public void putString(String key, String string) {
        m_bundle.putString(key, string);
    }

    public String getString(String key) {
        return m_bundle.getString(key);
    }

    public String getString(String key, String defaultValue) {
        return m_bundle.getString(key, defaultValue);
    }

    public void putBoolean(String key, boolean b) {
        m_bundle.putBoolean(key, b);
    }

    public boolean getBoolean(String key) {
        return m_bundle.getBoolean(key);
    }

    /**
     * Unlike getBoolean(key), this variant returns defaultValue when the key is absent.
     */
    public boolean getBooelan(String key, boolean defaultValue) {
        return m_bundle.getBoolean(key, defaultValue);
    }

    public void putIntArray(String key, int[] ia) {
        m_bundle.putIntArray(key, ia);
    }

    public int[] getIntArray(String key) {
        return m_bundle.getIntArray(key);
    }

    public void putCharArray(String key, char[] ca) {
        m_bundle.putCharArray(key, ca);
    }

    public char[] getCharArray(String key) {
        return m_bundle.getCharArray(key);
    }

    public void putStringArray(String key, String[] value) {
        m_bundle.putStringArray(key, value);
    }

    public String[] getStringArray(String key) {
        return m_bundle.getStringArray(key);
    }

    public void putBooleanArray(String key, boolean[] value) {
        m_bundle.putBooleanArray(key, value);
    }

    public boolean[] getBooleanArray(String key) {
        return m_bundle.getBooleanArray(key);
    }


}
