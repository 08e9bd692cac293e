/*
 * Turns a startService request into a broadcast to this app's own package, copying all extras,
 * taking the broadcast action from the BROADCAST_ACTION extra, and stopping itself right after.
 */
package com.zallarix.pushservice.sdk.global;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zallarix.pushservice.sdk.shared.BroadcastUtil;

public class RequestService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // A null intent is skipped; START_NOT_STICKY keeps the system from restarting the service
        // after it stops.
        if (null != intent) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.putExtras(intent.getExtras());
            //此Intent在调用方是特定的，此处需要人为设置一下Action
            broadcastIntent.setAction(intent.getStringExtra("BROADCAST_ACTION"));
            broadcastIntent.setPackage(getPackageName());
            broadcastIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            BroadcastUtil.sendBroadcast(RequestService.this, broadcastIntent);
        }
        stopSelf();
        return START_NOT_STICKY;
    }
}
