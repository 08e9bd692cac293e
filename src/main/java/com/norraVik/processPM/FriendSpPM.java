/*
 * Friend-subgroup message that the factories create with ID 3 and a sub-command, or wrap from a
 * received bundle. Per-subgroup names, types, member-id arrays and member counts are stored under
 * keys with an index suffix. Single values cover one subgroup's hashkey and name, one friend's id
 * and new position, and the result flags of lookup, move and push operations. Getters return 0,
 * false or null for keys that no setter filled.
 */
package com.norraVik.processPM;

import android.os.Bundle;

import com.norraVik.objmgr.CCObjectManager;

import java.util.ArrayList;

public class FriendSpPM extends BaseSpPM{
    public static final int SUB_INSERT_FRIEND_SP = 0;// 新建的好友组信息
    public static final int SUB_ADD_FRIEND = 1;// 添加好友结果
    public static final int SUB_DELETE_FRIEND_SP = 2;
    public static final int SUB_DELETE_FRIEND = 3;

    public static final int SUB_REFRESH_ALL = 4;// 给Activity刷新所有好友信息
    public static final int SUB_REFRESH_ALL_SP = 5;// 给Activity刷新所有好友组信息
    public static final int SUB_REFRESH_ALL_SP_AND_RECENTLY = 11;
    public static final int SUB_REFRESH_MEMBERS_IN_ONE_SP = 6;// 显示一个好友组内成员
    public static final int SUB_REMOVE_FRIEND_FROM_SP = 9;// 把好友移除某个好友组
    public static final int SUB_INSERT_FRIEND_INTO_SP = 10;// 把好友移入某个好友组


    public static final int SUB_FRIEND_CHANGE_SP = 7;
    public static final int SUB_GET_THE_SP_OF_FRIEND = 8;// 查询好友所在的好友组
    public static final int SUB_GET_TRANSPONDER_MEMBERS = 12;     //通知Activity开始拉取转发时需要的成员列表
    public static final int SUB_SET_PUSH = 13;
    public static final int SUB_ADD_FRIEND_SP_FAIL = 14;//新建分组失败
    public static final int ID = 3;

    /**
     * Builds a message with this class's ID and the given sub-command, leaving every other field
     * unset.
     */
    public static FriendSpPM genProcessMsg(int _subID){
        FriendSpPM _ret = new FriendSpPM(ID);
        _ret.setSubCMD(_subID);
        return _ret;
    }

    public static FriendSpPM genProcessMsg(Bundle _bundle){
        return new FriendSpPM(_bundle);
    }

    public FriendSpPM(int _id) {
        super(_id);
    }

    public  FriendSpPM(Bundle _bundle){super(_bundle);}


    /**
     * The index is appended to the key, so subgroup 2's name lives at "m_name2"; an index that was
     * never set reads null.
     */
    public void setName(int _index, String _name){
        m_bundle.putString("m_name"+_index, _name);
    }

    public String getName(int _index){
        return m_bundle.getString("m_name"+_index);
    }

    public void setSpType(int _index, int _type){
        m_bundle.putInt("m_spType"+_index, _type);
    }

    public int getSpType(int _index){
        return m_bundle.getInt("m_spType"+_index);
    }

    // setAllMemberID(int, Group) was only called from the legacy FriendListBG; dropped with it.

    public int[] getAllMemberID(int _index){
        return m_bundle.getIntArray("m_memberIDs" + _index);
    }

    // The writers of the "InOneSp" arrays (setMemberInOneSp(Group, ...), setAllMemberID and
    // setOnlineMember(ArrayList<Friend>)) were only called from the legacy RecentlyListBG and
    // FriendListBG, which are out of the build with the legacy Group/Friend models; they are
    // dropped here. The getters stay for the readers.

    public int[] getMemberIDInOneSp(){
        // Both getters return null when the bundle lacks the key; nothing here checks that the id
        // array and the online array have equal length.
        return  m_bundle.getIntArray("m_memberIDsInOneSp");
    }

    public boolean[] getMemberIsOnlineInOneSp(){
        return  m_bundle.getBooleanArray("m_memberIsOnlineInOneSp");
    }


    public void setSpHashkey(String _spHashkey){
        m_bundle.putString("m_sp_hashkey",_spHashkey);
    }

    public String getSpHashkey(){
        return  m_bundle.getString("m_sp_hashkey");
    }

    public void setFriId(int _friId){
        m_bundle.putInt("m_friId",_friId);
    }

    public int getFriId(){
        return m_bundle.getInt("m_friId");
    }

    public void setOneSpName(String _spName){
        m_bundle.putString("m_one_sp_name",_spName);
    }

    public String getOneSpName(){
        return m_bundle.getString("m_one_sp_name");
    }

    public void setGetFriendSpResult(boolean _foundIt){
        m_bundle.putBoolean("m_found_sp", _foundIt);
    }

    /**
     * Reads the flag written by setGetFriendSpResult and returns false when it was never set.
     */
    public boolean GetFriendSpResult(){
        return m_bundle.getBoolean("m_found_sp");
    }

    public void setIsFriendChangeSpSuccess(boolean _isSuccess){
        m_bundle.putBoolean("m_is_friend_change_sp_success",_isSuccess);
    }

    public boolean getIsFriendChangeSpSuccess(){
        return m_bundle.getBoolean("m_is_friend_change_sp_success");
    }

    public void setFriNewPosition(int _newPosition){
        m_bundle.putInt("m_friNewPosition",_newPosition);
    }

    public int getFriNewPosition(){
        return m_bundle.getInt("m_friNewPosition");
    }

    /**
     * Stores the second argument, whatever its parameter name, as the member count of the subgroup
     * at _index; getSpMemberSize returns it, or 0 if unset.
     */
    public void setSpMemberSize(int _index,int _spID){
        m_bundle.putInt("m_spMemberSize"+_index,_spID);
    }

    public int getSpMemberSize(int _index){
        return m_bundle.getInt("m_spMemberSize"+_index);
    }

    /**
     * Same pattern for the online-member count, under a key with its own prefix, so the two counts
     * never overwrite each other.
     */
    public void setSpOnlineMemberSize(int _index,int _spID){
        m_bundle.putInt("m_spOnlineMemberSize"+_index,_spID);
    }

    public int getSpOnlineMemberSize(int _index){
        return m_bundle.getInt("m_spOnlineMemberSize"+_index);
    }

    /**
     * Push flag for one friend; isPush returns false when the sender did not set it.
     */
    public void setIsPush(boolean _isPush){
        m_bundle.putBoolean("m_friendIsPush",_isPush);
    }

    public boolean isPush(){
        return m_bundle.getBoolean("m_friendIsPush");
    }
}
