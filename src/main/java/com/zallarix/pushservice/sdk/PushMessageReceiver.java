/*
 * Turns an incoming push message broadcast into output for the app. Style 1 (common) messages
 * first ask the handler's onReceiveCommonMessageEvent for NotificationSettings, then, if the mix
 * flag saved at binding is set, are posted as a notification whose tap broadcasts back into this
 * package with the message attached. Style 2 (custom) messages go straight to the custom callback,
 * and other styles are ignored.
 */
package com.zallarix.pushservice.sdk;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.zallarix.pushservice.sdk.misc.CCLog;
import com.zallarix.pushservice.sdk.shared.data.PushMessage;

import java.io.Serializable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Generic receiver for received push messages.
 */
class PushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The message travels as a Serializable extra under this key; the click intent reuses the
        // same key so the click receiver can read it back.
        PushMessage pushMessage = (PushMessage) intent.getSerializableExtra("APP_PUSH_MESSAGE");
        if (pushMessage == null) {
            CCLog.e("null push message.");
            return;
        }
        if (pushMessage.style == 1) {
            CCLog.d("PushMessageReceiver(onReceive): PUSH_STYLE_COMMON");
            NotificationSettings notificationSettings = ZallarixPushProxy.onReceiveCommonMessageEvent(pushMessage, context);

            // MODE_MULTI_PROCESS makes the platform reload the file, so values written by another
            // process of the app are seen.
            SharedPreferences dySP = context.getSharedPreferences(ZallarixPushProxy.PREFERENCE_STORAGE_NAME, Context.MODE_MULTI_PROCESS);
            // Without the mix flag, common messages only reach the handler callback and no
            // notification is posted.
            if (dySP.getBoolean(ZallarixPushProxy.KEY_EVENT_HANDLER_MIX, false)) {
                //post notification
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                int icon;
                // A smallIconResId of -1 falls back to the app's own icon from its
                // ApplicationInfo, and to 0 if the package lookup fails.
                if (notificationSettings.smallIconResId != -1) {
                    icon = notificationSettings.smallIconResId;
                } else {
                    try {
                        ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
                        icon = applicationInfo.icon;
                    } catch (PackageManager.NameNotFoundException e) {
                        CCLog.e("Cannot find the package, may be unistalling itself.");
                        icon = 0;
                    }
                }
                builder.setSmallIcon(icon);
                builder.setContentTitle(pushMessage.commonContentMessage.notificationTitle);
                builder.setContentText(pushMessage.commonContentMessage.notificationText);
                builder.setTicker(pushMessage.commonContentMessage.notificationText);
                // Non-silent messages get the default notification sound and high priority; silent
                // ones keep the builder defaults.
                if (!pushMessage.commonContentMessage.silent) {
                    builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                    builder.setPriority(NotificationCompat.PRIORITY_HIGH);
                }
                Intent iClick = new Intent();

                // intentExtras is parsed as a JSON object; each top-level value becomes an extra
                // that the click receiver later forwards to the handler.
                if (pushMessage.commonContentMessage.intentExtras != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(pushMessage.commonContentMessage.intentExtras);
                        Iterator<String> keys = jsonObject.keys();
                        String key;

                        while (keys.hasNext()) {
                            key = keys.next();
                            Object object = jsonObject.get(key);
                            // Serializable values such as strings, numbers and booleans are copied
                            // as they are; nested objects and arrays become JSON text, and
                            // anything else is dropped with a warning.
                            if (object instanceof Serializable) {
                                iClick.putExtra(key, (Serializable) object);
                            } else if (object instanceof JSONObject || object instanceof JSONArray) {
                                //nested values are passed as json strings
                                iClick.putExtra(key, object.toString());
                                CCLog.w("IntentExtras does not support nested object, will generate json string for field:" + key);
                            } else {
                                CCLog.w("IntentExtras does not support nested object, will skip field:" + key);
                            }
                        }
                    } catch (JSONException e) {
                        // Malformed JSON stops the copying of extras, but the notification is
                        // still posted with the message attached.
                        CCLog.w("Malformed JSON data from Push Message Extras, Will skip these data");
                    }
                }

                iClick.putExtra("APP_PUSH_MESSAGE", pushMessage);
                iClick.setAction("com.zallarix.pushservice.sdk.event.ON_PUSH_MESSAGE_CLICK_CALLBACK");
                iClick.setPackage(context.getPackageName());
                iClick.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                // Current time modulo Integer.MAX_VALUE fits in an int and serves as both
                // notification id and PendingIntent request code, so a new notification gets its
                // own PendingIntent rather than replacing an earlier one's extras.
                int notificationId = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
                // FLAG_ONE_SHOT lets the PendingIntent fire only once.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, iClick, PendingIntent.FLAG_ONE_SHOT);
                builder.setContentIntent(pendingIntent);
                builder.setAutoCancel(true);
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                notificationManager.notify(notificationId, builder.build());
            }
        } else if (pushMessage.style == 2) {
            CCLog.d("PushMessageReceiver(onReceive): PUSH_STYLE_CUSTOM");
            //invoke callback directly
            ZallarixPushProxy.onReceiveCustomMessageEvent(pushMessage, context);
        }
    }
}
