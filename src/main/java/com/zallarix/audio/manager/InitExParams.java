package com.zallarix.audio.manager;

/**
 * Engine set-up of the second kind (AudioClient.init(InitExParams)): product, log root, send
 * rate limit and mute/TMMBR/mixer switches.
 */
public class InitExParams {
    private int uid = 0;
    private String productName = "";
    private String rootPath;
    private int snRateLimit = 0;
    private int defaultMute = 0;
    private int tmmbrFlag = 0;
    private int useMixerFlag = 0;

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

    public int getSnRateLimit() {
        return snRateLimit;
    }

    public void setSnRateLimit(int snRateLimit) {
        this.snRateLimit = snRateLimit;
    }

    public int getDefaultMute() {
        return defaultMute;
    }

    public void setDefaultMute(int defaultMute) {
        this.defaultMute = defaultMute;
    }

    public int getTmmbrFlag() {
        return tmmbrFlag;
    }

    public void setTmmbrFlag(int tmmbrFlag) {
        this.tmmbrFlag = tmmbrFlag;
    }

    public int getUseMixerFlag() {
        return useMixerFlag;
    }

    public void setUseMixerFlag(int useMixerFlag) {
        this.useMixerFlag = useMixerFlag;
    }
}
