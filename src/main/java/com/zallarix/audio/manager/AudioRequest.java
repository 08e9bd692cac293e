package com.zallarix.audio.manager;

/**
 * One call the engine starts (VoiceEngineManager.applyRequest, AudioClient.startCall): the peer
 * addresses and ports, the control group and time-to-live values, plus the call settings the
 * manager keeps. AudioClient needs a control group address or a control TTL, otherwise it
 * refuses the call with -3.
 */
public class AudioRequest {
    private int uid = 0;
    private int ipType = 0;
    private int peerIpType = 0;
    private int profileId = 0;
    private String peerIpEx = "";
    private String peerIpv6Ex = "";
    private int peerPortEx = 0;
    private int voicePriority = 0;
    private int initVol = 0;
    private String ctrlGroupAddr = "";
    private int timeToLiveCtrl = 0;
    private String tpBrAddr = "";
    private int timeToLive = 0;
    /** -1 = unset; VoiceEngineManager then puts the network class (1 to 4) here. */
    private int callId = -1;
    private String name = "";
    private String token = "";
    private int channels = -1;
    private int bitRate = -1;
    private int frameSize = -1;
    private int mode = -1;
    private String peer;
    private int flags = 0;
    private int audioVersion = 0;
    private int audioQuality = 0;
    private int networkType = 0;
    private int sessionId = 0;
    private String channelKey;
    private int channelId = -1;
    private int qualityLevel = -1;
    private String serverIp;
    private int serverPort = 0;
    private String userId;
    private int callType = 0;
    private String roomKey;
    private String extraInfo;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getIpType() {
        return ipType;
    }

    public void setIpType(int ipType) {
        this.ipType = ipType;
    }

    public int getPeerIpType() {
        return peerIpType;
    }

    public void setPeerIpType(int peerIpType) {
        this.peerIpType = peerIpType;
    }

    public int getProfileId() {
        return profileId;
    }

    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }

    public String getPeerIpEx() {
        return peerIpEx;
    }

    public void setPeerIpEx(String peerIpEx) {
        this.peerIpEx = peerIpEx;
    }

    public String getPeerIpv6Ex() {
        return peerIpv6Ex;
    }

    public void setPeerIpv6Ex(String peerIpv6Ex) {
        this.peerIpv6Ex = peerIpv6Ex;
    }

    public int getPeerPortEx() {
        return peerPortEx;
    }

    public void setPeerPortEx(int peerPortEx) {
        this.peerPortEx = peerPortEx;
    }

    public int getVoicePriority() {
        return voicePriority;
    }

    public void setVoicePriority(int voicePriority) {
        this.voicePriority = voicePriority;
    }

    public int getInitVol() {
        return initVol;
    }

    public void setInitVol(int initVol) {
        this.initVol = initVol;
    }

    public String getCtrlGroupAddr() {
        return ctrlGroupAddr;
    }

    public void setCtrlGroupAddr(String ctrlGroupAddr) {
        this.ctrlGroupAddr = ctrlGroupAddr;
    }

    public int getTimeToLiveCtrl() {
        return timeToLiveCtrl;
    }

    public void setTimeToLiveCtrl(int timeToLiveCtrl) {
        this.timeToLiveCtrl = timeToLiveCtrl;
    }

    public String getTpBrAddr() {
        return tpBrAddr;
    }

    public void setTpBrAddr(String tpBrAddr) {
        this.tpBrAddr = tpBrAddr;
    }

    public int getTimeToLive() {
        return timeToLive;
    }

    public void setTimeToLive(int timeToLive) {
        this.timeToLive = timeToLive;
    }

    public int getCallId() {
        return callId;
    }

    public void setCallId(int callId) {
        this.callId = callId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getChannels() {
        return channels;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }

    public int getBitRate() {
        return bitRate;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public int getFrameSize() {
        return frameSize;
    }

    public void setFrameSize(int frameSize) {
        this.frameSize = frameSize;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getPeer() {
        return peer;
    }

    public void setPeer(String peer) {
        this.peer = peer;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public int getAudioVersion() {
        return audioVersion;
    }

    public void setAudioVersion(int audioVersion) {
        this.audioVersion = audioVersion;
    }

    public int getAudioQuality() {
        return audioQuality;
    }

    public void setAudioQuality(int audioQuality) {
        this.audioQuality = audioQuality;
    }

    public int getNetworkType() {
        return networkType;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public int getSessionId() {
        return sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public String getChannelKey() {
        return channelKey;
    }

    public void setChannelKey(String channelKey) {
        this.channelKey = channelKey;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public int getQualityLevel() {
        return qualityLevel;
    }

    public void setQualityLevel(int qualityLevel) {
        this.qualityLevel = qualityLevel;
    }

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public int getServerPort() {
        return serverPort;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public String getRoomKey() {
        return roomKey;
    }

    public void setRoomKey(String roomKey) {
        this.roomKey = roomKey;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }
}
