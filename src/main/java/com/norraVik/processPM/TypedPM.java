/*
 * Adds a second-level command code under "m_subID" beside BasePM's m_cmd, plus typed accessors for
 * Serializable, int, double and String values under caller-supplied keys.
 */
package com.norraVik.processPM;

import android.os.Bundle;

import java.io.Serializable;

/**
 *
 * 更加好使用的PM, 针对二级命令
 */
public class TypedPM extends BasePM {
    static final String SPLITTER = ",";

    TypedPM(int cmd) {
        super(cmd);
    }

    TypedPM(Bundle b) {
        super(b);
    }

    /**
     * Package-private, so only classes in this package, such as the AttendancePM factories, set
     * the sub-command; getSubCMD returns 0 when it is unset.
     */
    void setSubCMD(int subID) {
        m_bundle.putInt("m_subID", subID);
    }

    public int getSubCMD() {
        return m_bundle.getInt("m_subID");
    }

    public void setSerializable(String key, Serializable obj) {
        m_bundle.putSerializable(key, obj);
    }

    public Serializable getSerializable(String key) {
        return m_bundle.getSerializable(key);
    }

    public void setInt(String key, int i) {
        m_bundle.putInt(key, i);
    }

    /**
     * Behaves like the BasePM version: an absent key gives 0.
     */
    @Override
    public int getInt(String key) {
        return m_bundle.getInt(key);
    }

    public void setDouble(String key, double dd) {
        m_bundle.putDouble(key, dd);
    }

    public double getDouble(String key) {
        return m_bundle.getDouble(key);
    }

    public void setString(String key, String s) {
        m_bundle.putString(key, s);
    }

    @Override
    public String getString(String key) {
        return m_bundle.getString(key);
    }

}
