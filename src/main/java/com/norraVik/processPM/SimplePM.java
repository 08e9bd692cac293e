/*
 * Carries login, app-state and server-control notices chosen by the SUB_ constants. Optional
 * fields such as hashkey, user name, digit ID, login type and the foreground flags sit under fixed
 * keys in the inherited m_bundle. Each field has one setter and one getter on the same key, and a
 * getter for a field never set returns the Bundle default.
 */
package com.norraVik.processPM;

import android.os.Bundle;

public class SimplePM extends BaseSubProcessPM {
    public static final int ID = 6;

    public static final int SUB_NOTIFYLOGIN = 0;
    public static final int SUB_ALREADYLOGIN = 1;
    public static final int SUB_NOTIFYLOGIN_FAIL = 2;
    public static final int SUB_GET_BG_STATE = 3;

    public static final int SUB_SERVER_CLOSE = 7;
    public static final int SUB_SERVER_CLEAN_DATA = 8;
    public static final int SUB_FORCE_SWITCH_TO_MAIN = 9;
    public static final int SUB_APP_FRONT_BACK_GROUND_STATE_CHANGE = 10;
    public static final int SUB_TURN_OFF_FOREVER_ONLINE = 11;

    public static final int SUB_EXIT_ACCOUNT = 12;
    public static final int SUB_FRONT_IN_RECENT_VIEW = 13;

    public static final int SUB_CRASH_CLOSE = 14;
    public static final int SUB_RESET_PARAMS_WHEN_FRONT_START = 15;

    public static final int SUB_IS_SHOW_OA = 16;

    public static SimplePM genProcessMsg(int _subID) {
        SimplePM _ret = new SimplePM(ID);
        _ret.setSubCMD(_subID);
        return _ret;
    }

    public static SimplePM genProcessMsg(Bundle _bundle) {
        return new SimplePM(_bundle);
    }

    public SimplePM(int _id) {
        super(_id);
    }

    public SimplePM(Bundle _bundle) {
        super(_bundle);
    }

    public void setHashkey(String _hashkey) {
        m_bundle.putString("hashkey", _hashkey);
    }

    public String getHashkey() {
        return m_bundle.getString("hashkey");
    }

    /**
     * The Boolean argument is unboxed for putBoolean, so passing null throws NullPointerException.
     */
    public void setIsFront(Boolean _isFront) {
        m_bundle.putBoolean("isfront", _isFront);
    }

    /**
     * Boxes the stored primitive, so the result is never null and is false when the flag was not
     * set.
     */
    public Boolean getIsFront() {
        return m_bundle.getBoolean("isfront");
    }

    public void setClassName(String _className) {
        m_bundle.putString("classname", _className);
    }

    public String getClassName() {
        return m_bundle.getString("classname");
    }

    public void setUserName(String _userName) {
        m_bundle.putString("username", _userName);
    }

    public String getUserName() {
        return m_bundle.getString("username");
    }

    public void setDigitID(String _digitID) {
        m_bundle.putString("digitid", _digitID);
    }

    public String getDigitID() {
        return m_bundle.getString("digitid");
    }

    public void setIsLoginWithDigitID(boolean _flag) {
        m_bundle.putBoolean("isloginwithdigitid", _flag);
    }

    /**
     * The explicit false default matches what getBoolean returns anyway for a missing key.
     */
    public boolean isLoginWithDigitID() {
        return m_bundle.getBoolean("isloginwithdigitid", false);
    }

    public void setLoginType(int _type) {
        m_bundle.putInt("logintype", _type);
    }

    /**
     * A result of 0 means either unset or a stored 0; the two cannot be told apart.
     */
    public int getLoginType() {
        return m_bundle.getInt("logintype", 0);
    }

    public void setIsInRecentView(boolean _isInRecentView) {
        this.m_bundle.putBoolean("inRecentView", _isInRecentView);
    }

    public boolean isInRecentView() {
        return this.m_bundle.getBoolean("inRecentView");
    }
}
