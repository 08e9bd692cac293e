package com.zallarix.audio.manager;

/**
 * Engine set-up for VoiceEngineManager.applyRouteChange (AudioClient.init): who is calling, the
 * product, the log root, the tunnel and UDP ports and the echo/noise switches, plus the call
 * settings of the caller.
 */
public class AudioSession {
    private int uid = 0;
    private String productName = "";
    /** Log root; audiolib/ and its crash folder are made under it. */
    private String rootPath;
    private int vad = 0;
    private int myTunnelPortEx = 0;
    private int peerTunnelPortEx = 0;
    private int peerUdpPortStart = 0;
    private int hwEc = 0;
    private int hwNsl = 0;
    private int hwAoc = 0;
    private int swEc = 0;
    private int userId = 0;
    private String appName;
    private int mode = 0;
    private int natEnabled = 0;
    private int callType = 0;
    private int frameLength = 0;
    private String extraParam;
    private String ftpLog;
    private int heartbeatNotifyTime = 0;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getRootPath() {
        return rootPath;
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    public int getVad() {
        return vad;
    }

    public void setVad(int vad) {
        this.vad = vad;
    }

    public int getMyTunnelPortEx() {
        return myTunnelPortEx;
    }

    public void setMyTunnelPortEx(int myTunnelPortEx) {
        this.myTunnelPortEx = myTunnelPortEx;
    }

    public int getPeerTunnelPortEx() {
        return peerTunnelPortEx;
    }

    public void setPeerTunnelPortEx(int peerTunnelPortEx) {
        this.peerTunnelPortEx = peerTunnelPortEx;
    }

    public int getPeerUdpPortStart() {
        return peerUdpPortStart;
    }

    public void setPeerUdpPortStart(int peerUdpPortStart) {
        this.peerUdpPortStart = peerUdpPortStart;
    }

    public int getHwEc() {
        return hwEc;
    }

    public void setHwEc(int hwEc) {
        this.hwEc = hwEc;
    }

    public int getHwNsl() {
        return hwNsl;
    }

    public void setHwNsl(int hwNsl) {
        this.hwNsl = hwNsl;
    }

    public int getHwAoc() {
        return hwAoc;
    }

    public void setHwAoc(int hwAoc) {
        this.hwAoc = hwAoc;
    }

    public int getSwEc() {
        return swEc;
    }

    public void setSwEc(int swEc) {
        this.swEc = swEc;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getNatEnabled() {
        return natEnabled;
    }

    public void setNatEnabled(int natEnabled) {
        this.natEnabled = natEnabled;
    }

    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public int getFrameLength() {
        return frameLength;
    }

    public void setFrameLength(int frameLength) {
        this.frameLength = frameLength;
    }

    public String getExtraParam() {
        return extraParam;
    }

    public void setExtraParam(String extraParam) {
        this.extraParam = extraParam;
    }

    public String getFtpLog() {
        return ftpLog;
    }

    public void setFtpLog(String ftpLog) {
        this.ftpLog = ftpLog;
    }

    public int getHeartbeatNotifyTime() {
        return heartbeatNotifyTime;
    }

    public void setHeartbeatNotifyTime(int heartbeatNotifyTime) {
        this.heartbeatNotifyTime = heartbeatNotifyTime;
    }
}
