/*
 * Carries one integer state under the key _state in a message typed ID; no factory here sets a
 * sub-command.
 */
package com.norraVik.processPM;

import android.os.Bundle;

public class StatePM extends BaseSubProcessPM {
    public static final int ID = 12;

    public StatePM(int _subID) {
        super(_subID);
    }

    public StatePM(Bundle _data) {
        super(_data);
    }

    /**
     * Leaves _state unset, so getState returns 0 just as if 0 had been stored.
     */
    public static StatePM genProcessMsg() {
        return new StatePM(ID);
    }

    public static StatePM genProcessMsg(int _state) {
        StatePM _ret = new StatePM(ID);
        _ret.setState(_state);
        return _ret;
    }

    public static StatePM genProcessMsg(Bundle _data) {
        return new StatePM(_data);
    }

    public void setState(int _state) {
        this.m_bundle.putInt("_state", _state);
    }

    public int getState() {
        return this.m_bundle.getInt("_state");
    }

}
