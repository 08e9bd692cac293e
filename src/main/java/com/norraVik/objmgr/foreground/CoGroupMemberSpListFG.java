/*
 * Groups co-group members into named sub-lists for an expandable adapter, building on
 * BaseSpListFG. That base class supplies m_list of sub-list view data, getViewData(int) and
 * getSpViewData. handleCoGroupInfoPMForRefreshData rebuilds the sub-lists from a member-group
 * message, handleObjectDataPM copies profile fields into member entries, and indexOfKey maps a
 * member hash key to its place in the flattened list. Changes reach the CoGroupMemberAdapter only
 * after bindAdapter; until then updates are made without notifying anything.
 */
package com.norraVik.objmgr.foreground;

import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.CoGroupMemberAdapter;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.objects.CCobject;
import com.norraVik.processPM.CoGroupInfoPM;
import com.norraVik.processPM.ObjectDataPM;
import com.norraVik.viewData.CoGroupMemberSpViewData;
import com.norraVik.viewData.CoGroupMemberViewData;

public class CoGroupMemberSpListFG extends BaseSpListFG<CoGroupMemberViewData> {
	private CoGroupMemberAdapter m_adapter;
	/**
	 * Stays -1 until setCogroupType is called; within this class only the getter reads it.
	 */
	private int m_cogroupType;
	
	public CoGroupMemberSpListFG() {
		super();
		m_adapter = null;
		m_cogroupType = -1;
	}
	
	@Override
	public void registerBackGroundMsgHandlers(BaseActivity _activity) {
		
	}
	
	@Override
	protected CoGroupMemberViewData newView(int _id) {
		return new CoGroupMemberViewData(0, _id);
	}
	
	@Override
	protected void afterNewSpView(CoGroupMemberViewData _ret) {
		_ret.setIsInit(true);
	}
	
	@Override
	protected CoGroupMemberSpViewData newSpView(int _spID) {
		return new CoGroupMemberSpViewData(_spID);
	}
	
	public void bindAdapter(CoGroupMemberAdapter _adapter){
		m_adapter = _adapter;
	}
	
	public int getCogroupType(){
		return m_cogroupType;
	}
	
	public void setCogroupType(int _cogroupType){
		m_cogroupType = _cogroupType;
	}
	
	/**
	 * Returns {sub-list index, position inside it, flat row}, where the flat row counts one header
	 * row before each sub-list. With sub-lists of 2 and 3 members and the key at position 1 of the
	 * second, the first sub-list adds 2+1 = 3 and the hit adds 1+1 = 2, giving {1, 1, 5}. Returns
	 * null for a null key, a key whose type is not 0, or a member found in no sub-list.
	 */
	public int[] indexOfKey(String _key){
		int[] _data = null;
		if(_key == null) {
			return _data;
		} else {
			int _objType = CCobject.parseHashKeyType(_key);
			int _objID = CCobject.parseHashKeyID(_key);
			switch(_objType){
			case 0:
				_data = new int[]{-1,-1,-1};
				_data[2] = 0;
				for(int _i=0; _i<m_list.size(); _i++) {
					CoGroupMemberSpViewData _sp = (CoGroupMemberSpViewData)m_list.getAt(_i);
					int _curPos = _sp.indexOfKey(_objID);
					if(_curPos>=0 && _curPos <_sp.getViewDataSize()) {
						_data[0] = _i;
						_data[1] = _curPos;
						_data[2] += (_curPos + 1);
						return _data;
					} 
					_data[2] += (_sp.getViewDataSize() + 1);
				}
				return null;
			}
		}
		return _data;
	}
	
	/**
	 * Group types 3 and 1 are handled the same way, and any other type is ignored. A message that
	 * is not a member-list group changes nothing.
	 */
	public void handleCoGroupInfoPMForRefreshData(CoGroupInfoPM _pm) {
		int _groupType = _pm.getGroupType();
		if (_groupType == 3) {
			if(_pm.isMemberListGroup()){
				// Sub-lists are cleared before rebuilding, then each group is fetched by its type,
				// renamed and filled with members in message order.
				clearList();
				int _numSp = _pm.getMemberGroupNum();
				for(int _i=0; _i<_numSp; _i++) {
					int _type = _pm.getMemberGroupType(_i);
					String _name = _pm.getMemberGroupName(_i);
					int[] _members = _pm.getMemberGroupList(_i);
					CCLog.d("CoGroupMemberSpList, handleCoGroupInfoPMForRefreshData ： ["+ _i+"]: "+_name +" "+ _members.length);
					CoGroupMemberSpViewData _sp = (CoGroupMemberSpViewData)getSpViewData(_type);
					_sp.setName(_name);
					for(int _j=0; _j<_members.length; _j++) {
						CoGroupMemberViewData _tmp = getViewData(_members[_j]);
						_sp.addViewDataBack(_members[_j], _tmp);
					}
				}
				if(m_adapter != null) {
					m_adapter.notifyDataSetChanged();
					// Expansion comes after the change notice, so the adapter expands against the
					// rebuilt sub-lists.
					m_adapter.expandAllGroup();
				}
			}
		} else if (_groupType == 1) {
			CCLog.d("hhy memberList = " + _pm.isMemberListGroup());
			if (_pm.isMemberListGroup()) {
				clearList();
				int _numSp = _pm.getMemberGroupNum();
				for(int _i=0; _i<_numSp; _i++) {
					int _type = _pm.getMemberGroupType(_i);
					String _name = _pm.getMemberGroupName(_i);
					int[] _members = _pm.getMemberGroupList(_i);
					CCLog.d("hhy CoGroupMemberSpList, handleCoGroupInfoPMForRefreshData ： ["+ _i+"]: "+_name +" "+ _members.length);
					CoGroupMemberSpViewData _sp = (CoGroupMemberSpViewData)getSpViewData(_type);
					_sp.setName(_name);
					for(int _j=0; _j<_members.length; _j++) {
						CoGroupMemberViewData _tmp = getViewData(_members[_j]);
						_sp.addViewDataBack(_members[_j], _tmp);
					}
				}
				if(m_adapter != null) {
					m_adapter.notifyDataSetChanged();
					m_adapter.expandAllGroup();
				}
			}
		}
	}
	
	/**
	 * Applies sub-command 3 updates to type 0 objects, refreshing the single row of each updated
	 * member and then the whole list once at the end. Case 3 flows into default, which only
	 * breaks, so the flow-through has no effect.
	 */
	public void handleObjectDataPM(ObjectDataPM _pm) {
		int _objectNum = _pm.getObjectNum();
		for(int i=0; i<_objectNum; i++) {
			if(_pm.getType(i)==0) {
				 switch (_pm.getSubCMD()) {
				 	case 3: 
				 		CoGroupMemberViewData memViewData = this.getViewData(_pm.getHashKey(i));
				 		if (memViewData != null) {
				 			memViewData.setName(_pm.getName(i));
				 			memViewData.setDefaultHead(_pm.getDefaultHead(i));
				 			memViewData.setHeadFile(_pm.getSelfHead(i));
				 			memViewData.setRemarkName(_pm.getRemarkName(i));
				 			memViewData.setDigitId(_pm.getDigitID(i));
				 			memViewData.setIsOnline(_pm.isOnline(i));
				 			memViewData.setIsInit(true);
				 			if(m_adapter != null) {
								m_adapter.notifyDataSetChangedForOneItem(memViewData.getHashKey());
				 			}
				 		}
					default:
						break;
				}
			}
		}
		if(m_adapter != null) {
			m_adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Only the id part of the key is used and its type part is ignored; a null key returns null.
	 */
	public CoGroupMemberViewData getViewData(String _hashkey){
		if(_hashkey != null){
			int _id = CCobject.parseHashKeyID(_hashkey);
			return getViewData(_id);
		}else {
			return null;
		}
	}
}
