/*
 * Stores one group member's attributes as Integer values in a Hashtable under eight short string
 * keys, with one accessor per attribute. The constructor seeds every key (id -1, the rest 0), so
 * the getters never unbox a missing value. serialize and unSerialize move the same eight values
 * through an int array in key order, one slot each from the given offset. serialize takes its
 * values from the CoGroup with this member's id, not from the table.
 */
package com.norraVik.objects;

import com.norraVik.objmgr.CCObjectManager;

import java.util.Hashtable;

public class GroupMember {
    /**
     * Keys 1 to 8 match slots offset+0 to offset+7 in serialize and unSerialize, so reordering
     * them means changing both methods.
     */
    private static final String ID = "1";
    private static final String USER_RANK = "2";
    private static final String IS_VISITOR = "3";
    private static final String LEVEL = "4";
    private static final String CHILD_NUM = "5";
    private static final String MSG_HINT_FLAG = "6";
    private static final String IS_USER_IN_MEMBER_LIST = "7";
    private static final String IS_EXPAND = "8";
    /**
     * Cached key count, filled in by the first getParamNum call.
     */
    private static int M_VAR_MUM = 0;
    private Hashtable<String, Integer> m_paramTable = null;


    public static final int COGROUP_UNSET = 0;
    public static final int COGROUP_SUB_MEMBER = 1; //CoGroup的分组人员
    public static final int COGROUP_NORMAL = 2; //CoGroup普通人员
    public static final int COGROUP_ADMIN = 3; //CoGroup管理员
    public static final int COGROUP_HOST = 4; //CoGroup的所有者

    public GroupMember() {
        m_paramTable = new Hashtable<String, Integer>();
        m_paramTable.put(ID, -1);
        m_paramTable.put(USER_RANK, 0);
        m_paramTable.put(IS_VISITOR, 0);
        m_paramTable.put(LEVEL, 0);
        m_paramTable.put(CHILD_NUM, 0);
        m_paramTable.put(MSG_HINT_FLAG, 0);
        m_paramTable.put(IS_USER_IN_MEMBER_LIST, 0);
        m_paramTable.put(IS_EXPAND, 0);
    }

    /**
     * Builds one throwaway member and counts its seeded keys, giving 8, the number of array slots
     * one member takes in serialize and unSerialize.
     */
    public static int getParamNum() {
        if (M_VAR_MUM == 0) {
            GroupMember _gm = new GroupMember();
            M_VAR_MUM = _gm.m_paramTable.size();
        }

        return M_VAR_MUM;
    }


    public int getUserRank() {
        return m_paramTable.get(USER_RANK);
    }


    public int getMemberID() {
        return m_paramTable.get(ID);
    }

    public void putMemberID(int _fId) {
        m_paramTable.put(ID, _fId);
    }

    public int getLevel() {
        return m_paramTable.get(LEVEL);
    }

    /**
     * True only when the stored value is 1; unSerialize may store any other number, and that reads
     * as false.
     */
    public boolean isVisitor() {
        return m_paramTable.get(IS_VISITOR) == 1;
    }

    public void setIsVisitor() {
        m_paramTable.put(IS_VISITOR, 1);
    }


    public int getChildNum() {
        return m_paramTable.get(CHILD_NUM);
    }

    public int getMsgHintFlag() {
        return m_paramTable.get(MSG_HINT_FLAG);
    }

    public void setIsUserInMemberList(boolean _is) {
        m_paramTable.put(IS_USER_IN_MEMBER_LIST, _is ? 1 : 0);
    }

    public int isUserInMemberList() {
        return m_paramTable.get(IS_USER_IN_MEMBER_LIST);
    }

    /**
     * Writes nothing when the manager has no CoGroup for this id, leaving those eight slots as
     * they were; otherwise _out needs room up to index _offset + 7.
     */
    public void serialize(int[] _out, int _offset, CCObjectManager _mgr) {
        int _id = getMemberID();
        if (_mgr.hasCoGroup(_id)) {
            CoGroup _gp = _mgr.getCoGroup(_id);
            _out[_offset] = _id;
            _out[_offset + 1] = _gp.getUserRank();
            _out[_offset + 2] = _gp.isVisitorCoGroup() ? 1 : 0;
            _out[_offset + 3] = _gp.getLevel();
            _out[_offset + 4] = _gp.getChildCoGroupNum();
            _out[_offset + 5] = _gp.getMsgHintFlag();
            _out[_offset + 6] = _gp.isUserInMemberList() ? 1 : 0;
            _out[_offset + 7] = _gp.getIsExpand();
        }
    }

    public void setIsExpand(int _isExpand) {
        m_paramTable.put(IS_EXPAND, _isExpand);
    }

    public int getIsExpand() {
        return m_paramTable.get(IS_EXPAND);
    }

    /**
     * Reads slots _offset to _offset + 7 in the order serialize writes them, e.g. offset 8 reads
     * indices 8 to 15, so the array must reach that far.
     */
    public static GroupMember unSerialize(int[] _data, int _offset) {
        GroupMember _ret = new GroupMember();
        Hashtable<String, Integer> _paramTable = _ret.m_paramTable;

        _ret.putMemberID(_data[_offset]);
        _paramTable.put(USER_RANK, _data[_offset + 1]);
        _paramTable.put(IS_VISITOR, _data[_offset + 2]);
        _paramTable.put(LEVEL, _data[_offset + 3]);
        _paramTable.put(CHILD_NUM, _data[_offset + 4]);
        _paramTable.put(MSG_HINT_FLAG, _data[_offset + 5]);
        _paramTable.put(IS_USER_IN_MEMBER_LIST, _data[_offset + 6]);
        _paramTable.put(IS_EXPAND, _data[_offset + 7]);
        return _ret;
    }

}
