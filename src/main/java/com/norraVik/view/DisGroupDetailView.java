/*
 * Shows one discussion group, picked by hashKey: its name, member grid and member-count hint,
 * notification setting and pinned switch, plus rows that open chat images, files, message search
 * and a delete-all dialog. Actions send request packets through the host activity, and onShow
 * requests the group's details. Replies reach the listeners set up in registerMessageHandler, and
 * each listener matches the reply's key against hashKey before touching the page. Member keys live
 * both in memberNames and in a DisGroupMemberManager that the grid adapter reads, so every change
 * to one list is followed by a matching change to the other. The content container stays invisible
 * until an item-list reply for this group arrives.
 */
package com.norraVik.view;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.DisGroupDetailActivity;
import com.norraVik.adapter.MemberGridAdapter;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objmgr.list.DisGroupMemberManager;
import com.norraVik.processPM.GroupCreateRequest;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.processPM.ProcessMsgPacket;
import com.norraVik.processPM.RecentlyPM;
import com.norraVik.serialization.selectMember.DisGroupAddMemberItem;
import com.norraVik.viewData.MessageTimeViewData;
import com.norraVik.viewData.NotifyTypeHelper;
import com.norraVik.widget.AdjustHeightGridView;
import com.norraVik.widget.checkbox.BaseImageCheckBox;
import com.norraVik.widget.checkbox.ItemSelectedImageCheckBox;
import com.norraVik.widget.checkbox.OnCheckChangeListener;
import com.norraVik.widget.newDialog.CommonDialog;

import java.util.ArrayList;

public class DisGroupDetailView extends BaseView {

	private DisGroupDetailActivity detailActivity = null;
	/**
	 * Holds the member list and the loaded flag that the grid adapter reads. It is shared with
	 * memberAdapter from the moment the view is constructed.
	 */
	private DisGroupMemberManager memberSelectState = null;
	private MemberGridAdapter memberAdapter = null;

	/**
	 * Key of the group on display, set through setHashKey. While it is null or empty, onShow sends
	 * nothing and the pin switch only shows an error toast.
	 */
	private String hashKey;
	/**
	 * Member keys in the order the sub-command 1 reply listed them. Positions here line up with
	 * the manager's positions, which the remove handler relies on.
	 */
	private ArrayList<String> memberNames = null;
	/**
	 * Notification priority taken from the item-list reply. It stays -1 until that reply arrives,
	 * and while it is -1 the message-setting row ignores taps.
	 */
	private int topFlag = -1;

	private TextView nameText = null;
	private RelativeLayout nameLayout = null;
	private Button exitButton = null;

	private AdjustHeightGridView memberGrid = null;
	private RelativeLayout memberLayout = null;

	private RelativeLayout msgSettingLayout = null;
	private TextView msgSettingText = null;

	private TextView memberCountText = null;

	private LinearLayout containerLayout = null;

	private RelativeLayout chatImagesLayout = null;
	private RelativeLayout chatFilesLayout = null;
	private RelativeLayout searchChatMsgLayout = null;

	private RelativeLayout toppingLayout = null;
	private ItemSelectedImageCheckBox toppingCheckBox = null;
	/**
	 * Pin state: -1 while unknown or while a pin request is in flight, 0 for not pinned, 1 for
	 * pinned. The checkbox listener rejects changes while it is negative.
	 */
	private int toppingState = -1;

	/**
	 * Binds the activity right away, so the adapter and the manager have it before onCreateView
	 * runs.
	 */
	public static DisGroupDetailView newInstance(BaseActivity activity) {
		DisGroupDetailView frag = new DisGroupDetailView();

		frag.attachActivity(activity);
		return frag;
	}

	/**
	 * The manager and adapter are built here rather than in onCreateView, because attachActivity,
	 * called from newInstance, needs them at once.
	 */
	public DisGroupDetailView() {
		super();
		this.setLayoutResId(R.layout.disgroup_detail_page);

		this.memberNames = new ArrayList<String>();
		this.memberSelectState = new DisGroupMemberManager();
		this.memberAdapter = new MemberGridAdapter(this.memberSelectState);
	}

	@Override
	public void attachActivity(BaseActivity activity) {
		// Only the first call binds anything; later calls are ignored. The cast requires a
		// DisGroupDetailActivity host.
		if (this.detailActivity == null) {
			this.detailActivity = (DisGroupDetailActivity) activity;
			this.memberAdapter.setActivity(activity);
			this.memberSelectState.registerHandlers(activity);
			super.attachActivity(activity);
		}
	}

	/**
	 * Finds each widget and wires its listener. The message handlers below use these fields, so
	 * they depend on this method having run.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		this.containerLayout = (LinearLayout)this.rootView.findViewById(R.id.rl_container);

		this.memberGrid = (AdjustHeightGridView)rootView.findViewById(R.id.gridview_disgroup_member_items);
		this.nameText = (TextView)this.rootView.findViewById(R.id.tv_disgroup_name);
		this.nameLayout = (RelativeLayout)this.rootView.findViewById(R.id.relativeLayout_disgroup_name);

		nameLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivitySwitcher.openModifyDisgroupName(detailActivity, hashKey, getGroupName());
			}
		});

		this.msgSettingText = (TextView) rootView.findViewById(R.id.tv_msg_setting);
		this.msgSettingLayout = (RelativeLayout) rootView.findViewById(R.id.rl_msg_setting);
		this.msgSettingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing until the item-list reply has set topFlag. With network state 0 it
				// only shows a toast.
				if (topFlag != -1) {
					if (detailActivity.getMainApp().getNetworkState().getState() == 0) {
						detailActivity.showToast(detailActivity.getStringRes(R.string.net_error_please_check));
					}else{
						ActivitySwitcher.openMsgReceiveSetting(detailActivity, hashKey, topFlag);
					}
				}
			}
		});

		this.exitButton = (Button) this.rootView.findViewById(R.id.btn_exit_disgroup);
		this.exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (detailActivity.getMainApp().getNetworkState().getState() == 0) {
					detailActivity.showToast(detailActivity.getStringRes(R.string.net_error_please_check));
				}else
				{
					// Sends a GroupCreateRequest with sub-command 5 for this group. The page
					// itself changes only when a reply comes back.
					GroupCreateRequest myMessage = GroupCreateRequest.ofNameAndKey(5, hashKey);
					detailActivity.sendMessage(myMessage);
				}
			}
		});

		this.memberSelectState.setActivity(this.detailActivity);
		this.memberSelectState.setAdapter(this.memberAdapter);

		this.memberGrid.setAdapter(this.memberAdapter);
		// A transparent selector, so pressed cells get no highlight.
		this.memberGrid.setSelector(new ColorDrawable(0));
		this.memberGrid.setFocusable(false);

		this.memberLayout = (RelativeLayout) rootView.findViewById(R.id.rl_members);

		this.memberLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the section header can only clear the loaded flag, never set it.
				if (memberSelectState.isLoaded()) {
					memberSelectState.setLoaded(false);
					memberAdapter.notifyDataSetChanged();
				}
			}
		});

		this.memberGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// A long press on any cell sets the flag. Returning true consumes the event, so no
				// item click follows.
				if (!memberSelectState.isLoaded()) {
					memberSelectState.setLoaded(true);
					memberAdapter.notifyDataSetChanged();
				}
				return true;
			}
		});

		this.memberGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter adds two cells after the members. With 4 members, positions 0 to 3
				// are members, position 4 opens member selection with the current ids, and
				// position 5 flips the loaded flag.
				if (position == memberSelectState.getMemberCount()) {
					DisGroupAddMemberItem parameters = new DisGroupAddMemberItem(hashKey, memberSelectState.getMemberIds());
					ActivitySwitcher.openSelectMember(activity, parameters);
				} else if (position == memberSelectState.getMemberCount() + 1) {
					memberSelectState.setLoaded(!memberSelectState.isLoaded());
					memberAdapter.notifyDataSetChanged();
				} else {
					final String memberHashKey = memberSelectState.getMember(position).getKey();
					final int hashID = BaseChatObject.parseHashId(memberHashKey);
					// Nothing opens when enterprise data is absent. A member whose parsed id
					// equals the user's own index opens the user's own profile instead of a friend
					// page.
					if (detailActivity.getMainApp().getEnterpriseData() != null) {
						if (detailActivity.getMainApp().getEnterpriseData().getIndex() == hashID) {
							ActivitySwitcher.openMyInformation(detailActivity);
						} else {
							ActivitySwitcher.openFriendDetailByKey(detailActivity, memberHashKey);
						}
					}
				}
			}
		});

		this.memberCountText = (TextView)this.rootView.findViewById(R.id.tv_disgroup_member_count);
		this.memberCountText.setVisibility(View.INVISIBLE);

		this.chatImagesLayout = (RelativeLayout)rootView.findViewById(R.id.rl_chat_images);
		this.chatImagesLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Chat images open only when the key is non-empty; the file and search rows open
				// even without a key.
				if(hashKey != null && !hashKey.equals(""))
					ActivitySwitcher.openChatImage(detailActivity, hashKey);
			}
		});

		this.chatFilesLayout = (RelativeLayout)rootView.findViewById(R.id.rl_chat_files);
		this.chatFilesLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ActivitySwitcher.openWebFileList(detailActivity, hashKey, 3);
			}
		});

		this.searchChatMsgLayout = (RelativeLayout)rootView.findViewById(R.id.rl_search_chat_msg);
		this.searchChatMsgLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Logger2.wtf("SearchChatMsg", "DisGroupDetailView, hashKey= " + hashKey);
				ActivitySwitcher.openSearchChatMsg(detailActivity, hashKey);
			}
		});

		this.toppingLayout = (RelativeLayout)rootView.findViewById(R.id.rl_topping_talker);
		this.toppingCheckBox = (ItemSelectedImageCheckBox)rootView.findViewById(R.id.cb_topping_talker);
		this.toppingLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A tap on the row goes through the checkbox, so every pin change passes through
				// the listener below.
				toppingCheckBox.performClick();
			}
		});
		this.toppingCheckBox.setOnCheckChangeListener(new OnCheckChangeListener() {
			@Override
			public void onCheckChanged(BaseImageCheckBox v, boolean isChecked) {
				// While the state is unknown or a request is pending, the toggle is undone with
				// setChecked(!isChecked) and a wait toast is shown.
				if (toppingState < 0) {
					detailActivity.showToast(detailActivity.getStringRes(R.string.please_wait));
					toppingCheckBox.setChecked(!isChecked);
					return;
				}
				if (TextUtils.isEmpty(hashKey)) {
					detailActivity.showToast(detailActivity.getStringRes(R.string.user_data_is_error));
					toppingCheckBox.setChecked(!isChecked);
					return;
				}
				RecentlyPM task;
				// From state 0, sub-command 9 is sent only if hasFewUnread allows it; otherwise
				// the toggle is reverted with a limit toast. From state 1, sub-command 10 is sent.
				if (toppingState == 0) {
					if (detailActivity.getMainApp().getSyncMgr().hasFewUnread()) {
						task = RecentlyPM.createForSubCmd(9);
					}else{
						detailActivity.showToast(detailActivity.getStringRes(R.string.max_setup_top_objects));
						toppingCheckBox.setChecked(!isChecked);
						return;
					}
				} else {
					task = RecentlyPM.createForSubCmd(10);
				}
				task.setHashKey(0, hashKey);
				detailActivity.sendMessage(task);
				// Marks the request as in flight. A later RecentlyPM reply that names this group
				// sets the state back to 0 or 1.
				toppingState = -1;
			}
		});
		((RelativeLayout) rootView.findViewById(R.id.rl_delete_all_msg)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (detailActivity.getMainApp().getNetworkState().getState() == 0) {
					detailActivity.showToastRes(R.string.net_error_please_check);
				} else {
					// Records statistics event 10159 before asking for confirmation.
					StatisticsHelper.recordEvent(10159, 0);
					showDeleteAllDialog();
				}
			}
		});

		// Stays hidden until the item-list handler finds this group's entry.
		this.containerLayout.setVisibility(View.INVISIBLE);
		return this.rootView;
	}

	/**
	 * Confirming sends a ProcessMsgPacket with sub-command 73 keyed by hashKey. Both buttons
	 * return true from their callbacks.
	 */
	private void showDeleteAllDialog() {
		new CommonDialog.CommonDialogBuilder(detailActivity)
				.setGravity(2)
				.setMessage(String.format(detailActivity.getStringRes(R.string.confirm_delete_chat_object_all_msg), detailActivity.getStringRes(R.string.this_dis_group)))
				.setTitleRes(R.string.delete_hint)
				.setConfirmButton(R.string.delete_all, new CommonDialog.OnButtonClickListener() {
					@Override
					public boolean onButtonClick(CommonDialog dialog) {
						ProcessMsgPacket deleteTask = ProcessMsgPacket.ofSubCmd(73);
						deleteTask.setMsgHashkey(hashKey);
						detailActivity.sendMessage(deleteTask);
						return true;
					}
				})
				.setCancelButton(R.string.cancel, new CommonDialog.OnButtonClickListener() {
					@Override
					public boolean onButtonClick(CommonDialog dialog) {
						return true;
					}
				})
				.show();

	}

	@Override
	public void onShow() {
		super.onShow();

		// Without a key, no request goes out and the pin state is not read.
		if (this.hashKey == null || this.hashKey.length() == 0) {
			return;
		}

		// Reads the pin state from local sync data first, then requests the group details with
		// sub-command 6. The results arrive in the registered listeners.
		refreshToppingState();

		GroupCreateRequest myMessage = GroupCreateRequest.ofNameAndKey(6, this.hashKey);
		detailActivity.sendMessage(myMessage);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				detailActivity.backAndRelease();
				break;
			default:
				break;
		}

		return true;
	}

	private void refreshToppingState() {
		// A group missing from the sync data counts as not pinned, so the state becomes 0 and the
		// switch accepts changes.
		MessageTimeViewData messageTime = detailActivity.getMainApp().getSyncMgr().findItem(hashKey);
		boolean isTopping = false;
		if (messageTime != null) {
			isTopping = messageTime.hasPinned() ? true : false;
		}
		this.toppingState = isTopping ? 1 : 0;
		this.toppingCheckBox.setChecked(isTopping);
	}

	public void setHashKey(String hashKey) {
		this.hashKey = hashKey;
	}

	private void refreshMsgSetting() {
		if (this.msgSettingText != null) {
			this.msgSettingText.setText(NotifyTypeHelper.getNotifyTypeText(this.topFlag));
		}
	}

	/**
	 * Builds the hint from three string pieces placed around the member count and the free slots
	 * out of 50, both clamped at 0. For example, 12 members gives 12 and 38, and 55 members gives
	 * 55 and 0.
	 */
	private void createPage(int member_count) {
		if (member_count < 0) {
			member_count = 0;
		}
		int already_number = 50 - member_count;
		if (already_number < 0) {
			already_number = 0;
		}
		String resultStr = (detailActivity.getStringRes(R.string.disgroup_member_count_hint_1)) + member_count + (detailActivity.getStringRes(R.string.disgroup_member_count_hint_2)) + already_number + (detailActivity.getStringRes(R.string.disgroup_member_count_hint_3));
		this.memberCountText.setText(resultStr);
	}

	/**
	 * Returns whatever the name label shows at the moment, which the name handler keeps updated.
	 */
	public String getGroupName() {
		return nameText.getText().toString();
	}

	@Override
	protected void registerMessageHandler() {
		// Replies on channel 13 for other groups are dropped. Sub-command 0 sets the name, 1
		// replaces the whole member list, 3 and 4 add or remove a single key, and 5 opens the main
		// screen.
		registerListener(13, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				GroupCreateRequest ret = GroupCreateRequest.fromBundle(msg.getData());
				if (hashKey == null || !hashKey.equals(ret.getHashKey())) {
					return;
				}

				switch (ret.getSubCMD()) {
					case 0: {
						String name = ret.getName();
						nameText.setText(name);
						break;
					}
					case 1: {
						// Clears and refills by index, so memberNames and the manager hold the
						// members in the same order.
						memberNames.clear();
						int disgroup_member_num = ret.getMemberNum();
						for (int i = 0; i < disgroup_member_num; i++) {
							memberNames.add(ret.getMemberName(i));
						}
						memberSelectState.setMembers(memberNames);
						memberCountText.setVisibility(View.VISIBLE);
						createPage(disgroup_member_num);
						break;
					}
					case 3: {
						String hashKey = ret.getSingleHashKey();
						// A key already in the list is ignored. The hint is recomputed from the
						// list size.
						if (!memberNames.contains(hashKey)) {
							memberNames.add(hashKey);
							memberSelectState.onMemberDelete(hashKey);
							createPage(memberNames.size());
						}
						break;
					}
					case 4: {
						String hashKey = ret.getSingleHashKey();
						if (memberNames.contains(hashKey)) {
							// The index is taken before removal. Since indexOf and remove(Object)
							// both match the first occurrence, the manager drops the same
							// position.
							int index = memberNames.indexOf(hashKey);
							memberNames.remove(hashKey);
							memberSelectState.removeMemberAt(index);
							createPage(memberNames.size());
						}
						break;
					}
					case 5: {
						ActivitySwitcher.openMainDefault(detailActivity);
						break;
					}
					default: {
						break;
					}
				}
			}
		});

		registerListener(2, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				ItemListMessage message = ItemListMessage.fromBundle(msg.getData());
				switch (message.getSubCMD()) {
					case 3: {
						// Only the first item is checked. A count of 0 is skipped before
						// getText(0) would be called.
						if (message.getCount() > 0 && message.getText(0).equals(hashKey)) {
							String disgroupName = message.getTitle(0);
							nameText.setText(disgroupName);
							topFlag = message.getPriority(0);

							// Logs the name and flag from this reply.
							Logger2.debug("讨论组测试, sub_update, name=" + disgroupName + ", flag=" + topFlag);

							refreshMsgSetting();
							containerLayout.setVisibility(View.VISIBLE);
						}
						break;
					}
				}
			}
		});

		registerListener(1, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				RecentlyPM response = RecentlyPM.fromBundle(msg.getData());
				switch (response.getSubCMD()) {
					case 0:
					case 1: {
						// Scans the list for this group's key, where a topping index above 0 means
						// pinned. If the key is absent, toppingState stays as it was, and the
						// checkbox is still synced to it, so a pending -1 shows as unchecked.
						int size = response.getSize();
						for (int i = 0; i < size; i++) {
							String hashKey = response.getHashKey(i);
							if (!TextUtils.isEmpty(DisGroupDetailView.this.hashKey) && DisGroupDetailView.this.hashKey.equals(hashKey)) {
								toppingState = response.getToppingIndex(i) > 0 ? 1 : 0;
								break;
							}
						}
						toppingCheckBox.setChecked(toppingState <= 0 ? false : true);
						break;
					}
				}
			}
		});

		// The member manager registers its own handlers on the same activity.
		this.memberSelectState.registerHandlers((BaseActivity) this.detailActivity);
	}

	/**
	 * Updates memberNames and the count hint only. The manager and the grid are not changed here.
	 */
	public void removeMember(String hashKey) {
		if (memberNames.contains(hashKey)) {
			memberNames.remove(hashKey);
			createPage(memberNames.size());
		}
	}
}
