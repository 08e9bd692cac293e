/*
 * Listens, while registered on the service, for the NOTIFICATION_DELETED broadcast that the two
 * static builders attach to notifications, and records in NotificationObjPrefs a value per chat
 * hash key. A notify extra of 1 stores one chat key with its message time. A notify extra of 2
 * stores, for every recent chat key from the chat message manager, that chat's highest message id.
 * Any other value, or an intent without extras, is ignored.
 */
package com.norraVik.misc;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.prefs.NotificationObjPrefs;

import java.util.List;

public class IntentDeleteReceiver extends BroadcastReceiver {
    private CoService coService = null;
    private boolean registered = false;

    public IntentDeleteReceiver(CoService cs) {
        this.coService = cs;
    }

    /**
     * The caller's random value is the request code; PendingIntent matching ignores extras, so
     * distinct request codes keep pending deletes for different chats from being treated as the
     * same intent.
     */
    public static PendingIntent buildMsgDeleteIntent(Context context, int random, String chatHashKey, int msgTime) {
        Intent intent = new Intent("NOTIFICATION_DELETED");
        Bundle bundle = new Bundle();
        bundle.putInt("notify", 1);
        bundle.putString("hashkey", chatHashKey);
        bundle.putInt("msgTime", msgTime);
        intent.putExtras(bundle);
        return PendingIntent.getBroadcast(context, random, intent, 268435456);
    }

    public static PendingIntent buildNotifyDeleteIntent(Context context, int random) {
        Intent intent = new Intent("NOTIFICATION_DELETED");
        Bundle bundle = new Bundle();
        bundle.putInt("notify", 2);
        intent.putExtras(bundle);
        return PendingIntent.getBroadcast(context, random, intent, 268435456);
    }

    /**
     * The registered flag makes repeated calls do nothing and is set only after registerReceiver
     * returns, so a failed registration can be tried again.
     */
    public void register() {
        if (!this.registered) {
            try {
                this.coService.registerReceiver(this, new IntentFilter("NOTIFICATION_DELETED"));
                this.registered = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void unregister() {
        if (this.registered) {
            try {
                this.coService.unregisterReceiver(this);
                this.registered = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            int deleteMsg = bundle.getInt("notify", 0);
            switch (deleteMsg) {
                case 1:
                    handleDeleteMessage(bundle);
                    return;
                case 2:
                    handleDeleteRecent(bundle);
                    return;
                default:
                    return;
            }
        }
    }

    private void handleDeleteMessage(Bundle bundle) {
        String chatHashKey = bundle.getString("hashkey");
        int msgTime = bundle.getInt("msgTime", 0);
        // A missing or empty key, or a time of 0, stores nothing.
        if (!TextUtils.isEmpty(chatHashKey) && msgTime != 0) {
            NotificationObjPrefs.setObjValue(this.coService, chatHashKey, msgTime);
        }
    }

    private void handleDeleteRecent(Bundle bundle) {
        List<String> message_recent = this.coService.getChatMsgManager().getRecentHashKeys();
        if (message_recent != null && message_recent.size() != 0) {
            for (String chatHashKey : message_recent) {
                // Stores the chat's max message id under the same per-chat key that a notify value
                // of 1 fills with a message time.
                int maxId = this.coService.getObjectManager().getChatByKey(chatHashKey).getMaxMsgId();
                NotificationObjPrefs.setObjValue(this.coService, chatHashKey, maxId);
            }
        }
    }
}
