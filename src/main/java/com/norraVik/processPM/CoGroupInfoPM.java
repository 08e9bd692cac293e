/*
 * Carries co-group information between processes as a message whose values all live in the
 * inherited bundle, under short fixed keys or indexed keys. The int-based static factories stamp
 * this class's ID, a sub-command and a group type (3, 1 or 2) on a new message, while the bundle
 * factory wraps a received one so the getters read what the sender set. Each setter and getter
 * pair shares one key, so a reader sees only what the matching setter wrote. The grouped member
 * list writes a count plus one type, name and id array per slot, and readers index slots from 0 up
 * to that count.
 */
package com.norraVik.processPM;

import android.os.Bundle;

import com.norraVik.misc.HashList;
import com.norraVik.misc.SetList;
import com.norraVik.objects.CoGroupMemberSp;

public class CoGroupInfoPM extends BaseSubProcessPM {
    public static final int SUB_MODIFY_ANNOUNCEMENT = 1;
    public static final int SUB_REFRESH_ANNOUNCEMENT_UI = 2;
    public static final int SUB_MODIFY_MSG_HINT = 3;
    public static final int SUB_REFRESH_MSG_HINT_UI = 4;
    public static final int SUB_MODIFY_COMMON_COGROUP = 5;
    public static final int SUB_REFRESH_COMMON_COGROUP_UI = 6;
    public static final int SUB_GET_COGROUP_MEMBER_LIST = 7;
    public static final int SUB_REFRESH_COGROUP_MEMBER_LIST = 8;
    public static final int SUB_ADD_COMMON_COGROUP = 9;
    public static final int SUB_REMOVE_COMMON_COGROUP = 10;
    public static final int SUB_APPLY_FOR_COGROUP = 11;
    public static final int SUB_REFRESH_NORGROUP_MEMBER_LIST = 12;
    public static final int SUB_SEARCH_COGROUP = 13;

    /**
     * Message ID given to the base constructor by each int-based factory here; the other message
     * classes in this package use 4, 13, 3 and 5.
     */
    public static final int ID = 11;

    /**
     * Each fixed key ends in a slash, so an indexed key built from one of the last four, such as
     * "9/" + 2 giving "9/2", keeps digits after the slash and cannot equal a fixed key like "1/".
     */
    private static final String GROUP_TYPE = "0/";
    private static final String COGROUP_ID = "1/";
    private static final String MSG_HINT_FLAG = "2/";
    private static final String IS_USER_IN_MEMBER_LIST = "3/";
    private static final String MEMBER_LIST = "4/";
    private static final String IS_REFRESH_MEMBER_LIST_BY_SERVER_LATEST_DATA = "5/";
    private static final String COGROUP_ANNOUNCEMENT = "6/";
    private static final String IS_MEMBER_LIST_GROUP = "7/";
    private static final String MEMBER_GROUP_NUM = "8/";
    private static final String MEMBER_GROUP_TYPE = "9/";
    private static final String MEMBER_GROUP_NAME = "10/";
    private static final String MEMBER_GROUP_LIST = "11/";

    private static final String OPT_RESULT = "12";

    /**
     * Builds a co-group request: a new message with this ID, the given sub-command and group type
     * 3; the two factories below differ only in writing 1 or 2.
     */
    public static CoGroupInfoPM genProcessMsgForCoGroup(int _subId){
        CoGroupInfoPM pm = new CoGroupInfoPM(CoGroupInfoPM.ID);
        pm.setSubCMD(_subId);
        pm.setGroupType(3);
        return pm;
    }

    /**
     * Wraps a received bundle without checking it, so keys the sender never set read as 0, false
     * or null through the getters below.
     */
    public static CoGroupInfoPM genProcessMsg(Bundle _bundle){
        return new CoGroupInfoPM(_bundle);
    }

    public static CoGroupInfoPM genProcessMsgForNorGroup(int _subID){
        CoGroupInfoPM _pm = new CoGroupInfoPM(ID);
        _pm.setSubCMD(_subID);
        _pm.setGroupType(1);
        return  _pm;
    }

    public static CoGroupInfoPM genProcessMsgForDisgroup(int _subID){
        CoGroupInfoPM _pm = new CoGroupInfoPM(ID);
        _pm.setSubCMD(_subID);
        _pm.setGroupType(2);
        return  _pm;
    }

    public CoGroupInfoPM(Bundle _bundle) {
        super(_bundle);
    }

    public CoGroupInfoPM(int _id) {
        super(_id);
    }

    public void setGroupType(int _typeGroup){
        m_bundle.putInt(GROUP_TYPE,_typeGroup);
    }

    /**
     * Returns 0 when neither a factory nor setGroupType wrote the key, a value none of the three
     * factories uses.
     */
    public int getGroupType(){
        return m_bundle.getInt(GROUP_TYPE);
    }


    public void setCoGroupId(int _gid){
        m_bundle.putInt(COGROUP_ID, _gid);
    }
    public int getCoGroupId(){
        return m_bundle.getInt(COGROUP_ID);
    }

    public void setMsgHintFlag(int _flag){
        m_bundle.putInt(MSG_HINT_FLAG, _flag);
    }

    public int getMsgHintFlag(){
        return m_bundle.getInt(MSG_HINT_FLAG);
    }

    public void setIsUserInMemberList(boolean _is){
        m_bundle.putBoolean(IS_USER_IN_MEMBER_LIST, _is);
    }

    public boolean isUserInMemberList(){
        return m_bundle.getBoolean(IS_USER_IN_MEMBER_LIST);
    }

    /**
     * The bundle stores primitive int arrays, not the set, so elements are copied by position; an
     * empty set stores an empty array, and a null element would fail when unboxed.
     */
    public void setMemberList(SetList<Integer> _list){
        int[] memberIdArr = new int[_list.getSize()];
        for(int i=0; i<memberIdArr.length; i++){
            memberIdArr[i] = _list.getByPosition(i);
        }
        m_bundle.putIntArray(MEMBER_LIST, memberIdArr);
    }

    /**
     * Returns null unless the SetList overload ran; the HashList overload writes the slot keys
     * instead of this one.
     */
    public int[] getMemberList(){
        return m_bundle.getIntArray(MEMBER_LIST);
    }

    public void setIsRefreshMemberListByServerLatestData(boolean _should){
        m_bundle.putBoolean(IS_REFRESH_MEMBER_LIST_BY_SERVER_LATEST_DATA, _should);
    }

    public boolean isRefreshMemberListByServerLatestData(){
        return m_bundle.getBoolean(IS_REFRESH_MEMBER_LIST_BY_SERVER_LATEST_DATA);
    }

    public void setCoGroupAnnouncement(String _announcement){
        m_bundle.putString(COGROUP_ANNOUNCEMENT, _announcement);
    }

    public String getCoGroupAnnouncement(){
        return m_bundle.getString(COGROUP_ANNOUNCEMENT);
    }

    public void setIsMemberListGroup(boolean _flag){
        m_bundle.putBoolean(IS_MEMBER_LIST_GROUP, _flag);
    }

    public boolean isMemberListGroup(){
        return m_bundle.getBoolean(IS_MEMBER_LIST_GROUP);
    }

    public void setMemberGroupNum(int _num){
        m_bundle.putInt(MEMBER_GROUP_NUM, _num);
    }

    public int getMemberGroupNum(){
        return m_bundle.getInt(MEMBER_GROUP_NUM);
    }

    /**
     * The slot index becomes part of the key, so slot 2's type is stored under "9/2"; getters for
     * a slot never written return 0 or null.
     */
    public void setMemberGroupType(int _loc,int _type){
        m_bundle.putInt(MEMBER_GROUP_TYPE+_loc,_type);
    }

    public int getMemberGroupType(int _loc){
        return m_bundle.getInt(MEMBER_GROUP_TYPE + _loc);
    }

    public void setMemberGroupName(int _loc,String _name){
        m_bundle.putString(MEMBER_GROUP_NAME+_loc,_name);
    }

    public String getMemberGroupName(int _loc){
        return m_bundle.getString(MEMBER_GROUP_NAME+_loc);
    }

    public void setMemberGroupList(int _loc,int [] _data){
        m_bundle.putIntArray(MEMBER_GROUP_LIST+_loc,_data);
    }

    public int[] getMemberGroupList(int _loc){
        return m_bundle.getIntArray(MEMBER_GROUP_LIST+_loc);
    }

    /**
     * Exports grouped members in the fixed order of types 2, 0 and 3, packing found entries into
     * consecutive slots: if the map has entries for 2 and 3 but not 0, type 2 fills slot 0, type 3
     * fills slot 1, and the count is 2. It also sets the grouped flag so a reader can tell this
     * layout from the flat list.
     */
    public void setMemberList(HashList<Integer, CoGroupMemberSp> _data){
        setIsMemberListGroup(true);

        int _memberNum = 0;
        // member sp types in display order
        int[] _types = {2, 0, 3};
        for(int _i=0; _i<_types.length; ++_i){
            CoGroupMemberSp _sp = _data.get(_types[_i]);
            // A type absent from the map is skipped without using up a slot, so _memberNum counts
            // only the slots that were written.
            if(_sp == null){
                continue;
            }
            // sortMember is called before getMemberInArray, so the stored array is in whatever
            // order that call leaves.
            _sp.sortMember();
            setMemberGroupType(_memberNum, _sp.getType());
            setMemberGroupName(_memberNum, _sp.getName());
            setMemberGroupList(_memberNum, _sp.getMemberInArray());
            ++_memberNum;
        }

        // The count is written after the loop; with an empty map it is 0 and only the grouped flag
        // is set.
        setMemberGroupNum(_memberNum);
    }

    public void setOptResult(boolean _flag){
        m_bundle.putBoolean(OPT_RESULT, _flag);
    }

    public boolean getOptResult(){
        return m_bundle.getBoolean(OPT_RESULT);
    }

}
