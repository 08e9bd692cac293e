/*
 * Shows the friends of one friend group, identified by m_spHashkey, so the user can tick them for
 * a discussion group. Online friends go into the view list through putFirst and offline ones
 * through putBack. m_isOnlineFriendInOneSpHashkeyList maps each listed friend to its last known
 * online state, and the handlers use it to decide which messages concern this list. A refresh
 * message rebuilds the map and m_viewList from member arrays, and asks the main view whether each
 * friend is already in the group or already picked. Clicks toggle the picked flag and forward the
 * change to the main view, while message handlers keep details, order and flags current.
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

import java.util.Hashtable;

/**
 * 与屏幕前台的通讯录列表数据管理和更新管理
 * 
 */
public class DisGroupFriendInOneSPListFG implements BaseListFGInterface {
	private Hashtable<String, DisgroupMemberViewData> m_DisgroupFriendSpHash = null;

	private SetList<DisgroupMemberViewData> m_viewList = null;

	private BaseAdapter m_adapter = null;

	/**
	 * Maps hashkey to last known online state for each friend now in this group's list; handlers
	 * test membership here to ignore other friends.
	 */
	private Hashtable<String, Boolean> m_isOnlineFriendInOneSpHashkeyList = null;

	/**
	 * Compared with the key in refresh messages and with hashkeys built with prefix 100 from the
	 * group ids in remove and insert messages.
	 */
	private String m_spHashkey = null;

	/**
	 * Must be set through setDisgroupHashkey before messages with id 13 arrive, because that
	 * handler calls equals on it.
	 */
	private String m_disgroupHashkey = null;

	/**
	 * onItemClick and the refresh handler use this without a null check, so setMainview must be
	 * called first.
	 */
	private DisgroupCreateOrAddMemberView m_mainView = null;

	public DisGroupFriendInOneSPListFG() {
		m_DisgroupFriendSpHash = new Hashtable<String, DisgroupMemberViewData>();
		m_viewList = new SetList<DisgroupMemberViewData>();
		m_isOnlineFriendInOneSpHashkeyList = new Hashtable<String, Boolean>();
	}

	public void setMainview(DisgroupCreateOrAddMemberView mv) {
		m_mainView = mv;
	}

	/**
	 * 从memberList中，获得一个用于ListView显示的对象
	 * 
	 * @param _hashKey
	 * @return
	 */
	public DisgroupMemberViewData getDisGroupFriendSpObject(String _hashKey) {
		// Returns one cached instance per hashkey, creating it on first use, so every handler
		// edits and removes the same object; each call clears the init flag.
		DisgroupMemberViewData _ret = m_DisgroupFriendSpHash.get(_hashKey);
		if (_ret == null) {
			_ret = new DisgroupMemberViewData(_hashKey);
			m_DisgroupFriendSpHash.put(_hashKey, _ret);
		}
		_ret.setIsInit(false);
		return _ret;
	}

	public void removeByPosition(int position) {
		// Removes the item from the view list only; its hashkey stays in the online map, so later
		// messages still treat that friend as listed.
		if (position >= m_viewList.getSize()) {
			return;
		}
		
		m_viewList.removeByPos(position);

		if (m_adapter != null) {
			m_adapter.notifyDataSetChanged();
		}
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
	 * 清空列表
	 */
	public void clearList() {
		m_isOnlineFriendInOneSpHashkeyList.clear();
		m_viewList.removeAll();
	}

	/**
	 * 绑定列表的adapter
	 * 
	 * @param _adapter
	 */
	public void bindAdapter(BaseAdapter _adapter) {
		m_adapter = _adapter;
	}

	public void onItemClick(int index) {
		// index must be a valid position, since getByPosition is called without a bound check.
		// Friends already in the discussion group cannot be toggled. Otherwise the picked flag
		// flips and the main view's pending list follows: clicking an unpicked friend calls
		// addMemberTOAddList and sets the flag true, and a second click undoes both.
		DisgroupMemberViewData _memberData = m_viewList.getByPosition(index);
		if (!_memberData.getIsInDisgroup()) {

			if (_memberData.getIsAddToDisgroup()) {
				m_mainView.delMemberFromAddList(_memberData.getHashKey());
				_memberData.setIsAddToDisgroup(false);

			} else {
				m_mainView.addMemberTOAddList(_memberData.getHashKey());
				_memberData.setIsAddToDisgroup(true);
			}
			
			if (m_adapter != null) {
				m_adapter.notifyDataSetChanged();
			}
			
		} else {
			return;
		}
	}

	public void cancleMemberHashkey(String _hashkey) {
		// Clears the picked flag of a listed friend without telling the main view; friends that
		// are not listed or not picked change nothing.
		if (m_isOnlineFriendInOneSpHashkeyList.containsKey(_hashkey)) {
			DisgroupMemberViewData _ret = m_DisgroupFriendSpHash.get(_hashkey);
			if ((_ret != null) && (_ret.getIsAddToDisgroup() == true)) {
				_ret.setIsAddToDisgroup(false);

				if (m_adapter != null) {
					m_adapter.notifyDataSetChanged();
				}
			}
		} else {
			return;
		}

	}

	/**
	 * 注册前台消息处理回调函数
	 * 
	 * @param _activity
	 */
	@Override
	public void registerBackGroundMsgHandlers(final BaseActivity _activity) {

		_activity.addMessageHandler(2,
				new ListenerDispatcher.ListenerCallback() {

					@Override
					public void onMessage(Message _msg) {
						ObjectDataPM _pm = ObjectDataPM.genProcessMsg(_msg
								.getData());
						int _objNum = _pm.getObjectNum();

						for (int i = 0; i < _objNum; ++i) {
							if (_pm.getType(i) != 0) {
								continue;
							}
							
							switch (_pm.getSubCMD()) {
							case ObjectDataPM.SUB_UPDATE: {
								// 获取分组内所有好友的信息，刷新分组内每个好友的信息
								String _hashkey = _pm.getHashKey(i);
								// A listed friend gets its name, heads and online flag refreshed.
								// The map is updated and the item repositioned only when the
								// reported state differs from the stored one: a friend stored as
								// offline and reported online goes through putFirst, and the
								// reverse goes through putBack.
								if (m_isOnlineFriendInOneSpHashkeyList
										.containsKey(_hashkey)) {

									DisgroupMemberViewData _tmp = getDisGroupFriendSpObject(_hashkey);
									_tmp.setName(_pm.getName(i));
									_tmp.setDefaultHead(_pm.getDefaultHead(i));
									_tmp.setHeadFile(_pm.getSelfHead(i));
									_tmp.setIsOnline(_pm.isOnline(i));
									_tmp.setIsInit(true);

									boolean _isonline = _pm.isOnline(i);
									boolean _localIsOnline = m_isOnlineFriendInOneSpHashkeyList
											.get(_hashkey);
									if (_isonline != _localIsOnline) {
										m_isOnlineFriendInOneSpHashkeyList.put(
												_hashkey, _isonline);
										if (_isonline) {
											m_viewList.putFirst(_tmp);
										} else {
											m_viewList.putBack(_tmp);
										}
									}

									if (m_adapter != null) {
										m_adapter.notifyDataSetChanged();
									}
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
						case FriendSpPM.SUB_REFRESH_MEMBERS_IN_ONE_SP: {
							// Rebuilds the list for this group from scratch. The map and view list
							// are emptied first, so friends no longer in the group drop out. The
							// online array is read at the same index as the id array, so it must
							// be at least as long.
							if (_pm.getSpHashkey().equals(m_spHashkey)) {
								int[] memberIdArray = _pm
										.getMemberIDInOneSp();
								boolean[] memberIsOnlineArray = _pm
										.getMemberIsOnlineInOneSp();

								m_isOnlineFriendInOneSpHashkeyList.clear();
								m_viewList.removeAll();

								if (memberIdArray != null) {
									for (int i = 0; i < memberIdArray.length; ++i) {
										String hashkey = CCobject.makeHashKey(
												0,
												memberIdArray[i]);
										boolean isOnline = memberIsOnlineArray[i];
										m_isOnlineFriendInOneSpHashkeyList.put(
												CCobject.makeHashKey(
														0,
														memberIdArray[i]),
												memberIsOnlineArray[i]);
										DisgroupMemberViewData _tmp = getDisGroupFriendSpObject(hashkey);
										// Flags come from the main view, so friends already in the
										// group or already picked keep that state after a rebuild.
										_tmp.setIsInDisgroup(m_mainView.isInDisgroup(hashkey));
										_tmp.setIsAddToDisgroup(m_mainView.isAddByMine(hashkey));
										
										if (isOnline) {
											m_viewList.putFirst(_tmp);
										} else {
											m_viewList.putBack(_tmp);
										}
									}
								} else {
									// A null id array leaves the list empty and returns without
									// notifying the adapter.
									return;
								}
								if (m_adapter != null) {
									m_adapter.notifyDataSetChanged();
								}
								
							} else {
								return;
							}
							break;
						}

						case FriendSpPM.SUB_REMOVE_FRIEND_FROM_SP: {
							// A friend removed from this group loses both flags and leaves the map
							// and the view list. No break follows, so control falls into the
							// insert case, which checks the add group id of the same message.
							String moveFriendSpHashkey = CCobject.makeHashKey(100,
									_pm.getDelSp());
							if (moveFriendSpHashkey.equals(m_spHashkey)) {
								String _friHashkey = CCobject.makeHashKey(0, _pm.getDelID());
								if (m_isOnlineFriendInOneSpHashkeyList.containsKey(_friHashkey)) {
									DisgroupMemberViewData _tmp = getDisGroupFriendSpObject(_friHashkey);
									_tmp.setIsAddToDisgroup(false);
									_tmp.setIsInDisgroup(false);
									m_viewList.remove(_tmp);
									m_isOnlineFriendInOneSpHashkeyList.remove(_friHashkey);
									
									if (m_adapter != null) {
										m_adapter.notifyDataSetChanged();
									}
								}
							}
							// 继续执行下面的分组检查
						}
						case FriendSpPM.SUB_INSERT_FRIEND_INTO_SP: 
						{
							String friendHashkey = CCobject.makeHashKey(100,
									_pm.getAddSpID());
							if (friendHashkey.equals(m_spHashkey)) {
								// Instead of inserting the friend here, builds a
								// SUB_REFRESH_MEMBERS_IN_ONE_SP message for this group and sends
								// it through the activity.
								FriendSpPM pm = FriendSpPM.genProcessMsg(FriendSpPM.SUB_REFRESH_MEMBERS_IN_ONE_SP);
								pm.setSpHashkey(m_spHashkey);
								_activity.sendMessage(pm);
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
						if (m_disgroupHashkey.equals(_pm.getHashKey())) {
							
							switch (_pm.getSubCMD()) {
							case DisGroupPM.SUB_ADD_MEMBER: {
								String _hashkey = _pm.getSingleHashKey();
								// A listed friend added to the discussion group is marked online
								// and in the group, and its picked flag is cleared because the add
								// is done. It is put back if removeByPosition had taken it out of
								// the view list. Unlisted friends return early without a notify.
								if (m_isOnlineFriendInOneSpHashkeyList.containsKey(_hashkey)) {
									m_isOnlineFriendInOneSpHashkeyList.put(_hashkey, true);
									DisgroupMemberViewData _tmp = getDisGroupFriendSpObject(_hashkey);
									_tmp.setIsOnline(true);
									_tmp.setIsInDisgroup(true);
									_tmp.setIsAddToDisgroup(false);
									if (!m_viewList.containsObj(_tmp)) {
										m_viewList.putBack(_tmp);
									}
								} else {
									return;
								}
								break;
							}
							case DisGroupPM.SUB_KICKOUT_MEMBER: {
								// A kicked-out friend can be picked again: both flags are cleared,
								// and the item keeps its place in the list.
								String _hashkey = _pm.getSingleHashKey();
								if (!(m_isOnlineFriendInOneSpHashkeyList.containsKey(_hashkey))) {
									return;
								} 
								DisgroupMemberViewData data = getDisGroupFriendSpObject(_hashkey);
								data.setIsInDisgroup(false);
								data.setIsAddToDisgroup(false);					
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

	public void setSpHashkey(String _hashkey) {
		m_spHashkey = _hashkey;
	}

	@Override
	public void clean() {
		// Unlike clearList, this keeps the online map but drops the cache, so later lookups create
		// fresh objects for hashkeys still in the map.
		m_DisgroupFriendSpHash.clear();
		m_viewList.removeAll();
	}

	public void setDisgroupHashkey(String disgroupHashkey) {
		m_disgroupHashkey = disgroupHashkey;
	}
}
