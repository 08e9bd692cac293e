/*
 * Shows one contact's detail page inside a FriendDetailActivity, driven by the key from
 * setFriendInfo. onCreateView binds the widgets and click listeners and keeps the content hidden
 * behind a progress layout. onShow calls refreshFriendData, which sends a FriendSpData sub-command
 * 8 request and an ItemListMessage request for that key. The listeners registered in
 * registerMessageHandler match each reply against friendInfo's key; the item-list reply reveals
 * the content and runs bindFriendData to fill the header, remark rows, enterprise tabs and
 * buttons. The add-friend flow shares addingFriend, waitDialog and the tag on addFriendButton
 * across click handlers and reply listeners, and attachActivity must run before onCreateView or
 * setFriendInfo.
 */
package com.norraVik.view;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.FriendDetailActivity;
import com.norraVik.chatMsg.ChatMsgManager;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.core.MainApp;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objmgr.list.FriendListManager;
import com.norraVik.objmgr.list.GroupMemberManager;
import com.norraVik.processPM.ContactSortPM;
import com.norraVik.processPM.FriendSpData;
import com.norraVik.processPM.GroupCreateRequest;
import com.norraVik.processPM.GroupJoinPM;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.processPM.LoginCmd;
import com.norraVik.processPM.ShieldSettingRequest;
import com.norraVik.serialization.ItemData;
import com.norraVik.serialization.selectMember.CreateDisGroupItem;
import com.norraVik.viewData.SettingItem;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.CommonViewRL;
import com.norraVik.widget.LoadingDialog;
import com.norraVik.widget.ccenum.BooleanExtended;
import com.norraVik.widget.divider.DividerLinearLayout;
import com.norraVik.widget.menu.optionmenu.PhoneOptionMenu;
import com.norraVik.widget.newDialog.CommonDialog;

import it.neokree.materialtabs.MaterialTab;
import it.neokree.materialtabs.MaterialTabHost;
import it.neokree.materialtabs.MaterialTabListener;

import java.util.ArrayList;

/**
 * Lint's fragment-construction check is suppressed because instances are built through create,
 * which attaches the host activity right after the no-argument constructor.
 */
@SuppressLint("ValidFragment")
public class FriendDetailView extends BaseView {

	// set by activity
	private FriendDetailActivity hostActivity = null;
	/**
	 * Enterprise data read from MainApp in attachActivity; it may be null, so bindFriendData and
	 * createPage check it before calling isSameEnterprise.
	 */
	private UserViewData userViewData;
	/**
	 * The contact being shown. Its key is matched against every server reply. When getIndex() is 1
	 * the page is in group context: getTitle() holds the group key and getSummary() the group
	 * remark text.
	 */
	private ItemData friendInfo;
	/**
	 * Built from friendInfo's key in setFriendInfo and refilled from each item-list reply in
	 * bindFriendData. Avatar loading, head preview and blacklist checks use it.
	 */
	private SettingItem friend = null;
	/**
	 * Level from the item-list reply; any non-zero value is treated as a stranger when rows and
	 * buttons are shown.
	 */
	private int friendFlag;

	/**
	 * Hidden until the first matching item-list reply arrives, while progressLayout is shown in
	 * its place.
	 */
	private LinearLayout containerLayout = null;
	private RelativeLayout progressLayout = null;
	private ImageView headImage = null;
	private TextView nameView = null;
	private TextView userIdView = null;
	private TextView nickNameView = null;
	private TextView blackListHintView;

	private CommonViewRL groupRemarkRow = null;
	private CommonViewRL remarkNameRow = null;
	private CommonViewRL remarkDetailRow = null;
	private CommonViewRL remarkAddPicRow = null;
	private CommonViewRL settingRemarkRow = null;

	private MaterialTabHost enterpriseTabHost = null;
	private DividerLinearLayout contentLayout = null;

	private CommonViewRL staffNameRow = null;
	private CommonViewRL staffDepartmentRow = null;
	private CommonViewRL staffJobRow = null;
	private CommonViewRL workPhoneRow = null;
	private CommonViewRL workMailRow = null;
	private CommonViewRL workSignatureRow = null;
	private RelativeLayout addToFriendRow = null;
	private CommonViewRL contactSpRow = null;
	private CommonViewRL removeFromGroupRow = null;
	private CommonViewRL deleteRow = null;

	private LinearLayout bottomsLayout = null;
	private Button createDiscussGroupButton = null;
	private Button sendMsgButton = null;
	private Button addFriendButton = null;
	private Button realTimeTalkButton = null;

	/**
	 * Department strings per enterprise tab, keyed by the tab's cell value, so the department row
	 * can open the list for selectedTabId.
	 */
	private HashList<Integer, String[]> subItemMap = null;
	/**
	 * True from sending an add request until a result, failure, redirect or the 5000 ms dialog
	 * timeout clears it; while true, a second send only shows a toast.
	 */
	private boolean addingFriend;
	private LoadingDialog waitDialog = null;

	/**
	 * spHash and spName hold the last FriendSpData sub-command 8 reply. The matched copies are set
	 * only when that reply reports isFoundSp, and are null otherwise.
	 */
	private String spHash = null;
	private String spName = null;
	private String matchedSpHash = null;
	private String matchedSpName = null;

	/**
	 * Cell value of the enterprise tab whose staff info is shown; it stays -1 until bindFriendData
	 * binds a first tab.
	 */
	private int selectedTabId = -1;

	/**
	 * Only the layout and the add flag are set here. The host activity comes later through
	 * attachActivity.
	 */
	public FriendDetailView() {
		setLayoutResId(R.layout.friend_detail_view);
		addingFriend = false;
	}

	/**
	 * Factory that builds the view and attaches the activity in one step, so hostActivity is ready
	 * before setFriendInfo or onCreateView use it.
	 */
	public static FriendDetailView create(FriendDetailActivity activity) {
		FriendDetailView result = new FriendDetailView();
		result.attachActivity(activity);
		return result;
	}

	/**
	 * Reads the displayed name, which is the nickname, the title or the my-computer label,
	 * depending on what bindFriendData chose.
	 */
	private String getNameText() {
		return nameView.getText().toString();
	}

	// Listeners

	private void initListeners() {
		// One shared handler for all four remark rows, so each of them opens the same remark
		// editor for this contact's key.
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatisticsHelper.recordEvent(10197, 0);
				ActivitySwitcher.openModifyFriendRemarkNameWithKey(activity, friendInfo.getKey());
			}
		};

		this.settingRemarkRow.setOnClickListener(onClickListener);
		this.remarkNameRow.setOnClickListener(onClickListener);
		this.remarkDetailRow.setOnClickListener(onClickListener);
		this.remarkAddPicRow.setOnClickListener(onClickListener);

		this.groupRemarkRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The remark dialog opens only in group context, with a non-empty group key and
				// when isChecked() is true. Otherwise the tap does nothing.
				if (friendInfo.getIndex() == 1) {
					String groupKey = friendInfo.getTitle();
					if (!TextUtils.isEmpty(groupKey)) {
						boolean isFriend = (friendInfo.isChecked());
						if (isFriend) {
							GroupMemberManager.showRemarkDialog(hostActivity, groupKey,
									BaseChatObject.parseHashId(friendInfo.getKey()), friendInfo.getSummary());
						}
					}
				}
			}
		});

		this.createDiscussGroupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MainApp mainApp = hostActivity.getMainApp();
				// Any network state other than 3, or a missing friendInfo, only shows the
				// please-hold-on toast and stops.
				if ((mainApp.getNetworkState().getState() != 3) || (friendInfo == null)) {
					hostActivity.showToast(hostActivity.getStringRes(R.string.msg_loading_please_hold_on));
					return;
				}

				// an undefined limit is requested from the server first
				BooleanExtended limitState = hostActivity.getMainApp().getRealtimeState();
				// An UNDEFINE state sends a GroupCreateRequest with sub-command 9, and nothing is
				// opened on this tap. TRUE opens member selection seeded with this contact. Any
				// other state shows the no-limit toast.
				if (limitState == BooleanExtended.UNDEFINE) {
					GroupCreateRequest pm = GroupCreateRequest.ofSubCmd(9);
					hostActivity.sendMessage(pm);
				} else if (limitState == BooleanExtended.TRUE) {
					ActivitySwitcher.openSelectMember(activity, new CreateDisGroupItem(friendInfo.getKey()));
				} else {
					hostActivity.showToast(hostActivity.getString(R.string.has_not_limit_to_create_disgroup));
				}
			}
		});

		// Department, phone and signature rows get their listeners from helper methods.
		this.departmentRowListener();
		this.workPhoneRowListener();
		this.workSignatureRowListener();

		this.sendMsgButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				MainApp mainApp = hostActivity.getMainApp();
				ChatMsgManager chatMsgMgr = mainApp.getChatMsgMgr();
				// The pending index is reset before the null check, so this happens even if
				// friendInfo is missing.
				chatMsgMgr.setPendingIndex(0);

				if(friendInfo != null) {
					StatisticsHelper.recordEvent(10190, 0);
					// Compared against the chat manager's session key before switching. The result
					// only matters when the advert count is positive, because then it is passed to
					// overrideExitAnimation.
					boolean isSameFriend = friendInfo.getKey().equals(chatMsgMgr.getSessionKey());

					ActivitySwitcher.switchToChat(hostActivity, friendInfo.getKey(), getNameText());
					if (mainApp.getAdvertCount() > 0) {
						hostActivity.overrideExitAnimation(isSameFriend);
					}
				}
			}
		});

		this.realTimeTalkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Label keys 0 and 2 are passed unchanged as the callType to
				// createOrEnterRtvChannel.
				HashList<Integer, String> realTimeLabels = new HashList<>();
				realTimeLabels.append(0, hostActivity.getStringRes(R.string.real_time_call));
				realTimeLabels.append(2, hostActivity.getStringRes(R.string.video_call));

				// choose between voice and video call
				new CommonDialog.CommonDialogBuilder(hostActivity).setGravity(2)
						.setItemLabels(realTimeLabels).setOnIndexChangedListener(new CommonDialog.OnIndexChangedListener() {
							@Override
							public void onIndexChanged(int callType) {
								// A statistics event is recorded only for index 0 or 2. The
								// channel call below runs for whatever index the dialog reports.
								if (callType == 0) {
									StatisticsHelper.recordEvent(10192, 0);
								} else if (callType == 2) {
									StatisticsHelper.recordEvent(10191, 0);
								}
								hostActivity.getMainApp().getRealTimeVoice().createOrEnterRtvChannel(hostActivity, friendInfo.getKey(), callType);
							}
						}).show();
			}
		});

		this.headImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Previews the SettingItem created in setFriendInfo, whose avatar data
				// bindFriendData updates.
				ActivitySwitcher.openHeadPhotoPreview(hostActivity, friend);
			}
		});

		this.removeFromGroupRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Same group-context check as the remark row but without the isChecked test.
				// updateRemarkVisibility already limits this row to checked, unpinned members.
				if (friendInfo.getIndex() == 1) {
					String groupKey = friendInfo.getTitle();
					if (!TextUtils.isEmpty(groupKey)) {
						GroupMemberManager.showRemoveMemberDialog(hostActivity, groupKey,
								BaseChatObject.parseHashId(friendInfo.getKey()));
					}
				}
			}
		});

		this.deleteRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeleteDialog();
			}
		});

		// The add-to-friend row and the add button share this listener, so both enter
		// tryAddFriend.
		View.OnClickListener addFriendListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tryAddFriend();
			}
		};
		this.addToFriendRow.setOnClickListener(addFriendListener);
		this.addFriendButton.setOnClickListener(addFriendListener);

		this.contactSpRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Acts only when the last sub-command 8 reply found a match, so both matched
				// fields are non-null.
				if (matchedSpName != null && matchedSpHash != null && friendInfo != null) {
					ActivitySwitcher.openChangeFriendSpMoveFirst(friendInfo.getKey(), matchedSpHash, hostActivity, false);
				}
			}
		});
	}

	private void departmentRowListener() {

		this.staffDepartmentRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the departments that bindFriendData stored for the currently selected tab.
				String[] items = subItemMap.get(selectedTabId);
				ActivitySwitcher.openReviewDepartment(hostActivity, items);
			}
		});
	}

	private void workPhoneRowListener() {
		this.workPhoneRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String workPhone = workPhoneRow.getRightContent();

				// An empty phone or the "-" placeholder does not open the phone menu.
				if (!TextUtils.isEmpty(workPhone) && !"-".equals(workPhone)) {

					PhoneOptionMenu.show(hostActivity, workPhone, nameView.getText().toString(), 0);
				}
			}
		});
	}

	private void workSignatureRowListener() {
		this.workSignatureRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String workSignature = workSignatureRow.getRightContent();
				ActivitySwitcher.openFriendSignature(hostActivity, workSignature);
			}
		});
	}

	/**
	 * Runs only when the host's back setting is enabled. For a blacklisted contact, a button tag
	 * of 1 or 2 means a request is pending: for example, tag 1 passes 0 < 1 < 3, so the method
	 * shows a toast and returns. A tag of 0 or no tag goes on. If FriendListManager.tryAddFriend
	 * returns true, the request is sent at once. Otherwise its callback may set tag 1, and a later
	 * ShieldSettingRequest sub-command 8 success reply sends the request.
	 */
	private void tryAddFriend() {
		if(this.hostActivity.isBackSettingEnabled()) {
			if (this.friend.isInBlackList()) {
				// a positive tag marks a pending request
				Object tag = this.addFriendButton.getTag();

				int currState = 0;
				if (tag instanceof Integer) {
					currState = (int) tag;
				}
				if (currState > 0 && currState < 3) {
					activity.showToastRes(R.string.web_app_requesting_please_wait);
					return;
				}
			}

			if (FriendListManager.tryAddFriend(activity, this.friend, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tag 1 is the marker the ShieldSettingRequest listener checks before it calls
					// sendAddFriendRequest.
					addFriendButton.setTag(1);
				}
			})) {
				this.sendAddFriendRequest();
			}
		}
	}

	/**
	 * The tag is reset to 0 first, so a later shield reply does not resend the request. Only one
	 * request is in flight at a time because of addingFriend. The loading dialog's timeout shows
	 * the error toast only if no reply has cleared the flag, and clears the flag in every case.
	 */
	private void sendAddFriendRequest() {
		this.addFriendButton.setTag(0);

		if (this.addingFriend) {
			this.hostActivity.showToastRes(R.string.requesting_add_friend);
		} else {
			StatisticsHelper.recordEvent(10193, 0);
			FriendListManager.sendAddRequest(this.activity, this.friendInfo.getKey());
			addingFriend = true;

			this.waitDialog = new LoadingDialog(this.hostActivity);
			this.waitDialog.show(this.hostActivity.getStringRes(R.string.sending_add_friend), 5000, new LoadingDialog.LoadingDialogCallback() {

				@Override
				public boolean onTimeout() {
					if (addingFriend) {
						// means timeout
						hostActivity.showToastRes(R.string.add_friend_runtime_error);
					}

					addingFriend = false;

					return true;
				}
			});
		}
	}

	/**
	 * Confirming sends FriendSpData sub-command 3 with the contact's parsed id, but only when the
	 * back setting is enabled. The sub-command 3 reply in listener 3 then refreshes the page. The
	 * button callback returns true on both paths.
	 */
	private void showDeleteDialog() {
		new CommonDialog.CommonDialogBuilder(this.hostActivity).setTitleRes(R.string.confirm_delete_this_contact)
				.setConfirmButton(R.string.delete, new CommonDialog.OnButtonClickListener() {
					@Override
					public boolean onButtonClick(CommonDialog dialog) {
						if(activity.isBackSettingEnabled()) {
							StatisticsHelper.recordEvent(10194, 0);
							FriendSpData pm = FriendSpData.create(3);
							pm.setFriId(BaseChatObject.parseHashId(friendInfo.getKey()));
							activity.sendMessage(pm);
						}
						return true;
					}
				}).setCancelTextRes(R.string.cancel).show();
	}

	// UI update functions

	private void refreshSpName() {
		// The name shown is chosen in order. First comes matchedSpName. If that is empty and the
		// login manager does not list this id as a friend, the raw spName is used. The default
		// contact label is the last fallback. For example, with no match and hasFriend true, the
		// row shows the default label.
		if (this.friendInfo == null || this.contactSpRow == null) {
			return;
		} else {
			String pushedName = matchedSpName;
			if (pushedName == null || pushedName.equals("")) {
				if (!this.hostActivity.getMainApp().getLoginMgr().hasFriend(BaseChatObject.parseHashId(this.friendInfo.getKey()))) {
					pushedName = this.spName;
				}
			}

			// fall back to the default contact label
			String username = pushedName;
			if (username == null || username.equals("")) {
				username = this.hostActivity.getStringRes(R.string.link_man);
			}
			Logger2.wtf("realTimeVoice ", "测试 FriendDetailView(refreshUIFriendSp) : mhash=" + this.spHash);

			this.contactSpRow.setRightContentText(username);
		}
	}

	// The host Activity
	@Override
	public void attachActivity(BaseActivity activity) {
		// Re-attaching the same activity is ignored, so subItemMap and userViewData are created
		// only when the activity changes.
		if (this.hostActivity != activity) {
			super.attachActivity(activity);
			this.hostActivity = (FriendDetailActivity) activity;

			userViewData = this.hostActivity.getMainApp().getEnterpriseData();

			subItemMap = new HashList<>();
		}
	}

	@Override
	protected void registerMessageHandler() {
		// Listener id 2 handles ItemListMessage replies. For sub-command 3, each returned text
		// equal to this contact's key reveals the content and binds that index.
		this.registerListener(2, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				ItemListMessage pm = ItemListMessage.fromBundle(msg.getData());
				if (hostActivity == null || friendInfo == null)
					return;

				switch (pm.getSubCMD()) {
					case 3: {
						int count = pm.getCount();
						for (int i = 0; i < count; ++i) {
							if (friendInfo.getKey().equals(pm.getText(i))) {
								progressLayout.setVisibility(View.INVISIBLE);
								containerLayout.setVisibility(View.VISIBLE);

								bindFriendData(pm, i);
							}
						}
						break;
					}
				}
			}
		});

		// Listener id 26 handles ShieldSettingRequest sub-command 8 for the fid that equals
		// friend's index. Result 0 resends the add request only when the button tag is positive,
		// which tryAddFriend's callback sets. Any other result shows the failure toast.
		this.registerListener(26, new ListenerDispatcher.ListenerCallback() {

			@Override
			public void onMessage(Message msg) {
				if (hostActivity == null || friendInfo == null) {
					Logger2.verbose("FriendDetailView,AddFriendPM: no data");
					return;
				}

				ShieldSettingRequest pm = ShieldSettingRequest.fromBundle(msg.getData());
				switch (pm.getSubCMD()) {

					case 8: {
						int fId = pm.getFid(0);

						if (friend.getIndex() == fId) {
							if (pm.getResultByte() == 0) {
								Object tag = addFriendButton.getTag();

								int state = 0;
								if (tag instanceof Integer) {
									state = (int) tag;
								}
								if (state > 0) {
									sendAddFriendRequest();
								}
							} else {
								activity.showToastRes(R.string.fail_to_opt);
							}
						}

						break;
					}
				}
			}
		});

		// Listener id 15 handles GroupJoinPM add-friend replies. In sub-command 1, a non-zero
		// verifyMode ends the waiting state. With mode 0 the flag stays set, so listener 3's
		// sub-command 1 can later report success. Every mode is passed on to handleAddResult
		// together with the stored sp hash and name.
		this.registerListener(15, new ListenerDispatcher.ListenerCallback() {

			@Override
			public void onMessage(Message msg) {
				if (hostActivity == null || friendInfo == null) {
					Logger2.verbose("FriendDetailView,AddFriendPM: no data");
					return;
				}

				GroupJoinPM pm = GroupJoinPM.fromBundle(msg.getData());
				switch (pm.getSubCMD()) {

					case 1: {
						int verifyMode = pm.getVerifyMode();
						pm.getQuestion();

						if (verifyMode != 0) {
							addingFriend = false;

							if (waitDialog != null) {
								waitDialog.dismiss();
							}
						}

						FriendListManager.handleAddResult(activity, verifyMode, friendInfo.getKey(), spHash, spName);
						break;
					}

					// A failure counts only while a request is pending and the hash key matches.
					// Fail code 4 selects the more specific message.
					case 3: {
						String hashkey = pm.getHashKey();
						if (addingFriend && hashkey.equals(friendInfo.getKey())) {
							addingFriend = false;
							int failCode = pm.getFailCode();

							String text = hostActivity.getStringRes(R.string.fail_to_add_friend);
							if(failCode==4)
							{
								text = hostActivity.getStringRes(R.string.add_friend_fail_by_friend_is_more);
							}

							hostActivity.showToast(text);

							if (waitDialog != null) {
								waitDialog.dismiss();
							}
						}

						break;
					}
				}
			}
		});


		// Listener id 3 handles FriendSpData. Sub-commands 1 and 3 rebuild the contact key with
		// makeHashKey(0, friId) and refresh the page on a match. Sub-command 8 stores the sp
		// lookup result and updates the contact sp row.
		this.registerListener(3, new ListenerDispatcher.ListenerCallback() {

			@Override
			public void onMessage(Message msg) {
				if (hostActivity == null || friendInfo == null)
					return;

				FriendSpData pm = FriendSpData.fromBundle(msg.getData());
				switch (pm.getSubCMD()) {
					case 1: {
						String mainFriendHash = BaseChatObject.makeHashKey(0, pm.getFriId());
						if (mainFriendHash.equals(friendInfo.getKey())) {
							// A pending add that now succeeds shows the added toast and opens the
							// sp move screen with spHash. The data refresh below runs whether or
							// not an add was pending.
							if (addingFriend) {
								addingFriend = false;
								if (waitDialog != null) {
									waitDialog.dismiss();
								}

								hostActivity.showToast(hostActivity.getStringRes(R.string.added_contact));
								ActivitySwitcher.openChangeFriendSpMoveFirst(friendInfo.getKey(), spHash, hostActivity, true);
							}

							refreshFriendData();
						}
						break;
					}
					case 3: {
						if (BaseChatObject.makeHashKey(0, pm.getFriId()).equals(friendInfo.getKey())) {
							refreshFriendData();
						}
						break;
					}
					case 8: {

						spHash = pm.getHashKey();
						spName = pm.getOneSpName();
						boolean foundIt = pm.isFoundSp();
						matchedSpHash = foundIt ? spHash : null;
						matchedSpName = foundIt ? spName : null;

						refreshSpName();

						Logger2.debug("FriendDetailView, getFriendSp" + ", sphk=" + spHash + ", spName=" + spName + ", foundIt=" + foundIt);
						break;
					}
				} // switch end
			}
		});

		// Listener id 6 handles LoginCmd sub-command 9. When its hash key is this contact, the add
		// state is cleared and the main screen opens.
		this.registerListener(6, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				if (hostActivity == null || friendInfo == null)
					return;

				LoginCmd pm = LoginCmd.fromBundle(msg.getData());

				switch (pm.getSubCMD()) {
					case 9: {
						String mhash = pm.getHashKey();

						if (friendInfo.getKey().equals(mhash)) {
							addingFriend = false;

							if (waitDialog != null) {
								waitDialog.dismiss();
							}

							ActivitySwitcher.openMainDefault(hostActivity);
						}
						break;
					}
				}
			}
		});

		// Listener id 11 handles ContactSortPM and acts only in group context. The group key must
		// parse to type 1, with an id equal to the message option. The refresh flag then decides
		// whether the group rows are redrawn.
		this.registerListener(11, new ListenerDispatcher.ListenerCallback() {

			@Override
			public void onMessage(Message msg) {
				ContactSortPM pm = ContactSortPM.fromBundle(msg.getData());

				if (friendInfo == null || friendInfo.getIndex() != 1) {
					return;
				}

				boolean refresh = false;

				String groupHash = friendInfo.getTitle();
				if (TextUtils.isEmpty(groupHash)) {
					return;
				}

				// The buffer is reused: first it holds the group key's parts, then each case
				// overwrites it with the contact key's parts, so temp[1] becomes the contact id.
				int[] temp = new int[2];
				BaseChatObject.parseHashKeyInto(groupHash, temp);
				if (temp[0] != 1 || temp[1] != pm.getOption()) {
					return;
				}

				int subCMD = pm.getSubCMD();
				switch (subCMD) {
					// For a checked message, the contact's group data is cleared only if its id is
					// in no section. For example, id 42 with sections [7, 42] keeps the data.
					case 8: {
						if (pm.getChecked()) {
							int count = pm.getSectionCount();

							BaseChatObject.parseHashKeyInto(friendInfo.getKey(), temp);

							// clear the group data when the friend is no longer listed
							boolean okToClear = true;
							for (int i = 0; i < count; ++i) {
								int[] ids = pm.getSectionIds(i);
								for (int t : ids) {
									if (temp[1] == t) {
										okToClear = false;
										break;
									}
								}

								if (!okToClear) {
									break;
								}
							}

							if (okToClear) {
								friendInfo.setTitle(null);
								friendInfo.setSummary("");
								refresh = true;
							}
						}

						break;
					}

					// The group remark comes from the column title whose item weight equals the
					// contact id.
					case 44: {
						boolean found = false;

						BaseChatObject.parseHashKeyInto(friendInfo.getKey(), temp);

						int count = pm.getIdCount();
						for (int i = 0; i < count; ++i) {
							int weight = pm.getItemWeight(i);

							if (temp[1] == weight) {
								found = true;
								friendInfo.setSummary(pm.getColumnTitle(i));
								break;
							}
						}

						if (found) {
							refresh = true;
						}

						break;
					}

					// Only the first item is read. The row is refreshed only when updateChanged
					// reports that the expanded state changed.
					case 48: {
						int weight = pm.getItemWeight(0);

						BaseChatObject.parseHashKeyInto(friendInfo.getKey(), temp);

						if (weight == temp[1]) {
							if (friendInfo.updateChanged(pm.getExpanded())) {
								refresh = true;
							}
						}

						break;
					}
				}

				if (refresh) {
					updateRemarkVisibility();
				}
			}
		});
	}

	// update data

	private void bindFriendData(ItemListMessage response, int index) {
		friendFlag = response.getLevel(index);
		boolean isFriend = response.getOffset(index) == 0;
		int viewType = response.getRatio(index);
		boolean isCid = viewType == 103;
		boolean isMyComputer = response.isPinned(index) || isCid;

		boolean isHint = (5 == response.getMeasuredHeight(index));
		boolean isHint2 = (6 == response.getMeasureHeight(index));

		if (isHint) {
			this.nameView.setText(this.hostActivity.getStringRes(R.string.my_computer));
		} else {
			// set sex flag of friend
			int sexFlag = response.getSex(index);
			Drawable sexDrawable = null;
			if (sexFlag == 1) {
				sexDrawable = ContextCompat.getDrawable(activity, R.drawable.man);
			} else if (sexFlag == 2) {
				sexDrawable = ContextCompat.getDrawable(activity, R.drawable.woman);
			}
			if (isMyComputer) {
				sexDrawable = null;
			}

			this.nameView.setCompoundDrawablePadding(15);
			this.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, sexDrawable, null);

			// Non-zero friendFlag marks a stranger. Delete is shown only for non-strangers. The
			// add row is shown for strangers and the contact sp row for non-strangers, both
			// excluding my-computer entries.
			boolean isStranger = (this.friendFlag != 0);
			this.deleteRow.setVisibility(!isStranger);
			this.addToFriendRow.setVisibility(!isMyComputer && isStranger ? View.VISIBLE : View.GONE);
			this.contactSpRow.setVisibility(!isMyComputer && !isStranger);

			boolean hideRemarkName = true;
			String nickName = response.getNickname(index);
			String tag = response.getTitle(index);
			// A non-empty nickname becomes the main name, and the title moves to the second line
			// after the nickname prefix. Without one, the title is the name and both nickname
			// views are hidden.
			if(!TextUtils.isEmpty(nickName)) {
				this.nameView.setText(nickName);

				this.nickNameView.setText(this.activity.getStringRes(R.string.nickname) + tag);
				this.nickNameView.setVisibility(View.VISIBLE);
				this.remarkNameRow.setVisibility(View.VISIBLE);
				this.remarkNameRow.setRightContentText(nickName);

				hideRemarkName = false;
			} else {
				this.nameView.setText(tag);

				nickNameView.setVisibility(View.GONE);
				this.remarkNameRow.setVisibility(View.GONE);
			}
			this.settingRemarkRow.setVisibility(hideRemarkName);
		}

		this.updateRemarkVisibility();

		// My-computer entries hide the id line, so the name is centred vertically in its place.
		if (isMyComputer) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);

			params.addRule(RelativeLayout.CENTER_VERTICAL);

			this.nameView.setLayoutParams(params);
			this.userIdView.setVisibility(View.GONE);
		}

		String tagId = this.activity.getStringRes(R.string.inc_app_digit_id) + response.getDigitId(index);
		String description = response.getCategory(index);

		this.userIdView.setText(tagId);
		if(isMyComputer) {
			this.workSignatureRow.setVisibility(View.GONE);
		} else {
			this.workSignatureRow.setVisibility(View.VISIBLE);
		}


		// The signature shows a fixed text for the two hint cases and the reply's category
		// otherwise.
		if (isHint) {
			this.workSignatureRow.setRightContentText(R.string.my_computer_signature);
		} else if (isHint2) {
			this.workSignatureRow.setRightContentText(R.string.service_introduction_of_office_assistant);
		} else {
			this.workSignatureRow.setRightContentText(description);
		}

		this.bottomsLayout.setVisibility(View.VISIBLE);
		this.addFriendButton.setVisibility(View.GONE);

		if (isMyComputer) {
			this.realTimeTalkButton.setVisibility(View.GONE);
		} else {
			this.realTimeTalkButton.setVisibility(View.VISIBLE);
		}// if done
		// Send is shown only when offset is 0 and the contact is not a system account. This
		// dereferences friend, so setFriendInfo must have run.
		if(isFriend && !this.friend.isSystemAccount()) {
			this.sendMsgButton.setVisibility(View.VISIBLE);
		} else {
			this.sendMsgButton.setVisibility(View.GONE);
		}

		// Reply fields are copied into friend so that the avatar, head preview, blacklist hint and
		// tryAddFriend's blacklist check use current data.
		this.friend.setDigitId(response.getDigitId(index));
		this.friend.setTitle(response.getTitle(index));
		this.friend.setNickname(response.getNickname(index));
		this.friend.setFileName(response.getDescription(index));
		this.friend.setDescription(response.getDescription(index));

		this.friend.setPinned(response.isPinned(index));
		this.friend.setTitle(response.getTitle(index));

		this.friend.setExpanded(response.getPriority(index) == 1);
		this.friend.setSortOrder(response.getMode(index));
		this.friend.setInBlackList(response.isVerified(index));

		this.friend.setPaused(true);
		this.blackListHintView.setVisibility(this.friend.isInBlackList() ? View.VISIBLE : View.INVISIBLE);

		this.updateAvatar();

		boolean hasSpace = true;

		// When the reply is not enabled, the remark detail rows, enterprise tabs and staff
		// visibility stay as they were.
		if (response.isEnabled()) {
			if (!isHint) {

				String myRemark = response.getAvatarUrl(index);
				ArrayList<String> remarkImages = response.getTagList(index);
				if (!TextUtils.isEmpty(myRemark)) {
					this.remarkDetailRow.setRightContentText(myRemark);
					this.remarkDetailRow.setVisibility(View.VISIBLE);
				} else {
					this.remarkDetailRow.setVisibility(View.GONE);
				}

				if (remarkImages != null && remarkImages.size() > 0) {
					this.remarkAddPicRow.setRightContentText(this.activity.getStringRes(R.string.in_all)
							+ remarkImages.size() + this.activity.getStringRes(R.string.zhang));
					this.remarkAddPicRow.setVisibility(View.VISIBLE);
				} else {
					this.remarkAddPicRow.setVisibility(View.GONE);
				}
			}

			// Each tab's departments are joined with " | "; for example, ["Sales", "East"] becomes
			// "Sales | East". The array is stored under the tab's cell value. Tab 0 fills the
			// staff rows and sets selectedTabId at once, and the listener repeats this when
			// another tab is chosen.
			int tabCount = response.getRowCount(index);
			if (tabCount <= 0) {
				hasSpace = false;
			}

			this.enterpriseTabHost.removeAllViews();
			for (int i = 0; i < tabCount; ++i) {
				int value = response.getCellValue(index, i);

				String job = response.getCellLabel(index, i);
				String phone = response.getCellColor(index, i);
				String email = response.getCellIcon(index, i);
				String title = response.getCellNote(index, i);

				int subItemCount = response.getCellSpan(index, i);
				String[] department = new String[subItemCount];

				for (int j = 0; j < subItemCount; ++j) {
					String item = response.getSubCellText(index, i, j);
					department[j] = item;
				}

				String departmentAll = TextUtils.join(" | ", department);
				// Final copies let each tab listener keep the values of its own loop pass.
				final String finalDepartmentAll = departmentAll;
				final String finalJob = job;
				final String finalPhone = phone;
				final String finalEmail = email;
				final String finalTitle = title;
				final int finalValue = value;

				subItemMap.append(value, department);

				if (i == 0) {
					this.setStaffInfo(departmentAll, job, phone, email, title);
					this.createPage(finalValue);
					selectedTabId = finalValue;
				}

				this.enterpriseTabHost.addTab(this.enterpriseTabHost.newTab().setText(response.getCellText(index, i))
						.setTabListener(new MaterialTabListener() {

							@Override
							public void onTabSelected(MaterialTab tab) {
								enterpriseTabHost.setSelectedNavigationItem(tab.getPosition());

								setStaffInfo(finalDepartmentAll, finalJob, finalPhone, finalEmail, finalTitle);
								createPage(finalValue);
								selectedTabId = finalValue;
							}

							@Override
							public void onTabReselected(MaterialTab tab) {}

							@Override
							public void onTabUnselected(MaterialTab tab) {}
						}));

				// Runs on every pass, so after the loop the enterprise id holds the last tab's
				// cell value.
				this.enterpriseTabHost.setSelectedNavigationItem(0);
				this.friend.setEnterpriseId(response.getCellValue(index, i));
			} // for end

			// The tab host is notified only when at least one tab was added.
			if (hasSpace) {
				this.enterpriseTabHost.notifyDataSetChanged();
			} // if end

			// Staff rows appear only for the same enterprise. Otherwise they are hidden, and
			// strangers also get send and call disabled.
			boolean visible = false;
			if (this.userViewData != null && this.userViewData.isSameEnterprise(this.friend)) {
				visible = true;
			}

			if (visible) {
				this.setStaffVisible(true);
			} else {
				this.setStaffVisible(false);
				boolean isStranger = (friendFlag != 0);

				this.sendMsgButton.setEnabled(!isStranger);
				this.realTimeTalkButton.setEnabled(!isStranger);
			}

		} // if enable end
	}

	/**
	 * Applies only in group context and needs friendInfo to be non-null. The group rows are hidden
	 * unless the item is changed and has a group key. The remark arrow follows isChecked. The
	 * remove row needs checked and not pinned.
	 */
	private void updateRemarkVisibility() {
		// update group remarks
		if (friendInfo.getIndex() == 1) {
			if (!friendInfo.isChanged() || TextUtils.isEmpty(friendInfo.getTitle())) {
				groupRemarkRow.setVisibility(false);
				removeFromGroupRow.setVisibility(false);
			} else {
				groupRemarkRow.setVisibility(true);
				groupRemarkRow.setRightContentText(friendInfo.getSummary());
				groupRemarkRow.setRightArrowVisible(friendInfo.isChecked());

				removeFromGroupRow.setVisibility(friendInfo.isChecked() && !friendInfo.isPinned());
			}
		}
	}

	/**
	 * Index 5 gets a fixed rounded drawable; any other contact loads its own image into the head
	 * view.
	 */
	private void updateAvatar() {
		if (this.friend != null) {
			if (this.friend.getIndex() == 5) {
				hostActivity.getMainApp().getImageEngine().setRoundedDrawable(hostActivity, hostActivity.getResources().getDrawable(R.drawable.protal), headImage);
			} else {
				this.friend.loadInto(hostActivity, headImage);
			}
		}
	}

	/**
	 * Empty job and mail show "--". Department, phone and the name row are set as given, so an
	 * empty phone reaches the phone listener as empty and is ignored there.
	 */
	private void setStaffInfo(String department, String position, String mPhoneWork, String mEmailWork,
			String mSalaryAccrual) {
		String unnamedText = "--";
		this.staffDepartmentRow.setRightContentText(department);
		this.staffJobRow.setRightContentText(TextUtils.isEmpty(position) ? unnamedText : position);
		this.workPhoneRow.setRightContentText(mPhoneWork);
		this.workMailRow.setRightContentText(TextUtils.isEmpty(mEmailWork) ? unnamedText : mEmailWork);
		this.staffNameRow.setRightContentText(mSalaryAccrual);
	}

	/**
	 * The phone row is left out here because createPage sets it per tab.
	 */
	private void setStaffVisible(boolean bVisible) {
		this.enterpriseTabHost.setVisibility(bVisible ? View.VISIBLE : View.GONE);
		this.contentLayout.setVisibility(bVisible ? View.VISIBLE : View.GONE);
		this.staffNameRow.setVisibility(bVisible);
		this.staffDepartmentRow.setVisibility(bVisible);
		this.staffJobRow.setVisibility(bVisible);
		this.workMailRow.setVisibility(bVisible);
	}

	/**
	 * Shows the work phone row only for the same enterprise and when the tab's sign limit is TRUE.
	 * The && order keeps a null userViewData from being dereferenced.
	 */
	private void createPage(int devId) {
		boolean visible = false;
		if (this.userViewData != null && this.userViewData.isSameEnterprise(this.friend)) {
			visible = true;
		}

		this.workPhoneRow.setVisibility(visible && this.userViewData.getSignLimit(devId) == BooleanExtended.TRUE);
	}

	/**
	 * Each time the view is shown, state is refreshed from the login manager and fresh requests
	 * are sent.
	 */
	@Override
	public void onShow() {
		super.onShow();

		this.refreshFriendState();
		this.refreshFriendData();
	}

	// Life cycle

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		this.containerLayout = (LinearLayout) this.rootView.findViewById(R.id.rl_container);
		this.progressLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_progress);

		this.headImage = (ImageView) this.rootView.findViewById(R.id.iv_head);
		this.blackListHintView = (TextView) this.rootView.findViewById(R.id.tvAddedToBlackListHint);
		this.nameView = (TextView) this.rootView.findViewById(R.id.nameTv);
		this.userIdView = (TextView) this.rootView.findViewById(R.id.userIDTv);
		this.nickNameView = (TextView) this.rootView.findViewById(R.id.nameTv2);

		this.groupRemarkRow = (CommonViewRL) this.rootView.findViewById(R.id.cvGroupRemark);
		this.remarkNameRow = (CommonViewRL) this.rootView.findViewById(R.id.cvRemarkName);
		this.remarkDetailRow = (CommonViewRL) this.rootView.findViewById(R.id.cvRemarkDetail);
		this.remarkAddPicRow = (CommonViewRL) this.rootView.findViewById(R.id.cvRemarkAddPic);
		this.settingRemarkRow = (CommonViewRL) this.rootView.findViewById(R.id.cvSettingRemarkInfo);

		this.staffNameRow = (CommonViewRL) this.rootView.findViewById(R.id.cvStaffName);
		this.staffDepartmentRow = (CommonViewRL) this.rootView.findViewById(R.id.cvStaffDepartment);
		this.staffJobRow = (CommonViewRL) this.rootView.findViewById(R.id.cvStaffJob);
		this.workPhoneRow = (CommonViewRL) this.rootView.findViewById(R.id.cvWorkPhone);
		this.workMailRow = (CommonViewRL) this.rootView.findViewById(R.id.cvWorkMail);
		this.workSignatureRow = (CommonViewRL) this.rootView.findViewById(R.id.cvWorkSignature);

		this.bottomsLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_bottoms);
		this.sendMsgButton = (Button) this.rootView.findViewById(R.id.btn_send_msg);
		this.addFriendButton = (Button) this.rootView.findViewById(R.id.rl_add_friend);
		this.realTimeTalkButton = (Button) this.rootView.findViewById(R.id.btn_real_time_talk);
		this.createDiscussGroupButton = (Button) this.rootView.findViewById(R.id.btn_create_discuss_group);

		this.enterpriseTabHost = (MaterialTabHost) this.rootView.findViewById(R.id.enterpriseContainerMth);
		this.contentLayout = (DividerLinearLayout) this.rootView.findViewById(R.id.dll_content_first);
		this.addToFriendRow = (RelativeLayout) this.rootView.findViewById(R.id.rl_add_to_friend_sp);
		this.contactSpRow = (CommonViewRL) this.rootView.findViewById(R.id.cvContactSp);
		this.removeFromGroupRow = (CommonViewRL) this.rootView.findViewById(R.id.cvRemoveFromGroup);
		this.deleteRow = (CommonViewRL) this.rootView.findViewById(R.id.cvDelete);

		this.initListeners();

		this.refreshFriendState();

		this.containerLayout.setVisibility(View.INVISIBLE);
		this.progressLayout.setVisibility(View.VISIBLE);

		// customized color
		this.enterpriseTabHost.setTextColor(this.hostActivity.getColorRes(R.color.brush_blue));
		this.enterpriseTabHost.setPrimaryColor(this.hostActivity.getColorRes(R.color.white));
		this.enterpriseTabHost.setAccentColor(this.hostActivity.getColorRes(R.color.brush_blue));

		return rootView;
	}

	/**
	 * Home releases the host, and the first item opens the more page when friend exists. Every
	 * item is reported as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				this.hostActivity.backAndRelease();
				break;
			case R.id.item_first:
				if(friend != null) {
					ActivitySwitcher.openFriendDetailMore(this.hostActivity, friend.getKey());
				}
				break;
		}

		return true;
	}

	/**
	 * Contacts with index 5 or system accounts lose the id line, the discuss-group button, the sex
	 * icon and all staff rows. Nothing is hidden when the login manager has no record for the id.
	 */
	private void refreshFriendState() {
		if (this.friendInfo == null) {
			Logger2.info("FriendDetailView,preInitUI: no friend data ");
			return;
		}

		SettingItem tFriend = this.hostActivity.getMainApp().getLoginMgr().getFriend(BaseChatObject.parseHashId(this.friendInfo.getKey()));

		this.refreshSpName();
		if (tFriend != null && (tFriend.getIndex() == 5 || tFriend.isSystemAccount())) {
			this.userIdView.setVisibility(View.GONE);
			this.createDiscussGroupButton.setVisibility(View.GONE);
			this.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

			this.staffNameRow.setVisibility(View.GONE);
			this.staffDepartmentRow.setVisibility(View.GONE);
			this.staffJobRow.setVisibility(View.GONE);
			this.workPhoneRow.setVisibility(View.GONE);
			this.workMailRow.setVisibility(View.GONE);
		}
	}

	/**
	 * Text flag request for this key. The reply is bound by listener 2's sub-command 3 case.
	 */
	private void requestFriendInfo() {
		ItemListMessage request = ItemListMessage.createWithTextFlag(5,
				this.friendInfo.getKey(), true);
		this.hostActivity.sendMessage(request);
	}

	/**
	 * Asks for the contact's sp data. Listener 3's sub-command 8 stores the answer.
	 */
	private void requestSpInfo() {

		FriendSpData pm = FriendSpData.create(8);
		pm.setFriId(BaseChatObject.parseHashId(friendInfo.getKey()));
		hostActivity.sendMessage(pm);
	}

	/**
	 * Does nothing before setFriendInfo, and otherwise sends both requests.
	 */
	private void refreshFriendData() {
		if (this.friendInfo == null) {
			return;
		}

		this.requestSpInfo();
		this.requestFriendInfo();
	}

	/**
	 * These fields are nulled so that replies arriving later stop at the listeners' null checks.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		this.hostActivity = null;
		this.friendInfo = null;
		this.friend = null;

		this.waitDialog = null;
	}

	public ItemData getFriendInfo() {
		return this.friendInfo;
	}

	/**
	 * Requires non-null data and an attached hostActivity. A new SettingItem is created only when
	 * no friend exists yet or the key differs. In that case, group context also sends
	 * ContactSortPM type 48 with the group id as option and the contact id as item weight 0, which
	 * listener 11's case 48 answers.
	 */
	public void setFriendInfo(ItemData data) {
		this.friendInfo = data;

		if (this.friend == null || !this.friend.getKey().equals(data.getKey())) {
			if(this.friendInfo.getIndex() == 1)
			{
				ContactSortPM pm = ContactSortPM.createType1(48);
				int temp[] = new int[2];
				BaseChatObject.parseHashKeyInto(friendInfo.getTitle(), temp);
				pm.setOption(temp[1]);
				temp = new int[2];
				BaseChatObject.parseHashKeyInto(friendInfo.getKey(), temp);
				pm.setItemWeight(0, temp[1]);
				hostActivity.sendMessage(pm);
			}
			
			this.friend = new SettingItem(data.getKey());
		}
	}
}
