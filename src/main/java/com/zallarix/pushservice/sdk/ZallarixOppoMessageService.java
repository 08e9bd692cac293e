package com.zallarix.pushservice.sdk;

import android.content.Context;

import com.b.a.b_2;
import com.b.a.e.a;
import com.b.a.e.b;
import com.b.a.e.d;

public class ZallarixOppoMessageService extends b_2 {
    @Override
    public void processMessage(Context context, b chatMessage) {
        super.processMessage(context, chatMessage);
    }

    @Override
    public void processMessage(Context context, a messageReceive) {
        super.processMessage(context, messageReceive);
        messageReceive.a();
    }

    @Override
    public void processMessage(Context context, d transparentMessage) {
        super.processMessage(context.getApplicationContext(), transparentMessage);
        transparentMessage.a();
    }
}
