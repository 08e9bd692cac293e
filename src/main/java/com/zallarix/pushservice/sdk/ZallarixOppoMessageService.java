/*
 * Oppo push service whose three message handlers each hand the message to the base PushService.
 * The content reads that follow discard their results.
 */
package com.zallarix.pushservice.sdk;

import android.content.Context;

import com.coloros.mcssdk.PushService;
import com.coloros.mcssdk.mode.AppMessage;
import com.coloros.mcssdk.mode.CommandMessage;
import com.coloros.mcssdk.mode.SptDataMessage;

public class ZallarixOppoMessageService extends PushService {
    @Override
    public void processMessage(Context context, CommandMessage chatMessage) {
        super.processMessage(context, chatMessage);
    }

    @Override
    public void processMessage(Context context, AppMessage messageReceive) {
        super.processMessage(context, messageReceive);
        messageReceive.getContent();
    }

    @Override
    public void processMessage(Context context, SptDataMessage transparentMessage) {
        // Unlike the other two overloads, this one gives the base class the application context
        // rather than the context passed in.
        super.processMessage(context.getApplicationContext(), transparentMessage);
        transparentMessage.getContent();
    }
}
