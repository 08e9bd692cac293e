/*
 * Drives the sign-in screen for one enterprise: it shows the current date and time, a fixed-zoom
 * AMap, the nearest point of interest as the sign address, and rows that open the sign-in,
 * location-change and record pages. Enabling my-location on the map makes AMap call activate,
 * which starts a high-accuracy location client and a 15-second timeout. A successful location
 * result triggers a one-result POI search within 1000 m; the first result is stored on the member
 * manager and displayed, while any failure or the timeout goes through showLocationError. That
 * method reports the failure, turns the address line into a retry link and opens a dialog, then
 * stays silent until the retry link clears errorShown. Server replies on listener 29 update the
 * signed count, the modify row and the settings menu item, and are cached on the enterprise
 * UserViewData.
 */
package com.norraVik.view.sign;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.StringRes;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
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
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.sign.SignMainActivity;
import com.norraVik.chatMsg.span.ColorSpan;
import com.norraVik.chatMsg.span.OnSpanClickListener;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.core.MainApp;
import com.norraVik.exceptiondata.LocationExceptionData;
import com.norraVik.exceptiondata.SubmissionExceptionData;
import com.norraVik.misc.LocationUtils;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.PoiSearchQueries;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.misc.TimeUtil;
import com.norraVik.net.NetWorkStateMgr;
import com.norraVik.objmgr.NotificationMgr;
import com.norraVik.objmgr.list.ImageSelectManager;
import com.norraVik.processPM.ChatGroupCmd;
import com.norraVik.processPM.GroupInfoRequest;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.ccenum.BooleanExtended;
import com.norraVik.widget.newDialog.CommonDialog;

import java.util.List;

/**
 * Implements LocationSource so the map hands location start and stop to this view,
 * OnMarkerClickListener and CancelableCallback for map events, and Runnable so the view itself is
 * the timeout task that startTimeout posts.
 */
public class SignMainView extends BaseView implements AMap.CancelableCallback,
                                                      AMap.OnMarkerClickListener,
                                                      LocationSource, Runnable {
    private SignMainActivity signActivity = null;

    private TextView tvDate = null;
    private TextView tvTime = null;
    private RelativeLayout rlCircleSign = null;
    private TextView txtAddress = null;
    private TextView txtSignDes = null;
    private RelativeLayout rlLocationModify = null;
    private TextView tvLocationModify = null;
    private RelativeLayout rlSignedMark = null;
    private TextView tvSignedMarkNum = null;
    private View vMap = null;
    private TextView tvNoSignedMark = null;

    private AMap aMap = null;
    private MapView mapView = null;
    private UiSettings uiSettings = null;
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    private PoiSearch poiSearch = null;
    private PoiSearch.Query poiQuery = null;

    private CommonDialog dialog = null;
    /**
     * Set once a location error has been displayed; while true, showLocationError returns at once,
     * so repeated failures and the timeout add no further dialogs until the retry link resets it.
     */
    private boolean errorShown = false;
    /**
     * Built once by buildRetrySpannable and reused for every later error; cleared in
     * onDestroyState.
     */
    private SpannableString retrySpannable = null;
    /**
     * Non-null only while a timeout is pending; cancelTimeout removes the posted run() and nulls
     * it.
     */
    private Handler handler = null;
    /**
     * Stays -1 unless newInstance sets it, and newInstance sets it before attachActivity because
     * attachActivity reads it.
     */
    private int enterpriseId = -1;
    /**
     * Created on the first reported failure and then reused, with its fields overwritten on each
     * report.
     */
    private LocationExceptionData locationException = null;
    /**
     * Elapsed seconds of the last tap that actually opened the sign page; starts at 0 and is not
     * updated by rejected taps.
     */
    private int lastClickTime = 0;

    public SignMainView() {
        super();
        setLayoutResId(R.layout.sign_main);
    }

    public static SignMainView newInstance(BaseActivity activity, int enterpriseId) {
        SignMainView view = new SignMainView();
        view.enterpriseId = enterpriseId;
        view.attachActivity(activity);
        return view;
    }

    public int getEnterpriseId() {
        return enterpriseId;
    }

    @Override
    public boolean onKeyEvent(int keyCode) {
        return enterpriseId == keyCode;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        // The cast means this view only works inside a SignMainActivity; any other BaseActivity
        // throws ClassCastException here.
        signActivity = (SignMainActivity) activity;

        // An admin index of -1 means the group list has no entry for this enterprise yet, so a
        // GroupInfoRequest with sub-command 14 is sent with the enterprise id at index 0;
        // onOptionsItemSelected sends the same request if the index is still -1 later.
        int signState = signActivity.getMainApp().getGroupListManager().getAdminIndex(enterpriseId);
        if (signState == -1) {
            GroupInfoRequest req = GroupInfoRequest.ofSubCmd(14);
            req.setEnterpriseIdOf(0, enterpriseId);
            signActivity.sendMessage(req);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        tvDate = (TextView) rootView.findViewById(R.id.tv_date);
        tvTime = (TextView) rootView.findViewById(R.id.tv_time);
        rlCircleSign = (RelativeLayout) rootView.findViewById(R.id.rl_circle_sign);
        mapView = (MapView) rootView.findViewById(R.id.mapview);
        vMap = rootView.findViewById(R.id.v_map);
        txtAddress = (TextView) rootView.findViewById(R.id.txt_address);
        txtSignDes = (TextView) rootView.findViewById(R.id.txt_sign_des);
        rlLocationModify = (RelativeLayout) rootView.findViewById(R.id.rl_location_modify);
        tvLocationModify = (TextView) rootView.findViewById(R.id.tv_location_modify);
        rlSignedMark = (RelativeLayout) rootView.findViewById(R.id.rl_signed_mark);
        tvSignedMarkNum = (TextView) rootView.findViewById(R.id.tv_signed_mark_num);
        tvNoSignedMark = (TextView) rootView.findViewById(R.id.tv_no_signed_mark);

        // The MapView must get onCreate before getMap is called in initMap; it also gets onResume,
        // onPause, onSaveInstanceState and onDestroy from the matching lifecycle methods below.
        mapView.onCreate(savedInstanceState);
        // This is the only call that writes the date and time, so they show the minute at which
        // the view was created.
        updateTimeDisplay();
        initMap();
        // bindClickListeners registers a map click listener on aMap, so it must run after initMap.
        bindClickListeners();
        // When location services are off, a dialog offers to open the system location settings;
        // the view is still built and returned either way.
        if (!LocationUtils.isLocationEnabled(activity.getApplicationContext())) {
            new CommonDialog.CommonDialogBuilder(activity)
                    .setGravity(Gravity.CENTER_HORIZONTAL)
                    .setMessageRes(R.string.phone_location_off)
                    .setTitleRes(R.string.please_setting_location_limit)
                    .setConfirmButton(R.string.settings, new CommonDialog.OnButtonClickListener() {
                        @Override
                        public boolean onButtonClick(CommonDialog dialog) {
                            activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            return true;
                        }
                    })
                    .setCancelButton(R.string.cancel, null)
                    .show();
        }
        return rootView;
    }

    private void initMap() {
        // The guard keeps an existing map so a second call does not re-apply the style and
        // listeners.
        if (aMap == null) {
            aMap = mapView.getMap();
            uiSettings = aMap.getUiSettings();
            setupMapStyle();
        }
    }

    private void setupMapStyle() {
        MyLocationStyle locationStyle = new MyLocationStyle();
        locationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));
        locationStyle.strokeColor(Color.BLACK);
        locationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));
        locationStyle.strokeWidth(1F);
        aMap.setMyLocationStyle(locationStyle);
        // Registering this as the LocationSource and enabling my-location is what makes the map
        // call activate, which starts the first location request; deactivate is the matching stop.
        aMap.setLocationSource(this);
        aMap.setMyLocationEnabled(true);
        // Zoom level 15 is applied both as a 1000 ms animation, whose callbacks onFinish and
        // onCancel are empty, and at once through moveCamera.
        final CameraUpdate yourLocation = CameraUpdateFactory.zoomTo(15);
        aMap.animateCamera(yourLocation, 1000, this);
        aMap.moveCamera(yourLocation);
        // All gestures and built-in buttons are off, so the map only moves when showPoiMarker
        // recenters it; taps still reach the map click listener.
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setScrollGesturesEnabled(false);
        uiSettings.setZoomGesturesEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        aMap.setOnMarkerClickListener(this);
    }

    private void updateTimeDisplay() {
        // getStartOfMinute drops the seconds, so an instant at 12:34:56 becomes 12:34:00, and both
        // the time line and the date line are formatted from that same value.
        int nowTimestamp = TimeUtil.getStartOfMinute(TimeUtil.getElapsedSeconds());
        StringBuilder sb = new StringBuilder();
        sb.append(signActivity.getStringRes(R.string.current_time)).
                append(" ").append(TimeUtil.formatTime(nowTimestamp, "HH:mm"));
        tvTime.setText(sb.toString());
        // The builder is emptied and reused for the date line.
        sb.setLength(0);
        sb.append(TimeUtil.getWeekDayName(signActivity, nowTimestamp, true)).
                append(" ").append(TimeUtil.formatTime(nowTimestamp, "yyyy.MM.dd"));
        tvDate.setText(sb.toString());
    }


    @Override
    public boolean onMarkerClick(Marker marker) {
        // A marker tap acts like tapping the location-modify row; returning true consumes the
        // event so the map does not add its own marker-click handling.
        rlLocationModify.performClick();
        return true;
    }

    private void bindClickListeners() {
        rlCircleSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MainApp mainApp = signActivity.getMainApp();

                //重置图片选择状态
                ImageSelectManager ipmgr = mainApp.getImageSelectManager();
                // The image selector is reset to source type 5 before any check, so even a
                // rejected tap clears an earlier selection; maxSelectCount is static, so the limit
                // of 4 holds for every later user of ImageSelectManager.
                ipmgr.reset();
                ipmgr.setSourceType(5);
                ImageSelectManager.maxSelectCount = 4;

                // When the activity reports this setting disabled, the tap is ignored without any
                // message.
                if (!signActivity.isBackSettingEnabled()) {
                    return;
                }

                // Taps in the same elapsed second as the last successful open are dropped: with
                // lastClickTime 100, a tap at 100 is ignored and one at 101 passes.
                int nowTimestamp = TimeUtil.getElapsedSeconds();
                if (nowTimestamp - lastClickTime < 1) {
                    return;
                }
                // Mock location, then device state, then a stored POI are checked in that order;
                // the first two rejections also send a background report through createPage.
                boolean isMock = LocationUtils.isMockLocationEnabled(activity.getApplicationContext());
                if (isMock) {
                    activity.showToastRes(R.string.sign_error_close_mock_please);
                    createPage(R.string.sign_fail_mock_location);
                    return;
                }
                // Only a state other than UNDEFINE and TRUE lets the sign-in continue past this
                // point.
                BooleanExtended state = mainApp.getPendingState(signActivity);
                Logger2.wtf("debugTest", "SignMainView(onClick) : " + state);
                if (state == BooleanExtended.UNDEFINE) {     //等待上面方法执行判断
                    activity.showToastRes(R.string.checking_device_state_please_wait);
                    createPage(R.string.sign_fail_for_check_emulator);
                    return;
                } else if (state == BooleanExtended.TRUE) {   //不能在模拟器中签到
                    activity.showToastRes(R.string.can_not_sign_in_emulator);
                    createPage(R.string.sign_fail_in_emulator);
                    return;
                }

                // The POI saved by onLocationFound is required; without one the sign page does not
                // open and lastClickTime stays unchanged.
                if (mainApp.getMemberMgr().getLocationItem() == null) {
                    signActivity.showToastRes(R.string.not_get_position);
                    return;
                }

                // The timestamp is recorded only here, after every check has passed.
                lastClickTime = nowTimestamp;
                ActivitySwitcher.openSignEditWithEnterprise(signActivity, enterpriseId);

            }
        });

        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // A tap anywhere on the map is forwarded to the location-modify row's click
                // handler.
                rlLocationModify.performClick();
            }
        });

        rlLocationModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!signActivity.isBackSettingEnabled()) {
                    return;
                }

                // Same stored-POI requirement as the sign circle: no successful search result
                // means no location change.
                if (signActivity.getMainApp().getMemberMgr().getLocationItem() == null) {
                    signActivity.showToast(signActivity.getStringRes(R.string.not_get_position));
                    return;
                }

                UserViewData userViewData = signActivity.getMainApp().getEnterpriseData();
                if (userViewData == null) {
                    signActivity.showToast(signActivity.getStringRes(R.string.not_get_enterprise_info));
                    return;
                }

                // A negative range is taken as the sign setting not yet known: a ChatGroupCmd
                // slot-10 request is sent, whose reply is handled under sub-command 10 in
                // registerMessageHandler, and this tap ends there.
                int range = userViewData.getModifyRange(enterpriseId);
                Logger2.wtf("sign~", "SignMainView(onClick mRlLocationModify) : range:" + range);
                if (range < 0) {
                    signActivity.showToast(signActivity.getStringRes(R.string.getting_modify_range));
                    signActivity.sendMessage(ChatGroupCmd.createSlot10(enterpriseId));
                    return;
                }

                // Event 10080 is recorded only on the allowed path, and the range read above is
                // passed on to the modify page.
                if (userViewData.isAbleModifyRange(enterpriseId)) {
                    StatisticsHelper.recordEvent(10080, 0);
                    ActivitySwitcher.openSignLocationModify(signActivity, enterpriseId, range);
                } else {
                    signActivity.showToast(signActivity.getStringRes(R.string.admin_forbid_modify_sign_location));
                }
            }
        });

        rlSignedMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSignPage();
            }
        });
    }

    /**
     * Sends a background exception report tagged with this enterprise, the current APN name, this
     * class's simple name and the text of the given string resource; used for the mock-location
     * and device-state rejections, and it changes nothing on screen.
     */
    private void createPage(@StringRes int extraRes) {
        SubmissionExceptionData exceptionData = new SubmissionExceptionData();
        exceptionData.setEnterpriseId(enterpriseId);
        exceptionData.setNetName(NetWorkStateMgr.getApnName(activity.getMainApp()));
        exceptionData.setExceptionPosition(this.getClass().getSimpleName());
        exceptionData.setExtraData(activity.getStringRes(extraRes));
        exceptionData.sendBGExceptionData(activity);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                signActivity.backAndRelease();
                break;
            case R.id.item_first:
                if (enterpriseId == -1) {
                    // 当前所处的企业ID为-1
                    signActivity.showToast(
                            signActivity.getStringRes(R.string.enterprise_data_error_exit_and_try_again));
                    break;
                }
                // Same -1 handling as attachActivity, with a toast added; index 0 opens the user's
                // own sign list through openSignPage, and any other index records event 10081 and
                // opens the sign record page.
                int signState = signActivity.getMainApp().getGroupListManager().getAdminIndex(enterpriseId);
                if (signState == -1) {
                    signActivity.showToast(signActivity.getStringRes(R.string.data_not_init));
                    GroupInfoRequest req = GroupInfoRequest.ofSubCmd(14);
                    req.setEnterpriseIdOf(0, enterpriseId);
                    signActivity.sendMessage(req);
                    break;
                }
                if (signState == 0) {
                    openSignPage();
                } else {
                    StatisticsHelper.recordEvent(10081, 0);
                    ActivitySwitcher.openSignRecord(signActivity, enterpriseId);
                }
                break;
            case R.id.item_second:
                ActivitySwitcher.openSignSetting(signActivity, enterpriseId);
                break;
            default:
                break;
        }
        // Returns true for every item, unknown ones included, so the menu click is treated as
        // consumed.
        return true;
    }

    private SpannableString buildRetrySpannable() {
        // The spannable is built once; later errors reuse the same text and click listener.
        if (retrySpannable != null){
            return retrySpannable;
        }

        retrySpannable = new SpannableString(
                signActivity.getStringRes(R.string.positioning_fail_try_here_again));
        // The clickable ColorSpan covers characters 8 and 9, since the end index 10 is exclusive,
        // so the string resource needs at least 10 characters in every locale or setSpan throws.
        retrySpannable.setSpan(
                new ColorSpan(signActivity.getColorRes(R.color.background_head_bar),
                        new OnSpanClickListener() {
                            @Override
                            public void onSpanClick(View tv) {
                                int res = signActivity.getMainApp().getNetworkState().getState();
                                if (res == 0) {
                                    signActivity.showToast(signActivity.getString(R.string.net_error_please_check));
                                } else {
                                    // Clearing errorShown lets the next failure show a dialog
                                    // again. A connection state of 0 is taken as no
                                    // network, and then no new location attempt starts.
                                    errorShown = false;
                                    txtAddress.setText(R.string.getting_address);
                                    txtSignDes.setText(R.string.please_wait);
                                    startLocation();
                                }
                            }
                        }), 8, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return retrySpannable;
    }
    private void showLocationError(int errorCode, String errorInfo) {
        // Returns without reporting when an error is already shown, a dialog is still showing, or
        // the text views were released by onDestroyState after an async callback arrived late.
        if (errorShown
                || (dialog != null && dialog.isShowing())
                || txtAddress == null
                || txtSignDes == null) {
            return;
        }
        if (null == locationException) {
            locationException = new LocationExceptionData();
        }
        locationException.setEnterpriseId(enterpriseId);
        locationException.setNetName(NetWorkStateMgr.getApnName(activity.getMainApp()));
        locationException.setErrorCodeInfo(errorCode, errorInfo);
        locationException.setExceptionPosition(this.getClass().getSimpleName());
        // The failure is reported for every code, including the codes that then return silently
        // below.
        locationException.sendBGExceptionData(activity);

        int errorMsgRes;
        int confirmRes = R.string.guide_known;
        // Codes 1, 6, 7, 8, 10 and 15 leave errorShown false and the timeout pending, so if
        // nothing else arrives, run() calls this again with -1 after 15 seconds and the default
        // dialog appears. Codes 14 and 12 get their own messages with a guide button; anything
        // else, including the -1 used for a null location, a failed POI search and the timeout,
        // gets the generic message with a confirm button.
        switch (errorCode){
            //这些错误码不弹提示
            case 1:
            case 6:
            case 7:
            case 8:
            case 10:
            case 15:
                return;
            case 14:
                errorMsgRes = R.string.gps_signal_is_poor;
                break;
            case 12:
                errorMsgRes = R.string.find_setting_open_location_limit_please;
                break;
            default:
                errorMsgRes = R.string.can_not_positioning;
                confirmRes = R.string.confirm;
                break;
        }

        // From here the address line becomes the retry link; LinkMovementMethod is needed for taps
        // to reach the span's onSpanClick, and cancelling the timeout stops run() from raising a
        // second error for the same attempt.
        errorShown = true;
        txtAddress.setText(buildRetrySpannable());
        txtAddress.setMovementMethod(LinkMovementMethod.getInstance());
        txtSignDes.setText("");
        cancelTimeout();
        Logger2.wtf("sign~", "SignMainView(showErrorDialog) : ");
        Logger2.errorWithStack("SignMainView(showErrorDialog)");
        // The dialog is kept in the field so later calls see it showing and so onLocationFound and
        // onDestroyState can dismiss it; its button only returns true.
        dialog = new CommonDialog.CommonDialogBuilder(signActivity)
                .setGravity(Gravity.CENTER_HORIZONTAL)
                .setMessageRes(errorMsgRes)
                .setConfirmButton(confirmRes,
                        new CommonDialog.OnButtonClickListener() {
                            @Override
                            public boolean onButtonClick(CommonDialog dialog) {
                                return true;
                            }
                        })
                .show();
    }

    private void openSignPage() {
        UserViewData userViewData = signActivity.getMainApp().getEnterpriseData();
        if (userViewData != null) {
            // The user's key and the enterprise id are passed separately. Without UserViewData, the
            // page does not open.
            ActivitySwitcher.openSignReadUserRecordDefaultDate(signActivity, userViewData.getKey(), enterpriseId);
        } else {
            signActivity.showToast(signActivity.getStringRes(R.string.data_is_initing));
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        // Runs on every show: redraws the stored POI and sets the modify row from cached
        // UserViewData, treating missing data as not allowed.
        refreshAddress();

        UserViewData userViewData = signActivity.getMainApp().getEnterpriseData();
        updateModifyButton(userViewData != null && userViewData.isAbleModifyRange(enterpriseId));
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // getPendingState is called and its result discarded; the sign circle reads the state
        // again on each tap. The slot-12 request asks for the signed count, answered under
        // sub-command 12.
        signActivity.getMainApp().getPendingState(signActivity);
        signActivity.sendMessage(ChatGroupCmd.createSlot12(enterpriseId));
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // deactivate stops, destroys and nulls the location client, so the next startLocation
        // builds a fresh one.
        deactivate();
    }

    @Override
    public void onDestroyState() {
        // Listeners, the timeout and the dialog are cleared before the views are nulled, and
        // mapView.onDestroy runs before mapView is dropped; late async replies are handled by the
        // null checks in onPoiSearched and showLocationError.
        rlCircleSign.setOnClickListener(null);
        rlLocationModify.setOnClickListener(null);
        cancelTimeout();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        mapView.onDestroy();
        signActivity = null;
        tvDate = null;
        tvTime = null;
        rlCircleSign = null;
        txtAddress = null;
        txtSignDes = null;
        rlLocationModify = null;
        tvLocationModify = null;
        rlSignedMark = null;
        tvNoSignedMark = null;
        tvSignedMarkNum = null;
        vMap = null;
        aMap = null;
        mapView = null;
        uiSettings = null;
        locationClient = null;
        locationOption = null;
        poiSearch = null;
        poiQuery = null;
        retrySpannable = null;
        // Resetting errorShown means a later attach starts with errors allowed to show again.
        errorShown = false;
        super.onDestroyState();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    private void startLocation() {
        // Builds the client lazily with a high-accuracy option and a listener: error code 0 goes
        // to searchNearbyPoi, any other code or a null location goes to showLocationError.
        Logger2.wtf("sign~", "SignMainView(startLocation) : " + (locationClient == null));
        if (locationClient == null) {
            locationClient = new AMapLocationClient(signActivity);
            locationOption = new AMapLocationClientOption();
            locationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    if (aMapLocation != null) {
                        int errorCode = aMapLocation.getErrorCode();
                        if (errorCode == 0) {
                            searchNearbyPoi();
                        } else {
                            showLocationError(errorCode, aMapLocation.getErrorInfo());
                            Logger2.error("sign~,location failed:定位失败," + errorCode
                                                  + ": " + aMapLocation.getErrorInfo());
                        }
                    } else {
                        showLocationError(-1, "SignMainView AMapLocation null");
                        Logger2.info("sign~", "SignMainView(onLocationChanged) :AMapLocation is null ");
                    }
                }
            });
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            locationClient.setLocationOption(locationOption);
        }
        Logger2.wtf("sign~",
                    "SignMainView(startLocation) : " + locationClient.isStarted());
        // The 15-second timeout restarts on every call, even when the client is already running;
        // startLocation on the client is called only when it is not started.
        startTimeout();
        if (!locationClient.isStarted()) {
            locationClient.startLocation();
        }
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // The map's listener is not stored; results reach this view only through the client's
        // listener set up in startLocation.
        startLocation();
        Logger2.wtf("sign~", "SignMainView(activate) : ");
    }

    @Override
    public void deactivate() {
        if (locationClient != null) {
            // The client is stopped before onDestroy, and the field is nulled even when it was
            // already null.
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
        Logger2.wtf("sign~", "SignMainView(deactivate) : ");
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onFinish() {

    }

    private void searchNearbyPoi() {
        // Runs only while a client exists; onLocationFound nulls it through deactivate, so a later
        // call here does nothing.
        if (locationClient != null) {
            // An empty query with page size 1 and page 0 asks for a single result; the true passed
            // to SearchBound requests distance sorting, so that result is the nearest POI within
            // 1000 m of the client's last known location.
            poiQuery = PoiSearchQueries.createQuery("");
            poiQuery.setPageSize(1);
            poiQuery.setPageNum(0);

            AMapLocation location = locationClient.getLastKnownLocation();
            LatLonPoint latLonPoint = new LatLonPoint(location.getLatitude(),
                                                      location.getLongitude());
            poiSearch = new PoiSearch(signActivity.getApplicationContext(), poiQuery);
            poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                @Override
                public void onPoiSearched(PoiResult poiResult, int i) {
                    // The search reply is asynchronous and may arrive after onDestroyState nulled
                    // signActivity; then it is dropped.
                    if (signActivity == null) {
                        return;
                    }
                    StringBuilder errorInfo = new StringBuilder();
                    // Only code 1000 counts as success; an empty list, a null result or query, and
                    // any other code each build their own error text and end in showLocationError
                    // with -1.
                    if (i == 1000) {
                        if (poiResult != null && poiResult.getQuery() != null) {
                            List<PoiItem> poiItems = poiResult.getPois();
                            if (poiItems != null && poiItems.size() > 0) {
                                PoiItem poiItem = poiItems.get(0);
                                onLocationFound(poiItem);
                                return;
                            } else {
                                errorInfo.append("SignMainView search poiItem is null");
                                Logger2.error("sign~", "SignMainView location failed: 1");
                            }
                        } else {
                            errorInfo.append("SignMainView query result is null");
                            Logger2.error("sign~", "SignMainView location failed: 2");
                        }
                    } else {
                        errorInfo.append("SignMainView search result code: ").append(i);
                        Logger2.error("sign~", "SignMainView location failed: 3");
                    }
                    showLocationError(-1, errorInfo.toString());
                }

                @Override
                public void onPoiItemSearched(PoiItem poiItem, int i) {
                }
            });
            Logger2.wtf("sign~",
                        "SignMainView(search) : latLonPoint: " + location.getLatitude() + " , "
                                + location.getLongitude());
            poiSearch.setBound(new PoiSearch.SearchBound(latLonPoint, 1000, true));
            poiSearch.searchPOIAsyn();
        }
    }

    private void onLocationFound(PoiItem poiItem) {
        Logger2.info("sign~", "SignMainView(searchLocationResult) : location success");
        // The POI stored here is what the sign circle and the modify row check before opening
        // their pages.
        signActivity.getMainApp().getMemberMgr().setLocationItem(poiItem);
        // The timeout is cancelled and any error dialog dismissed before the address is redrawn,
        // and deactivate then stops further location updates; notification 13 is cancelled last.
        cancelTimeout();
        if (dialog != null) {
            dialog.dismiss();
        }
        refreshAddress();
        deactivate();
        NotificationMgr.cancelNotify(signActivity, 13);
    }

    private void showPoiMarker(PoiItem poiItem) {
        // Markers are cleared first; with no POI the vMap view is made visible and no marker is
        // added.
        clearMarkers();
        if (poiItem == null) {
            vMap.setVisibility(View.VISIBLE);
        } else {
            vMap.setVisibility(View.GONE);
            LatLng latLng = new LatLng(poiItem.getLatLonPoint().getLatitude(),
                                       poiItem.getLatLonPoint().getLongitude());
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(latLng)
                    .title(poiItem.toString())
                    .period(0)
                    .draggable(true);
            aMap.addMarker(markerOptions);
            // Only the center changes; the zoom stays at the 15 set in setupMapStyle.
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
        }
    }

    private void clearMarkers(){
        // Any exception while reading or removing markers is ignored, and showPoiMarker still adds
        // the new marker afterwards.
        try{
            List<Marker> markers = aMap.getMapScreenMarkers();
            if (markers == null || markers.size() <= 0) {
                return;
            }
            for (Marker marker : markers) {
                marker.remove();
            }
        } catch (Exception e){
        }
    }

    private void refreshAddress() {
        // With no stored POI the text views keep their current text and only the map state
        // changes.
        PoiItem locationPoi = signActivity.getMainApp().getMemberMgr().getLocationItem();
        showPoiMarker(locationPoi);
        if (locationPoi != null) {
            txtAddress.setText(locationPoi.toString());
            txtSignDes.setText(LocationUtils.getAddress(locationPoi));
        }
    }

    private void updateModifyButton(boolean canModify) {
        String str = signActivity.getStringRes(R.string.sign_location_change);
        int colorId = R.color.work_report_select;

        // When not allowed, the suffix is appended and the color switches; this only affects the
        // label, and the row's click handler checks isAbleModifyRange again on its own.
        if (!canModify) {
            str += signActivity.getStringRes(R.string.admin_forbid_modify);
            colorId = R.color.work_report_color2;
        }

        tvLocationModify.setText(str);
        tvLocationModify.setTextColor(signActivity.getColorRes(colorId));
    }

    private void startTimeout() {
        cancelTimeout();
        // A new Handler is made on the calling thread for each attempt; posting this makes run()
        // fire after 15 000 ms unless cancelTimeout removes it first.
        handler = new Handler();
        handler.postDelayed(this, 15 * 1000);
    }

    @Override
    public void run() {
        // Reported as code -1, which showLocationError treats with the generic message.
        showLocationError(-1, "SignMainView location 15s timeout");
    }

    private void cancelTimeout() {
        if (handler != null) {
            // Only this runnable is removed, then the handler is dropped so the next startTimeout
            // makes a new one.
            handler.removeCallbacks(this);
            handler = null;
        }
    }

    @Override
    protected void registerMessageHandler() {
        // All three sub-commands below arrive on listener 29; a sub-command not listed is ignored.
        registerListener(29, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                ChatGroupCmd cmd = ChatGroupCmd.fromBundle(bundle);
                switch (cmd.getSubCMD()) {
                    case 12: // SUB_GET_DE_SIGN_LIST
                        //获取企业人员的签到信息
                        int id = cmd.getType();
                        // Replies naming another enterprise are ignored so a late reply does not
                        // overwrite this screen.
                        if (id != enterpriseId){
                            Logger2.debug("sign~", "SignMainView(SUB_GET_DE_SIGN_LIST) : company id change"
                                    + id + " , " + enterpriseId);
                            return;
                        }
                        int signTime = cmd.getValueAt(0);
                        Logger2.wtf("sign~", "SignMainView(onBackGroundMsg) : "
                                + signTime);
                        // A count above 0 shows the badge with the number; 0 or a negative value
                        // shows the no-mark text instead.
                        if (signTime > 0) {
                            rlSignedMark.setVisibility(View.VISIBLE);
                            tvNoSignedMark.setVisibility(View.GONE);
                            tvSignedMarkNum.setText(String.valueOf(signTime));
                        } else {
                            tvNoSignedMark.setVisibility(View.VISIBLE);
                            rlSignedMark.setVisibility(View.GONE);
                        }
                        break;

                    case 10: // SUB_GET_SIGN_SETTING
                        int id2 = cmd.getType();
                        boolean ableModify = cmd.isVisible();

                        // The row changes only for this enterprise, but the setting is cached for
                        // whichever id the reply names, and only when UserViewData exists.
                        if (enterpriseId == id2) {
                            updateModifyButton(ableModify);
                        }

                        UserViewData userViewData = signActivity.getMainApp().getEnterpriseData();
                        if (userViewData == null) {
                            Logger2.wtf("sign~", "SignMainView, SUB_GET_SIGN_SETTING, userViewData is null");
                            break;
                        }
                        userViewData.setSignSetting(id2, cmd.isMuted(), ableModify, cmd.getOrder());
                        break;

                    case 13: // SUB_ABLE_SET_SIGN_SETTINGS
                        int companyId = cmd.getType();
                        BooleanExtended canSetting = cmd.getState();
                        if (companyId == enterpriseId) {
                            // Head menu item 1 is shown only when the state is TRUE; any other
                            // state hides it. The state is cached for the named company whether or
                            // not it matches this screen.
                            signActivity.getHeadMenu().setItemVisible(
                                    1,
                                    canSetting == BooleanExtended.TRUE);
                        }

                        UserViewData userViewData2 = signActivity.getMainApp().getEnterpriseData();
                        if (userViewData2 == null) {
                            Logger2.wtf("sign~", "SignMainView, SUB_ABLE_SET_SIGN_SETTINGS, userViewData is null");
                            break;
                        }
                        userViewData2.setSignSettingAble(companyId, canSetting);
                        break;
                }
            }
        });
    }
}
