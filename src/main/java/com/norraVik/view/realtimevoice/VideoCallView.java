package com.norraVik.view.realtimevoice;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.zallarix.video.VideoClientManager;
import com.zallarix.video.util.DefaultLogger;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.realtimevoice.VideoCallActivity;
import com.norraVik.annotation.ViewLayoutId;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.core.MainApp;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.misc.imageEngine.HeadImageEngine;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.processPM.RealTimeVoicePM;
import com.norraVik.processPM.SpeakingPM;
import com.norraVik.realTimeVoice.RealTimeVoiceStateManager;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.SettingItem;
import com.norraVik.widget.newDialog.CommonDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Screen for a one-to-one video call. It renders the shared VideoClientManager into VideolibLayout
 * and follows the RTV state held by RealTimeVoiceStateManager. States 0, 1 and 2 each show a
 * different set of controls, and button taps become option bytes sent through RealTimeVoicePM.
 */
@ViewLayoutId(R.layout.activity_video_call)
public class VideoCallView extends BaseView {
    /**
     * These are the what codes handled by CallViewHandler, so they must stay distinct.
     */
    private static final int MSG_HIDE_CONTROLL_LAYOUT = 0;
    private static final int MSG_SHOW_CAMERA_FAIL = 1;
    private static final int MSG_ON_OPEN_CAMERA_SUCCESS = 2;
    private static final int MSG_SHOW_RECORD_PERMISSION = 3;
    private VideoClientManager videoEngine = null;
    private Handler handler;
    private VideoCallActivity activity;
    private RealTimeVoiceStateManager stateManager;
    private VideolibLayout videoLayout;
    private RelativeLayout buttonsLayout;
    private RelativeLayout backgroundLayout;
    private TextView acceptText;
    private TextView refuseText;
    private TextView hangupText;
    private TextView cancelText;
    private TextView stateText;
    private TextView switchText;
    private TextView muteText;
    private TextView nameText;
    private TextView timeText;
    private SettingItem peerInfo;
    private ImageView miniIv;
    private ImageView headIv;
    private String peerId;
    private boolean previewStarted = false;
    private LinearLayout headLl;
    private CommonDialog tipDialog = null;
    private String callTime;

    /**
     * attachActivity runs before onCreateView can be called, because onCreateView reads activity
     * and stateManager.
     */
    public static VideoCallView newInstance(BaseActivity activity) {
        VideoCallView view = new VideoCallView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        // The host must be a VideoCallActivity, or this cast throws ClassCastException.
        this.activity = (VideoCallActivity) activity;
        this.stateManager = this.activity.getMainApp().getRealTimeVoice();
        super.attachActivity(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        videoLayout = (VideolibLayout) rootView.findViewById(R.id.cameraVideoLibLayout);
        videoEngine = VideoClientManager.getInstance();
        videoEngine.setLogger(new DefaultLogger(MainApp.getInstance().getApplicationContext()));
        // The engine gets the local and remote views before the service is bound, so onConnected
        // can update them.
        videoEngine.setViews(videoLayout.getCameraView(), videoLayout.getRemoteView());

        buttonsLayout = (RelativeLayout) rootView.findViewById(R.id.buttonsLl);
        miniIv = (ImageView) rootView.findViewById(R.id.miniIv);
        acceptText = (TextView) rootView.findViewById(R.id.acceptTv);
        muteText = (TextView) rootView.findViewById(R.id.muteTv);
        backgroundLayout = (RelativeLayout) rootView.findViewById(R.id.backgroundRl);

        cancelText = (TextView) rootView.findViewById(R.id.cancelTv);
        refuseText = (TextView) rootView.findViewById(R.id.refuseTv);
        hangupText = (TextView) rootView.findViewById(R.id.handUpTv);
        switchText = (TextView) rootView.findViewById(R.id.switchTv);

        headIv = (ImageView) rootView.findViewById(R.id.headIv);
        nameText = (TextView) rootView.findViewById(R.id.nameTv);
        stateText = (TextView) rootView.findViewById(R.id.stateTv);
        headLl = (LinearLayout) rootView.findViewById(R.id.headLl);
        timeText = (TextView) rootView.findViewById(R.id.timeTv);
        stateManager.setHideAlert(false);
        // setupListeners registers the engine listener before bindService below, so onConnected is
        // not missed. The listener checks handler for null because handler is created only after
        // this call.
        this.setupListeners();
        this.handler = new CallViewHandler(this);
        int bindResult = videoEngine.startService(MainApp.getInstance().getApplicationContext());
        // Any bind result other than 1 leaves the screen, but the root view is still returned.
        if (bindResult != 1) {
            Logger2.warn("VIDEO_CALL", " bound result = " + bindResult);
            activity.backAndRelease();
        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // videoEngine is null after onDestroy, so every lifecycle callback guards it.
        if (videoEngine != null) {
            videoEngine.pauseCapture();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoEngine != null) {
            videoEngine.resumeCapture();
        }
        this.resetHideTimer();
        // The reply to sub-command 10 arrives as case 10 of handler 14 and sets the mute button,
        // so the mute state is refreshed each time the screen resumes.
        activity.sendMessage(RealTimeVoicePM.createForSubCmd(10));
        RealTimeVoicePM pm = RealTimeVoicePM.createForSubCmd(26);
        activity.sendMessage(pm);
    }

    @Override
    public void onStop() {
        if (videoEngine != null) {
            videoEngine.stop();
        }
        Logger2.info("VIDEO_CALL", "VideoCallView(onStop) : ");
        // Leaving the screen stops the engine and asks the state manager for the float window with
        // mode 2.
        stateManager.showFloatWindow(2);
        super.onStop();
    }

    /**
     * Only states 0, 1 and 2 change the layout; any other value is logged and ignored.
     */
    private void updateViewState() {
        int state = stateManager.getRTVState();
        Logger2.info("VIDEO_CALL", "YGD VideoCallView(setViewState) : state=" + state);
        switch (state) {
            case 0:
                cancelText.setVisibility(View.VISIBLE);
                videoLayout.setVisibility(View.VISIBLE);
                stateText.setText(activity.getStringRes(R.string.calling));
                videoLayout.setCameraVisible(false);
                startPreview();
                break;
            case 1:
                acceptText.setVisibility(View.VISIBLE);
                refuseText.setVisibility(View.VISIBLE);
                stateText.setText(activity.getStringRes(R.string.invite_video));
                // Accept and refuse stay disabled until MSG_SHOW_RECORD_PERMISSION reports a grant
                // outside state 0.
                acceptText.setEnabled(false);
                refuseText.setEnabled(false);
                checkRecordPermission();
                backgroundLayout.setBackgroundColor(ActivityCompat.getColor(activity, R.color.text_light_gray));
                break;
            case 2:
                headLl.setVisibility(View.GONE);
                acceptText.setVisibility(View.GONE);
                refuseText.setVisibility(View.GONE);
                cancelText.setVisibility(View.GONE);
                miniIv.setVisibility(View.VISIBLE);
                hangupText.setVisibility(View.VISIBLE);
                muteText.setVisibility(View.VISIBLE);
                switchText.setVisibility(View.VISIBLE);
                videoLayout.setVisibility(View.VISIBLE);
                VideoClientManager.Config callInfo = stateManager.getCallInfo();
                if (callInfo != null) {
                    // configure runs before startPreview and restart so the restart uses this
                    // call's Config. Without call info the video is not restarted, but the
                    // controls are still shown.
                    videoEngine.configure(callInfo);
                    startPreview();
                    videoEngine.restart();
                } else {
                    Logger2.warn("VIDEO_CALL", "mRTVStateMgr.getVideoConfig() = null");
                }

                this.resetHideTimer();
                break;
            default:
                break;
        }
    }

    /**
     * On a denial, option 2 is sent in state 1 and option 3 in any other state, and both end the
     * call. On a grant in state 0, option 1 is handled locally without sending, which also ends
     * the call; in other states the screen is released.
     */
    private void checkCallPermission() {
        stateManager.showRecordPermissionDialog(activity, new RealTimeVoiceStateManager.RecordPermissionCallback() {
            @Override
            public void onResult(boolean isPermit) {
                if (!isPermit) {
                    if (stateManager.getRTVState() == 1) {
                        handleVideoOpt((byte) 2, true);
                    } else {
                        handleVideoOpt((byte) 3, true);
                    }
                } else {
                    int rtvState = stateManager.getRTVState();
                    if (rtvState == 0) {
                        handleVideoOpt((byte) 1, false);
                    } else {
                        activity.backAndRelease();
                    }
                }
            }
        });
    }

    /**
     * A fresh SettingItem drops any earlier peer details. The reply comes back on handler 2 with
     * sub-command 3 and is matched by peerId.
     */
    public void setPeerId(String peerId) {
        this.peerId = peerId;
        this.peerInfo = new SettingItem(peerId);
        activity.sendMessage(ItemListMessage.createWithText(0, peerId));
    }

    private void refreshHeadInfo() {
        // The default head and an empty name are shown when there is no peer info or it has
        // neither a file path nor a thumbnail path.
        if (peerInfo == null || (peerInfo.getFilePath() == null && peerInfo.getThumbPath() == null)) {
            headIv.setImageDrawable(activity.getResources().getDrawable(R.drawable.head_default));
            nameText.setText("");
        } else {
            peerInfo.loadInto(activity, headIv);
            nameText.setText(peerInfo.getDisplayTitle());
            int rtvState = stateManager.getRTVState();
            // Only in state 1 does the blurred head image replace the plain gray background set by
            // updateViewState.
            if (rtvState == 1) {
                activity.getMainApp().getImageEngine().loadUserHeadAsync(activity, peerInfo, new HeadImageEngine.Callback2<Drawable>() {
                    @Override
                    public void onResult(Drawable drawable) {
                        if (drawable != null) {
                            Bitmap bitmap = activity.getMainApp().getImageEngine().drawableToBitmap(drawable);
                            Bitmap blurBitmap = activity.getMainApp().getImageEngine().blurBitmap(bitmap, 1);
                            // setBackground needs API 16. This check sends API 16 itself to
                            // setBackgroundDrawable, which also exists there.
                            if (Build.VERSION.SDK_INT > 16) {
                                backgroundLayout.setBackground(new BitmapDrawable(getResources(), blurBitmap));
                            } else {
                                backgroundLayout.setBackgroundDrawable(new BitmapDrawable(getResources(), blurBitmap));
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Runs at most once until releaseView resets previewStarted. It only selects the front camera.
     */
    private void startPreview() {
        Logger2.info("VIDEO_CALL", "YGD VideoCallView(startPreview) : " + previewStarted);
        if (videoEngine != null) {
            if (!previewStarted) {
                videoEngine.setFrontCamera(true);
                previewStarted = true;
            }
        }

    }

    /**
     * When isSendCMD is false the option is only acted on locally; replies from the other side use
     * false so they are not echoed back. Options 1 to 6 clear all call data and leave the screen,
     * while 0 (accept) is only sent.
     */
    private void handleVideoOpt(byte optState, boolean isSendCMD) {
        Logger2.info("VIDEO_CALL", "handlerVideoOpt=" + optState);
        if (isSendCMD) {
            activity.sendMessage(RealTimeVoicePM.createWithOption(optState));
        }

        switch (optState) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                stateManager.cleanAllData();
                exitCall();
                break;
            default:
                break;
        }
    }

    private void exitCall() {
        // Feedback opens only when the history flag is set and a duration was recorded. "00:00"
        // counts as no call, while a value such as "01:23" opens feedback with mode 2 and that
        // time.
        if (activity.getMainApp().isVideoFeedbackMode() && !TextUtils.isEmpty(callTime) && !"00:00".equals(callTime)) {
            ActivitySwitcher.openRTVFeedback(activity, 2, callTime);
        } else {
            activity.switchBack(true);
        }
    }

    @Override
    protected void registerMessageHandler() {
        // Only the first entry whose text equals peerId is used, and only sub-command 3 copies its
        // fields. A reply that arrives before setPeerId finds peerInfo null and is ignored.
        activity.addMessageHandler(2, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                ItemListMessage pm = ItemListMessage.fromBundle(msg.getData());
                int count = pm.getCount();
                for (int i = 0; i < count; i++) {
                    if (pm.getText(i).equals(peerId)) {
                        switch (pm.getSubCMD()) {
                            case 3:
                                if (peerInfo != null) {
                                    peerInfo.setTitle(pm.getTitle(i));
                                    peerInfo.setNickname(pm.getNickname(i));
                                    peerInfo.setThumbPath(pm.getThumbnail(i));
                                    peerInfo.setAuthor(pm.getAuthor(i));
                                    peerInfo.setDescription(pm.getDescription(i));
                                    peerInfo.setGroupIndex(pm.getStyle(i));
                                    peerInfo.setTitle3(pm.getCategory(i));
                                    peerInfo.setVisible(true);
                                    refreshHeadInfo();
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                }
            }
        });

        // Sub-command 1 carries the elapsed time in its tag, which is kept for exitCall.
        activity.addMessageHandler(42, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                SpeakingPM pm = SpeakingPM.fromBundle(msg.getData());
                if (pm.getSubCMD() == 1) {
                    callTime = pm.getTag();
                    timeText.setText(callTime);
                }
            }
        });
        activity.addMessageHandler(14, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                final RealTimeVoicePM pm = RealTimeVoicePM.fromBundle(msg.getData());
                int subCMD = pm.getSubCMD();
                // Messages that arrive after the activity is destroyed are dropped. isDestroyed
                // exists only from API 17, so older versions always continue.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                    return;
                }
                switch (subCMD) {
                    case 4:
                        // Moving to state 2 shows the call controls and closes the tip dialog from
                        // case 31 if it is open.
                        stateManager.setRTVState(2, pm.getCallState());
                        updateViewState();
                        if (tipDialog != null && tipDialog.isShowing()) {
                            tipDialog.cancel();
                        }
                        break;
                    case 8:
                        checkCallPermission();
                        break;
                    case 10:
                        muteText.setSelected(pm.isMuted());
                        break;
                    case 28:
                        Logger2.info("VIDEO_CALL", "VideoCallView(onBackGroundMsg) : SUB_VC_OPTION");
                        byte state = pm.getByte17();
                        final byte finalType = state;
                        int countDown = pm.getMaxLimit();
                        String hintStr = null;
                        // The hint for option 4 is shown only in state 1. getHintText returns null
                        // for 0 and for bytes outside 1 to 6, so those give no toast.
                        if (state != 4 || stateManager.getRTVState() == 1) {
                            hintStr = getHintText(state);
                        }
                        if (!TextUtils.isEmpty(hintStr)) {
                            activity.showToast(hintStr);
                        }
                        // A non-zero option is acted on after getMaxLimit milliseconds and is not
                        // sent back to the other side.
                        if (finalType != 0) {
                            activity.postDelayedOnView(new Runnable() {
                                @Override
                                public void run() {
                                    handleVideoOpt(finalType, false);
                                }
                            }, countDown);
                        }
                        break;
                    case 29:
                        stateManager.setExtraInfo(pm.getApnName());
                        break;
                    case 30:
                        final String text = pm.getLabel();
                        // The toast and the release both wait getMaxLimit milliseconds.
                        activity.postDelayedOnView(new Runnable() {
                            @Override
                            public void run() {
                                activity.showToast(text);
                                activity.backAndRelease();
                            }
                        }, pm.getMaxLimit());
                        break;
                    case 31:
                        // The dialog is kept in tipDialog so that case 4 and releaseView can
                        // cancel it.
                        tipDialog = new CommonDialog.CommonDialogBuilder(activity)
                                .setGravity(2)
                                .setMessageRes(R.string.video_call_tips)
                                .setConfirmButton(R.string.i_know, new CommonDialog.OnButtonClickListener() {
                                    @Override
                                    public boolean onButtonClick(CommonDialog commonDialog) {
                                        return true;
                                    }
                                }).show();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void setupListeners() {
        View.OnClickListener btnListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 means the tap sends no option. Only refuse (2), accept (0), hang up (3) and
                // cancel (1) go through handleVideoOpt, and accept does not leave the screen.
                byte state = -1;
                switch (v.getId()) {
                    case R.id.miniIv:
                        activity.backAndRelease();
                        break;
                    case R.id.refuseTv:
                        state = 2;
                        break;
                    case R.id.acceptTv:
                        state = 0;
                        break;
                    case R.id.handUpTv:
                        state = 3;
                        break;
                    case R.id.switchTv:
                        if (videoEngine != null) {
                            StatisticsHelper.recordEvent(10201, 0);
                            // This toggles the button's selected look and asks the engine for a
                            // key frame.
                            switchText.setSelected(!switchText.isSelected());
                            videoEngine.requestKeyFrame();
                        }
                        break;
                    case R.id.muteTv:
                        StatisticsHelper.recordEvent(10202, 0);
                        muteText.setSelected(!muteText.isSelected());
                        // The new selection is sent as the mute flag on sub-command 0, and a later case-10
                        // reply sets it back from the service.
                        RealTimeVoicePM pm = RealTimeVoicePM.createForSubCmd(0);
                        pm.setMuted(muteText.isSelected());
                        activity.sendMessage(pm);
                        break;
                    case R.id.cancelTv:
                        state = 1;
                        break;
                    default:
                        break;
                }
                if (state != -1) {
                    handleVideoOpt(state, true);
                }
            }
        };
        switchText.setOnClickListener(btnListener);
        refuseText.setOnClickListener(btnListener);
        acceptText.setOnClickListener(btnListener);
        cancelText.setOnClickListener(btnListener);
        hangupText.setOnClickListener(btnListener);
        miniIv.setOnClickListener(btnListener);
        muteText.setOnClickListener(btnListener);

        VideoClientManager.ClientListener videoListener = new VideoClientManager.ClientListener() {
            @Override
            public void onConnected() {
                Logger2.info("VIDEO_CALL", "VideoCallView(OnVideoServiceConnected)");
                updateViewState();
            }

            @Override
            public void onDisconnected() {
                Logger2.error("VIDEO_CALL", " OnVideoServiceDisconnected");
                // Losing the video service sends option 3 and leaves the call.
                handleVideoOpt((byte) 3, true);
            }

            @Override
            public void onStatsUpdated(int homeFps, int remoteFps) {

            }

            @Override
            public void onBufferLevel(int levels) {
                Logger2.info("VIDEO_CALL", "YGD VideoCallView(OnOpenCameraSuccess) : " + levels);
                // The handler was created on the main looper in onCreateView, so the follow-up
                // runs there. After releaseView it is null, and late callbacks are dropped.
                if (handler != null) {
                    handler.sendEmptyMessage(MSG_ON_OPEN_CAMERA_SUCCESS);
                }
            }

            @Override
            public void onStarted() {
                Logger2.info("VIDEO_CALL", "VideoCallView(TagertCloseVideo) : ");
            }

            @Override
            public void onFrameSent() {
            }

            @Override
            public void onRemoteStatus(int i) {
                Logger2.info("VIDEO_CALL", "VideoCallView(PlayVideoFaild) : ");
            }

            @Override
            public void onRenderError(int error) {
                Logger2.error("Camera is OpenCameraFailed cameraId = " + error);
                // A render error leads to one call-permission check, gated by the recording flag
                // in CallViewHandler.
                if (handler != null) {
                    handler.sendEmptyMessage(MSG_SHOW_CAMERA_FAIL);
                }
            }

            @Override
            public void onNetworkEvent(int evt) {
                Logger2.info("VIDEO_CALL", "VideoCallView(OnEndDropFrame) : ");
            }

            @Override
            public void onSizeChanged(int width, int height) {
                Logger2.info("VIDEO_CALL", "(OnStartDropFrame) : ");
            }

            @Override
            public void onRemoteEvent(int vid) {
                Logger2.info("VIDEO_CALL", "PlayVideoSuccess i = " + vid);
                StatisticsHelper.recordEvent(10200, 0);
                // The remote view stays hidden until the first remote event.
                videoLayout.setRemoteVisible(true);
            }

        };
        videoEngine.setListener(videoListener);

        videoLayout.setCallBack(new VideolibLayout.LayoutCallback() {
            @Override
            public void onFloatClick() {
            }

            @Override
            public void onMainClick() {
                // Tapping the main video re-shows the controls and restarts their hide countdown.
                resetHideTimer();
            }
        });
    }

    private void checkRecordPermission() {
        long freeSpace = activity.getMainApp().getPathManager().getAvailableSize();
        Logger2.info("VIDEO_CALLrtv checkPermission _freeSize = " + freeSpace);
        // When free space is below 1024, in getFreeSize units, the check is skipped and treated as
        // granted. Either way the result arrives as MSG_SHOW_RECORD_PERMISSION with a Boolean obj.
        if (freeSpace >= 1024L) {
            stateManager.checkRecordPermission(activity,
                    new RealTimeVoiceStateManager.RecordCheckCallback() {
                        @Override
                        public void onResult(boolean isRecord) {
                            if (handler != null) {
                                handler.obtainMessage(MSG_SHOW_RECORD_PERMISSION, isRecord).sendToTarget();
                            }
                        }
                    });
        } else {
            handler.obtainMessage(MSG_SHOW_RECORD_PERMISSION, true).sendToTarget();
        }
    }

    private void resetHideTimer() {
        // This works only in state 2. Removing the pending hide first makes every call restart the
        // full 10000 ms, so a tap at 7 s hides the controls at 17 s instead of 10 s.
        if (stateManager.getRTVState() == 2 && handler != null) {
            handler.removeMessages(MSG_HIDE_CONTROLL_LAYOUT);
            buttonsLayout.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.VISIBLE);
            handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLL_LAYOUT, 10000);
        }
    }

    @Nullable
    private String getHintText(byte state) {
        int resID = R.string.video_cancel_hint;
        switch (state) {
            case 1:
                resID = R.string.rtv_opp_stop_calling;
                break;
            case 2:
            case 4:
                break;
            case 3:
                resID = R.string.rtv_opp_stop_calling;
                break;
            case 5:
                resID = R.string.video_other_operator;
                break;
            case 6:
                resID = R.string.video_fail_hint;
                break;
            default:
                resID = -1;
                break;
        }
        return resID != -1 ? activity.getString(resID) : null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger2.info("VIDEO_CALL", "VideoCallView(onDestroy) : ");
        // Stop, release and unbind run in that order. Nulling drops only this view's reference to
        // the shared instance and turns off the guards elsewhere.
        if (videoEngine != null) {
            videoEngine.stop();
            videoEngine.release();
            videoEngine.unbindService();
            videoEngine = null;
        }
    }

    @Override
    public void onDestroyState() {
        super.onDestroyState();
        // With handler null, listener callbacks stop posting work to this view.
        if (handler != null) {
            handler.removeMessages(MSG_HIDE_CONTROLL_LAYOUT);
            handler.removeMessages(MSG_SHOW_CAMERA_FAIL);
            handler = null;
        }
        // This lets the next startPreview select the front camera again.
        previewStarted = false;
        if(tipDialog != null){
            tipDialog.cancel();
            tipDialog = null;
        }
    }

    /**
     * The view is held weakly so queued messages do not keep a released view alive. Once the view
     * is gone, the whole queue is cleared.
     */
    static class CallViewHandler extends Handler {
        private WeakReference<VideoCallView> viewRef;

        CallViewHandler(VideoCallView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VideoCallView view = viewRef.get();
            if (view != null) {
                switch (msg.what) {
                    case MSG_HIDE_CONTROLL_LAYOUT:
                        view.buttonsLayout.setVisibility(View.GONE);
                        view.timeText.setVisibility(View.GONE);
                        break;
                    case MSG_SHOW_CAMERA_FAIL:
                        Logger2.info("VIDEO_CALL", "VideoCallView(handleMessage) : MSG_SHOW_CAMERA_FAIL");
                        // The first camera-fail or camera-open message sets the recording flag, so
                        // repeats of either do not run the checks again.
                        if (!view.stateManager.isRecording()) {
                            view.stateManager.setRecording(true);
                            view.checkCallPermission();
                        }
                        break;
                    case MSG_SHOW_RECORD_PERMISSION:
                        Logger2.info("VIDEO_CALL", "VideoCallView(handleMessage) : MSG_SHOW_RECORD_PERMISSION" + ((boolean) msg.obj));
                        // obj is the Boolean posted by checkRecordPermission and is unboxed here.
                        boolean permit = (boolean) msg.obj;
                        if (permit) {
                            int rtvState = view.stateManager.getRTVState();
                            if (rtvState == 0) {
                                ArrayList<String> list = new ArrayList<>();
                                list.add(view.peerId);
                                // In state 0 with permission granted, the call command goes out
                                // for a list holding only this peer.
                                view.stateManager.sendMemberCallCommand(view.activity, 2, view.stateManager.getRTVState(), list);
                            } else {
                                view.refuseText.setEnabled(true);
                                view.acceptText.setEnabled(true);
                            }
                        } else {
                            // A denial falls back to the call-permission dialog, which sends an
                            // option that ends the call.
                            view.checkCallPermission();
                        }
                        break;
                    case MSG_ON_OPEN_CAMERA_SUCCESS:
                        Logger2.info("VIDEO_CALL", "VideoCallView(OnOpenCameraSuccess)  mRTVStateMgr.getIsVideoCalling() = " + view.stateManager.isRecording());
                        if (!view.stateManager.isRecording()) {
                            view.stateManager.setRecording(true);
                            if (view.stateManager.getRTVState() == 0) {
                                view.checkRecordPermission();
                            }
                        }
                        break;
                    default:
                        break;
                }
            } else {
                // View已被回收，清除所有待处理的消息
                this.removeCallbacksAndMessages(null);
            }
        }
    }
}
