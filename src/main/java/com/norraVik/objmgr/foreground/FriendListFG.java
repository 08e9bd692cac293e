/*
 * Keeps the friend groups shown on the main screen, each holding its members' view data, in step
 * with background messages. registerBackGroundMsgHandlers attaches two callbacks. One rebuilds or
 * edits groups and memberships from FriendSpPM messages. The other fills in or removes single
 * groups and friends from ObjectDataPM records. The list view and adapter are handed in through
 * setExpandableListView and bindAdapter; while either is null, expand state reads as collapsed or
 * notifications are skipped, and indexOfKey and the expand-state helpers map group order here to
 * positions in that list view.
 */
package com.norraVik.objmgr.foreground;


import com.norraVik.core.ListenerDispatcher;
import android.os.Message;
import android.util.Log;
import android.widget.ExpandableListView;

import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.CCFriendAdapter;
import com.norraVik.core.CCActivityControllerMsgHandler;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.HashList;
import com.norraVik.objects.CCobject;
import com.norraVik.processPM.FriendSpPM;
import com.norraVik.processPM.ObjectDataPM;
import com.norraVik.task.CCNotifyDataSetChangeTask;
import com.norraVik.viewData.CCFriendSpViewData;
import com.norraVik.viewData.FriendViewData;

/**
 * [功能]
 * 主界面的好友列表
 */
public class FriendListFG extends BaseSpListFG<FriendViewData> {
	/**
	 * Only used for group expand state; while null, getExpandStateOfSp reports every group
	 * collapsed and setExpandStateOfSp does nothing.
	 */
	private ExpandableListView m_exListView = null;// 一开始请设置为null(当前视图自行决定)
	/**
	 * Notified after changes made here; null until bindAdapter is called.
	 */
	private CCFriendAdapter m_adapter = null;// 由side去赋值

	/**
	 * 从主要视图获得ExpandableListView引用，用于获得分组项目是否展开
	 */
	public void setExpandableListView(ExpandableListView _exListView) {
		m_exListView = _exListView;
	}

	/**
	 * 返回int[{0号分组位置，分组下标位置，FriendFragment中listView的位置}];如果没有找到返回null;
	 *
	 * 注意：第三个参数FriendFragment中listView的位置，在分组收缩时并不准;
	 * 而且需要调用者自行+分组占掉的1个位置；但是像弹popupwindows时候这个位置是正确的
	 */
	public int[] indexOfKey(String _key) {
		if (_key == null) {
			return null;
		}

		int[] _data = null;
		// Keys of type 0 are searched as members inside groups and keys of type 100 as groups
		// themselves; any other type returns null before any search.
		int _objType = CCobject.parseHashKeyType(_key);
		int _objID = CCobject.parseHashKeyID(_key);
		if (_objType == 0 || _objType == 100) {
			_data = new int[] {
			        -1, -1, -1
			};
		} else {
			return null;
		}

		CCFriendSpViewData _sp;
		if (_objType == 0) {
			// Slot 2 counts the list rows before the match: 1 for each group row, plus its members
			// only when that group is expanded. Example: group A expanded with 3 members adds 4,
			// group B collapsed adds 1, and a match at index 1 in group C adds 2, giving {2, 1,
			// 7}.
			_data[2] = 0;
			for (int _i = 0; _i < m_list.size(); _i++) {
				_sp = (CCFriendSpViewData) m_list.getAt(_i);
				int _curPos = _sp.indexOfKey(_objID);
				// A match counts only when the index is below the group's member count; otherwise
				// that group's rows are added and the search moves on.
				if (_curPos >= 0 && _curPos < _sp.getViewDataSize()) {
					_data[0] = _i;// 0号分组位置
					_data[1] = _curPos;// 分组下标位置
					_data[2] += _curPos + 1;// FriendFragment中listView的位置
					return _data;
				} else {
					// 1是指分组占掉的1个位置
					_data[2] += _sp.isExpanded() ? _sp.getViewDataSize() + 1 : 1;// +分组占掉的1个位置
				}
			}
		} else {
			_data[2] = 0;
			for (int _i = 0; _i < m_list.size(); _i++) {
				_sp = (CCFriendSpViewData) m_list.getAt(_i);
				// For a group key the member slot stays -1 and slot 2 holds the number of rows
				// before that group's own row.
				if (_sp.getID() == _objID) {
					_data[0] = _i;// 0号分组位置
					return _data;
				} else {
					_data[2] += _sp.isExpanded() ? _sp.getViewDataSize() + 1 : 1;// +分组占掉的1个位置
				}
			}
		}
		// Reached when no group holds the key, including when the list is empty.
		return null;
	}

	/**
	 * @param _id object的ID
	 * @return 没有的话返回null
	 */
	public FriendViewData getFriendByID(int _id) {
		return m_viewDataHash.get(_id);
	}

	/**
	 * @param _id 为好友的ID
	 * @return 把这个分组的引用返回
	 */
	public CCFriendSpViewData getFriendSpByFriendID(int _id) {
		CCFriendSpViewData _ret = null;
		for (int _i = 0; _i < m_list.size(); _i++) {
			_ret = (CCFriendSpViewData) m_list.getAt(_i);
			// Groups are checked in list order, so a friend held by several groups yields only the
			// first.
			if (_ret.containViewData(_id) == true) {
				return _ret;
			}
		}
		return null;
	}

	// 重载请保留
	@Override
	protected FriendViewData newView(int _id) {
		return new FriendViewData(_id);
	}

	// 重载请保留
	@Override
	protected void afterNewSpView(FriendViewData _ret) {
		// New entries start uninitialised; the ObjectDataPM handler marks them initialised once
		// their data arrives.
		_ret.setIsInit(false);
	}

	@Override
	protected CCFriendSpViewData newSpView(int _spID) {
		return new CCFriendSpViewData(_spID);
	}

	public boolean containsFriendSp(int _spID) {
		return m_list.containsKey(_spID);
	}

	public int getPositionOfFirstNormalSp() {
		for (int _i = 0; _i < getViewSpSize(); _i++) {
			// Returns the list position of the first group whose ID is not -1990, or -1 when there
			// is none.
			if (getSpViewDataByPos(_i).getSpID() != -1990) {
				return _i;
			}
		}
		return -1;
	}

	// 取得分组展开的状态
	public HashList<Integer, Boolean> getExpandStateOfSp() {
		HashList<Integer, Boolean> _spExpanded = new HashList<Integer, Boolean>();
		boolean _isExpanded = false;
		for (int _i = 0; _i < getViewSpSize(); _i++) {
			// The same index addresses the list view group and the group here, so both orders must
			// agree; the result is keyed by group ID so it can be reapplied after the groups are
			// rebuilt.
			_isExpanded = (m_exListView == null) ? false : m_exListView.isGroupExpanded(_i);
			_spExpanded.append(getSpViewDataByPos(_i).getID(), _isExpanded);
		}
		return _spExpanded;
	}

	// 设置分组展开的状态
	public void setExpandStateOfSp(HashList<Integer, Boolean> _spExpanded) {
		if (m_exListView == null) {
			return;
		}

		Boolean _isExpanded;
		for (int _i = 0; _i < getViewSpSize(); _i++) {
			_isExpanded = _spExpanded.get((Integer) getSpViewDataByPos(_i).getID());
			// Groups missing from the map, or mapped to false, are collapsed.
			if (_isExpanded != null && _isExpanded) {
				m_exListView.expandGroup(_i);// 设定展开
			} else {
				m_exListView.collapseGroup(_i);// 设定收缩
			}
		}
	}

	// 这个函数需要绑定adapter,当作notify用
	public void bindAdapter(CCFriendAdapter _adapter) {
		m_adapter = _adapter;
	}

	/**
	 * 注册所有后台消息的处理回调接口
	 */
	@Override
	public void registerBackGroundMsgHandlers(BaseActivity _activity) {
		// Handles FriendSpPM group and membership changes; each sub command that reaches the end
		// notifies the adapter once.
		_activity.addMessageHandler(3, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message _msg) {
				FriendSpPM _pm = FriendSpPM.genProcessMsg(_msg.getData());
				switch (_pm.getSubCMD()) {
					case FriendSpPM.SUB_REFRESH_ALL:
						// Expand state is read before m_list is cleared because it is looked up by
						// current positions; it is reapplied by group ID after the rebuild.
						HashList<Integer, Boolean> _spExpanded = getExpandStateOfSp();
						int _size = _pm.getSpSize();
						Log.d("hmh", "FG refresh all, size = " + _size);
						// A refresh with no groups leaves the current list untouched.
						if (_size > 0) {
							m_list.clear();
							int _spID = -1;
							for (int _i = 0; _i < _size; _i++) {
								_spID = _pm.getSpID(_i);
								putViewSp(_spID);
								getSpViewData(_spID).setName(_pm.getName(_i));
								getSpViewData(_spID).setIsInit(true);
								((CCFriendSpViewData) getSpViewData(_spID)).setFriendSpType(_pm.getSpType(_i));
								putViews(_spID, _pm.getAllMemberID(_i));
								if (_pm.getSpType(_i) == 4) {
								}
								Log.d("hmh", _i + " : " + _spID + ", " + _pm.getName(_i) + ", " + _pm.getSpType(_i) + ", " + (_pm.getAllMemberID(_i) == null ? 0 : _pm.getAllMemberID(_i).length));
							}
							setExpandStateOfSp(_spExpanded);
							// The -1990 group is expanded whatever its saved state was.
							int _index = getViewSpPosByKey(-1990);
							if (_index != -1) {
								if (m_exListView != null) {
									m_exListView.expandGroup(_index);
								}
							}
							CCLog.d("刷新全部好友");
						}
						break;

					case FriendSpPM.SUB_REFRESH_MEMBERS_IN_ONE_SP:
						int _spID = CCobject.parseHashKeyID(_pm.getSpHashkey());
						_pm.getOneSpName();
						int[] _spMemberID = _pm.getMemberIDInOneSp();
						// Member i of the message goes to position i in the group; a null array
						// returns before the adapter is notified.
						if (_spMemberID != null) {
							for (int _i = 0; _i < _spMemberID.length; _i++) {
								// 补充分组人员
								// 插入界面视图
								putView(_spID, _i, _spMemberID[_i]);
							}
						} else {
							return;
						}
						break;

					case FriendSpPM.SUB_REMOVE_FRIEND_FROM_SP:
						int _fid = _pm.getDelID();
						removeView(_fid);
						CCLog.d("分组移出好友");
						break;

					case FriendSpPM.SUB_INSERT_FRIEND_INTO_SP:
						_spID = _pm.getAddSpID();
						int _friID = _pm.getFriId();
						int _newPos = _pm.getFriNewPosition();
						// The insert is dropped when the target group is not in the list.
						if (m_list.containsKey(_spID)) {
							putView(_spID, _newPos, _friID);
						}
						CCLog.d("分组内移入好友");
						break;

					case FriendSpPM.SUB_INSERT_FRIEND_SP:
						// 加入分组
						_spID = _pm.getAddSpID();
						// 下标插入
						int _index = _pm.getAddSpIndex();
						putViewSpByPos(_index, _spID);
						CCLog.d("插入好友分组");
						break;

					case FriendSpPM.SUB_DELETE_FRIEND_SP:
						int delSp = _pm.getDelSp();
						removeViewSp(delSp);
						CCLog.d("删除好友分组");
						break;
					default:
						break;
				}

				if (m_adapter != null) {
					m_adapter.notifyDataSetChanged();
				}
			}
		});

		// Handles ObjectDataPM records, where type 100 entries are groups and type 0 entries are
		// friends, each acted on by the message's single sub command.
		_activity.addMessageHandler(2, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message _msg) {
				ObjectDataPM _pm = ObjectDataPM.genProcessMsg(_msg.getData());
				int _objNum = _pm.getObjectNum();
				for (int _i = 0; _i < _objNum; _i++) {
					int _type = _pm.getType(_i);
					if (_type == 100) {
						int _spID = _pm.getCCObjectID(_i);
						switch (_pm.getSubCMD()) {
							case ObjectDataPM.SUB_UPDATE:

								// Only the group's name and init flag change, and only its row is
								// refreshed.
								CCFriendSpViewData _tmp = (CCFriendSpViewData) getSpViewData(_spID);
								_tmp.setName(_pm.getName(_i));
								_tmp.setIsInit(true);
								if (m_adapter != null) {
									m_adapter.notifyDataSetChangedForOneItem(_tmp.getHashKey());
								}
								break;

							case ObjectDataPM.SUB_DELETE:
								removeViewSp(_spID);
								break;
							default:
								break;
						}
					} else if (_type == 0) {
						int _fid = _pm.getCCObjectID(_i);
						switch (_pm.getSubCMD()) {
							// Sub command 3 copies the whole friend record onto the view data and
							// refreshes just that row; sub command 4 removes the friend.
							case 3:
								// 头像回调函数直接赋值
								FriendViewData _tmp = getViewData(_fid);
								_tmp.setName(_pm.getName(_i));
								_tmp.setDefaultHead(_pm.getDefaultHead(_i));
								_tmp.setHeadFileUrl(_pm.getSelfHeadUrl(_i));
								_tmp.setHeadFile(_pm.getSelfHead(_i));
								_tmp.setIsOnline(_pm.isOnline(_i));
								_tmp.setSpID(_pm.getSpID(_i));
								_tmp.setSignature(_pm.getSignature(_i));
								_tmp.setIsServiceAccount(_pm.isServiceAccount(_i));
								_tmp.setServiceAccountFlag(_pm.getServiceAccountFlag(_i));
								// Push is on only when the message hint flag equals 101.
								_tmp.setIsPush(_pm.getMsgHintFlag(_i) == 101);
								_tmp.setIsFamily(_pm.isFamilyMember(_i));// 获取属于企业家人的标记
								_tmp.setIsInit(true);
								if (m_adapter != null) {
									m_adapter.notifyDataSetChangedForOneItem(_tmp.getHashKey());
								}
								break;

							case 4:
								removeView(_fid);
								break;
							default:
								break;
						}
					}
				}

				if (m_adapter != null) {
					// After the loop a CCNotifyDataSetChangeTask is sent through the activity
					// instead of calling the adapter directly.
					_activity.sendMessage(new CCNotifyDataSetChangeTask("FriendListFG", m_adapter));
				}
			}
		});
	}

	@Override
	public void clearList() {
		super.clearList();
		// The adapter sees the emptied list right away.
		if (m_adapter != null) {
			m_adapter.notifyDataSetChanged();
		}
	}

}
