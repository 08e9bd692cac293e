/*
 * Builds the app tab, which has a header pager of board images with a circle indicator and an
 * expandable list of app entries below it. Both read from an app-level data manager that supplies
 * groups, board images and the current board index. A child click is dispatched on the item's
 * width value: 0 opens a built-in page, 1 or 2 opens the app and records statistics, and 3 starts
 * a contact action. The board advances automatically: a LoopThread counts ticks and posts to a
 * Handler, and the Handler moves the pager. refreshData starts that loop and onHide stops it.
 */
package com.norraVik.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.zallarix.iminc.R;
import com.zallarix.sdk.contact.ContactSDK;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.MainActivity;
import com.norraVik.adapter.AppBoardAdapter;
import com.norraVik.adapter.WebAppExpandableAdapter;
import com.norraVik.core.MainApp;
import com.norraVik.misc.LoopThread;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objmgr.list.AppViewDataManager;
import com.norraVik.processPM.AppListMessage;
import com.norraVik.viewData.PictureViewData;
import com.norraVik.viewData.UserViewData;
import com.norraVik.viewData.ViewDataList;
import com.norraVik.widget.com.viewpagerindicator.AppBoardViewPager;
import com.norraVik.widget.com.viewpagerindicator.CirclePageIndicator;
import com.norraVik.widget.dialog.BlankDialog;

/**
 * view page的应用页
 */
@SuppressLint("ValidFragment")
public class VpAppView extends BaseView {

	// ----variable define----
	private MainActivity mainActivity = null;
	// 模块主控外类变量
	private ContactSDK contactSdk = null;
	// -----view and views -----
	private ExpandableListView expandableListView; // web app列表
	// 头部
	private AppBoardViewPager viewPager; // 头部ViewPager
	/**
	 * Follows the pager given in onCreateView, and onPageSelected keeps its current item in step.
	 */
	private CirclePageIndicator indicator; // 滚动条
	// 实例化对象
	private WebAppExpandableAdapter friendAdapter = null; // web app列表适配器
	/**
	 * Shared manager from the app. The list adapter registers with it, and onDestroyState detaches
	 * that adapter and sets this field to null.
	 */
	private AppViewDataManager appData = null; // web app数据
	private AppBoardAdapter boardAdapter = null; // 头部自动滚动适配器
	// 自动翻页控制
	private LoopThread autoScrollTimer = null;
	/**
	 * Tick counter for auto-advance. The loop thread increments it, and every pager scroll resets
	 * it to 0, so a manual swipe restarts the countdown.
	 */
	private int autoScrollCount = 0;
	private BlankDialog popupDialog = null;

	// ----logic variable-----

	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Runs on the looper of the thread that built this view. Messages posted from the loop
			// thread therefore move the pager there. The pager moves only when advanceBoardIndex
			// reports a change, and it scrolls smoothly to the new index.
			if (appData.advanceBoardIndex()) {
				viewPager.setCurrentItem(appData.getCurrentBoardIndex(), true);
			}
			return true;
		}
	});

	public VpAppView() {
		setLayoutResId(R.layout.vp_app);
	}

	public static VpAppView newInstance(BaseActivity parent) {

		VpAppView appView = new VpAppView();
		appView.attachActivity(parent);
		return appView;
	}

	@Override
	public void attachActivity(BaseActivity parent) {
		// Attaching the same activity again is ignored. Without this check a second call would
		// build new adapters and replace the one registered with the manager.
		if (mainActivity != parent) {
			super.attachActivity(parent);
			mainActivity = (MainActivity) parent;
			MainApp mainApp = mainActivity.getMainApp();
			contactSdk = mainApp.getContactSdk();
			// 实例化对象
			appData = mainApp.getMemberMgr();
			// The manager keeps this adapter so its data changes can drive the list.
			// onDestroyState removes it again.
			friendAdapter = new WebAppExpandableAdapter(parent, appData);
			appData.setAdapter(friendAdapter);
			// The board adapter is given the image list returned by getBoardImages at attach time,
			// and later notifyDataSetChanged calls redraw from that list.
			boardAdapter = new AppBoardAdapter(mainActivity, appData.getBoardImages(), mainApp.getBitmapUtils(),
					mainApp.getBitmapDisplayConfig());

			afterAttach();
		}
	}

	/**
	 * 创建视图
	 */
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// 列表
		expandableListView = (ExpandableListView) rootView.findViewById(R.id.explv_webapps);
		// 头部
		View viewTop = inflater.inflate(R.layout.app_board_head, null);
		viewPager = (AppBoardViewPager) viewTop.findViewById(R.id.vp_app_board);
		indicator = (CirclePageIndicator) viewTop.findViewById(R.id.pi_indicator);
		// Header and footer are added before setAdapter, the order older ListView versions
		// require.
		expandableListView.addHeaderView(viewTop);
		// 底部
		View viewFoot = inflater.inflate(R.layout.item_app_foot, null);
		expandableListView.addFooterView(viewFoot);
		// 让listview不能获取焦点
		expandableListView.setFocusable(false);

		// ==============头部刷新====================
		viewPager.setOffscreenPageLimit(3);
		viewPager.setAdapter(boardAdapter);
		// The pager gets its adapter before the indicator is bound to it.
		indicator.setViewPager(viewPager);

		// ==============下面列表刷新===================
		expandableListView.setAdapter(friendAdapter);
		// The adapter gets the list it is now attached to.
		friendAdapter.setListView(expandableListView);

		// 设置分组不可点击事件
		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true consumes group taps, so groups never expand or collapse by a
				// click.
				return true;
			}
		});

		initPageListener();

		// 刷新
		refreshBoard(true);

		return rootView;
	}

	/**
	 * 初始化监听
	 */
	private void initPageListener() {

		// ==============头部自动滚动控制====================
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				// Also fires during the automatic smooth scroll, so the countdown restarts after
				// every advance.
				autoScrollCount = 0;
			}

			@Override
			public void onPageSelected(int position) {
				indicator.setCurrentItem(position);
			}
		});

		// ==============下面列表点击====================
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition,
					long id) {
				// Both the group and the child are null-checked, so a stale position does nothing.
				ViewDataList viewDataList = appData.getGroups().getAt(groupPosition);
				if (viewDataList != null) {
					PictureViewData appPicData = viewDataList.getAt(childPosition);
					if (appPicData != null) {
						Logger2.wtf("attendance~", "VpAppView(onChildClick) : " + appPicData.getWidth());
						// The width value selects the kind of entry. Values other than 0 to 3 are
						// ignored.
						switch (appPicData.getWidth()) {
						case 0:
							openAppPage(appPicData.getIndex());
							break;
						case 1:
						case 2:
							if (appPicData.getIndex() == 2) {
								// For index 2 only, a sub-command 14 message carries the main view
								// type, the item's position and its progress. Then the item's
								// position is set to -1 and its caption and description are set to
								// empty.
								AppListMessage msg = AppListMessage.createWithSubCmd(14);
								msg.setEnterpriseId(0, appData.getMainViewType());
								msg.setSendId(0, appPicData.getPosition());
								msg.setAppIndexInOffice(0, appPicData.getProgress());
								mainActivity.sendMessage(msg);

								appPicData.setPosition(-1);
								appPicData.setCaption("");
								appPicData.setDesc("");
							}

							reportClick(appPicData.getIndex());

							break;

						case 3:
							handleContactAction(appPicData.getIndex());
							break;

						default:
							break;
						}
					}
				}
				// Consumes every child click, whether it was handled or not.
				return true;
			}
		});

	}

	// 打开应用界面
	private void openAppPage(int webAppType) {
		// Types 11, 16 and 21 open without the setting check. Every other type needs
		// isBackSettingEnabled. Among those, 12, 13, 23 and 24 open their own screens and any
		// other type opens the web browser. Example: type 30 with the setting enabled opens the
		// browser with makeHashKey(4, 30).
		boolean dealed = true;
		switch (webAppType) {
		case 11:
			ActivitySwitcher.openWebFileListEmpty(mainActivity);
			break;
		case 16:
			ActivitySwitcher.openNetdisk(mainActivity);
			break;
		case 21:
			ActivitySwitcher.openMemorandumIndex(mainActivity);
			break;
		default:
			dealed = false;
			break;
		}

		if (!dealed) {
			// 判断用户是否可操作，拦截违规操作
			if (!mainActivity.isBackSettingEnabled()) {
				return;
			}

			switch (webAppType) {
			case 12:
				ActivitySwitcher.openRemindMain(mainActivity);
				break;
			case 13:
				ActivitySwitcher.openSignMain(mainActivity, appData.getMainViewType());
				break;
			case 23:
				ActivitySwitcher.openConfRecord(mainActivity);
				break;
			case 24:
				ActivitySwitcher.openAttendanceMain(activity, appData.getMainViewType());
				break;
			default:
				ActivitySwitcher.openWebBrowserByType(mainActivity, appData.getMainViewType(),
						BaseChatObject.makeHashKey(4, webAppType));
				break;
			}
		}
	}

	// 打开应用并记录统计
	private void reportClick(int webAppType) {
		// 判断用户是否可操作，拦截违规操作
		if (!mainActivity.isBackSettingEnabled()) {
			return;
		}

		// Stays 0 for unlisted types, and then the browser still opens but no event is recorded.
		int StatisticID = 0;
		switch (webAppType) {
		case 1:
			StatisticID = 10111;
			break;
		case 2:
			StatisticID = 10118;
			break;
		case 11:
			StatisticID = 10113;
			break;
		case 12:
			StatisticID = 10112;
			break;
		case 13:
			StatisticID = 10117;
			break;
		case 14: {
			// Logs the first board image, or null when there are none, before recording 10119.
			Logger2.info("propagandaBox", "VpAppView, propagandaBoxViewData= "
					+ String.valueOf(appData.getBoardImageCount() > 0
							? appData.getBoardImages().get(0) : null));
			StatisticID = 10119;
		}

		break;
		case 15:
			StatisticID = 10120;
			break;
		case 16:
			StatisticID = 10116;
			break;
		case 20: {
			// This event is recorded before the enterprise-data check, so it counts even when only
			// the wait toast follows.
			StatisticsHelper.recordEvent(10121, 0);
			UserViewData user = mainActivity.getMainApp().getEnterpriseData();
			if (user != null) {
				int curType = user.getIndex();
				// Sets the view mode to the start of the day from the elapsed-seconds value and
				// the source to the enterprise index, before the calendar opens.
				appData.setViewMode(TimeUtil.getStartOfDay(TimeUtil.getElapsedSeconds()));
				appData.setSource(curType, "");
				ActivitySwitcher.openWorkCalendarMain(mainActivity, appData.getMainViewType());
				return;
			}
			mainActivity.showToast(mainActivity.getString(R.string.wait_until_data_loaded));
			return;
		}
		case 21:
			StatisticID = 10110;
			break;
		case 23:
			StatisticID = 10115;
			break;
		case 24:
			StatisticID = 10122;
			break;
		case 26:
			// Type 26 opens its own screen and returns, so no browser opens and no event is
			// recorded.
			ActivitySwitcher.openCRMMain(activity, appData.getMainViewType());
			return;
		case 20000:
			StatisticID = 10114;
			break;
		default:
			break;
		}

		// Example: type 12 opens the browser with makeHashKey(4, 12) and then records 10112.
		ActivitySwitcher.openWebBrowserByType(mainActivity, appData.getMainViewType(),
				BaseChatObject.makeHashKey(4, webAppType));

		if (StatisticID != 0) {
			StatisticsHelper.recordEvent(StatisticID, 0);
		}
	}

	// 处理联系人相关动作
	private void handleContactAction(int webAppType) {
		// Acts only when checkHasEnterprise returns false. The contact list is shown with a
		// slide-in animation whatever the type.
		if (!mainActivity.getMainApp().checkHasEnterprise()) {
			contactSdk.showContactList(mainActivity);
			mainActivity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
			switch (webAppType) {
			case 20000:
				// For 20000, when checkFlag(false) is true the manager requests an access token.
				// Otherwise the enterprise account is handed to the SDK.
				if (mainActivity.checkFlag(false)) {
					appData.requestAccessToken(mainActivity);
				} else {
					UserViewData enterprise = mainActivity.getMainApp().getEnterpriseData();
					contactSdk.setAccountInfo(enterprise.getAccount(), null);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 创建后进行初始化
	 */
	@Override
	protected void onInit() {
	}

	@Override
	public void refreshData() {
		// 刷新列表显示
		appData.refreshAppData(mainActivity, appData.getMainViewType());
		if (boardAdapter != null) {
			boardAdapter.notifyDataSetChanged();
		}

		startAutoScroll();
	}

	@Override
	public void onHide() {
		// Stopped before super.onHide, so no advance is posted while the view is hidden.
		stopAutoScroll();
		super.onHide();
	}

	/**
	 * 刷新公告板
	 * 
	 * @param isTotal
	 *            是否是整体更新
	 */
	private void refreshBoard(boolean isTotal) {
		// With isTotal true, which is how onCreateView calls it, the board is shown and positioned
		// without starting auto-advance. refreshData starts it instead. With no images, the pager
		// and indicator are hidden.
		boardAdapter.notifyDataSetChanged();
		if (appData.getBoardImageCount() > 0) {
			Logger2.verbose("VpApp, Board size:" + appData.getBoardImageCount());
			setBoardVisible(true);

			// Jumps without animation to the index the manager keeps, so a recreated view resumes
			// on the same image.
			viewPager.setCurrentItem(appData.getCurrentBoardIndex());
			if (!isTotal) {
				startAutoScroll();
			}
		} else {
			setBoardVisible(false);
		}
	}

	/**
	 * 设置头部view显示/隐藏
	 */
	private void setBoardVisible(boolean isVisible) {
		if (isVisible) {
			viewPager.setVisibility(View.VISIBLE);
			indicator.setVisibility(View.VISIBLE);
		} else {
			viewPager.setVisibility(View.GONE);
			indicator.setVisibility(View.GONE);
		}
	}

	/**
	 * 公告板自动滚动
	 */
	private void startAutoScroll() {
		// Only one loop runs at a time, and none runs for fewer than 2 images because a single
		// image has nothing to rotate.
		if (autoScrollTimer == null && appData.getBoardImageCount() >= 2) {
			autoScrollTimer = new LoopThread(false) {
				@Override
				protected boolean runTask() {
					// With a loop delay of 50, the count climbs to 80 over 80 ticks. The 81st tick
					// posts an advance and resets the count.
					if (autoScrollCount < 80) {
						autoScrollCount++;
					} else {
						// The pager is changed through the handler rather than from the loop
						// thread.
						handler.sendEmptyMessage(0);
						autoScrollCount = 0;
					}
					return true;
				}

				@Override
				protected void onThreadStart() {
				}

				@Override
				protected void onThreadFinish() {
				}
			};
			autoScrollTimer.setLoopDelay(50);
			autoScrollTimer.start();
		}
	}

	/**
	 * 停止公告板自动滚动
	 */
	private void stopAutoScroll() {
		if (autoScrollTimer != null) {
			// Pending advance messages are removed, so one queued just before stopping does not
			// move the pager afterwards. The timer is set to null so startAutoScroll can create a
			// new one.
			autoScrollTimer.stop();
			if (handler != null) {
				handler.removeCallbacksAndMessages(null);
			}
			autoScrollTimer = null;
		}
	}

	@Override
	public void onDestroyState() {
		super.onDestroyState();
		if (appData != null) {
			// Detaches the list adapter from the shared manager before the reference is dropped.
			appData.clearAdapter();
			appData = null;
		}
	}
}
