package com.zallarix.pushservice.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.zallarix.pushservice.sdk.misc.CCLog;
import com.zallarix.pushservice.sdk.shared.data.BoundApplicationInfo;
import com.zallarix.pushservice.sdk.shared.data.PushMessage;

/**
 * Generic handler for push events. Must be implemented and registered in initialization step,
 * or else push messages handling will not work.
 */
public abstract class PushEventHandler {
    /**
     * Will be invoked when application is successfully bind with push service.
     *
     * @param info    binding information.
     * @param context current context.
     */
    public abstract void onBindSuccessEvent(BoundApplicationInfo info, Context context);

    /**
     * Will be invoked when application receives a common message.
     *
     * @param pushMessage message detail.
     * @param context     current context.
     * @return NotificationSettings builder.
     * This callback can be used to generate extra notification configuration parameters.
     */
    public NotificationSettings onReceiveCommonMessageEvent(PushMessage pushMessage, Context context) {
        return new NotificationSettings();
    }

    /**
     * Will be invoked when user clicks message posted by this application. For common message use only.
     *
     * @param bundle          extra data attached to notification.
     * @param originalMessage original push message.
     * @param context         current context.
     */
    public void onClickCommonMessageEvent(Bundle bundle, PushMessage originalMessage, Context context) {
        try {
            if (originalMessage != null) {
                if (!TextUtils.isEmpty(originalMessage.commonContentMessage.intent)) {
                    CCLog.i("onClick:" + originalMessage.commonContentMessage.intent);
                    Intent intent = new Intent(context, Class.forName(originalMessage.commonContentMessage.intent));
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else if (!TextUtils.isEmpty(originalMessage.commonContentMessage.url)) {
                    CCLog.i("onClick:" + originalMessage.commonContentMessage.url);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(originalMessage.commonContentMessage.url));
                    context.startActivity(intent);
                } else {
                    CCLog.i("onClick: start default");
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        } catch (Exception e) {
            CCLog.w("Failed to handle message click, will not start activity: " + e);
        }
    }

    /**
     * Will be invoked when application receives a custom message. For custom message use only.
     *
     * @param pushMessage message detail.
     * @param context     current context.
     */
    public abstract void onReceiveCustomMessageEvent(PushMessage pushMessage, Context context);
}
