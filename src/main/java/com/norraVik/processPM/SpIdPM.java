/*
 * Message that carries ids to delete, one id with a position to add, and an indexed list of ids,
 * each under its own fixed Bundle key beside the inherited command fields.
 */
package com.norraVik.processPM;

import android.os.Bundle;

/**
 * sp的删除和增加
 */

public class SpIdPM extends TypedPM {

    SpIdPM(int cmd) {
        super(cmd);
    }

    SpIdPM(Bundle b) {
        super(b);
    }


    public void setDeleteSpId(int spId) {
        m_bundle.putInt("m_delIDSp", spId);
    }

    public int getDeleteSpId() {
        return m_bundle.getInt("m_delIDSp");
    }


    public void setDeleteFnId(int spId) {
        m_bundle.putInt("m_delIDFn", spId);
    }

    public int getDeleteFnId() {
        return m_bundle.getInt("m_delIDFn");
    }

    /**
     * Index and id are written together, so one message holds one add; a second call replaces
     * both.
     */
    public void setAddId(int index, int spId) {
        m_bundle.putInt("m_addIDIndex", index);
        m_bundle.putInt("m_addIDSp", spId);
    }

    public int getAddIndex() {
        return m_bundle.getInt("m_addIDIndex");
    }

    public int getAddSpId() {
        return m_bundle.getInt("m_addIDSp");
    }

    public void setSize(int size) {
        m_bundle.putInt("m_size", size);
    }

    public int getSize() {
        return m_bundle.getInt("m_size");
    }

    /**
     * Keys are "m_spID" plus the index, e.g. index 3 gives "m_spID3"; setSize stores a count
     * separately and nothing here ties the two together.
     */
    public void setSpId(int index, int spId) {
        m_bundle.putInt("m_spID" + index, spId);
    }

    public int getSpId(int index) {
        return m_bundle.getInt("m_spID" + index);
    }

}
