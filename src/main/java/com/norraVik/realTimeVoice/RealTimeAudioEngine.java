/*
 * Drives the audio side of a real-time voice or video call through the shared voice engine and
 * receives the engine's callbacks as its listener. The usual order is startEngine to open a
 * session once, then linkServerAndJoinChannel with each request, then stopCall and resetState at
 * the end. Auth and heartbeat callbacks are handed to TmpHandler, which runs either the call-start
 * path or handleAuthFail, at most once per call, guarded by the handled flag. Mute and speaker
 * choices are stored in fields so they can be reapplied every time a request is linked. Frame,
 * message, result and int-data callbacks become process messages or network statistics.
 */
package com.norraVik.realTimeVoice;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zallarix.audio.manager.AudioController;
import com.zallarix.audio.manager.AudioRequest;
import com.zallarix.audio.manager.AudioSession;
import com.zallarix.audio.manager.VoiceEngineManager;
import com.zallarix.audio.manager.VoiceTypesDef;
import com.zallarix.iminc.R;
import com.norraVik.core.CoService;
import com.norraVik.core.MainApp;
import com.norraVik.misc.CallHelper;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.net.NetWorkStateMgr;
import com.norraVik.net.UdpVoiceNetwork;
import com.norraVik.processPM.RealTimeVoicePM;
import com.norraVik.processPM.SpeakingPM;
import com.norraVik.protocol.RtvChannelProtocol;
import com.norraVik.protocol.RealTimeVoiceProtocol;
import com.norraVik.protocol.videocall.VideoCallDeleteProtocol;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class RealTimeAudioEngine implements VoiceEngineManager.VoiceEventListener {

    //status
    private boolean muted = false;
    /**
     * Set once TmpHandler has finished a start or auth-failure message, so later auth or heartbeat
     * events in the same call are ignored until resetState clears it.
     */
    private boolean handled = false;
    private boolean speakerOn = false;
    private boolean callStarted = false;
    private boolean deviceReported = false;
    private boolean engineStarted = false;
    /**
     * Last speaking flag per uid, used by onFrame to report only changes. It is created on first
     * use and set back to null by resetState.
     */
    private HashList<Integer, Boolean> speakingStates = null;

    /**
     * Built with no Looper argument, so it uses the Looper of the thread that constructs this
     * engine, and its messages run on that thread.
     */
    private TmpHandler handler = new TmpHandler(this);
    //module
    private UdpVoiceNetwork netMonitor = new UdpVoiceNetwork(CoService.getInstance());
    private RealTimeVoiceTimer timer = new RealTimeVoiceTimer(CoService.getInstance());
    private AudioController audioClient = VoiceEngineManager.getInstance();

    /**
     * Registers a service state listener before attaching the application context, so a disconnect
     * that happens later is already handled.
     */
    public RealTimeAudioEngine() {
        audioClient.applyRoute(new VoiceEngineManager.ServiceStateListener() {
            @Override
            public void onConnected() {
                Logger2.info("rtv_dev", "RealTimeAudioEngine:OnAudioServiceConnected:22:");
            }

            @Override
            public void onDisconnected() {
                Logger2.info("rtv_dev", "RealTimeAudioEngine:OnAudioServiceDisconnected:28:");
                // After a disconnect, the context is attached again through the service instance
                // so the engine can be used again.
                audioClient.attachContext(CoService.getInstance());
            }
        });
        audioClient.attachContext(MainApp.getInstance().getApplicationContext());
    }

    /**
     * Before startEngine, routing goes through the vibrate manager. After it, the engine gets a
     * property set to the speaker or earpiece label.
     */
    public void switchSpeaker(boolean isSpeakerOn) {
        Logger2.debug("realTimeVoice ", "RealTimeAudioEngine audioClient switchSpeaker : " + isSpeakerOn);
        if (engineStarted) {
            audioClient.getProperty(VoiceTypesDef.typeCode24, isSpeakerOn ? VoiceTypesDef.speakerLabel : VoiceTypesDef.earpieceLabel);
        } else {
            CoService.getInstance().getVoiceVibrateManager().setSpeakerphone(isSpeakerOn);
        }
        // Saved even when routing is delayed, because linkServerAndJoinChannel calls this again
        // with the stored value.
        speakerOn = isSpeakerOn;
    }

    /**
     * The engine takes an enabled flag, so muting passes false. The value is stored so a later
     * link keeps the same mute state.
     */
    public void switchMute(boolean isMuted, int callType) {
        Logger2.debug("realTimeVoice ", "audioClient switchMute : " + isMuted);
        audioClient.setEnabled(isMuted ? false : true, callType);
        muted = isMuted;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isSpeakerOn() {
        return speakerOn;
    }

    public String getEngineInfo() {
        return timer.getElapsedText();
    }

    public void releaseTimer() {
        timer.stop();
        timer.clearElapsedText();
    }

    /**
     * Builds and applies a session only once; later calls do nothing until resetState clears
     * engineStarted. The numeric session settings are fixed values and do not depend on any
     * argument.
     */
    public void startEngine(int callTye) {
        if (!engineStarted) {
            AudioSession audioSession = new AudioSession();
            audioSession.setUserId(CoService.getInstance().getMsgKeyHolder().userId);
            audioSession.setAppName("inccc");
            audioSession.setMode(0);
            audioSession.setNatEnabled(1);
            audioSession.setCallType(callTye);
            audioSession.setFrameLength(20000);
            audioSession.setExtraParam("");
            audioSession.setFtpLog(CoService.getInstance().getFileManager().getPath("RTV_ENGINE_FTP_LOG"));
            audioSession.setHeartbeatNotifyTime(10000);
            audioClient.applyRouteChange(this, audioSession);
            // Set after the session is applied, which is what switches switchSpeaker from the
            // vibrate manager to the engine.
            engineStarted = true;
        }
    }

    /**
     * A null request does nothing. The first request per call is applied directly. Later ones
     * first make a getVolume call, logged as a pause, unless the call manager reports calling
     * mute, and then apply the request again. In both cases the network monitor gets the new
     * server details, and the stored mute and speaker settings are reapplied.
     */
    public void linkServerAndJoinChannel(AudioRequest audioRequest) {
        if (audioRequest != null) {
            RealTimeVoiceMgr callMgr = CoService.getInstance().getRealTimeVoiceMgr();
            if (!callStarted) {
                Logger2.info("realTimeVoice ", "RealTimeVoiceMgr(linkServerAndJoinChannel) : StartCall res=" + audioClient.applyRequest(audioRequest));
                callStarted = true;
            } else {
                if (!callMgr.isCallingMute()) {
                    Logger2.info("realTimeVoice ", "RealTimeVoiceMgr(linkServerAndJoinChannel) : PauseCall res=" + audioClient.getVolume(audioRequest.getCallType()));
                }
                Logger2.info("realTimeVoice ", "RealTimeVoiceMgr(linkServerAndJoinChannel) : ResumeCall res=" + audioClient.applyRequest(audioRequest));
            }

            netMonitor.setParams(audioRequest.getServerIp(), audioRequest.getServerPort(), String.valueOf(audioRequest.getUid())
                    , audioRequest.getChannelKey(), audioRequest.getNetworkType(), audioRequest.getChannelId()
                    , audioRequest.getSessionId(), audioRequest.getUid());

            // Reapplied after each request so a call that was joined again keeps the mute state
            // chosen earlier.
            audioClient.setEnabled(!muted, audioRequest.getCallType());
            switchSpeaker(speakerOn);
        }
    }

    /**
     * The getVolume call, logged as the stop, happens only if a request was applied in this call.
     * The getMode call, logged as the release, always happens.
     */
    public void stopCall(int callType) {
        if (callStarted) {
            Logger2.info("realTimeVoice ", "RealTimeVoiceMgr(resetRtvClient) StopCall: res=" + audioClient.getVolume(callType));
        }
        Logger2.info("rtv_dev", "RealTimeAudioEngine:stopCall:127:Release=" + audioClient.getMode());
    }

    /**
     * The poor-network tip is shown only when the monitor reports an uploaded log and the call
     * type is 4 or lower. The flag is cleared in every case.
     */
    public void resetClient(int callType) {
        if (netMonitor.isLogUploaded()) {
            if (callType <= 4) {
                CallHelper.showNetworkPoorTip();
            }
        }
        netMonitor.setLogUploaded(false);

    }

    public int queryAudioParam(int forQueryType) {
        return audioClient.getStatus(forQueryType);
    }

    /**
     * Null or empty command strings are skipped, because TextUtils.isEmpty covers both.
     */
    public void sendCommand(String commandStr, int type) {
        if (!TextUtils.isEmpty(commandStr)) {
            audioClient.setProperty(type, commandStr, 5);
        }
    }

    /**
     * Brings the engine back to its state before a call, so the next startEngine opens a new
     * session and onFrame starts with an empty speaking map.
     */
    public void resetState() {
        callStarted = false;
        deviceReported = false;
        speakerOn = false;
        speakingStates = null;
        muted = false;
        handled = false;
        engineStarted = false;
    }

    public void onCallFinished() {

    }

    /**
     * Starts the call timer that getEngineInfo reads, then posts subcommand 29 with the current
     * APN name.
     */
    public void reportNetworkState() {
        timer.start();
        RealTimeVoicePM pm = RealTimeVoicePM.createForSubCmd(29);
        pm.setApnName(NetWorkStateMgr.getApnName(CoService.getInstance()));
        CoService.getInstance().postProcessMessage(pm);
    }

    /**
     * Runs on the handler thread when auth fails or the heartbeat times out. It sends the re-call
     * text, does the cleanup for the call type, then stops ringing, restores the normal mode and
     * releases and resets the call manager.
     */
    private void handleAuthFail() {
        Logger2.trace("rtv_dev", "RealTimeAudioEngine:authFail:215:");
        RealTimeVoiceMgr callMgr = CoService.getInstance().getRealTimeVoiceMgr();

        CoService.getInstance().sendStringCommand(CoService.getInstance().getResources().getString(R.string.rtv_exception_please_recall));
        // Type 0 and type 2 add a tip for a known peer only while the call state is 0. Type 2 also
        // deletes the video room when it has one. Type 1 sends its own uid in a member update. Any
        // other type skips this block but still gets the shared cleanup below.
        switch (callMgr.getCallType()) {
            case 0:
                if (callMgr.getCallState() == 0) {
                    if (callMgr.getPeerId() != -1) {
                        CoService.getInstance().getChatMsgManager().addCallTipMsg(true, true, callMgr.getPeerId(), 16, null);
                    }
                }
                RealTimeVoiceProtocol.sendOperate(CoService.getInstance(), (byte) 2, callMgr.getChannelId(), (byte) 3);
                callMgr.sendCallResult(1500, null);
                break;
            case 1:
                ArrayList<Integer> uidList = new ArrayList<>();
                uidList.add(CoService.getInstance().getMsgKeyHolder().userId);
                RtvChannelProtocol.sendUpdateMembers(CoService.getInstance(), callMgr.getChannelId(), (byte) 1, uidList);
                callMgr.sendCallResult(0, null);
                break;
            case 2:
                if (callMgr.getCallState() == 0) {
                    if (callMgr.getPeerId() != -1) {
                        CoService.getInstance().getChatMsgManager().addCallTipMsg(true, true, callMgr.getPeerId(), 27, null);
                    }
                }
                if (callMgr.getVideoRoomId() != -1) {
                    VideoCallDeleteProtocol.sendDelete(callMgr.getVideoRoomId());
                    CoService.getInstance().postProcessMessage(RealTimeVoicePM.createWithOption((byte) 1));
                }
                break;
        }
        CoService.getInstance().getVoiceVibrateManager().stopRing();
        CoService.getInstance().getVoiceVibrateManager().restoreNormalMode();
        callMgr.releaseRtvResources();
        callMgr.resetParams();
    }

    @Override
    public void onEvent(int eventType, int result) {
        Logger2.debug("realTimeVoice ", "RealTimeAudioEngine onAuth = " + result + ",channelId=" + eventType);

        // AUTH_SUCCESS leads to the start path. Fail, overtime and DNS error all lead to the same
        // failure path. Any other result does nothing.
        VoiceTypesDef.AUTH_RESULT authResult = VoiceTypesDef.AUTH_RESULT.compareValue(result);
        switch (authResult) {
            case AUTH_SUCCESS:
                // A short-lived thread only posts to the handler, so the work itself runs on the
                // handler's Looper thread and not on the engine's callback thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(TmpHandler.MSG_START);
                    }
                }).start();
                break;
            case AUTH_FAIL:
            case AUTH_OVERTIME:
            case AUTH_DNSERR:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(TmpHandler.MSG_AUTH_FAIL);
                    }
                }).start();
                break;
        }
    }

    @Override
    public void onNotify(int eventType, int what, int extra) {
        // Only HEARTBEAT_OVERTIME acts, and it goes through the same failure message as a failed
        // auth.
        VoiceTypesDef.HEARTBEAT_STATUS heartbeatstate = VoiceTypesDef.HEARTBEAT_STATUS.compareValue(what);
        Logger2.debug("realTimeVoice ", "RealTimeAudioEngine HeartBeatStatus result = " + heartbeatstate);

        if (heartbeatstate == VoiceTypesDef.HEARTBEAT_STATUS.HEARTBEAT_OVERTIME) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(TmpHandler.MSG_AUTH_FAIL);
                }
            }).start();
        }
    }

    @Override
    public void onMessage(int eventType, int what, int extra, String strMsg) {
        Logger2.info("rtv_dev", "RealTimeAudioEngine:DeviceResult:60:status=" + what);
        // A status from 1 to 7 posts subcommand 8 once per call. deviceReported blocks repeats
        // until resetState.
        if (what <= 7 && what >= 1 && !deviceReported) {
            RealTimeVoicePM pm = RealTimeVoicePM.createForSubCmd(8);
            CoService.getInstance().postProcessMessage(pm);
            deviceReported = true;
        }
    }

    @Override
    public void onResult(int eventType, int time, int sendPackCnt, int recvPackCnt, String jsonStr, String reserved) {
        Logger2.debug("realTimeVoice ", "RealTimeAudioEngine sendPackCnt =" + sendPackCnt + ", recvPackCnt=" + recvPackCnt
                + ", statBuf=" + jsonStr + ", extraStatBuf=" + reserved + ", time=" + time);
        netMonitor.setChatTime(time);
        // The second statistic is sent minus received. For example, 120 sent and 100 received
        // gives 20.
        netMonitor.sendStatistics(0, sendPackCnt - recvPackCnt, jsonStr);
    }

    @Override
    public void onText(String content) {

    }

    @Override
    public void onIntData(int eventType, int[] intDataBuf, int[] valueBuf, int bufLen) {
        // At least two values are needed. The first goes to slot three and the second to slot two
        // of the speaking message.
        if (bufLen >= 2) {
            int muteState = valueBuf[0];
            int clientState = valueBuf[1];

            SpeakingPM pm = SpeakingPM.createForSubCmd(0);
            pm.setSlotTwo(clientState);
            pm.setSlotThree(muteState);
            CoService.getInstance().postProcessMessage(pm);
        }
    }

    @Override
    public void onAudio(int eventType, byte[] audioDataBuf, int iLen, int samples) {

    }

    @Override
    public void onLevel(int eventType, int videoWidth, int videoHeight, float videoFrameRate) {

    }

    /**
     * Walks every entry of uidBuf, so valueBuf must be at least as long. A level above 30 counts
     * as speaking. The first time a uid is seen, its state is only recorded. A later change is
     * recorded and also reported. For example, uid 5 at 40 is stored as speaking; in the next
     * frame at 10 it becomes uid 0 of the message, with a count of 1.
     */
    @Override
    public void onFrame(int eventType, int[] uidBuf, float[] valueBuf, int bufLen) {
        int count = uidBuf.length;
        int speakNum = 0;
        SpeakingPM pm = SpeakingPM.createForSubCmd(2);
        for (int index = 0; index < count; index++) {
            int currentUid = uidBuf[index];
            boolean isSpeaking = valueBuf[index] > 30.0F;

            if (speakingStates == null) {
                speakingStates = new HashList<>();
            }
            if (!speakingStates.containsKey(currentUid)) {
                speakingStates.append(currentUid, isSpeaking);
            } else if (speakingStates.get(currentUid) != isSpeaking) {
                speakingStates.append(currentUid, isSpeaking);
                pm.setSpeakingUid(speakNum, currentUid);
                speakNum++;
            }
        }

        // The message is posted only if at least one uid changed, so frames with no change send
        // nothing.
        if (speakNum > 0) {
            pm.setSpeakingNumber(speakNum);
            CoService.getInstance().postProcessMessage(pm);
        }
    }

    @Override
    public void onBytes(byte[] bytesBuf, int bufLen) {

    }

    @Override
    public void onDeviceStatus(int eventType, int deviceStatus) {
    }

    @Override
    public void onData(int eventType, int iLen, byte[] dataBuf, int bufLen) {
    }

    @Override
    public void onStopped(int eventType) {

    }

    @Override
    public void onError(int errorType, int errorCode, int reserved, String msg) {

    }

    /**
     * Runs the start or failure work for a call. MSG_START with call type 1 returns before marking
     * the engine handled, so a later message in that call is still processed.
     */
    static class TmpHandler extends Handler {
        private static final int MSG_START = 0;
        private static final int MSG_AUTH_FAIL = 1;

        /**
         * Held weakly so pending messages do not keep the engine alive.
         */
        private WeakReference<RealTimeAudioEngine> wrEngine;

        TmpHandler(RealTimeAudioEngine engine) {
            wrEngine = new WeakReference<>(engine);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Once the engine is collected, every pending message and callback is dropped instead
            // of being run.
            RealTimeAudioEngine engine = wrEngine.get();
            if (engine != null) {
                if (!engine.handled) {
                    switch (msg.what) {
                        case MSG_START:
                            Logger2.trace("rtv_dev", "TmpHandler:handleMessage:286:");
                            RealTimeVoiceMgr callMgr = CoService.getInstance().getRealTimeVoiceMgr();
                            // Type 0 stops the voice prompt only while in state 0, then moves to
                            // type 0, state 2. Type 0 and other types except 1 then start the
                            // timer and send the start text.
                            if (callMgr.getCallType() != 1) {
                                if (callMgr.getCallType() == 0) {
                                    if (callMgr.getCallState() == 0) {
                                        CoService.getInstance().getVoiceVibrateManager().stopRealTimeVoice();
                                    }
                                    callMgr.changeTypeAndState(0, 2);
                                }
                                Logger2.trace("rtv_dev", "TmpHandler:handleMessage:297:");
                                engine.reportNetworkState();
                                Logger2.trace("rtv_dev", "TmpHandler:handleMessage:298:");
                                // Type 2 gets the video start text. Any other type gets the voice
                                // start text.
                                int resId = callMgr.getCallType() == 2 ?
                                        R.string.start_rtv_video : R.string.start_rtv;
                                CoService.getInstance().sendStringCommand(CoService.getInstance().getString(resId));
                                break;
                            }
                            // call type 1 leaves the engine unmarked as handled
                            return;
                        case MSG_AUTH_FAIL:
                            Logger2.trace("rtv_dev", "TmpHandler:handleMessage:303:");
                            engine.handleAuthFail();
                            break;
                    }
                    engine.handled = true;
                }
            } else {
                this.removeCallbacksAndMessages(null);
            }
        }
    }
}
