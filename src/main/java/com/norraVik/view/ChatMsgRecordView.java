/*
 * Shows the message history of one chat session as an expandable list and lets the user act on
 * several selected messages at once. newInstance attaches the activity, which builds the search
 * manager and adapter; onCreateView then finds the widgets, sets the title, scroll handler and
 * watermark, and binds all listeners, so it needs attachActivity to have run first. Scrolling or
 * flinging past the top or bottom edge calls beginPull. That adds a placeholder group, sends a
 * history request and starts a six-second timeout. resetPullState ends the pull. pullState and
 * pullFlag allow only one pull at a time, and the multi-select menu works on the manager's
 * selection cache.
 */
package com.norraVik.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import com.norraVik.activity.ChatMsgRecordActivity;
import com.norraVik.adapter.ChatMsgRecordAdapter;
import com.norraVik.chatMsg.ChatMsgManager;
import com.norraVik.chatMsg.ChatMsgSearchManager;
import com.norraVik.chatMsg.GroupedMsgList;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.CCTransmit;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.MessageCopyText;
import com.norraVik.misc.ObjectComparator;
import com.norraVik.misc.BitmapSaver;
import com.norraVik.misc.voice.VoiceSpanController;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.processPM.LoginSettingsMessage;
import com.norraVik.processPM.MemorandumPM;
import com.norraVik.processPM.ProcessMsgPacket;
import com.norraVik.serialization.selectMember.transponder.TransponderMsgItem;
import com.norraVik.viewData.ChatMsgViewData;
import com.norraVik.viewData.GroupItem;
import com.norraVik.viewData.SettingItem;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.list.JsEventListener;
import com.norraVik.widget.menu.ChatMsgRecordLongClickMenu;
import com.norraVik.widget.newDialog.ButtonOrientation;
import com.norraVik.widget.newDialog.CommonDialog;
import com.handmark.pulltorefresh.library.CCExpListView;

import java.util.ArrayList;

public class ChatMsgRecordView extends BaseView implements VoiceSpanController.SpanRefreshListener {
	private ChatMsgRecordActivity activity = null;
	private CCExpListView listView = null;		// 聊天记录列表
	private ChatMsgSearchManager recordData = null;	// 聊天记录数据
	private ChatMsgRecordAdapter adapter = null;		// 记录列表适配器
	/**
	 * Grouped messages last taken from recordData; it is refreshed from getGroups before each use,
	 * and the placeholder groups are added to it and removed from it.
	 */
	private GroupedMsgList seqRange = null;
	/**
	 * Main-looper handler built in initData; each message it receives moves the list to the
	 * bundled "index" minus one.
	 */
	private Handler handler = null;
	private Runnable scrollRunnable = null;
	private Runnable timeoutRunnable = null;
	
	private LinearLayout menuLayout = null;
	private TextView quoteButton = null;
	private TextView copyButton = null;
	private TextView transmitButton = null;
	private TextView memoButton = null;
	private TextView deleteButton = null;
	private String fingerPrint = null;
	/**
	 * 0 when idle, 1 while a history request is pending; beginPull only acts at 0 and
	 * resetPullState puts it back to 0.
	 */
	private int pullState = 0;
	/**
	 * The last scroll state seen, saved at the end of onScrollStateChanged, so the next call can
	 * detect the change from touch scrolling to idle or fling.
	 */
	private int scrollState = 0;
	/**
	 * Set to 1 by the scroll listener when it starts a pull, so the same gesture cannot start
	 * another; only resetPullState clears it.
	 */
	private int pullFlag = 0;
	/**
	 * Direction of the current pull (0 top, 1 bottom); resetPullState uses it to decide whether to
	 * restore the scroll position.
	 */
	private int pullDirection = -1;
	/**
	 * Total record count taken when the pull began; the rows added at the top are measured against
	 * it.
	 */
	private int savedPosition = 0;
	private RelativeLayout waterMarkLayout = null;
	
	public ChatMsgRecordView() {
		super();
		this.setLayoutResId(R.layout.chat_msg_record_view);
	}
	
	
	public static ChatMsgRecordView newInstance(BaseActivity ctx) {
		ChatMsgRecordView recordView = new ChatMsgRecordView();
		recordView.attachActivity(ctx);
		return recordView;
	}

	@Override
	public void attachActivity(BaseActivity ctx) {
		super.attachActivity(ctx);
		// The cast makes this view usable only inside a ChatMsgRecordActivity; any other
		// BaseActivity throws ClassCastException here.
		this.activity = (ChatMsgRecordActivity) ctx;

		recordData = new ChatMsgSearchManager();
		// 注册数据监听器
		recordData.setRecordView(this);
		// The manager gets a reference back to this view before callbacks are registered, so data
		// callbacks can reach it.
		recordData.registerCallbacks(ctx);
		// 创建Adapter
		adapter = new ChatMsgRecordAdapter(this.activity, recordData);
		seqRange = new GroupedMsgList();
		

		// Redraws the list whenever the web file list fires a toggle under this key; onEvent is
		// ignored.
		this.activity.getMainApp().getWebFileListFG().putItem("notify_msg_record", new JsEventListener() {
			@Override
			public void onToggle(boolean isChecked) {
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
			}
			@Override
			public void onEvent(int eventType, int presetValue, String value) {

			}
		});

		// Same redraw hook, registered with the video message manager under its own key.
		this.activity.getMainApp().getVideoMsgMgr().putItem("video_notify_msg_record", new JsEventListener() {
			@Override
			public void onToggle(boolean isChecked) {
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
			}
			@Override
			public void onEvent(int eventType, int presetValue, String value) {

			}
		});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// The list must be found before initData and bindListeners, because both use listView
		// directly.
		listView = (CCExpListView) rootView.findViewById(R.id.rec_pull_list);
		listView.setGroupIndicator(null);
		menuLayout = (LinearLayout) rootView.findViewById(R.id.multiple_menu);
		transmitButton = (TextView) rootView.findViewById(R.id.multiple_transmit);
		copyButton = (TextView) rootView.findViewById(R.id.multiple_copy);
		quoteButton = (TextView) rootView.findViewById(R.id.multiple_quote);
		memoButton = (TextView) rootView.findViewById(R.id.multiple_memo);
		deleteButton = (TextView) rootView.findViewById(R.id.multiple_delete);
		// The adapter is handed the list before setAdapter so that it can work with the list view
		// itself.
		adapter.setListView(listView);
		waterMarkLayout = (RelativeLayout) rootView.findViewById(R.id.invisibleWaterMarkRl);
		
		listView.setAdapter(adapter);
		
		initData();
		bindListeners();

		return rootView;
	}

	@Override
	public void onShow() {
		super.onShow();
		// Posts the adapter to the session object manager every time the view is shown, not only
		// the first time.
		activity.getMainApp().getSessionObjectMgr().postItem(adapter);
	}

	/**
	 * Returns false once onDestroyState has cleared recordData, as well as when the session has no
	 * records.
	 */
	public boolean hasRecords(){
		if(recordData!=null){
			return recordData.getTotalCount() > 0;
		}
		return false;
	}
	private void initData() {
		// Element 0 of the parsed key selects the chat kind and element 1 is the id used to look
		// up its title; kinds other than 0 and 3 fall back to the chat manager's chat name.
		int[] tem = BaseChatObject.parseHashKey(recordData.getSessionKey());        // 根据hashKey获取对应的标题
		String title = "";
		switch (tem[0]) {
			case 0:
				SettingItem friendItem = activity.getMainApp().getLoginMgr()
						.getItem(tem[1]);
				title = friendItem.getDisplayName();
				break;
			case 3:
				GroupItem groupItem = activity.getMainApp().getGroupListManager().getGroupView(tem[1]);
				title = groupItem.getTitle();
				break;
			default:
				title = activity.getMainApp().getChatMsgMgr().getChatName();
				break;
		}

		activity.setToolbarTitle(title);

		handler = new Handler(activity.getMainLooper()) {
			public void handleMessage(android.os.Message msg) {
				if (listView != null) {
					int position = msg.getData().getInt("index");
					// Steps back one row so that the row before the target is selected. For
					// example, index 5 selects row 4, while index 0 stays at 0.
					if (position > 0) {
						position--;
					}

					listView.setSelection(position);
				}
			}
		};

		// Runs if no history reply arrives within the delay set in beginPull, so the placeholder
		// group and the pull lock do not stay forever.
		timeoutRunnable = new Runnable() {
			@Override
			public void run() {
				resetPullState();
			}
		};

		UserViewData userViewData = this.activity.getMainApp().getEnterpriseData();
		// The watermark is applied only when enterprise data exists and a drawable could be built
		// from its digit id; otherwise the layout keeps its background.
		if (userViewData != null) {
			BitmapDrawable watermarkBitmapDrawable = BitmapSaver.createWatermarkDrawable(userViewData.getDigitId(), true);
			if (watermarkBitmapDrawable != null) {
				waterMarkLayout.setBackgroundDrawable(watermarkBitmapDrawable);
			}
		}

	}

	// 绑定监听器
	private void bindListeners() {
		// 绑定滚动监听器，用于上拉加载更多
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Geometry of the first visible child from the previous callback; onScroll turns its
			// change into a signed scroll distance.
			private int lastFirstPosition;        // 上一个出现的第一条索引
			private int itemHeight;
			private boolean trackingScroll;
			private int scrollDistance;
			private int itemTop;
			private int itemBottom;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// An empty list has no first child to measure, so no state is tracked and the
				// saved scroll state is not updated.
				if (view.getCount() == 0) {
					return;
				}

				switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						trackingScroll = false;
						break;

					// When a finger drag starts, the position and bounds of the first child are
					// saved as the baseline, and the distance count starts again at zero.
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						View firstView = view.getChildAt(0);
						lastFirstPosition = view.getFirstVisiblePosition();
						itemTop = firstView.getTop();
						itemBottom = firstView.getBottom();
						itemHeight = firstView.getHeight();

						// 开始进行滑动追踪
						trackingScroll = true;
						scrollDistance = 0;
						break;

					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
						break;
				}

				// 监听滚动状态从触摸滚动变为停止或惯性滚动
				if (ChatMsgRecordView.this.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
						&& (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)) {
					if (pullFlag == 0) {
						if (listView != null) {
							// A network state of 0 blocks the pull and shows a toast instead, so
							// no request is sent while offline.
							if (activity.getMainApp().getNetworkState().getState() != 0) {
								Logger2.wtf("SearchChatMsg",
										"ChatMsgRecordView, onScrollStateChanged, position= " + listView.getFirstVisiblePosition() + ", hashKey= " + recordData.getSessionKey() + ", count= " + listView.getCount());
								// 顶部上拉刷新
								if (listView.getFirstVisiblePosition() == 0) {
									pullFlag = 1;
									beginPull(0);
								}
								// 底部下拉加载
								else if ((listView.getLastVisiblePosition() + 1) == listView
										.getCount()) {
									pullFlag = 1;
									beginPull(1);
								}
							} else {
								activity.showToast(activity
										.getString(R.string.fail_to_connect_net_please_try_again));
							}
						}
					}

				}

				ChatMsgRecordView.this.scrollState = scrollState;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
			                     int visibleItemCount, int totalItemCount) {
				if (totalItemCount == 0) {
					return;
				}

				// Distance is counted only between the start of a drag and the next idle state.
				if (!trackingScroll) {
					return;
				}

				int top = 0;
				int bottom = 0;
				int height = 0;
				int distance = 0;

				View firstView = view.getChildAt(0);
				if (firstView == null) {
					return;
				}

				top = firstView.getTop();
				bottom = firstView.getBottom();
				height = firstView.getHeight();

				// When the first index grows, the old first row has scrolled off the top, so the
				// baseline moves down one saved item height. Example: height 100, old top -80; the
				// next row's baseline is 20, and a new top of 10 gives distance -10.
				if (firstVisibleItem > lastFirstPosition) {
					itemTop += itemHeight;
					distance = top - itemTop;
				} else if (firstVisibleItem < lastFirstPosition) {
					itemBottom -= itemHeight;
					distance = bottom - itemBottom;
				} else {
					distance = bottom - itemBottom;
				}

				// The total is positive when content moves down (toward older rows at the top) and
				// negative when it moves toward the bottom.
				scrollDistance += distance;

				// This scrollState is the outer field, because onScroll has no parameter with that
				// name; pulls can therefore start during a drag or a fling, not only after it
				// ends.
				if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (pullFlag == 0) {
						if (scrollDistance > 0 && firstVisibleItem == 0) {
							// 快速滚动时，动态下拉刷新
							pullFlag = 1;
							ChatMsgRecordView.this.beginPull(0);
						} else if (scrollDistance < 0
								&& (listView.getLastVisiblePosition() + 1) == listView
								.getCount()) {
							// 快速滚动时，动态下拉加载
							pullFlag = 1;
							ChatMsgRecordView.this.beginPull(1);
						}
					}
				}

				// The current geometry becomes the baseline for the next callback, so each call
				// adds only its own step.
				itemTop = top;
				itemBottom = bottom;
				itemHeight = height;
				lastFirstPosition = firstVisibleItem;
			}
		});

		// 针对聊天记录列表的Item绑定长按监听器
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
			                               int arg2, long position) {
				// The fourth argument is taken as an ExpandableListView packed position and split
				// into group and child indexes.
				int groupPosition = ExpandableListView
						.getPackedPositionGroup(position);
				int childPosition = ExpandableListView
						.getPackedPositionChild(position);
				ChatMsgViewData data = recordData.getGroups().getGroup(groupPosition).getItemAt(childPosition);
				if (data != null) {
					// The long-click menu opens only for messages that allow multi-select;
					// returning false leaves the event unconsumed.
					if (data.canMultiSelect()) {
						ChatMsgRecordLongClickMenu.create(activity, activity.getChatMsgRecordView(), data);
					}
				}

				return false;
			}
		});

		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView arg0, View arg1,
			                            int arg2, long arg3) {
				//拦截点击事件（什么都不处理）
				return true;
			}
		});

		// 绑定多选菜单的引用按钮
		quoteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The selection cache filled by showMultiMenu; its order sets the order of the
				// fingerprints in the packet.
				HashList<String, ChatMsgViewData> selMsgList = recordData.ensureMsgCache();

				ProcessMsgPacket msgPacket = ProcessMsgPacket
						.ofSubCmd(69);

				int msgSize = selMsgList.size();
				msgPacket.setQuoteMsgNum(msgSize);
				for (int i = 0; i < msgSize; i++) {
					msgPacket.setMsgFingerprintAt(i,
							selMsgList.getAt(i).getMsgId());
				}

				activity.sendMessage(msgPacket);

				String copyText = MessageCopyText
						.buildMultiCopyText(activity, selMsgList, 2);
				ClipboardManager cmb = (ClipboardManager) activity
						.getSystemService(Context.CLIPBOARD_SERVICE);
				// A newline is added after the quoted text copied to the clipboard, which uses the
				// older android.text ClipboardManager.
				cmb.setText(copyText + "\n");
				activity.showToast(activity
						.getStringRes(R.string.the_quoted_msg_has_been_copied_to_clipboard));
				hideMultiMenu();
			}

		});

		// 绑定多选菜单的复制按钮
		copyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String copyText = MessageCopyText.buildMultiCopyText(activity,
						recordData.ensureMsgCache(), 0);
				// Empty copy text (for example, when only images are selected) shows a toast and
				// leaves the menu and selection in place.
				if (copyText.length() == 0) {
					activity.showToast(activity
							.getString(R.string.pure_image_dialog_cannot_copy));
				} else {
					ClipboardManager cmb = (ClipboardManager) activity
							.getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(copyText);
					activity.showToast(activity
							.getString(R.string.the_copied_msg_has_been_copied_to_clipboard));
					hideMultiMenu();
				}

			}

		});

		// 绑定多选菜单的转发按钮
		transmitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ArrayList<String> fingerPrints = new ArrayList<>();
				HashList<String, ChatMsgViewData> selMsgList = recordData
						.ensureMsgCache();
				for (int i = 0, size = selMsgList.size(); i < size; i++) {
					fingerPrints.add(selMsgList.getAt(i).getMsgId());
				}

				CCTransmit transmitObj = TransponderMsgItem.getMsgTransmit(
						recordData.getSessionKey(), fingerPrints, null,
						1);

				TransponderMsgItem item;
				// A single selected message is also passed to the item builder; two or more use
				// the general form.
				if (selMsgList.size() == 1) {
					item = TransponderMsgItem.getTransponderMsgItem(activity, transmitObj, selMsgList.first());
				} else {
					item = TransponderMsgItem.getTransponderMsgItem(activity, transmitObj);
				}

				ActivitySwitcher.openSelectMember(activity, item);
				hideMultiMenu();
			}

		});

		// 绑定多选菜单的备忘按钮
		memoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MemorandumPM memoMsg = MemorandumPM.getMemoPM(MemorandumPM.SUB_ADD_MEMO_BY_MSG_RECORD);

				HashList<String, ChatMsgViewData> selMsgList = recordData.ensureMsgCache();
				// The selection is sorted by message order first, so the memo lists the
				// fingerprints in conversation order rather than in the order they were picked.
				sortMessages(selMsgList);

				memoMsg.setHashKey(0, recordData.getSessionKey());
				memoMsg.setMemoNum(selMsgList.size());
				// The loop bound is read back from the packet, which was just set to the selection
				// size.
				for (int i = 0; i < memoMsg.getMemoNum(); i++) {
					memoMsg.setFingerPrinter(i, selMsgList.getAt(i).getMsgId());
				}

				activity.sendMessage(memoMsg);
				hideMultiMenu();
			}

		});

		// 绑定多选菜单的删除按钮事件
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When back settings are disabled, the button does nothing and shows no dialog.
				if (!activity.isBackSettingEnabled()) {
					return;
				}

				CommonDialog.CommonDialogBuilder builder = new CommonDialog.CommonDialogBuilder(activity)
						.setGravity(2)
						.setMessageRes(R.string.confirm_delete_selected_msg)
						.setTitleRes(R.string.delete_hint)
						.setButtonOrientation(ButtonOrientation.HORIZONTAL)
						.setConfirmButton(R.string.delete, new CommonDialog.OnButtonClickListener() {
							@Override
							public boolean onButtonClick(CommonDialog dialog) {
								// The plain delete button passes false, and the neutral button
								// below passes true, which is the variant labelled as also
								// deleting loaded files.
								recordData.sendViewDataToActivity(activity, false);
								hideMultiMenu();
								return true;
							}
						})
						.setCancelButton(R.string.cancel, new CommonDialog.OnButtonClickListener() {
							@Override
							public boolean onButtonClick(CommonDialog dialog) {
								return true;
							}
						});
				// The extra choice is offered only when the manager's handleAll returns true; with
				// three buttons, the layout changes to vertical.
				if (recordData.handleAll(activity)) {
					builder.setNeutralButton(R.string.delete_msg_and_loaded_file, new CommonDialog.OnButtonClickListener() {
						@Override
						public boolean onButtonClick(CommonDialog dialog) {
							recordData.sendViewDataToActivity(activity, true);
							hideMultiMenu();
							return true;
						}
					}).setButtonOrientation(ButtonOrientation.VERTICAL);
				}
				builder.show();
			}

		});
	}

	private void sortMessages(HashList<String, ChatMsgViewData> dataList) {
		// Sorts the list in place in ascending compareOrder order.
		dataList.sortByValue(new ObjectComparator<ChatMsgViewData>() {
			@Override
			public int compare(ChatMsgViewData a, ChatMsgViewData b) {
				return a.compareOrder(b);
			}
		});
	}

	/**
	 * 重新加载聊天记录数据
	 */
	public void reloadRecords() {
		// Takes the latest grouping, rebuilds the adapter's data and makes this grouping the chat
		// manager's default chat data.
		seqRange = recordData.getGroups();
		adapter.reloadCollection();
		activity.getMainApp().getChatMsgMgr().setDefaultChatData(seqRange);
	}


	public void refreshList(){
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * 上拉刷新加载历史记录
	 */
	private void beginPull(int drection) {
		// 如果当前未处于拉取状态，触发一次刷新操作
		if (pullState == 0) {
			seqRange = recordData.getGroups();
			// 保存上拉还是下拉
			pullDirection = drection;
			// 保存当前位置
			savedPosition = recordData.getTotalCount();

			// 改变当前的状态
			pullState = 1;

			if (drection == 0) {
				seqRange.getOrCreateGroup(19690101);
				adapter.notifyDataSetChanged();
			} else if (drection == 1) {
				seqRange.getOrCreateGroup(99999998);
				adapter.notifyDataSetChanged();
				listView.setSelection(listView.getCount() - 1);
			}

			// 触发超时定时器
			listView.postDelayed(timeoutRunnable, 6000);

			// 触发一次拉取操作
			pullToRefresh(drection);
		}
	}

	/**
	 * Direction 0 asks from the smallest sequence number loaded and direction 1 from the largest;
	 * the result is always true.
	 */
	private boolean pullToRefresh(int direction) {
		Logger2.wtf("SearchChatMsg", "ChatMsgRecordView, pullToRefresh, direction= " + direction + ", minSeq= "
				+ recordData.getMinSeq() + ", maxSeq= " + recordData.getMaxSeq());
		if (direction == 0) {
			this.sendHistoryRequest(direction, recordData.getMinSeq());
		} else if (direction == 1) {
			this.sendHistoryRequest(direction, recordData.getMaxSeq());
		}

		return true;
	}

	/**
	 * Sub-command 66 is used for direction 0 and 67 for direction 1; both carry the session hash
	 * key and the boundary sequence number in service-id slot 0.
	 */
	private void sendHistoryRequest(int directionType, int serviceId) {
		ProcessMsgPacket msgPacket = null;

		if (directionType == 0) {
			msgPacket = ProcessMsgPacket.ofSubCmd(66);
			msgPacket.setMsgHashkey(recordData.getSessionKey());
			msgPacket.setServiceId(0, serviceId);
		} else if (directionType == 1) {
			msgPacket = ProcessMsgPacket.ofSubCmd(67);
			msgPacket.setMsgHashkey(recordData.getSessionKey());
			msgPacket.setServiceId(0, serviceId);
		}

		activity.sendMessage(msgPacket);
	}

	/**
	 * 复位上拉刷新数据
	 */
	public void resetPullState() {
		if (recordData != null) {
			seqRange = recordData.getGroups();
			seqRange.removeGroup(19690101);
			seqRange.removeGroup(99999998);
			adapter.notifyDataSetChanged();

			// 恢复上拉时的位置
			if (pullState == 1 || pullFlag == 1) {
				int dis = 0;
				if (pullDirection == 0) {		// 上拉，恢复拉取前的位置信息
					dis = recordData.getTotalCount()
							- savedPosition;
					if (dis > 0) {
						listView.setSelection(dis);
					}
				}
			}

			pullState = 0;
			pullFlag = 0;

			//清除所有的位置变化回调
			this.handler.removeCallbacksAndMessages(null);

			//清除超时回调
			listView.removeCallbacks(timeoutRunnable);
		}
	}

	/**
	 * 滚动到指定索引位置
	 */
	public void scrollToIndex(final int index) {
		if (listView != null) {
			scrollRunnable = new Runnable() {

				@Override
				public void run() {
					if (handler != null) {
						android.os.Message msg = handler.obtainMessage(index);
						Bundle data = new Bundle();
						data.putInt("index", index);
						msg.setData(data);
						handler.sendMessage(msg);
					}
				}

			};

			listView.postDelayed(scrollRunnable, 50);
		}
	}

	/**
	 * 滚动到底部
	 */
	public void scrollToBottom() {
		if (listView != null) {
			// Passing the count works because the handler steps back one row: 30 rows give index
			// 30, which selects row 29, the last.
			scrollToIndex(listView.getCount());
		}
	}

	/**
	 * 显示多选菜单
	 */
	public void showMultiMenu(ChatMsgViewData msg) {
		menuLayout.setVisibility(View.VISIBLE);
		recordData.addMsg(msg);
		updateMenuEnabled();		// 首次更新多选菜单的可用性
		adapter.notifyDataSetChanged();
	}

	/**
	 * 隐藏多选菜单
	 */
	public void hideMultiMenu() {
		// Clearing the cache here means every path that hides the menu also drops the selection.
		recordData.clearCache();
		menuLayout.setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
	}

	public boolean isMultiMenuShown() {
		return menuLayout != null && menuLayout.getVisibility() == View.VISIBLE;
	}

	/**
	 * Each button is enabled from its own state code on the manager, based on the current
	 * selection.
	 */
	public void updateMenuEnabled() {
		transmitButton.setEnabled(recordData.checkState(3));
		copyButton.setEnabled(recordData.checkState(1));
		quoteButton.setEnabled(recordData.checkState(0));
		memoButton.setEnabled(recordData.checkState(7));
		deleteButton.setEnabled(recordData.checkState(6));
	}

	public void setFingerPrint(String fp) {
		this.fingerPrint = fp;

		Logger2.wtf("SearchChatMsg", "ChatMsgRecordView, fingerPrint= " + this.fingerPrint + ", fg= " + recordData);
		if (recordData != null) {
			// The fingerprint becomes the manager's search keyword; before attachActivity, only
			// the field is set.
			recordData.setKeyword(this.fingerPrint);
		}
	}

	public void setChatTarget(String targetHashKey) {
		recordData.setHashKey(targetHashKey);

		// Only hash types 1 and 3 ask for session settings; the reply, sub-command 9 on listener
		// 25 below, sets the list's wallpaper.
		if(BaseChatObject.parseHashType(targetHashKey)==1||
				BaseChatObject.parseHashType(targetHashKey)==3){
			LoginSettingsMessage msg = LoginSettingsMessage
					.create(9);
			msg.setText19(targetHashKey);
			this.activity.sendMessage(msg);
		}

	}

	public String getFingerPrint() {
		return this.fingerPrint;
	}

	public void registerObserver() {
		this.activity.getMainApp().getChatMsgMgr().registerListeners(activity);
	}

	public void onPullRefresh() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			// finishRefresh runs only if startRefresh returns true, 500 ms later. The null check
			// covers the case where the view was destroyed during the wait.
			if (adapter.startRefresh()) {
				activity.postDelayedOnView(new Runnable() {
					@Override
					public void run() {
						if(adapter!=null){
							adapter.finishRefresh(true);
						}
					}
				}, 500);
			}
		}
	}

	@Override
	protected void registerMessageHandler() {
		registerListener(22, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				MemorandumPM memoMsg = MemorandumPM.genProcessMsg(msg.getData());

				switch (memoMsg.getSubCMD()) {
					case MemorandumPM.SUB_ADD_MEMO: {
						// The toast appears only when the add succeeded, isCCAddMemo is true, and
						// this activity is on top; every other sub-command is ignored.
						if (memoMsg.getResult() && memoMsg.isCCAddMemo()) {
							if (activity.getMainApp().getActivityTracker().isTopActivity(activity)) {
								activity.showMemoAddedToast(memoMsg.getMemoID(0));
							}
						}
					}
					break;
					default:
						break;
				}
			}

		});

		registerListener(25, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				LoginSettingsMessage loginMsg = LoginSettingsMessage.fromBundle(msg.getData());

				switch (loginMsg.getSubCMD()) {

					case 9: {
						String msgHashKey = loginMsg.getText19();
						String wallPaperPath = loginMsg.getText18();
						BitmapDrawable mBitmapDrawable = null;
						// A wallpaper reply for another session is ignored. The background also
						// stays unchanged when the path is empty or the file cannot be decoded.
						if (recordData.getSessionKey().equals(msgHashKey)
								) {
							if (!TextUtils.isEmpty(wallPaperPath)) {
								mBitmapDrawable = new BitmapDrawable(activity.getResources(), BitmapSaver.decodeSampledFile(wallPaperPath));
							}

							if (mBitmapDrawable != null && mBitmapDrawable.getBitmap() != null) {
								listView.setBackgroundDrawable(mBitmapDrawable);
							}
						}
					}
					break;
					default:
						break;
				}
			}

		});
	}
	
	@Override
	public void onDestroyState() {
		super.onDestroyState();
		activity.getMainApp().getChatMsgMgr()
				.setUpdateListener((ChatMsgManager.UpdateListener) null);
		activity.getMainApp().getWebFileListFG().getItemByKey("notify_msg_record");
		activity.getMainApp().getVideoMsgMgr().getItemByKey("video_notify_msg_record");

		// 释放资源
		activity = null;
		if (recordData != null) {
			recordData.release();
		}

		recordData = null;
		if (adapter != null) {
			adapter.release();
		}

		adapter = null;
		if (this.handler != null) {
			handler.removeCallbacksAndMessages(null);
		}

		handler = null;

		if (this.listView != null) {
			this.listView.removeCallbacks(timeoutRunnable);
		}

		listView = null;
		scrollRunnable = null;
		timeoutRunnable = null;

		transmitButton = null;
		copyButton = null;
		quoteButton = null;
		memoButton = null;
		menuLayout = null;
		fingerPrint = null;
		seqRange = null;
	}


	@Override
	public void onRefresh() {
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
	}
}
