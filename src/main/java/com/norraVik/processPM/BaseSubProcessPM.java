/*
 * Adds a sub-command int under "m_subID"; when unset it reads 0, which matches SUB_SEARCH_STRING
 * and SUB_BIND.
 */
package com.norraVik.processPM;

import android.os.Bundle;

public class BaseSubProcessPM extends BaseProcessPM
{
    public BaseSubProcessPM(int _id) {
        super(_id);
    }

    public BaseSubProcessPM(Bundle _bundle) {
        super(_bundle);
    }

    public void setSubCMD(int _subCMD) {
        m_bundle.putInt("m_subID", _subCMD);
    }

    public int getSubCMD() {
        return m_bundle.getInt("m_subID");
    }
}
