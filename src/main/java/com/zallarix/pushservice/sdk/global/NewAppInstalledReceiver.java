/*
 * Reacts to an app-installation broadcast by re-running ServiceAppSelector. When the package it
 * picks is not the one hosting this service, the service is stopped and that package is handed to
 * it, so onDestroy sends the restart broadcast there.
 */
package com.zallarix.pushservice.sdk.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zallarix.pushservice.sdk.misc.CCLog;
import com.zallarix.pushservice.sdk.shared.ServiceAppSelector;

public class NewAppInstalledReceiver extends BroadcastReceiver {

    private ZallarixPushService mPushService;

    public NewAppInstalledReceiver(ZallarixPushService pushService) {
        mPushService = pushService;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        CCLog.i("New app installation detected.");
        // Selection runs on its own thread so onReceive returns at once; context and intent are
        // final so the Runnable can use them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String newPackageName = ServiceAppSelector.select(context,
                        null);

                // Matching the own package means this service stays; any other result, including
                // null, passes that value to shouldStopSelf.
                if (!mPushService.getPackageName().equals(newPackageName)) {
                    CCLog.i("Found an app with earlier installation time. Will stop self and start service in " +
                            intent.getData().getSchemeSpecificPart());
                    mPushService.shouldStopSelf(newPackageName);
                }
            }
        }).start();
    }
}
