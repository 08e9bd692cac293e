/*
 * Shows the recent-chat tab: a RecyclerView filled from the RecentManager through
 * RecentChatAdapter, with a PC-login header, pull-to-refresh, next-page loading at the bottom and
 * an empty-list hint. attachActivity takes the list data, requests it when not yet updated, and
 * builds the adapter. onCreateView needs that adapter to add the header and wire the listeners.
 * The data object reports changes through the "notify_recently_list" callback, which redraws rows
 * and stops the spinner. Handlers 36 and 6 drive guide display and the PC header.
 */
package com.norraVik.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.MainActivity;
import com.norraVik.adapter.HeaderFooterRecyclerAdapter;
import com.norraVik.adapter.RecentChatAdapter;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.misc.ToastConfig;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.other.QRCode.QRCodeLogin.QRCodeCancelLoginItem;
import com.norraVik.objmgr.HistoryLoginUser;
import com.norraVik.objmgr.list.RecentManager;
import com.norraVik.prefs.AppInfoPrefs;
import com.norraVik.processPM.LoginCmd;
import com.norraVik.processPM.ProcessMsgPacket;
import com.norraVik.processPM.PropagandaCommand;
import com.norraVik.processPM.RecentlyPM;
import com.norraVik.processPM.UserProfileData;
import com.norraVik.viewData.MessageTimeViewData;
import com.norraVik.widget.NpaLinearLayoutManager;
import com.norraVik.widget.list.JsEventListener;
import com.norraVik.widget.menu.optionmenu.RecentlyMenu;
import com.norraVik.widget.newDialog.CommonDialog;

@SuppressLint("ValidFragment")
public class VpRecChatView extends BaseView
{
	/**
	 * Set in attachActivity; onCreateView and every listener dereference it.
	 */
	private MainActivity activity = null;
	
	// 视图控制
	private RecyclerView recentList = null;
	private TextView emptyHintText = null;
	private SwipeRefreshLayout refreshLayout = null;
	private RecentChatAdapter adapter = null;
	
	/**
	 * The same object is given to the adapter, so the list and this view read the same items.
	 */
	private RecentManager recentListData = null;
	private NpaLinearLayoutManager layoutManager =null;
	/**
	 * Inflated in onCreateView; setPcLoginVisible adds it as the adapter header or removes it.
	 */
	private View pcLoginView;

	/**
	 * Changed only through setNeedRefresh; while true, each resume calls setMainViewState(true,
	 * true).
	 */
	private boolean needRefresh = false;
	
	public VpRecChatView()
	{
		setLayoutResId(R.layout.vp_recchat);
	}
	
	public static VpRecChatView newInstance(BaseActivity activity)
	{
		VpRecChatView view = new VpRecChatView();
		view.attachActivity(activity);
		return view;
	}
	
	@Override
	public void attachActivity(BaseActivity activity)
	{
		// Reference comparison, so setup runs once per distinct activity; the cast requires a
		// MainActivity.
		if (this.activity != activity)
		{
			super.attachActivity(activity);
			this.activity = (MainActivity) activity;
			
			recentListData = activity.getMainApp().getSyncMgr();
			// Sub-command 2 asks for the list only when the data is not yet updated; the adapter
			// is built right after so onCreateView can use it.
			if(!recentListData.isUpdated())
			{
				int subCMD = 2;
				this.activity.sendMessage(RecentlyPM.createForSubCmd(subCMD));
			}
			
			adapter = new RecentChatAdapter(this.activity, recentListData);
			afterAttach();
		}

	}

	@Override
	public void onViewResume()
	{
		// Stays false when recentListData is null, which hides the hint.
		boolean emptyHintVisibile = false;
		if(recentListData != null)
		{
			// Requests the list when it is stale or empty; e.g. updated data with 0 items still
			// sends sub-command 2.
			if(!recentListData.isUpdated() || recentListData.getCount() == 0)
			{
				activity.sendMessage(RecentlyPM.createForSubCmd(2));
			}
			recentListData.clearCursor();
			// Checked after clearCursor, so the hint reflects the count at that point.
			if(recentListData.getCount() < 1)
			{//List是空的,显示空状态栏
				emptyHintVisibile = true;
			}
		}

		if (adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
		setEmptyHintVisible(emptyHintVisibile);

		if (needRefresh)
		{
			activity.setMainViewState(true, true);
		}

		// Asks for the next guide on every resume.
		activity.getMainApp().getActivityWatcher().showNextGuide(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.rec_refresh_layout);

		refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);//设置进度条的背景色
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light,
			android.R.color.holo_green_light);

		emptyHintText = (TextView) rootView.findViewById(R.id.tv_no_recent);
		recentList = (RecyclerView) rootView.findViewById(R.id.rec_pull_list);

		layoutManager = new NpaLinearLayoutManager(activity);
		recentList.setLayoutManager(layoutManager);
		recentList.setHasFixedSize(true);
		// Keeps up to 20 recycled views of view type 1.
		recentList.getRecycledViewPool().setMaxRecycledViews(1, 20);

		// Inflated with a null parent and added as a header before the adapter is attached.
		pcLoginView = inflater.inflate(R.layout.layout_pc_login, null);
		adapter.addHeader(pcLoginView);

		recentList.setAdapter(adapter);

		// With false the method clears the headers, so the header just added is removed until a
		// login message reports a PC online.
		setPcLoginVisible(false);

		recentList.setItemAnimator(null);

		initListeners();

		checkNotificationPrompt();
		this.onDestroyState();
		return rootView;
	}
	
	private void initListeners()
	{
		adapter.setClickListener(new HeaderFooterRecyclerAdapter.HeaderItemClickListener() {
			@Override
			public void onItemClick(View v, int position)
			{
				int headerViewSize = 0;
				// The adapter position is used directly as the data index; a null item is logged
				// and the tap ignored.
				MessageTimeViewData selectRecentItemVD = recentListData.getItem(position - headerViewSize);
				if (selectRecentItemVD == null)
				{
					Logger2.error("VpRecChatView, listView_onItemClick, error, size=" + recentListData.getCount() + ", index=" + (position - headerViewSize));
					return;
				}

				StatisticsHelper.recordEvent(10251, 0);

				// The title is parsed as a hash key into two ints. Type 0 is dispatched by its
				// sub-type: 6 clears the unread count and opens the chat, 8, 9 and 23 open their
				// own screens, and 7 sends a sub-command 53 packet carrying the key before opening
				// member verification. Any other pair opens the chat.
				int ctype = BaseChatObject.parseHashKey(selectRecentItemVD.getTitle())[0];
				int stype = BaseChatObject.parseHashKey(selectRecentItemVD.getTitle())[1];

				if (ctype == 0)
				{
					if (stype == 6)
					{
						selectRecentItemVD.setUnreadCount(0);
						ActivitySwitcher.openChatWithViewData(activity, selectRecentItemVD.getModel());

					}
					else if (stype == 8)
					{
						// Passes 1 when the shared default value is non-zero, else 0.
						ActivitySwitcher.openVerifyNorgroup(activity, MessageTimeViewData.defaultValue != 0 ? 1 : 0);
					}
					else if (stype == 9)
					{
						ActivitySwitcher.openVerifyMemberFromFriend(activity);
					}
					else if (stype == 7)
					{
						ProcessMsgPacket m = ProcessMsgPacket.ofSubCmd(53);
						m.setMsgHashkey(selectRecentItemVD.getTitle());
						activity.sendMessage(m);

						ActivitySwitcher.openVerifyMember(activity);
					}
					else if (stype == 23)
					{
						ActivitySwitcher.openConfRecord(activity);
					}
					else
					{
						ActivitySwitcher.openChatWithViewData(activity, selectRecentItemVD.getModel());
					}
				}
				else
				{
					ActivitySwitcher.openChatWithViewData(activity, selectRecentItemVD.getModel());
				}


			}

			@Override
			public void onItemLongClick(View v, int position)
			{
				// Ignores negative positions and empty or absent data before reading an item.
				if (position < 0 || recentListData == null || recentListData.getCount() == 0)
				{
					return;
				}
				int headerViewSize = 0;
				MessageTimeViewData longClickItem = recentListData.getItem(position - headerViewSize);
				if (longClickItem != null)
				{
					RecentlyMenu.create(activity, longClickItem, recentListData.hasFewUnread());
				}
			}
		});

		recentList.addOnScrollListener(new RecyclerView.OnScrollListener(){
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState)
			{
				// Counts as reaching the end only when the last child's bottom equals the list's
				// bottom minus its padding, that child is the last adapter item, and scrolling is
				// idle.
				View lastVisibleItemView =
						recyclerView.getLayoutManager().getChildAt(recyclerView.getLayoutManager().getChildCount()-1);
				if(null != lastVisibleItemView)
				{
					int lastViewBottom = lastVisibleItemView.getBottom();
					int recyclerViewBottomY = recyclerView.getBottom() - recyclerView.getPaddingBottom();
					int lastPosition = recyclerView.getLayoutManager().getPosition(lastVisibleItemView);
					if (lastViewBottom == recyclerViewBottomY && lastPosition == recyclerView.getLayoutManager().getItemCount()-1 && newState == RecyclerView.SCROLL_STATE_IDLE)
					{
						if(recentListData.hasMore())
						{
							RecentlyPM pm = RecentlyPM.createForSubCmd(6);
							activity.sendMessage(pm);
							// The list is paused after requesting the next page (sub-command 6).
							// flushPendingRefresh() below runs even when there are no more pages.
							recentListData.setPaused(true);
						}
						adapter.flushPendingRefresh();
					}
					activity.closeSoftInput(recyclerView);// 滑动时隐藏键盘

				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy)
			{
				super.onScrolled(recyclerView, dx, dy);
			}
		});
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh()
			{
				// Fallback timeout for the spinner. While not logged in a login packet is sent
				// instead and the timeout shortens to 1000 ms. The list listener may stop the
				// spinner sooner.
				int delayMSec = 6000;
				if(activity.getMainApp().getNetworkState().getState() == 0)
				{
					// The login packet is built from the stored history user; the dynamic-password
					// flag maps to 2, otherwise 0. Without a history user the spinner stops at
					// once and no timeout is posted.
					HistoryLoginUser user = activity.getMainApp().getHistoryUserData();
					if (user == null)
					{
						Logger2.error("Refresh error, HistoryLoginUserData is NULL");
						refreshLayout.setRefreshing(false);
						return;
					}
					UserProfileData pm = UserProfileData.create();
					pm.setTextTen(activity.getActivityClassName());
					pm.setTextTwo(user.getDisplayAccount());
					pm.setFlagFifteen(true);
					pm.setTextThree(user.getPassword());
					pm.setTextTwelve(user.getDigitId());
					pm.setIntFourteen(user.isDynaPass() ? 2 : 0);
					activity.sendMessage(pm);
					delayMSec = 1000;
				}
				else
				{
					// While connected, a refresh only reloads the list with sub-command 2.
					activity.sendMessage(RecentlyPM.createForSubCmd(2));
				}
				// The delayed task checks isRefreshing, so it does nothing if the list callback
				// has already stopped the spinner.
				rootView.postDelayed(new Runnable() {
					@Override
					public void run()
					{
						if (refreshLayout.isRefreshing())
						{
							refreshLayout.setRefreshing(false);
						}
					}
				},delayMSec);
			}
		});

		// onToggle stops the spinner and redraws the whole list; onEvent redraws just the row at
		// the given index.
		recentListData.putItem("notify_recently_list", new JsEventListener()
		{

			@Override
			public void onToggle(boolean cmd)
			{
				boolean isVisible = false;
				if(refreshLayout.isRefreshing())
				{
                    refreshLayout.setRefreshing(false);
				}
				adapter.notifyDataSetChanged();
				// isVisible is always false here, so the hint shows exactly when cmd is false;
				// e.g. cmd true hides it.
				setEmptyHintVisible(!cmd ? true : isVisible);
			}

			@Override
			public void onEvent(int cmd, int index, String newHeadline)
			{
				adapter.notifyItemChanged(index);
			}

		});

		pcLoginView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Tapping the header opens the QR login screen with a new cancel item.
				ActivitySwitcher.openQRCodeLogin(activity, new QRCodeCancelLoginItem());
			}
		});
	}

	/**
	 * With hasPC true and a header already present nothing changes; with true and no header the
	 * header is added; with false all headers are cleared. Each change is followed by a full
	 * redraw.
	 */
	private void setPcLoginVisible(boolean hasPC)
	{
        if (!hasPC || !adapter.hasHeaders())
        {
            if (hasPC)
            {
                adapter.addHeader(pcLoginView);
            }else
			{
                adapter.clearHeaders();
            }
            adapter.notifyDataSetChanged();
        }
	}

	private void setEmptyHintVisible(boolean isVisible)
	{
		// emptyHintText is null until onCreateView, so earlier calls are ignored.
		if (emptyHintText != null)
		{
			emptyHintText.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Does nothing on the first call or before the list exists. A cancel event is sent first so an
	 * ongoing touch gesture ends before the jump. A positive index from nextIndexWithFlag is
	 * scrolled to with offset 0, and a negative one scrolls to position 0.
	 */
	@SuppressLint("Recycle")
	public void scrollToTop(boolean isFirst)
	{
		if (null != recentList && !isFirst)
		{
			MotionEvent ev = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0);
			recentList.dispatchTouchEvent(ev);
			int index = recentListData.nextIndexWithFlag();
			if (index > 0)
			{
				layoutManager.scrollToPositionWithOffset(index, 0);
			}else
			{
				if (index == 0)
				{
					scrollToTop(isFirst);
				} else
				{
					recentList.scrollToPosition(0);
				}
			}
		}
	}

	@Override
	protected void registerMessageHandler()
	{
		// Sub-command 0 shows the next guide only while this activity is current and
		// registerMessageHandlers returns 0.
		registerListener(36, new ListenerDispatcher.ListenerCallback(){
			@Override
			public void onMessage(Message msg)
			{
				PropagandaCommand m = PropagandaCommand.fromBundle(msg.getData());
				
				switch (m.getSubCMD())
				{
				case 0:
					if (activity.isCurrentActivity() == true)
					{
						if(0 == activity.registerMessageHandlers())
						{
							activity.getMainApp().getActivityWatcher().showNextGuide(activity);
						}
					}
					break;
				}
			}
		});

		// Login sub-command 34 shows or hides the PC header according to whether the message
		// reports a PC online.
		registerListener(6, new ListenerDispatcher.ListenerCallback(){
			@Override
			public void onMessage(Message msg)
			{
				LoginCmd m = LoginCmd.fromBundle(msg.getData());
				switch (m.getSubCMD())
				{
					case 34:
						setPcLoginVisible(m.isPcOnline());
						break;
				}
			}
		});
	}
	/**
	 * Read on every resume; see onViewResume().
	 */
	public void setNeedRefresh(boolean hasch)
	{
		this.needRefresh = hasch;
	}

	// 通知提示
	private void checkNotificationPrompt()
	{
		if (!ToastConfig.isNotificationEnabled(activity))
		{
			AppInfoPrefs appInfoPrefs = AppInfoPrefs.create(activity);
			long lastNoticePopDate = appInfoPrefs.getNotificationDate();
			if (lastNoticePopDate == 0)
			{//第一次
				showNotificationDialog();

				appInfoPrefs.setNotificationDate(System.currentTimeMillis());
				appInfoPrefs.setNotificationIndex(1);
			}
			else
			{
				int noticeIndex = appInfoPrefs.getNotificationIndex();
				// 7 days is 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms; this is computed in int and
				// fits before being compared with the long difference.
				if (noticeIndex < 2 && System.currentTimeMillis() - lastNoticePopDate > 7 * 24 * 60 * 60 * 1000)
				{
					showNotificationDialog();
					appInfoPrefs.setNotificationIndex(noticeIndex + 1);
				}
			}
		}
	}

	private void showNotificationDialog()
	{
		// The confirm button opens the system notification settings, and the cancel button takes
		// no action of its own; both listeners return true.
		new CommonDialog.CommonDialogBuilder(activity).setGravity(1).setMessage(activity.getStringRes(R.string.turn_on_notification))
				.setTitle(activity.getStringRes(R.string.turn_on_notification_describe)).setConfirmButton(R.string.turn_on, new CommonDialog.OnButtonClickListener() {
			@Override
			public boolean onButtonClick(CommonDialog commonDialog)
			{
				ToastConfig.openNotificationSettings(activity);
				return true;
			}
		}).setCancelButton(R.string.letter, new CommonDialog.OnButtonClickListener() {
			@Override
			public boolean onButtonClick(CommonDialog commonDialog)
			{
				return true;
			}
		}).show();
	}
}
