/*
 * Packs friend and sp data for one sub-command into the inherited bundle m_bundle, and reads it
 * back on the other side after fromBundle. Scalar fields use fixed keys, per-item fields append an
 * index to the key, and lists are stored either as int arrays or as a count followed by one entry
 * per index. Getters without a default fall back to the Bundle defaults: 0, false or null when the
 * key was never written.
 */
package com.norraVik.processPM;

import android.os.Bundle;

import com.norraVik.objects.FriendEntry;
import com.norraVik.objects.FriendList;
import com.norraVik.objmgr.background.FriendListBackground;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FriendSpData extends SpIdPM
{
	// ---------------------- Create PM ----------------------
	public static FriendSpData create(int _sub_cmd)
	{
		// The fixed id 3 goes to the superclass; the sub-command is the only field set here.
		FriendSpData pm = new FriendSpData(3);
		pm.setSubCMD(_sub_cmd);
		return pm;
	}

	public static FriendSpData fromBundle(Bundle _data)
	{
		return new FriendSpData(_data);
	}

	private FriendSpData(int _id)
	{
		super(_id);
	}

	private FriendSpData(Bundle _data)
	{
		super(_data);
	}

	// ------------------ name ---------------------------
	public void setMemberName(int _i, String _name)
	{
		m_bundle.putString("m_name" + _i, _name);
	}

	public String getMemberName(int _i)
	{
		// Returns null for an index that was never set; getSpType below uses getInt without a
		// default, so an unset index reads as 0.
		return m_bundle.getString("m_name" + _i);
	}

	// ------------------- sptype ---------------------------
	public void setSpType(int _i, int _type)
	{
		m_bundle.putInt("m_spType" + _i, _type);
	}

	public int getSpType(int _i)
	{
		return m_bundle.getInt("m_spType" + _i);
	}

	// ------------------ member IDs ---------------------------
	// Only ids the manager does not report as members are stored; nothing is stored if none remain
	public void setFilteredMemberIds(FriendListBackground _userMgr, int _i, FriendList _src)
	{
		// Example: friends 7, 8 and 9, with only 8 selected in the manager, store [7, 9] under
		// "m_memberIDs" + _i. On an early return, a list stored earlier under the same key is left
		// in place.
		int count = _src.getFriendCount();
		if (count == 0) return;

		ArrayList<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < count; i++)
		{
			int member = _src.getFriendIdAt(i);
			boolean isMember = _userMgr.isSelected(member);

			if (isMember == false)
			{
				list.add(member);
			}
		}
		if (list.size() == 0) return;

		m_bundle.putIntegerArrayList("m_memberIDs" + _i, list);
	}

	public ArrayList<Integer> getMemberIds(int _i)
	{
		// Null when no list was stored for _i, which includes the cases where filtering left
		// nothing.
		return m_bundle.getIntegerArrayList("m_memberIDs" + _i);
	}

	public void setMemberIdsInOneSp(FriendList _src)
	{
		// Unlike the ArrayList overload, this one writes an array even when the list is empty, so
		// a later read returns a zero-length array rather than null.
		int count = _src.getFriendCount();
		int[] list = new int[count];

		for (int i = 0; i < count; i++)
		{
			list[i] = _src.getFriendIdAt(i);
		}

		m_bundle.putIntArray("m_memberIDsInOneSp", list);
	}

	public void setMemberIdsInOneSp(ArrayList<FriendEntry> _src)
	{
		int count = _src.size();
		// An empty list stores nothing, so getMemberIdsInOneSp may still hold a value from an
		// earlier call or return null.
		if (count == 0) return;

		int[] list = new int[count];
		for (int i = 0; i < count; i++)
		{
			list[i] = _src.get(i).getId();
		}

		m_bundle.putIntArray("m_memberIDsInOneSp", list);
	}

	public int[] getMemberIdsInOneSp()
	{
		return m_bundle.getIntArray("m_memberIDsInOneSp");
	}

	// ------------------ hash key ---------------------------
	public void setHashKey(String _hashKey)
	{
		m_bundle.putString("m_sp_hashkey", _hashKey);
	}

	public String getHashKey()
	{
		return m_bundle.getString("m_sp_hashkey");
	}

	// ------------------ friend id ---------------------------
	public void setFriId(int _friendId)
	{
		m_bundle.putInt("m_friId", _friendId);
	}

	public int getFriId()
	{
		return m_bundle.getInt("m_friId");
	}

	// ------------------ 一条sp数据 ---------------------------
	public void setOneSpName(String _spName)
	{
		m_bundle.putString("m_one_sp_name", _spName);
	}

	public String getOneSpName()
	{
		return m_bundle.getString("m_one_sp_name");
	}

	// ------------------ 是否找到sp -------------------------
	public void setFoundSp(boolean _isFoundSp)
	{
		m_bundle.putBoolean("m_found_sp", _isFoundSp);
	}

	public boolean isFoundSp()
	{
		return m_bundle.getBoolean("m_found_sp");
	}

	// ------------------ 是否转换成功 -------------------------
	public void setFriendChangeSpSuccess(boolean _isSuccess)
	{
		m_bundle.putBoolean("m_is_friend_change_sp_success", _isSuccess);
	}

	public boolean isFriendChangeSpSuccess()
	{
		return m_bundle.getBoolean("m_is_friend_change_sp_success");
	}

	// -------------------- friend new position --------------------------
	public void setFriNewPosition(int _newPosition)
	{
		m_bundle.putInt("m_friNewPosition", _newPosition);
	}

	public int getFriNewPosition()
	{
		return m_bundle.getInt("m_friNewPosition");
	}

	// ------------------ friend is push --------------------------
	public void setFriendIsPush(boolean _isPush)
	{
		m_bundle.putBoolean("m_friendIsPush", _isPush);
	}

	public boolean isFriendIsPush()
	{
		return m_bundle.getBoolean("m_friendIsPush");
	}

	// -------------------- batch change sp fail count --------------------------
	public void setBatchChangeSpFailCount(int _count)
	{
		m_bundle.putInt("batchChangeSpFailCount", _count);
	}

	public int getBatchChangeSpFailCount()
	{
		return m_bundle.getInt("batchChangeSpFailCount");
	}

	// -------------------- batch change sp fids --------------------------
	public void setBatchChangeSpFids(List<Integer> _fidList)
	{
		// Writes the count first and then one key per element: [4, 6] becomes count 2,
		// "batchChangeSpFid0" = 4 and "batchChangeSpFid1" = 6. A null element fails when it is
		// unboxed to int.
		m_bundle.putInt("batchChangeSpFidCount", _fidList.size());
		for (int i = 0; i < _fidList.size(); i++)
		{
			m_bundle.putInt("batchChangeSpFid" + i, _fidList.get(i));
		}
	}

	public List<Integer> getBatchChangeSpFids()
	{
		// Rebuilds the list in stored order from the count; with no count stored, the loop runs
		// zero times and an empty list is returned.
		List<Integer> fidList = new LinkedList<Integer>();
		int count = m_bundle.getInt("batchChangeSpFidCount");
		for (int i = 0; i < count; i++)
		{
			fidList.add(m_bundle.getInt("batchChangeSpFid" + i));
		}

		return fidList;
	}

	// ------------------ 修改的sp的id -------------------------
	public void setModifyOneSpId(int _spid)
	{
		m_bundle.putInt("modify_one_sp_id", _spid);
	}

	public int getModifyOneSpId()
	{
		return m_bundle.getInt("modify_one_sp_id");
	}

	// ------------------ 修改的sp的name -------------------------
	public void setModifyOneSpName(String _spName)
	{
		m_bundle.putString("modify_one_sp_name", _spName);
	}

	public String getModifyOneSpName()
	{
		return m_bundle.getString("modify_one_sp_name");
	}

	// ------------------ friend sp order ids -------------------------
	public void setFriendSpOrderIds(ArrayList<Integer> _order)
	{
		int Size = _order.size();
		// An empty list stores nothing, so the getter returns null unless an earlier call wrote
		// the key.
		if (Size == 0) return;

		int[] list = new int[Size];
		for (int i = 0; i < Size; i++)
		{
			list[i] = _order.get(i);
		}

		m_bundle.putIntArray("m_friendSpOrderIds", list);
	}

	public int[] getFriendSpOrderIds()
	{
		return m_bundle.getIntArray("m_friendSpOrderIds");
	}

	// ------------------ friend sp order positions -------------------------
	public void setFriendSpOrderPositions(ArrayList<Integer> _order)
	{
		// Same rule as the order ids: the positions are copied into an int array, and an empty
		// list leaves the key unwritten.
		int Size = _order.size();
		if (Size == 0) return;

		int[] list = new int[Size];
		for (int i = 0; i < Size; i++)
		{
			list[i] = _order.get(i);
		}

		m_bundle.putIntArray("m_friendSpOrderPositions", list);
	}

	public int[] getFriendSpOrderPositions()
	{
		return m_bundle.getIntArray("m_friendSpOrderPositions");
	}
}
