/*
 * Builds the list of sp entries shown in ChangeFriendSpActivity. m_spList holds sp hash keys with
 * names in order. setList turns it into display view data in m_viewList. Handlers for messages 2
 * and 3 keep the names and entries current. setActivity must be called before setList runs,
 * because setList reads the current or pending sp key from the activity's view.
 */
package com.norraVik.objmgr.foreground;


import com.norraVik.core.ListenerDispatcher;
import android.os.Message;
import android.widget.BaseAdapter;

import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.ChangeFriendSpActivity;
import com.norraVik.core.CCActivityControllerMsgHandler;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.HashList;
import com.norraVik.misc.SetList;
import com.norraVik.objects.CCobject;
import com.norraVik.processPM.FriendSpPM;
import com.norraVik.processPM.ObjectDataPM;
import com.norraVik.task.CCNotifyDataSetChangeTask;
import com.norraVik.viewData.CCFriendSpViewData;

import java.util.Hashtable;

public class ChangeFriendSPListFG implements BaseListFGInterface {

	/**
	 * Caches view data by sp hash key, so each rebuild reuses the same objects.
	 */
	private Hashtable<String, CCFriendSpViewData> m_DisgroupFriendSpHash = null;
	private SetList<CCFriendSpViewData> m_viewList = null;
	private BaseAdapter m_adapter = null;

	private ChangeFriendSpActivity m_act = null;

	/**
	 * m_viewList is rebuilt from this list in the same order, so display positions match
	 * getSpHashKeyByPosition and getSpNameByPosition.
	 */
	private HashList<String, String> m_spList = null;

	public ChangeFriendSPListFG() {
		m_DisgroupFriendSpHash = new Hashtable<String, CCFriendSpViewData>();
		m_viewList = new SetList<CCFriendSpViewData>();
		m_spList = new HashList<String, String>();
	}

	public CCFriendSpViewData getDisGroupFriendSpObject(String _hashKey) {
		CCFriendSpViewData _ret = m_DisgroupFriendSpHash.get(_hashKey);
		if (_ret == null) {
			_ret = new CCFriendSpViewData(_hashKey);
			m_DisgroupFriendSpHash.put(_hashKey, _ret);
		}
		_ret.setIsInit(false);
		return _ret;

	}

	public void reFresshList() {
		setList();
		if (m_adapter != null) {
			m_adapter.notifyDataSetChanged();
		}
	}

	private void setList() {
		m_viewList.removeAll();
		int _size = m_spList.size();

		String _friSpHashkey;
		// While sending, the pending key is marked as sending and no entry is chosen; otherwise
		// the current key is marked as chosen.
		boolean _isSending = m_act.getView().getIsSending();

		if (_isSending) {
			_friSpHashkey = m_act.getView().getTmpSpHashkey();
		} else {
			_friSpHashkey = m_act.getView().getSpHashkey();
		}

		CCLog.d("ChangeFriendSPListFG, setList, oriSpHk=" + _friSpHashkey);

		for (int i = 0; i < _size; i++) {
			String _hashKey = m_spList.keyAt(i);
			CCFriendSpViewData _tmp = getDisGroupFriendSpObject(_hashKey);
			if (_isSending) {
				if (_hashKey.equals(_friSpHashkey)) {
					_tmp.setIsSending(true);
				} else {
					_tmp.setIsSending(false);
				}

				_tmp.setIsChoose(false);
			} else {
				if (_hashKey.equals(_friSpHashkey)) {
					_tmp.setIsChoose(true);
				} else {
					_tmp.setIsChoose(false);
				}
				_tmp.setIsSending(false);
			}

			_tmp.setName(m_spList.getAt(i));
			m_viewList.putBack(_tmp);
		}
	}

	/**
	 * Removes only the displayed row; the next setList brings it back, because m_spList is
	 * unchanged.
	 */
	public void removeByPosition(int position) {
		m_viewList.removeByPos(position);
		if (m_adapter != null) {
			m_adapter.notifyDataSetChanged();
		}
	}

	public int getSize() {
		return m_viewList.getSize();
	}

	/**
	 * A position at or past the end gives null instead of throwing; negative positions are not
	 * checked.
	 */
	public CCFriendSpViewData get(int _pos) {
		return _pos >= m_viewList.getSize() ? null : m_viewList
				.getByPosition(_pos);
	}

	public String getSpHashKeyByPosition(int _pos) {
		return (m_spList == null || m_spList.size() <= _pos) ? null : m_spList
				.keyAt(_pos);
	}

	public String getSpNameByPosition(int _pos) {
		return (m_spList == null || m_spList.size() <= _pos) ? null : m_spList
				.getAt(_pos);
	}

	public void clearList() {
		m_viewList.removeAll();
	}

	public void bindAdapter(BaseAdapter _adapter) {
		m_adapter = _adapter;
	}

	/**
	 * Rebuilds the list but does not notify the adapter.
	 */
	public void insertFriendSp(String _hashkey, String _spName) {
		m_spList.append(_hashkey, _spName);
		setList();
	}

	public void registerBackGroundMsgHandlers(final BaseActivity _activity) {
		_activity.addMessageHandler(
				2,
				new ListenerDispatcher.ListenerCallback() {
					public void onMessage(Message _msg) {
						ObjectDataPM _pm = ObjectDataPM.genProcessMsg(_msg
								.getData());

						int _objNum = _pm.getObjectNum();

						for (int i = 0; i < _objNum; i++) {
							// Only objects of type 100 are handled, since their keys are built the
							// same way as the m_spList keys.
							if (_pm.getType(i) == 100) {
								switch (_pm.getSubCMD()) {
								case ObjectDataPM.SUB_UPDATE:
									String spHashkey = CCobject.makeHashKey(
											100,
											_pm.getCCObjectID(i));
									// An unknown group is skipped; the rest of the message is
									// still processed.
									if (!m_spList.containsKey(spHashkey))
										continue;
									// The cached object is the one already in m_viewList, so
									// renaming it updates the shown row without a rebuild. Writing
									// m_spList as well keeps the new name through later rebuilds.
									CCFriendSpViewData _tmp = getDisGroupFriendSpObject(spHashkey);
									_tmp.setName(_pm.getName(i));
									_tmp.setIsInit(true);
									m_spList.append(spHashkey, _pm.getName(i));
									break;

								default:
									break;

								}

							}
						}

						if (m_adapter != null) {
							// The refresh is posted to the activity as a task rather than called
							// directly.
							_activity.sendMessage(new CCNotifyDataSetChangeTask(
									"ChangeFriendSPListFG", m_adapter));
						}

					}
				});

		_activity.addMessageHandler(
				3,
				new ListenerDispatcher.ListenerCallback() {

					public void onMessage(Message _msg) {

						FriendSpPM _pm = FriendSpPM.genProcessMsg(_msg
								.getData());
						switch (_pm.getSubCMD()) {
						case FriendSpPM.SUB_INSERT_FRIEND_SP:
							m_spList.putBack(
									CCobject.makeHashKey(100,
											_pm.getAddSpID()), _pm
											.getOneSpName());
							setList();
							break;

						case FriendSpPM.SUB_DELETE_FRIEND_SP:
							m_spList.remove(CCobject.makeHashKey(
									100, _pm.getDelSp()));
							setList();
							break;

						case FriendSpPM.SUB_REFRESH_ALL_SP:
							int _size = _pm.getSpSize();
							// An empty refresh leaves the current entries untouched.
							if (_size > 0) {
								m_spList.clear();

								for (int i = 0; i < _size; i++) {

									int _spID = _pm.getSpID(i);

									// The ID -1990 is never listed.
									if (_spID != -1990) {
										m_spList.putBack(
												CCobject.makeHashKey(
														100,
														_spID), _pm.getName(i));
									}

								}

								setList();
							}

							break;
						}

						if (m_adapter != null) {
							m_adapter.notifyDataSetChanged();
						}

					}
				});
	}

	public void clean() {
		m_DisgroupFriendSpHash.clear();
		m_viewList.removeAll();
	}

	public void setActivity(ChangeFriendSpActivity _act) {
		m_act = _act;
	}
}
