/*
 * Runs one chat screen: it shows the current session's messages in an expandable list through
 * ChatMessageAdapter, and it drives the bottom bar (input bar, multi-select menu or freeze hint)
 * and the two header buttons. Every decision starts from chatData's session key, which is parsed
 * into a type element and an id element. attachActivity must run before onCreateView, because
 * onCreateView hands the adapter to the list and initClickListeners installs a listener on
 * scrollManager. After that, initLocalData and onShow send requests to the background side, and
 * the handlers in registerMessageHandler apply the replies, each keyed by a listener id and then a
 * sub-command. chatData's paused flag doubles as the multi-select mode. TopHintManager holds the
 * unread count and the first send-fail time, which the scroll listener and several handlers read.
 * onDestroyState releases helpers and then nulls most fields.
 */
package com.norraVik.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.ChatActivity;
import com.norraVik.adapter.ChatMessageAdapter;
import com.norraVik.adapter.SelectionCallback;
import com.norraVik.chatMsg.ChatMsgManager;
import com.norraVik.chatMsg.EditSnapshot;
import com.norraVik.chatMsg.GroupedMsgList;
import com.norraVik.core.ListenerDispatcher.ListenerCallback;
import com.norraVik.core.MainApp;
import com.norraVik.objmgr.RefreshScheduler;
import com.norraVik.misc.BitmapSaver;
import com.norraVik.misc.CCTransmit;
import com.norraVik.misc.DigestUtil;
import com.norraVik.misc.HashList;
import com.norraVik.misc.ListMapFactory;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.MessageCopyText;
import com.norraVik.misc.ObjectComparator;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.misc.TimeUtil;
import com.norraVik.misc.ValueUtil;
import com.norraVik.misc.voice.VoicePlayManager;
import com.norraVik.misc.voice.VoiceSpanController;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.other.MsgReadStateUpdater;
import com.norraVik.objmgr.list.FriendListController;
import com.norraVik.objmgr.list.GuideBubbleManager;
import com.norraVik.objmgr.list.WebFileListFG;
import com.norraVik.prefs.AppInfoPrefs;
import com.norraVik.processPM.AppListMessage;
import com.norraVik.processPM.ChatMessageRequest;
import com.norraVik.processPM.ChatMsgInfo;
import com.norraVik.processPM.LoginSettingsMessage;
import com.norraVik.processPM.ContactSortPM;
import com.norraVik.processPM.EnterpriseInfoRequest;
import com.norraVik.processPM.LoginCmd;
import com.norraVik.processPM.MemorandumPM;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.processPM.ProcessMsgPacket;
import com.norraVik.processPM.PullRoamMessage;
import com.norraVik.processPM.StateMessage;
import com.norraVik.processPM.UserInfoMessage;
import com.norraVik.serialization.selectMember.transponder.TransponderMsgItem;
import com.norraVik.viewData.AttendanceDayMapViewData;
import com.norraVik.viewData.ChatMsgViewData;
import com.norraVik.viewData.PriorityRanking;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.CCInterceptTouchLayout;
import com.norraVik.widget.CCResizeLayout;
import com.norraVik.widget.HeadMenuHelper;
import com.norraVik.widget.LayoutAnimator;
import com.norraVik.widget.SelectionListener;
import com.norraVik.widget.bar.ChatFootBar;
import com.norraVik.widget.ccenum.BooleanExtended;
import com.norraVik.widget.dialog.WaitDialog;
import com.norraVik.widget.menu.expandmenu.OfficeFilterView;
import com.norraVik.widget.menu.optionmenu.MsgLongClickMenu;
import com.norraVik.widget.menu.optionmenu.PhoneCallMenu;
import com.norraVik.widget.msgitem.ChatItemBinder;
import com.norraVik.widget.newDialog.ButtonOrientation;
import com.norraVik.widget.newDialog.CommonDialog;
import com.norraVik.widget.list.JsEventListener;
import com.handmark.pulltorefresh.library.CCExpListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A chat screen view that also acts as the voice-span refresh listener; onRefresh just redraws the
 * list. Build it with create() rather than the bare constructor, so that attachActivity wires in
 * the manager, adapter and listeners.
 */
@SuppressLint("ValidFragment")
public class ChatView extends BaseView implements VoiceSpanController.SpanRefreshListener {
	/**
	 * Static, so one value is shared by every ChatView instance. It holds the previous AbsListView
	 * scroll state and is only assigned after the checks that compare it with the new state.
	 * onLeave puts it back to 0.
	 */
	public static int scrollState = 0;

	private ChatActivity chatActivity = null;
	/**
	 * The app-wide chat message manager taken from MainApp in attachActivity; it is not created
	 * here. onDestroyState releases it by the activity's hash code and then nulls the reference.
	 */
	private ChatMsgManager chatData = null;
	private ChatMessageAdapter adapter = null;
	// 阅后即焚倒计时: ticks the message list's count-downs each second
	private RefreshScheduler refreshScheduler = new RefreshScheduler();
	/**
	 * Latches to true the first time setUpdateScroll is forced and is never cleared afterwards.
	 * From then on, later non-forced calls also jump with true.
	 */
	private boolean scrollPending = false;
	/**
	 * Set from an item-update entry whose tag is "103". While it is true, the first header button
	 * does nothing.
	 */
	private boolean isHiddenChat = false;
	/**
	 * Passed to PhoneCallMenu when header mode 1 is clicked. The item-update handler can set it to
	 * null, or to an entry's remark when a member matches.
	 */
	private String pendingAtName = "";

	/**
	 * Used only for sessions whose id element is 6: the jump request in initLocalData goes out on
	 * the first entry only. Example: on the second call for such a session, no jump is sent.
	 */
	private boolean mIsFirstEnter = true;
	private CCResizeLayout resizeLayout = null;
	/**
	 * Created in onCreateView from rootView, so it is null until then. Several handlers check for
	 * null before using it.
	 */
	private TopHintManager topHintManager = null;

	private RelativeLayout inputBar = null;
	private RelativeLayout lineLayout = null;
	private ChatFootBar inputController = null;

	// 多选布局
	private LinearLayout multipleMenu = null;
	/**
	 * The five multi-select actions share one click listener, which tells them apart by view
	 * identity. showRestrictedBar enables each one from chatData.checkState with its own index.
	 */
	private TextView multipleQuote = null;
	private TextView multipleCopy = null;
	private TextView multipleTransmit = null;
	private TextView multipleMemo = null;
	private TextView multipleDelete = null;

	// 右上按钮相关
	private int headerMode = 0;

	private CCExpListView listView = null;
	private RelativeLayout listCover = null;
	/**
	 * -1 means this drag has not yet triggered a history load. The scroll listener sets it to 0
	 * when a downward pull at the top starts a load, which blocks repeats until resetPendingScroll
	 * runs (for example from onLeave).
	 */
	private int pendingScrollPos = -1;

	// 提示无消息View
	private View noMsgHint = null;

	// 对话框
	private WaitDialog loadingDialog = null;
	/**
	 * The session key last seen while the view was visible, or while the input panel was rebuilt.
	 * initLocalData compares against it so it rebuilds the panel only when the session changes.
	 */
	private String lastHashKey = "";
	private CommonDialog dialog = null;
	/**
	 * The read-state dialog that is currently shown. A new one dismisses the old one first, and
	 * onDestroyState dismisses it as well.
	 */
	private AlertDialog alertDialog = null;
	/**
	 * The read-state updater obtained from chatData.getObjectManager(). Touch scrolling starts it
	 * and the idle state stops it. Its listener reports the visible rows for the current session.
	 */
	private MsgReadStateUpdater scrollManager = null;
	private MsgReadStateUpdater.UpdateListener scrollCallback = null;
	/**
	 * Holds the last first/visible/total triple from onScroll, so the read-state update is only
	 * requested when that window changes.
	 */
	private ChatView.PositionTracker scrollTracker = null;
	/**
	 * The most recent long-press menu. The delete and batch-delete handlers dismiss it when its
	 * fingerprint matches a removed message.
	 */
	private MsgLongClickMenu optionMenu = null;

	// 其他
	private LinearLayout coGroupFreezeHint = null;
	private TextView coGroupFreezeText = null;
	private TextView atNotifyText = null;

	/**
	 * Set by the item-update handler. onSecondMenuClick uses it to pick the special account detail
	 * page instead of the plain chat detail page for type-0 sessions.
	 */
	private boolean isCoGroupChat = false;
	/**
	 * The last filter selection confirmed in the office filter dialog, keyed by filter group. It
	 * is given back to a new panel the next time the dialog opens, and it is cleared on reset and
	 * in onDestroyState.
	 */
	private HashList<Integer, LinkedList<Integer>> selectedOfficeFilter = null;
	private OfficeFilterView officeFilterView = null;
	/**
	 * Stops repeated jump requests from the @ notice and the top hints while one is outstanding.
	 * The jump reply (sub-command 24 on listener 7) clears it through resetRequesting.
	 */
	private boolean isRequesting = false;
	/**
	 * When false, the toolbar home item is swallowed without any action.
	 */
	private boolean homeEnabled = true;

	private RelativeLayout invisibleWaterMarkLayout = null; // 图片水印填充

	private CCInterceptTouchLayout interceptLayout = null;

	/**
	 * Only sets the layout. No activity, manager or adapter exists until attachActivity runs.
	 */
	@SuppressLint("ValidFragment")
	public ChatView() {
		super();
		setLayoutResId(R.layout.chat_view);
		Logger2.verbose("debugTest", "ChatView, ChatView, onConstruct_" + hashCode());
	}

	/**
	 * The factory that builds a view and attaches it right away, so that adapter, chatData and
	 * scrollManager are ready before onCreateView.
	 */
	public static ChatView create(BaseActivity _activity) {
		ChatView c = new ChatView();
		c.attachActivity(_activity);
		return c;
	}

	@Override
	public void attachActivity(BaseActivity _activity) {
		// Re-attaching the same activity is a no-op, which avoids creating a second adapter and
		// registering the listeners twice.
		if (chatActivity != _activity) {
			super.attachActivity(_activity);
			chatActivity = (ChatActivity) _activity;
			chatData = chatActivity.getMainApp().getChatMsgMgr();
			// Ties the shared manager to this activity's hash code; onDestroyState releases with
			// the same value.
			chatData.setChatActHashCode(chatActivity.hashCode());
			chatData.registerListeners(chatActivity);
			scrollManager = chatData.getObjectManager();
			scrollTracker = new PositionTracker(0, 0, 0);

			adapter = new ChatMessageAdapter(chatActivity);
			refreshScheduler.schedule(adapter);
			chatActivity.getWindow().setSoftInputMode(18);

			// Web-file and video state toggles registered under these string keys redraw the list.
			// Their progress events are ignored.
			chatActivity.getMainApp().getWebFileListFG().putItem("notify_msg", new JsEventListener() {
				@Override
				public void onToggle(boolean _isSelected) {
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onEvent(int _roamTotalNum, int _downLoadNum, String _speed) {
				}
			});

			chatActivity.getMainApp().getVideoMsgMgr().putItem("video_notify_msg", new JsEventListener() {
				@Override
				public void onToggle(boolean _isSelected) {
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onEvent(int _roamTotalNum, int _downLoadNum, String _speed) {
				}
			});

			// Only the cancel callback is used: each time the adapter reports through it,
			// TopHintManager decides whether to hide the unread hint. It calls topHintManager
			// directly, so it must not fire before onCreateView.
			adapter.setRefreshListener(new SelectionCallback() {
				@Override
				public void onConfirm() {
				}

				@Override
				public void onCancel() {
					topHintManager.onListRefreshed();
				}
			});
		}
	}

	/**
	 * Prepares a newly entered session in a fixed order: online hint, header, list reload, input
	 * panel, jump request, bottom bar, chat-type request, then tool list type. If the session key
	 * is empty, it only logs and hides header item 1, and then carries on with the rest of the
	 * steps.
	 */
	public void initLocalData() {

		updateOnlineState();

		refreshHeader();

		if (!chatData.isForwardMode()) {
			inputController.setNotReadVisible(false);
		}

		// 刷新聊天记录到列表
		adapter.reloadCollection();
		String hashKey = chatData.getSessionKey();
		if (TextUtils.isEmpty(hashKey)) {
			Logger2.error("ChatView, initLocalData, hashKey is Empty.");
			HeadMenuHelper helper = chatActivity.getHeadMenu();
			if (helper != null) {
				helper.setItemVisible(1, false);
			}

		}

		// While the view is not visible, the input panel is rebuilt only when the session key
		// differs from lastHashKey. Example: entering the same session twice rebuilds it only
		// once.
		if (!isVisibleState()) {
			if (!hashKey.equals(lastHashKey)) {
				refreshInputPanel();
				lastHashKey = hashKey;
			}

		}

		// elems[0] is used as the type and elems[1] as the id. For id 6 the filter type is reset
		// and the jump is sent once per view lifetime; every other session sends the jump on every
		// call.
		int[] elems = BaseChatObject.parseHashKey(hashKey);
		if (elems[1] == 6) {
			Logger2.wtf("realTimeVoice ", "ChatView(initLocalData) : m_isFirstEnter=" + mIsFirstEnter);
			if (mIsFirstEnter) {
				chatData.resetFilterType();
				ProcessMsgPacket task = ProcessMsgPacket.ofHashkeyJump(hashKey, false);
				chatActivity.sendMessage(task);
				mIsFirstEnter = false;
			}
		} else {
			ProcessMsgPacket task = ProcessMsgPacket.ofHashkeyJump(hashKey, false);
			chatActivity.sendMessage(task);
		}

		refreshBottomBar();

		Logger2.wtf("debug", "ChatView(initLocalData) : _hashKey=" + hashKey);
		// Sends the chat-type request with flag false; onShow sends the same request with flag
		// true.
		ItemListMessage chatType = ItemListMessage.createWithTextFlag(5, hashKey, false);
		chatActivity.sendMessage(chatType);
		inputController.setToolListType(elems[0]);
		FriendListController info = chatActivity.getMainApp().getLoginMgr();

		// A group whose index is 103 switches the input to state 4 and removes every tool except
		// the basic ones.
		if (info.findGroupByUid(elems[1]) != null && info.findGroupByUid(elems[1]).getIndex() == 103) {
			inputController.setInputState(4);
			inputController.removeNonBasicTools();
		}
	}

	/**
	 * A session whose type is not 0 always counts as online. Type 0 counts as online only while
	 * the network state is not 0. Example: type 0 with network state 0 shows the offline label.
	 */
	private void updateOnlineState() {
		if (chatData != null) {
			String hashKey = chatData.getSessionKey();

			int type = BaseChatObject.parseHashType(hashKey);
			boolean isOnline = type != 0 || chatActivity.getMainApp().getNetworkState().getState() != 0;
			showOfflineHint(isOnline, 0);
		}
	}

	private void showOfflineHint(boolean isOnline, int identity) {
		// The left title is hidden first, so it is set only when offline. Identity 12 chooses the
		// leave-company label instead of the offline label.
		chatActivity.setLeftTitleVisible(false);
		if (!isOnline) {
			chatActivity.setLeftTitleRes(
					identity == 12 ? R.string.leave_company_with_brackets : R.string.offline_with_brackets);
		}

	}

	private void updateEarPhoneState(boolean isEarMode) {
		// The earpiece image appears only in earpiece mode, and only when the session id is
		// neither 0 nor 6. Every other case turns the translucent status bar off instead.
		if (isEarMode && !ValueUtil.contains(BaseChatObject.parseHashId(chatData.getSessionKey()), new int[]{0, 6})) {
			chatActivity.setTitleHintImage(R.drawable.ear_phone_shadow);
		} else {
			chatActivity.setTranslucentStatusBar(false);
		}
	}

	/**
	 * Zero or a negative count hides the red badge. Above 99 the badge is capped. Example: 150
	 * shows "99+" and 7 shows "7".
	 */
	private void setUnreadBadge(int totalNum) {
		if (totalNum <= 0) {
			chatActivity.setLeftRedBgVisible(false);
		} else {
			String value = (totalNum > 99) ? "99+" : String.valueOf(totalNum);
			chatActivity.setLeftRedBgText(value);
		}

	}

	/**
	 * Every branch here leaves header mode at 0. Types 0 and 4 get the detail icon on item 1 and
	 * other types get the group icon. The method also resets the title and mirrors the current
	 * earphone mode into the misc cache.
	 */
	public void refreshHeader() {
		if (chatData != null) {
			HeadMenuHelper helper = chatActivity.getHeadMenu();
			if (helper != null) {
				String hashKey = chatData.getSessionKey();
				if (!TextUtils.isEmpty(hashKey)) {
					int[] elem = BaseChatObject.parseHashKey(hashKey);
					if (elem[0] == 0 || elem[0] == 4) {
						helper.setMenuItem(1, true, R.drawable.bar_btn_detail);
						if (elem[1] == 5) {
							setHeaderMode(0);
						} else {
							setHeaderMode(0);
						}
					} else {
						setHeaderMode(0);
						helper.setMenuItem(1, true, R.drawable.bar_btn_group);
					}

				}
				chatActivity.setToolbarTitle(chatData.getCurrentName());
				boolean isEarMode = chatActivity.getMainApp().isEarphoneMode();
				updateEarPhoneState(isEarMode);

				chatActivity.getMainApp().getMiscCache().setEarpieceMode(isEarMode);

			}

		}

	}

	/**
	 * The flag is inverted: allowing clicks means the intercept layout stops taking touch events.
	 */
	public void setChatListInterceptable(boolean canPerformClick) {
		interceptLayout.setInterceptEvent(!canPerformClick);
	}

	/**
	 * Clears the tool panel, sets the tool list for the session type, and re-applies the footer's
	 * current mode. With no manager, it only clears the panel.
	 */
	public void refreshInputPanel() {
		if (inputController != null) {
			inputController.resetToolPanel();
			if (chatData != null) {
				String hashKey = chatData.getSessionKey();
				if (!TextUtils.isEmpty(hashKey)) {
					int type = BaseChatObject.parseHashType(hashKey);
					inputController.setToolListType(type);
				}
				inputController.setMode(inputController.getMode());
			} else {
				inputController.resetToolPanel();
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater _inflater, ViewGroup _container, Bundle _savedInstanceState) {
		super.onCreateView(_inflater, _container, _savedInstanceState);

		topHintManager = new TopHintManager(rootView);

		listCover = (RelativeLayout) rootView.findViewById(R.id.ll_list_cover);
		inputBar = (RelativeLayout) rootView.findViewById(R.id.input_bar);

		lineLayout = (RelativeLayout) rootView.findViewById(R.id.rl_line);
		multipleMenu = (LinearLayout) rootView.findViewById(R.id.multiple_menu);
		multipleTransmit = (TextView) rootView.findViewById(R.id.multiple_transmit);
		multipleCopy = (TextView) rootView.findViewById(R.id.multiple_copy);
		multipleQuote = (TextView) rootView.findViewById(R.id.multiple_quote);
		multipleMemo = (TextView) rootView.findViewById(R.id.multiple_memo);
		multipleDelete = (TextView) rootView.findViewById(R.id.multiple_delete);
		// 空列表
		noMsgHint = rootView.findViewById(R.id.rl_no_msg_hint);
		// 拉动列表
		listView = (CCExpListView) rootView.findViewById(R.id.rec_pull_list);
		// Removes the default expand indicator. Group clicks are also consumed further down, so
		// groups never collapse.
		listView.setGroupIndicator(null);
		adapter.setListView(listView);
		listView.setAdapter(adapter);

		// The footer bar is built from this view after rootView exists, because the footer looks
		// up its own views through this view.
		inputController = new ChatFootBar(this);

		resizeLayout = (CCResizeLayout) rootView.findViewById(R.id.chat_view);

		interceptLayout = (CCInterceptTouchLayout) rootView.findViewById(R.id.chatListLayout);

		coGroupFreezeHint = (LinearLayout) rootView.findViewById(R.id.ll_coGroup_freeze_hint);
		coGroupFreezeText = (TextView) rootView.findViewById(R.id.tv_coGroup_freeze_hint);

		// @我的消息
		atNotifyText = (TextView) rootView.findViewById(R.id.atNotifyTv);

		invisibleWaterMarkLayout = (RelativeLayout) rootView.findViewById(R.id.invisibleWaterMarkRl);
		initClickListeners();
		return rootView;
	}

	public void setHomeEnabled(boolean enabled) {
		this.homeEnabled = enabled;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Always returns true, so these items never reach other handlers. Home first leaves
		// multi-select if it is active; only otherwise does it call registerMessageHandlers.
		switch (item.getItemId()) {
		case android.R.id.home:
			if (homeEnabled) {
				if (chatData != null && chatData.isPaused()) {
					onMultiSelectExit();
				} else {
					chatActivity.registerMessageHandlers();
				}
			}
			break;

		case R.id.item_first:
			onFirstMenuClick();

			break;
		case R.id.item_second:
			onSecondMenuClick();
			break;
		default:
			break;
		}
		return true;
	}

	// 第一右上按钮点击事件
	private void onFirstMenuClick() {
		// Does nothing in a hidden chat or with an empty session key. Otherwise the action depends
		// on headerMode: 2 opens the office filter dialog, 1 opens the call menu, 3 opens the chat
		// images, and 0 does nothing.
		if (!isHiddenChat) {
			inputController.hideSoftInput();
			String hashKey = chatData.getSessionKey();
			if (TextUtils.isEmpty(hashKey)) {
				Logger2.error("ChatView, extraRelativeLayoutClick, hashKey is empty.");
			} else {
				switch (headerMode) {
				case 2:
					officeFilterView = OfficeFilterView.create(chatActivity);

					officeFilterView.initFilterPanel();
					officeFilterView.setSelectedFilters(selectedOfficeFilter);

					// Confirm stores the panel's selection and requests filtered history, but a
					// null selection only logs. Reset empties the stored selection, requests
					// history with an empty filter map, and clears the panel.
					new CommonDialog.CommonDialogBuilder(chatActivity).setGravity(2).setCustomView(officeFilterView)
							.setConfirmButton(R.string.confirm, new CommonDialog.OnButtonClickListener() {
								@Override
								public boolean onButtonClick(CommonDialog dialog) {
									HashList<Integer, LinkedList<Integer>> filters = null;
									if (officeFilterView.getFilterPanel() != null) {
										filters = officeFilterView.getFilterPanel().getSelectedItems();
									}
									if (filters == null) {
										Logger2.error("officeAssistant", "ChatView(onClick) : null error ");
									} else {
										selectedOfficeFilter = filters;
										chatActivity.getMainApp().getChatMsgMgr().notifyFilterRoam(activity, filters, false, false);
									}
									return true;
								}
							}).setCancelButton(R.string.reset, new CommonDialog.OnButtonClickListener() {
								@Override
								public boolean onButtonClick(CommonDialog dialog) {
									// 重置时清空已选中的筛选项
									if (selectedOfficeFilter != null) {
										selectedOfficeFilter.clear();
									}
									selectedOfficeFilter = null;
									chatActivity.getMainApp().getChatMsgMgr().notifyFilterRoam(activity, ListMapFactory.newTypeListMap(), false,
											false);
									officeFilterView.getFilterPanel().clearSelection();
									return true;
								}
							}).show();

					break;
				case 1:
					// The video-call guide is marked as shown the first time, and header item 0 is
					// then disabled.
					GuideBubbleManager accMgr = chatActivity.getMainApp().getAccountMgr();
					if (accMgr.isNeedShowGuide(chatActivity, "video_call")) {
						chatActivity.getMainApp().getAccountMgr().setGuideShown(chatActivity, "video_call");
						chatActivity.getHeadMenu().setItemEnabled(0, false);
					}
					PhoneCallMenu.create(chatActivity, hashKey, pendingAtName, null);
					break;
				case 3:

					int type = BaseChatObject.parseHashType(hashKey);

					// Type-1 sessions go through the normal-group permission check and type-3
					// sessions through the department check. A failure has already shown a toast,
					// so the method just returns.
					if ((type == 1 && !checkSendPermission(true)) || (type == 3 && !checkSendPermission(false))) {
						return;
					}

					// Pending index 5 is kept so that onShow can restore footer mode 5 when the
					// user comes back from the opened page.
					chatData.setPendingIndex(5);
					ActivitySwitcher.openChatImage(chatActivity, hashKey);
					break;
				default:
					break;
				}
			}

		}
	}

	// 第二右上按钮（查看聊天信息或群信息）点击事件
	private void onSecondMenuClick() {
		// Closes the tool panel, then opens the detail page for the session type. Types 1 and 3
		// need the permission check to pass first. onBaseStop runs afterwards even when no page
		// was opened.
		closeBottomPanel();
		String hashKey = chatData.getSessionKey();
		String name = chatData.getCurrentName();
		switch (BaseChatObject.parseHashType(hashKey)) {
		case 0:
			chatData.setPendingIndex(5);
			if (isCoGroupChat) {
				ActivitySwitcher.openSpecialAccountDetail(chatActivity, hashKey, name);
			} else {
				ActivitySwitcher.openChatDetail(chatActivity, hashKey, name);
			}
			break;
		case 1:
			if (checkSendPermission(true)) {
				chatData.setPendingIndex(5);
				ActivitySwitcher.openNorGroupInfo(chatActivity, hashKey);
			}
			break;
		case 2:
			chatData.setPendingIndex(5);
			ActivitySwitcher.openDisGroupDetail(chatActivity, hashKey);
			break;
		case 3:
			if (checkSendPermission(false)) {
				chatData.setPendingIndex(5);
				ActivitySwitcher.openDepartmentGroupInfo(chatActivity, hashKey);
			}
			break;
		default:
			break;
		}
		chatActivity.onBaseStop();
	}

	/**
	 * 权限检查
	 * 
	 * @param isNormalGroup
	 *            true: 普通群 ；false: 部门群
	 */
	private boolean checkSendPermission(boolean isNormalGroup) {
		// Each failing check shows its own toast and returns false. For normal groups, every check
		// is skipped when getLastPosition is 2. Otherwise a last offset of 1, missing enterprise
		// data, or a human status of 1 refuses.
		if (isNormalGroup) {
			int groupCreator = chatData.getLastPosition();
			if (groupCreator != 2) {
				if (chatData.getLastOffset() == 1) {
					chatActivity.showToast(chatActivity.getStringRes(R.string.this_enterprise_is_freeze));
					return false;
				} else {
					UserViewData userViewData = chatActivity.getMainApp().getEnterpriseData();
					if (userViewData == null) {
						chatActivity.showToast(chatActivity.getStringRes(R.string.data_is_initing));
						return false;
					} else if (userViewData.getHumanStatus(groupCreator) == 1) {
						chatActivity.showToast(chatActivity.getStringRes(R.string.enterprise_admin_unfreeze_you));
						return false;
					}
				}
			}
		} else {
			// Department groups are always checked, in this order: last offset 1, missing
			// enterprise data, enterprise not present in the user data, sign status 1, then human
			// status 1.
			if (chatData.getLastOffset() == 1) {
				chatActivity.showToast(chatActivity.getStringRes(R.string.this_enterprise_is_freeze));
				return false;
			} else {
				int groupPos = chatData.getLastPosition();
				UserViewData userViewData = chatActivity.getMainApp().getEnterpriseData();
				if (userViewData == null) {
					chatActivity.showToast(chatActivity.getStringRes(R.string.data_is_initing));
					return false;
				} else if (!userViewData.containsDay(groupPos)) {
					chatActivity.showToast(chatActivity.getStringRes(R.string.not_get_enterprise_info_exit_and_try));
					return false;
				} else if (userViewData.getSignStatus(groupPos) == 1) {
					chatActivity.showToast(chatActivity.getStringRes(R.string.this_enterprise_is_freeze));
					return false;
				} else if (userViewData.getHumanStatus(groupPos) == 1) {
					chatActivity.showToast(chatActivity.getStringRes(R.string.enterprise_admin_unfreeze_you));
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Only stops a recording that is in progress; it does not touch the keyboard or the tool
	 * panel.
	 */
	public void hideInputPanelIfShown() {
		if (inputController.isRecording()) {
			inputController.stopRecording();
		}
	}

	private void initClickListeners() {
		View.OnClickListener onclicklistener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == multipleQuote) {
					StatisticsHelper.recordEvent(10214, 0);

					// 引用功能
					String name = MessageCopyText
							.buildMultiCopyText(chatActivity, chatData.ensureRecentMsgMap(), 0);

					ClipboardManager myClipboard = (ClipboardManager) chatActivity.getSystemService(Context.CLIPBOARD_SERVICE);
					myClipboard.setText(name + "\n");

					chatActivity.showToast(chatActivity.getStringRes(R.string.the_quoted_msg_has_been_copied_to_clipboard));
					onMultiSelectExit();
				} else if (v == multipleCopy) {
					StatisticsHelper.recordEvent(10215, 0);

					String name = MessageCopyText.buildMultiCopyText(chatActivity, chatData.ensureRecentMsgMap(), 0);
					if (name.length() == 0) {
						chatActivity.showToast(chatActivity.getString(R.string.pure_image_msg_cannot_be_copied));
					} else {
						ClipboardManager myClipboard = (ClipboardManager) chatActivity
								.getSystemService(Context.CLIPBOARD_SERVICE);
						myClipboard.setText(name);

						chatActivity.showToast(chatActivity.getString(R.string.the_msg_content_has_been_copied_to_board));
						onMultiSelectExit();
					}
				} else if (v == multipleTransmit) {
					StatisticsHelper.recordEvent(10213, 0);

					// Collects the message ids in the selection map's current order and opens
					// member selection with a transmit built for this session.
					ArrayList<String> fingerprints = new ArrayList<String>();
					for (int i = 0; i < chatData.ensureRecentMsgMap().size(); i++) {
						fingerprints.add(chatData.ensureRecentMsgMap().getAt(i).getMsgId());
					}
					CCTransmit transmit = TransponderMsgItem.getMsgTransmit(getHashKey(), fingerprints, null, 0);
					ActivitySwitcher.openSelectMember(chatActivity, TransponderMsgItem.getTransponderMsgItem(chatActivity, transmit));
					onMultiSelectExit();
				} else if (v == multipleMemo) {
					StatisticsHelper.recordEvent(10211, 0);

					MemorandumPM memoPM = MemorandumPM.getMemoPM(MemorandumPM.SUB_ADD_MEMO_BY_SEARCH);
					HashList<String, ChatMsgViewData> items = chatData.ensureRecentMsgMap();
					// Sorts the selection with compareOrder before copying the ids, so the memo
					// keeps the messages in chat order rather than in selection order.
					sortMsgList(items);
					memoPM.setHashKey(0, getHashKey());
					memoPM.setMemoNum(items.size());
					for (int i = 0; i < memoPM.getMemoNum(); i++) {
						memoPM.setFingerPrinter(i, items.getAt(i).getMsgId());
					}
					chatActivity.sendMessage(memoPM);
					onMultiSelectExit();
				} else if (v == multipleDelete) {
					// Delete is refused silently unless the activity's back setting is enabled.
					// Confirm deletes only the messages. When handleAll reports true, a third
					// button also deletes the loaded files and the buttons are stacked vertically.
					if (!chatActivity.isBackSettingEnabled()) {
						return;
					}
					StatisticsHelper.recordEvent(10212, 0);

					CommonDialog.CommonDialogBuilder dialogBuilder = new CommonDialog.CommonDialogBuilder(chatActivity)
							.setGravity(2).setMessageRes(R.string.confirm_delete_selected_msg)
							.setTitleRes(R.string.delete_hint)
							.setButtonOrientation(ButtonOrientation.HORIZONTAL)
							.setConfirmButton(R.string.delete,
								new CommonDialog.OnButtonClickListener() {
									@Override
									public boolean onButtonClick(CommonDialog dialog) {
										chatData.sendViewDataToActivity(chatActivity, false);
										onMultiSelectExit();

										return true;
									}
								}).setCancelButton(R.string.cancel, new CommonDialog.OnButtonClickListener() {
									@Override
									public boolean onButtonClick(CommonDialog dialog) {
										return true;
									}
								});
					if (chatData.handleAll(chatActivity)) {
						dialogBuilder.setNeutralButton(R.string.delete_msg_and_loaded_file,
								new CommonDialog.OnButtonClickListener() {
									@Override
									public boolean onButtonClick(CommonDialog dialog) {
										chatData.sendViewDataToActivity(chatActivity, true);
										onMultiSelectExit();
										return true;
									}
								}).setButtonOrientation(ButtonOrientation.VERTICAL);
					}
					dialogBuilder.show();
				}
			}

		};

		multipleQuote.setOnClickListener(onclicklistener);
		multipleCopy.setOnClickListener(onclicklistener);
		multipleTransmit.setOnClickListener(onclicklistener);
		multipleMemo.setOnClickListener(onclicklistener);
		multipleDelete.setOnClickListener(onclicklistener);

		// Returning true consumes every group click, so groups stay expanded.
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView pgivenParent, View pView, int pgivenGroupPos, long pgivenId) {
				return true;
			}
		});

		// 长按弹出消息菜单
		this.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Only child rows open the menu; the group and child indexes are unpacked from the
				// packed id. Multi-select mode skips it, and only attachable messages get a menu.
				// Returns true in all cases.
				int type = ExpandableListView.getPackedPositionType(id);
				if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
					int group = ExpandableListView.getPackedPositionGroup(id);
					int child = ExpandableListView.getPackedPositionChild(id);

					if (chatData != null && !chatData.isPaused()) {
						// 隐藏系统键盘
						inputController.hideSoftInput();
						ChatMsgViewData cmsd = chatData.getCurrentChatData().getGroup(group).getItemAt(child);
						if (cmsd != null) {
							Logger2.debug("ChatView, 触发长按事件, fp=" + cmsd.getMsgId() + ", time="
									+ TimeUtil.formatMillisTime(cmsd.getTime(), "yyyy-MM-dd hh:mm_ss"));
							if (cmsd.isAttachable()) {
								StatisticsHelper.recordEvent(10223, 0);
								showOptionMenu(cmsd, null);
							}
						} else {
							Logger2.error("chatInfo", "CCMsgViewData is null");
						}
					}
				}
				return true;
			}
		});

		this.listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On finger up, footer mode 3 is reset, an open tool panel is closed, and the
				// keyboard is hidden. Returning false lets the list still scroll.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (inputController != null) {
						if (inputController.getMode() == 3) {
							inputController.resetMode();
						}

						if (inputController.isToolPanelOpen()) {
							inputController.resetToolPanel();
						}

						inputController.hideSoftInput();
					}
				}
				return false;
			}
		});

		this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// These fields record the first visible child's position, top, bottom and height when
			// a drag starts, and how far the drag has pulled down in total.
			private boolean scrolling = false;
			private int lastFirstVisible = 0;
			private int childHeight = 0;
			private int childTop = 0;
			private int childBottom = 0;
			private int accumulatedOffset = 0; // 本次拖动累计的下拉距离

			@Override
			public void onScrollStateChanged(AbsListView view, int newState) {
				// An empty list or a detached manager is ignored, which also keeps getChildAt(0)
				// below from returning null.
				if (view.getCount() == 0 || chatData == null) {
					return;
				}

				switch (newState) {
				case SCROLL_STATE_IDLE:
					scrolling = false;
					if (scrollManager != null) {
						scrollManager.stop();
					}
					break;

				case SCROLL_STATE_TOUCH_SCROLL: {
					View v = view.getChildAt(0);
					lastFirstVisible = view.getFirstVisiblePosition();
					childTop = v.getTop();
					childBottom = v.getBottom();
					childHeight = v.getHeight();
					scrolling = true;
					accumulatedOffset = 0;
					if (scrollManager != null) {
						scrollManager.start();
					}
					break;
				}
				default:
					break;
				}

				// 手指拖动结束时已处于顶部，加载更多历史消息
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL && (newState == SCROLL_STATE_IDLE || newState == SCROLL_STATE_FLING)) {
					if (listView != null && listView.getFirstVisiblePosition() == 0) {
						adapter.startRefresh();
						adapter.loadMoreMessages();
					}
				}
				scrollState = newState;

				// When the list comes to rest and a send-fail time is known (not -1), sub-command
				// 28 is sent with the time that checkTimeRange derives from the first visible row.
				if (scrollState == SCROLL_STATE_IDLE) {
					int value = topHintManager.getFirstSendFailTime();
					if (value != -1) {
						String key = getHashKey();
						if (!TextUtils.isEmpty(key)) {

							int time = topHintManager.checkTimeRange(value);
							ProcessMsgPacket task = ProcessMsgPacket.ofSubCmd(28);
							task.setFirstVisibleMsgTime(time);
							task.setMsgHashkey(key);
							chatActivity.sendMessage(task);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Requests a read-state update only when the first, visible or total count
				// changes. Example: (3,8,40) followed by (3,8,40) sends nothing.
				if (scrollTracker.update(firstVisibleItem, visibleItemCount, totalItemCount)) {
					if (scrollManager != null) {
						scrollManager.requestUpdate(true);
					}
				}

				if (totalItemCount == 0 || !scrolling) {
					return;
				}

				View v = view.getChildAt(0);
				if (v == null) {
					return;
				}

				// 根据首个可见项的位置变化估算本次滚动的位移
				int delta;
				int newTop = v.getTop();
				int newBottom = v.getBottom();

				int newHeight = v.getHeight();
				// Estimates movement from the first child. Example: a drag starts at row 5 with
				// top 0, bottom 100 and height 100. If row 4 becomes first, childBottom becomes 0
				// and a new bottom of 30 gives delta 30, a downward pull. If row 6 becomes first
				// with top -20, the expected top is 100, so delta is -120.
				if (firstVisibleItem > lastFirstVisible) {
					childTop += childHeight;
					delta = newTop - childTop;
				} else if (firstVisibleItem < lastFirstVisible) {
					childBottom -= childHeight;
					delta = newBottom - childBottom;
				} else {
					delta = newBottom - childBottom;
				}
				accumulatedOffset += delta;

				// Triggers a history load once per drag, when the top row is showing and the net
				// drag is downward. Setting pendingScrollPos to 0 blocks further loads until
				// resetPendingScroll.
				if (pendingScrollPos == -1 && scrollState != SCROLL_STATE_IDLE && firstVisibleItem == 0 && accumulatedOffset > 0) {
					pendingScrollPos = 0;
					adapter.startRefresh();
					adapter.loadMoreMessages();
				}
				childTop = newTop;
				childBottom = newBottom;
				childHeight = newHeight;
				lastFirstVisible = firstVisibleItem;
			}
		});

		this.resizeLayout.setCCResizeLayoutCallBack(new SelectionListener() {
			@Override
			public void onItemChecked(boolean enable, int state) {
				// When the keyboard opens outside SMS mode, the tool panel is closed. The keyboard
				// flag is passed on as the force flag of setUpdateScroll, unless the tool panel is
				// open, in which case the current mode is refreshed instead.
				boolean showKeyboard = enable;
				if (showKeyboard && !inputController.isSmsMode()) {
					inputController.resetToolPanel();
				}
				refreshBottomBar();

				if (!inputController.isToolPanelOpen()) {
					setUpdateScroll(enable, state, 200);
				} else {
					inputController.refreshCurrentMode();
				}
			}
		});

		this.scrollCallback = new MsgReadStateUpdater.UpdateListener() {
			@Override
			public void onUpdate() {
				// Reports the adapter's visible item binders for the current session to the
				// read-state updater. It returns early when it is detached or the key is empty.
				if (adapter == null || listView == null || scrollManager == null) {
					return;
				}
				String hashKey = chatData.getSessionKey();
				if (TextUtils.isEmpty(hashKey)) {
					return;
				}
				List<ChatItemBinder> list = adapter.getVisibleItems();
				scrollManager.updateEntries(hashKey, list);

			}
		};
		scrollManager.setListener(this.scrollCallback);

		// @通知
		this.atNotifyText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger2.info("atMsg", "ChatView(click at notify) : mIsRequesting=" + isRequesting);
				// Ignored while a jump request is outstanding. It marks a request outstanding only
				// when the adapter agrees to start a refresh, then sends the same request that the
				// unread hint sends.
				if (!isRequesting) {
					String hashKey = getHashKey();
					if (!TextUtils.isEmpty(hashKey)) {
						boolean canRefresh = adapter.startRefresh();
						if (canRefresh) {
							isRequesting = true;
							ProcessMsgPacket task = ProcessMsgPacket.ofHashkey22(hashKey);
							chatActivity.sendMessage(task);
						}

					}
				}
			}
		});
	}

	/**
	 * Keeps the created menu so that the delete handlers can later dismiss it by fingerprint.
	 */
	public void showOptionMenu(ChatMsgViewData vd, String _forbidUnfavorite) {
		if (chatActivity != null) {
			optionMenu = MsgLongClickMenu.create(chatActivity, vd, _forbidUnfavorite);
		}
	}

	public void dismissOptionMenu() {
		if (optionMenu != null) {
			optionMenu.dismiss();
		}
	}

	private void sortMsgList(HashList<String, ChatMsgViewData> _items) {
		// Sorts the map in place by the messages' own compareOrder.
		_items.sortByValue(new ObjectComparator<ChatMsgViewData>() {
			@Override
			public int compare(ChatMsgViewData _n1, ChatMsgViewData _n2) {
				return _n1.compareOrder(_n2);
			}
		});
	}

	// 显示本界面时调用
	@Override
	public void onShow() {
		// While visible, it records the session, requests the contact sort modes for type 1, app
		// data for id 6, and the watermark (sub-command 9) for types 1 and 3. Every call then
		// sends the chat-type request with flag true, rebinds the managers, restores the footer
		// state, and finally asks for the record setting (sub-command 10).
		if (chatData != null) {
			String hashKey = chatData.getSessionKey();
			if (!TextUtils.isEmpty(hashKey)) {
				if (isVisibleState()) {
					lastHashKey = hashKey;
					Logger2.wtf("realTimeVoice ", "ChatView(onShow) : _hashKey=" + hashKey);
					// The key is parsed into an array of length two; index 0 is compared as the
					// type and index 1 as the id.
					int[] elems = new int[2];
					BaseChatObject.parseHashKeyInto(hashKey, elems);
					if (elems[0] == 1) {
						ContactSortPM.sendPrimaryMode(chatActivity, elems[1]);
						ContactSortPM.sendSecondaryMode(chatActivity, elems[1]);

					}
					if (elems[1] == 6) {
						chatActivity.getMainApp().getMemberMgr().refreshAppData(chatActivity, chatData.getLastPosition());
					}
					if (elems[0] == 1 || elems[0] == 3) {
						LoginSettingsMessage info = LoginSettingsMessage.create(9);
						info.setText19(hashKey);
						activity.sendMessage(info);
					}
				}
				ItemListMessage task = ItemListMessage.createWithTextFlag(5, hashKey, true);
				chatActivity.sendMessage(task);

				// 刷新底部状态
				refreshBottomBar();
			}
		}

		// The adapter and this activity's callbacks are registered with the shared managers again
		// on every show.
		chatActivity.getMainApp().getChatMsgMgr().setAdapter(adapter);
		chatActivity.getMainApp().getWebFileListFG().registerCallbacks(chatActivity);
		chatActivity.getMainApp().getVideoMsgMgr().registerListeners(chatActivity);

		inputController.setInputState(0);

		// A pending index left by a page opened from the header (5) is applied as the footer mode
		// once, then cleared to -1.
		if (chatData.getPendingIndex() != -1) {
			inputController.setMode(chatData.getPendingIndex());
			chatData.setPendingIndex(-1);
		}

		// The current footer mode is applied once more 100 ms later, after the immediate state
		// changes above.
		chatActivity.postDelayedOnView(new Runnable() {

			@Override
			public void run() {
				if (inputController != null) {
					inputController.setMode(inputController.getMode());
				}
			}
		}, 100L);

		// A toggle updates the title's earpiece image; an explicit set shows the temporary
		// ear-mode hint.
		chatActivity.getMainApp().getMiscCache().setModeListener(new VoicePlayManager.ModeListener() {
			@Override
			public void onModeToggled(boolean _isEarpieceMode) {
				updateEarPhoneState(_isEarpieceMode);
			}

			@Override
			public void onModeSet(boolean _isEarpieceMode) {
				topHintManager.showEarModeToast(_isEarpieceMode);
			}
		});

		ProcessMsgPacket task = ProcessMsgPacket.ofSubCmdText(25, getHashKey());
		chatActivity.sendMessage(task);
		// Fires the read-state updater's listener, which was set to scrollCallback, so the visible
		// rows are reported without waiting for a scroll.
		scrollManager.fireListener();
		UserViewData userViewData = activity.getMainApp().getEnterpriseData();
		if (userViewData != null) {
			// The hidden watermark layer is built from the user's digit id whenever enterprise
			// data exists and a drawable comes back.
			BitmapDrawable b = BitmapSaver.createWatermarkDrawable(userViewData.getDigitId(), true);
			if (b != null) {
				invisibleWaterMarkLayout.setBackgroundDrawable(b);
			}
		}
		LoginSettingsMessage info = LoginSettingsMessage.create(10);
		chatActivity.sendMessage(info);
	}

	// 离开本界面时调用
	@Override
	public void onHide() {
		// Clears the read-state updater's state when the screen is hidden.
		if (scrollManager != null) {
			scrollManager.clear();
		}
	}

	public void setUpdateScroll(boolean _isForce, int _height, int _animTime) {
		if (adapter != null) {
			// Forcing jumps to the last message and latches scrollPending. After that, non-forced
			// calls jump with true as well; before it, they jump with false.
			if (_isForce) {
				adapter.jumpToLast(true, _animTime);
				scrollPending = true;
			} else if (!scrollPending) {
				adapter.jumpToLast(false, _animTime);
			} else {
				adapter.jumpToLast(true, _animTime);
			}
		}
	}

	public void createPage(int _savedInstanceState) {
		if (adapter != null) {
			// Forwards the int as the second argument of the adapter's scroll to the last message.
			adapter.scrollToLastMessage(true, _savedInstanceState);
		}
	}

	/********** 消息处理 **********/
	@Override
	protected void registerMessageHandler() {
		// 网络断开时停止语音转文字录音
		registerListener(12, new ListenerCallback() {
			@Override
			public void onMessage(Message _msg) {
				// A state of 0 is treated as disconnected. Only record modes 0 and 2 stop their
				// recording and show the audio-to-text failure toast.
				StateMessage info = StateMessage.fromBundle(_msg.getData());
				boolean isDisconnect = info.getState() == 0;
				int voiceMode = inputController.getRecordMode();

				boolean isNoneWx = (voiceMode == 0 || voiceMode == 2);
				if (isDisconnect && inputController.isRecording() && isNoneWx) {
					activity.showToastRes(R.string.net_error_audio_to_text_fail);
					inputController.stopRecording();
				}
			}

		});

		// Two listeners are registered on id 25, and each one keeps a single sub-command: 10 here
		// sets the footer's record mode, and 9 below sets the watermark.
		registerListener(25, new ListenerCallback() {

			@Override
			public void onMessage(Message msg) {
				LoginSettingsMessage pm = LoginSettingsMessage.fromBundle(msg.getData());
				int subCmd = pm.getSubCMD();
				switch (subCmd) {
				case 10:
					int state = pm.getRecordMsgSetting();
					inputController.setRecordMode(state);
					break;
				default:
					break;
				}
			}
		});

		// 聊天窗口水印
		registerListener(25, new ListenerCallback() {

			@Override
			public void onMessage(Message msg) {
				LoginSettingsMessage pm = LoginSettingsMessage.fromBundle(msg.getData());
				int subCmd = pm.getSubCMD();
				switch (subCmd) {
				case 9:
					String key = pm.getText19();
					String extraInfo = pm.getText18();
					// The watermark applies only to the current session, and an empty extra text
					// leaves the list background unchanged.
					if (chatData.getSessionKey().equals(key)) {
						BitmapDrawable d = null;
						if (!TextUtils.isEmpty(extraInfo)) {
							d = BitmapSaver.createWatermarkDrawable(extraInfo, false);
						}
						if (d != null) {
							listView.setBackgroundDrawable(d);
						}
					}
					break;
				default:
					break;
				}
			}
		});

		registerListener(2, new ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				// Item updates can arrive before the views exist, so they are dropped until the
				// manager, footer and hints are ready.
				if (chatData == null || inputController == null || topHintManager == null) {
					return;
				}
				ItemListMessage pm = ItemListMessage.fromBundle(msg.getData());
				switch (pm.getSubCMD()) {
				case 3:

					int num_ItemUpdated = pm.getCount();
					UserViewData u = chatActivity.getMainApp().getEnterpriseData();
					// Only entries whose key equals the current session are applied; each one can
					// change the title, header mode, input state, freeze flags and unread count.
					for (int i = 0; i < num_ItemUpdated; i++) {
						final String hashKey = pm.getText(i);
						if (hashKey.equals(chatData.getSessionKey())) {
							int state = pm.getLevel(i);
							int subType = pm.getLimit(i);
							int objectType = pm.getMeasuredWidth(i);
							String chatName = pm.getTitle(i);
							String name = "";
							// Mode 0 prefers the nickname and falls back to the title. Mode 1
							// takes the title and only refreshes the online label.
							if (pm.getMode(i) == 0) {
								name = pm.getNickname(i);
								if (TextUtils.isEmpty(name)) {
									name = chatName;
								}
								// A limit of 6 marks a co-group and switches the header to the
								// filter mode (2).
								if (pm.getLimit(i) == 6) {
									isCoGroupChat = true;
									setHeaderMode(2);
								} else {

									int identity = pm.getLevel(i);
									// An object type of 0 with limit 0, 1 or 5 also marks the chat
									// as a co-group.
									if (objectType == 0 && (subType == 5 || subType == 0 || pm.getLimit(i) == 1)) {
										isCoGroupChat = true;
									}
									showOfflineHint(true, pm.getLevel(i));
									Logger2.wtf("debug", "ChatView(onBackGroundMsg) : _identity=" + identity);
									if ((identity == 0 || identity == 2) && state != 4) {
										if (pm.isPinned(identity)) {
											setHeaderMode(0);
										} else {
											if (chatData.isPaused()) {
												setHeaderMode(0);
											} else {
												setHeaderMode(0);
											}

											// pendingAtName is cleared to null first. It takes
											// this entry's remark only if some member cell passes
											// the show-phone limit check; the first match ends the
											// search.
											if (u != null && pm.isEnabled()) {
												pendingAtName = null;
												int num_Member = pm.getRowCount(i);
												for (int c = 0; c < num_Member; c++) {
													if (u.getShowPhoneLimit(pm.getCellValue(i, c)) == BooleanExtended.TRUE) {
														pendingAtName = pm.getRemark(i);
														Logger2.wtf("debug", "ChatView(onBackGroundMsg):" + pendingAtName);
														break;
													}
												}
											}
										}
									}

								}
							} else {
								showOfflineHint(true, pm.getLevel(i));
								name = chatName;
							}

							if (!TextUtils.isEmpty(name)) {
								if (!name.equals(chatActivity.getPageName())) {
									chatActivity.setToolbarTitle(name);
								}
							}

							inputController.setInputState(state);
							inputController.onGroupStateChanged(pm, i);
							// A tag of "103" makes this a hidden chat, which disables the first
							// header button.
							isHiddenChat = "103".equals(pm.getTag(i));
							int limit = pm.getDuration(i);
							// A duration of 3 or 4 means the co-group is frozen. It is passed as
							// not online to handleGroupStatus, and in mode 1 it can enable header
							// item 1 when that guide is still due.
							boolean isCoFreeze = limit == 3 || limit == 4;

							if (pm.getMode(i) == 1) {
								boolean isFrozen = (pm.getSortOrder(i) == 3);

								GuideBubbleManager guideMgr = chatActivity.getMainApp().getAccountMgr();
								boolean isNeedShowGuide = (isCoFreeze && guideMgr.isNeedShowGuide(chatActivity, "guide_ban_chat0"))
										|| (isFrozen && guideMgr.isNeedShowGuide(chatActivity, "3/"));
								chatActivity.getHeadMenu().setItemEnabled(1, isNeedShowGuide);
							}
							// Stores the entry's retry count and marker in the manager's position
							// setter, then updates group status and redraws the bottom bar.
							chatData.setPosition(pm.getRetryCount(i), pm.getMarker(i));
							handleGroupStatus(objectType, !isCoFreeze, pm.isMuted(i), pm.isHidden(i));
							refreshBottomBar();

							int curNotReadNum = pm.getNotReadNum(i);

							int temp = topHintManager.getNotReadNum();
							// The unread hint changes only when the count differs from the stored
							// one.
							if (temp != curNotReadNum) {

								Logger2.info("unreadMsg", "chatView, ObjectDataPM, hk=" + hashKey + ", notReadNum: " + temp + " -> " + curNotReadNum);

								topHintManager.setNotReadNum(curNotReadNum);
							}
							Logger2.wtf("atMsg", "KLM ChatView(onBackGroundMsg) : hashKey = " + hashKey + " _notReadNumDelay =" + curNotReadNum + "number" + pm.getPriority(i));
							// Above 200 unread messages the @ notice is hidden; otherwise a
							// priority greater than 0 shows it.
							setAtNotifyVisible(curNotReadNum > 200 ? 0 : pm.getPriority(i));
						}

					}
					break;
				default:
					break;
				}

			}

		});

		registerListener(21, new ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				ChatMessageRequest lrd = ChatMessageRequest.fromBundle(msg.getData());
				// Looks up, or creates, the web-file item for the message kind. Sub-command 1
				// marks it allowed and reports the save result. Code 102 reports a lack of space,
				// with the wording chosen by the pinned flag.
				final WebFileListFG.WebFileItem item = chatActivity.getMainApp().getWebFileListFG().getOrCreateFileItem(lrd.getMsgKind());
				switch (lrd.getSubCMD()) {
				case 1:
					item.setAllowed(true);
					switch (lrd.getCount()) {
					case 0:
						if (lrd.getEnabled()) {
							chatActivity.showToast(chatActivity.getStringRes(R.string.success_to_save_in_webdisk));
						} else {
							chatActivity.showToast(chatActivity.getStringRes(R.string.fail_to_save_in_webdisk));
						}
						break;
					case 102:
						if (!lrd.getPinned()) {
							chatActivity.showToast(chatActivity.getStringRes(R.string.not_enough_space_for_download));
						} else {
							chatActivity.showToast(chatActivity.getStringRes(R.string.not_enough_space_for_continue_download));
						}
						break;
					default:
						break;
					}
					break;
				case 5:
					switch (lrd.getCount()) {
					case 102:
						if (!lrd.getPinned()) {
							chatActivity.showToast(chatActivity.getStringRes(R.string.not_enough_space_for_download));
						} else {
							chatActivity.showToast(chatActivity.getStringRes(R.string.not_enough_space_for_continue_download));
						}
						break;

					case 105:
						chatActivity.showToast(chatActivity.getStringRes(R.string.file_was_drawback));
						break;

					case -1110:
						chatActivity.showToast(chatActivity.getStringRes(R.string.file_used_please_close));
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}

			}
		});

		registerListener(45, new ListenerCallback() {
			@Override
			public void onMessage(Message _msg) {
				ChatMsgInfo info = ChatMsgInfo.fromBundle(_msg.getData());
				// Video results are shown only for chat ids the video manager already knows; 102
				// and 105 map to the space and withdrawn toasts.
				if (chatActivity.getMainApp().getVideoMsgMgr().getItem(info.getChatId()) != null) {
					switch (info.getSubCMD()) {
					case 5:
						switch (info.getVersion()) {
						case 102:
							if (!info.isRead()) {
								chatActivity.showToastRes(R.string.not_enough_space_for_download);
							} else {
								chatActivity.showToastRes(R.string.not_enough_space_for_continue_download);
							}
							break;
						case 105:
							chatActivity.showToastRes(R.string.file_was_drawback);
							break;
						default:
							break;
						}
						break;
					default:
						break;
					}

				}
			}

		});

		registerListener(7, new ListenerCallback() {
			@Override
			public void onMessage(Message pmsg) {
				// Every sub-command below needs all of these fields, so any null drops the
				// message.
				if (chatData == null || inputController == null || adapter == null || topHintManager == null || chatActivity == null) {
					return;
				}
				final ProcessMsgPacket pm = ProcessMsgPacket.fromBundle(pmsg.getData());
				Logger2.wtf("atMsg", "KLM ChatView(onBackGroundMsg) : " + pm.getSubCMD());
				switch (pm.getSubCMD()) {
				// Repeats the scroll-idle request: if a send-fail time is known, sub-command 28 is
				// sent with the first visible row's time.
				case 2: {
					int time = topHintManager.getFirstSendFailTime();
					if (time != -1) {
						String key = getHashKey();
						if (!TextUtils.isEmpty(key)) {
							int outTime = topHintManager.checkTimeRange(time);
							ProcessMsgPacket task = ProcessMsgPacket.ofSubCmd(28);
							task.setFirstVisibleMsgTime(outTime);
							task.setMsgHashkey(key);
							chatActivity.sendMessage(task);
						}
					}
					break;
				}
				case 6:
				case 14:
					if (pm.getMsgHashkey().equals(chatData.getSessionKey())) {
						inputController.setInputState(pm.getChatType());
					}
					break;

				// 助手会话无消息时显示提示
				case 8:
				case 51: {
					String hK = pm.getMsgHashkey();
					// The empty-session hint shows only for the key built from type 0 and id 6
					// when that session's list holds no messages.
					boolean isNoMsgHintVis = hK != null && BaseChatObject.makeHashKey(0, 6).equals(hK)
							&& chatData.getCurrentChatData() != null && chatData.getCurrentChatData().getTotalCount() == 0;
					Logger2.wtf("realTimeVoice ", "ChatView(onBackGroundMsg) : _hashKey=" + hK + ",_isNoMsgHintVis=" + isNoMsgHintVis);
					if (noMsgHint != null) {
						noMsgHint.setVisibility(isNoMsgHintVis ? View.VISIBLE : View.GONE);
					}
					break;
				}

				case 15:
					int totalNum = pm.getTotalUnreadNum();
					setUnreadBadge(totalNum);
					break;

				case 16:
					inputController.insertAtMentions(pm);
					break;

				// When the message being deleted is the one that is playing, the misc cache's
				// activity-changed handling runs; an open menu for that message is dismissed.
				case 19: {
					String fingerprint = pm.getDeletingFingerprint();
					VoicePlayManager mgr = MainApp.getInstance().getMiscCache();
					ChatMsgViewData cmd = mgr.getPlayingMessage();
					if (cmd != null && fingerprint.equals(cmd.getMsgId())) {
						mgr.onActivityChanged(activity);
					}
					if (optionMenu != null && fingerprint.equals(optionMenu.getFingerPrint())) {
						optionMenu.dismiss();
					}
					break;
				}

				case 24: {
					Logger2.debug("ChatView, 收到JUMP_TO_SPECIFIC_POS, type=" + pm.getJumpToSpecificMsgType());
					// Any jump reply clears the outstanding-request flag first, so the hints and
					// the @ notice accept clicks again.
					resetRequesting();
					switch (pm.getJumpToSpecificMsgType()) {
					case 0: {
						String fp = pm.getJumpToSpecificMsgFp();
						int extraParam = pm.getJumpToSpecificExtraParam();
						if (extraParam == 0) {
							topHintManager.setNotReadNum(0);
						}
						GroupedMsgList list = chatData.getCurrentChatData();
						if (list != null) {
							// locateMsg returns position, message and group in that order. Nothing
							// happens unless the position is above 0 and the message was found.
							Object[] located = list.locateMsg(fp);
							int pos = (Integer) located[0];
							ChatMsgViewData msgData = (ChatMsgViewData) located[1];
							PriorityRanking group = (PriorityRanking) located[2];
							Logger2.debug("ChatView, 决定跳转到的位置, pos=" + pos + "_extraParam=" + extraParam + "_fp = " + fp);
							if (pos > 0 && msgData != null) {
								// Extra param 0 inserts a history divider timed one unit before
								// the target, so it sits just above the target, and scrolls two
								// rows back. Example: position 10 scrolls to 8; param 2 also
								// scrolls to 8, and any other value scrolls to 9.
								if (extraParam == 0) {
									// 在跳转到的消息前插入“以上为历史消息”提示
									ChatMsgViewData hint = createHistoryMsg(msgData.getTime() - 1);
									group.insertItem(hint);
									adapter.scrollToPosition(pos - 2);
								} else if (extraParam == 2) {
									adapter.scrollToPosition(pos - 2);
									topHintManager.refreshSendFailHint();
								} else {
									adapter.scrollToPosition(pos - 1);
									topHintManager.refreshSendFailHint();
								}
							}
						}
						break;
					}
					case 1:
						chatActivity.showToast(chatActivity.getStringRes(R.string.load_msg_fail));
						break;
					case 2:
						topHintManager.setNotReadNum(0);
						break;
					case 4:
						topHintManager.setFirstSendFailInfo(-1, 0);
						break;
					default:
						break;
					}
					break;
				}

				case 27:
					// Stores the newest send-fail time and count, which also refreshes the
					// send-fail hint.
					topHintManager.setFirstSendFailInfo(pm.getLastSendFailMsgTime(), pm.getSendFailMsgCount());
					break;

				case 46: {
					String menuFp;
					// The menu closes only if its fingerprint appears in the batch of deleted
					// messages.
					if (optionMenu == null) {
						menuFp = null;
					} else {
						menuFp = optionMenu.getFingerPrint();
					}
					if (!TextUtils.isEmpty(menuFp)) {
						for (int i = 0; i < pm.getBatchDelChatNum(); i++) {
							if (menuFp.equals(pm.getBatchDelChatFp(i))) {
								dismissOptionMenu();
								break;
							}
						}
					}
					break;
				}

				case 50: {
					// A failure reason is shown in a dialog and ends the handling. Otherwise the
					// recall tip is shown only the first time for each user id, tracked in
					// AppInfoPrefs.
					showLoading(false);
					String resultHint = pm.getRecallMsgFailReason();
					if (!TextUtils.isEmpty(resultHint)) {
						new CommonDialog.CommonDialogBuilder(chatActivity).setGravity(1).setMessage(resultHint)
								.setConfirmButton(new CommonDialog.OnButtonClickListener() {
									@Override
									public boolean onButtonClick(CommonDialog dialog) {
										return true;
									}
								}).show();
						break;
					}
					// 每个账号只提示一次撤回说明
					AppInfoPrefs prefs = AppInfoPrefs.create(chatActivity);
					boolean needShowTip = false;
					UserViewData userViewData = chatActivity.getMainApp().getEnterpriseData();
					if (userViewData != null) {
						String userKey = userViewData.getDigitId();
						if (!prefs.isClickRecallMsgInChatView(userKey)) {
							prefs.setClickRecallMsgInChatView(userKey, true);
							needShowTip = true;
						}
					}
					if (needShowTip) {
						new CommonDialog.CommonDialogBuilder(chatActivity).setGravity(1)
								.setMessageRes(R.string.you_can_recall_msg_in_noe_minute)
								.setConfirmButton(new CommonDialog.OnButtonClickListener() {
									@Override
									public boolean onButtonClick(CommonDialog dialog) {
										return true;
									}
								}).show();
					}
					break;
				}

				case 54: {
					pm.getDraftEditTime();
					String draftText = pm.getDraftOriginalText();
					// Rebuilds an edit snapshot from the returned draft text and puts it back into
					// the footer.
					EditSnapshot snapshot = inputController.createDraft(draftText);
					inputController.restoreDraft(snapshot);
					break;
				}

				case 56: {
					String hashKey = pm.getHashkey();
					String fp = pm.getFingerprint();
					boolean isSuccess = pm.getResult();
					// Acts only when the reply is for the current session, matches the loader's
					// pending request, and this activity is on top. A failure shows a toast and
					// resets the loader.
					if (hashKey.equals(chatActivity.getMainApp().getChatMsgMgr().getSessionKey()) && chatData.getMessageLoader().matchesRequest(hashKey, fp)
							&& chatActivity.getMainApp().getActivityTracker().isTopActivity(chatActivity)) {
						if (!isSuccess) {
							chatActivity.showToast(chatActivity.getStringRes(R.string.service_exception_please_retry_later));
							chatData.getMessageLoader().reset();
							break;
						}
						List<Integer> list = pm.getUnreadIds();
						int notReadCount;
						if (list == null) {
							notReadCount = 0;
						} else {
							notReadCount = list.size();
						}
						int[] elem = BaseChatObject.parseHashKey(hashKey);
						AlertDialog readDialog;
						// For type 0 a dialog always appears. It says read only when nobody is
						// unread and the local message is not both hidden and unread.
						if (elem[0] == 0) {
							boolean isRead = true;
							GroupedMsgList msgList = chatData.getCurrentChatData();
							if (msgList != null) {
								ChatMsgViewData msgData = msgList.findMsgAcrossGroups(fp);
								if (msgData != null && msgData.isHidden() && !msgData.isRead()) {
									isRead = false;
								}
							}
							int resId = notReadCount == 0 && isRead ? R.string.other_has_read_this_msg
									: R.string.other_has_not_read_this_msg;
							readDialog = new AlertDialog.Builder(chatActivity)
									.setMessage(chatActivity.getStringRes(resId))
									.setPositiveButton(chatActivity.getStringRes(R.string.i_know), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface di, int which) {
											if (chatData != null) {
												chatData.getMessageLoader().reset();
											}
										}
									}).create();
						} else if (elem[0] == 3 || elem[0] == 1 || elem[0] == 2) {
							// Types 1, 2 and 3 show the all-read dialog when nobody is unread;
							// otherwise they open the read-state page and show no dialog.
							if (notReadCount == 0) {
								readDialog = new AlertDialog.Builder(chatActivity)
										.setMessage(chatActivity.getStringRes(R.string.all_has_read_this_msg))
										.setPositiveButton(chatActivity.getStringRes(R.string.i_know), new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface di, int which) {
												if (chatData != null) {
													chatData.getMessageLoader().reset();
												}
											}
										}).create();
							} else {
								ActivitySwitcher.openMsgReadState(chatActivity, hashKey, fp);
								readDialog = null;
							}
						} else {
							readDialog = null;
						}
						if (readDialog != null) {
							// Only one read dialog is kept; the previous one is dismissed before
							// the new one is stored.
							if (alertDialog != null && alertDialog.isShowing()) {
								alertDialog.dismiss();
							}
							alertDialog = readDialog;
							readDialog.show();
						}
					}
					break;
				}

				case 72: {
					String hashKey = chatData.getSessionKey();
					// A null session key only logs. A matching key opens the main page and closes
					// this screen.
					if (hashKey == null) {
						Logger2.error("msgInfo", "ChatView(onBackGroundMsg) :chat obj is null ");
						break;
					}
					if (hashKey.equals(pm.getMsgHashkey())) {
						ActivitySwitcher.openMainDefault(chatActivity);
						chatActivity.onBackPressed();
					}
					break;
				}

				case 78:
					setAtNotifyVisible(pm.getCode12());
					break;

				default:
					break;
				}
			}
		});

		registerListener(6, new ListenerCallback() {
			@Override
			public void onMessage(Message _msg) {
				if (chatData == null || chatActivity == null) {
					return;
				}
				LoginCmd pm = LoginCmd.fromBundle(_msg.getData());
				switch (pm.getSubCMD()) {
				case 9:
					Logger2.debug("pqr dis chatHK = " + chatData.getSessionKey());
					// Sub-command 9 returns to the main page when it targets this session.
					if (pm.getHashKey().equals(chatData.getSessionKey())) {
						ActivitySwitcher.openMainDefault(chatActivity);
					}
					break;
				case 26:
					if (pm.getHashKey().equals(chatData.getSessionKey())) {
						// The dialog is shown on whatever activity is on top, after its keyboard
						// is closed. Type 3 opens the main page and skips the dialog; types
						// outside 0 to 3 show it with an empty message.
						final BaseActivity _activity = chatActivity.getMainApp().getActivityTracker().getTopActivity();
						if (_activity != null) {
							_activity.closeSoftInput(rootView);

							String content = "";
							int type = pm.getDialogType();
							if (type == 0) {
								content = _activity.getStringRes(R.string.you_already_kick_out) + chatData.getCurrentName();
							} else if (type == 1) {
								content = _activity.getStringRes(R.string.normal_group) + chatData.getCurrentName()
										+ _activity.getStringRes(R.string.already_dissolved);
							} else if (type == 2) {
								content = _activity.getStringRes(R.string.you_already_kick_out) + chatData.getCurrentName()
										+ _activity.getStringRes(R.string.or_already_dissolved);
							} else if (type == 3) {
								ActivitySwitcher.openMainPage(_activity, 0);
								break;
							}
							final BaseActivity top = _activity;

							new CommonDialog.CommonDialogBuilder(_activity).setGravity(0).setMessage(content)
									.setConfirmButton(R.string.i_know, new CommonDialog.OnButtonClickListener() {
										@Override
										public boolean onButtonClick(CommonDialog dialog) {
											// Confirming returns to the main page unless the top
											// activity is already MainActivity.
											String activityClassName = top.getActivityClassName();
											if (!"com.norraVik.activity.MainActivity".equals(activityClassName)) {
												ActivitySwitcher.openMainDefault(top);
											}
											return true;
										}
									}).show();
						}
					}
					break;
				default:
					break;
				}
			}
		});

		// 备忘录返回检测
		registerListener(22, new ListenerCallback() {
			@Override
			public void onMessage(Message _msg) {
				if (chatActivity != null) {
					// Memo results are toasted, or open the memo editor, only while this activity
					// is on top; a memo that no longer exists gets its own toast.
					MemorandumPM pm = MemorandumPM.genProcessMsg(_msg.getData());
					switch (pm.getSubCMD()) {
					case MemorandumPM.SUB_ADD_MEMO:
						if (pm.getResult()) {
							if (pm.isCCAddMemo()) {
								if (chatActivity.getMainApp().getActivityTracker().isTopActivity(chatActivity)) {
									int memoID = pm.getMemoID(0);
									chatActivity.showMemoAddedToast(memoID);
								}
							}
						}
						break;
					case MemorandumPM.SUB_JUMP_TO_DETAIL_FIRST:
						if (pm.isNeedToast()) {
							if (chatActivity.getMainApp().getActivityTracker().isTopActivity(chatActivity)) {
								int memoID = pm.getMemoID(0);
								chatActivity.showMemoAddedToast(memoID);
							}
						}
						break;

					case MemorandumPM.SUB_CHECK_MEMO_EXIST:
						if (chatActivity.getMainApp().getActivityTracker().isTopActivity(chatActivity)) {
							if (pm.isMemoExist()) {
								int memoID = pm.getMemoID(0);
								chatActivity.getMainApp().getMemorandumManager().setCurrentMemoId(memoID);
								ActivitySwitcher.openMemorandumRichEditText(chatActivity, 1);
							} else {
								chatActivity.showToastRes(R.string.the_memorandum_has_deleted);
							}
						}
						break;
					default:
						break;
					}
				}
			}
		});

		// 办公助手消息状态刷新
		registerListener(35, new ListenerCallback() {
			@Override
			public void onMessage(Message _msg) {
				if (chatData != null) {
					// Sub-command 6 writes the new app state into the matching message's ack state
					// and redraws the list; a message that cannot be found only logs.
					PullRoamMessage ms = PullRoamMessage.fromBundle(_msg.getData());

					switch (ms.getSubCMD()) {
					case 6:
						String fp = ms.getMsgFingerPrint();
						int type = ms.getAppState();
						Logger2.wtf("officeAssistant", "ChatView, OfficeAssistantPM.SUB_OFFICE_ASSISTANT_REFRESH, fingerprint= " + fp + ", appState= " + type);

						GroupedMsgList list = chatData.getCurrentChatData();
						if (list != null && adapter != null) {
							ChatMsgViewData vd = ((ChatMsgViewData) list.locateMsg(fp)[1]);
							if (vd == null) {
								Logger2.wtf("officeAssistant", "ChatView, OfficeAssistantPM.SUB_OFFICE_ASSISTANT_REFRESH, CCMsgViewData is null.");
								break;
							}
							vd.setAckStateValue(type);
							adapter.notifyDataSetChanged();
						}
						break;
					default:
						break;
					}
				}
			}
		});

		registerListener(11, new ListenerCallback() {

			@Override
			public void onMessage(Message _msg) {
				ContactSortPM sortPM = ContactSortPM.fromBundle(_msg.getData());

				switch (sortPM.getSubCMD()) {
				case 13:
					// Handles join results only while this is the current activity. Tabs 2 and 3
					// report a missing group. Tab 0 opens the type-1 chat when it can be created,
					// refuses type 2, and otherwise opens verification. Any other tab reports that
					// the group is not public.
					if (chatActivity.isCurrentActivity()) {
						final int tabPosition = sortPM.getPosition();
						final boolean isCreation = sortPM.getEnabled();
						final int type = sortPM.getOffset();
						final int cgId = sortPM.getOption();
						final String ccId = sortPM.getSuffix();
						if (tabPosition == 2 || tabPosition == 3) {
							chatActivity.showToast(chatActivity.getResources().getString(R.string.group_not_exists));
						} else if (tabPosition == 0) {
							if (isCreation) {
								ActivitySwitcher.switchToChat(chatActivity, BaseChatObject.makeHashKey(1, cgId), "");
							} else {
								if (type == 2) {
									chatActivity.showToast(chatActivity.getResources().getString(R.string.group_not_allow));
								} else {
									ActivitySwitcher.openAddNorGroupVerify(chatActivity, cgId, ccId, sortPM.getPrefix());
								}
							}
						} else {
							chatActivity.showToast(chatActivity.getResources().getString(R.string.group_not_public_applty));
						}
					}
					break;
				default:
					break;
				}
			}
		});

		registerListener(32, new ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				AppListMessage pm = AppListMessage.fromBundle(msg.getData());
				switch (pm.getSubCMD()) {
				case 8:
					// The result is reported only while the loading dialog is showing. A failure
					// with no message falls back to a generic failure text.
					if (loadingDialog != null && loadingDialog.isShowing()) {
						showLoading(false);
						boolean result = pm.isOptRet();
						String msgContent = pm.getResultMsg();
						if (!result && TextUtils.isEmpty(msgContent)) {
							msgContent = chatActivity.getStringRes(R.string.fail_to_opt);
						}
						if (!TextUtils.isEmpty(msgContent)) {
							chatActivity.showToast(msgContent);
						}
					}
					break;
				default:
					break;
				}
			}
		});

		registerListener(8, new ListenerCallback() {
			@Override
			public void onMessage(Message _msg) {
				UserInfoMessage pm = UserInfoMessage.fromBundle(_msg.getData());
				switch (pm.getSubCMD()) {
				case 38:
					UserViewData userViewData = chatActivity.getMainApp().getEnterpriseData();
					// Parses both limits with 0 as the fallback for missing or invalid text, then
					// passes 1 or 0 to the footer's SMS count depending on whether a user matches
					// the day map.
					if (userViewData != null && !TextUtils.isEmpty(chatData.getSessionKey())) {
						String hashKey = chatData.getSessionKey();
						int hashId = BaseChatObject.parseHashId(hashKey);
						AttendanceDayMapViewData dayMap = chatData.getChatData(hashId, false);
						if (dayMap != null) {
							userViewData.setCoGroupLimit(ValueUtil.parseIntOr(pm.getExtraText2(0), 0), ValueUtil.parseIntOr(pm.getExtraText3(0), 0));
							inputController.updateSmsCount(userViewData.hasMatchingUser(dayMap) ? 1 : 0);
						}

					}
					break;
				default:
					break;
				}
			}
		});

		// 检测企业冻结状态
		registerListener(41, new ListenerCallback() {
			@Override
			public void onMessage(Message _msg) {
				EnterpriseInfoRequest pm = EnterpriseInfoRequest.fromBundle(_msg.getData());
				int enterpriseId = pm.getIntSlot1();
				// Ignores -1 and any enterprise other than the current one. Sign-status updates
				// (12) also update the manager's position; both 12 and 13 redraw the bottom bar.
				if (enterpriseId == -1 || enterpriseId != chatData.getLastPosition()) { // 不是当前聊天的企业
					return;
				}
				UserViewData userViewData = chatActivity.getMainApp().getEnterpriseData();
				if (userViewData == null) {
					Logger2.info("multipleEnterprise", "ChatView(EnterprisePM) : userViewData is null");
					return;
				}
				switch (pm.getSubCMD()) {
				case 12:
					byte signStatus = pm.getByteSlot15();
					userViewData.setSignStatus(enterpriseId, signStatus);

					chatData.setPosition(enterpriseId, signStatus);
					refreshBottomBar();
					break;
				case 13:
					userViewData.setHumanStatus(enterpriseId, pm.getByteSlot19());

					refreshBottomBar();
					break;
				default:
					break;
				}
			}
		});

	}

	private ChatMsgViewData createHistoryMsg(int time) {
		// Hashing the divider text together with the current time gives every divider its own id,
		// so repeated inserts do not collide.
		String msgId = DigestUtil.md5String(chatActivity.getStringRes(R.string.the_msgs_above_are_history_msg) + System.currentTimeMillis());
		ChatMsgViewData msg = new ChatMsgViewData(chatActivity.getMainApp());
		msg.setMsgId(msgId);
		msg.setTime(time);
		msg.setEditStateValue(1);
		return msg;
	}

	/********** 工具函数开始 **********/

	/**
	 * 关闭底部面板
	 * 
	 * @return 是否关闭了底部面板
	 */
	public boolean closeBottomPanel() {
		// Returns true only when an open tool panel was closed by resetting the mode.
		boolean ret = false;
		if (inputController.isToolPanelOpen()) {
			inputController.resetMode();
			ret = true;
		}
		return ret;
	}

	// 离开本界面时调用
	public void onLeave() {
		// Hands playback off to the misc cache, clears the input, detaches the edit text from the
		// formatter, and resets the shared scroll state and the pending load.
		Logger2.info("msgInfo", "ChatView(onLeave) : " + "isWakeOnScreen :" + isVisibleState()
				+ "isplaying=" + chatActivity.getMainApp().getMiscCache().isPlaying());
		chatActivity.getMainApp().getMiscCache().onActivityChanged(activity);
		inputController.clearInput();

		chatData.getTextFormatter().setEditText(null);

		scrollState = 0;
		resetPendingScroll();
	}

	public void setAdapterEnabled(boolean enable) {
		if (adapter != null) {
			// Inverted: enabling the adapter turns its loading flag off.
			adapter.setChatViewLoading(!enable);
		}
	}

	public void setBottomPanelEnabled(boolean enable) {
		inputController.setNotReadVisible(enable);
	}

	/**
	 * 设置@通知tv
	 * 
	 * @param extraAtFlag
	 */
	private void setAtNotifyVisible(int extraAtFlag) {
		// Any positive flag shows the @ notice; zero or a negative value hides it.
		atNotifyText.setVisibility(extraAtFlag > 0 ? View.VISIBLE : View.GONE);
	}

	public String getHashKey() {
		return chatData.getSessionKey();
	}

	public EditSnapshot getCurrentMsgView() {
		return inputController.getDraft();
	}

	public void setMsgItem(EditSnapshot item) {
		inputController.restoreDraft(item);
	}

	public void closeInputPanel() {
		inputController.hideSoftInput();
	}

	public boolean isResizeLayoutShown() {
		return this.resizeLayout.isKeyboardShown();
	}

	public void resetPendingScroll() {
		// Allows the next pull-to-top drag to trigger another history load.
		pendingScrollPos = -1;
	}

	@Override
	public void onRefresh() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void resetRequesting() {
		isRequesting = false;
	}

	// 设置列表封面可见性
	public void setListVisible(boolean visible) {
		if (listCover != null) {
			// Computed before the visibility changes, so it is true only when a hidden list is
			// being shown. The unread layout shows only for a visible list that has messages.
			boolean needRefresh = (listView.getVisibility() == View.INVISIBLE && visible);
			listCover.setVisibility(visible ? View.GONE : View.VISIBLE);
			listView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);

			boolean showListHint = visible && chatData.getCurrentChatData() != null && chatData.getCurrentChatData().getTotalCount() > 0;
			topHintManager.setUnreadLayoutVisible(showListHint);

			if (needRefresh) {
				// Posted to the list, so the read-state listener fires after the newly shown list
				// has been laid out.
				listView.post(new Runnable() {
					@Override
					public void run() {
						if (scrollManager != null) {
							scrollManager.fireListener();
						}
					}
				});
			}
		}
	}

	public void refreshAdapterState() {
		if (adapter != null) {
			adapter.reloadInitialCount();
		}
	}

	// 各个群状态处理
	private void handleGroupStatus(int chatType, boolean norCoOnline, boolean isHoldingOA, boolean isLoadingHistory) {
		// Only types 1 and 3 are handled. For type 1 the held flag is tracked: while held, the
		// tool panel is closed unless recording and nothing else happens, and a change to not held
		// shows the unblock toast. Example: held true, then false, toasts once.
		boolean stateChanged = true;
		if (chatType == 3 || chatType == 1) {
			if (chatType == 1) {
				if (isHoldingOA == chatData.isHoldingOA()) {
					stateChanged = false;
				}
				chatData.setHoldingOA(isHoldingOA);
				if (isHoldingOA) {
					if (!inputController.isRecording()) {
						inputController.resetToolPanel();
					}
					return;
				}
				if (stateChanged) {
					chatActivity.showToastRes(R.string.this_nor_group_is_unblock);
				}
			}
			// While online, a change in the history-loading flag either closes the tool panel or
			// shows the type-specific unfreeze toast.
			if (norCoOnline && isLoadingHistory != chatData.isLoadingHistory()) {
				chatData.setLoadingHistory(isLoadingHistory);
				if (isLoadingHistory) {
					if (!inputController.isRecording()) {
						inputController.resetToolPanel();
					}
				} else {
					int resID = (chatType == 3 ? R.string.cogroup_is_not_freezed : R.string.norcogroup_is_not_freezed);
					chatActivity.showToast(chatActivity.getStringRes(resID));
				}
			}
		}
	}

	/**
	 * 进入多选状态
	 * 
	 * @param newMsg
	 *            首条被选中的消息
	 */
	public void addMsgToChat(@NonNull ChatMsgViewData newMsg) {
		// Turns on multi-select through the paused flag. Only attachable messages join the
		// selection, but the menu and the list are redrawn either way.
		chatData.setPaused(true);
		if (newMsg.isAttachable()) {
			chatData.addRecentMsg(newMsg);
		}
		refreshBottomBar();
		adapter.notifyDataSetChanged();
	}

	/**
	 * 退出多选状态
	 */
	public void onMultiSelectExit() {
		// Leaves multi-select and redraws the bottom bar and the list; the selection map itself is
		// left as it is here.
		chatData.setPaused(false);
		refreshBottomBar();
		adapter.notifyDataSetChanged();
	}

	/**
	 * 刷新底栏
	 */
	public void refreshBottomBar() {
		// Chooses the bar by type. Type 0 with id 6 hides everything, and other type-0 sessions
		// hide the input only for id 0. Types 1 and 3 show the multi-select menu first, then the
		// banned, enterprise-frozen, human-status and co-group freeze hints in that priority, else
		// the input. Type 2 shows the input; other types hide all bars.
		if (chatData == null) {
			return;
		}
		String hashKey = chatData.getSessionKey();
		if (!TextUtils.isEmpty(hashKey)) {
			int[] elem = BaseChatObject.parseHashKey(hashKey);
			switch (elem[0]) {
			case 0:
				if (elem[1] == 6) {
					hideAllBars();
					return;
				}
				showNormalBar(elem[1] != 0);
				return;
			case 1:
			case 3:
				boolean isPause = showRestrictedBar();
				if (isPause) {
					return;
				}
				refreshHeaderButtons();
				if (elem[0] == 1 && chatData.isHoldingOA()) {
					showFreezeHint(R.string.this_nor_group_banned_hint);
				} else if (chatData.getLastOffset() == 1) {
					showFreezeHint(R.string.this_enterprise_is_freeze);
				} else {
					UserViewData uViewData = chatActivity.getMainApp().getEnterpriseData();
					if (uViewData != null && uViewData.getHumanStatus(chatData.getLastPosition()) == 1) {
						showFreezeHint(R.string.enterprise_admin_unfreeze_you);
					} else {
						if (chatData.isLoadingHistory()) {
							int resID = elem[0] == 3 ? R.string.cogroup_is_freezed : R.string.norcogroup_is_freezed;
							showFreezeHint(resID);
						} else {
							inputBar.setVisibility(View.VISIBLE);
							lineLayout.setVisibility(View.VISIBLE);
							multipleMenu.setVisibility(View.INVISIBLE);
							coGroupFreezeHint.setVisibility(View.GONE);
						}
					}
				}
				return;
			case 2:
				showNormalBar(true);
				return;
			default:
				hideAllBars();
				resetHeaderButtons();
				return;
			}
		}
	}

	// 显示通常底栏
	private void showNormalBar(boolean _showInput) {
		// Multi-select takes priority; otherwise the input and line are shown or made invisible
		// together.
		if (showRestrictedBar()) {
			return;
		}
		inputBar.setVisibility(_showInput ? View.VISIBLE : View.INVISIBLE);
		lineLayout.setVisibility(_showInput ? View.VISIBLE : View.INVISIBLE);
		coGroupFreezeHint.setVisibility(View.GONE);
		multipleMenu.setVisibility(View.INVISIBLE);
		refreshHeaderButtons();
	}

	// 多选状态下显示多选底栏
	private boolean showRestrictedBar() {
		// Returns true when multi-select is on, after showing its menu with per-action enabled
		// states, closing the input, and hiding the header buttons.
		if (chatData.isPaused()) {
			multipleMenu.setVisibility(View.VISIBLE);
			lineLayout.setVisibility(View.VISIBLE);
			inputBar.setVisibility(View.INVISIBLE);
			coGroupFreezeHint.setVisibility(View.GONE);
			// 设置菜单栏
			multipleQuote.setEnabled(chatData.checkState(0));
			multipleCopy.setEnabled(chatData.checkState(1));
			multipleTransmit.setEnabled(chatData.checkState(3));
			multipleMemo.setEnabled(chatData.checkState(7));
			multipleDelete.setEnabled(chatData.checkState(6));

			inputController.resetToolPanel();
			inputController.hideSoftInput();
			resetHeaderButtons();
			return true;
		}
		return false;
	}

	/**
	 * Replaces the input with the hint text and clears the draft through setMsgItem(null).
	 */
	private void showFreezeHint(int _tipStringRedId) {
		coGroupFreezeHint.setVisibility(View.VISIBLE);
		lineLayout.setVisibility(View.INVISIBLE);
		inputBar.setVisibility(View.INVISIBLE);
		inputController.resetToolPanel();
		inputController.hideSoftInput();
		multipleMenu.setVisibility(View.INVISIBLE);
		coGroupFreezeText.setText(chatActivity.getStringRes(_tipStringRedId));
		setMsgItem(null);
	}

	private void hideAllBars() {
		// Uses GONE rather than INVISIBLE, so these bars take no layout space.
		inputBar.setVisibility(View.GONE);
		multipleMenu.setVisibility(View.GONE);
		lineLayout.setVisibility(View.GONE);
		inputController.resetToolPanel();
		inputController.hideSoftInput();

	}

	/**
	 * Differs from refreshHeader: type 0 with id 5 gets the image mode and id 6 the filter mode;
	 * other types use mode 0 with the group icon.
	 */
	private void refreshHeaderButtons() {
		if (chatData != null) {
			HeadMenuHelper helper = chatActivity.getHeadMenu();
			if (helper != null) {
				String hashKey = chatData.getSessionKey();
				if (!TextUtils.isEmpty(hashKey)) {
					int[] elem = BaseChatObject.parseHashKey(hashKey);
					if (elem[0] == 0) {
						if (elem[1] == 5) {
							setHeaderMode(3);
						} else if (elem[1] == 6) {
							Logger2.wtf("realTimeVoice ", "ChatView(showHeaderRight) : OFFICE_ASSISTANT");
							setHeaderMode(2);
						} else {
							setHeaderMode(0);
						}
						helper.setMenuItem(1, true, R.drawable.bar_btn_detail);
					} else {
						setHeaderMode(0);
						helper.setMenuItem(1, true, R.drawable.bar_btn_group);
					}

				}
			}
		}
	}

	private void resetHeaderButtons() {
		// headerMode goes back to 0 only when a header menu exists.
		HeadMenuHelper helper = chatActivity.getHeadMenu();
		if (helper != null) {
			headerMode = 0;
			helper.setItemVisible(0, false);
			helper.setItemVisible(1, false);
		}
	}

	// 0: 无, 1: 通话, 2: 办公助手筛选, 3: 图片
	private void setHeaderMode(int mode) {
		// Nothing changes without a header menu, not even headerMode. Mode 1 enables the call
		// button only while its guide is still due; 0 or an unknown mode hides item 0.
		HeadMenuHelper helper = chatActivity.getHeadMenu();
		if (helper != null) {
			headerMode = mode;
			if (mode == 1) {
				helper.setMenuItem(0, true, R.drawable.bar_btn_call);
				helper.setItemEnabled(0, chatActivity.getMainApp().getAccountMgr().isNeedShowGuide(chatActivity, "video_call"));
			} else if (mode == 2) {
				helper.setMenuItem(0, true, R.drawable.bar_btn_oa_filter);
			} else if (mode == 3) {
				helper.setMenuItem(0, true, R.drawable.bar_btn_image);
			} else {
				helper.setItemVisible(0, false);
			}
		}
	}

	// 显示和隐藏加载
	public void showLoading(boolean isShow) {
		// Reuses one wait dialog, dismissing it before showing it again. Cancelling it calls
		// backAndRelease. Hiding does nothing if the dialog was never shown.
		if (isShow) {
			if (loadingDialog == null) {
				loadingDialog = new WaitDialog(chatActivity);
			}
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			loadingDialog.showCancelable(chatActivity.getStringRes(R.string.please_wait), new WaitDialog.CancelCheck() {
				@Override
				public boolean canCancel() {
					chatActivity.backAndRelease();
					return true;
				}
			});
		} else {
			if (loadingDialog == null || !loadingDialog.isShowing()) {
				return;
			}
			loadingDialog.dismiss();
		}
	}

	/********** 工具函数结束 **********/

	@Override
	public void onDestroyState() {
		// Releases the helpers while their references still exist, then nulls them. chatActivity
		// is still needed for the image-list reset before it is cleared. Afterwards, handlers that
		// check for null fields drop their messages.
		super.onDestroyState();

		if (chatData != null) {
			chatData.releaseResources(chatActivity.hashCode());
		}
		refreshScheduler.cancel();
		if (adapter != null) {
			adapter.release();
		}
		if (listView != null) {
			listView.releaseAllResource();
		}
		if (inputController != null) {
			inputController.release();
		}
		if (topHintManager != null) {
			topHintManager.release();
		}
		if (loadingDialog != null) {
			loadingDialog.reset();
		}
		if (scrollCallback != null) {
			if (chatData != null) {
				chatData.getObjectManager().clearListener(scrollCallback);
			}
			scrollCallback = null;
		}
		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}
		if (dialog != null) {
			dialog.release();
			dialog = null;
		}
		if (chatActivity != null && chatActivity.getMainApp().getVideoMsgMgr() != null) {
			chatActivity.getMainApp().getVideoMsgMgr().getItemByKey("video_notify_msg");
		}

		if (chatActivity != null && chatActivity.getMainApp().getWebFileListFG() != null) {
			chatActivity.getMainApp().getWebFileListFG().getItemByKey("notify_msg");
		}

		chatActivity.getMainApp().getChatImageListManager().reset();
		chatData = null;
		listView = null;
		inputController = null;
		loadingDialog = null;
		adapter = null;

		resizeLayout = null;
		chatActivity = null;

		if (officeFilterView != null) {
			officeFilterView.releaseFilterPanel();
		}
		officeFilterView = null;
		if (selectedOfficeFilter != null) {
			// Each filter list is emptied before the map itself is cleared.
			for (LinkedList<Integer> keys : selectedOfficeFilter.values()) {
				if (keys != null)
					keys.clear();
			}
			selectedOfficeFilter.clear();
		}
		selectedOfficeFilter = null;
	}

	/********** 子类开始 **********/

	private class PositionTracker {
		/**
		 * Holds the last onScroll window so that update can tell when it changes.
		 */
		int firstVisible = 0;
		int visibleCount = 0;
		int totalCount = 0;

		PositionTracker(int f, int v, int t) {
			this.firstVisible = f;
			this.visibleCount = v;
			this.totalCount = t;
		}

		/**
		 * Stores the new triple and returns true only when any value differs. Example: (0,8,40)
		 * then (1,8,40) returns true.
		 */
		boolean update(int f, int v, int t) {
			boolean changed = false;
			if (firstVisible != f || visibleCount != v || totalCount != t) {
				firstVisible = f;
				visibleCount = v;
				totalCount = t;
				changed = true;
			}
			return changed;
		}

	}

	/**
	 * Manages the hints above the list: the unread count, the send-fail count and the brief
	 * ear-mode notice. Clicking a hint asks for a jump and sets the outer view's isRequesting
	 * flag.
	 */
	class TopHintManager {
		// 未读tips
		private RelativeLayout unreadHintLayout = null;
		private TextView notReadHint = null;
		// 发送失败提示
		private TextView sendFailHint = null;
		// 切换耳机模式提示
		private TextView earModeHint = null;
		// 未读消息计数
		private int notReadNum = 0;
		/**
		 * Counts list refreshes while the unread hint is visible, up to 2; onListRefreshed uses it
		 * to hide the hint.
		 */
		private int notReadRefreshCount = 0;

		// 发送失败消息标记
		private int firstSendFailTime = 0;
		private int firstSendFailNum = 0;
		private boolean sendFailHintHidden = true;

		/**
		 * All four hint views start hidden.
		 */
		TopHintManager(View container) {
			this.unreadHintLayout = (RelativeLayout) container.findViewById(R.id.rl_unread_or_unsend_hint);
			this.unreadHintLayout.setVisibility(View.GONE);

			this.notReadHint = (TextView) container.findViewById(R.id.hint_not_read_msg);
			this.notReadHint.setVisibility(View.GONE);

			this.sendFailHint = (TextView) container.findViewById(R.id.hint_not_send_msg);
			this.sendFailHint.setVisibility(View.GONE);

			this.earModeHint = (TextView) container.findViewById(R.id.hint_ear_mode);
			this.earModeHint.setVisibility(View.GONE);

			this.notReadHint.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only when the adapter agrees to refresh does it scroll to the top and
					// request the first unread message.
					if (isRequesting) {
						return;
					}
					String hashKey = getHashKey();
					if (hashKey == null || hashKey.equals("")) {
						return;
					}
					boolean canRefresh = adapter.startRefresh();
					if (canRefresh) {
						adapter.scrollToTop(true);
						Logger2.debug("ChatView, TopHintMgr, clickEvent,request first not read num, hk=" + hashKey);
						isRequesting = true;
						ProcessMsgPacket task = ProcessMsgPacket.ofHashkey22(hashKey);
						chatActivity.sendMessage(task);
					}

				}
			});
			this.sendFailHint.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isRequesting) {
						return;
					}
					String hashKey = getHashKey();
					if (hashKey == null || hashKey.equals("")) {
						return;
					}
					// Acts only when the adapter's refresh state is 0. If the first visible row is
					// not later than the fail time, the hint is hidden; otherwise a jump to that
					// time is requested.
					if (adapter.getRefreshState() == 0) {
						int time = checkTimeRange(firstSendFailTime);

						if (time == -1) {
							sendFailHint.setVisibility(View.GONE);
						} else {
							Logger2.debug("ChatView, TopHintMgr, clickEvent, request jump to recently send fail msg, hk=" + hashKey + ", time=" + time);
							isRequesting = true;
							ProcessMsgPacket task = ProcessMsgPacket.ofHashkeyNum(hashKey, time);
							chatActivity.sendMessage(task);
						}
					}
				}
			});
		}

		void release() {
			// Drops the view references; later calls such as refreshSendFailHint check for null.
			unreadHintLayout = null;
			notReadHint = null;
			sendFailHint = null;
			earModeHint = null;
		}

		// 显示耳机模式提示，1.5秒后播放隐藏动画
		private void showEarModeHint() {
			// Any running animation is cleared so that a repeated toggle restarts the notice; it
			// hides itself with an animation after 1.5 seconds.
			if (earModeHint.getAnimation() != null) {
				earModeHint.clearAnimation();
			}
			earModeHint.setVisibility(View.VISIBLE);
			chatActivity.postDelayedOnView(new Runnable() {
				@Override
				public void run() {
					LayoutAnimator.hide(chatActivity, earModeHint, null);
				}
			}, 1500L);
		}

		void showEarModeToast(boolean _isEarpieceMode) {
			final String strEarMode = chatActivity.getString(_isEarpieceMode ? R.string.earphone_mode_toast : R.string.mic_mode_toast);
			earModeHint.setText(strEarMode);
			showEarModeHint();
		}

		/**
		 * 控制未读消息隐藏和显示
		 * 
		 * @param visible
		 */
		void setUnreadLayoutVisible(boolean visible) {
			if (unreadHintLayout != null) {
				unreadHintLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
		}

		int getNotReadNum() {
			return notReadNum;
		}

		/**
		 * 设置未读数量,并判定是否需要隐藏提示
		 * 
		 * @param notReadNumTemp
		 */
		void setNotReadNum(int notReadNumTemp) {
			Logger2.debug("TopHintManager, set not read num:" + notReadNumTemp);
			// Negative counts are ignored. The count is always stored, but the hint shows only for
			// 10 to 200. Example: 9 and 201 hide it, and 10 shows it.
			if (notReadNumTemp < 0) {
				return;
			}
			if (notReadNumTemp < 10 || notReadNumTemp > 200) {
				notReadHint.setVisibility(View.GONE);
				notReadNum = notReadNumTemp;
			} else {
				// 更新显示条数
				notReadHint.setText(String.format(chatActivity.getStringRes(R.string.have_n_new_msg), notReadNumTemp));
				notReadHint.setVisibility(View.VISIBLE);
				notReadNum = notReadNumTemp;
			}
		}

		/**
		 * 处理列表刷新完毕提示
		 */
		void onListRefreshed() {
			// The first refresh hides the hint if the loaded items cover the unread count, and the
			// second refresh hides it in any case. Example: 50 unread with 30 items keeps it until
			// the second refresh. A null list on the first refresh returns after counting.
			boolean needClear = false;
			if (notReadHint.getVisibility() == View.VISIBLE) {
				if (notReadRefreshCount < 2) {
					++notReadRefreshCount;
					if (notReadRefreshCount == 1) {
						GroupedMsgList groups = chatData.getCurrentChatData();
						if (groups == null) {
							return;
						}
						int itemNum = groups.getTotalCount();
						needClear = itemNum >= notReadNum;
						Logger2.debug("ChatView, TopHintManager, refresh finish,notReadHint,compute num=" + notReadRefreshCount + ", not read num="
								+ notReadNum + ", col all num=" + itemNum);
					} else if (notReadRefreshCount == 2) {
						needClear = true;
					}
					if (needClear) {
						notReadHint.setVisibility(View.GONE);
					}
				}
			}
		}

		void setFirstSendFailInfo(int time, int count) {
			Logger2.debug("ChatView,TopHintManager, set first send fail smg time, time=" + time + ", num=" + count);
			// Storing the pair immediately re-evaluates the hint.
			firstSendFailTime = time;
			firstSendFailNum = count;
			refreshSendFailHint();
		}

		void refreshSendFailHint() {
			if (sendFailHint != null) {
				int time = checkTimeRange(firstSendFailTime);
				// The hint is hidden when the count is 0, the time is negative, or the first
				// visible row is not later than the fail time.
				sendFailHintHidden = (firstSendFailNum == 0 || firstSendFailTime < 0 || time == -1);
				sendFailHint.setVisibility(sendFailHintHidden ? View.GONE : View.VISIBLE);
				if (!sendFailHintHidden) {
					sendFailHint.setText(String.format(chatActivity.getStringRes(R.string.have_n_msg_not_send), firstSendFailNum));
				}
				Logger2.debug("ChatView,TopHintManager, check send fail hint visible, checkRangeReturn=" + time + ", isHide=" + sendFailHintHidden);
			}
		}

		// 返回首个可见位置的时间，若不晚于传入时间则返回-1
		int checkTimeRange(int time) {
			// Returns the first visible row's value when the given time is earlier than it, and -1
			// otherwise or when the list is missing. Example: 100 against 150 gives 150, and 200
			// against 150 gives -1.
			int requestTime = -1;
			if (adapter != null && listView != null) {
				GroupedMsgList list = chatData.getCurrentChatData();
				if (list != null) {
					int pos = listView.getFirstVisiblePosition();
					int groupTime = list.getFpAtPosition(pos);
					Logger2.debug("ChatView,TopHintManager, check time range, visPos=" + pos + ", time=" + list.getFpAtPosition(pos));
					if (time < groupTime) {
						requestTime = groupTime;
					}
				}
			}
			return requestTime;
		}

		int getFirstSendFailTime() {
			return firstSendFailTime;
		}

	}

}
