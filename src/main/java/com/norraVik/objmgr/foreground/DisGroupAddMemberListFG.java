/*
 * Keeps the list of members picked to be added to one discussion group, for a list view on screen.
 * m_addMemberHashkeyList holds the picked hashkeys and m_viewList holds their view data in the
 * same order. Add, remove and position-based calls edit both lists together, then notify the bound
 * adapter and let the main view reset its finish button. View data objects come from a per-hashkey
 * cache. Message handlers refresh the details of picked members and drop members that are deleted
 * as friends or reported as added to this group.
 */
package com.norraVik.objmgr.foreground;


import com.norraVik.core.ListenerDispatcher;
import android.os.Message;
import android.widget.BaseAdapter;

import com.norraVik.activity.BaseActivity;
import com.norraVik.core.CCActivityControllerMsgHandler;
import com.norraVik.misc.SetList;
import com.norraVik.objects.CCobject;
import com.norraVik.processPM.DisGroupPM;
import com.norraVik.processPM.FriendSpPM;
import com.norraVik.processPM.ObjectDataPM;
import com.norraVik.view.DisgroupCreateOrAddMemberView;
import com.norraVik.viewData.DisgroupMemberViewData;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 与屏幕前台的通讯录列表数据管理和更新管理
 * 
 */
public class DisGroupAddMemberListFG implements BaseListFGInterface {
	/**
	 * Cache of view data by hashkey; entries survive clearList and are dropped only by clean.
	 */
	private Hashtable<String, DisgroupMemberViewData> m_DisgroupFriendSpHash = null;

	/**
	 * View data of picked members, kept in the same order as m_addMemberHashkeyList so one
	 * position means the same member in both.
	 */
	private SetList<DisgroupMemberViewData> m_viewList = null;

	/**
	 * Null until bindAdapter; every notify is guarded, so the lists can change before an adapter
	 * is bound.
	 */
	private BaseAdapter m_adapter = null;

	/**
	 * Must be set through setDisGroupHashkey before any message with id 13 arrives, because that
	 * handler calls equals on it.
	 */
	private String m_disgroupHashkey = null;

	private DisgroupCreateOrAddMemberView m_mainView = null;

	private ArrayList<String> m_addMemberHashkeyList = null;

	public DisGroupAddMemberListFG(DisgroupCreateOrAddMemberView mainView) {
		m_DisgroupFriendSpHash = new Hashtable<String, DisgroupMemberViewData>();
		m_viewList = new SetList<DisgroupMemberViewData>();

		m_addMemberHashkeyList = new ArrayList<String>();
		m_mainView = mainView;
	}

	/**
	 * 从memberList中，获得一个用于ListView显示的对象
	 * 
	 * @param _hashKey
	 * @return
	 */
	public DisgroupMemberViewData getDisGroupFriendSpObject(String _hashKey) {
		// Reuses the cached object, so remove calls on m_viewList find the same instance that was
		// put in; a new object is created and cached on first use. Every call clears the init
		// flag, even a lookup made only to remove an item.
		DisgroupMemberViewData _ret = m_DisgroupFriendSpHash.get(_hashKey);
		if (_ret == null) {
			_ret = new DisgroupMemberViewData(_hashKey);
			m_DisgroupFriendSpHash.put(_hashKey, _ret);
		}
		_ret.setIsInit(false);
		return _ret;
	}

	/**
	 * 是否包含某个成员
	 * 
	 * @param _hashkey
	 * @return
	 */
	public boolean containsMember(String _hashkey) {
		return m_addMemberHashkeyList == null ? false : m_addMemberHashkeyList
				.contains(_hashkey);
	}

	/**
	 * 添加一个成员
	 * 
	 * @param _hashkey
	 */
	public void addMember(String _hashkey) {
		// A hashkey that is already picked changes nothing, so this method never adds a duplicate.
		if (!m_addMemberHashkeyList.contains(_hashkey)) {
			m_addMemberHashkeyList.add(_hashkey);

			DisgroupMemberViewData _tmp = this
					.getDisGroupFriendSpObject(_hashkey);
			m_viewList.putBack(_tmp);

			if (m_adapter != null) {
				m_adapter.notifyDataSetChanged();
			}

			m_mainView.resetFinishButton();
		}
	}

	/**
	 * 删除一个成员
	 * 
	 * @param _hashkey
	 */
	public void removeMember(String _hashkey) {
		// Unknown hashkeys are ignored; the view object is fetched from the cache so m_viewList
		// can remove the same instance.
		if (m_addMemberHashkeyList.contains(_hashkey)) {
			m_addMemberHashkeyList.remove(_hashkey);

			DisgroupMemberViewData _tmp = this
					.getDisGroupFriendSpObject(_hashkey);
			m_viewList.remove(_tmp);

			if (m_adapter != null) {
				m_adapter.notifyDataSetChanged();
			}

			m_mainView.resetFinishButton();
		}
	}

	public String removeByPosition(int position) {
		// Only the upper bound is checked, so callers must pass a position of 0 or more. The same
		// position is removed from both lists, which relies on their shared order: with picked
		// keys a, b, c, position 1 removes b from both and returns b.
		if (position >= m_addMemberHashkeyList.size()) {
			return null;
		}
		
		String s = m_addMemberHashkeyList.get(position);
		m_addMemberHashkeyList.remove(position);
		m_viewList.removeByPos(position);

		if (m_adapter != null) {
			m_adapter.notifyDataSetChanged();
		}

		m_mainView.resetFinishButton();
		
		return s;
	}

	/**
	 * 取得列表数量
	 * 
	 * @return
	 */
	public int getSize() {
		return m_viewList.getSize();
	}

	public DisgroupMemberViewData get(int _pos) {
		return _pos >= m_viewList.getSize() ? null : m_viewList
				.getByPosition(_pos);
	}

	/**
	 * Returns the live list, not a copy, so callers see later changes and any edit they make
	 * changes this object's state.
	 */
	public ArrayList<String> getAddMemberList() {
		return m_addMemberHashkeyList;
	}

	/**
	 * 清空列表
	 */
	public void clearList() {
		// The view data cache is kept, unlike clean.
		m_viewList.removeAll();
		m_addMemberHashkeyList.clear();
	}

	/**
	 * 绑定列表的adapter
	 * 
	 * @param _adapter
	 */
	public void bindAdapter(BaseAdapter _adapter) {
		m_adapter = _adapter;
	}

	/**
	 * 注册前台消息处理回调函数
	 * 
	 * @param _activity
	 */
	@Override
	public void registerBackGroundMsgHandlers(BaseActivity _activity) {

		_activity.addMessageHandler(2,
				new ListenerDispatcher.ListenerCallback() {

					@Override
					public void onMessage(Message _msg) {
						// Each batch entry of type 0 is checked against the picked hashkeys;
						// entries of any other type are skipped.
						ObjectDataPM _pm = ObjectDataPM.genProcessMsg(_msg
								.getData());
						int _objNum = _pm.getObjectNum();
						for (int i = 0; i < _objNum; ++i) {
							if (_pm.getType(i) != 0) {
								continue;
							}
							
							switch (_pm.getSubCMD()) {
							case ObjectDataPM.SUB_UPDATE: {
								// 刷新待添加列表中成员的信息
								String _hashkey = _pm.getHashKey(i);
								if (m_addMemberHashkeyList.contains(_hashkey)) {
									DisgroupMemberViewData _tmp = getDisGroupFriendSpObject(_hashkey);
									_tmp.setName(_pm.getName(i));
									_tmp.setDefaultHead(_pm.getDefaultHead(i));
									_tmp.setHeadFile(_pm.getSelfHead(i));
									_tmp.setIsOnline(true);
									_tmp.setIsInit(true);

									// A member reported offline is moved to the end of the hashkey
									// list and handed to m_viewList.putBack at the same time,
									// which keeps the two lists in step for removeByPosition.
									boolean _isonline = _pm.isOnline(i);
									if (!_isonline) {
										m_addMemberHashkeyList.remove(_hashkey);
										m_addMemberHashkeyList.add(_hashkey);
										m_viewList.putBack(_tmp);
									}

									if (m_adapter != null) {
										m_adapter.notifyDataSetChanged();
									}
									
									m_mainView.resetFinishButton();
								}
								
								break;
							}
							default:
								break;
							}
						}
					}
				});

		_activity.addMessageHandler(3,
				new ListenerDispatcher.ListenerCallback() {

					@Override
					public void onMessage(Message _msg) {
						FriendSpPM _pm = FriendSpPM.genProcessMsg(_msg
								.getData());
						switch (_pm.getSubCMD()) {
						case FriendSpPM.SUB_DELETE_FRIEND: {
							// Builds the friend hashkey with prefix 0 from the deleted id, the
							// same form used for picked members, and drops that member if it was
							// picked.
							String _hashkey = CCobject.makeHashKey(0,
									_pm.getDelID());
							if (m_addMemberHashkeyList.contains(_hashkey)) {

								m_addMemberHashkeyList.remove(_hashkey);
								DisgroupMemberViewData _tmp = getDisGroupFriendSpObject(_hashkey);
								m_viewList.remove(_tmp);
								if (m_adapter != null) {
									m_adapter.notifyDataSetChanged();
								}
								m_mainView.resetFinishButton();
							}
							
							break;
						}
						default:
							break;
						}
					}
				});

		_activity.addMessageHandler(13,
				new ListenerDispatcher.ListenerCallback() {
					@Override
					public void onMessage(Message _msg) {
						DisGroupPM _pm = DisGroupPM.genProcessMsg(_msg
								.getData());
						// Only events for this group count. A picked hashkey reported as added to
						// the group leaves the pending list. Any other hashkey returns early,
						// which skips the adapter notify.
						if (m_disgroupHashkey.equals(_pm.getHashKey())) {
							switch (_pm.getSubCMD()) {
							case DisGroupPM.SUB_ADD_MEMBER: {
								String _hashkey = _pm.getSingleHashKey();
								if (m_addMemberHashkeyList.contains(_hashkey)) {
									m_addMemberHashkeyList.remove(_hashkey);
									DisgroupMemberViewData _tmp = getDisGroupFriendSpObject(_hashkey);
									m_viewList.remove(_tmp);
									m_mainView.resetFinishButton();


								} else {
									return;
								}
								break;
							}

							default:
								break;
							}

							if (m_adapter != null) {
								m_adapter.notifyDataSetChanged();
							}
						}

					}
				});

	}

	public void setDisGroupHashkey(String _disgroupHashkey) {
		m_disgroupHashkey = _disgroupHashkey;
	}

	@Override
	public void clean() {
		// Clears the cache and the view list but keeps m_addMemberHashkeyList, so getAddMemberList
		// still reports picked hashkeys afterwards.
		m_DisgroupFriendSpHash.clear();
		m_viewList.removeAll();
	}
}
