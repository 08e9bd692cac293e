package com.norraVik.push;

import android.content.Context;
import android.content.Intent;

import com.zallarix.pushservice.sdk.NotificationSettings;
import com.zallarix.pushservice.sdk.PushEventHandler;
import com.zallarix.pushservice.sdk.shared.data.BoundApplicationInfo;
import com.zallarix.pushservice.sdk.shared.data.PushMessage;
import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;

public class PushMsgHandler extends PushEventHandler {

    public static final String RESULT_MSG = "msg";

    @Override
    public void onBindSuccessEvent(BoundApplicationInfo boundApplicationInfo, Context context) {
        Logger2.error("PushMsgHandler onBindSuccessEvent " + boundApplicationInfo.deviceId);
        Intent intent = new Intent("com.zallarix.androidpushdemo.UPDATE_TOKEN_ACTION").putExtra("deviceId", boundApplicationInfo.deviceId);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceiveCustomMessageEvent(PushMessage pushMessage, Context context) {
        try {
            Intent intent = new Intent(context, CoService.class);
            String msg = new String(pushMessage.payload, "utf-8");
            Logger2.error("PushMsgHandler onReceiveCustomMessageEvent msg:");
            intent.putExtra(RESULT_MSG, msg);
            context.startService(intent);
        } catch (SecurityException s) {
            Logger2.error("CCBroadcastReceiver SecurityException " + s.getMessage());
        } catch (Exception e) {
            Logger2.error("CCBroadcastReceiver Exception " + e.getMessage());
        }
    }

    @Override
    public NotificationSettings onReceiveCommonMessageEvent(PushMessage msg, Context context) {
        NotificationSettings notificationSettings = new NotificationSettings();
        String jsonData = msg.commonContentMessage.notificationText;
        try {
            Intent intent = new Intent(context, CoService.class);
            intent.putExtra(PushMsgHandler.RESULT_MSG, jsonData);
            context.startService(intent);
        } catch (Exception e) {
        }

        /**
         * 自己处理完成后, 设置为 true.
         **/
        notificationSettings.digested = true;
        return notificationSettings;
    }
}
