/*
 * Holds friend and group-member entries as SettingItem objects, with one object per hash key
 * shared through infoMap, so a detail update reaches that item in both lists. The callbacks
 * registered by registerHandlers rebuild friendList (id 26) and groupList (id 15), and patch items
 * that already exist (ids 3 and 2). mode chooses which list getCurrentList and hasUid read, and
 * changes are reported through checkItem or setItemText with the id "1". The static helpers
 * tryAddFriend, sendAddRequest and handleAddResult drive adding a friend from an activity and use
 * no instance state.
 */
package com.norraVik.objmgr.list;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.HashList;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.processPM.FriendSpData;
import com.norraVik.processPM.GroupJoinPM;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.processPM.ShieldSettingRequest;
import com.norraVik.viewData.SettingItem;
import com.norraVik.widget.newDialog.CommonDialog;

import java.util.Hashtable;

public class FriendListManager extends BaseViewManager {
	public static interface OnListChangedListener {
		public void onListChanged(int count);
	}

	/**
	 * Created on first request and never removed in this class, so both lists and every handler
	 * work on the same objects.
	 */
	private Hashtable<String, SettingItem> infoMap;
	private HashList<String, SettingItem> friendList;
	private HashList<String, SettingItem> groupList;
	/**
	 * 1 selects friendList; any other value selects groupList.
	 */
	private int mode;
	/**
	 * Called only with the new group list size, on each group list rebuild.
	 */
	private OnListChangedListener listener;

	public FriendListManager() {
		super();
		this.infoMap = null;
		this.friendList = null;
		this.groupList = null;
		this.mode = 1;
		this.listener = null;

		this.infoMap = new Hashtable<String, SettingItem>();
		this.friendList = new HashList<String, SettingItem>();
		this.groupList = new HashList<String, SettingItem>();
	}

	private SettingItem onMemberDelete(String hashKey) {
		// Returns the cached item for hashKey, creating and storing one on first use, so repeated
		// calls return the same object.
		SettingItem ret = this.infoMap.get(hashKey);
		if (ret == null) {
			ret = new SettingItem(hashKey);
			this.infoMap.put(hashKey, ret);
		}
		return ret;
	}

	private SettingItem getInfoByUid(int uid) {
		// Builds the type 0 key for uid, the same key form that hasUid and the id 3 handler use.
		String hashKey = BaseChatObject.makeHashKey(0, uid);
		return this.onMemberDelete(hashKey);
	}

	public HashList<String, SettingItem> getCurrentList() {
		if (this.mode == 1) {
			return this.friendList;
		} else {
			return this.groupList;
		}
	}

	public boolean hasUid(int uid) {
		String hashKey = BaseChatObject.makeHashKey(0, uid);
		// Searches only the list of the current mode, so in group mode it checks the member key in
		// groupList.
		return this.getCurrentList().containsKey(hashKey);
	}

	public void setMode(int 装饰器模式) {
		// checkItem runs only when the mode actually changes, so setting the same mode twice
		// triggers nothing.
		if (this.mode != 装饰器模式) {
			this.mode = 装饰器模式;
			this.checkItem("1");
		}
	}

	public void setListener(OnListChangedListener l) {
		this.listener = l;
	}

	// ---------------------------------------------------

	public static boolean tryAddFriend(final BaseActivity activity, //
			final SettingItem item, //
			final View.OnClickListener onClickListener) {
		// Returns true only when the caller may add at once. A pinned item instead shows a confirm
		// dialog and returns false, and the caller's listener then runs only from the confirm
		// button.
		if (activity.isBackSettingEnabled() == false) return false;

		if (item.isPinned()) {
			CommonDialog.CommonDialogBuilder builder //
					= new CommonDialog.CommonDialogBuilder(activity);
			builder.setMessageRes(R.string.add_black_list_member_to_friend_hint);
			builder.setConfirmButton(R.string.confirm, new CommonDialog.OnButtonClickListener() {
				@Override
				public boolean onButtonClick(CommonDialog dialog) {

					// Checked again because the setting may change while the dialog is open; when
					// it is off, confirm only returns true.
					if (activity.isBackSettingEnabled()) {
						if (onClickListener != null) {
							// Called with a null view, so the listener must not depend on its
							// argument.
							onClickListener.onClick(null);
						}
						BlackListManager.sendBlackListChange(activity, item.getIndex(), false);
					}

					return true;
				}
			});
			builder.setCancelTextRes(R.string.cancel);
			builder.show();
			return false;
		} else {
			return true;
		}
	}

	public static void sendAddRequest(BaseActivity activity, String hashKey) {
		activity.sendMessage(GroupJoinPM.create(1, hashKey));
	}

	public static void handleAddResult(BaseActivity activity, int addMode, //
			String mark, String loginName, String nickName) {
		// Mode 0 sends a GroupJoinPM directly, 1 opens the apply screen, and 2 and 3 show
		// different toasts; any other value does nothing.
		switch (addMode) {
			case 0: {
				// mark goes into create and loginName into setAddSpHashKey.
				GroupJoinPM m = GroupJoinPM.create(2, mark);
				m.setAddSpHashKey(loginName);
				activity.sendMessage(m);
				break;
			}
			case 1: {
				ActivitySwitcher.openSendFriendApply(activity, mark, loginName, nickName);
				break;
			}
			case 3: {
				activity.showToastRes(R.string.can_not_add_friend_hint);
				break;
			}
			case 2: {
				activity.showToastRes(R.string.opp_size_not_allow_add);
				break;
			}
		}
	}

	// --------------------------------------------------

	public void registerHandlers(BaseActivity activity) {
		activity.addMessageHandler(26 //
				, new ListenerDispatcher.ListenerCallback() {
					@Override
					public void onMessage(Message msg) {
						Bundle d = msg.getData();
						ShieldSettingRequest ssr = ShieldSettingRequest.fromBundle(d);

						switch (ssr.getSubCMD()) {
							case 0: {
								int start = 0;
								int size = ssr.getCount();
								{
									// Cleared first, so each message replaces the whole list;
									// items come from infoMap and keep the details already known
									// for those uids.
									FriendListManager.this.friendList.clear();
									for (int i = 0; i < size; ++i) {
										int id = ssr.getFid(start + i);
										SettingItem item = FriendListManager.this.getInfoByUid(id);
										FriendListManager.this.friendList.append(item.getKey(), item);
									}
									FriendListManager.this.checkItem("1");
								}
								break;
							}
						}
					}
				});
		activity.addMessageHandler(3 //
				, new ListenerDispatcher.ListenerCallback() {
					@Override
					public void onMessage(Message msg) {
						Bundle data = msg.getData();
						FriendSpData spData = FriendSpData.fromBundle(data);

						switch (spData.getSubCMD()) {
							case 1: {
								String hashKey = BaseChatObject.makeHashKey(//
										0, spData.getFriId());
								// Only an item already in infoMap is updated; an unknown friend id
								// is ignored, not created.
								SettingItem item = FriendListManager.this.infoMap.get(hashKey);
								if (item != null) {
									item.setSortOrder(0);
									FriendListManager.this.setItemText("1", hashKey);
								}
								break;
							}
						}
					}
				});
		activity.addMessageHandler(15 //
				, new ListenerDispatcher.ListenerCallback() {
					@Override
					public void onMessage(Message msg) {
						Bundle d = msg.getData();
						GroupJoinPM mask = GroupJoinPM.fromBundle(d);

						switch (mask.getSubCMD()) {
							case 0: {
								// Each message replaces the member list, overwriting name, sort
								// order and priority per member; the two service-account fields
								// take message-wide values that every member shares.
								FriendListManager.this.groupList.clear();
								int size = mask.getMemberNum();
								for (int i = 0; i < size; ++i) {
									String hashKey = mask.getMember(i);
									SettingItem item = FriendListManager.this.onMemberDelete(hashKey);
									item.setDisplayName(mask.getMemberName(i));
									item.setSortOrder(mask.getMemberIdentity(i));
									item.setPriority(mask.getMemberVerify(i));
									item.setServiceAccount(mask.isServiceAccount());
									item.setServiceAccountFlag(mask.getServiceAccountFlag());
									FriendListManager.this.groupList.append(hashKey, item);
								}

								// The listener is told the new size before checkItem runs.
								if (FriendListManager.this.listener != null) {
									FriendListManager.this.listener.onListChanged(FriendListManager.this.groupList.size());
								}
								FriendListManager.this.checkItem("1");
								break;
							}
						}
					}
				});
		activity.addMessageHandler(2 //
				, new ListenerDispatcher.ListenerCallback() {
					@Override
					public void onMessage(Message msg) {
						Bundle data = msg.getData();
						ItemListMessage m = ItemListMessage.fromBundle(data);

						switch (m.getSubCMD()) {
							case 3: {
								int size = m.getCount();
								for (int i = 0; i < size; ++i) {
									String hashKey = m.getText(i);
									// Only cached items are updated, so details for a hash key
									// that no list has requested are dropped.
									SettingItem dItem = FriendListManager.this.infoMap.get(hashKey);
									if (dItem != null) {
										dItem.setThumbPath(m.getThumbnail(i));
										dItem.setFileName(m.getAuthor(i));
										dItem.setDisplayName(m.getTitle(i));
										dItem.setSortOrder(m.getLevel(i));
										dItem.setPaused(true);

										FriendListManager.this.setItemText("1", hashKey);
									}
								}
								break;
							}
						}
					}
				});
	}

}
