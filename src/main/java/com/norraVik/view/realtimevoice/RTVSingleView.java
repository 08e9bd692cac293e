package com.norraVik.view.realtimevoice;

import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.realtimevoice.RTVSingleActivity;
import com.norraVik.annotation.ViewLayoutId;
import com.norraVik.core.ListenerDispatcher.ListenerCallback;
import com.norraVik.loginstate.StateListener;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TipManager;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.processPM.RealTimeVoicePM;
import com.norraVik.processPM.SpeakingPM;
import com.norraVik.realTimeVoice.RealTimeVoiceStateManager;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.SettingItem;
import com.norraVik.widget.rtv.buttons.RTVBottomButtons;
import com.norraVik.widget.rtv.buttons.RTVButtonsListener;

import java.util.ArrayList;

/**
 * 一对一语音通话界面。It follows the type-0 call held by RealTimeVoiceStateManager: state 0 calls
 * out, 1 is being called, 2 is in the call and -1 is none. The peer is the manager's chat hash key.
 */
@ViewLayoutId(R.layout.rtv_calling)
public class RTVSingleView extends BaseView {

    private ImageView backImageView = null;
    private ImageView headImageView = null;
    private ImageView signalImageView = null;
    private TextView nameTv = null;
    private TextView callHintTv = null;
    private TextView hintTv = null;
    private RTVBottomButtons bottomButtons = null;

    private boolean isMute = false;
    private boolean isMic = false;
    private boolean isRecord = false;
    /** 通话时长, 接通后每秒更新 */
    private String callTime = null;
    /** 已离开通话, 之后的结束消息不再处理 */
    private boolean callEnded = false;
    private Handler handler = null;
    private RealTimeVoiceStateManager rtvManager = null;
    private SettingItem peerInfo = null;
    private TipManager hintHelper = null;
    private RTVSingleActivity activity = null;
    private StateListener stateListener = null;

    public static RTVSingleView newInstance(BaseActivity activity) {
        final RTVSingleView instance = new RTVSingleView();
        instance.attachActivity(activity);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        // The hang-up and reject paths set this to true before leaving.
        rtvManager.setHideAlert(false);

        this.backImageView = (ImageView) rootView.findViewById(R.id.backIv);// 缩小按钮
        this.headImageView = (ImageView) rootView.findViewById(R.id.iv_head);
        this.nameTv = (TextView) rootView.findViewById(R.id.tv_name);
        this.callHintTv = (TextView) rootView.findViewById(R.id.callHintTv);// 状态或通话时长
        this.hintTv = (TextView) rootView.findViewById(R.id.tv_hint);// 提示
        this.signalImageView = (ImageView) rootView.findViewById(R.id.signalIv);// 信号
        this.bottomButtons = (RTVBottomButtons) rootView.findViewById(R.id.bottomButtons);

        this.setListeners();
        if (rtvManager.getRTVState() == -1) {
            activity.closeActivity();
        }

        this.refreshLayout();
        this.showPeerInfo();

        // Enter mode 2 or 0 means the microphone check has not finished; the handler enables the
        // buttons once it reports the microphone usable.
        if (rtvManager.getEnterMode() == 2 || rtvManager.getEnterMode() == 0) {
            this.bottomButtons.setAllBtnEnable(false);
        }

        return rootView;
    }

    private void setListeners() {
        this.backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPage();
            }
        });
        this.bottomButtons.setClickListener(new RTVButtonsListener() {
            @Override
            public void onMuteClick() {
                isMute = !isMute;
                RealTimeVoicePM pm = RealTimeVoicePM.createForSubCmd(0);
                pm.setMuted(isMute);
                activity.sendMessage(pm);
                bottomButtons.setIsMutePress(isMute);
                if (isMute) {
                    hintHelper.createTip(3).request();
                }
            }

            @Override
            public void onMicClick() {
                isMic = !isMic;
                RealTimeVoicePM pm = RealTimeVoicePM.createForSubCmd(3);
                pm.setSpeakerOn(isMic);
                activity.sendMessage(pm);
                bottomButtons.setIsMicPress(isMic);
                if (isMic) {
                    hintHelper.createTip(4).request();
                }
            }

            @Override
            public void onHangUpClick() {
                // State 0 cancels and state 2 hangs up (answer 2); the call data is cleared.
                rtvManager.sendHangupCommand(activity);
                exitCall();
            }

            @Override
            public void onRecordClick() {
                isRecord = !isRecord;
                // The record key, the peer's name, is sent only when starting.
                RealTimeVoicePM pm = RealTimeVoicePM.createForSubCmd(32);
                pm.setRecording(isRecord);
                if (isRecord) {
                    pm.setRecordName(peerInfo != null ? peerInfo.getDisplayName() : "");
                    activity.showToastRes(R.string.local_record_file_will_save_in_setting);
                }
                activity.sendMessage(pm);
                bottomButtons.setIsRecordPress(isRecord);
            }

            @Override
            public void onAcceptClick() {
                if (activity.getMainApp().getNetworkState().getState() == 0) {
                    activity.showToast(activity.getStringRes(R.string.fail_to_connect_net));
                } else {
                    RealTimeVoicePM pm = RealTimeVoicePM.createForSubCmd(5);
                    pm.setByte15((byte) 1);
                    activity.sendMessage(pm);
                    rtvManager.setInProgress(true);
                    bottomButtons.setAcceptBtnEnable(false);
                    activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                }
            }

            @Override
            public void onRejectClick() {
                // State 1 rejects (answer 3); the call data is cleared.
                rtvManager.sendHangupCommand(activity);
                exitCall();
            }
        });
    }

    /**
     * Shows the controls and the hint of the current state: calling out, being called, or in the
     * call with its duration once the timer runs.
     */
    public void refreshLayout() {
        if (this.rootView == null) {
            return;
        }
        int state = this.rtvManager.getRTVState();
        this.bottomButtons.setLayoutMode(state == 1 ? 1 : 0);
        this.signalImageView.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        switch (state) {
            case 0:
                this.callHintTv.setText(R.string.calling);
                break;
            case 1:
                this.callHintTv.setText(R.string.rtv_name);
                break;
            case 2:
                if (TextUtils.isEmpty(this.callTime)) {
                    this.callHintTv.setText(R.string.rtv_connecting);
                } else {
                    this.callHintTv.setText(this.callTime);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 返回键: leaves the screen and keeps the call; onStop shows the floating button.
     */
    public void exitPage() {
        this.activity.closeActivity();
    }

    /**
     * Leaves after the call ended, through the quality feedback when it is enabled and the call was
     * connected.
     */
    private void exitCall() {
        if (this.callEnded || this.activity == null) {
            return;
        }
        this.callEnded = true;
        this.rtvManager.setHideAlert(true);
        if (this.activity.getMainApp().isVoiceFeedbackMode() && !TextUtils.isEmpty(this.callTime)) {
            ActivitySwitcher.openRTVFeedback(this.activity, 1, this.callTime);
        } else {
            this.activity.closeActivity();
        }
    }

    private void showPeerInfo() {
        if (this.peerInfo == null || this.headImageView == null) {
            return;
        }
        if (this.peerInfo.getFilePath() == null && this.peerInfo.getThumbPath() == null) {
            this.headImageView.setImageResource(R.drawable.head_default);
        } else {
            this.peerInfo.loadInto(this.activity, this.headImageView);
        }
        this.nameTv.setText(this.peerInfo.getDisplayTitle());
    }

    @Override
    public void refreshData() {
        // An empty chat key leaves the screen. Otherwise the user request (sub 0) asks for the
        // profile that the type 2 handler fills in.
        String chatHashKey = this.rtvManager.getChatHashKey();
        if (TextUtils.isEmpty(chatHashKey)) {
            activity.closeActivity();
            return;
        }
        if (this.peerInfo == null || !chatHashKey.equals(this.peerInfo.getKey())) {
            this.peerInfo = new SettingItem(chatHashKey);
        }
        this.activity.sendMessage(ItemListMessage.createWithText(0, chatHashKey));
        this.showPeerInfo();
    }

    @Override
    public void onResume() {
        // 隐藏悬浮窗
        this.activity.sendMessage(RealTimeVoicePM.createForSubCmd(22));
        super.onResume();
    }

    @Override
    public void onStop() {
        // Leaving the screen during a call shows the floating button of a type-0 call.
        this.rtvManager.showFloatWindow(0);
        super.onStop();
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        // Attaching the same activity again is a no-op, so listeners are registered once.
        if (this.activity != activity) {
            this.activity = (RTVSingleActivity) activity;
            this.rtvManager = this.activity.getMainApp().getRealTimeVoice();
            this.hintHelper = new TipManager(this.activity, new TipManager.TipListener() {
                @Override
                public void onShow(int _style, String _text) {
                    if (_style == 0 && hintTv != null) {
                        hintTv.setVisibility(View.VISIBLE);
                        hintTv.setText(_text);
                    }
                }

                @Override
                public void onDismissed() {
                    if (hintTv != null) {
                        hintTv.setVisibility(View.INVISIBLE);
                    }
                }
            });
            this.stateListener = new StateListener() {
                @Override
                public void onStateChanged(int _oldState, int _newState) {
                    Logger2.debug("realTimeVoice single OnStateChange _oldState=" + _oldState + ", _newState=" + _newState);
                    // Network down shows the reconnect tip; logged in again dismisses it.
                    if (hintHelper != null) {
                        if (_newState == 0) {
                            hintHelper.createTip(1).request();
                        } else if (_newState == 3) {
                            hintHelper.dismissCurrent();
                        }
                    }
                }
            };
            this.handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Message 1 is the mic check result in arg1: 1 means usable, 2 means not.
                    if (msg.what == 1 && RTVSingleView.this.activity != null) {
                        switch (msg.arg1) {
                            case 1:
                                switch (rtvManager.getRTVState()) {
                                    case 0:
                                        // 呼叫对方
                                        ArrayList<String> callingList = new ArrayList<String>();
                                        callingList.add(rtvManager.getChatHashKey());
                                        rtvManager.sendMemberCallCommand(RTVSingleView.this.activity, 0, 0, callingList);
                                        break;
                                    case 1:
                                        // 确认来电仍然存在
                                        rtvManager.sendMemberCallCommand(RTVSingleView.this.activity, 0, 1, null);
                                        break;
                                    default:
                                        break;
                                }
                                if (bottomButtons != null) {
                                    bottomButtons.setAllBtnEnable(true);
                                }
                                rtvManager.setEnterMode(msg.what);
                                break;
                            case 2:
                                checkPermissionAndExit();
                                rtvManager.setEnterMode(msg.what);
                                break;
                            default:
                                break;
                        }
                    }
                    return false;
                }
            });
            this.activity.getMainApp().getNetworkState().addListener(this.stateListener);
            // State 2 skips the microphone check.
            if (this.rtvManager.getRTVState() != 2) {
                checkMicPermission();
            }
            super.attachActivity(activity);
        }
    }

    private void checkMicPermission() {
        // Runs only from enter mode 2; mode 0 keeps a second attach from starting it again.
        if (this.rtvManager.getEnterMode() == 2) {
            this.rtvManager.setEnterMode(0);
            long freeSize = activity.getMainApp().getPathManager().getAvailableSize();
            Logger2.debug("realTimeVoice single checkPermission _freeSize = " + freeSize);

            // Below 1024 free space nothing is recorded, so the check is skipped.
            if (freeSize >= 1024L) {
                this.rtvManager.checkRecordPermission(this.activity, new RealTimeVoiceStateManager.RecordCheckCallback() {
                    @Override
                    public void onResult(boolean _hasPermession) {
                        if (handler != null) {
                            handler.obtainMessage(1, _hasPermession ? 1 : 2, 0).sendToTarget();
                        }
                    }
                });
            } else {
                handler.obtainMessage(1, 1, 0).sendToTarget();
            }
        }
    }

    private void checkPermissionAndExit() {
        this.rtvManager.showRecordPermissionDialog(this.activity, new RealTimeVoiceStateManager.RecordPermissionCallback() {
            @Override
            public void onResult(boolean _hasPermission) {
                // Denied: the call is cancelled, rejected or hung up by its state. Going to the
                // settings keeps a call already set up; one not yet placed (state 0) is cleared.
                if (!_hasPermission) {
                    rtvManager.sendHangupCommand(activity);
                } else if (rtvManager.getRTVState() == 0) {
                    rtvManager.cleanAllData();
                }
                activity.closeActivity();
            }
        });
    }

    private void updateSignalIcon(int _state) {
        int newId = R.drawable.rtv_state1;
        switch (_state) {
            case 3:
            case 4:
                newId = R.drawable.rtv_state2;
                break;
            case 5:
                newId = R.drawable.rtv_state3;
                break;
            default:
                break;
        }
        this.signalImageView.setImageResource(newId);
    }

    /**
     * Called by the activity when it is destroyed.
     */
    public void release() {
        if (this.stateListener != null && this.activity != null) {
            this.activity.getMainApp().getNetworkState().removeListener(this.stateListener);
            this.stateListener = null;
        }
        // Nulling the handler drops late permission results.
        this.handler = null;
        this.activity = null;
    }

    @Override
    protected void registerMessageHandler() {

        this.activity.addMessageHandler(14, new ListenerCallback() {
            @Override
            public void onMessage(Message message) {
                final RealTimeVoicePM pm = RealTimeVoicePM.fromBundle(message.getData());
                switch (pm.getSubCMD()) {
                    case 2:
                    case 30: {
                        // 通话结束: the reason shows at once, the screen closes after getMaxLimit ms.
                        if (callEnded) {
                            break;
                        }
                        String text = pm.getLabel();
                        if (!TextUtils.isEmpty(text)) {
                            activity.showToast(text);
                        }
                        activity.postDelayedOnView(new Runnable() {
                            @Override
                            public void run() {
                                exitCall();
                            }
                        }, pm.getMaxLimit());
                        break;
                    }

                    case 4:
                        // BaseActivity has stored the new state; 2 means connected.
                        refreshLayout();
                        break;

                    case 8:
                        checkPermissionAndExit();
                        break;

                    case 9: {
                        String tip = pm.getLabel();
                        if (tip == null || tip.equals("")) {
                            hintHelper.dismissCurrent();
                        } else {
                            activity.showToast(tip);
                            hintHelper.createTip(0).request();
                        }
                        break;
                    }

                    case 10:
                        // The service's speaker, mute and record state.
                        isMute = pm.isMuted();
                        isMic = pm.isSpeakerOn();
                        isRecord = !TextUtils.isEmpty(pm.getRecordPath());
                        if (bottomButtons != null) {
                            bottomButtons.setIsMutePress(isMute);
                            bottomButtons.setIsMicPress(isMic);
                            bottomButtons.setIsRecordPress(isRecord);
                        }
                        break;

                    case 29:
                        rtvManager.setExtraInfo(pm.getApnName());
                        break;

                    default:
                        break;
                }
            }
        });

        this.activity.addMessageHandler(42, new ListenerCallback() {
            @Override
            public void onMessage(Message message) {
                SpeakingPM pm = SpeakingPM.fromBundle(message.getData());
                switch (pm.getSubCMD()) {
                    case 0:
                        if (rtvManager.getRTVState() == 2 && signalImageView != null) {
                            updateSignalIcon(pm.getSlotTwo());
                        }
                        break;
                    case 1:
                        // 通话时长
                        callTime = pm.getTag();
                        if (rtvManager.getRTVState() == 2 && callHintTv != null) {
                            callHintTv.setText(callTime);
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        this.activity.addMessageHandler(2, new ListenerCallback() {
            @Override
            public void onMessage(Message message) {
                ItemListMessage pm = ItemListMessage.fromBundle(message.getData());
                int count = pm.getCount();
                for (int i = 0; i < count; i++) {
                    // Only the entry of the peer is used.
                    if (peerInfo != null && peerInfo.getKey().equals(pm.getText(i))) {
                        if (pm.getSubCMD() == 3) {
                            peerInfo.setTitle(pm.getTitle(i));
                            peerInfo.setNickname(pm.getNickname(i));
                            peerInfo.setThumbPath(pm.getThumbnail(i));
                            peerInfo.setAuthor(pm.getAuthor(i));
                            peerInfo.setDescription(pm.getDescription(i));
                            peerInfo.setGroupIndex(pm.getStyle(i));
                            peerInfo.setTitle3(pm.getCategory(i));
                            peerInfo.setVisible(true);
                            showPeerInfo();
                        }
                        break;
                    }
                }
            }
        });
    }
}
