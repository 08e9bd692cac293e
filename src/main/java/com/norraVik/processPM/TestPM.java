/*
 * Builds a test message typed ID that may carry one string under m_testStr; unlike the other
 * messages here, it extends BaseProcessPM.
 */
package com.norraVik.processPM;

import android.os.Bundle;

public class TestPM extends BaseProcessPM {
    public static final int ID = 50000;

    public static TestPM genProcessMsg(String _str) {
        TestPM _ret = new TestPM(ID);
        // A null string is skipped, so getTestString returns null either way.
        if (_str != null) {
            _ret.setTestString(_str);
        }
        return _ret;
    }

    public static TestPM genProcessMsg(Bundle _bundle) {
        return new TestPM(_bundle);
    }

    public TestPM(int _id) {
        super(_id);
    }

    public TestPM(Bundle _bundle) {
        super(_bundle);
    }

    public void setTestString(String _str) {
        this.m_bundle.putString("m_testStr", _str);
    }

    public String getTestString() {
        return this.m_bundle.getString("m_testStr");
    }
}
