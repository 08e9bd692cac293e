package com.zallarix.video.core;

import android.util.Log;

import com.zallarix.video.utils.Cryptor;
import com.zallarix.video.util.HttpUtils;
import com.zallarix.video.util.TaskExecutor;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerSelector {
    public class ServerInfo {
        public String ip;
        public String name;

        public ServerInfo(String ip, String name) {
            this.ip = ip;
            this.name = name;
        }
    }

    public interface ServerListListener {
        void onServersReady();
    }

    private String defaultHost = "10.17.16.36";
    private int cursor = -1;
    private String[] hosts;
    private int currentIndex;
    private boolean loading = false;
    private boolean ready = false;
    private boolean disabled = false;
    private int port = 6060;
    private Timer timer;

    private ServerInfo[] servers;
    private ServerListListener listener;

    private void requestServers(String serverAddr, int port) {
        if (disabled || (port <= 0)) {
            return;
        }

        String address = "";
        if ((serverAddr != null) && (serverAddr.length() != 0)) {
            address = serverAddr;
        } else {
            scheduleRetry();
            return;
        }

        String url = "http://%host%:%port%/mediasystem?act=get_token";
        url = url.replace("%host%", address).replace("%port%", "" + port);
        byte[] encoded = HttpUtils.download(url);
        if ((encoded == null) || (encoded.length == 0)) {
            scheduleRetry();
            return;
        }

        String decoded = Cryptor.Decrypt("YOUR_DECRYPT_KEY", encoded);
        JSONObject input = null;

        try {
            input = new JSONObject(decoded);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (input == null) {
            scheduleRetry();
            return;
        }

        if (input.optInt("result", -1) == 0) {
            String token = input.optString("token");
            String sign = md5Hex(token + "YOUR_TOKEN_SALT");
            url = "http://%host%:%port%/mediasystem?act=get_media_server&time=%time%&token=%MD5%";
            url = url.replace("%host%", serverAddr).replace("%port%", "" + port).replace("%time%", token)
                    .replace("%MD5%", sign);
            encoded = HttpUtils.download(url);

            if ((encoded == null) || (encoded.length == 0)) {
                scheduleRetry();
                return;
            }

            decoded = Cryptor.Decrypt("YOUR_DECRYPT_KEY", encoded);
            if ((decoded == null) || (decoded.length() == 0)) {
                scheduleRetry();
                return;
            }

            try {
                input = new JSONObject(decoded);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if ((input == null) || (input.length() == 0)) {
                scheduleRetry();
                return;
            }

            if (input.optInt("result", -1) == 0) {
                String data = input.optString("data");
                JSONArray arr = null;
                try {
                    arr = new JSONArray(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (arr == null) {
                    scheduleRetry();
                } else {
                    servers = new ServerInfo[arr.length()];
                    for (int i = 0; i < arr.length(); i++) {
                        try {
                            JSONObject obj = arr.getJSONObject(i);
                            String ip = obj.optString("ip");
                            String name = obj.optString("name");
                            servers[i] = new ServerInfo(ip, name);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    loading = false;
                    ready = true;
                    if (listener != null) {
                        listener.onServersReady();
                    }

                    Log.w("HttpClient", decoded);
                }
            } else {
                scheduleRetry();
            }
        } else {
            scheduleRetry();
        }
    }

    public ServerInfo nextServer(boolean circular) {
        ServerInfo serverInfo = null;
        if ((servers != null) && (servers.length > 0)) {
            cursor++;
            if (cursor >= servers.length) {
                if (circular) {
                    cursor = 0;
                } else {
                    return serverInfo;
                }
            }

            serverInfo = servers[cursor];
        }

        return serverInfo;
    }

    public void start(String serverList, int port) {
        currentIndex = 0;
        this.port = port;
        hosts = serverList.split(",");
        loading = true;
        disabled = false;
        ready = false;
        TaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                connectNext();
            }
        });
    }

    public boolean needsRefresh() {
        return !loading && !ready;
    }

    public void setListener(ServerListListener l) {
        listener = l;
    }

    private void connectNext() {
        if (currentIndex >= hosts.length) {
            currentIndex = 0;
        }

        requestServers(hosts[currentIndex], port);
        currentIndex++;
    }

    private void scheduleRetry() {
        if (timer == null) {
            timer = new Timer();
        }

        if (timer != null) {
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    connectNext();
                }
            }, 1000L);
        }
    }

    private static String md5Hex(String str) {
        String ret = "";
        if ((str != null) && (str.length() != 0)) {
            MessageDigest md5 = null;
            try {
                md5 = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            byte[] bytes = md5.digest(str.getBytes());

            for (byte b : bytes) {
                String s = Integer.toHexString(b & 0xFF);
                if (s.length() == 1) {
                    s = "0" + s;
                }
                ret += s;
            }
        }

        return ret;
    }
}
