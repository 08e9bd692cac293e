/*
 * Stores per-entry box fields (id, URL array, title, description, button count and read flag) in
 * the inherited Bundle. Each key is a prefix plus the entry number, for example
 * "m_propagandaBoxID0" for entry 0. createForSubCmd stamps a fixed command number and the given
 * sub-command; fromBundle builds the reading side from a received Bundle.
 */
package com.norraVik.processPM;

import android.os.Bundle;

public class PropagandaBoxPM extends TypedPM {

    /**
     * Private constructors route all creation through the two factories.
     */
    private PropagandaBoxPM(Bundle b) {
        super(b);
    }

    private PropagandaBoxPM(int global_CMD) {
        super(global_CMD);
    }

    public static PropagandaBoxPM createForSubCmd(int subCmd) {
        PropagandaBoxPM propagandaPM = new PropagandaBoxPM(33);
        propagandaPM.setSubCMD(subCmd);
        return propagandaPM;
    }

    public static PropagandaBoxPM fromBundle(Bundle bundle) {
        return new PropagandaBoxPM(bundle);
    }

    public void setBoxId(int entryNum, int propagandaBoxId) {
        m_bundle.putInt("m_propagandaBoxID" + entryNum, propagandaBoxId);
    }

    public int getBoxId(int entryNum) {
        return m_bundle.getInt("m_propagandaBoxID" + entryNum);
    }

    public void setBoxUrls(int entryNum, String[] propagandaBoxUrls) {
        m_bundle.putStringArray("m_propagandaBoxURLs" + entryNum, propagandaBoxUrls);
    }

    public void setBoxTitle(int entryNum, String propagandaBoxTitle) {
        m_bundle.putString("m_propagandaBoxTitle" + entryNum, propagandaBoxTitle);
    }

    public void setBoxDescribe(int entryNum, String propagandaBoxDescribe) {
        m_bundle.putString("m_propagandaBoxDescribe" + entryNum, propagandaBoxDescribe);
    }

    public void setBoxBtnNum(int entryNum, int propagandaBoxBtnNum) {
        m_bundle.putInt("m_propagandaBoxBtnNum" + entryNum, propagandaBoxBtnNum);
    }

    public void setBoxAlreadyRead(int entryNum, boolean isAlreadyRead) {
        m_bundle.putBoolean("m_propagandaBoxAlreadyRead" + entryNum, isAlreadyRead);
    }

    /**
     * The explicit default of false means an entry that was never written reads as unread.
     */
    public boolean isBoxAlreadyRead(int entryNum) {
        return m_bundle.getBoolean("m_propagandaBoxAlreadyRead" + entryNum, false);
    }
}
