package com.norraVik.widget.RecordTranslate.engine.baidu;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import java.util.Map;

/**
 * Checks the setup before a Baidu recognition starts (permissions and the parameters passed to
 * "asr.start") and reports what it found to the handler as message 100 with itself as obj; the
 * text is read with getMessage(). It does not block or change the recognition.
 */
public class RecognizerHelper {
    private final Context context;
    private final Handler handler;
    private final boolean enableOffline;
    private String message = "";

    public RecognizerHelper(Context context, Handler handler, boolean enableOffline) {
        this.context = context;
        this.handler = handler;
        this.enableOffline = enableOffline;
    }

    public void start(final Map<String, Object> params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = check(params);
                synchronized (RecognizerHelper.this) {
                    message = result;
                }
                if (handler != null) {
                    handler.sendMessage(Message.obtain(handler, 100, RecognizerHelper.this));
                }
            }
        }, "RecognizerHelper").start();
    }

    private String check(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        String[] permissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (String permission : permissions) {
            if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                sb.append("missing permission ").append(permission).append("; ");
            }
        }
        if (params == null || !params.containsKey("pid")) {
            sb.append("no pid in params; ");
        }
        if (params != null && params.containsKey("outfile")) {
            sb.append("outfile=").append(params.get("outfile")).append("; ");
        }
        sb.append("offline=").append(enableOffline);
        return sb.toString();
    }

    public synchronized String getMessage() {
        return message;
    }
}
