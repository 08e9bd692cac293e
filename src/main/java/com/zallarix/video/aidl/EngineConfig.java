package com.zallarix.video.aidl;

/**
 * Where the video engine logs in: the server host and port and the user id (VideoClientManager
 * builds it from its Config).
 */
public class EngineConfig {
    private String host;
    private int port;
    private int userId = -1;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "host:" + host + " port:" + port + " userId:" + userId;
    }
}
