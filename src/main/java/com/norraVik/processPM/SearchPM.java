/*
 * Carries search requests and results as keyed entries in the inherited m_bundle. Top-level
 * entries hold a search string and one object hashkey. A count and per-index entries hold each
 * result's hashkey, name, online flag and head. The SUB_ constants choose which search a message
 * belongs to, and genProcessMsg(int) stores one via setSubCMD.
 */
package com.norraVik.processPM;

import android.os.Bundle;

public class SearchPM extends BaseSpPM {
    public static final int ID = 9;

    public static final int SUB_SEARCH_RESULT = 0;
    public static final int SUB_SEARCH_All = 1;

    public static final int SUB_SEARCH_FOR_DISGROUP_ADD_MEMBER = 2;
    public static final int SUB_SEARCH_FOR_COGROUP = 3;
    public static final int SUB_SEARCH_FOR_DISGROUP_MEMBER = 4;
    public static final int SUB_SEARCH_FOR_TRANSPONDER = 5;
    public static final int SUB_SEARCH_MEMO = 6;
    public static final int SUB_SEARCH_FOR_CREATE_DISGROUP = 7;
    public static final int SUB_SEARCH_FOR_NORGROUP_MEMBER = 8;

    public static SearchPM genProcessMsg(int _subID) {
        SearchPM _ret = new SearchPM(ID);
        _ret.setSubCMD(_subID);
        return _ret;
    }

    public static SearchPM genProcessMsg(Bundle _bundle) {
        return new SearchPM(_bundle);
    }

    public SearchPM(int _id) {
        super(_id);
    }

    public SearchPM(Bundle _bundle) {
        super(_bundle);
    }

    public void setSearchString(String name) {
        this.m_bundle.putString("search_string", name);
    }

    public String getSearchString() {
        return this.m_bundle.getString("search_string");
    }

    /**
     * Stored under m_objhashkey, a separate entry from the indexed m_objhk keys written by
     * setObjHashKey(int, String), despite the similar names.
     */
    public void setObjHashkey(String objHashkey) {
        this.m_bundle.putString("m_objhashkey", objHashkey);
    }

    public String getObjHashkey() {
        return this.m_bundle.getString("m_objhashkey");
    }

    /**
     * Readers loop indices from 0 to getSize()-1; getSize returns 0 when unset, so such a loop
     * does nothing.
     */
    public void setSize(int _size) {
        this.m_bundle.putInt("m_size", _size);
    }

    public int getSize() {
        return this.m_bundle.getInt("m_size");
    }

    public void setObjHashKey(int _index, String _hashKey) {
        this.m_bundle.putString("m_objhk" + _index, _hashKey);
    }

    public String getObjHashKey(int _index) {
        return this.m_bundle.getString("m_objhk" + _index);
    }

    public void setObjName(int _index, String _name) {
        this.m_bundle.putString("m_objname" + _index, _name);
    }

    public String getObjName(int _index) {
        return this.m_bundle.getString("m_objname" + _index);
    }

    /**
     * An index never written reads as offline, since Bundle.getBoolean defaults to false.
     */
    public void setObjIsOnline(int _index, boolean _isOnline) {
        this.m_bundle.putBoolean("m_objIsOnline" + _index, _isOnline);
    }

    public boolean getObjIsOnline(int _index) {
        return this.m_bundle.getBoolean("m_objIsOnline" + _index);
    }

    public void setObjHead(int _index, String _head) {
        this.m_bundle.putString("m_objhead" + _index, _head);
    }

    public String getObjHead(int _index) {
        return this.m_bundle.getString("m_objhead" + _index);
    }
}
