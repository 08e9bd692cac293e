/*
 * Keeps the discussion-group list that a TransponderListAdapter shows, built from the reply to a
 * SUB_REFRESH_DISGROUP request. That subcommand is both the request and the reply, and the reply
 * carries group IDs and names. Each entry is the shared view data from TransponderSelectedFG,
 * keyed by a hashkey built from type 2 and the group ID. The name from the reply is written onto
 * that shared object. Once the first reply has arrived, notifyBGRefreshAll no longer sends
 * requests, and no handler here sends a new one.
 */
package com.norraVik.objmgr.foreground.transponder;


import com.norraVik.core.ListenerDispatcher;
import android.os.Message;

import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.transponder.TransponderListAdapter;
import com.norraVik.core.CCActivityControllerMsgHandler;
import com.norraVik.core.MainApp;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.HashList;
import com.norraVik.objects.CCobject;
import com.norraVik.processPM.CoGroupSpPM;
import com.norraVik.processPM.ObjectDataPM;
import com.norraVik.viewData.CCViewData;
import com.norraVik.viewData.TransponderMemberViewData;

public class TransponderDisGroupFG {
	private TransponderSelectedFG m_selectedFG = null;
	private HashList<String, TransponderMemberViewData> m_disGroupList = null;
	private TransponderListAdapter m_disGroupAdapter = null;
	
	/**
	 * Becomes true on the first reply and never goes back to false, so the list is requested at
	 * most once through notifyBGRefreshAll.
	 */
	private boolean m_isRefreshDisGroup = false;

	public TransponderDisGroupFG(MainApp _app) {
		this.m_selectedFG = _app.getTransponderSelectedFG();
		this.m_disGroupList = new HashList<String, TransponderMemberViewData>();
	}

	
	// ====================================================
    // initialize
	// ====================================================
	public HashList<String, TransponderMemberViewData> getDisGroupList() {
		return this.m_disGroupList;
	}
	
	public void setDisGroupAdapter(TransponderListAdapter _adapter) {
		this.m_disGroupAdapter = _adapter;
	}
	
	public void notifyBGRefreshAll(BaseActivity _act) {
		CCLog.d("TransponderDisGroupFG, notifyBGRerfreshAll, flag=" + this.m_isRefreshDisGroup);
    	// 刷新数据
    	if (!this.m_isRefreshDisGroup) {
    		notifyBGRefreshDisGroup(_act);
    	}    	
	}

    /**
     * The same subcommand comes back in the reply handled under message type 4.
     */
    private void notifyBGRefreshDisGroup(BaseActivity _act) {
    	CoGroupSpPM _pm = CoGroupSpPM.genProcessMsg(CoGroupSpPM.SUB_REFRESH_DISGROUP);
    	_act.sendMessage(_pm);
    }
    
	public TransponderMemberViewData getMemberViewData(String _hashkey) {
		return this.m_selectedFG.getMemberViewData(_hashkey);
	}
	
    /**
     * Does nothing until setDisGroupAdapter has been called.
     */
    public void notifyDataSetChanged() {
    	if (this.m_disGroupAdapter != null) {
    		this.m_disGroupAdapter.notifyDataSetChanged();
    	}
    }	

    
	// ====================================================
    // 注册BackGroundProcess消息侦听器
	// ====================================================
	public void registerBackGroundMsgHandlers(final BaseActivity _activity) {
    	// Group数据
		_activity.addMessageHandler(4, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message backgroundMsge) {
				CoGroupSpPM _pm = CoGroupSpPM.genProcessMsg(backgroundMsge.getData());
		    	switch (_pm.getSubCMD()) {
		    	case CoGroupSpPM.SUB_REFRESH_DISGROUP:
		    		// Set before the rebuild. Because this handler has no refresh-notice case, the
		    		// flag only stops notifyBGRefreshAll from requesting the list again.
		    		TransponderDisGroupFG.this.m_isRefreshDisGroup = true;
		    		// The list is replaced wholesale, so a group missing from the reply is
		    		// dropped.
		    		TransponderDisGroupFG.this.m_disGroupList.clear();
		    		int _size = _pm.getGroupSize();
					for (int _i=0; _i<_size; _i++) {
						int _gid = _pm.getGroupID(_i);
						String _name = _pm.getGroupName(_i);
						
						// For example, group ID 7 produces the same hashkey that makeHashKey(2, 7)
						// gives anywhere else. That shared key is what lets an object-data update
						// for this group reach the entry.
						String _hashkey = CCobject.makeHashKey(2, _gid);
						TransponderMemberViewData _viewData = getMemberViewData(_hashkey);
						// The reply's group name overwrites any name already stored on the shared
						// view data.
						_viewData.setName(_name);
						m_disGroupList.append(_hashkey, _viewData);
					}
					CCLog.d("TransponderDisGroupFG 讨论组刷新， size=" + _size);
		    		break;
		    	}
		    	// Runs for every type 4 message, even ones with another subcommand.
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
		    		CCViewData _viewData = TransponderDisGroupFG.this.m_selectedFG.getMemberViewDataIfExist(_pm.getHashKey(i));
		    		// A hashkey with no view data is skipped. Later entries are still applied.
		    		if (_viewData == null) {
		    			continue;
		    		}
		    		// Only type 0 carries head image data. Types 1 to 3 change only the name.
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
		    	notifyDataSetChanged();
			}        	
        });    	
    	
	}
}
