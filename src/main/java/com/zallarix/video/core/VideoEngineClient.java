package com.zallarix.video.core;

import android.os.RemoteException;
import android.util.Log;

import com.zallarix.video.aidl.EngineConfig;
import com.zallarix.video.tcp.VideoTcpClient;
import com.zallarix.video.util.ByteUtils;
import com.zallarix.video.util.LogManager;

public class VideoEngineClient {
    public interface ClientListener {
        void onTargetExited();

        void onPlaySuccess(String host, int userId, int port);

        void onPlayFailed(int id);

        void onLoginSuccess(String host, int userId, int port);

        void onLoginFailed();

        void onPlayStarted();

        void onServerUnavailable();

        void onHeaderBytes(byte[] bytes);
    }

    private ServerSelector.ServerInfo serverInfo;
    private ServerSelector serverSelector;
    private int playTarget;
    private byte[] idBytes;
    private int userId;

    private VideoTcpClient player;
    private EngineConfig config;
    private ServerSelector.ServerListListener serverListHandler = new ServerSelector.ServerListListener() {

        @Override
        public void onServersReady() {
            serverInfo = serverSelector.nextServer(true);
            if (serverInfo != null) {
                player.configure(serverInfo.ip, 9999);
                player.connect();
            }
        }
    };
    private ClientListener listener;
    private boolean playing;
    private boolean loggedIn;
    private int playPort;
    private int loginPort;
    private VideoTcpClient.ClientListener playerHandler = new VideoTcpClient.ClientListener() {
        @Override
        public void onConnected() {
            // state 1: connected, not yet logged in
            if ((config.getUserId() > 0) && (player.getState() == 1)) {
                userId = config.getUserId();
                player.sendLogin(userId);
            }

            if (listener != null) {
                listener.onPlayStarted();
            }
        }

        @Override
        public void onPlaySuccess(int id, int port) {
            playing = true;
            playPort = port;
            if (listener != null) {
                listener.onPlaySuccess(serverInfo.ip, id, playPort);
            }
        }

        @Override
        public void onPlayFailed(int id) {
            playing = false;
            LogManager.warn("VideoEngineClient", "onVodVideoFaild");
            if (listener != null) {
                listener.onPlayFailed(id);
            }
        }

        @Override
        public void onLoginSuccess(int id, int port) {
            loggedIn = true;
            loginPort = port;
            LogManager.info("VideoEngineClient", "onLoginSuccess id:" + id + " port:" + loginPort);

            if (listener != null) {
                listener.onLoginSuccess(serverInfo.ip, id, loginPort);
            }
        }

        @Override
        public void onLoginFailed() {
            loggedIn = false;
            LogManager.warn("VideoEngineClient", "onLoginFaild");

            if (listener != null) {
                listener.onLoginFailed();
            }
        }

        @Override
        public void onStreamEnded() {
            playing = false;
            LogManager.warn("VideoEngineClient", "点播目标退出！");
            if (listener != null) {
                listener.onTargetExited();
            }
        }

        @Override
        public void onPlayStopped() {
            playing = false;
            LogManager.info("VideoEngineClient", "onStopPlayVideo");
        }

        @Override
        public void onLoggedOut() {
            LogManager.info("VideoEngineClient", "onCloseClient");
        }

        @Override
        public void onRetriesExhausted() {
            LogManager.warn("VideoEngineClient", "onServerConnectFaild");
            serverInfo = serverSelector.nextServer(true);
            if (serverInfo != null) {
                player.configure(serverInfo.ip, 9999);
                player.connect();
            } else {
                if (listener != null) {
                    listener.onServerUnavailable();
                }
            }
        }

        @Override
        public void onWatchTick(int id) {
            if (idBytes == null) {
                idBytes = new byte[8];
                ByteUtils.writeLittleEndian(id, idBytes, 4, 4);
            }
            if (listener != null) {
                listener.onHeaderBytes(idBytes);
            }
        }

        @Override
        public void onUserJoined(int uid) {
            String errorMsg;
            if (uid == playTarget && playTarget > 0) {
                switch (player.getState()) {
                    case 3: // logged in
                        player.playVideo(uid);
                        break;
                    default:
                        errorMsg = "对方用户登录,当前状态:" + player.getState();
                        LogManager.warn("VideoEngineClient", errorMsg);
                        break;
                }
            }
        }
    };

    public VideoEngineClient() {
        player = new VideoTcpClient();
        player.setListener(playerHandler);
        serverSelector = new ServerSelector();
        serverSelector.setListener(serverListHandler);
    }

    public void configure(EngineConfig config) throws RemoteException {
        LogManager.info("VideoEngineClient", "configure");
        this.config = config;
        if (serverSelector.needsRefresh()) {
            serverSelector.start(this.config.getHost(), this.config.getPort());
        } else {
            if (serverInfo != null) {
                if (config.getUserId() != userId) {
                    LogManager.warn("VideoEngineClient", "userid is no equal! old id:" + userId + " new id:"
                            + config.getUserId());
                    player.connect();
                } else if (loggedIn) {
                    if (listener != null) {
                        LogManager.warn("VideoEngineClient", "userid is equal! id:" + this.config.getUserId());
                        listener.onLoginSuccess(serverInfo.ip, this.config.getUserId(), loginPort);
                    }
                }

                userId = config.getUserId();
            }
        }
    }

    public void setListener(ClientListener l) {
        listener = l;
    }

    public void stop() {
        player.sendLogout();
    }

    public void play(int uid) {
        LogManager.info("VideoEngineClient", "[play] :" + uid);
        playTarget = uid;

        if (serverInfo == null) {
            Log.w("VideoEngineClient", "No serverInfo!");
            return;
        }

        switch (player.getState()) {
            case 0: // disconnected
                player.connect();
                break;
            case 1: // connected
                player.sendLogin(config.getUserId());
                break;
            case 3: // logged in
                if (playTarget > 0) {
                    player.playVideo(playTarget);
                }
                break;
            case 4: // playing
            case 5:
                if (player.getPlayingId() == playTarget) {
                    if (listener != null) {
                        listener.onPlaySuccess(serverInfo.ip, playTarget, playPort);
                    }
                } else {
                    player.playVideo(playTarget);
                }
                break;
            default:
                break;
        }
    }
}
