package com.norraVik.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norraVik.core.CoService;
import com.norraVik.protocol.PushTokenProtocol;

public class DeviceIDHandler extends BroadcastReceiver {

    private CoService coService;

    public DeviceIDHandler(CoService coService) {
        this.coService = coService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String token = intent.getStringExtra("deviceId");
        if(token != null) {
            token += (":" + 2);
        }
        PushTokenProtocol.sendPushToken(this.coService, true, token);
    }
}
