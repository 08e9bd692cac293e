/*
 * Keeps the co-group member list that a TransponderListAdapter shows, filled from replies to a
 * CoGroupSpPM request. Each entry is the view data object owned by the shared
 * TransponderSelectedFG, so a name or head change made there shows up in this list too.
 * notifyBGRefreshAll sends the first request. registerBackGroundMsgHandlers must already be in
 * place, or no reply is ever stored and later refresh notices are ignored. Object-data messages
 * update the shared view data, and every handled message ends by asking the adapter to redraw.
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
import com.norraVik.processPM.CoGroupSpPM;
import com.norraVik.processPM.ObjectDataPM;
import com.norraVik.viewData.CCViewData;
import com.norraVik.viewData.TransponderMemberViewData;

public class TransponderCoGroupFG {
	private TransponderSelectedFG m_selectedFG = null;
	/**
	 * Rebuilt from scratch on each member reply, in the order the reply lists the hashkeys.
	 */
	private HashList<String, TransponderMemberViewData> m_coGroupList = null;
	private TransponderListAdapter m_coGroupAdapter = null;
	
	/**
	 * False until the first member reply arrives. While false, notifyBGRefreshAll sends a request
	 * and SUB_REFRESH_ALL is ignored. Once true, notifyBGRefreshAll does nothing and
	 * SUB_REFRESH_ALL triggers the re-request instead.
	 */
	private boolean m_isRefreshCoGroup = false;

	public TransponderCoGroupFG(MainApp _app) {
		this.m_selectedFG = _app.getTransponderSelectedFG();
		this.m_coGroupList = new HashList<String, TransponderMemberViewData>();
	}

	
	// ====================================================
    // initialize
	// ====================================================
	public HashList<String, TransponderMemberViewData> getCoGroupList() {
		return this.m_coGroupList;
	}
	
	public void setCoGroupAdapter(TransponderListAdapter _adapter) {
		this.m_coGroupAdapter = _adapter;
	}
	
	public void notifyBGRefreshAll(BaseActivity _act) {
		CCLog.d("TransponderRecentlyFG, notifyBGRerfreshAll");
    	// 刷新数据
    	if (!this.m_isRefreshCoGroup) {
    		notifyBGRefreshCoGroup(_act);
    	}    	
	}

    private void notifyBGRefreshCoGroup(BaseActivity _act) {
    	CoGroupSpPM _pm = CoGroupSpPM.genProcessMsg(CoGroupSpPM.SUB_GET_TRANSPONDER_MEMBERS);
    	_act.sendMessage(_pm);
    }
    
	/**
	 * Delegates to the shared TransponderSelectedFG, so every list that asks for the same hashkey
	 * gets the same object.
	 */
	public TransponderMemberViewData getMemberViewData(String _hashkey) {
		return this.m_selectedFG.getMemberViewData(_hashkey);
	}
	
    /**
     * Does nothing until setCoGroupAdapter has been called, so replies that arrive earlier update
     * the data without redrawing.
     */
    public void notifyDataSetChanged() {
    	if (this.m_coGroupAdapter != null) {
    		this.m_coGroupAdapter.notifyDataSetChanged();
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
		    	// Subcommands other than these two fall through to the redraw below and change no
		    	// data.
		    	switch (_pm.getSubCMD()) {
		    	case CoGroupSpPM.SUB_REFRESH_ALL:
		    		if (TransponderCoGroupFG.this.m_isRefreshCoGroup) {
		        		notifyBGRefreshCoGroup(_activity);
		    		}
		    		break;
		    	case CoGroupSpPM.SUB_GET_TRANSPONDER_MEMBERS:
		    		// Set before the list is filled, so a later refresh notice re-requests instead
		    		// of being dropped.
		    		TransponderCoGroupFG.this.m_isRefreshCoGroup = true;
		    		// Clearing first means members missing from the reply disappear from the list.
		    		TransponderCoGroupFG.this.m_coGroupList.clear();
		    		int _size = _pm.getCoGroupSize();
					for (int _i=0; _i<_size; _i++) {	
						String _hashkey = _pm.getCoGroupHashkey(_i);
						TransponderMemberViewData _viewData = getMemberViewData(_hashkey);
		    			m_coGroupList.append(_hashkey, _viewData);
					}
					CCLog.d("TransponderListFG CoGroupSpPM.SUB_GET_TRANSPONDER_MEMBERS size=" + _size);
		    		break;
		    	}
		    	// Runs after every subcommand, including a refresh that only sent a new request.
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
		    		CCViewData _viewData = TransponderCoGroupFG.this.m_selectedFG.getMemberViewDataIfExist(_pm.getHashKey(i));
		    		// A hashkey with no view data is skipped. Later entries are still applied.
		    		if (_viewData == null) {
		    			continue;
		    		}
		    		// Type 0 also updates the head image fields. Types 1 to 3 update only the
		    		// name, and any other type changes nothing but still marks no data as
		    		// initialised.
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
