/*
 * Keeps grouped view data for enterprise groups, one section per section ID, driven by three
 * message handlers: 4 rebuilds section contents, 2 updates or removes single groups, and 11
 * refreshes message-hint state. After handler 4 runs, manageSpList moves sections 0, 1 and 2 to
 * the front and records how many exist. getSpViewDataByPos and getViewSpSize then skip that many
 * sections while the current group type is 1. The department adapter and an optional create-group
 * adapter are notified after changes. A list of group IDs being removed from the common section is
 * checked again each time section 0 is refreshed.
 */
package com.norraVik.objmgr.foreground;


import com.norraVik.core.ListenerDispatcher;
import android.os.Message;
import android.widget.BaseAdapter;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.cogroup.DepartmentGroupAdapter;
import com.norraVik.core.CCActivityControllerMsgHandler;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.objects.CCobject;
import com.norraVik.objects.GroupMember;
import com.norraVik.processPM.CoGroupInfoPM;
import com.norraVik.processPM.CoGroupSpPM;
import com.norraVik.processPM.ObjectDataPM;
import com.norraVik.task.CCNotifyDataSetChangeTask;
import com.norraVik.viewData.CCViewBaseGroupData;
import com.norraVik.viewData.CoGroupSpViewData;
import com.norraVik.viewData.CoGroupViewData;

import java.util.ArrayList;

public class CoGroupListFG extends BaseSpListFG<CoGroupViewData> {
	
	private DepartmentGroupAdapter m_adapter = null;
	private boolean m_isCommonCoGroupEmpty = false;
	private BaseAdapter m_createDisGroupAdapter = null;
	
	/**
	 * When this is 1, the first m_cogroupSpSize sections are hidden from position lookups and the
	 * section count.
	 */
	private int m_currentGroupType = 0;
	 
	/**
	 * Number of sections among IDs 0, 1 and 2 found by the last manageSpList run.
	 */
	private int m_cogroupSpSize = 0;
	
	/**
	 * Group IDs whose common flag stays set until a section 0 refresh no longer lists them.
	 */
	private ArrayList<Integer> m_removingFromCommonCoGroup = null;
	
	public CoGroupListFG(){
		super();
		m_removingFromCommonCoGroup = new ArrayList<Integer>();
		
	}
	
	/**
	 * Reads m_viewDataHash directly instead of going through getViewData.
	 */
	public CoGroupViewData getCoGroupViewDataByKey(int _gid){
		return m_viewDataHash.get(_gid);
	}
	
	@Override
	protected CoGroupViewData newView(int _id) {
		return new CoGroupViewData(_id);
	}
	
	/**
	 * New views start uninitialised; handler 2's update case sets them initialised once their
	 * details arrive.
	 */
	@Override
	protected void afterNewSpView(CoGroupViewData _ret) {
		//群在需要的地方才重新刷新
		_ret.setIsInit(false);
	}

	@Override
	protected CoGroupSpViewData newSpView(int _spID) {
		return new CoGroupSpViewData(_spID);
	}

	public int getViewDataSize() {
		return m_list.size();
	}
	
	/**
	 * Replaces a section's members: the section is emptied first, so a null array leaves it empty.
	 * An unknown section ID is only logged. Members of section 0 are flagged common here, but the
	 * flag is cleared only by the pending-removal check in handler 4.
	 */
	public void putViews(int _spID, GroupMember[] _groupMemberArr){
		if(!m_list.containsKey(_spID)){
			CCLog.e("putFriendViews 失败,不存在spID " + _spID);
		}else{
			CoGroupSpViewData _sp = (CoGroupSpViewData)getSpViewData(_spID);
			_sp.removeAllViewData();
			if(_groupMemberArr != null){
				int _spMemberSize = _groupMemberArr.length;
				
				for(int i=0; i<_spMemberSize; i++){
					GroupMember _gm = _groupMemberArr[i];
					CoGroupViewData _viewData = getViewData(_gm.getMemberID());
					
					_viewData.setLevel(_gm.getLevel());
					_viewData.setUserRank(_gm.getUserRank());
					_viewData.setChildNum(_gm.getChildNum());
					_viewData.setMsgHintFlag(_gm.getMsgHintFlag());
					
					_viewData.setIsUserInMemberList((_gm.isUserInMemberList() == 1));
					_viewData.setIsExpand(_gm.getIsExpand());
					
					if (_spID == 0) {
						_viewData.setIsCommonCoGroup(true);
					}
					
					_sp.addViewDataBack(_gm.getMemberID(), _viewData);				
				}
			}
		}
	}
	
	public void bindAdapter(DepartmentGroupAdapter _adapter){
		m_adapter = _adapter;
	}

	/**
	 * Handles only hash keys of type 3 and gives {section index, position in section, flat row},
	 * or null when the key is of another type or not found. Each section before the match adds one
	 * header row, plus its rows when expanded. With section 0 expanded with 4 rows and the key at
	 * position 2 of section 1, the flat row is (4+1)+(2+1) = 8.
	 */
	public int[] indexOfKey(String _key) {
		if(_key != null && CCobject.parseHashKeyType(_key) == 3){
			int _id = CCobject.parseHashKeyID(_key);
	        int[] _data = {0, 0, 0};
	        for(int _i=0; _i<m_list.size(); _i++){
	            CoGroupSpViewData _sp = m_list.getAt(_i);
	            int _curPos = _sp.indexOfVisibleKey(_id);
	            
	            if(_curPos >= 0 && _curPos < _sp.getViewDataSize()){
	                _data[0] = _i;
	                _data[1] = _curPos;
	                _data[2] += (_curPos + 1);
	                return _data;
	            }else{
	                _data[2] += (_sp.isExpanded())?(_sp.getViewDataSize() + 1):1;
	            }
	        }
			return null;
		}else{
			return null;
		}
	}

	@Override
	public void registerBackGroundMsgHandlers(BaseActivity _activity) {
		_activity.addMessageHandler(4, new ListenerDispatcher.ListenerCallback(){

			@Override
			public void onMessage(Message _msg) {
				CoGroupSpPM _pm = CoGroupSpPM.genProcessMsg(_msg.getData());
				int _size = 0;
				switch(_pm.getSubCMD()){
				case CoGroupSpPM.SUB_REFRESH_COMMON:
					
					// A null member list for section 0 clears that section directly, when it
					// exists.
					if(_pm.getAllMember(0) == null){
						CoGroupSpViewData _sp = (CoGroupSpViewData)getSpViewData(0);
						if(_sp != null){
							_sp.removeAllViewData();
						}	
					}else{
						putViews(0, _pm.getAllMember(0));
					}
					//检查公共企业群是否为空
					manageEmptyCommonCoGroup(_activity);
					
					// 检查未移除的在公共群中的已移除的群，在刷新完公共群之后，已经不在其中
					// 倒序遍历，移除元素时不影响尚未检查的下标
					int _len = m_removingFromCommonCoGroup.size();
					for (int i = _len - 1; i >= 0; --i) {					
						int _coGroupID = m_removingFromCommonCoGroup.get(i);
						
						// A group that section 0 no longer lists leaves the pending list and loses
						// its common flag; one still listed stays pending.
						if (!isCommonCoGroup(_coGroupID)) {
							removeFromRemovingList(_coGroupID);
							getViewData(_coGroupID).setIsCommonCoGroup(false);
						}					
					}
					
					break;
						
				case CoGroupSpPM.SUB_REFRESH_NORMAL: 
					// 刷新全部企业群：把_pm的数据刷到 列表中
					_size = _pm.getSpSize();
					if(_size > 0){
						for(int i=0; i<_size; i++){
							int _spID = _pm.getSpID(i);
							// The section is created before putViews, which rejects section IDs
							// not yet in m_list.
							putViewSp(_spID);
							putViews(_spID, _pm.getAllMember(i));
							CoGroupSpViewData _sp = (CoGroupSpViewData)getSpViewData(_spID);
							
							// 设置每组名
							switch(_spID){
								case 0:
									_sp.setName(_activity.getStringRes(R.string.common_group));
									break;
									
								case 1:
									_sp.setName(_activity.getStringRes(R.string.group));
									break;
									
								case 2:
									_sp.setName(_activity.getStringRes(R.string.visitor_group));
									break;
							
								case 3:
									_sp.setName(_activity.getStringRes(R.string.public_group_pc_game));
									break;
									
								case 4:
									_sp.setName(_activity.getStringRes(R.string.public_group_mobile_game));
									break;
									
								case 5:
									_sp.setName(_activity.getStringRes(R.string.public_group_work));
									break;
									
								case 6:
									_sp.setName(_activity.getStringRes(R.string.public_group_default));
									break;
									
								default :
									_sp.setName(_activity.getStringRes(R.string.unknow_group));
									break;
							}
							
							CCLog.d("CoGroupListFG ： SUB_REFRESH_ALL ： " + 
									"[" + i + "]: " + _sp.getName() + " spID=" + _spID 
									+ " size=" + _sp.getViewDataSize());
						}
						
						CCLog.d("刷新全部企业群");
					}
					
					// 继续：检查 公共企业群是否为空
					manageEmptyCommonCoGroup(_activity);					
					
					break;
				
				case CoGroupSpPM.SUB_REFRESH_PUBLIC_GROUP_SP:
					_size = _pm.getSpSize();
					// Only existing sections are refilled, since putViews skips unknown IDs; names
					// are set only for IDs 3 to 6.
					for (int i = 0; i < _size; ++i) {
						int _spID = _pm.getSpID(i);
						CoGroupSpViewData _sp = (CoGroupSpViewData)getSpViewData(_spID);
						
						if(_sp != null){
							_sp.removeAllViewData();
						}
						
						putViews(_spID, _pm.getAllMember(i));
						
						_sp = (CoGroupSpViewData)getSpViewData(_spID);
						if (_sp != null) {
							switch (_spID) {
							case 3:
								_sp.setName(_activity.getStringRes(R.string.public_group_pc_game));
								break;
								
							case 4:
								_sp.setName(_activity.getStringRes(R.string.public_group_mobile_game));
								break;
								
							case 5:
								_sp.setName(_activity.getStringRes(R.string.public_group_work));
								break;
								
							case 6:
								_sp.setName(_activity.getStringRes(R.string.public_group_default));
								break;
							}
						}
						
					}
				}
				
				
				// Runs after every sub-command, including unrecognised ones, so the section order
				// and count stay current before adapters redraw.
				manageSpList();
				
				if (m_adapter != null) {
					m_adapter.notifyDataSetChanged();
				} else {
					CCLog.d("CoGroupListFG m_adapter is null");
				}
				
				if (m_createDisGroupAdapter != null) {
					m_createDisGroupAdapter.notifyDataSetChanged();
				}
			}
			
		});
		
		//一个object变更
		_activity.addMessageHandler(2, new ListenerDispatcher.ListenerCallback(){
			
			@Override
			public void onMessage(Message _msg) {
				ObjectDataPM _pm = ObjectDataPM.genProcessMsg(_msg.getData());
				int _objNum = _pm.getObjectNum();
				for(int i=0;i<_objNum;i++){
					// Only type 3 objects are handled; other entries in the same message are
					// skipped.
					if(_pm.getType(i) == 3){
						int _gid = _pm.getCCObjectID(i);
						switch(_pm.getSubCMD()){
						case ObjectDataPM.SUB_UPDATE:
							CoGroupViewData _tmp = getViewData(_gid);
							_tmp.setName(_pm.getName(i));
							_tmp.setDefaultHead(_pm.getDefaultHead(i));
							_tmp.setMsgHintFlag(_pm.getMsgHintFlag(i));
							_tmp.setIsUserInMemberList(_pm.isUserInMemberList(i));
							_tmp.setIsFreeze(_pm.isFreeze(i));
							_tmp.setIsJoinIn(_pm.isJoinIn(i));
							// Marks the view initialised, so it counts as refreshed from now on.
							_tmp.setIsInit(true);
							
							if (m_adapter != null) {
								m_adapter.notifyDataSetChangedForOneItem(_tmp.getHashKey());
							}
							
							if (m_createDisGroupAdapter != null) {
								m_createDisGroupAdapter.notifyDataSetChanged();
							}
							
							break;
						case ObjectDataPM.SUB_DELETE:
							removeView(_gid);
							break;
						default:
							break;
						}
					}
				}
				// Besides any direct notifications above, a notify task for the department adapter
				// is queued through the activity after the whole batch.
				if(m_adapter != null){
					_activity.sendMessage(new CCNotifyDataSetChangeTask("CoGroupListFG", 
							m_adapter));
				}
			}

		});
		
		
		_activity.addMessageHandler(11, new ListenerDispatcher.ListenerCallback(){

			@Override
			public void onMessage(Message _msg) {
				CoGroupInfoPM pm = CoGroupInfoPM.genProcessMsg(_msg.getData());
				switch(pm.getSubCMD()){
				case CoGroupInfoPM.SUB_REFRESH_MSG_HINT_UI:
					int coGroupId = pm.getCoGroupId();
					boolean isUserInMemberList = pm.isUserInMemberList();
					int msgHintFlag = pm.getMsgHintFlag();
					
					CoGroupViewData cgvd = getViewData(coGroupId);
					cgvd.setIsUserInMemberList(isUserInMemberList);
					cgvd.setMsgHintFlag(msgHintFlag);
					
					break;
				}
				
				
				if (m_adapter != null){
					m_adapter.notifyDataSetChanged();
				}
				
				if (m_createDisGroupAdapter != null) {
					m_createDisGroupAdapter.notifyDataSetChanged();
				}
			}
			
		});
		
	}
	
	@Override
	public void clearList(){
		super.clearList();
		if(m_adapter != null){
			m_adapter.notifyDataSetChanged();
		}
		
		if(m_createDisGroupAdapter != null){
			m_createDisGroupAdapter.notifyDataSetChanged();
		}
	}
	
	public void manageEmptyCommonCoGroup(BaseActivity _act){
	}
	
	public void insertEmptyCommonCoGroup(BaseActivity _act){
	}
	
	public void removeEmptyCommonCoGroup(){
		// Expects section 0 to exist, since its result is used without a null check.
		CoGroupSpViewData _sp = (CoGroupSpViewData)(CoGroupSpViewData)getSpViewData(0);
		_sp.removeViewData(CoGroupViewData.EMPTY_COGROUP_ID);
		
		m_isCommonCoGroupEmpty = false;
	}
	
	public boolean isCommonCoGroupEmpty(){
		return m_isCommonCoGroupEmpty;
	}
	

	/**
	 * Re-inserts sections 0, 1 and 2, when present, at the front in ID order. If only 0 and 2
	 * exist, they take positions 0 and 1 and m_cogroupSpSize becomes 2.
	 */
	public void manageSpList(){
		int[] ids = new int[]{0, 1, 2};
		int _size = 0;
		
		for (int _i=0; _i<ids.length; _i++) {
			int _curID = ids[_i];
			
			if (m_list.containsKey(_curID)) {
				m_list.insert(_curID, _size, m_list.get(_curID));
				++_size;
			}
		}
		
		m_cogroupSpSize = _size;
		
		CCLog.d("CoGroupListFG, manageSpList, cogroupSpSize=" + m_cogroupSpSize
				+ ", listSize=" + m_list.size());
	}
	

	@Override
	public CCViewBaseGroupData<CoGroupViewData> getSpViewDataByPos(int _pos){
		// Shifts the position past the hidden sections and clamps it to the last one. With 3
		// hidden sections and 7 in all, position 2 becomes 5, and position 5 becomes 8, clamped to
		// 6.
		if (m_currentGroupType == 1) {
			_pos += m_cogroupSpSize;
			
			if (_pos >= m_list.size()) {
				// 位置越界
				_pos = m_list.size() - 1;
			}
		}
		
		return super.getSpViewDataByPos(_pos);
	}
	
	@Override
	public int getViewSpSize(){
		// With 7 sections and 3 hidden, 4 are reported.
		if (m_currentGroupType == 1) {
			return m_list.size() - m_cogroupSpSize;
		}
		return m_list.size();
	}
	
	public void setCurrentGroupType(int _curType) {
		// The adapter's open state is refreshed only when the type actually changes.
		if (m_currentGroupType != _curType) {
			m_currentGroupType = _curType;
			
			CCLog.d("CoGroupListFG, setCurrentGroupType, type=" + m_currentGroupType);
			if (m_adapter != null) {
				m_adapter.refreshCoGroupSpOpenState();
				m_adapter.notifyDataSetChanged();
			}
		}
	}
	
	public int getCurrentGroupType() {
		return m_currentGroupType;
	}
	
	public ArrayList<Integer> getRemovingFromCommonCoGroup () {
		return m_removingFromCommonCoGroup;
	}
	
	public void removeFromRemovingList(int _coGroupID) {
		// Integer.valueOf makes this remove the matching value rather than the element at that
		// index.
		m_removingFromCommonCoGroup.remove(Integer.valueOf(_coGroupID));
	}
	
	public void addIntoRemovingList(int _coGroupID) {
		m_removingFromCommonCoGroup.add(Integer.valueOf(_coGroupID));
	}
	
	public boolean isCommonCoGroup(int _coGroupID) {
		// Expects section 0 to exist; membership there is what defines a common group.
		CoGroupSpViewData _sp = (CoGroupSpViewData)(CoGroupSpViewData)getSpViewData(0);
		return _sp.containViewData(_coGroupID); 
	}

	public void bindCreateDisgroupAdapter(BaseAdapter _adAdapter) {
		m_createDisGroupAdapter = _adAdapter;
	}
}
