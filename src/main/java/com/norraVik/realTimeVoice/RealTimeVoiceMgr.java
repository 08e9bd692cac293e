/*
 * Coordinates a single real-time voice, conference or video call inside the CoService process. It
 * holds the call's peer, channel, server lists, video room and state, drives the real-time audio
 * engine, and reports every change back as RealTimeVoicePM process messages. Requests arrive
 * through the handler for message id 14, registered in the constructor, where each sub-command
 * either sends a protocol packet, changes engine settings, or binds or unbinds a floating-window
 * service. A GSM listener pauses the engine while a phone call is active, and a 30-second timer
 * can end the call if the network stays down. endRtvCall unbinds the services, stores any
 * recording, releases the engine and resets the fields to -1 or null.
 */
package com.norraVik.realTimeVoice;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import com.zallarix.audio.manager.AudioRequest;
import com.zallarix.iminc.R;
import com.zallarix.video.core.VideoEngineService;
import com.norraVik.core.CoService;
import com.norraVik.core.FileManager;
import com.norraVik.core.FloatButtonService;
import com.norraVik.core.FloatListener;
import com.norraVik.core.FloatManager;
import com.norraVik.core.NotifyDispatcher;
import com.norraVik.misc.FileUtils;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.MiscConstants;
import com.norraVik.misc.PhoneUtil;
import com.norraVik.misc.TimeUtil;
import com.norraVik.misc.voice.AudioPlayer;
import com.norraVik.net.NetWorkStateMgr;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objmgr.NotificationMgr;
import com.norraVik.objmgr.VideoFloatListener;
import com.norraVik.objmgr.VideoFloatService;
import com.norraVik.processPM.RealTimeVoicePM;
import com.norraVik.protocol.GetSpecialAccount;
import com.norraVik.protocol.RealTimeVoiceProtocol;
import com.norraVik.protocol.RtvChannelProtocol;
import com.norraVik.protocol.videocall.VideoCallCreateProtocol;
import com.norraVik.protocol.videocall.VideoCallDeleteProtocol;
import com.norraVik.protocol.videocall.VideoCallJoinProtocol;
import com.norraVik.protocol.videocall.VideoCallRejectProtocol;
import com.norraVik.viewData.RTVRecordItemData;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fields are read and written from the message handler, from the service-connection and binder
 * callbacks, and from the net-down Timer thread.
 */
public class RealTimeVoiceMgr {

    /**
     * 电话状态监听器
     */
    private PhoneUtil phoneStateListener = null;

    /**
     * 对方id
     */
    private int peerId = -1;

    /**
     * 当前通话类型
     */
    private int callType = -1;

    /**
     * 当前状态
     */
    private int callState = -1;

    /**
     * Within this class it is only ever set to -1, here and in resetParams; getHoldState exposes
     * it to callers.
     */
    private int holdState = -1;

    /**
     * Set to true only when a phone call starts while callState is 2 and the engine call has been
     * stopped; cleared when the phone goes idle or in unregisterCallListeners.
     */
    private boolean callingMute = false; // 电话来了是否需要静音

    /**
     * The net-down task reads this flag when it fires, so clearing it with
     * setNetDownTimerActive(false) stops the call from ending even though the Timer itself is not
     * cancelled.
     */
    private boolean netDownTimerActive = false; // 网络中断定时器是否开启

    /*语音通信的channelId*/
    private int channelId = -1;

    /**
     * Server address list for the audio engine; sendEngineParams uses only index 0, together with
     * index 0 of rtvPortList.
     */
    private String[] rtvIpList;

    /**
     * Must be at least as long as the portion of rtvIpList that is used; only index 0 is ever
     * read.
     */
    private int[] rtvPortList;

    /*语音通信的channel*/
    private String channelKey = null;

    /*语音通信的质量*/
    private int qualityLevel = -1;

    /*语音通信的带宽*/
    private int bitRate = -1;

    /*timer for network down*/
    private Timer netDownTimer = null;

    /*rtv float service binder*/
    private FloatManager floatBinder;

    /*Rtv float listener*/
    private FloatListener rtvFloatCallback;
    /**
     * Created lazily by sub-command 23 and cleared in its onServiceDisconnected callback.
     */
    private ServiceConnection rtvFloatConnection;
    /**
     * Becomes true when bindService accepts the request, before onServiceConnected has delivered
     * floatBinder, so floatBinder can still be null while this is true.
     */
    private boolean rtvFloatBound;
    /**
     * Remembers the last requested visibility so onServiceConnected can apply it after the
     * asynchronous bind completes.
     */
    private boolean floatVisible = false;

    /**
     * The default 3 falls into the default branch of the switch in sendEngineParams, so
     * audioQuality is 1 until setAudioVersion passes 0 or 1.
     */
    private byte audioVersion = 3;

    /*videoCall*/
    private boolean videoServiceBound; // video Service is bound

    /**
     * Binder callback handed to the video float service; it is rebuilt on each bindVideoFloat and
     * cleared on unbind or disconnect.
     */
    private FloatListener videoFloatCallback;

    private ServiceConnection videoConnection;
    private VideoFloatListener videoFloatBinder;
    /**
     * A room id other than -1 sends the net-down timeout of a type 2 call down the video branch.
     */
    private int videoRoomId = -1;
    private String videoIp = null;
    private int videoPort = -1;

    /**
     * Set by sub-command 25 and cleared by sub-command 26 and unbindServices; changeTypeAndState
     * binds the video float once type 2 reaches state 2 while this is still true.
     */
    private boolean videoFloatRequested = false; // 标记界面可见后显示该界面

    /**
     * Non-null only while a recording started by sub-command 32 is in progress; saveCallRecord
     * stores it and then clears it.
     */
    private String callRecordPath = null; // 当前通话录音存储路径

    /**
     * Held only for callers through the getter and setter; resetParams clears it at the end of
     * each call.
     */
    private WindowManager.LayoutParams layoutParams;

    /**
     * The three intents are built once here and reused for every start, stop and bind.
     */
    private Intent floatIntent;
    private Intent videoFloatIntent;
    private Intent videoEngineIntent;

    @SuppressLint("HandlerLeak")
    public RealTimeVoiceMgr() {
        // The handler is registered before the intents are built; CoService.getInstance() must
        // already be available because it also serves as the intents' Context.
        registerMessageHandler();

        floatIntent = new Intent(CoService.getInstance(), FloatButtonService.class);
        videoFloatIntent = new Intent(CoService.getInstance(), VideoFloatService.class);
        videoEngineIntent = new Intent(CoService.getInstance(), VideoEngineService.class);
    }

    /**
     * These values are only forwarded to the engine later by sendEngineParams; resetParams returns
     * them to null and -1.
     */
    public void setChannelParams(String channelKey, int qualityLevel, int bitRate) {
        this.channelKey = channelKey;
        this.qualityLevel = qualityLevel;
        this.bitRate = bitRate;
    }

    /**
     * The ip and port stored here are passed to the video float service in onServiceConnected,
     * together with the own uid and peerId.
     */
    public void saveVideoParams(int videoRoomId, String videoIp, int videoPort) {
        Logger2.wtf("debugTest", "TMX RealTimeVoiceMgr(saveVideoParams) : vid=" + videoRoomId + " videoIp=" + videoIp + " videoPort=" + videoPort);
        this.videoRoomId = videoRoomId;
        this.videoIp = videoIp;
        this.videoPort = videoPort;
    }

    public void setAudioVersion(byte audioVersion) {
        Logger2.info("realTimeVoice ", "audioVersion = " + audioVersion);
        this.audioVersion = audioVersion;
    }

    public FloatManager getFloatBinder() {
        return this.floatBinder;
    }

    public void setPeerId(int peerId) {
        this.peerId = peerId;
    }

    public int getPeerId() {
        return peerId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public int getChannelId() {
        return this.channelId;
    }

    public int getVideoRoomId() {
        return this.videoRoomId;
    }

    public void setVideoRoomId(int vroomId) {
        this.videoRoomId = vroomId;
    }

    public int getCallState() {
        return this.callState;
    }

    public boolean isCallingMute() {
        return this.callingMute;
    }

    public int getCallType() {
        return this.callType;
    }

    public void setNetDownTimerActive(boolean isExist) {
        this.netDownTimerActive = isExist;
    }

    /**
     * Any state other than -1 counts as in a call, including states 0 and 1 before the call
     * reaches state 2.
     */
    public boolean isInCall() {
        if (this.callState == -1) {
            return false;
        } else {
            return true;
        }
    }

    public void resetHoldState() {
        holdState = -1;
    }

    public int getHoldState() {
        return holdState;
    }

    /**
     * Both arrays are cloned, so later changes by the caller do not affect this manager; a null
     * argument throws NullPointerException at clone().
     */
    public void setRtvIpPortLists(String[] rtvIpList, int[] rtvPortList) {
        this.rtvIpList = rtvIpList.clone();
        this.rtvPortList = rtvPortList.clone();
    }

    /**
     * The speaker is switched on before the engine joins, and the network state is reported again
     * after startRtvCall has changed the call state.
     */
    public void startVoiceInVideo() {
        Logger2.wtf("debugTest", "TMX RealTimeVoiceMgr(startVoiceInVideo) : ");
        CoService.getInstance().getRealTimeAudioEngine().switchSpeaker(true);
        startRtvCall();
        CoService.getInstance().getRealTimeAudioEngine().reportNetworkState();
    }

    /**
     * The order matters: prepareRtvCall switches the audio mode and may move the state to 2,
     * sendEngineParams then joins the channel, and sendCommand passes the recording path, which is
     * null unless sub-command 32 started a recording.
     */
    public void startRtvCall() {
        prepareRtvCall();
        sendEngineParams();
        CoService.getInstance().getRealTimeAudioEngine().sendCommand(this.callRecordPath, this.channelId);
    }


    /**
     * The ring is stopped and notification 3 is cancelled for every call type; only the state
     * change below is limited to type 1.
     */
    public void prepareRtvCall() {
        CoService.getInstance().getVoiceVibrateManager().switchToCallMode();
        CoService.getInstance().getVoiceVibrateManager().stopRing();
        NotificationMgr.cancelNotifyWithExtra(CoService.getInstance(), 3, null);

        // Type and state are read through the manager held by CoService, not through this.
        RealTimeVoiceMgr rtvMgr = CoService.getInstance().getRealTimeVoiceMgr();
        // Only a type 1 call in state 0 or 1 moves to state 2 and posts sub-command 7; calls of
        // type 0 or 2 keep their current state here.
        if (rtvMgr.getCallType() == 1
                && (rtvMgr.getCallState() == 1 || rtvMgr.getCallState() == 0)) {

            rtvMgr.changeTypeAndState(rtvMgr.getCallType(), 2);
            CoService.getInstance().getRealTimeAudioEngine().reportNetworkState();

            RealTimeVoicePM process = RealTimeVoicePM.createForSubCmd(7);
            CoService.getInstance().postProcessMessage(process);
        }
    }

    public void sendEngineParams() {
        // Without server lists, for example after resetParams has cleared them, nothing is sent to
        // the engine and startRtvCall continues straight to sendCommand.
        if (rtvIpList == null || rtvPortList == null) {
            Logger2.error("realTimeVoice ", "mRTVIpList == null || mRTVPortList == null");
            return;
        }

        int networkType = NetWorkStateMgr.getCurrentNetType();
        String uid = Integer.toString(CoService.getInstance().getMsgKeyHolder().userId);
        int sessionId = 0;
        // The session id is the peer id only for type 0; conference and video calls send 0.
        if (this.callType == 0) {
            sessionId = this.peerId;
        }

        // The request's audio version is forced to 0 for type 1, but audioQuality below is chosen
        // from the stored audioVersion; for example, type 1 with audioVersion 3 sends version 0
        // with quality 1.
        int audioVersionReal = this.audioVersion;
        if (this.callType == 1) {
            audioVersionReal = 0;
        }
        AudioRequest request = new AudioRequest();
        request.setAudioVersion(audioVersionReal);
        int audioQuality;
        switch (audioVersion) {
            case 0:
            case 1:
                audioQuality = 0;
                break;
            default:
                audioQuality = 1;
        }
        request.setAudioQuality(audioQuality);
        request.setNetworkType(networkType);
        request.setSessionId(sessionId);
        request.setUid(Integer.parseInt(uid));
        request.setChannelKey(this.channelKey);
        request.setChannelId(this.channelId);

        request.setQualityLevel(this.qualityLevel);
        request.setBitRate(this.bitRate);
        // Only the first server and port are used; an empty array throws
        // ArrayIndexOutOfBoundsException here.
        request.setServerIp(rtvIpList[0]);
        request.setServerPort(rtvPortList[0]);
        CoService.getInstance().getRealTimeAudioEngine().linkServerAndJoinChannel(request);
    }

    /**
     * 停止语音通讯
     */
    public void endRtvCall() {
        // 解绑悬浮窗服务
        unbindServices();

        // The video engine service is stopped on every call end, whatever the call type.
        if (videoEngineIntent != null) {
            CoService.getInstance().stopService(videoEngineIntent);
        }

        // The recording must be saved before releaseRtvResources and resetParams, because it
        // queries the engine with the current channelId and reads callRecordPath, and resetParams
        // sets both back to -1 and null.
        saveCallRecord();

        // 关闭引擎，取消监听器
        releaseRtvResources();

        // Repeats the ring stop after the engine has been released and normal mode restored.
        CoService.getInstance().getVoiceVibrateManager().stopRing();

        // 重置参数
        resetParams();
    }

    /**
     * A row is inserted only when a path is set and queryAudioParam for the current channel
     * returns 0; the path is cleared in every case, so a second call does nothing.
     */
    private void saveCallRecord() {
        Logger2.wtf("realTimeVoice ", "测试 RealTimeVoiceMgr(stopRtvCall) : mRTVCallRecordPath=" + callRecordPath);
        if (!TextUtils.isEmpty(callRecordPath)
                && CoService.getInstance().getRealTimeAudioEngine().queryAudioParam(channelId) == 0) {
            int duration = AudioPlayer.getAudioDuration(CoService.getInstance(), callRecordPath);
            String name = FileUtils.getFileName(callRecordPath);
            CoService.getInstance().getDatabaseManager().getChatObjTable().insert(CoService.getInstance().getMsgKeyHolder().userId,
                    callRecordPath, duration, name);
        }
        callRecordPath = null;
    }

    /*发送通话结果消息*/
    public void sendCallResult(int maxLimit, String label) {
        // Sub-command 2 goes out through sendProcessMessageImmediate, while most other replies in
        // this class use postProcessMessage.
        RealTimeVoicePM callResult = RealTimeVoicePM.createForSubCmd(2);
        callResult.setMaxLimit(maxLimit);
        callResult.setLabel(label);
        CoService.getInstance().sendProcessMessageImmediate(callResult);
    }

    public void sendCallErrorMsg(byte errorType, String userInfo) {
        // The error message always carries a maxLimit of 1500, with the error type in byte 16 and
        // the text in the label.
        RealTimeVoicePM callErrorMsg = RealTimeVoicePM.createForSubCmd(30);
        callErrorMsg.setMaxLimit(1500);
        callErrorMsg.setByte16(errorType);
        callErrorMsg.setLabel(userInfo);
        CoService.getInstance().postProcessMessage(callErrorMsg);
    }

    /**
     * 释放语音通讯资源
     */
    protected void releaseRtvResources() {
        // unregisterCallListeners runs before stopCall, so a call that a phone call had paused is
        // restarted there and then stopped here.
        NotificationMgr.cancelNotifyWithExtra(CoService.getInstance(), 3, null);
        // 取消GSM监听器
        unregisterCallListeners();
        // 通知引擎停止通讯，关闭引擎
        CoService.getInstance().getRealTimeAudioEngine().stopCall(channelId);
        CoService.getInstance().getRealTimeAudioEngine().releaseTimer();
        CoService.getInstance().getVoiceVibrateManager().restoreNormalMode();
    }

    /**
     * 重置参数
     */
    protected void resetParams() {
        // changeTypeAndState(-1, -1) posts a sub-command 4 message, so the listeners learn that
        // the call has ended before the fields are cleared.
        Logger2.info("realTimeVoice ", "RealTimeVoiceMgr(resetParams) : rtvMgr reset");
        CoService.getInstance().getRealTimeAudioEngine().resetState();

        // 状态置空
        changeTypeAndState(-1, -1);

        // 取消定时器
        cancelNetDownTimer();

        peerId = -1;
        callType = -1;
        callState = -1;
        holdState = -1;
        callingMute = false;
        netDownTimerActive = false;
        channelId = -1;
        rtvIpList = null;
        rtvPortList = null;
        channelKey = null;
        qualityLevel = -1;
        bitRate = -1;
        callRecordPath = null;
        layoutParams = null;
    }

    /**
     * Every type or state change is broadcast as sub-command 4, with the type in index 8 and the
     * state in callState.
     */
    public void changeTypeAndState(int type, int state) {
        callType = type;
        callState = state;

        RealTimeVoicePM process = RealTimeVoicePM.createForSubCmd(4);
        process.setIndex8(callType);
        process.setCallState(callState);
        CoService.getInstance().postProcessMessage(process);

        Logger2.info("VIDEO_CALL", "RealTimeVoiceMgr(changeTypeAndState) : mIsBindVideoService = " + videoServiceBound);
        // This covers a sub-command 25 that arrived before the call was connected: the video float
        // is bound at the moment a type 2 call reaches state 2.
        if (callType == 2 && callState == 2 && videoFloatRequested
                && !this.videoServiceBound) {
            bindVideoFloat();
        }
    }

    /**
     * The own uid is keyed with prefix 99 and any other uid with prefix 0.
     */
    public String getDisplayName(int uid) {
        if (uid == CoService.getInstance().getMsgKeyHolder().userId) {
            return BaseChatObject.makeHashKey(99, uid);
        } else {
            return BaseChatObject.makeHashKey(0, uid);
        }
    }

    /**
     * Each hash key is reduced to its id by BaseChatObject.parseHashId, and the order of the input
     * list is kept.
     */
    private ArrayList<Integer> convertToIds(ArrayList<String> hashKeyList) {
        ArrayList<Integer> uidList = new ArrayList<Integer>();
        for (String hashKey : hashKeyList) {
            uidList.add(BaseChatObject.parseHashId(hashKey));
        }

        return uidList;
    }


    /*发送音视频通信请求*/
    public void sendRtvRequest(String json) {
        // The JSON text is carried in the label of a sub-command 9 message.
        RealTimeVoicePM getCallState = RealTimeVoicePM.createForSubCmd(9);
        getCallState.setLabel(json);
        CoService.getInstance().postProcessMessage(getCallState);
    }

    /**
     * The callback reads callState and callingMute when it fires, so it always sees the current
     * call, not the one active at registration.
     */
    public void registerGsmListener() {
        phoneStateListener = PhoneUtil.getInstance();
        phoneStateListener.addListener(new PhoneUtil.PhoneStateCallback() {

            @Override
            public void onPhoneStateChanged(int _callingState, String phoneNumber) {
                Logger2.debug("realTimeVoice ", "RealTimeVoiceMgr onGSMChangeCallingState ,m_state=" + callState+" m_isCallingMute = "+callingMute+ ",_callingState=" + _callingState);
                // While the phone rings or is off hook, a call in state 2 stops the engine once,
                // since callingMute guards against repeats; state 1 stops the ring, and state 0
                // calls stopRealTimeVoice.
                if (_callingState == TelephonyManager.CALL_STATE_OFFHOOK || _callingState == TelephonyManager.CALL_STATE_RINGING) {
                    //voice call
                    if (callState == 2) {
                        if (!callingMute) {
                            CoService.getInstance().getRealTimeAudioEngine().stopCall(channelId);
                            callingMute = true;
                        }
                    } else if (callState == 1) {
                        CoService.getInstance().getVoiceVibrateManager().stopRing();
                    } else if (callState == 0) {
                        CoService.getInstance().getVoiceVibrateManager().stopRealTimeVoice();
                    }

                    // The phone state sent to the server is 2 for ringing and 3 for off hook.
                    byte phoneState = 2;
                    if (_callingState == TelephonyManager.CALL_STATE_OFFHOOK) {
                        phoneState = 3;
                    }

                    RealTimeVoiceProtocol.sendPhoneState(CoService.getInstance(), phoneState);
                } else if (_callingState == TelephonyManager.CALL_STATE_IDLE && callingMute) {
                    //重连
                    if (callState == 2) {
                        // The idle branch runs only after callingMute was set, and it resumes
                        // whatever fits the current state: rejoin the engine in state 2, restart
                        // the voice tone in state 0, or ring again in state 1.
                        startRtvCall();
                    } else if (callState == 0) {
                        CoService.getInstance().getVoiceVibrateManager().startRealTimeVoice(0);
                    } else if (callState == 1) {
                        CoService.getInstance().getVoiceVibrateManager().startRing();
                    }
                    // State 0 is reported, and the flag is cleared so that a later idle event does
                    // not resume the call a second time.
                    RealTimeVoiceProtocol.sendPhoneState(CoService.getInstance(), (byte) 0);
                    callingMute = false;
                }
            }
        });
        // Listening starts only after the callback has been added, so the first state event
        // already reaches it.
        phoneStateListener.startCallListening(CoService.getInstance());
    }


    /**
     * 取消各监听器
     */
    private void unregisterCallListeners() {
        // 取消GSM监听器
        if (phoneStateListener != null) {
            phoneStateListener.stopCallListening();
        }

        // If a phone call had paused the engine, it is started again before the flag is cleared;
        // releaseRtvResources stops it right afterwards with stopCall.
        if (callingMute) {
            startRtvCall();
            callingMute = false;
        }
    }

    /**
     * 取消网络断开检测定时器
     */
    public void cancelNetDownTimer() {
        // The active flag is cleared only when a timer exists, so a flag set by
        // setNetDownTimerActive stays as it is when there is no timer to cancel.
        if (netDownTimer != null) {
            netDownTimer.cancel();
            netDownTimer = null;
            netDownTimerActive = false;
        }
    }

    /*unbind Rtv and video float service*/
    private void unbindServices() {
        // Unbinding the voice float also resets floatVisible, so a later sub-command 23 starts
        // with a fresh bind.
        if (rtvFloatBound) {
            CoService.getInstance().unbindService(rtvFloatConnection);
            rtvFloatBound = false;
            floatVisible = false;
        }
        // The video float is told it was dismissed before it is unbound; a RemoteException is only
        // logged, and unbinding and clearing the fields still go ahead.
        if (videoServiceBound) {
            try {
                if (videoFloatBinder != null) {
                    videoFloatBinder.onDismissed();
                }
            } catch (RemoteException e) {
                Logger2.error("VIDEO_CALL", e);
            }
            if (videoConnection != null) {
                CoService.getInstance().unbindService(videoConnection);
            }
            videoServiceBound = false;
            videoFloatRequested = false;
            videoConnection = null;
            videoFloatBinder = null;
            videoFloatCallback = null;
        }
    }

    /**
     * start a timer to detect network state after net down 30 seconds later.
     */
    public void startNetDownTimer() {
        // Cancelling first leaves at most one pending task, so after it the null check below
        // always passes.
        cancelNetDownTimer();
        if (netDownTimer == null) {
            netDownTimerActive = true;
            netDownTimer = new Timer();
            netDownTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    Logger2.debug("realTimeVoice rtv startTimerWhenNetDown "
                            + "m_isExistNetDownTimer=" + netDownTimerActive
                            + ",m_channelID =" + channelId
                            + " roomId " + videoRoomId
                            + " m_state = " + callState);
                    // The task runs on the Timer thread 30 seconds later and acts only if the flag
                    // is still set and the network is still reported down at that moment.
                    if (netDownTimerActive && CoService.getInstance().getNetWorkStateMgr().isNetworkDown()) {
                        // A type 2 call with a room posts option 6 and ends without a call result;
                        // otherwise a call with a channel ends and sends a call result with
                        // maxLimit 1500. With neither a room nor a channel, nothing happens.
                        if (callType == 2
                                && videoRoomId != -1) {
                            CoService.getInstance().postProcessMessage(RealTimeVoicePM.createWithOption((byte) 6));
                            endRtvCall();
                            netDownTimer = null;
                        } else if (channelId != -1) {
                            endRtvCall();
                            netDownTimer = null;
                            sendCallResult(1500, null);
                        }
                    }
                }
            }, 30000L);
        }
    }

    /*start videoEngineService*/
    public void startVideoEngineService() {
        // Started separately from endRtvCall, which stops the same intent at the end of every
        // call.
        Logger2.info("VIDEO_CALL", "start videoEngineService");
        if (videoEngineIntent != null) {
            CoService.getInstance().startService(videoEngineIntent);
        }
    }

    /**
     * The guard avoids creating a second connection while one bind is still outstanding.
     */
    private void bindVideoFloat() {
        Logger2.info("VIDEO_CALL", "RealTimeVoiceMgr(showVideoFloat) : " + videoServiceBound);
        if (!videoServiceBound) {
            videoFloatCallback = new FloatListener.Stub() {
                @Override
                public void onFloatChanged() throws RemoteException {
                    // The float's change callback reports the current type and state as
                    // sub-command 26.
                    RealTimeVoicePM change = RealTimeVoicePM.createForSubCmd(26);
                    change.setIndex8(getCallType());
                    change.setCallState(getCallState());
                    Logger2.info("VIDEO_CALL", "RealTimeVoiceMgr(onFloatCallback) : getCurrentType()=" + getCallType() + " getCurrentState()=" + getCallState());
                    CoService.getInstance().postProcessMessage(change);

                }
            };

            videoConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // Once connected, the callback is registered and the float receives the own
                    // uid, peerId and the video ip and port saved by saveVideoParams.
                    videoFloatBinder = VideoFloatListener.Stub.asInterface(service);
                    try {
                        videoFloatBinder.registerCallback(videoFloatCallback);
                        videoFloatBinder.onFloatUpdated(CoService.getInstance().getMsgKeyHolder().userId, peerId, videoIp, videoPort);
                    } catch (RemoteException e) {
                        Logger2.error("realTimeVoice ", e);
                    }

                    Logger2.info("VIDEO_CALL", "RealTimeVoiceMgr(onServiceConnected) : ");
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // A disconnect clears every video float field, so a later sub-command 25 or
                    // changeTypeAndState can bind again.
                    Logger2.error("VIDEO_CALL", "RealTimeVoiceMgr(onServiceDisconnected) : ");
                    videoFloatCallback = null;
                    videoConnection = null;
                    videoFloatBinder = null;
                    videoServiceBound = false;
                }
            };

            // The flag is the result of bindService, which means the bind was accepted, not that
            // onServiceConnected has run yet.
            videoServiceBound = CoService.getInstance().bindService(videoFloatIntent, videoConnection, Context.BIND_AUTO_CREATE);
            Logger2.info("VIDEO_CALL", "RealTimeVoiceMgr(onActivityMsg) : bindService=" + videoServiceBound);
        }
    }

    /**
     * Each message is decoded from its Bundle and dispatched on its sub-command; InfoLog collects
     * details and is logged at the end, except when case 8 returns early.
     */
    public void registerMessageHandler() {
        /*process message*/
        CoService.getInstance().registerMsgHandler(14, new NotifyDispatcher.NotifyCallback() {

            @Override
            public void onMessage(Message msg) {
                RealTimeVoicePM message = RealTimeVoicePM.fromBundle(msg.getData());
                int cmd = message.getSubCMD();
                String InfoLog = "realTimeVoice RealtimevoiceMgr cmd=" + cmd;

                switch (cmd) {
                    case 0: {
                        //改变麦克风状态
                        boolean isMute = message.isMuted();
                        // The engine mute always changes; the server is told only for a type 1
                        // call in state 2 with a channel, sending 0 when muted and 1 when unmuted.
                        CoService.getInstance().getRealTimeAudioEngine().switchMute(isMute, channelId);
                        if (channelId != -1 && callState == 2 && callType == 1) {
                            RtvChannelProtocol.sendSetOpt(CoService.getInstance(), channelId, isMute ? (byte) 0 : (byte) 1);
                        }
                        break;
                    }
                    case 3: {
                        boolean isSpeaker = message.isSpeakerOn();
                        CoService.getInstance().getRealTimeAudioEngine().switchSpeaker(isSpeaker);
                        break;
                    }

                    // The reply carries only the state, not the type; getCallState() here calls
                    // the outer method even though the local variable has the same name.
                    case 4: {
                        //返回通讯状态
                        RealTimeVoicePM getCallState = RealTimeVoicePM.createForSubCmd(4);
                        getCallState.setCallState(getCallState());
                        CoService.getInstance().postProcessMessage(getCallState);
                        break;
                    }

                    // Decides from type and opt whether the call ends locally. For example, type 0
                    // with opt 1 sends the operate packet and keeps the call, while type 1 with
                    // opt 3 leaves the channel and ends it.
                    case 5: {
                        boolean needClose = true;
                        byte opt = message.getByte15();

                        InfoLog = InfoLog + ",channelID=" + channelId
                                + ",mType=" + callType
                                + ",opt=" + opt;

                        if (callType == 0) {
                            RealTimeVoiceProtocol.sendOperate(CoService.getInstance(), opt, channelId, (byte) 3);
                            // For type 0, only opt 2 or 3 ends the call; any other opt only sends
                            // the operate packet.
                            if (opt != 3 && opt != 2) {
                                needClose = false;
                            }
                        } else if (callType == 1) {
                            switch (opt) {
                                case 1:
                                    //同意
                                    RtvChannelProtocol.sendJoinChannel(CoService.getInstance(), channelId);
                                    needClose = false;
                                    break;
                                case 2:
                                    //拒绝
                                    if (callState == 0) {
                                        RtvChannelProtocol.sendCloseChannel(CoService.getInstance(), channelId);
                                    } else if (callState == 2) {
                                        ArrayList<Integer> userInfoList = new ArrayList<Integer>();
                                        userInfoList.add(CoService.getInstance().getMsgKeyHolder().userId);
                                        RtvChannelProtocol.sendUpdateMembers(CoService.getInstance(), channelId, (byte) 1, userInfoList);
                                    }
                                    break;
                                case 3:
                                    //退出
                                    RtvChannelProtocol.sendLeaveChannel(CoService.getInstance(), channelId);
                                    break;
                                default:
                                    needClose = false;
                                    break;
                            }
                        } else {
                            needClose = false;
                        }
                        if (needClose) {
                            endRtvCall();
                            sendCallResult(0, null);
                        }

                        // The test tone for opt 2 plays whatever the type, even when needClose was
                        // false.
                        if (opt == 2) {
                            CoService.getInstance().getVoiceVibrateManager().playTestTone();
                        }

                        break;
                    }

                    case 6: {
                        byte opt = message.getByte15();
                        ArrayList<String> hashKeyList = message.getStringList();
                        // The default key entry is removed before the keys are turned into ids, so
                        // it is never sent as a member.
                        hashKeyList.remove(MiscConstants.defaultKey);
                        InfoLog = InfoLog + ",opt = " + opt + ",hashKeyList=" + hashKeyList.toString();

                        RtvChannelProtocol.sendUpdateMembers(CoService.getInstance(), channelId, opt, convertToIds(hashKeyList));
                        break;
                    }

                    case 8: {
                        int refuseType = message.getIndex8();
                        int state = message.getCallState();
                        ArrayList<String> list = message.getStringList();
                        InfoLog += ", state = " + state + ",type=" + refuseType;

                        // Starting a call requires every id to be at -1 and a non-null list;
                        // otherwise the message is dropped without logging.
                        if (state == 0) {
                            if (callType != -1 || callState != -1 || list == null || channelId != -1) {
                                return;
                            }

                            // The state is set before the type dispatch, so a type 0 or 2 request
                            // with an empty first key returns with type and state already set and
                            // without starting the engine.
                            changeTypeAndState(refuseType, state);

                            list.remove(MiscConstants.defaultKey);
                            InfoLog += ",list=" + list.toString();

                            switch (refuseType) {
                                case 0: {
                                    // If the list is empty after the default key is removed,
                                    // get(0) throws IndexOutOfBoundsException.
                                    String hashKey = list.get(0);
                                    if (!TextUtils.isEmpty(hashKey)) {
                                        peerId = BaseChatObject.parseHashId(hashKey);
                                        RealTimeVoiceProtocol.requestCall(CoService.getInstance(), 2, BaseChatObject.parseHashId(hashKey), 3);
                                        CoService.getInstance().getVoiceVibrateManager().startRealTimeVoice(0);
                                        NotificationMgr.showRealtimeVoiceNotify(CoService.getInstance(), hashKey, state);
                                    } else {
                                        return;
                                    }
                                    break;
                                }
                                case 1: {
                                    ArrayList<Integer> invitedList = new ArrayList<Integer>();
                                    for (String id : list) {
                                        invitedList.add(BaseChatObject.parseHashId(id));
                                    }
                                    // The conference notification is keyed by the own uid with
                                    // prefix 0.
                                    String groupName = BaseChatObject.makeHashKey(0, CoService.getInstance().getMsgKeyHolder().userId);
                                    RtvChannelProtocol.sendInvite(CoService.getInstance(), invitedList, 3);
                                    CoService.getInstance().getVoiceVibrateManager().startRealTimeVoice(0);
                                    NotificationMgr.showConferenceVoiceNotify(CoService.getInstance(), groupName, state);
                                    break;
                                }
                                case 2: {
                                    String hashKey = list.get(0);
                                    if (!TextUtils.isEmpty(hashKey)) {
                                        peerId = BaseChatObject.parseHashId(hashKey);
                                        VideoCallCreateProtocol.sendCreate(CoService.getInstance(), peerId);
                                        CoService.getInstance().getVoiceVibrateManager().startRealTimeVoice(0);
                                        NotificationMgr.showVideoCallNotify(CoService.getInstance(), hashKey, state);
                                    } else {
                                        return;
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                            // The engine is started for every type that gets this far, including
                            // types that match no case.
                            CoService.getInstance().getRealTimeAudioEngine().startEngine(callType);
                        } else if (state == 1) {
                            // With no channel yet, the call ends with a refusal text: recall_2 for
                            // type 0 and recall_1 for the rest, and only type 1 also sends the
                            // text as a string command.
                            if (channelId == -1) {
                                String refuseStr = "";
                                if (refuseType == 0) {
                                    refuseStr = CoService.getInstance().getResources().getString(R.string.rtv_exception_please_recall_2);
                                } else {
                                    refuseStr = CoService.getInstance().getResources().getString(R.string.rtv_exception_please_recall_1);
                                }
                                if (refuseType == 1) {
                                    CoService.getInstance().sendStringCommand(refuseStr);
                                }
                                sendCallResult(0, refuseStr);

                                endRtvCall();
                            } else {
                                // With a channel already assigned, only a type 0 call asks the
                                // server whether the channel still exists; other types do nothing.
                                if (refuseType == 0) {
                                    RealTimeVoiceProtocol.sendCheckExist(CoService.getInstance(), channelId);
                                }
                            }
                        }
                        break;
                    }

                    case 10: {
                        RealTimeAudioEngine engine = CoService.getInstance().getRealTimeAudioEngine();
                        // The reply reports the engine's speaker and mute flags and the current
                        // recording path, which may be null.
                        RealTimeVoicePM getMode = RealTimeVoicePM.createForSubCmd(10);
                        getMode.setSpeakerOn(engine.isSpeakerOn() ? true : false);
                        getMode.setMuted(engine.isMuted() ? true : false);
                        getMode.setRecordPath(callRecordPath);
                        CoService.getInstance().postProcessMessage(getMode);
                        Logger2.info("VIDEO_CALL", "RealTimeVoiceMgr(onActivityMsg) : isLoudSpeaker() = " + engine.isSpeakerOn() + " isMute() = " + engine.isMuted());
                        break;
                    }

                    case 16: {
                        // Sub-commands 16 to 19 only forward their fields to GetSpecialAccount
                        // requests and do not touch the call state.
                        GetSpecialAccount.requestSession(CoService.getInstance());
                        break;
                    }

                    case 17: {
                        GetSpecialAccount.requestAccountInfo(CoService.getInstance(), message.getValue24(), message.getByte25(), message.getByte26());
                        break;
                    }

                    case 18: {
                        GetSpecialAccount.requestUidList(CoService.getInstance(), 1, Collections.singletonList(message.getIndex8()));
                        break;
                    }

                    case 19: {
                        GetSpecialAccount.requestSpecialAccount(CoService.getInstance());
                        break;
                    }

                    case 22:
                        Logger2.info("realTimeVoice ", "TMX RealTimeVoiceMgr(onActivityMsg) : SUB_HIDE_RTV_FLOAT" + rtvFloatBound);
                        // The hidden state is stored even when no float is bound, so a bind
                        // started later applies it in onServiceConnected.
                        floatVisible = false;
                        if (rtvFloatBound) {
                            try {
                                if (floatBinder != null) {
                                    floatBinder.setVisible(false);
                                }
                            } catch (RemoteException e) {
                                Logger2.error("realTimeVoice ", e);
                            }
                        }
                        break;

                    case 23:
                        Logger2.info("realTimeVoice ", "RealTimeVoiceMgr(onActivityMsg) : SUB_SHOW_RTV_FLOAT");
                        floatVisible = true;
                        try {
                            // If already bound, only the visibility changes; otherwise a new bind
                            // is made, but only while a call is active.
                            if (rtvFloatBound) {
                                if (floatBinder != null) {
                                    floatBinder.setVisible(true);
                                }
                            } else if (RealTimeVoiceMgr.this.callState != -1) {
                                rtvFloatCallback = new FloatListener.Stub() {
                                    @Override
                                    public void onFloatChanged() throws RemoteException {
                                        Logger2.wtf("realTimeVoice ", "TMX RealTimeVoiceMgr(onFloatCallback) : ");
                                        // The voice float's change callback reports the state and
                                        // type as sub-command 22.
                                        RealTimeVoicePM change = RealTimeVoicePM.createForSubCmd(22);
                                        change.setCallState(getCallState());
                                        change.setIndex8(callType);
                                        CoService.getInstance().postProcessMessage(change);
                                    }
                                };
                                rtvFloatConnection = new ServiceConnection() {
                                    @Override
                                    public void onServiceConnected(ComponentName name, IBinder service) {
                                        Logger2.info("realTimeVoice ", "TMX RealTimeVoiceMgr(onServiceConnected) : " + floatVisible);
                                        floatBinder = FloatManager.Stub.asInterface(service);
                                        try {
                                            floatBinder.setListener(rtvFloatCallback);
                                            // The visibility is read when the connection
                                            // completes, so a sub-command 22 received during the
                                            // bind still hides the float.
                                            floatBinder.setVisible(floatVisible);
                                        } catch (RemoteException e) {
                                            Logger2.error("realTimeVoice ", e);
                                        }
                                    }

                                    @Override
                                    public void onServiceDisconnected(ComponentName name) {
                                        Logger2.error("realTimeVoice ", "TMX RealTimeVoiceMgr(onServiceDisconnected) : ");
                                        floatBinder = null;
                                        RealTimeVoiceMgr.this.rtvFloatCallback = null;
                                        RealTimeVoiceMgr.this.rtvFloatConnection = null;
                                        rtvFloatBound = false;
                                    }
                                };
                                // The bound flag records whether bindService accepted the request;
                                // floatBinder stays null until onServiceConnected runs.
                                rtvFloatBound = CoService.getInstance().bindService(RealTimeVoiceMgr.this.floatIntent, RealTimeVoiceMgr.this.rtvFloatConnection, Context.BIND_AUTO_CREATE);
                            }
                        } catch (RemoteException e) {
                            Logger2.error("realTimeVoice ", e);
                        }
                        break;

                    case 24: {
                        int rate = message.getIndex8();
                        Logger2.info("realTimeVoice ", "RealTimeVoiceMgr(onActivityMsg) : RealTimeVoicePM rate=" + rate);
                        // The rate taken from index 8 is passed directly to resetClient.
                        CoService.getInstance().getRealTimeAudioEngine().resetClient(rate);
                        break;
                    }

                    case 25:
                        Logger2.info("VIDEO_CALL", "TMX RealTimeVoiceMgr(onActivityMsg) : SUB_VC_SHOW_FLOAT");
                        // The request is stored; if the call has not reached state 2,
                        // changeTypeAndState binds the video float later.
                        videoFloatRequested = true;
                        if (callState == 2) {
                            bindVideoFloat();
                        }
                        break;

                    case 26: {
                        // Unlike unbindServices, this does not call onDismissed and leaves the
                        // connection fields set; bindVideoFloat replaces them on the next bind.
                        videoFloatRequested = false;
                        Logger2.info("VIDEO_CALL", "TMX RealTimeVoiceMgr(onActivityMsg) : mIsBindVideoService=" + videoServiceBound);
                        if (videoServiceBound) {
                            CoService.getInstance().unbindService(videoConnection);
                            videoServiceBound = false;
                        }
                        break;
                    }

                    case 28: {
                        byte opt = message.getByte17();

                        // In state 1, opt 0 joins the room and stops the sound and opt 2 rejects
                        // and ends; in state 0 or 2, opt 1 or 3 deletes the room and ends. Any
                        // other combination is ignored.
                        if (callState == 1) {
                            switch (opt) {
                                case 0:
                                    VideoCallJoinProtocol.sendJoin(videoRoomId);
                                    CoService.getInstance().stopSound();
                                    break;
                                case 2:
                                    VideoCallRejectProtocol.sendReject(videoRoomId);
                                    endRtvCall();
                                    break;
                                default:
                                    break;
                            }
                        } else if (callState == 0 || callState == 2) {
                            switch (opt) {
                                case 1:
                                case 3:
                                    VideoCallDeleteProtocol.sendDelete(videoRoomId);
                                    endRtvCall();
                                    break;
                                default:
                                    break;
                            }
                        }

                        break;
                    }

                    case 32: {
                        boolean isSave = message.isRecording();
                        Logger2.wtf("realTimeVoice ", "测试 RealTimeVoiceMgr(onActivityMsg) : isRecord=" + isSave);
                        // When recording starts, the file name is the first three characters of
                        // the given name, or of the unknown-name string, plus a timestamp; for
                        // example "abcdef" becomes "abc-" followed by 14 digits and ".mp3".
                        if (isSave) {
                            String destName = message.getRecordName();
                            String name = TextUtils.isEmpty(destName) ? CoService.getInstance().getStringResource(R.string.unknown_name) : destName;
                            if (name.length() > 3) {
                                name = name.substring(0, 3);
                            }
                            String time = TimeUtil.formatTime(TimeUtil.getElapsedSeconds(), "yyyyMMddHHmmss");
                            name = name + "-" + time + ".mp3";

                            // The file goes in the U_RECORD_CALL folder from FileManager, and the
                            // engine receives the path for the current channel.
                            callRecordPath = CoService.getInstance().getFileManager().getPath("U_RECORD_CALL") + File.separator + name;
                            Logger2.wtf("realTimeVoice ", "RealTimeVoiceMgr(onActivityMsg) : path=" + callRecordPath);
                            CoService.getInstance().getRealTimeAudioEngine().sendCommand(callRecordPath, channelId);
                        } else {
                            // Stopping a recording stores it through saveCallRecord, which also
                            // clears the path.
                            saveCallRecord();
                        }
                        break;
                    }

                    case 33: {
                        int uid = CoService.getInstance().getMsgKeyHolder().userId;
                        ArrayList<RTVRecordItemData> tmpDataList = CoService.getInstance().getDatabaseManager().getChatObjTable().queryByUser(uid);
                        Logger2.wtf("realTimeVoice ", "测试 RealTimeVoiceMgr(onActivityMsg) : tmpDataList=" + tmpDataList.toString());
                        // An empty result sends no reply at all, so the requester gets no message
                        // with a count of zero.
                        if (!tmpDataList.isEmpty()) {
                            RealTimeVoicePM process = RealTimeVoicePM.createForSubCmd(33);
                            process.setRecordItemCount(tmpDataList.size());
                            for (int i = 0; i < tmpDataList.size(); i++) {
                                process.setRecordItem(i, tmpDataList.get(i));
                            }
                            CoService.getInstance().postProcessMessage(process);
                        }
                        break;
                    }
                    case 34: {
                        String filePath = message.getRecordPath();
                        if (!TextUtils.isEmpty(filePath)) {
                            // The file is deleted first, then its row for the current user, both
                            // keyed by the same path.
                            FileManager.deleteFile(filePath);  // 删除录音文件
                            CoService.getInstance().getDatabaseManager().getChatObjTable().deleteByPath(CoService.getInstance().getMsgKeyHolder().userId, filePath);
                        }
                        break;
                    }
                    default:
                        break;
                }

                Logger2.verbose(InfoLog);
            }
        });
    }

    /**
     * Only stored here for other callers to read; resetParams sets it back to null when a call
     * ends.
     */
    public void setLayoutParams(WindowManager.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }

    public WindowManager.LayoutParams getLayoutParams() {
        return layoutParams;
    }
}
