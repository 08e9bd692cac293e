/*
 * Runs a punch-card screen: a map shows the device's current position as one marker carrying the
 * server-synced time, and tapping that marker submits a start or end punch for the enterprise id
 * stored by createPage. Location comes from an AMapLocationClient that repeats every 2 seconds,
 * guarded by a 15-second timeout whose Runnable is this view. Every fix or failure passes through
 * refreshAddress, which redraws the marker and matches the fix against the rule's attendance
 * addresses. Server replies arrive through the listeners in registerMessageHandler and fill shared
 * fields (time, rule times, addresses, today's records, appeal status) that uploadLocation and
 * isPunchToWork read. A background LoopThread advances the time each minute and posts redraws back
 * through refreshHandler.
 */
package com.norraVik.view.attendance;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.StringRes;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.annotation.ViewLayoutId;
import com.norraVik.chatMsg.span.ColorSpan;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.exceptiondata.LocationExceptionData;
import com.norraVik.exceptiondata.SubmissionExceptionData;
import com.norraVik.misc.LocationUtils;
import com.norraVik.misc.LoopThread;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ScreenInfo;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.misc.TimeUtil;
import com.norraVik.misc.ValueUtil;
import com.norraVik.net.NetWorkStateMgr;
import com.norraVik.objects.AddressData;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.attendance.AttendanceAddressData;
import com.norraVik.objects.attendance.AttendanceRuleData;
import com.norraVik.processPM.AppListMessage;
import com.norraVik.processPM.AttendancePM;
import com.norraVik.processPM.EnterpriseInfoRequest;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.AttendanceDayItem;
import com.norraVik.viewData.AttendanceRecordViewData;
import com.norraVik.viewData.PictureViewData;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.bubble.BubblePopup;
import com.norraVik.widget.ccenum.BooleanExtended;
import com.norraVik.widget.menu.expandmenu.MainExpandMenu;
import com.norraVik.widget.newDialog.CommonDialog;
import com.norraVik.widget.PunchCardMarker;

import java.util.List;

@ViewLayoutId(R.layout.act_attendance_main)
public class AttendanceMainView extends BaseView implements View.OnClickListener, AMap.CancelableCallback, AMap.OnMarkerClickListener,
                                                            LocationSource, Runnable
{


	////////@variable/////////
	// map
	private MapView mapView = null;
	/**
	 * Loading overlay over the map; hidden the first time refreshTimeAndMarker draws a marker for
	 * a fix.
	 */
	private View mapLoadingView = null;
	private AMap map = null;
	private AMapLocationClient locationClient = null;
	private AMapLocationClientOption locationOption = null;
	/**
	 * Last successful fix. It is null until one arrives and is reset to null on every failure or
	 * timeout, so uploadLocation will not submit without a current fix.
	 */
	private AMapLocation location = null;
	/**
	 * Lazily built view that is captured into the marker bitmap. dismissMarkerInfo recycles and
	 * drops it whenever time or record data changes, and getMarkerInfoView rebuilds it on demand.
	 */
	private PunchCardMarker markerInfoView = null;
	/**
	 * The location-error dialog. While it is showing, showLocationError adds no further dialog,
	 * and onResume resets errorShown only when it is not showing.
	 */
	private CommonDialog dialog = null;
	/**
	 * 0 while locating or idle, 1 once an address has been shown for a fix, 2 after a location
	 * error dialog. A tap on the address text restarts location only in state 2.
	 */
	private int locationState = 0;
	/**
	 * Allowed punch places from the rule reply (sub-command 26). refreshAddress takes the first
	 * entry whose radius contains the fix.
	 */
	private List<AttendanceAddressData> attendanceAddresses = null;
	/**
	 * The rule address the current fix falls inside, or null. uploadLocation builds the submitted
	 * address from it instead of from the fix's own geocoded fields.
	 */
	private AddressData matchedAddress = null;
    /**
     * Reused across errors; each error overwrites its fields before it is sent.
     */
    private LocationExceptionData locationExceptionData = null;

	// 时间地址
	private TextView weekTimeText;
	private TextView detailTimeText;
	private TextView companyText, addressText;

	// 上下班
	private RelativeLayout locationLayout = null, startTimeLayout, endTimeLayout, startStandardLayout;
	private RelativeLayout endStandardLayout;
	private RelativeLayout endTimeHintLayout;
	private TextView startStandardText, endStandardText, startTimeHintText, endTimeHintText;
	private TextView startStatusText, startTimeText, endStatusText, endTimeText, endWorkAppealText, startWorkAppealText;

	// 分隔线
	private View separatorLine;

	/**
	 * 0 when no submission is in flight. A submission sets it to 1, and result replies 3 and 4
	 * clear it. While it is non-zero each extra tap increments it, and the count reaching 3 resets
	 * it: after a submit, tap one makes it 2, tap two makes it 3 and then 0, and tap three submits
	 * again.
	 */
	private int submitCount = 0;
	/**
	 * Elapsed seconds of the last accepted marker tap. Taps whose integer difference from it is 0
	 * are dropped; while it is 0 the check is skipped.
	 */
	private int lastClickTime = 0;
	/**
	 * Server time in seconds. It is -1 until a sub-command 1 reply arrives, and the ticker
	 * advances it once per minute afterwards.
	 */
	private int attendanceTime = -1;
	private int enterpriseId = -1;
	/**
	 * Set once a record reply for this enterprise and user arrives. uploadLocation refuses to
	 * submit until then.
	 */
	private boolean attendanceDataLoaded = false;
	/**
	 * Rule start and end as second offsets that setupTimeLayouts adds to the start of the day.
	 * Both are -1 until the rule reply, and a negative value makes onResume request the rule
	 * again.
	 */
	private int ruleStartTime = -1;
	private int ruleEndTime = -1;
	/**
	 * Today's start and end records. A null startWorkData means no start punch yet, which is what
	 * isPunchToWork tests first.
	 */
	private AttendanceRecordViewData startWorkData = null;
	private AttendanceRecordViewData endWorkData = null;
	private SpannableString failHint = null;
	/**
	 * Set after an error dialog and also after every successful fix, so later errors in the same
	 * resume cycle are reported in the background but show no dialog.
	 */
	private boolean errorShown = false;
	/**
	 * Appeal status from reply 24, -1 until known. It is passed to each record's bindView and
	 * triggers a re-request in onResume while negative.
	 */
	private int appealStatus = -1;
	/**
	 * Drives the toolbar red point and is passed to the expand menu. It is set from cached picture
	 * data in onResume and from unread counts in listener 32.
	 */
	private boolean appealEnabled = false;
	// 超时
	private Handler timeoutHandler = null;
	// timer
	private int tickCount = 0;
	/**
	 * Seconds until the next whole minute of attendanceTime, and 60 after the first step.
	 */
	private int secondsToMinute = 0;
	private LoopThread ticker = null;
	private Handler refreshHandler = null;


	////////@constructor/////////
	public AttendanceMainView() {
		super();
	}


	////////@Static/////////
	public static AttendanceMainView create(BaseActivity activity) {
		// The activity must be attached before onCreateView, which reads it. The enterprise id is
		// set separately through createPage.
		AttendanceMainView view = new AttendanceMainView();
		view.attachActivity(activity);
		return view;
	}


	////////@BaseView func/////////

	public void createPage(int enterPriseId) {
		// Only stores the id. The requests that use it are sent later, in onResume.
		this.enterpriseId = enterPriseId;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The base call inflates rootView, which every findViewById below reads.
		super.onCreateView(inflater, container, savedInstanceState);

		// map
		this.mapView = (MapView)this.rootView.findViewById(R.id.map_view);
		this.mapLoadingView = this.rootView.findViewById(R.id.rl_map_loading);
		// 时间地址
		this.weekTimeText = (TextView)this.rootView.findViewById(R.id.tv_attendance_week_time);
		this.detailTimeText = (TextView)this.rootView.findViewById(R.id.tv_attendance_detail_time);
		this.companyText = (TextView)this.rootView.findViewById(R.id.tv_attendance_company);
		this.addressText = (TextView)this.rootView.findViewById(R.id.tv_attendance_address);

		this.startTimeText = (TextView)this.rootView.findViewById(R.id.tv_attendance_start_time);
		this.endTimeText = (TextView)this.rootView.findViewById(R.id.tv_attendance_end_time);
		this.startStatusText = (TextView)this.rootView.findViewById(R.id.tv_attendance_start_status);
		this.endStatusText = (TextView)this.rootView.findViewById(R.id.tv_attendance_end_status);
		this.endWorkAppealText = (TextView)this.rootView.findViewById(R.id.tv_appeal_end_work);
		this.startWorkAppealText = (TextView)this.rootView.findViewById(R.id.tv_appeal_start_work);
		this.startTimeHintText = (TextView)this.rootView.findViewById(R.id.tv_attendance_start_time_hint);
		this.endTimeHintText = (TextView)this.rootView.findViewById(R.id.tv_attendance_end_time_hint);

		this.locationLayout = (RelativeLayout)rootView.findViewById(R.id.rl_location);
		this.startStandardText = (TextView)rootView.findViewById(R.id.tvStartTimeStandard);
		this.endStandardText = (TextView)rootView.findViewById(R.id.tvEndTimeStandard);
		this.startTimeLayout = (RelativeLayout)rootView.findViewById(R.id.rlStartTime);
		this.endTimeLayout = (RelativeLayout)rootView.findViewById(R.id.rlEndTime);
		this.startStandardLayout = (RelativeLayout)rootView.findViewById(R.id.rlStartTimeStandard);
		this.endStandardLayout = (RelativeLayout)rootView.findViewById(R.id.rlEndTimeStandard);
		this.endTimeHintLayout = (RelativeLayout)rootView.findViewById(R.id.rlAttendanceEndTimeHint);
		this.separatorLine = rootView.findViewById(R.id.vAttendanceSepLine);
		
		// The MapView lifecycle call runs before initMap, so getMap works on a created view.
		this.mapView.onCreate(savedInstanceState);
		this.initMap();
		// Fills the company name from cached enterprise data. Listener 41 calls it again when that
		// data changes.
		this.refreshCompany();
		this.bindClickListeners();

		// Checks only whether system location is switched on. The dialog is not kept in
		// this.dialog, so it plays no part in suppressing error dialogs. Confirming opens the
		// system location settings.
		Context context = this.activity.getApplicationContext();
		if (LocationUtils.isLocationEnabled(context) == false) {
			new CommonDialog.CommonDialogBuilder(this.activity).setGravity(Gravity.CENTER_HORIZONTAL).setMessageRes(R.string.phone_location_off).setTitleRes(R.string.please_setting_location_limit).setConfirmButton(R.string.settings, new CommonDialog.OnButtonClickListener() {

				@Override
				public boolean onButtonClick(CommonDialog commonDialog) {
					AttendanceMainView.this.activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					return true;
				}
			}).setCancelButton(R.string.cancel, null).show();
		}

		return this.rootView;
	}


	/**
	 * Guarded by the null check so the style, location source and listeners are set up only once
	 * per map.
	 */
	private void initMap() {
		if (this.map == null) {
			this.map = this.mapView.getMap();

			this.configureMap();
		}
	}


	private void configureMap() {
		// Style for the map's own location layer, enabled below together with this view as the
		// LocationSource.
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));
		myLocationStyle.strokeColor(Color.BLACK);
		myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));
		myLocationStyle.strokeWidth(1.0f);
		this.map.setMyLocationStyle(myLocationStyle);
		// With this as the source and my-location enabled, the map calls activate, which starts
		// location. The listener handed to activate is not kept, so positions reach the map only
		// as the marker added in refreshTimeAndMarker.
		this.map.setLocationSource(this);
		this.map.setMyLocationEnabled(true);
		CameraUpdate cameraUpdate = CameraUpdateFactory.zoomTo(15.0f);
		// The animation reports to this view's empty onFinish and onCancel. The moveCamera that
		// follows applies the same zoom 15 at once.
		this.map.animateCamera(cameraUpdate, 1000, this);
		this.map.moveCamera(cameraUpdate);
		UiSettings settings = this.map.getUiSettings();
		settings.setZoomControlsEnabled(false);// 隐藏缩放按钮
		settings.setMyLocationButtonEnabled(false);// 隐藏定位按钮
		// With all gestures off, the camera moves only through the moveCamera calls that centre it
		// on each new fix.
		settings.setAllGesturesEnabled(false);// 禁止所有手势操作
		this.map.setOnMarkerClickListener(this);
	}


	// /////////////////////////////////////////////////////////////////
	// 接口/////////////////////////////////////////////////////////////
	// /////////////////////////////////////////////////////////////////

	@Override
	public boolean onKeyEvent(int what) {
		// Matches only when the key equals the stored enterprise id. After onDestroyState resets
		// the id to -1, only a key of -1 matches.
		return this.enterpriseId == what;
	}


	// /////////////////////////////////////////////////////////////////
	// UI控件监听/
	// /////////////////////////////////////////////////////////////////

	@Override
	public boolean onMarkerClick(Marker marker) {
		// The only marker on the map is the punch marker, so any marker tap starts an unconfirmed
		// submission. Returning true consumes the click so the map does no default marker
		// handling.
		uploadLocation(false);
		return true;
	}


	private void bindClickListeners() {
		this.endWorkAppealText.setOnClickListener(this);
		this.startWorkAppealText.setOnClickListener(this);
		this.addressText.setOnClickListener(this);
		this.locationLayout.setOnClickListener(this);

	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_attendance_address: {
				// Retries location only after an error has been shown (state 2) and when
				// isBackSettingEnabled allows it. It resets the state and shows the
				// getting-address text until the next fix or error.
				if (this.locationState == 2 && this.activity.isBackSettingEnabled()) {
					this.locationState = 0;
					this.addressText.setText(R.string.getting_address);
					this.startLocation();
				}
				break;
			}
			case R.id.rl_location: {
				// Works in any state. startLocation restarts the 15-second timeout even when the
				// client is already running.
				if (this.activity.isBackSettingEnabled() == true) {
					this.startLocation();
				}
				break;
			}
			case R.id.tv_appeal_start_work: {
				this.openAppealPage(true);
				break;
			}
			case R.id.tv_appeal_end_work: {
				this.openAppealPage(false);
				break;
			}
			default:
				break;
		}
	}


	private void openAppealPage(boolean isStartWork) {
		// The record for the tapped row; it stays null until reply 5 fills it.
		AttendanceRecordViewData data = isStartWork ? this.startWorkData : this.endWorkData;
		if (data == null) {
			// Without cached enterprise data there is nothing to request. Otherwise it asks for
			// the settings again, whose reply carries the records, and tells the user to wait.
			if (this.activity.getMainApp().getEnterpriseData() == null) {
				this.activity.showToastRes(R.string.data_not_init);
				return;
			} else {
				this.activity.sendMessage(AttendancePM.createCcSetting(this.enterpriseId));
				this.activity.showToastRes(R.string.getting_punch_card_info_please_wait);
				return;
			}
		}
		// Opens the appeal editor for this record only when ValueUtil.contains accepts its appeal
		// status against 0, 2 and 4. For any other status the tap does nothing.
		if (ValueUtil.contains(data.getAppealStatus(), 0, 2, 4)) {
			ActivitySwitcher.openAttendanceAppealsEdit(this.activity, this.enterpriseId, data.getRecordId());
		}
	}


	// /////////////////////////////////////////////////////////////////
	// headBar菜单操作/////////////////////////////////////////////////////////////
	// /////////////////////////////////////////////////////////////////


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home: {
				// Home leaves through backAndRelease. The method returns true for every item,
				// including ones it does not handle.
				this.activity.backAndRelease();
				break;
			}

			case R.id.item_first: // the title bar first menu item
				// The menu receives appealEnabled and passes the chosen index to handleMenuItem.
				// It is anchored at whatever the toolbar activity's canStop() returns.
				new MainExpandMenu(this.activity, this.appealEnabled) {

					@Override
					public boolean onItemClick(int item) {
						handleMenuItem(item);
						return true;
					};
				}.showAtLocation(((BaseActivityWithToolBar)this.activity).canStop());
				break;
			default:
				break;
		}
		return true;
	}


	/**
	 * Index 0 opens the record list for the current user and the current elapsed time, and needs
	 * cached enterprise data. Index 1 opens the appeals list and index 2 the settings. Each
	 * records its statistics event before switching.
	 */
	private void handleMenuItem(int menuId) {
		switch (menuId) {
			case 0: {
				UserViewData userViewData = this.activity.getMainApp().getEnterpriseData();
				if (userViewData == null) {
					this.activity.showToastRes(R.string.data_not_init);
					return;
				}
				StatisticsHelper.recordEvent(10106, 0);
				ActivitySwitcher.openAttendanceRecord(this.activity, this.enterpriseId, userViewData.getIndex(), TimeUtil.getElapsedSeconds());
				break;
			}
			case 1: {
				StatisticsHelper.recordEvent(10105, 0);
				ActivitySwitcher.openAttendanceAppeals(this.activity, this.enterpriseId);
				break;
			}
			case 2: {
				StatisticsHelper.recordEvent(10104, 0);
				ActivitySwitcher.openAttendanceSetting(this.activity, this.enterpriseId);
				break;
			}
			default:
				break;
		}
	}


	/**
	 * 地图定位错误处理
	 * @param errorCode :定位错误码
	 * @param errorInfo :定位错误信息
	 */
	private void showLocationError(int errorCode, String errorInfo) {
		// Most handled codes use this button. Only the default branch switches to the confirm
		// button.
		int buttonRes = R.string.guide_known;
        {
            // The background report is sent for every error, before any suppression check below,
            // so reports are not throttled by errorShown or the dialog.
            if (locationExceptionData == null) {
                locationExceptionData = new LocationExceptionData();
            }
            locationExceptionData.setEnterpriseId(this.enterpriseId);
            locationExceptionData.setNetName(NetWorkStateMgr.getApnName(activity.getMainApp()));
            locationExceptionData.setErrorCodeInfo(errorCode, errorInfo);
            locationExceptionData.setExceptionPosition(this.getClass().getSimpleName());
            locationExceptionData.sendBGExceptionData(activity);
        }

        // No dialog is shown while an error is already displayed (state 2), a dialog is open, one
        // was already shown this cycle, or the views are gone.
        if (this.locationState == 2 || (this.dialog != null && this.dialog.isShowing() == true) || errorShown || this.addressText == null) {
            return;
        }

		int messageRes;
		// Codes 1, 6, 7, 8, 10 and 15 return with no dialog and leave locationState unchanged. The
		// fix has already been cleared by onLocationFailed. The default branch also covers -1,
		// which the null-location and timeout paths pass.
		switch (errorCode) {
			case 1:
			case 6:
			case 7:
			case 8:
			case 10:
			case 15: {
				return;
			}
			case 12: {
				messageRes = R.string.find_setting_open_location_limit_please;
				break;
			}
			case 14: {
				messageRes = R.string.gps_signal_is_poor;
				break;
			}
			default: {
				messageRes = R.string.can_not_positioning;
				buttonRes = R.string.confirm;
				break;
			}
		}
		// State 2 lets a tap on the address text retry. The address text shows the fail hint in
		// its place.
		this.locationState = 2;
		this.addressText.setText(this.getFailHint());
		// Stops the pending 15-second timeout so it cannot raise a second error for the same
		// attempt.
		this.cancelTimeout();
		Logger2.wtf("attendance~", "AttendanceMainView(showErrorDialog) : ");
		Logger2.logCallerStack();
		this.dialog = new CommonDialog.CommonDialogBuilder(this.activity).setGravity(Gravity.CENTER_HORIZONTAL).setMessageRes(messageRes).setConfirmButton(buttonRes, new CommonDialog.OnButtonClickListener() {
			@Override
			public boolean onButtonClick(CommonDialog dialog) {
				return true;
			}
		}).show();
		this.errorShown = true;
	}


	/**
	 * Built once and cached. Characters 8 and 9 (span end 10 is exclusive) get the head-bar
	 * colour, so the resource text must be at least 10 characters long or setSpan throws.
	 */
	private SpannableString getFailHint() {
		if (this.failHint == null) {
			this.failHint = new SpannableString(this.activity.getStringRes(R.string.positioning_fail_try_here_again));
			this.failHint.setSpan(new ColorSpan(this.activity.getColorRes(R.color.background_head_bar)), 8, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return this.failHint;
	}


	@Override
	public void onResume() {
		super.onResume();
		this.mapView.onResume();
		// The returned state is ignored here; uploadLocation calls it again and reads the result.
		this.activity.getMainApp().getPendingState(this.activity);

		// The rule, the appeal status and the settings are re-requested on every resume only while
		// their fields are unknown, except the time and settings requests, which are always sent.
		if (this.ruleEndTime < 0 || this.ruleStartTime < 0) {
			this.activity.sendMessage(AttendancePM.createFriend(this.enterpriseId));
		}
		this.activity.sendMessage(AttendancePM.createWithSubCmd(1));
		if (this.appealStatus < 0) {
			this.activity.sendMessage(AttendancePM.createRegisterInc(this.enterpriseId));
		}
		this.activity.sendMessage(AttendancePM.createCcSetting(this.enterpriseId));

		// A new resume cycle may show one error dialog again, unless the previous one is still on
		// screen.
		if (this.dialog == null || this.dialog.isShowing() == false) {
			this.errorShown = false;
		}
		// Location may already have been started by the map's activate call; startLocation only
		// restarts the timeout then.
		this.startLocation();
		View view = getView();
		if (view != null) {
			// Deferred by 500 ms through the root view's queue, so it runs on the UI thread after
			// resume finishes.
			view.postDelayed(new Runnable() {
				@Override
				public void run() {
					showGuideBubble();
				}
			}, 500);
		}
		// The same type 4, id 24 hash key that listener 32 checks. A positive height is read as
		// the appeal flag.
		PictureViewData pictureViewData = this.activity.getMainApp().getMemberMgr().getViewData(BaseChatObject.makeHashKey(4, 24));
		if(pictureViewData != null){
			this.appealEnabled=pictureViewData.getHeight() > 0;
		}
		
		((BaseActivityWithToolBar)this.activity).getHeadMenu().setItemRedPoint(0, this.appealEnabled);

	}


	private void showGuideBubble() {
		UserViewData userViewData = this.activity.getMainApp().getEnterpriseData();
		// Shown only to users for whom isSelectable accepts this enterprise, and only when the
		// toolbar's first item view exists.
		if (userViewData == null || !userViewData.isSelectable(this.enterpriseId)) {
			return;
		}
		View arrowView = ((BaseActivityWithToolBar)this.activity).getHeadMenu().getItemView(0);
		if (arrowView == null) {
			return;
		}
		// The guide is marked shown before it is displayed, so each account sees it at most once
		// for this key.
		if (this.activity.getMainApp().getAccountMgr().isNeedShowGuide(this.activity, "guide_attendance_manage")) {
			this.activity.getMainApp().getAccountMgr().setGuideShown(this.activity, "guide_attendance_manage");
		} else {
			return;
		}
		Logger2.info("attendance~", "AttendanceMainView(checkGuideDialog) : show guide dialog");

		BubblePopup.createFromResource(this.activity, R.string.attendance_manage_guide_hint, arrowView, new BubblePopup.PositionCallback() {

			@Override
			public void fillArrowPoint(Rect anchorRect, Point arrorPoint) {
				// The arrow points 32 dp right of the anchor's left edge at its bottom edge, with
				// a 10 dp right margin on the bubble.
				arrorPoint.x = anchorRect.left + ScreenInfo.dipToPx(32.0f, activity);
				arrorPoint.y = anchorRect.bottom;
			}
		}).setArrowMarginRight(ScreenInfo.dipToPx(10.0f, this.activity)).show();

	}


	@Override
	public void onPause() {
		super.onPause();
		this.mapView.onPause();
		// Location updates and the timeout stop while the page is paused; onResume starts them again.
		this.cancelTimeout();
		// deactivate destroys and drops the client, so the next startLocation builds a fresh one
		// with the same options.
		this.deactivate();
	}


	private void dismissMarkerInfo() {
		if (this.markerInfoView != null) {
			// Recycled before it is dropped, so a later capture always comes from a freshly built
			// view.
			this.markerInfoView.recycle();
			this.markerInfoView = null;
		}
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Forwarded so the MapView keeps its state across recreation, matching its onCreate call.
		this.mapView.onSaveInstanceState(outState);
	}


	// /////////////////////////////////////////////////////////////////
	// 地图定位/
	// /////////////////////////////////////////////////////////////////

	private void startLocation() {
		Logger2.wtf("attendance~", "AttendanceMainView(startLocation) : " + (this.locationClient == null));

		// Builds the client, options and listener once per client lifetime. After deactivate or
		// onDestroyState this branch runs again.
		if (this.locationClient == null) {
			this.locationClient = new AMapLocationClient(this.activity);
			this.locationOption = new AMapLocationClientOption();
			this.locationClient.setLocationListener(new AMapLocationListener() {

				@Override
				public void onLocationChanged(AMapLocation amapLocation) {
					if (amapLocation != null) {
						// Error code 0 is the only success path. Any other code first clears the
						// fix through onLocationFailed, then reaches showLocationError.
						if (amapLocation.getErrorCode() == 0) {
							Logger2.info("attendance~", "AttendanceMainView(onLocationChanged) : location one time," + "latitude: " + amapLocation.getLatitude() + " , longitude: " + amapLocation.getLongitude() + " , country: " + amapLocation.getCountry() + " , city: " + amapLocation.getCity() + " , adCode: " + amapLocation.getAdCode() + " , district: " + amapLocation.getDistrict() + " , province: " + amapLocation.getProvince() + " , provider: " + amapLocation.getProvider() + " , locationDetail: " + amapLocation.getLocationDetail() + " , address:" + amapLocation.getAddress() + " , description:" + amapLocation.getDescription() + " , poiName: " + amapLocation.getPoiName() + " , street:" + amapLocation.getStreet() + " , ");
							AttendanceMainView.this.onLocationFound(amapLocation);
						} else {
							int errorCode = amapLocation.getErrorCode();
							AttendanceMainView.this.onLocationFailed();
							AttendanceMainView.this.showLocationError(errorCode, amapLocation.getErrorInfo());
							Logger2.error("attendance~", "AttendanceMainView location failed:定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo());
						}
					} else {
						// A null result is treated as error -1 and follows the same failure path.
						AttendanceMainView.this.onLocationFailed();
						AttendanceMainView.this.showLocationError(-1, "AttendanceMainView AMapLocation null");
						Logger2.info("attendance~", "AttendanceMainView(onLocationChanged) :AMapLocation is null ");
					}
				}
			});
			this.locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			// High-accuracy mode with a 2000 ms interval keeps updating until stopLocation. Each
			// success repeats onLocationFound and refreshAddress.
			this.locationOption.setInterval(2000);
			this.locationClient.setLocationOption(this.locationOption);
		}
		Logger2.wtf("attendance~", "AttendanceMainView(startLocation) : " + this.locationClient.isStarted());

		// Restarted on every call, even when the client is already running. It uses this view as
		// the Runnable, so the first result cancels it.
		this.startTimeout();
		if (this.locationClient.isStarted() == false) {
			this.locationClient.startLocation();
		}
	}


	@Override
	public void activate(LocationSource.OnLocationChangedListener arg0) {
		// Called by the map once it becomes the location source. The listener argument is not
		// stored.
		this.startLocation();
		Logger2.wtf("attendance~", "AttendanceMainView(activate) : ");
	}


	@Override
	public void deactivate() {
		// Stops and destroys the client when one exists. Clearing the field makes the next
		// startLocation create a new client.
		if (this.locationClient != null) {
			this.locationClient.stopLocation();
			this.locationClient.onDestroy();
		}
		this.locationClient = null;
		Logger2.wtf("attendance~", "AttendanceMainView(deactivate) : ");
	}


	@Override
	public void onCancel() {
		// Empty
	}


	@Override
	public void onFinish() {
		// Empty
	}


	private void onLocationFailed() {
		// With location null, refreshAddress removes the marker and leaves the address text
		// unchanged. showLocationError then replaces that text if a dialog is shown.
		this.location = null;
		this.cancelTimeout();
		this.refreshAddress();
	}


	private void onLocationFound(AMapLocation location) {
		Logger2.info("attendance~", "AttendanceMainView(searchLocationResult) : location success");
		this.location = location;
		this.cancelTimeout();
		// A good fix closes any error dialog. errorShown is then set so later errors in this
		// resume cycle stay silent.
		if (this.dialog != null) {
			this.dialog.dismiss();
		}
		this.errorShown = true;
		this.refreshAddress();
	}


	private PunchCardMarker getMarkerInfoView() {
		if (this.markerInfoView == null) {
			this.markerInfoView = new PunchCardMarker(this.activity.getLayoutInflater());
		}
		return this.markerInfoView;
	}


	private void refreshTimeAndMarker() {
		this.clearMarkers();
		// Unknown time blanks the date labels and asks the server for the time again. This happens
		// on every redraw until the reply arrives.
		if (this.attendanceTime < 0) {
			this.weekTimeText.setText("");
			this.detailTimeText.setText("");
			this.activity.sendMessage(AttendancePM.createWithSubCmd(1));
		} else {
			this.weekTimeText.setText(TimeUtil.getWeekDayName(this.activity, this.attendanceTime, true));
			this.detailTimeText.setText(TimeUtil.formatTime(this.attendanceTime, "yyyy-MM-dd"));
		}

		// Without a fix, the markers are cleared above and no new one is added.
		if (this.location != null) {
			PunchCardMarker markerInfoView = this.getMarkerInfoView();
			Logger2.wtf("attendance~", "AttendanceMainView(changeToSelectMark) : " + this.attendanceTime + " , " + TimeUtil.formatTime(this.attendanceTime, "yyyy-MM-dd HH:mm:ss") + " , " + this.ruleStartTime + " , " + this.ruleEndTime);
			// The marker shows HH:mm of the current server time and a start or end hint chosen by
			// isPunchToWork.
			markerInfoView.setTime(this.attendanceTime < 0 ? "" : TimeUtil.formatTime(this.attendanceTime, "HH:mm"));
			markerInfoView.setHint(this.isPunchToWork() ? R.string.punch_card_to_work : R.string.punch_card_off_work);
			this.mapLoadingView.setVisibility(View.GONE);

			LatLng latLng = new LatLng(this.location.getLatitude(), this.location.getLongitude());
			// The marker icon is a bitmap snapshot of the marker view, so changing the view later
			// does not alter an existing marker. That is why every redraw clears the markers and
			// adds a new one.
			MarkerOptions options = new MarkerOptions().position(latLng).icon(markerInfoView.captureBitmap()).period(0).draggable(true);
			this.map.addMarker(options);
			this.map.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
		}
	}


	private boolean isPunchToWork() {
		// Once a start record exists, every later punch counts as an end punch.
		boolean isPunchToWork = this.startWorkData == null;
		// Worked example: with no start record, ruleEndTime 64800 and a server time 70200 seconds
		// past the start of the day, 70200 < 64800 is false, so an end punch is chosen. A
		// ruleEndTime of 0 or less keeps it a start punch.
		if (isPunchToWork && this.ruleEndTime > 0) { // 尚未打上班卡且有下班规则时，按当前时间是否早于下班时间判定
			int todayTime = TimeUtil.getStartOfDay(this.attendanceTime);
			int justHour = this.attendanceTime - todayTime;
			isPunchToWork = justHour < this.ruleEndTime;
		}
		return isPunchToWork;
	}


	private void clearMarkers() {
		try {
			// Removes every marker on screen so only the new punch marker remains. Any exception
			// is swallowed so the redraw still goes on.
			List<Marker> cardList = this.map.getMapScreenMarkers();
			if (cardList != null && cardList.size() > 0) {
				for (Marker marker : cardList) {
					marker.remove();
				}
			}
		} catch (Exception e) {
			// 忽略清除标记时的异常
		}
	}


	private void refreshAddress() {
		// Redraws the date and marker first, even when there is no fix.
		this.refreshTimeAndMarker();
		// 更新地址显示
		if (this.location != null) {
			LatLng latLng = new LatLng(this.location.getLatitude(), this.location.getLongitude());
			// The fix's description is the default text. The first rule address within its radius
			// replaces it, and later entries are not checked.
			String address = this.location.getDescription();
			AddressData addressData = null;
			this.matchedAddress = null;
			Logger2.info("attendance~", "AttendanceMainView,refreshAddress, " + (this.attendanceAddresses == null ? 0 : this.attendanceAddresses.size()));
			if (this.attendanceAddresses != null && this.attendanceAddresses.size() > 0) {
				for (AttendanceAddressData data : this.attendanceAddresses) {
					addressData = data.getAddressData();
					if (addressData == null) {
						continue;
					}
					// Worked example: a fix 120 m from an address whose rank is 200 gives 120 <
					// 200, so that place name is shown and becomes matchedAddress. Entries without
					// address data are skipped.
					float distance = AMapUtils.calculateLineDistance(latLng, addressData.getLatLng());
					Logger2.info("attendance~", "AttendanceMainView,refreshAddress, " + distance + " , " + data.getAddressRank() + " , " + latLng.latitude + " , " + latLng.longitude + " , " + addressData.getLatitude() + " , " + addressData.getLongitude());
					if (distance < data.getAddressRank()) {
						address = addressData.getPlaceName();
						this.matchedAddress = addressData;
						Logger2.info("attendance~", "AttendanceMainView,refreshAddress,use from server ");
						break;
					}
				}
			}
			this.addressText.setText(address);
			// Set only when there is a fix, so a failure leaves the previous state until
			// showLocationError sets 2.
			this.locationState = 1;
		}
	}


	private void refreshCompany() {
		UserViewData userViewData = this.activity.getMainApp().getEnterpriseData();
		if (userViewData != null) {
			AttendanceDayItem dayitem = userViewData.getDayItem(this.enterpriseId);
			if (dayitem != null) {
				this.companyText.setText(dayitem.getDetailName());
			}
		}

	}


	private void startTimeout() {
		// Cancelling first keeps at most one pending timeout. The new Handler binds to the calling
		// thread's looper, so this must run on a looper thread.
		this.cancelTimeout();
		this.timeoutHandler = new Handler();
		this.timeoutHandler.postDelayed(this, 15000L);
	}


	/**
	 * 定位超时处理
	 */
	@Override
	public void run() {
		// Same path as a failed fix with code -1: the fix is cleared, the marker is removed and an
		// error dialog may follow.
		onLocationFailed();
		this.showLocationError(-1, "AttendanceMainView location 15s timeout");
	}


	private void cancelTimeout() {
		if (this.timeoutHandler != null) {
			// removeCallbacks(this) removes only this view's pending timeout Runnable from that
			// handler.
			this.timeoutHandler.removeCallbacks(this);
			this.timeoutHandler = null;
		}
	}


	// /////////////////////////////////////////////////////////////////
	// messageConsume/
	// /////////////////////////////////////////////////////////////////

	private void uploadLocation(boolean confirmed) {
		// Debounce for double taps; a dropped tap leaves lastClickTime unchanged.
		if (this.lastClickTime > 0 && TimeUtil.getElapsedSeconds() - this.lastClickTime < 1) {
			Logger2.info("attendance~", "AttendanceMainView(uploadLocation) click speed: ");
		} else {
			this.lastClickTime = TimeUtil.getElapsedSeconds();
			
			// Checks run in a fixed order: mock location, unknown device state, emulator,
			// submission in flight, isBackSettingEnabled, fix, time, record data. The first
			// failing check decides the toast, and the first three also send a background report.
			if (LocationUtils.isMockLocationEnabled(this.activity.getApplicationContext())) { // 模拟位置信息打开
				this.activity.showToastRes(R.string.punch_card_error_close_mock_please);
				this.reportSubmissionError(R.string.punch_fail_mock_location);
			} else {
				BooleanExtended emulatorState = this.activity.getMainApp().getPendingState(this.activity);
				if (emulatorState == BooleanExtended.UNDEFINE) { // 针对检测设备环境动作
					this.activity.showToastRes(R.string.checking_device_state_please_wait);
					this.reportSubmissionError(R.string.punch_fail_for_check_emulator);
				} else if (emulatorState == BooleanExtended.TRUE) { // 模拟器环境
					this.activity.showToastRes(R.string.can_not_punch_card_in_emulator);
					this.reportSubmissionError(R.string.punch_fail_in_emulator);
				}else if (this.submitCount > 0) {
					Logger2.info("attendance~", "AttendanceMainView(click commit button) size: " + this.submitCount);
					this.submitCount++;
					if (this.submitCount >= 3) {
						this.submitCount = 0;
					}
					this.activity.showToastRes(R.string.submitting_attendance_and_wait);
				} else if (this.activity.isBackSettingEnabled()) {
					if (this.location == null) {
						this.activity.showToastRes(R.string.not_get_new_position);
						// Also restarts the 15-second timeout, so a missing fix leads either to a
						// new fix or to the error path.
						this.startLocation();
					} else if (this.attendanceTime < 0) {
						this.activity.showToastRes(R.string.checking_time_and_wait);
						Logger2.info("attendance~", "AttendanceMainView(click commit button) check time again");
						this.activity.sendMessage(AttendancePM.createWithSubCmd(1));
					} else if (this.attendanceDataLoaded == false) {
						this.activity.showToastRes(R.string.checking_attendance_data_and_wait);
						this.activity.sendMessage(AttendancePM.createCcSetting(this.enterpriseId));
					} else {
						// Marks the submission in flight before sending. Result replies 3 and 4
						// clear it.
						this.submitCount = 1;
						AttendancePM attendancePM = AttendancePM.createWithSubCmd(2);
						attendancePM.setParam15(this.enterpriseId);
						// The confirmed flag is true only when resubmitting from the
						// continue-punch dialog.
						attendancePM.setFlag19(confirmed);

						// Coordinates always come from the current fix. The geocoded fields are
						// filled, with nulls turned into empty strings, only when no rule address
						// matched.
						AddressData data = new AddressData(this.matchedAddress);
						data.setLongitude(this.location.getLongitude());
						data.setLatitude(this.location.getLatitude());
						if(this.matchedAddress == null) {
							data.setCountry(this.location.getCountry() == null ? "" : this.location.getCountry());
							data.setProvince(this.location.getProvince() == null ? "" : this.location.getProvince());
							data.setCity(this.location.getCity() == null ? "" : this.location.getCity());
							data.setDistrict(this.location.getDistrict() == null ? "" : this.location.getDistrict());
							data.setStreet(this.location.getStreet() == null ? "" : this.location.getStreet());
							data.setPlaceName(this.location.getDescription() == null ? "" : this.location.getDescription());
						}
						attendancePM.setAddress(0, data);
						boolean isPunchToWork = this.isPunchToWork();
						// 1 marks a start punch and 2 an end punch, the same values reply 5 uses
						// to file records.
						attendancePM.setIndexedParam17(0, isPunchToWork ? 1 : 2);
						// True only for an end punch while no start record exists.
						attendancePM.setFlag60(isPunchToWork ? false : this.startWorkData == null);
						this.activity.sendMessage(attendancePM);
					}
				}
			}
		}
	}


	private void reportSubmissionError(final @StringRes int reason) {
		// Sends one background report per refusal, carrying the reason string resolved from the
		// resource.
		SubmissionExceptionData exceptionData = new SubmissionExceptionData();
		exceptionData.setEnterpriseId(this.enterpriseId);
		exceptionData.setNetName(NetWorkStateMgr.getApnName(this.activity.getMainApp()));
		exceptionData.setExceptionPosition(this.getClass().getSimpleName());
		exceptionData.setExtraData(this.activity.getStringRes(reason));
		exceptionData.sendBGExceptionData(this.activity);
	}


	private void setupTimeLayouts() {
		// Both rule times must be positive. Otherwise every record and standard row is hidden,
		// including rows that hold data.
		if (this.ruleStartTime > 0 && this.ruleEndTime > 0) {
			this.startStandardLayout.setVisibility(View.VISIBLE);
			this.endStandardLayout.setVisibility(View.VISIBLE);
			this.endTimeHintLayout.setVisibility(View.VISIBLE);
			this.separatorLine.setVisibility(View.VISIBLE);
			// Start of today is taken from the device's elapsed seconds, not the server time. A
			// ruleStartTime of 32400 then formats as 09:00 when getStartOfDay returns local
			// midnight.
			int todayTime = TimeUtil.getStartOfDay(TimeUtil.getElapsedSeconds());
			this.startStandardText.setText(TimeUtil.formatTime(todayTime + this.ruleStartTime, "HH:mm"));
			this.endStandardText.setText(TimeUtil.formatTime(todayTime + this.ruleEndTime, "HH:mm"));
			// Record rows are bound only when their record exists, using the current appeal
			// status.
			if (this.startWorkData != null) {
				this.startTimeLayout.setVisibility(View.VISIBLE);
				this.startWorkData.bindView(this.activity, null, this.startTimeHintText, this.startTimeText, this.startStatusText, this.startWorkAppealText, this.appealStatus);
			}
			if (this.endWorkData != null) {
				this.endTimeLayout.setVisibility(View.VISIBLE);
				this.endWorkData.bindView(this.activity, null, this.endTimeHintText, this.endTimeText, this.endStatusText, this.endWorkAppealText, this.appealStatus);
			}
		} else {
			this.startTimeLayout.setVisibility(View.GONE);
			this.endTimeLayout.setVisibility(View.GONE);
			this.startStandardLayout.setVisibility(View.GONE);
			this.endStandardLayout.setVisibility(View.GONE);
			this.endTimeHintLayout.setVisibility(View.GONE);
			this.separatorLine.setVisibility(View.GONE);
		}
	}


	private void openContinuePunchDialog(int status) {
		// The message comes from the status that reply 4 sent. Continuing runs uploadLocation
		// again with confirmed=true through all its checks, while the cancel button only closes
		// the dialog.
		new CommonDialog.CommonDialogBuilder(this.activity).setGravity(Gravity.CENTER_HORIZONTAL).setMessageRes(AttendanceRecordViewData.getExceptionMessageRes(status)).setConfirmButton(R.string.continue_punch_card, new CommonDialog.OnButtonClickListener() {
			@Override
			public boolean onButtonClick(CommonDialog dialog) {
				AttendanceMainView.this.uploadLocation(true);
				return true;
			}
		}).setCancelTextRes(R.string.cancel_punch_card).show();
	}


	private void ensureRefreshHandler() {
		if (this.refreshHandler == null) {
			// Created once, on the looper of the thread that first calls it. Each message drops
			// the marker view and redraws the address and marker with the new minute.
			this.refreshHandler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					AttendanceMainView.this.dismissMarkerInfo();
					AttendanceMainView.this.refreshAddress();
					return true;
				}
			});
		}
	}


	private void setAttendanceTime(int serverTime) {
		// Worked example: a server time of 10:15:45 gives a remainder of 45 and secondsToMinute
		// 15. At 20 runs per second (50 ms delay) the ticker counts 300 runs, then adds 15 to
		// reach 10:16:00. After that it adds 60 every 1200 runs.
		int nextMinute = serverTime % 60;
		// The ticker thread reads and changes these three fields, so they are written together
		// under this lock.
		synchronized (this) {
			this.attendanceTime = serverTime;
			this.secondsToMinute = 60 - nextMinute;
			this.tickCount = 0;
		}
		Logger2.wtf("attendance~", "AttendanceMainView(setAttendanceTime) server time: " + serverTime + " , " + TimeUtil.formatTime(this.attendanceTime, "yyyy-MM-dd HH:mm:ss") + " , " + nextMinute);
		// A new server time invalidates the marker snapshot, so the view is dropped and the marker
		// redrawn at once.
		this.dismissMarkerInfo();
		this.refreshAddress(); // 刷新上下班打卡界面
		this.ensureRefreshHandler();
		// Only one ticker is ever started. Later time replies only reset the shared fields it
		// reads.
		if (this.ticker == null) {
			this.ticker = new LoopThread(false) {

				@Override
				protected boolean runTask() {
					synchronized (AttendanceMainView.this) {
						if (AttendanceMainView.this.tickCount < AttendanceMainView.this.secondsToMinute * 20) {
							AttendanceMainView.this.tickCount++;
						} else {
							// With no refreshHandler (after onDestroyState) the time is no longer
							// advanced and no redraw is posted.
							if (AttendanceMainView.this.refreshHandler != null) {
								AttendanceMainView.this.attendanceTime += AttendanceMainView.this.secondsToMinute;
								Logger2.wtf("attendance~", "AttendanceMainView(setAttendanceTime) server time: " + AttendanceMainView.this.attendanceTime + " , " + TimeUtil.formatTime(AttendanceMainView.this.attendanceTime, "yyyy-MM-dd HH:mm:ss") + " , ");
								AttendanceMainView.this.secondsToMinute = 60;
								AttendanceMainView.this.refreshHandler.sendEmptyMessage(0);
								AttendanceMainView.this.tickCount = 0;
							} else {
								return true;
							}
						}
					}
					return true;
				}


				@Override
				protected void onThreadStart() {
					// Empty
				}


				@Override
				protected void onThreadFinish() {
					// Empty
				}
			};
			this.ticker.setLoopDelay(50);
			this.ticker.start();
		}
	}


	@Override
	protected void registerMessageHandler() {
		// Attendance replies, switched on sub-command. Several branches filter on enterpriseId so
		// that replies for other enterprises are ignored.
		this.registerListener(44, new ListenerDispatcher.ListenerCallback() {

			@Override
			public void onMessage(Message msg) {
				AttendancePM attendancePM = AttendancePM.fromBundle(msg.getData());
				switch (attendancePM.getSubCMD()) {
					case 1: {
						AttendanceMainView.this.setAttendanceTime(attendancePM.getParam1()); // 设置同步时间
						break;
					}
					case 3: {
						// Submission result. The hint is shown when non-empty, the in-flight count
						// is cleared in every case, and the statistics event is recorded only for
						// result code 0.
						String text = attendancePM.getResultHint();
						if(TextUtils.isEmpty(text) == false){
							AttendanceMainView.this.activity.showToast(text);
						}
						AttendanceMainView.this.submitCount = 0; // 打卡结束
						if(attendancePM.getResultCode() == 0){
							StatisticsHelper.recordEvent(10107, 0);
						}
						break;
					}
					case 4: { // 打卡失败
						// The server refused the punch with a status. The dialog lets the user
						// resubmit with confirmation, and the in-flight count is cleared so that
						// resubmission is allowed.
						AttendanceMainView.this.openContinuePunchDialog(attendancePM.getIndexedParam18(0));
						AttendanceMainView.this.submitCount = 0;
						break;
					}
					case 5: { // 打卡记录
						// Accepted only with flag 53 set, a matching enterprise id and a matching
						// current user index. A reply with zero entries still marks data as loaded
						// and keeps earlier records.
						if(!attendancePM.isFlag53()){
							break;
						}
						if(AttendanceMainView.this.enterpriseId != attendancePM.getParam15()){
							break;
						}
						UserViewData userViewData = AttendanceMainView.this.activity.getMainApp().getEnterpriseData();
						if (userViewData == null || userViewData.getIndex() != attendancePM.getParam3()) {
							break;
						}
						AttendanceMainView.this.attendanceDataLoaded = true;
						//填充数据
						int size = attendancePM.getParam4();
						for(int i = 0; i < size; i++){
							int punchType = attendancePM.getIndexedParam17(i);
							int punchId = attendancePM.getIndexedParam5(i);
							AttendanceRecordViewData data = new AttendanceRecordViewData(punchId);
							data.setRecordTime(attendancePM.getIndexedParam16(i));
							data.setScheduledTime(attendancePM.getIndexedParam52(i));
							data.setPunchType(punchType);
							data.setTimeStatus(attendancePM.getIndexedParam18(i));
							data.setAppealStatus(attendancePM.getIndexedParam25(i));
							data.setNote(attendancePM.getIndexedText14(i));
							data.setAddress(attendancePM.getIndexedText13(i));
							// Entries of type 1 and 2 replace the start and end records; a later
							// entry of the same type overwrites an earlier one, and other types
							// are ignored.
							if(punchType == 1){
								AttendanceMainView.this.startWorkData = data;
							}else if(punchType == 2){
								AttendanceMainView.this.endWorkData = data;
							}
						}
						//UI界面绘制
						AttendanceMainView.this.setupTimeLayouts();
						AttendanceMainView.this.dismissMarkerInfo();
						AttendanceMainView.this.refreshTimeAndMarker();						
						break;
					}
					case 8:{
						int size = attendancePM.getParam4();
						boolean hasUpdated=false;
						for(int i = 0; i < size; i++){
							int recordId = attendancePM.getIndexedParam5(i);
							AttendanceRecordViewData data = null;
							// Updates apply only to records already held, matched by record id;
							// unmatched entries are ignored. A changed punch type does not move a
							// record between the start and end slots.
							if(AttendanceMainView.this.startWorkData != null && AttendanceMainView.this.startWorkData.getRecordId() == recordId){
								data = AttendanceMainView.this.startWorkData;
							}else if(AttendanceMainView.this.endWorkData != null && AttendanceMainView.this.endWorkData.getRecordId() == recordId){
								data = AttendanceMainView.this.endWorkData;
							}
							if(data != null){
								hasUpdated = true;
								data.setRecordTime(attendancePM.getIndexedParam16(i));
								data.setScheduledTime(attendancePM.getIndexedParam52(i));
								data.setPunchType(attendancePM.getIndexedParam17(i));
								data.setTimeStatus(attendancePM.getIndexedParam18(i));
								data.setAppealStatus(attendancePM.getIndexedParam25(i));
								data.setNote(attendancePM.getIndexedText14(i));
								data.setAddress(attendancePM.getIndexedText13(i));	
								data.setRevised(true);
							}
						}
						// Rows are rebound only when at least one held record changed.
						if(hasUpdated){
							AttendanceMainView.this.setupTimeLayouts();
						}
						break;
					}
					case 24:
						// Sets the appeal status only; rows pick it up on their next
						// setupTimeLayouts.
						if(AttendanceMainView.this.enterpriseId == attendancePM.getParam15()){
							AttendanceMainView.this.appealStatus = attendancePM.getRecordedParam20();
						}
						break;
					case 26:
						if(AttendanceMainView.this.enterpriseId == attendancePM.getParam15()){
							AttendanceMainView.this.ruleStartTime = attendancePM.getRecordedParam20();
							AttendanceMainView.this.ruleEndTime = attendancePM.getParam31();
							// Addresses are parsed from the first text entry. refreshAddress runs
							// first so the current fix is matched against the new addresses before
							// the rows and marker are redrawn.
							AttendanceMainView.this.attendanceAddresses = AttendanceRuleData.getAddressDataByJsonStr(attendancePM.getIndexedText14(0));
							Logger2.wtf("attendance~", "AttendanceMainView,SUB_GET_SIMPLE_RULE_DATA, " + AttendanceMainView.this.ruleStartTime + " , " + AttendanceMainView.this.ruleEndTime + " , " + (AttendanceMainView.this.attendanceAddresses != null ? AttendanceMainView.this.attendanceAddresses.size() : 0));
							AttendanceMainView.this.refreshAddress(); // 刷新上下班打卡界面
							AttendanceMainView.this.setupTimeLayouts();
							AttendanceMainView.this.refreshTimeAndMarker();
						}
						break;
					default:
						break;
				}
			}
		});
	
		this.registerListener(32, new ListenerDispatcher.ListenerCallback() {

			@Override
			public void onMessage(Message msg) {
				AppListMessage pm = AppListMessage.fromBundle(msg.getData());
				switch (pm.getSubCMD()) {
					case 12:{
						// Unread-count update. Only the entry with hash type 4 and id 24 for this
						// enterprise changes appealEnabled and the red point.
						if(AttendanceMainView.this.enterpriseId != pm.getEnterpriseId(0)){
							break;
						}
						String hashKey = pm.getAppHashkey(0);
						int type = BaseChatObject.parseHashType(hashKey);
						int id = BaseChatObject.parseHashId(hashKey);
						if(type == 4 && id == 24){
							AttendanceMainView.this.appealEnabled = pm.getNotReadNum(0) > 0;
							((BaseActivityWithToolBar)AttendanceMainView.this.activity).getHeadMenu().setItemRedPoint(0, AttendanceMainView.this.appealEnabled);
						}
						break;
					}
					default:
						break;
				}
			}
		});

		this.registerListener(41, new ListenerDispatcher.ListenerCallback() {

			@Override
			public void onMessage(Message msg) {
				EnterpriseInfoRequest pm = EnterpriseInfoRequest.fromBundle(msg.getData());
				switch (pm.getSubCMD()) {
					// Sub-commands 2 to 7 all re-read the company name from cached enterprise
					// data.
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7: {
						AttendanceMainView.this.refreshCompany();
						break;
					}
					default:
						break;
				}
			}
		});

	}


	@Override
	public void onDestroyState() {
		// cancelTimeout already clears timeoutHandler; the block below also drops any other queued
		// messages if a handler remains.
		this.cancelTimeout();
		if (this.timeoutHandler != null) {
			this.timeoutHandler.removeCallbacksAndMessages(null);
			this.timeoutHandler = null;
		}
		if (this.dialog != null) {
			this.dialog.dismiss();
			this.dialog = null;
		}
		this.dismissMarkerInfo();
		this.mapLoadingView = null;
		if (this.map != null) {
			// The marker listener is removed before the MapView is destroyed, so no tap reaches
			// this view afterwards.
			this.map.setOnMarkerClickListener(null);
			this.map = null;
		}
		if (this.mapView != null) {
			this.mapView.onDestroy();
			this.mapView = null;
		}
		// The location client is stopped and destroyed here as well, in case onPause never ran.
		if (this.locationClient != null) {
			this.locationClient.stopLocation();
			this.locationClient.onDestroy();
			this.locationClient = null;
		}
		this.locationOption = null;
		this.locationState = 0;
		if (this.endWorkAppealText != null) {
			this.endWorkAppealText.setOnClickListener(null);
			this.endWorkAppealText = null;
		}
		if (this.startWorkAppealText != null) {
			this.startWorkAppealText.setOnClickListener(null);
			this.startWorkAppealText = null;
		}
		if (this.addressText != null) {
			this.addressText.setOnClickListener(null);
			this.addressText = null;
		}
		if (this.locationLayout != null) {
			this.locationLayout.setOnClickListener(null);
			this.locationLayout = null;
		}
		this.markerInfoView = null;
		this.weekTimeText = null;
		this.detailTimeText = null;
		this.companyText = null;
		this.endStatusText = null;
		this.startTimeText = null;
		this.endTimeText = null;
		this.startStatusText = null;
		this.endTimeLayout = null;
		this.startTimeLayout = null;
		this.location = null;
		this.submitCount = 0;
		this.attendanceTime = -1;
		// After this, onKeyEvent no longer matches the old id, and replies filtered by id are
		// ignored until createPage runs again.
		this.enterpriseId = -1;
		this.startWorkData = null;
		this.endWorkData = null;
		this.failHint = null;
		this.errorShown = false;
		this.appealStatus = -1;
		this.secondsToMinute = 0;
		// Stopping the ticker and clearing refreshHandler ends the minute steps. Any pending
		// redraw messages are removed.
		if (this.ticker != null) {
			this.ticker.stop();
			this.ticker = null;
		}
		if (this.refreshHandler != null) {
			this.refreshHandler.removeCallbacksAndMessages(null);
			this.refreshHandler = null;
		}
		// The base cleanup runs last, after every view and listener this class holds has been
		// released.
		super.onDestroyState();
	}
	
}
