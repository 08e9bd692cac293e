/*
 * Adds service-platform fields to a sub-command message: one friend to delete, one friend to add
 * at a position, and an indexed list of platform ids with its size.
 */
package com.norraVik.processPM;

import android.os.Bundle;

public class BaseSpPM extends BaseSubProcessPM {
    public BaseSpPM(int _id) {
        super(_id);
    }

    public BaseSpPM(Bundle _bundle) {
        super(_bundle);
    }
    /*************
     * 删除friend sp
     */

    public void setDelSp(int _friendSpID)
    {
        m_bundle.putInt("m_delIDSp", _friendSpID);
    }

    public int getDelSp()
    {
        return m_bundle.getInt("m_delIDSp");
    }

    public void setDelID(int _fid)
    {
        m_bundle.putInt("m_delIDFn",_fid);
    }

    public int getDelID()
    {
        return m_bundle.getInt("m_delIDFn");
    }

    /*
     * 添加oper
     */

    public void setAddSp(int _index, int _friendSpID)
    {
        // The index and the id are always written together, so a reader of one can rely on the
        // other being present.
        m_bundle.putInt("m_addIDIndex", _index);
        m_bundle.putInt("m_addIDSp", _friendSpID);
    }

    public int getAddSpIndex()
    {
        return m_bundle.getInt("m_addIDIndex");
    }

    public int getAddSpID()
    {
        return m_bundle.getInt("m_addIDSp");
    }

    public void setAddID(int _fid)
    {
        m_bundle.putInt("m_addIDFn",_fid);
    }

    public int getAddID()
    {
        return m_bundle.getInt("m_addIDFn");
    }

    /**************
     * 服务平台sp更新.
     */

    public void setSpSize(int _size)
    {
        m_bundle.putInt("m_size",_size);
    }

    public int getSpSize()
    {
        return m_bundle.getInt("m_size");
    }

    public void setSpID(int _index, int _spID)
    {
        // The key is "m_spID" plus the index. Write setSpSize as well so readers know how many to
        // read; size 3 covers m_spID0 to m_spID2.
        m_bundle.putInt("m_spID" + _index,_spID);
    }

    public int getSpID(int _index)
    {
        return m_bundle.getInt("m_spID" + _index);
    }

}
