/*
 * Listens for the close-system-dialogs broadcast: it logs the reason extra and then, for any
 * reason or none, calls the Callback2 listener's onDone if one is set. Other actions are ignored.
 */
package com.norraVik.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norraVik.misc.Logger2;
import com.norraVik.objmgr.ObjectCallbacks.Callback2;

public class HomeReceiver extends BroadcastReceiver {

    private Callback2 listener;


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            String reason = intent.getStringExtra("reason");
            Logger2.debug("HomeReceiver, action = " + action + ", reason = " + reason);
            // The reason checks change nothing; the callback below runs whatever the reason.
            if (reason != null) {
                if (reason.equals("homekey")) {

                } else if (reason.equals("recentapps")) {

                } else if (reason.equals("lock")) {

                } else if (reason.equals("assist")) {

                }
            }

            if (listener != null) {
                listener.onDone();
            }
        }
    }

}
