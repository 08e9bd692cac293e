/*
 * Handles join-group broadcasts carrying a string array under JOIN_GROUP_IDS by recording the ids
 * through the device manager, and asks the connection manager to reload groups only when at least
 * one new id was added.
 */
package com.zallarix.pushservice.sdk.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zallarix.pushservice.sdk.misc.CCLog;

import java.util.Arrays;

public class JoinGroupReceiver extends BroadcastReceiver {

    private ZallarixPushService mPushService;
	
	public JoinGroupReceiver(ZallarixPushService pushService) {
        mPushService = pushService;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String[] joinGroupArrs = intent.getStringArrayExtra(
                "JOIN_GROUP_IDS");
		CCLog.i("New joinGroup request from Application received: " + Arrays.toString(joinGroupArrs));
		if (mPushService.mGlobalDeviceManager.joinGroups(joinGroupArrs)) {
            mPushService.mPushConnectionManager.reloadGroup();
		}
	}
}
