/*
 * Carries co-group subgroup data as a bundle-backed message that the factories create with ID 4
 * and a sub-command, or wrap from a received bundle. A group's members are flattened into one int
 * array: setAllMember asks each member to serialize a fixed-width record, and getAllMember
 * rebuilds the members from records of the same width. The other accessors store names, ids,
 * hashkeys, counts and flags under string keys, and the per-group ones add an index suffix.
 */
package com.norraVik.processPM;

import android.os.Bundle;

import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.objects.Group;
import com.norraVik.objects.GroupMember;
import com.norraVik.objmgr.CCObjectManager;

public class CoGroupSpPM extends BaseSpPM{
    public static final int SUB_REFRESH_COMMON = 0;
    public static final int SUB_REFRESH_NORMAL = 1;
    public static final int SUB_REFRESH_VISITOR = 2;
    public static final int SUB_REFRESH_COGROUPSP_OPEN_STATE = 5;
    public static final int SUB_REFRESH_ALL = 9;
    public static final int SUB_REFRESH_PUBLIC_GROUP_SP = 10;
    public static final int SUB_GET_TRANSPONDER_MEMBERS = 11;
    public static final int SUB_REFRESH_NORMAL_GROUP = 12;
    public static final int SUB_REFRESH_DISGROUP = 13;
    public static final int ID = 4;
    /**
     * Shares the value 4 with ID, but the two reach the message through different calls, the
     * constructor and setSubCMD.
     */
    public static final int SUB_REFRESH_ALL_MSG_HINT_FLAG = 4;

    public static CoGroupSpPM genProcessMsg(int _subID){
        CoGroupSpPM _ret = new CoGroupSpPM(ID);
        _ret.setSubCMD(_subID);
        return _ret;
    }

    public static CoGroupSpPM genProcessMsg(Bundle _bundle){
        return new CoGroupSpPM(_bundle);
    }

    public CoGroupSpPM(int _id) {
        super(_id);
    }

    public CoGroupSpPM(Bundle _bundle){super(_bundle);}

    /**
     * Flattens every member of one group into the array under "m_member" + _index. With 3 members
     * and a parameter count of 4 the array holds 12 ints, and member 1 writes offsets 4 to 7. The
     * manager is handed to each member's serialize call.
     */
    public void setAllMember(int _index, Group _sp, CCObjectManager _mgr){
        int _size = _sp.getMemberSize();
        // An empty group writes nothing, so a later getAllMember for the same index finds no array
        // and returns null.
        if(_size == 0){
            return;
        }

        CCLog.d("setAllMember size = "+_size);
        int _paramNum = GroupMember.getParamNum();
        int _dataSize = _size*_paramNum;
        int[] _data = new int[_dataSize];

        for(int i=0; i<_size; ++i){
            _sp.getMemberByPos(i).serialize(_data, i*_paramNum, _mgr);
        }

        m_bundle.putIntArray("m_member" + _index, _data);
    }

    /**
     * Rebuilds members from the array setAllMember wrote for the same index; both sides rely on
     * the same GroupMember.getParamNum() for record width and offsets.
     */
    public GroupMember[] getAllMember(int _index){
        int[] _data = m_bundle.getIntArray("m_member" + _index);

        GroupMember[] _ret = null;
        int _paramNum = GroupMember.getParamNum();

        // A missing array, or one that is not a whole number of records, logs an error and returns
        // null rather than an empty array, so callers must check for null.
        if(_data == null || _data.length%_paramNum != 0){
            CCLog.e("企业群分组成员反序列化失败");
            return _ret;
        }

        int _size = _data.length/_paramNum;
        CCLog.d("getAllMember size = "+_size);
        _ret = new GroupMember[_size];
        for(int i=0; i<_size; ++i){
            _ret[i] = GroupMember.unSerialize(_data, i*_paramNum);
        }
        return _ret;
    }


    public int getCoGroupSpOpenState(){
        return m_bundle.getInt("cogroupsp_open_state");
    }

    public void setCoGroupSpOpenState(int _coGroupSpOpenState){
        m_bundle.putInt("cogroupsp_open_state", _coGroupSpOpenState);
    }

    public String getGroupName(int index){
        return (m_bundle.getString("groupName"+index));
    }

    public void setGroupName(int index, String _name){
        m_bundle.putString("groupName"+index, _name);
    }

    public int getGroupID(int index){
        return m_bundle.getInt("groupID"+index);
    }

    public void setGroupID(int index, int gid){
        m_bundle.putInt("groupID"+index, gid);
    }

    /**
     * "groupSize" and "m_cogroup_size" are separate counts; nothing here ties either one to the
     * indexed keys that readers walk.
     */
    public int getGroupSize(){
    	   return m_bundle.getInt("groupSize");
    }
    
    public void setGroupSize(int size){
    	   m_bundle.putInt("groupSize", size);
    }

    public void setCoGroupSize(int _size){
        m_bundle.putInt("m_cogroup_size",_size);
    }

    public int getCoGroupSize(){
        return m_bundle.getInt("m_cogroup_size");
    }

    public void setCoGroupHashkey(int _index, String _hashkey){
        m_bundle.putString("m_cogroup_hashkey" + _index, _hashkey);
    }

    public String getCoGroupHashkey(int _index) {
        return m_bundle.getString("m_cogroup_hashkey" + _index);
    }

    public void setInitNorGroup(boolean _isInit){
        m_bundle.putBoolean("m_isInitNorGroup",_isInit);
    }

    public boolean getInitNorGroup(){
        return m_bundle.getBoolean("m_isInitNorGroup");
    }

}
