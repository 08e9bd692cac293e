/*
 * Handles the broadcast sent when a posted notification is tapped: it takes the PushMessage out of
 * the extras, passes the rest to the handler's click callback, then broadcasts a click report.
 */
package com.zallarix.pushservice.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zallarix.pushservice.sdk.shared.BroadcastUtil;
import com.zallarix.pushservice.sdk.shared.data.PushMessage;

/**
 * Receiver for click on push message action.
 */
class PushMessageClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        PushMessage pushMessage = (PushMessage) extras.getSerializable("APP_PUSH_MESSAGE");
        // Removed so the handler, and any activity it starts with these extras, gets only the
        // message's own extra fields.
        extras.remove("APP_PUSH_MESSAGE");
        ZallarixPushProxy.onClickCommonMessageEvent(extras, pushMessage, context);

        Intent iReport = new Intent();
        iReport.setAction("com.zallarix.pushservice.sdk.event.PUSH_MESSAGE_CLICKED");
        iReport.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        BroadcastUtil.sendBroadcast(context, iReport);
    }
}
