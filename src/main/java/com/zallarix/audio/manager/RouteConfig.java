package com.zallarix.audio.manager;

/**
 * A call of the second kind (AudioClient.startCall(RouteConfig)): peer address and port, voice
 * and IVR settings, session id and send rate limit. AudioClient needs a session id or a rate
 * limit, otherwise it refuses the call with -3.
 */
public class RouteConfig {
    private int uid = 0;
    private int ipType = 0;
    private int peerIpType = 0;
    private int profileId = 0;
    private int voicePriority = 0;
    private int volumeMode = 0;
    private int ivrMediaMode = 0;
    private int voiceDuration = 0;
    private String peerIp = "";
    private String peerIpv6 = "";
    private int peerPort = 0;
    private int needShortSnFlag = 0;
    private int recordVoiceFlag = 0;
    private String sessionId = "";
    private int sendSnRateLimit = 0;
    private String ivrToken = "";
    private int useEncodeFlag = 0;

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

    public int getVoicePriority() {
        return voicePriority;
    }

    public void setVoicePriority(int voicePriority) {
        this.voicePriority = voicePriority;
    }

    public int getVolumeMode() {
        return volumeMode;
    }

    public void setVolumeMode(int volumeMode) {
        this.volumeMode = volumeMode;
    }

    public int getIvrMediaMode() {
        return ivrMediaMode;
    }

    public void setIvrMediaMode(int ivrMediaMode) {
        this.ivrMediaMode = ivrMediaMode;
    }

    public int getVoiceDuration() {
        return voiceDuration;
    }

    public void setVoiceDuration(int voiceDuration) {
        this.voiceDuration = voiceDuration;
    }

    public String getPeerIp() {
        return peerIp;
    }

    public void setPeerIp(String peerIp) {
        this.peerIp = peerIp;
    }

    public String getPeerIpv6() {
        return peerIpv6;
    }

    public void setPeerIpv6(String peerIpv6) {
        this.peerIpv6 = peerIpv6;
    }

    public int getPeerPort() {
        return peerPort;
    }

    public void setPeerPort(int peerPort) {
        this.peerPort = peerPort;
    }

    public int getNeedShortSnFlag() {
        return needShortSnFlag;
    }

    public void setNeedShortSnFlag(int needShortSnFlag) {
        this.needShortSnFlag = needShortSnFlag;
    }

    public int getRecordVoiceFlag() {
        return recordVoiceFlag;
    }

    public void setRecordVoiceFlag(int recordVoiceFlag) {
        this.recordVoiceFlag = recordVoiceFlag;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getSendSnRateLimit() {
        return sendSnRateLimit;
    }

    public void setSendSnRateLimit(int sendSnRateLimit) {
        this.sendSnRateLimit = sendSnRateLimit;
    }

    public String getIvrToken() {
        return ivrToken;
    }

    public void setIvrToken(String ivrToken) {
        this.ivrToken = ivrToken;
    }

    public int getUseEncodeFlag() {
        return useEncodeFlag;
    }

    public void setUseEncodeFlag(int useEncodeFlag) {
        this.useEncodeFlag = useEncodeFlag;
    }
}
