/*
 * Builds the friend-group tree that a TransponderTreeAdapter shows. Each group is a
 * TransponderSpViewData holding its members' shared TransponderMemberViewData. Group objects are
 * cached in m_hash by hashkey, so a refresh reuses the same group object, clears its members and
 * refills them. The first SUB_GET_TRANSPONDER_MEMBERS reply sets the refresh flag. After that, any
 * of five friend-group change notices makes the handler request the whole tree again rather than
 * patch it. Object-data messages update member view data held by TransponderSelectedFG, not the
 * group names.
 */
package com.norraVik.objmgr.foreground.transponder;


import com.norraVik.core.ListenerDispatcher;
import android.os.Message;

import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.transponder.TransponderTreeAdapter;
import com.norraVik.core.CCActivityControllerMsgHandler;
import com.norraVik.core.MainApp;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.HashList;
import com.norraVik.objects.CCobject;
import com.norraVik.processPM.FriendSpPM;
import com.norraVik.processPM.ObjectDataPM;
import com.norraVik.viewData.CCViewData;
import com.norraVik.viewData.TransponderMemberViewData;
import com.norraVik.viewData.TransponderSpViewData;

import java.util.Hashtable;

public class TransponderFriendFG {
	private TransponderSelectedFG m_selectedFG = null;
	/**
	 * Grows only. A group dropped from m_friendList on a refresh stays here and is reused if its
	 * ID comes back.
	 */
	private Hashtable<String, CCViewData> m_hash = null;
	/**
	 * Top level of the tree, in reply order, rebuilt on each member reply.
	 */
	private HashList<String, TransponderSpViewData> m_friendList = null;
	private TransponderTreeAdapter m_friendAdapter = null;
	
	/**
	 * Before the first reply, change notices are ignored and notifyBGRefreshAll sends the request.
	 * After it, the roles swap.
	 */
	private boolean m_isRefreshFriend = false;

	public TransponderFriendFG(MainApp _app) {
		this.m_selectedFG = _app.getTransponderSelectedFG();
		this.m_hash = new Hashtable<String, CCViewData>();
		this.m_friendList = new HashList<String, TransponderSpViewData>();
	}

	
	// ====================================================
    // initialize
	// ====================================================
	public HashList<String, TransponderSpViewData> getfriendList() {
		return this.m_friendList;
	}
	
	public void setFriendAdapter(TransponderTreeAdapter _adapter) {
		this.m_friendAdapter = _adapter;
	}
	
	public void notifyBGRefreshAll(BaseActivity _act) {
		CCLog.d("TransponderFriendFG, notifyBGRerfreshAll, flag=" + this.m_isRefreshFriend);
    	// 刷新数据
    	if (!this.m_isRefreshFriend) {
    		notifyBGRefreshFriend(_act);
    	}    	
	}
	
    private void notifyBGRefreshFriend(BaseActivity _act) {
    	FriendSpPM _pm = FriendSpPM.genProcessMsg(FriendSpPM.SUB_GET_TRANSPONDER_MEMBERS);
    	_act.sendMessage(_pm);
    }
    
	public TransponderMemberViewData getMemberViewData(String _hashkey) {
		return this.m_selectedFG.getMemberViewData(_hashkey);
	}
	
	/**
	 * The cast holds because only this method puts values into m_hash, and it only puts
	 * TransponderSpViewData. A miss creates and caches a new group, so the result is never null.
	 */
	public TransponderSpViewData getSpViewData(String _hashkey) {
		TransponderSpViewData _tmp = (TransponderSpViewData) this.m_hash.get(_hashkey);
		if (_tmp == null) {
			_tmp = new TransponderSpViewData(_hashkey);
			this.m_hash.put(_hashkey, _tmp);
		}
		
		return _tmp;
	}
	
    public void notifyDataSetChanged() {
    	// Logs the list size when an adapter is set, or "null" when it is not.
    	CCLog.d("TransponderFriendFG, notify, adapter=" + ((this.m_friendAdapter == null) ? "null" : this.m_friendList.size()));
    	if (this.m_friendAdapter != null) {
    		this.m_friendAdapter.notifyDataSetChanged();
    	}
    }	

    
	// ====================================================
    // 注册BackGroundProcess消息侦听器
	// ====================================================
	public void registerBackGroundMsgHandlers(final BaseActivity _activity) {
    	// Friend数据
		_activity.addMessageHandler(3, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message backgroundMsge) {
				FriendSpPM _pm = FriendSpPM.genProcessMsg(backgroundMsge.getData());
		    	switch (_pm.getSubCMD()) {
		    	// Insert, delete, move-member and full-refresh notices are all handled the same
		    	// way. Each re-requests the full tree, and only once the first reply has been
		    	// loaded.
		    	case FriendSpPM.SUB_INSERT_FRIEND_SP:
		    	case FriendSpPM.SUB_DELETE_FRIEND_SP:
		    	case FriendSpPM.SUB_REFRESH_ALL:
		    	case FriendSpPM.SUB_REMOVE_FRIEND_FROM_SP:
		    	case FriendSpPM.SUB_INSERT_FRIEND_INTO_SP:
		    		if (TransponderFriendFG.this.m_isRefreshFriend) {
		        		notifyBGRefreshFriend(_activity);
		    		}
		    		break;
		    	case FriendSpPM.SUB_GET_TRANSPONDER_MEMBERS:
		    		TransponderFriendFG.this.m_isRefreshFriend = true;
		    		TransponderFriendFG.this.m_friendList.clear();
		    		int _size = _pm.getSpSize();
					for (int _i=0; _i<_size; _i++) {
						// Group hashkeys use type 100, while member hashkeys below use type 0, so
						// a group and a member with the same numeric ID get different keys.
						String _hashkey = CCobject.makeHashKey(100, _pm.getSpID(_i));
						TransponderSpViewData _spViewData = getSpViewData(_hashkey);
		    			m_friendList.append(_hashkey, _spViewData);
		    			_spViewData.setName(_pm.getName(_i));
		    			_spViewData.setIsInit(true);
		    			
		    			// The cached group keeps its old members, so they must be cleared before
		    			// the reply's member IDs are added. Otherwise a refresh would leave stale
		    			// or repeated entries.
		    			_spViewData.removeAllViewData();
		    			
		    			int[] _memberIDs = _pm.getAllMemberID(_i);
		    			// A null member array leaves the group present but empty.
		    			if (_memberIDs != null) {
							for (int _j=0; _j<_memberIDs.length; _j++) {
								String _memberHashkey = CCobject.makeHashKey(0, _memberIDs[_j]);
				    			TransponderMemberViewData _viewData = TransponderFriendFG.this.getMemberViewData(_memberHashkey);
	    						// Members are stored under the view data's own ID, in reply order,
	    						// and are the same objects that TransponderSelectedFG hands out.
	    						_spViewData.addViewDataBack(_viewData.getID(), _viewData);
							}
		    			}
						CCLog.d("TransponderListFG FriendSpPM.SUB_REFRESH_ALL_SP_AND_MEMBER [" + _i + "] " + _spViewData.getName() + " size=" + _spViewData.getViewDataSize());
					}
					CCLog.d("TransponderListFG FriendSpPM.SUB_REFRESH_ALL_SP_AND_MEMBER num=" + _size);
		    		break;
		    	}
		    	notifyDataSetChanged();
			}
    	});
    	
    	// 更新对象信息
        _activity.addMessageHandler(2, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message _msg) {
		    	ObjectDataPM _pm = ObjectDataPM.genProcessMsg(_msg.getData());
		    	
		    	int _objNum = _pm.getObjectNum();
		    	for (int i=0; i<_objNum; i++) {
		    		// Only member view data already known to TransponderSelectedFG is updated. The
		    		// group objects in m_hash are not touched here.
		    		CCViewData _viewData = TransponderFriendFG.this.m_selectedFG.getMemberViewDataIfExist(_pm.getHashKey(i));
		    		// A hashkey with no view data is skipped. Later entries are still applied.
		    		if (_viewData == null) {
		    			continue;
		    		}
		    		switch (_pm.getType(i)) {
		    		case 0:
		    			_viewData.setName(_pm.getName(i));
		    			_viewData.setDefaultHead(_pm.getDefaultHead(i));
		    			_viewData.setHeadFile(_pm.getSelfHead(i));
		    			_viewData.setIsInit(true);
		    			break;
		    		case 1:
		    			_viewData.setName(_pm.getName(i));
		    			_viewData.setIsInit(true);
		    			break;
		    		case 2:
		    			_viewData.setName(_pm.getName(i));
		    			_viewData.setIsInit(true);
		    			break;
		    		case 3:
		    			_viewData.setName(_pm.getName(i));
		    			_viewData.setIsInit(true);
		    			break;
		    		}
		    	}
		    	// Redraws the tree even when every entry was skipped.
		    	notifyDataSetChanged();
			}        	
        });
	}
}
