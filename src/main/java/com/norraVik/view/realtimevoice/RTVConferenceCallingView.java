/*
 * Drives the screen of a real-time voice conference call. It reads call state from the manager it
 * gets from the activity's app, then shows either one inviter's avatar and name (state 1) or a
 * grid of members, and turns button presses into RealTimeVoicePM messages sent through the
 * activity. attachActivity must run before onCreateView, because it sets the activity, manager,
 * handler and listeners that view setup dereferences. Messages arriving on handlers 14, 42 and 2
 * update the mute, speaker and record flags, the signal icon, the meeting name, the speaking
 * members and the inviter's profile. A shared Handler receives the recording-dot ticks from a
 * Timer and the microphone check result; onDestroyState detaches all of this.
 */
package com.norraVik.view.realtimevoice;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.realtimevoice.RTVConferenceCallingActivity;
import com.norraVik.adapter.ConferenceMemberAdapter;
import com.norraVik.core.ListenerDispatcher.ListenerCallback;
import com.norraVik.loginstate.StateListener;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TipManager;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.processPM.RealTimeVoicePM;
import com.norraVik.processPM.SpeakingPM;
import com.norraVik.realTimeVoice.RealTimeVoiceStateManager;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.SettingItem;
import com.norraVik.viewData.TagViewData;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.WaveView;
import com.norraVik.widget.WaveViewController;
import com.norraVik.widget.list.JsEventListener;
import com.norraVik.widget.rtv.buttons.RTVBottomButtons;
import com.norraVik.widget.rtv.buttons.RTVButtonsListener;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class RTVConferenceCallingView extends BaseView {

    private ImageView backImageView = null;
    private GridView gridView = null;
    private TextView hintTv = null;
    private TextView callHintTv = null;
    private TextView nameTv = null;
    private ImageView signalImageView = null;
    private ImageView headImageView = null;
    private TextView signalHintTv = null;
    private Drawable dotDrawable = null;
    private RTVBottomButtons bottomButtons = null;
    private ConferenceMemberAdapter callingAdapter = null;


    /**
     * Local toggle states flipped by the bottom buttons; the status reply (subCMD 10 on handler
     * 14) overwrites them so they stay in step with the call.
     */
    private boolean isMute = false;
    private boolean isMic = false;
    private boolean isRecord = false;
    /**
     * Set by SpeakingPM subCMD 1 and shown in callHintTv; it is needed to open the feedback screen
     * when subCMD 2 arrives.
     */
    private String meetingName = null;
    /**
     * Null until attachActivity and again after onDestroyState; the timer task and permission
     * callback check it before posting.
     */
    private Handler handler = null;
    /**
     * Ticks once a second only while recording; replaced or cancelled in updateRecordTimer.
     */
    private Timer timer = null;
    private RealTimeVoiceStateManager rtvManager = null;
    /**
     * Only created in state 1, keyed by the manager's chat hash key, and filled in by the
     * ItemListMessage subCMD 3 branch.
     */
    private SettingItem memberViewData = null;
    private TipManager hintHelper = null;
    private RTVConferenceCallingActivity activity = null;
    private StateListener stateListener = null;

    public RTVConferenceCallingView() {
        this.setLayoutResId(R.layout.rtv_conference_calling);
    }

    /**
     * Attaching right away creates rtvManager, the handler and the listeners before onCreateView.
     * With the bare constructor, rtvManager stays null and onCreateView fails at setHideAlert.
     */
    public static RTVConferenceCallingView newInstance(BaseActivity activity) {
        final RTVConferenceCallingView instance = new RTVConferenceCallingView();
        instance.attachActivity(activity);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        // Reset here; the hang-up and reject paths set it to true before leaving.
        rtvManager.setHideAlert(false);

        this.backImageView = (ImageView) rootView.findViewById(R.id.backIv);// 退出按钮
        this.hintTv = (TextView) rootView.findViewById(R.id.tv_hint);
        this.nameTv = (TextView) rootView.findViewById(R.id.tv_name);
        this.headImageView = (ImageView) rootView.findViewById(R.id.iv_head);
        this.gridView = (GridView) rootView.findViewById(R.id.gv_list);
        this.signalImageView = (ImageView) rootView.findViewById(R.id.signalIv);//信号
        this.callHintTv = (TextView) rootView.findViewById(R.id.callHintTv);//提示
        this.signalHintTv = (TextView) rootView.findViewById(R.id.signalHintTv);// 连接提示
        this.bottomButtons = (RTVBottomButtons) rootView.findViewById(R.id.bottomButtons);
        WaveView waveView = (WaveView) rootView.findViewById(R.id.waveView);// 波纹
        WaveViewController waveViewController = new WaveViewController(waveView);
        waveViewController.start();

        // One shared drawable whose alpha the what-0 handler branch flips to blink the recording
        // dot.
        this.dotDrawable = ContextCompat.getDrawable(activity, R.drawable.dot_red);

        // init adapter
        this.callingAdapter = new ConferenceMemberAdapter(activity, this.gridView, this.rtvManager.getMemberList());
        this.gridView.setAdapter(this.callingAdapter);

        this.setListeners();
        // In state -1 the activity is closed at once, though the rest of setup still runs and the
        // view is still returned.
        if (rtvManager.getRTVState() == -1) {
            activity.backAndRelease();
        }

        this.updateViewVisibility();

        // Enter modes 2 and 0 keep every button disabled until the microphone check reports
        // available (handler what 1, arg1 1), which re-enables them.
        if (rtvManager.getEnterMode() == 2 || rtvManager.getEnterMode() == 0) {
            this.bottomButtons.setAllBtnEnable(false);
        }

        return rootView;
    }

    private void setListeners() {
        this.backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.backAndRelease();
            }
        });
        this.bottomButtons.setClickListener(new RTVButtonsListener() {
            @Override
            public void onMuteClick() {
                // The flag is flipped first, so subCmd 0 carries the new value; the user's own
                // tile then gets tag 3 when muted and 1 when not, and tip 3 appears only when
                // muting.
                isMute = !isMute;
                RealTimeVoicePM pm = RealTimeVoicePM.createForSubCmd(0);
                pm.setMuted(isMute);
                activity.sendMessage(pm);
                updateCallState(isMute);
                if (isMute) {
                    hintHelper.createTip(3).request();
                }
            }

            @Override
            public void onMicClick() {
                // Same toggle-then-send pattern with subCmd 3, but no tile changes; tip 4 appears
                // only when turning the speaker on.
                isMic = !isMic;
                RealTimeVoicePM pm = RealTimeVoicePM.createForSubCmd(3);
                pm.setSpeakerOn(isMic);
                activity.sendMessage(pm);
                if (isMic) {
                    hintHelper.createTip(4).request();
                }
            }

            @Override
            public void onHangUpClick() {
                //客户端挂电话的告警处理
                RealTimeVoicePM rtpm = RealTimeVoicePM.createForSubCmd(5);
                // Hang-up sends subCmd 5 with byte15 = 2 and sets hide-alert before leaving;
                // unlike reject, it does not call cleanAllData here.
                rtpm.setByte15((byte) 2);
                activity.sendMessage(rtpm);
                rtvManager.setHideAlert(true);
                activity.backAndRelease();
            }

            @Override
            public void onRecordClick() {
                // After the flip, subCmd 32 carries the new recording state. A name is attached
                // only when starting: in state 1 it is the inviter's display name, otherwise the
                // user's own, or "" if there is no user.
                isRecord = !isRecord;
                RealTimeVoicePM pm = RealTimeVoicePM.createForSubCmd(32);
                pm.setRecording(isRecord);
                if (isRecord) {
                    String chatKey = "";
                    if (rtvManager.getRTVState() == 1) {
                        // memberViewData is only created when attachActivity saw state 1, which
                        // this branch relies on.
                        chatKey = memberViewData.getDisplayName();
                    } else {
                        UserViewData user = activity.getMainApp().getEnterpriseData();
                        if (user != null) {
                            chatKey = user.getDisplayName();
                        }
                    }

                    pm.setRecordName(chatKey);
                    activity.showToastRes(R.string.local_record_file_will_save_in_setting);
                }
                activity.sendMessage(pm);
                // Starts the blink timer when recording began and stops it when it ended.
                updateRecordTimer();
            }

            @Override
            public void onAcceptClick() {
                // Network state 0 is treated as offline: only a toast is shown, and the accept
                // button stays enabled for another try.
                if (activity.getMainApp().getNetworkState().getState() == 0) {
                    activity.showToast(activity.getStringRes(R.string.fail_to_connect_net));
                } else {
                    RealTimeVoicePM pm = RealTimeVoicePM.createForSubCmd(5);
                    pm.setByte15((byte) 1);
                    activity.sendMessage(pm);
                    rtvManager.setInProgress(true);
                    // Disabling accept after the first success keeps a second subCmd 5 accept from
                    // being sent.
                    bottomButtons.setAcceptBtnEnable(false);
                    // Stream 0 is AudioManager.STREAM_VOICE_CALL, so the hardware volume keys
                    // control call volume.
                    activity.setVolumeControlStream(0);
                }
            }

            @Override
            public void onRejectClick() {
                //客户端挂电话的告警处理
                RealTimeVoicePM rtpm = RealTimeVoicePM.createForSubCmd(5);
                // Reject sends byte15 = 3 and also clears the manager's data before leaving.
                rtpm.setByte15((byte) 3);
                activity.sendMessage(rtpm);
                rtvManager.setHideAlert(true);
                rtvManager.cleanAllData();
                activity.backAndRelease(); //默认挂电话时，直接挂掉电话
            }
        });
    }

    /**
     * Finds the user's own tile by their key in the member list; if there is no user or no tile,
     * nothing happens. Code 1 is the same code the list listener sends for a changed row.
     */
    private void updateCallState(boolean mute) {
        //更新自己通话的状态
        UserViewData userViewData = activity.getMainApp().getEnterpriseData();
        if (userViewData != null) {
            TagViewData memberViewData = rtvManager.getMemberList().get(userViewData.getKey());
            if (memberViewData != null) {
                memberViewData.setTag(mute ? (byte) 3 : (byte) 1);
                callingAdapter.sendHandlerMessage(memberViewData.getKey(), 1);
            }
        }
    }

    /**
     * The old timer is always cancelled before a new one is made, so at most one ticks. With delay
     * 0 and period 1000 ms, each tick posts what 0, which shows the dot and hides it 300 ms later:
     * one blink per second.
     */
    private void updateRecordTimer() {
        if (this.isRecord) {
            if (this.timer != null) {
                this.timer.cancel();
            }
            this.timer = new Timer();
            this.timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's own thread, so UI work is posted to the
                    // handler; after onDestroyState the handler is null and ticks do nothing.
                    if (handler != null) {
                        handler.obtainMessage(0).sendToTarget();
                    }
                }
            }, 0, 1000);
        } else {
            if (this.timer != null) {
                this.timer.cancel();
            }
            this.timer = null;
        }
    }


    @Override
    public void refreshData() {
        // Only state 1 has a single inviter to show. An empty chat hash key closes the screen;
        // otherwise the item list for that key is requested, and any cached profile is drawn now.
        if (this.rtvManager.getRTVState() == 1) {
            String chatHashKey = this.rtvManager.getChatHashKey();
            if (TextUtils.isEmpty(chatHashKey)) {
                activity.backAndRelease();
            } else {
                ItemListMessage message = ItemListMessage.createWithText(5,
                        chatHashKey);
                this.activity.sendMessage(message);
                if (this.memberViewData != null) {
                    this.memberViewData.loadInto(this.activity, this.headImageView);
                    this.nameTv.setText(this.memberViewData.getDisplayName());
                }
            }
        }
    }

    @Override
    public void onResume() {
        RealTimeVoicePM pm = RealTimeVoicePM.createForSubCmd(22);
        this.activity.sendMessage(pm);
        super.onResume();
    }

    @Override
    public void onStop() {
        this.rtvManager.showFloatWindow(1);
        super.onStop();
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        // The identity check keeps a repeat attach of the same activity from registering listeners
        // a second time. The cast fails for any activity other than RTVConferenceCallingActivity.
        if (this.activity != activity) {
            this.activity = (RTVConferenceCallingActivity) activity;
            this.rtvManager = this.activity.getMainApp().getRealTimeVoice();
            //列表监听
            this.rtvManager.putItem("notify_rtv_calling_list", new JsEventListener() {
                @Override
                public void onToggle(boolean _isAll) {
                    if (callingAdapter != null) {
                        callingAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onEvent(int _event, int _argument, String _key) {
                    if (callingAdapter != null) {
                        callingAdapter.sendHandlerMessage(_key, 1);
                    }
                }
            });
            this.hintHelper = new TipManager(this.activity, new TipManager.TipListener() {

                @Override
                public void onShow(int _style, String _text) {
                    // Only style 0 tips are shown in hintTv; dismissal uses INVISIBLE, so the text
                    // keeps its layout space.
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
            // Network state changes: new state 0 raises tip 1 and state 3 dismisses the current
            // tip. Registered below and removed in onDestroyState.
            this.stateListener = new StateListener() {

                @Override
                public void onStateChanged(int _oldState, int _newState) {
                    Logger2.debug("realTimeVoice  OnStateChange  _oldState=" + _oldState + ", _newState=" + _newState);
                    if (hintHelper != null) {
                        if (_newState == 0) {
                            hintHelper.createTip(1).request();
                        } else if (_newState == 3) {
                            hintHelper.dismissCurrent();
                        }
                    }
                }
            };
            // This Handler is bound to the thread that calls attachActivity. what 0 blinks the
            // recording dot; what 1 carries the microphone check result in arg1 (1 = available, 2
            // = not).
            this.handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        case 0:
                            // Shows the dot at full alpha with 15 px padding, then clears it after
                            // 300 ms.
                            callHintTv.setCompoundDrawablePadding(15);
                            dotDrawable.setAlpha(255);
                            callHintTv.setCompoundDrawablesWithIntrinsicBounds(dotDrawable, null, null, null);
                            callHintTv.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dotDrawable.setAlpha(0);
                                    callHintTv.setCompoundDrawablesWithIntrinsicBounds(dotDrawable, null, null, null);
                                }
                            }, 300);
                            break;

                        case 1:
                            // Guards against a result arriving after onDestroyState has nulled the
                            // activity.
                            if (RTVConferenceCallingView.this.activity != null) {
                                switch (msg.arg1) { //检测到麦克风可用
                                    case 1:
                                        switch (rtvManager.getRTVState()) {
                                            case 0:
                                                // In state 0 every member key in the list is called
                                                // (1, 0); in state 1 the command is sent with (1, 1)
                                                // and no list.
                                                ArrayList<String> callingList = new ArrayList<String>(rtvManager.getMemberList().keys());
                                                rtvManager.sendMemberCallCommand(RTVConferenceCallingView.this.activity, 1, 0,
                                                        callingList);
                                                break;

                                            case 1:
                                                rtvManager.sendMemberCallCommand(RTVConferenceCallingView.this.activity, 1,
                                                        1, null);
                                                break;

                                            default:
                                                break;
                                        }
                                        bottomButtons.setAllBtnEnable(true);
                                        // msg.what is always 1 in this branch, so the enter mode
                                        // becomes 1 both when the microphone is available and when
                                        // it is not.
                                        rtvManager.setEnterMode(msg.what);
                                        break;
                                    case 2: //检测到麦克风不可以用
                                        // The microphone is unusable, so a permission dialog is
                                        // shown that ends by leaving the screen.
                                        checkPermissionAndExit();
                                        rtvManager.setEnterMode(msg.what);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                    }

                    return false;
                }
            });
            this.activity.getMainApp().getNetworkState().addListener(this.stateListener);
            // State 2 skips the microphone check, so its buttons are never disabled by enter mode
            // at this point.
            if (this.rtvManager.getRTVState() != 2) {
                //检测麦克风是否可用
                checkMicPermission();
            }
            // Created once, in state 1 only; the other states leave memberViewData null.
            if (this.rtvManager.getRTVState() == 1) {
                if (this.memberViewData == null) {
                    this.memberViewData = new SettingItem(this.rtvManager.getChatHashKey());
                }
            }
            // The base class is attached last, after every listener and the handler exist.
            super.attachActivity(activity);
        }
    }


    private void updateViewVisibility() {
        // Example: in state 1 the head and name show, the grid hides and buttons use layout 1; in
        // state 0 the grid shows with layout 0; only state 2 shows the signal icon and hint.
        this.headImageView.setVisibility((this.rtvManager.getRTVState() == 1) ? View.VISIBLE : View.GONE);
        this.gridView.setVisibility((this.rtvManager.getRTVState() == 1) ? View.GONE : View.VISIBLE);
        this.nameTv.setVisibility((this.rtvManager.getRTVState() == 1) ? View.VISIBLE : View.GONE);
        this.bottomButtons
                .setLayoutMode((this.rtvManager.getRTVState() == 1) ? 1
                        : 0);
        this.signalImageView.setVisibility((this.rtvManager.getRTVState() == 2) ? View.VISIBLE : View.GONE);
        this.signalHintTv
                .setVisibility((this.rtvManager.getRTVState() == 2) ? View.VISIBLE : View.GONE);
        hintTv.setVisibility(View.INVISIBLE);

        // States other than 0, 1 and 2 leave callHintTv's text unchanged.
        switch (this.rtvManager.getRTVState()) {
            case 0:
                this.callHintTv.setText(R.string.wait_other_join_conference);
                break;
            case 1:
                this.callHintTv.setText(R.string.invite_you_join_rtv_meeting);
                break;
            case 2:
                this.callHintTv.setText(R.string.rtv_connecting);
                break;
        }
    }

    private void checkMicPermission() {

        // Runs only in enter mode 2 and resets it to 0 first, so a second call does nothing until
        // the mode is set again.
        if (this.rtvManager.getEnterMode() == 2) {
            this.rtvManager.setEnterMode(0);
            long freeSize = activity.getMainApp().getPathManager().getAvailableSize();
            Logger2.debug("realTimeVoice rtv checkPermission _freeSize = " + freeSize);

            // At 1024 or more available, as returned by getAvailableSize, the record permission is
            // checked. Below that no recording is possible, so the microphone is reported as
            // available without a check.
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
                // The handler is already set here, since attachActivity creates it before calling
                // this method.
                handler.obtainMessage(1, 1, 0).sendToTarget(); //因为空间不够，不录音，所以不做录音检测
            }
        }
    }

    private void checkPermissionAndExit() {
        // If permission is denied, state 2 sends the hang-up code (byte15 = 2), state 1 the reject
        // code (3), and data is cleared. If granted, data is cleared only in state 0. Every result
        // leaves via backAndRelease.
        this.rtvManager.showRecordPermissionDialog(this.activity, new RealTimeVoiceStateManager.RecordPermissionCallback() {
            @Override
            public void onResult(boolean _hasPermission) {
                if (_hasPermission == false) {
                    if (rtvManager.getRTVState() == 2) {
                        RealTimeVoicePM pm = RealTimeVoicePM.createForSubCmd(5);
                        pm.setByte15((byte) 2);
                        activity.sendMessage(pm);
                    } else if (rtvManager.getRTVState() == 1) {
                        RealTimeVoicePM pm = RealTimeVoicePM.createForSubCmd(5);
                        pm.setByte15((byte) 3);
                        activity.sendMessage(pm);
                    }
                    rtvManager.cleanAllData();
                } else {
                    if (rtvManager.getRTVState() == 0) {
                        rtvManager.cleanAllData();
                    }
                }

                activity.backAndRelease();
            }

        });
    }

    /**
     * Signal levels 3 and 4 map to rtv_state2, 5 to rtv_state3, and any other value falls back to
     * rtv_state1.
     */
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

    @Override
    public void onDestroyState() {
        // The listener is removed before activity is nulled, because removal goes through the
        // activity's app.
        if (this.stateListener != null) {
            this.activity.getMainApp().getNetworkState().removeListener(this.stateListener);
            this.stateListener = null;
        }

        // The handler's what-1 branch checks activity for null, so results arriving after this
        // point are ignored.
        this.activity = null;
        this.rtvManager.getItemByKey("notify_rtv_calling_list");
        this.callingAdapter.release();
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        // Nulling the handler after cancelling the timer turns any task still running into a
        // no-op.
        this.handler = null;
        super.onDestroyState();
    }

    @Override
    protected void registerMessageHandler() {

        // Call-control messages. subCMD 2 opens feedback only in voice-feedback mode with a known
        // meeting name, then clears data and leaves. subCMD 7 changes the call state and redraws
        // the layout for it.
        this.activity.addMessageHandler(14, new ListenerCallback() {
            @Override
            public void onMessage(Message message) {
                RealTimeVoicePM pm = RealTimeVoicePM.fromBundle(message.getData());
                switch (pm.getSubCMD()) {
                    case 2:
                        if (activity.getMainApp().isVoiceFeedbackMode() && !TextUtils.isEmpty(meetingName)) {
                            ActivitySwitcher.openRTVFeedback(activity, 1, meetingName);
                        }
                        rtvManager.cleanAllData();
                        activity.backAndRelease();
                        break;

                    case 7:
                        activity.getMainApp().getRealTimeVoice().setRTVState(1, 2);
                        updateViewVisibility();
                        break;

                    case 8:
                        checkPermissionAndExit();
                        break;

                    case 9:
                        String tip = pm.getLabel();
                        // A null or empty label dismisses the current tip; otherwise it is toasted
                        // and tip 0 is shown, which onShow draws into hintTv.
                        if (tip == null || tip.equals("")) {//如果提供的显示内容为空
                            hintHelper.dismissCurrent();
                        } else {
                            activity.showToast(tip);
                            hintHelper.createTip(0).request();
                        }
                        break;

                    case 10:
                        // Status sync: local flags and button presses are overwritten from the
                        // message. Recording counts as on exactly when a record path is present,
                        // and the blink timer follows it.
                        isMute = pm.isMuted();
                        isMic = pm.isSpeakerOn();

                        bottomButtons.setIsMutePress(isMute);
                        bottomButtons.setIsMicPress(isMic);

                        updateCallState(isMute);
                        isRecord = TextUtils.isEmpty(pm.getRecordPath()) ? false : true;

                        updateRecordTimer();
                        bottomButtons.setIsRecordPress(isRecord);
                        break;
                }
            }
        });

        // Speaking messages. subCMD 0 updates the signal icon only in state 2. subCMD 1 replaces
        // callHintTv with the meeting name. subCMD 2 turns each speaking uid into a hash key with
        // type 0 and sends code 2 to that row.
        this.activity.addMessageHandler(42, new ListenerCallback() {
            @Override
            public void onMessage(Message message) {
                SpeakingPM pm = SpeakingPM.fromBundle(message.getData());

                switch (pm.getSubCMD()) {
                    case 0:
                        if (rtvManager.getRTVState() == 2) {
                            updateSignalIcon(pm.getSlotTwo());
                        }
                        break;
                    case 1:
                        meetingName = pm.getTag();
                        callHintTv.setText(meetingName);
                        break;
                    case 2:
                        int _count = pm.getSpeakingNumber();
                        for (int i = 0; i < _count; i++) {
                            String key = BaseChatObject.makeHashKey(0, pm.getSpeakingUid(i));
                            if (callingAdapter != null) {
                                callingAdapter.sendHandlerMessage(key, 2);
                            }
                        }
                        break;
                }
            }
        });

        // Looks for the inviter's key among the listed items. On subCMD 3 it copies the profile
        // fields and redraws the avatar and name; the inner break stops the scan at the first
        // match whatever the subCMD.
        this.activity.addMessageHandler(2, new ListenerCallback() {
            @Override
            public void onMessage(Message message) {
                ItemListMessage pm = ItemListMessage.fromBundle(message.getData());
                int count = pm.getCount();

                for (int i = 0; i < count; i++) {
                    String key = pm.getText(i);
                    if (memberViewData != null && memberViewData.getKey().equals(key)) {
                        switch (pm.getSubCMD()) {
                            case 3:
                                memberViewData.setTitle(pm.getTitle(i));
                                memberViewData.setNickname(pm.getNickname(i));
                                memberViewData.setThumbPath(pm.getThumbnail(i));
                                memberViewData.setAuthor(pm.getAuthor(i));
                                memberViewData.setDescription(pm.getDescription(i));
                                memberViewData.setGroupIndex(pm.getStyle(i));
                                memberViewData.setTitle3(pm.getCategory(i));
                                memberViewData.setVisible(true);

                                memberViewData.loadInto(RTVConferenceCallingView.this.activity, RTVConferenceCallingView.this.headImageView);
                                // The title from getDisplayTitle is shown here, while refreshData
                                // shows getDisplayName.
                                RTVConferenceCallingView.this.nameTv.setText(memberViewData.getDisplayTitle());
                                break;
                        }
                        break;
                    }
                }
            }


        });
    }
}
