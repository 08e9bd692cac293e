/*
 * Builds and reads command-4 group-information messages held in the inherited bundle. Member lists
 * are flattened into int arrays, where member i occupies EntryRecord.getSize() consecutive ints
 * starting at i times that size, stored under "m_member" + index. The three putMember overloads
 * fill these arrays from a HashList, a DepartmentTree, or the object manager's co-group pid map,
 * and getMemberArray unpacks them back into EntryRecord objects. Most other accessors are indexed
 * per group or enterprise by appending the index to a fixed key prefix.
 */
package com.norraVik.processPM;

import android.os.Bundle;

import com.norraVik.misc.HashList;
import com.norraVik.objects.DepartmentTree;
import com.norraVik.objects.EntryRecord;
import com.norraVik.objmgr.CCObjectManager;

import java.util.ArrayList;

public class GroupInfoRequest extends SpIdPM
{
	public static GroupInfoRequest ofSubCmd(int  subCmd)
	{
		// Every instance built by this factory carries command 4.
		GroupInfoRequest pm = new GroupInfoRequest(4);
		pm.setSubCMD(subCmd);
		return pm;
	}
	
	public static GroupInfoRequest fromBundle(Bundle bundle)
	{
		return new GroupInfoRequest(bundle);
	}
	
	private GroupInfoRequest(int CMD)
	{
		super(CMD);
	}
	
	private GroupInfoRequest(Bundle bundle)
	{
		super(bundle);
	}
	
	public void putMemberArray(int index, HashList<Integer, EntryRecord> members, CCObjectManager objMgr)
	{
	    // For a null or empty list nothing is written. getMemberArray then finds no array under
	    // the key and returns null.
	    if (members == null || members.size() == 0)
        {
            return;
        }
        
        // With a record size of 4 and 3 members, the array holds 12 ints, and member 2 is packed
        // starting at offset 8.
        int m_memberCount = members.size();
        int size = EntryRecord.getSize();
        int[] memberArray = new int[m_memberCount * size];
        EntryRecord entry = null;
        
        for (int i=0; i<m_memberCount; i++)
        {
            entry =  members.getAt(i);            
            entry.packEntryIfPresent(memberArray, i * size, objMgr);
        }
        
        m_bundle.putIntArray("m_member" + index, memberArray);
	}
	
	public void putMemberArray(int index, DepartmentTree members, CCObjectManager objMgr)
	{
		// A tree with no nodes writes nothing, which leaves the key absent just as the HashList
		// overload does.
		int m_memberCount = members.getCount();
		if(m_memberCount == 0)
		    return;
		
		int size = EntryRecord.getSize();
		int[] memberArray = new int[m_memberCount * size];

		for(int i=0; i<m_memberCount; i++)
		{
		    members.getNode(i).packEntry(memberArray , i * size, objMgr);
		}

		m_bundle.putIntArray("m_member" + index, memberArray);
	}

    public void putMemberIds(int index, CCObjectManager objMgr) {
        int size = EntryRecord.getSize();
        // One fresh EntryRecord is packed per pid, using the pid map's keys in index order. Unlike
        // the other overloads, this writes the array even when the count is 0. getMemberArray then
        // returns an empty array instead of null.
        int cardsCount = objMgr.getCoGroupPidCount();
        int[] memberArray = new int[cardsCount * size];
        for (int i = 0; i < cardsCount; i++) {
            EntryRecord entry = new EntryRecord();
            int pid = objMgr.getCoGroupPidMap().keyAt(i);
            entry.setTypeId(pid);
            entry.packEntryIfPresent(memberArray, i * size, objMgr);
        }

        m_bundle.putIntArray("m_member" + index, memberArray);

    }
	
	public EntryRecord[] getMemberArray(int index)
	{
		int[] memberArray = m_bundle.getIntArray("m_member" + index);
        int size = EntryRecord.getSize();
        
        // A missing array, or one whose length is not a whole number of records, logs an error and
        // yields null.
        if (memberArray == null || (memberArray.length % size != 0))
        { 
            com.norraVik.misc.Logger2.error("企业群分组成员反序列化失败");
            return null;
        }
        
        // For example, a 12-int array with a record size of 4 gives 3 entries, unpacked from
        // offsets 0, 4 and 8.
        int m_memberCount = memberArray.length / size;
        
        EntryRecord[] entryArray = new EntryRecord[m_memberCount];
        
        for (int i = 0; i<m_memberCount; i++)
        {
            entryArray[i] = EntryRecord.unpack(memberArray, i * size);
        }
        
        return entryArray;
	}
	
	public void setMemberUid(int index, int uid)
    {
        // This writes a single int under the same "m_member" + index key that the member-array
        // methods use. In a Bundle the later write replaces the earlier one, whatever its type.
        m_bundle.putInt("m_member" + index, uid);
    }

    public int getMemberUid(int index)
    {
        return m_bundle.getInt("m_member" + index);
    }

    public int getCogroupSpOpenState()
    {
        return m_bundle.getInt("cogroupsp_open_state");
    }
	
	public String getGroupName(int index)
    {
        return m_bundle.getString("groupName" + index);
    }

    public void setGroupName(int index, String groupName)
    {
        m_bundle.putString("groupName" + index, groupName);
    }

    public int getGroupId(int index)
    {
        return m_bundle.getInt("groupID" + index);
    }

    public void setGroupId(int index, int groupID)
    {
        m_bundle.putInt("groupID" + index, groupID);
    }

    public void setGroupUserRank(int index, int groupUserRank)
    {
        m_bundle.putInt("groupUserRank" + index, groupUserRank);
    }

    public int getGroupUserRank(int index)
    {
        return m_bundle.getInt("groupUserRank" + index);
    }
    
    public int getGroupSize()
    {
        return m_bundle.getInt("groupSize");
    }

    public void setGroupSize(int groupSize)
    {
        m_bundle.putInt("groupSize", groupSize);
    }
    
    public int getSubGroupSize(int index)
    {
        // Per-group sizes use "groupSize" + index, for example "groupSize0". That key is distinct
        // from the plain "groupSize" that holds the group count.
        return m_bundle.getInt("groupSize" + index);
    }

    public void setSubGroupSize(int index, int groupSize)
    {
        m_bundle.putInt("groupSize" + index, groupSize);
    }
    
    public int getNorGroupSpSize()
    {
        return m_bundle.getInt("norGroupSpSize");
    }

    public void setNorGroupSpSize(int norGroupSpSize)
    {
        m_bundle.putInt("norGroupSpSize", norGroupSpSize);
    }
    
    public int getEnterpriseId(int index)
    {
        return m_bundle.getInt("enterpriseId" + index);
    }

    public void setEnterpriseId(int index, int enterpriseId)
    {
        m_bundle.putInt("enterpriseId" + index, enterpriseId);
    }

    public String getEnterpriseName(int index)
    {
        return m_bundle.getString("enterpriseName" + index);
    }

    public void setEnterpriseName(int index, String enterpriseName)
    {
        m_bundle.putString("enterpriseName" + index, enterpriseName);
    }
    
    public void setCogroupSize(int size){
		m_bundle.putInt("m_cogroup_size", size);
	}
	
	public int getCogroupSize(){
		return m_bundle.getInt("m_cogroup_size");
	}
    
    public void setInitNorGroup(boolean isInitNorGroup)
    {
        m_bundle.putBoolean("m_isInitNorGroup", isInitNorGroup);
    }
    
    public boolean isInitNorGroup()
    {
        return m_bundle.getBoolean("m_isInitNorGroup");
    }

    public int getAdminOfCoGroup(int index) {
        return m_bundle.getInt("is_admin_of_one_co_group" + index);
    }

    public void setAdminOfCoGroup(int index, int adminOfCoGroup) {
        m_bundle.putInt("is_admin_of_one_co_group" + index, adminOfCoGroup);
    }

    public int getMsgHintFlag(int index) {
        return m_bundle.getInt("MsgHintFlag" + index);
    }

    public void setMsgHintFlag(int index, int msgHintFlag) {
        m_bundle.putInt("MsgHintFlag" + index, msgHintFlag);
    }

    public void setDepartmentIds(ArrayList<Integer> departmentIds)
    {
    	// A null or empty list leaves the key unset, so getDepartmentIds returns null rather than
    	// an empty list.
    	if(departmentIds == null || departmentIds.size() < 1)
    		return;

        m_bundle.putIntegerArrayList("department_IDs", departmentIds);
    }

    public ArrayList<Integer> getDepartmentIds()
    {
        return m_bundle.getIntegerArrayList("department_IDs");
    }

    public void setEnterpriseSize(int size) {
        m_bundle.putInt("enterprise_size", size);
    }

    public int getEnterpriseSize() {
        return m_bundle.getInt("enterprise_size");
    }

    public int getEnterpriseIdOf(int index) {
        return m_bundle.getInt("enterprise_id" + index);
    }

    public void setEnterpriseIdOf(int index, int enterpriseId) {
        m_bundle.putInt("enterprise_id" + index, enterpriseId);
    }

    public boolean isFlagOn1(int index) {
        // Flags are keyed by a numeric prefix, a slash and the index. For example, index 2 reads
        // key "1/2".
        return m_bundle.getBoolean("1/" + index);
    }

    public void setFlagOn1(int index, boolean flg) {
        m_bundle.putBoolean("1/" + index, flg);
    }

    public boolean isFlagOn2(int index) {
        return m_bundle.getBoolean("2/" + index);
    }

	public void setFlagOn2(int index, boolean flg) {
		m_bundle.putBoolean("2/" + index, flg);
	}

	public void setFlagOn3(int index, boolean flg) {
		m_bundle.putBoolean("3/" + index, flg);
	}
}
