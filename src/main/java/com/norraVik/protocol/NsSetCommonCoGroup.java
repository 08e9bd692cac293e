/*
 * Syncs the common co-group list with the server under command 0x0505. sendNsCommonCoGroupList
 * stores the ID list on the shared instance and sends it, and onSend returns false while no list
 * is set. The response list is merged into group slot 0: listed IDs are put, members missing from
 * the list are removed, then the sp is replaced and the foreground is told to refresh.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objects.CoGroupSp;
import com.norraVik.objmgr.background.CoGroupListBG;

import java.util.ArrayList;

public class NsSetCommonCoGroup extends CCBaseProtocol
{
	public static final int CMD = 0x0505;

	private ArrayList<Integer> m_commonID = null;

	public NsSetCommonCoGroup(CoService _service)
	{
		super(CMD, _service);
	}

	public static void sendNsCommonCoGroupList(CoService _service, ArrayList<Integer> _list)
	{
		NsSetCommonCoGroup _ns = (NsSetCommonCoGroup) _service.getCCProtocolHandler().getCCProtocol(NsSetCommonCoGroup.CMD);
		_ns.setCommonCoGroupID(_list);
		_ns.send();
	}

	public void setCommonCoGroupID(ArrayList<Integer> _list)
	{
		m_commonID = _list;
	}

	@Override
	public boolean onSend(SendBuffer _sendbuf)
	{
		if(m_commonID == null)
		{
			return false;
		}
		
		_sendbuf.setCommonCoGroupIdList(m_commonID);
		return true;
	}

	@Override
	public void onRespond(ReadBuffer _readbuf)
	{
		CoGroupListBG _cgBG = m_service.getCCObjectManager().getCoGroupListBG();
		// The slot 0 sp is taken before new IDs are put, and the removal loop does nothing when it
		// is null.
		CoGroupSp _sp = (CoGroupSp) _cgBG.getCoGroupArr().get(0);
		
		// 添加列表中的群
		ArrayList<Integer> _list = _readbuf.getCommonCoGroupIdList();
		for(Integer _id : _list)
		{
			_cgBG.putCoGroup(0, _id);
		}
		
		// 不在列表中的成员则删除
		for(int _i = 0; _sp != null && _i < _sp.getMemberSize(); ++_i)
		{
			if(!_list.contains(_sp.getMemberByPos(_i).getMemberID()))
			{
				_sp.removeMemberByID(_sp.getMemberByPos(_i).getMemberID());
				// Stepping the index back after a removal re-examines the same position, so the
				// member that now sits there is still checked.
				--_i;
			}
		}
		m_service.getCCObjectManager().replaceCoGroupSp(0);
		_cgBG.notifyFGRefreshSp(0);
		
	}

}
