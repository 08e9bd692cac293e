/*
 * Holds the members being picked for a new discussion group, or for adding to an existing one, and
 * sends the request once picking is done. Selected keys are kept newest first in
 * m_selectedMemberHashKey and mirrored in the same order by m_viewList, whose view data come from
 * a cache that ObjectDataPM messages fill with profile fields. Bound adapters and horizontal list
 * views are paired by index, so they must be bound in the same order. createDisOrAddMember picks a
 * create or an add request by the flag from setCreateDisgroupType, and clean resets the selection,
 * target key and bindings.
 */
package com.norraVik.objmgr.foreground;


import com.norraVik.core.ListenerDispatcher;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.DisgroupAddMemberAdapter;
import com.norraVik.core.CCActivityControllerMsgHandler;
import com.norraVik.core.MainApp;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.HashList;
import com.norraVik.misc.SetList;
import com.norraVik.objects.CCobject;
import com.norraVik.objmgr.foreground.createDisgroup.CreateDisgroupMemberListFG;
import com.norraVik.processPM.DisGroupPM;
import com.norraVik.processPM.ObjectDataPM;
import com.norraVik.viewData.DisgroupMemberViewData;
import com.norraVik.widget.HorizontalListView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class CreateDiscroupOrAddMemberMgrFG {
	private MainApp m_mainApp = null;
	private DisgroupAddMemberAdapter m_selectedMemberAdapter = null;
	private List<BaseAdapter> m_listAdapter = null;
	private List<HorizontalListView> m_listHorizontalListViews = null;
	/**
	 * Caches one view data per hash key; entries are created on demand and kept until clean().
	 */
	private Hashtable<String, DisgroupMemberViewData> m_DisgroupFriendSpHash = null;
	private SetList<DisgroupMemberViewData> m_viewList = null;
	private List<String> m_selectedMemberHashKey = null;
	private CreateDisgroupMemberListFG m_memberListFG = null;
	private boolean m_isCreateDisgroup = false;
	/**
	 * Set when a create request is sent so repeated taps cannot send it again;
	 * setIsWaitForReply(false) clears it and also wipes the selection.
	 */
	private boolean m_isWaitForReply = false;
	
	/**
	 * Members already in the target group; m_memberAlreadyIn repeats their keys without duplicates
	 * for isInGroup and the size limit.
	 */
	private HashList<String, DisgroupMemberViewData> m_memberAlreadyInDisgroup = null;
	private ArrayList<String> m_memberAlreadyIn = null;
	
	private String m_disgroupHashKey = null;
	
	public CreateDiscroupOrAddMemberMgrFG(MainApp _mainApp) {
		m_mainApp = _mainApp;
		m_DisgroupFriendSpHash = new Hashtable<String, DisgroupMemberViewData>();
		m_selectedMemberHashKey = new ArrayList<String>();
		m_viewList = new SetList<DisgroupMemberViewData>();
		m_listAdapter = new ArrayList<BaseAdapter>();
		m_listHorizontalListViews = new ArrayList<HorizontalListView>();
		m_memberAlreadyInDisgroup = new HashList<String, DisgroupMemberViewData>();
		m_memberAlreadyIn = new ArrayList<String>();
	}
	
	public void setCreateDisgroupType(boolean _b){
		m_isCreateDisgroup = _b;
	}
	
	public boolean isCreateDisgroup(){
		return m_isCreateDisgroup;
		
	}
	
	public String getDisgroupHashKey(){
		return m_disgroupHashKey; 
	}
	
	public void setAddMemberDisgroupHashKey(String _disgroupHashKey){
		m_disgroupHashKey = _disgroupHashKey; 
	}
	
	public void setAddMemberDisHashKey(String _memberHashKey) {
		if(_memberHashKey != null) {
			addMember(_memberHashKey);
		}
	}
	
	/**
	 * The hash list takes every entry as given, while the key list skips keys it already holds, so
	 * isInGroup and the limit count each member once.
	 */
	public void setMembersAlreadyInDisGroup(SetList<DisgroupMemberViewData> _members) {
		CCLog.d("hhy dis memberIn size="+_members.getSize());
		for(int i=0; i<_members.getSize(); i++){
			m_memberAlreadyInDisgroup.append(_members.getByPosition(i).getHashKey(), _members.getByPosition(i));
			if(!m_memberAlreadyIn.contains(_members.getByPosition(i).getHashKey())){
				m_memberAlreadyIn.add(_members.getByPosition(i).getHashKey());
				CCLog.d("hhy dis memberIn hk="+_members.getByPosition(i).getHashKey());
			}
		}
	}
	
	public boolean isInGroup(String _hashKey) {
		return m_memberAlreadyIn.contains(_hashKey);
	}
	
	/**
	 * Ignores keys that are already selected and refuses new ones once 49 are selected, so at most
	 * 49 can be picked. New keys go to the front of both the key list and m_viewList, which keeps
	 * their positions aligned for removeMemberByPosition.
	 */
	public void addMember(String _hashkey){
		if(!m_selectedMemberHashKey.contains(_hashkey)){
			if(m_selectedMemberHashKey.size() >= 49){
				m_mainApp.showToast(m_mainApp.getString(R.string.create_group_members_greater_than_max));
			}else{
				m_selectedMemberHashKey.add(0, _hashkey);
				DisgroupMemberViewData _tmp = getDisGroupFriendSpObject(_hashkey);
				m_viewList.putFirst(_tmp);
				notifyAllAdapter();
			}
		}
	}
	
	public void removeMember(String _hashKey){
		if(m_selectedMemberHashKey.contains(_hashKey)){
			m_selectedMemberHashKey.remove(_hashKey);
			m_viewList.remove(getDisGroupFriendSpObject(_hashKey));
			notifyAllAdapter();
		}
	}
	
	/**
	 * Relies on both lists sharing one order, and a position at or past the end does nothing.
	 * Unlike removeMember it does not notify the adapters, so callers must do that themselves.
	 */
	public void removeMemberByPosition(int position) {
		if(m_viewList.getSize()>position){
			m_viewList.removeByPos(position);
			m_selectedMemberHashKey.remove(position);
		}
	}
	
	public void clean() {
		m_DisgroupFriendSpHash.clear();
		m_viewList.removeAll();
		m_selectedMemberHashKey.clear();
		m_memberAlreadyIn.clear();
		m_disgroupHashKey = null;
		m_listAdapter.clear();
		m_listHorizontalListViews.clear();
		m_memberListFG = null;
	}
	
	/**
	 * Creates and caches a view data on first use. Every call marks it uninitialised until
	 * handleObjectDataPM fills in its profile fields.
	 */
	public DisgroupMemberViewData getDisGroupFriendSpObject(String _hashKey){
		DisgroupMemberViewData _ret = m_DisgroupFriendSpHash.get(_hashKey);
		if(_ret == null) {
			_ret = new DisgroupMemberViewData(_hashKey);
			m_DisgroupFriendSpHash.put(_hashKey, _ret);
		}
		_ret.setIsInit(false);
		return _ret;
	}
	
	/**
	 * Creating needs at least two picked members and no pending create; the request carries
	 * numeric ids parsed from the keys, and the wait flag blocks a second send. Adding needs at
	 * least one member and sends the full keys, then closes this screen, opens the group detail
	 * screen and clears the state.
	 */
	public void createDisOrAddMember(BaseActivity _act) {
		CCLog.d("创建讨论组测试, isCreateDisgroup="+m_isCreateDisgroup+", size="+m_selectedMemberHashKey.size()+", isWaitForReply="+m_isWaitForReply);
			if(m_isCreateDisgroup){
				if(m_selectedMemberHashKey.size()<2){
					_act.showToast(_act.getStringRes(R.string.metion_member_not_enough));
					
				}else if(!m_isWaitForReply){
					DisGroupPM _pm = DisGroupPM.genProcessMsg(DisGroupPM.SUB_CREATE, m_disgroupHashKey);
					_pm.setMemberNum(m_selectedMemberHashKey.size());
					for(int i=0; i<m_selectedMemberHashKey.size(); i++){
						_pm.setMemberUID(i, CCobject.parseHashKeyID(m_selectedMemberHashKey.get(i)));
					}
					_act.sendMessage(_pm);
                    m_isWaitForReply = true;
				}
				
			}else{
				if(m_selectedMemberHashKey.size()<1){
					_act.showToast(_act.getStringRes(R.string.metion_no_member));
				}else{
					DisGroupPM _pm = DisGroupPM.genProcessMsg(DisGroupPM.SUB_ADD_MEMBER, m_disgroupHashKey);
					_pm.setMemberNum(m_selectedMemberHashKey.size());
					for(int i=0; i<m_selectedMemberHashKey.size(); i++){
						_pm.setMember(i, m_selectedMemberHashKey.get(i));
					}
					_act.sendMessage(_pm);
					_act.finishFadeOut();
					ActivitySwitcher.switchToDisGroupDetailActivity(_act, m_disgroupHashKey, 2);
					// clean runs last because it sets m_disgroupHashKey to null, and both calls
					// above still need that key.
					clean();
				}
			}
	}
	
	public DisgroupMemberViewData getViewDataByPosition(int position){
		return (m_viewList.getSize()>position)?(m_viewList.getByPosition(position)):null;
	}
	
	public int getMemberNum(){
		return m_viewList.getSize();
	}

	public void bindAdapter(BaseAdapter _adapter){
		m_listAdapter.add(_adapter);
	}
	
	public void removeAdatper(BaseAdapter _adapter) {
		m_listAdapter.remove(_adapter);
	}
	
	public boolean isAddToList(String _hashKey){
		return m_selectedMemberHashKey.contains(_hashKey);
	}
	
	/**
	 * The adapter at index i is paired with the list view at the same index, so each bound adapter
	 * needs a list view entry there, which may be null. The scroll brings the newest pick, kept at
	 * position 0, into view.
	 */
	public void notifyAllAdapter(){
		for(int i=0; i<m_listAdapter.size(); i++){
			m_listAdapter.get(i).notifyDataSetChanged();
			
			// 列表非空时滚回开头
			HorizontalListView lvHorizontalListView = m_listHorizontalListViews.get(i);
			if(lvHorizontalListView!=null){
				if(m_listAdapter.get(i).getCount() != 0){
					lvHorizontalListView.scrollTo(0);
				}
			}
		}
		
	}
	
	/**
	 * Only keys already in the cache are updated, and only name, heads and online state are
	 * copied. The adapters are notified once, after the batch.
	 */
	public void handleObjectDataPM(ObjectDataPM _pm) {
		int _objectNum = _pm.getObjectNum();
		for(int i=0; i<_objectNum; i++) {
			if(_pm.getType(i)==0) {
				switch (_pm.getSubCMD()) {
			 		case 3: 
						DisgroupMemberViewData viewData = m_DisgroupFriendSpHash.get(_pm.getHashKey(i));
						if(viewData != null) {
							viewData.setName(_pm.getName(i));
							viewData.setDefaultHead(_pm.getDefaultHead(i));
							viewData.setHeadFile(_pm.getSelfHead(i));
							viewData.setIsOnline(_pm.isOnline(i));
							viewData.setIsInit(true);
						}
					default:
						break;
				}
			}
		}
		notifyAllAdapter();
	}
	
	public void setMemberListFG(CreateDisgroupMemberListFG _memberListFG){
		this.m_memberListFG = _memberListFG;
	}
	
	
	/**
	 * Built lazily. On creation it is asked for the view data of each key already selected; the
	 * returned values are discarded, so these calls serve only their effect on the new list.
	 */
	public CreateDisgroupMemberListFG getMemberListFG(){
		if(m_memberListFG == null){
			m_memberListFG = new CreateDisgroupMemberListFG(this);
			for(int i=0; i<m_selectedMemberHashKey.size(); i++){
				m_memberListFG.getMemberViewDataByHashKey(m_selectedMemberHashKey.get(i));
			} 
		}
		return m_memberListFG;
	}

	public void setSelectedListViewOnItemClickListener(HorizontalListView m_addMemberlistViewSelected,final Button _btnDone) {
		m_addMemberlistViewSelected.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The key is read before removeMemberByPosition removes it. m_memberListFG must
				// already exist, for example from getMemberListFG.
				m_memberListFG.changeViewDataIsSelected(m_selectedMemberHashKey.get(arg2));
				CCLog.i("CreateDisgroupItemClick, hk="+m_selectedMemberHashKey.get(arg2));
				removeMemberByPosition(arg2);
				refreshBtnDoneUI(_btnDone);
				notifyAllAdapter();
			}
		});
		
	}
	
	public void registerBackGroundMsgHandlers(BaseActivity _act) {
		// Messages with id 2 carry an ObjectDataPM bundle and are routed to handleObjectDataPM.
		_act.addMessageHandler(2, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message _msg) {
				ObjectDataPM _pm = ObjectDataPM.genProcessMsg(_msg.getData());
				handleObjectDataPM(_pm);
			}
		});
	}

	public void removeMembers(HashList<String, DisgroupMemberViewData> viewDataList) {
		for( int i=0; i< viewDataList.size(); i++){
			removeMember(viewDataList.keyAt(i));
		}
	}

	public boolean IsWaitForReply() {
		return m_isWaitForReply;
	}

	/**
	 * Passing false clears all selection state through clean, not just the flag.
	 */
	public void setIsWaitForReply(boolean m_isWaitForReply) {
		this.m_isWaitForReply = m_isWaitForReply;

		if(m_isWaitForReply == false)
		{
			//----------------------------清空数据-------------------
			clean();

		}
	}
	
	/**
	 * With 3 picked, the label becomes the done text followed by (3) on the active background.
	 * With none picked, it shows the plain text on the disabled background.
	 */
	public void refreshBtnDoneUI(Button _btnDone){
		if(m_selectedMemberHashKey.size()>0){
			_btnDone.setText(m_mainApp.getString(R.string.done) + "("+m_selectedMemberHashKey.size()+")");
			_btnDone.setBackgroundResource(R.drawable.cc_btn_light_blue);
			
		}else{
			_btnDone.setText(m_mainApp.getString(R.string.done));
			_btnDone.setBackgroundResource(R.drawable.cc_btn_lightblue_enabled_false);
			
		}
	}
	
	/**
	 * Counts existing plus picked members; for example, 40 already in and 9 picked gives 49, which
	 * already counts as reaching the limit.
	 */
	public boolean isAddedMembersGreaterThanMax() {
		if (m_memberAlreadyIn.size()+m_selectedMemberHashKey.size()>=49) {
			return true;
		}
		return false;
	}
	
	public void bindListView(HorizontalListView _addMemberlistViewSelected) {
		m_listHorizontalListViews.add(_addMemberlistViewSelected);
	}

}
