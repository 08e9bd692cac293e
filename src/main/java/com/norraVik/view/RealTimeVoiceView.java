/*
 * Drives the calling screen of a real-time voice call through three states: outgoing wait (0),
 * incoming ring (1) and not calling (2). setCallState stores the state in the shared voice state
 * object and switches button and layout visibility. For the two ringing states it also starts a
 * call monitor thread, and it arms or cancels a 40 second auto-cancel timer. onCallButtonClick
 * maps the stored state to the message sent out, and updateNetworkState and updateSignalState turn
 * the other side's network reports into icons and hints. attachActivity must run before the view
 * is shown, because it supplies rtvManager and registers the call-state listener.
 */
package com.norraVik.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivityNavigator;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.RealTimeVoiceActivity;
import com.norraVik.listener.CallStateListener;
import com.norraVik.misc.Logger2;
import com.norraVik.processPM.RealTimeVoicePM;
import com.norraVik.processPM.UserInfoPM;
import com.norraVik.realTimeVoice.RealTimeVoiceState;
import com.norraVik.viewData.TalkerViewData;
import com.norraVik.widget.dialog.ShareDialogBase;
import com.norraVik.widget.dialog.ShareDialogBuilder;

import java.util.Timer;

public class RealTimeVoiceView extends BaseView
{
    Button cancelCallButton = null;                                    // 取消呼叫按钮
    TextView callHintText = null;                                    // 呼叫等待提示
    ImageView headImage = null;                                        // 头像
    private TextView nameText = null;                                // 人物名称
    private LinearLayout receiveCallLayout = null;                    // 接听布局
    Button acceptButton = null;                                        // 接听呼叫按钮
    Button refuseButton = null;                                        // 挂断呼叫按钮
    RelativeLayout quickReplyLayout = null;                            // 快速回复的布局
    ImageView headBackImage0 = null;                                // 头像图片
    ImageView headBackImage1 = null;                                // 头像图片
    Button backButton = null;                                        // 回到界面按钮
    Button finishButton = null;                                        // 结束通话按钮
    private TextView micText = null;                                    // 麦的字
    private TextView muteText = null;                                    // mute的字
    RelativeLayout phoneMicLayout = null;                            // 语音布局
    RelativeLayout phoneMuteLayout = null;                            // 切换手机，耳机
    private ImageView micImage = null;                                // 麦
    private ImageView muteImage = null;                                // 耳机，手机
    private ImageView signalHeadImage1 = null;                        // 头像
    private ImageView signalHeadImage2 = null;                        // 信号图片
    private ImageView networkBgImage = null;                        // 网络升序图片，如果为错误网络，直接隐藏
    private ImageView signalTopImage = null;                        // 接通后的表
    private TextView signalTopHintText = null;                        // 接通后信号状态
    TextView signalHintText = null;                                    // 通话时间
    private RelativeLayout voipCallLayout = null;                    // VOIP情况下，接通后的表的布局;

    /**
     * Local call state, kept apart from rtvManager; it starts at 2 and checkRecordPermission sets
     * it to 0, so that check runs at most once.
     */
    int callState = 2; // 本界面的通话状态

    private ShareDialogBase permissionDialog = null;                // 权限弹框
    boolean hasPermission = false;
    boolean isCallConnected = false;
    /**
     * True while setCallState is in state 0 or 1; cleared by state 2 and by
     * unregisterCallListener.
     */
    boolean isInCall = false;
    /**
     * Starts as an empty string rather than null, so setTalkerId can call equals on it.
     */
    String talkerId = "";
    TalkerViewData talker = null;
    RealTimeVoiceActivity activity = null;
    RealTimeVoiceState rtvManager = null;
    /**
     * Holds at most one pending auto-cancel; updateTimer creates it only when it is null and sets
     * it back to null after cancelling.
     */
    private Timer autoCancelTimer = null;                            // 自动挂断
    Handler handler = null;
    Timer timer = null;
    NetworkStateNotifier networkMonitor = null;
    private CallStateListener callStateListener = null;

    /**
     * The network notifier and the message handler are built here, before any activity is
     * attached, so they exist for the whole life of the view; the handler passes its messages to
     * RtvHandlerCallback.
     */
    public RealTimeVoiceView()
    {
        super();

        this.setLayoutResource(R.layout.rtv_calling);
        this.networkMonitor = new NetworkStateNotifier(this);
        this.handler = new Handler(new RtvHandlerCallback(this));
    }

    /**
     * Attaching right after construction sets activity and rtvManager, which onShow and
     * setCallState read.
     */
    public static RealTimeVoiceView create(BaseActivity activity)
    {
        RealTimeVoiceView insance = new RealTimeVoiceView();
        insance.attachActivity(activity);
        return insance;
    }

    @Override
    public void onShow()
    {
        super.onShow();
        // Message 12 is sent on every show; message 13 is added only while the stored state is -1.
        RealTimeVoicePM pRes = RealTimeVoicePM.create(12);
        this.activity.sendMessage(pRes);

        if (this.rtvManager.getState() == -1)
        {
            pRes = RealTimeVoicePM.create(13);
            this.activity.sendMessage(pRes);
        }

        Logger2.info("RealtimeView onShow m_isCalled =" + this.rtvManager.isCalled());
        // 对方状态，主动呼叫，接听按钮
        if (this.rtvManager.getState() == 1)
        {
            // In the ringing state the accept button is disabled when rtvManager reports isCalled
            // and enabled otherwise; other states leave the button as it is.
            if (this.rtvManager.isCalled())
            {
                this.acceptButton.setEnabled(false);
            } else
            {
                this.acceptButton.setEnabled(true);
            }
        }
    }

    public void setTalkerId(String talkerId)
    {
        // A repeated id returns early, so no new TalkerViewData is built and no second type 0
        // user-info request is sent; a new id replaces talker and asks the back process for that
        // talker's info.
        if (!this.talkerId.equals(talkerId))
        {
            this.talker = new TalkerViewData(talkerId);
            this.talkerId = talkerId;
        } else
        {
            return;
        }

        UserInfoPM pRes = UserInfoPM.create(0, talkerId);
        this.activity.sendToBackProcess(pRes);
    }

    public void setCallState(int callState)
    {
        // Values outside 0 to 2 are ignored entirely, leaving the views, rtvManager and the timer
        // unchanged.
        if (callState < 0 || callState > 2)
        {
            return;
        }

        if (callState == 1)
        {
            callHintText.setText(activity.getResources().getString(R.string.rtv_name));
        }

        // The new state is stored in rtvManager before the views switch, so code that reads
        // getState, such as onCallButtonClick, sees it at once.
        rtvManager.setState(callState);

        switch (callState)
        {
            case 0: // 呼叫等待
                this.receiveCallLayout.setVisibility(View.GONE);
                this.backButton.setVisibility(View.GONE);
                this.finishButton.setVisibility(View.GONE);
                this.cancelCallButton.setVisibility(View.VISIBLE);
                isInCall = true;
                // Each entry into state 0 or 1 starts another CallMonitorThread bound to this
                // view.
                this.startMonitor();
                activity.getMainApp().getRealTimeVoiceState().setState(0);
                break;
            case 1: // 对方呼叫
                this.cancelCallButton.setVisibility(View.GONE);
                this.backButton.setVisibility(View.GONE);
                this.finishButton.setVisibility(View.GONE);
                this.quickReplyLayout.setVisibility(View.VISIBLE);
                this.receiveCallLayout.setVisibility(View.VISIBLE);
                isInCall = true;
                this.startMonitor();
                activity.getMainApp().getRealTimeVoiceState().setState(1);
                // When isCalled is set, accept is disabled and the pressed answer drawable is
                // shown with the connecting hint; otherwise only the caller-name hint is shown.
                if (this.rtvManager.isCalled())
                {
                    this.acceptButton.setEnabled(false);
                    this.acceptButton.setBackgroundResource(R.drawable.answerpress);
                    this.callHintText.setText(R.string.rtv_connecting);
                } else
                {
                    this.callHintText.setText(R.string.rtv_name);
                }
                break;
            case 2: // 非呼叫状态
                this.cancelCallButton.setVisibility(View.GONE);
                this.receiveCallLayout.setVisibility(View.GONE);
                this.quickReplyLayout.setVisibility(View.INVISIBLE);
                this.backButton.setVisibility(View.VISIBLE);
                this.finishButton.setVisibility(View.VISIBLE);
                isInCall = false;
                activity.getMainApp().getRealTimeVoiceState().setState(2);

                // Leaving the call hides the VoIP signal layout and empties the call-time text, so
                // stale values are not shown next time.
                this.voipCallLayout.setVisibility(View.GONE);

                this.signalHintText.setText("");
                break;
        }

        // Runs for every accepted state: 0 arms the auto-cancel timer, while 1 and 2 cancel it.
        updateTimer(callState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // The return value is not kept; the lookups below read the rootView field.
        super.onCreateView(inflater, container, savedInstanceState);

        this.headImage = (ImageView) rootView.findViewById(R.id.head);
        this.nameText = (TextView) rootView.findViewById(R.id.name);
        this.cancelCallButton = (Button) rootView
                .findViewById(R.id.btn_cancel_calling);
        this.callHintText = (TextView) rootView.findViewById(R.id.tv_call_hint);
        this.receiveCallLayout = (LinearLayout) rootView
                .findViewById(R.id.receive_call);
        this.acceptButton = (Button) rootView.findViewById(R.id.btn_accept);
        this.refuseButton = (Button) rootView.findViewById(R.id.btn_refuse);
        this.headBackImage0 = (ImageView) rootView
                .findViewById(R.id.rtv_head_back0);
        this.headBackImage1 = (ImageView) rootView
                .findViewById(R.id.rtv_head_back1);
        this.backButton = (Button) rootView.findViewById(R.id.btn_back);
        this.finishButton = (Button) rootView.findViewById(R.id.btn_finish);
        this.micText = (TextView) rootView.findViewById(R.id.textview_mic);
        this.micImage = (ImageView) rootView.findViewById(R.id.image_mic);
        this.muteText = (TextView) rootView.findViewById(R.id.textview_mute);
        this.muteImage = (ImageView) rootView.findViewById(R.id.image_mute);
        this.networkBgImage = (ImageView) rootView
                .findViewById(R.id.network_bg);
        this.phoneMicLayout = (RelativeLayout) rootView
                .findViewById(R.id.layout_phone_mic);
        this.signalHintText = (TextView) rootView
                .findViewById(R.id.tv_signal_hint);
        this.signalHeadImage1 = (ImageView) rootView
                .findViewById(R.id.image_signal_head1);
        this.signalHeadImage2 = (ImageView) rootView
                .findViewById(R.id.image_signal_head2);
        this.phoneMuteLayout = (RelativeLayout) rootView
                .findViewById(R.id.layout_phone_mute);
        this.signalTopImage = (ImageView) rootView
                .findViewById(R.id.image_signal_top);
        this.voipCallLayout = (RelativeLayout) rootView
                .findViewById(R.id.layout_voip_call);
        this.signalTopHintText = (TextView) rootView
                .findViewById(R.id.image_signal_top_hint);
        this.quickReplyLayout = (RelativeLayout) rootView
                .findViewById(R.id.layout_quick_reply);

        // 监听器绑定
        RtvClickListener clickListener = new RtvClickListener(this);
        // A single shared RtvClickListener instance is set on all eight clickable views.
        this.cancelCallButton.setOnClickListener(clickListener);
        this.acceptButton.setOnClickListener(clickListener);
        this.refuseButton.setOnClickListener(clickListener);
        this.finishButton.setOnClickListener(clickListener);
        this.backButton.setOnClickListener(clickListener);
        this.phoneMicLayout.setOnClickListener(clickListener);
        this.phoneMuteLayout.setOnClickListener(clickListener);
        this.quickReplyLayout.setOnClickListener(clickListener);

        this.rootView.setBackgroundResource(R.drawable.rtv_bg);

        return rootView;
    }

    @Override
    public void attachActivity(BaseActivity activity)
    {
        if (this.activity != activity)
        {
            // When the activity changes, the listener registered through the old activity's app is
            // removed first, so the notifier stops calling into this view through it. The first
            // attach skips this because callStateListener is still null.
            if (this.callStateListener != null)
            {
                this.activity.getMainApp().getCallStateNotifier().removeListener(this.callStateListener);
            }
            this.activity = (RealTimeVoiceActivity) activity;
            // rtvManager comes from the new activity's app, a fresh RtvCallStateListener is
            // registered there, and the base class is informed last.
            this.rtvManager = this.activity.getMainApp().getRealTimeVoiceState();

            this.callStateListener = new RtvCallStateListener(this);
            this.activity.getMainApp().getCallStateNotifier().addListener(this.callStateListener);

            super.attachActivity(activity);
        }
    }

    final void updateHeadAndName()
    {
        // With no talker, or a talker with neither a head path nor a head URL, the default
        // cc_chamfer image and an empty name are shown; the name is set only on the path where a
        // head is loaded.
        if (this.talker == null)
        {
            this.headImage.setImageResource(R.drawable.cc_chamfer);
            this.nameText.setText("");
            return;
        }

        if (this.talker.getHeadPath() != null || this.talker.getHeadUrl() != null)
        {
            this.talker.loadHead(this.activity, new TalkerHeadLoadCallback(this),
                    this.headImage, 1);
            this.nameText.setText(this.talker.getName());
        } else
        {
            this.headImage.setImageResource(R.drawable.cc_chamfer);
            this.nameText.setText("");
        }

    }

    /*
     * 检测录音权限
     */
    public void checkRecordPermission()
    {
        int nowState = rtvManager.getState();
        // Runs only while the stored state is 0 or 1 and the local callState is still 2. Setting
        // callState to 0 below turns any later call into a no-op. Both call buttons are disabled
        // and shown with their pressed drawables while the check runs.
        if ((nowState == 1 || nowState == 0) && this.callState == 2)
        {
            this.acceptButton.setEnabled(false);
            this.acceptButton.setBackgroundResource(R.drawable.answerpress);
            this.refuseButton.setEnabled(false);
            this.refuseButton.setBackgroundResource(R.drawable.hanguppress);

            this.callState = 0;
            long freeSize = activity.getMainApp().getStorageInfo().getFreeSize();
            Logger2.info("realTimeVoice rtv checkPermission _freeSize = "
                    + freeSize);

            // If the storage info reports a free size below 1024, message 5 carrying true goes to
            // the handler and no permission request is made. Otherwise rtvManager asks for record
            // permission and reports back through RecordPermissionCallback.
            if (freeSize < 1024)
            {
                handler.obtainMessage(5, Boolean.valueOf(true)).sendToTarget();
            } else
            {
                rtvManager.requestRecordPermission(activity, new RecordPermissionCallback(this));
            }
        }
    }

    /*
     * 呼叫按钮
     */
    final void onCallButtonClick()
    {
        // The stored state chooses the action. State 2 sends message 1 for talkerId, resets the
        // voice call manager and leaves the screen. State 0 sends the call-state message with VoIP
        // off, and state 1 sends message 7 for talkerId. Any other state does nothing.
        if (rtvManager.getState() == 2)
        {
            RealTimeVoicePM pRes = RealTimeVoicePM.create(1);
            pRes.setHashKey(talkerId);
            this.activity.sendMessage(pRes);

            this.activity.getMainApp().getVoiceCallMgr().reset();
            // 直接finishView
            finishView();
        } else if (rtvManager.getState() == 0)
        {
            this.sendCallState(false);
        } else if (rtvManager.getState() == 1)
        {
            RealTimeVoicePM pRes = RealTimeVoicePM.create(7);
            pRes.setHashKey(talkerId);
            activity.sendMessage(pRes);
        }
    }

    /*
     * 没有权限弹框
     */
    final void showNoPermissionDialog()
    {
        // A new dialog is built only when none exists or the last one is no longer showing, so
        // repeated calls never stack dialogs.
        if (this.permissionDialog == null || !permissionDialog.isShowing())
        {
            this.permissionDialog = new ShareDialogBuilder(this.activity)
                    .setStyle(0).setMessage(R.string.has_no_permission_to_record)
                    .setPositiveButton(R.string.settings, new PermissionSettingsListener(this))
                    .setNegativeButton(R.string.cancel, new PermissionCancelListener(this)).show();
        }
    }

    /*
     * 设置MIC状态
     */
    private void setMicState(boolean show)
    {
        // The icon and the label colour always change together: true picks the on pair, false the
        // off pair.
        if (show)
        {
            this.micImage.setImageResource(R.drawable.mic_on);
            this.micText.setTextColor(activity.getResources().getColor(R.color.font_btn_on));
        } else
        {
            this.micImage.setImageResource(R.drawable.mic_off);
            this.micText.setTextColor(activity.getResources().getColor(R.color.font_btn_off));
        }
    }

    /*
     * 设置MUTE状态
     */
    private void setMuteState(boolean show)
    {
        if (show)
        {
            this.muteImage.setImageResource(R.drawable.mute_on);
            this.muteText.setTextColor(activity.getResources().getColor(R.color.font_btn_on));
        } else
        {
            this.muteImage.setImageResource(R.drawable.mute_off);
            this.muteText.setTextColor(activity.getResources().getColor(R.color.font_btn_off));
        }
    }

    /*
     * 显示信号提示
     */
    private void showSignalHint(String text, int s)
    {
        // The hint becomes visible at once. A nonzero s is passed to activity.postDelayed as the
        // delay before SignalHintHideTask runs, while 0 leaves the hint shown.
        this.signalHintText.setVisibility(View.VISIBLE);
        this.signalHintText.setText(text);
        if (s != 0)
        {
            activity.postDelayed(new SignalHintHideTask(this), s);
        }
    }

    /*
     * 呼叫等待时的自动挂断定时器
     */
    public void updateTimer(int callState)
    {
        switch (callState)
        {
            case 0: // 本次呼叫
                // State 0 arms one java.util.Timer whose AutoCancelTask fires once after 40 * 1000
                // = 40000 ms. While that timer is pending, repeated calls do not arm another. The
                // task runs on the timer's own thread, not the UI thread.
                if (this.autoCancelTimer == null)
                {
                    this.autoCancelTimer = new Timer();
                    this.autoCancelTimer.schedule(new AutoCancelTask(this), 40 * 1000);
                }
                break;
            default:
                // Any other state cancels the pending timer and drops it, so the next state 0
                // starts a fresh 40 second countdown.
                if (this.autoCancelTimer != null)
                {
                    this.autoCancelTimer.cancel();
                    this.autoCancelTimer = null;
                }
                break;
        }
    }

    /**
     * @param state   对方当前网络状态
     * @param canSend 是否能发自已的网络状态
     */
    private void updateNetworkState(int state, boolean canSend)
    {
        int iconId = R.drawable.rtv_state0;
        int strId = R.string.rtv_netword_hint0;
        // 255 is logged as an error but is still handled below together with the 11 to 30 range.
        if (state == 255)
        {
            Logger2.error("RealTimeVoiceViewgetOppRtvRes 255!");
        }

        // Values 1 to 6 count as phone signal: the other side's network icon is hidden, the phone
        // icon and background are shown, and updateSignalState picks the image. Values 0,
        // negatives, 7 to 10 and 31 to 254 change nothing.
        if ((state >= 1) && (state <= 6))// 电话信号
        {
            this.signalHeadImage2.setVisibility(View.GONE); // 对方信号图片
            this.signalHeadImage1.setVisibility(View.VISIBLE);
            this.networkBgImage.setVisibility(View.VISIBLE);
            this.updateSignalState(state, canSend);
        } else if (((state > 10) && (state <= 30))
                || (state == 255))
        {
            this.signalHeadImage2.setVisibility(View.VISIBLE);
            this.signalHeadImage1.setVisibility(View.GONE);
            this.networkBgImage.setVisibility(View.GONE);
            // Subtracting 10 maps 11 to 30 onto 1 to 20. For example, 23 becomes 13 and selects
            // rtv_state2 with hint 2. 255 stays as it is and falls into the lowest group.
            state = (state == 255) ? state : state
                    - 10;

            // With canSend false the visibility switch above still happens, but the top icon and
            // hint keep their old values.
            if (!canSend)
            {
                return;
            }

            switch (state)
            {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 255:
                    iconId = R.drawable.rtv_state0;
                    strId = R.string.rtv_netword_hint0;
                    // Only the lowest level reports 6 to the network notifier; the middle and high
                    // levels report nothing.
                    networkMonitor.updateState(6);
                    break;
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                    iconId = R.drawable.rtv_state1;
                    strId = R.string.rtv_netword_hint1;
                    break;
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                    iconId = R.drawable.rtv_state2;
                    strId = R.string.rtv_netword_hint2;
                    break;
                default:
                    iconId = R.drawable.rtv_state0;
                    strId = R.string.rtv_netword_hint0;
                    networkMonitor.updateState(6);
                    break;
            }
            this.signalTopImage.setImageResource(iconId);
            this.signalTopHintText.setText(this.activity.getResources().getString(strId));
        }
    }

    /**
     * @param state   对方的状态
     */
    private void updateSignalState(int state, boolean canSend)
    {
        // With canSend true the top icon and hint are set; otherwise only the phone head icon
        // changes. Levels 0, 1, 2 and 6 are the lowest and report 6 or 2 to the notifier. 3 and 4
        // are the middle level, 5 the highest, and any other value is ignored.
        switch (state)
        {
            case 0:
            case 1:
            case 2:
            case 6:
                if (canSend)
                {
                    this.signalTopImage.setImageResource(R.drawable.rtv_state0);
                    this.signalTopHintText
                            .setText(activity.getResources().getString(R.string.rtv_netword_hint0));
                    networkMonitor.updateState(6);
                } else
                {
                    this.signalHeadImage1
                            .setImageResource(R.drawable.rtv_state0);
                    networkMonitor.updateState(2);
                }
                break;
            case 3:
            case 4:
                if (canSend)
                {
                    this.signalTopImage.setImageResource(R.drawable.rtv_state1);
                    this.signalTopHintText
                            .setText(activity.getResources().getString(R.string.rtv_netword_hint1));
                } else
                {
                    this.signalHeadImage1
                            .setImageResource(R.drawable.rtv_state1);
                }
                break;
            case 5:
                if (canSend)
                {
                    this.signalTopImage.setImageResource(R.drawable.rtv_state2);
                    this.signalTopHintText
                            .setText(activity.getResources().getString(R.string.rtv_netword_hint2));
                } else
                {
                    this.signalHeadImage1
                            .setImageResource(R.drawable.rtv_state2);
                }
                break;
            default:
                break;
        }
    }

    /*
     * 发送当前state状态message，发送给对方，CON时不使用本函数
     */
    private void sendCallState(boolean canUseVoip)
    {
        // Message 14 carries the VoIP flag and talkerId; onCallButtonClick sends it with false
        // while an outgoing call is waiting.
        RealTimeVoicePM pRes = RealTimeVoicePM.create(14);
        pRes.setCanUseVoip(canUseVoip);
        pRes.setHashKey(this.talkerId);

        this.activity.sendMessage(pRes);
    }

    private void startMonitor()
    {
        CallMonitorThread monitor = new CallMonitorThread(this);
        monitor.start();
    }

    public void unregisterCallListener()
    {
        // Clears isInCall and removes the listener; setting the field to null means neither
        // attachActivity nor a second call removes it again.
        this.isInCall = false;
        if (this.callStateListener != null)
        {
            this.activity.getMainApp().getCallStateNotifier().removeListener(this.callStateListener);
            this.callStateListener = null;
        }
    }

    public void finishView()
    {
        // With no return intent, page 2 is opened plainly, otherwise with that intent;
        // onBackPressed then closes the current screen.
        Intent intent = this.activity.getReturnIntent();
        if (intent == null)
        {
            ActivityNavigator.openPage(this.activity, 2);
        } else
        {
            ActivityNavigator.openPageWithIntent(this.activity, intent, 2);
        }
        this.activity.onBackPressed();
    }

    @Override
    protected void registerMessageHandler()
    {
        // Handlers for background message types 2 and 14 are registered directly on the activity.
        this.activity.registerBackgroundMsgHandler(2, new RtvType2Handler(this));
        this.activity.registerBackgroundMsgHandler(14, new RtvType14Handler(this));
    }
}
