/*
 * Keeps the member list of one co-group for a plain adapter: member hash keys in server order, a
 * pool of view data keyed by hash key, and a separate "at" list whose keys drive each member's
 * checked flag. handleCoGroupInfoPM rebuilds the keys and prunes the pool, handleObjectDataPM
 * copies profile fields into pooled entries, and upadteCheckedState syncs checked flags with the
 * at list. Each of these notifies the adapter only if one was set through bindActivity. setAtList
 * must run before the at-list methods, which use m_atList directly.
 */
package com.norraVik.objmgr.foreground;

import android.widget.BaseAdapter;

import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.HashList;
import com.norraVik.objects.CCobject;
import com.norraVik.processPM.ObjectDataPM;
import com.norraVik.viewData.CoGroupMemberViewData;

import java.util.ArrayList;
import java.util.LinkedList;

public class CoGroupMemberListFG implements BaseListFGInterface{
	/**
	 * Holds one view data per member key; clean() leaves it intact so entries are reused when the
	 * next member list arrives.
	 */
	private HashList<String, CoGroupMemberViewData> m_memberViewDatePoolFG = null;

	private BaseAdapter m_adapter = null;
	private LinkedList<String> m_memberIdList = null;
	private ArrayList<String> m_atList = null;

 	public CoGroupMemberListFG(){
		m_memberViewDatePoolFG = new HashList<String, CoGroupMemberViewData>();
		m_memberIdList = new LinkedList<String>();
	}

	@Override
	public void registerBackGroundMsgHandlers(BaseActivity _activity){
		
	}
	
	@Override
	public void clean(){
		m_memberIdList.clear();
	}

	public void bindActivity(BaseAdapter _adapter) {
		m_adapter = _adapter;
	}

	/**
	 * Keys are built with type 0, so member id 7 becomes CCobject.makeHashKey(0, 7). The pool
	 * gains entries only for unseen keys, so profile data already loaded for returning members is
	 * kept.
	 */
	public void handleCoGroupInfoPM(int[] _memberIdList){
		this.clean();
		LinkedList<Integer> _newMemberID = new LinkedList<Integer>();
		for(int i=0; i<_memberIdList.length; i++){
			int memberId = _memberIdList[i];
			_newMemberID.add(memberId);
			String vdHashKey = CCobject.makeHashKey(0, memberId);
			m_memberIdList.add(vdHashKey);
			if(!m_memberViewDatePoolFG.containsKey(vdHashKey)){
				CoGroupMemberViewData vd = new CoGroupMemberViewData(vdHashKey);
				m_memberViewDatePoolFG.append(vdHashKey, vd);
			}
		}
		// Drops pooled entries whose id is not in the new list. After removeAt the next entry
		// shifts into index _i, so _i is stepped back to check it: with pool [a, b, c] and b gone,
		// c moves to index 1 and is checked on the next pass.
		for(int _i=0; _i<m_memberViewDatePoolFG.size(); _i++){
			if(!_newMemberID.contains(m_memberViewDatePoolFG.getAt(_i).getID())){
				m_memberViewDatePoolFG.removeAt(_i);
				_i--;
			}
		}
		if(m_adapter != null) {
			m_adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Only type 0 objects under sub-command 3 are applied, and keys with no pooled entry are
	 * skipped. The adapter is notified once, after the whole batch.
	 */
	public void handleObjectDataPM(ObjectDataPM _pm){
		int _objNum = _pm.getObjectNum();
		for(int i=0; i<_objNum; i++){
			int type = _pm.getType(i);
			if (type == 0) {
				// 仅仅是更新viewdata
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
						}
						break;
					default:
						break;
				}
			}
		}
		if(m_adapter != null) {
			m_adapter.notifyDataSetChanged();
		}
	}
	
	public void clearList(){
		m_memberIdList.clear();
		m_memberViewDatePoolFG.clear();
		if(m_adapter != null) {
			m_adapter.notifyDataSetChanged();
		}
	}
	
	public CoGroupMemberViewData get(int _pos){
		return m_memberViewDatePoolFG.getAt(_pos);
	}

	/**
	 * Counts member keys, not pool entries.
	 */
	public int size(){
		return m_memberIdList.size();
	}
	
	public boolean isContainMenber(String _hashkey){
		return m_memberIdList.contains(_hashkey);
	}
	
	private CoGroupMemberViewData getViewData(String _hashKey){
		return m_memberViewDatePoolFG.get(_hashKey);
	}
	
	public void setAtList(ArrayList<String> _atList){
		m_atList = _atList;
	}
	
	public ArrayList<String> getAtList(){
		return m_atList;
	}
	
	/**
	 * Adds a key only if it is a current member and not already listed, so the at list holds no
	 * duplicates.
	 */
	public void addAtMemver(String hashKey){
		if(m_memberIdList.contains(hashKey) && !m_atList.contains(hashKey)){
			m_atList.add(hashKey);
		}
	}
	
	public void removeAtMember(String hashkey){
		m_atList.remove(hashkey);
	}
	
	public int getAtSize(){
		return m_atList.size();
	}
	
	/**
	 * Each listed member's checked flag is set from the at list. The adapter is notified every
	 * time a flag actually flips, so a batch with several changes notifies several times and one
	 * with none does not notify.
	 */
	public void upadteCheckedState(){
		for(String memeberHashkey : m_memberIdList){
			CoGroupMemberViewData memViewData = this.getViewData(memeberHashkey);
			if(memViewData != null){
				boolean originalState = memViewData.isChecked();
				if(m_atList.contains(memeberHashkey)){
					memViewData.setChecked(true);
				}else{
					memViewData.setChecked(false);
				}
				if(memViewData.isChecked()!=originalState){
					if(m_adapter != null) {
						m_adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
}
