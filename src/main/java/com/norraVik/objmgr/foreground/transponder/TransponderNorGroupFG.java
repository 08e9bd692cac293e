/*
 * Keeps the normal-group list for the transponder picker and asks the background for it once,
 * through notifyBGRefreshAll. View data is not stored here; it comes from the
 * TransponderSelectedFG that MainApp hands to the constructor, so group entries are the same
 * objects used there. The CoGroupSpPM handler rebuilds the list from a reply, and the ObjectDataPM
 * handler updates names and heads of objects that are already cached. Both handlers end by
 * refreshing the group adapter.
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

/**
 * Holds the normal group list of the transponder page; view data is shared with TransponderSelectedFG
 */
public class TransponderNorGroupFG {
	// private member
	private TransponderSelectedFG m_selectedFG = null;
	private HashList<String, TransponderMemberViewData> m_norGroupList = null;
	private TransponderListAdapter m_norGroupAdapter = null;
	/**
	 * Set on the first full reply and never cleared here. Unlike the other list pages, no change
	 * message triggers a new request, so the list is fetched once per instance.
	 */
	private boolean m_isRefreshNorGroup = false;

	public TransponderNorGroupFG(MainApp _app) {
		// This object must already exist in MainApp, since every view data lookup below goes
		// through it.
		m_selectedFG = _app.getTransponderSelectedFG();
		m_norGroupList = new HashList<String, TransponderMemberViewData>();
	}

	// ---------- getter and setters ----------
	public HashList<String, TransponderMemberViewData> getNorGroupList() {
		return m_norGroupList;
	}

	public void setNorGroupAdapter(TransponderListAdapter _adapter) {
		this.m_norGroupAdapter = _adapter;
	}

	// ---------- background msg processing and handling functions ----------
	public void notifyBGRefreshAll(BaseActivity _act) {
		CCLog.d("TransponderRecentlyFG, notifyBGRerfreshAll");
		// Once a reply has arrived, later calls send nothing.
		if (!m_isRefreshNorGroup) {
			notifyBGRefreshNorGroup(_act);
		}
	}

	// ---------- notify backgrounds to refresh these lists: ----------
	private void notifyBGRefreshNorGroup(BaseActivity _act) {
		CoGroupSpPM _pm = CoGroupSpPM.genProcessMsg(CoGroupSpPM.SUB_REFRESH_NORMAL_GROUP);
		_act.sendMessage(_pm);
	}

	// ---------- ViewData getter ----------
	public TransponderMemberViewData getMemberViewData(String _hashkey) {
		return m_selectedFG.getMemberViewData(_hashkey);
	}

	public void notifyDataSetChanged() {
		if (m_norGroupAdapter != null) {
			m_norGroupAdapter.notifyDataSetChanged();
		}
	}

	// ---------- register background msg handlers ----------
	public void registerBackGroundMsgHandlers(final BaseActivity _activity) {
		// --------------------- CoGroupSpPM ---------------------
		_activity.addMessageHandler(4, new ListenerDispatcher.ListenerCallback() {
			public void onMessage(Message _msg) {
				CoGroupSpPM _pm = CoGroupSpPM.genProcessMsg(_msg.getData());
				switch (_pm.getSubCMD()) {
					// The list is rebuilt from the reply in order. Each group key is built with 1
					// as the first argument to makeHashKey, and the name from the reply is written
					// straight onto the shared view data.
					case CoGroupSpPM.SUB_REFRESH_NORMAL_GROUP: {
						m_isRefreshNorGroup = true;
						m_norGroupList.clear();
						int _size = _pm.getGroupSize();
						for (int _i = 0; _i < _size; _i++) {
							int _gid = _pm.getGroupID(_i);
							String _name = _pm.getGroupName(_i);
							String _hashkey = CCobject.makeHashKey(1, _gid);
							TransponderMemberViewData _viewData = getMemberViewData(_hashkey);
							_viewData.setName(_name);
							m_norGroupList.append(_hashkey, _viewData);
						}
					}
					break;
					// Other CoGroupSpPM sub-commands change nothing here, but they still refresh
					// the adapter.
					default:
						break;
				}
				notifyDataSetChanged();
			}
		});

		// --------------------- ObjectDataPM ---------------------
		_activity.addMessageHandler(2, new ListenerDispatcher.ListenerCallback() {
			public void onMessage(Message _msg) {
				ObjectDataPM _pm = ObjectDataPM.genProcessMsg(_msg.getData());
				int _objNum = _pm.getObjectNum();
				for (int i = 0; i < _objNum; i++) {
					// Uses the lookup that does not create entries, so objects unknown to the
					// shared table are skipped.
					CCViewData _viewData = m_selectedFG.getMemberViewDataIfExist(_pm.getHashKey(i));
					if (_viewData == null) {
						continue;
					}
					switch (_pm.getType(i)) {
						// Type 0 sets name, default head and head file. Types 1 to 3 set only the
						// name, and other types are ignored.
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
