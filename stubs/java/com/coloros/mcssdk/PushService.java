// Stand-in for the OPPO (ColorOS) push SDK, mcssdk (com.coloros.mcssdk), which no repository
// serves. Push is a host service: the registration request is recorded in PushManager.lastRequest
// and logged, nothing is sent; PushService turns the push intents it receives into callbacks.
package com.coloros.mcssdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.coloros.mcssdk.mode.AppMessage;
import com.coloros.mcssdk.mode.CommandMessage;
import com.coloros.mcssdk.mode.SptDataMessage;

public class PushService extends Service {
    /** The intent's "type" picks the message kind: 4103 transparent data, 12287 command, else app message. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String content = intent.getStringExtra("content");
            switch (intent.getIntExtra("type", 0)) {
                case 4103:
                    processMessage(getApplicationContext(), new SptDataMessage(content));
                    break;
                case 12287:
                    processMessage(getApplicationContext(), new CommandMessage(content));
                    break;
                default:
                    processMessage(getApplicationContext(), new AppMessage(content));
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void processMessage(Context context, CommandMessage message) {
    }

    public void processMessage(Context context, AppMessage message) {
    }

    public void processMessage(Context context, SptDataMessage message) {
    }
}
