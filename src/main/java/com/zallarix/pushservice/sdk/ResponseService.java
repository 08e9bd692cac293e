/*
 * Relays a start request as a broadcast: it copies every extra from the starting intent, takes the
 * action from the BROADCAST_ACTION extra, limits delivery to this package, sends it, then stops
 * itself and asks not to be restarted.
 */
package com.zallarix.pushservice.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zallarix.pushservice.sdk.shared.BroadcastUtil;

public class ResponseService extends Service {
    public ResponseService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Intent rsp = new Intent();
        rsp.putExtras(intent.getExtras());
        rsp.setAction(intent.getStringExtra("BROADCAST_ACTION"));
        rsp.setPackage(getPackageName());
        rsp.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        BroadcastUtil.sendBroadcast(this, rsp);
        stopSelf();
        return START_NOT_STICKY;
    }
}
