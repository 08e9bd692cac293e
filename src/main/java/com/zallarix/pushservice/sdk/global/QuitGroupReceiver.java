package com.zallarix.pushservice.sdk.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zallarix.pushservice.sdk.misc.CCLog;

import java.util.Arrays;

public class QuitGroupReceiver extends BroadcastReceiver {

    private ZallarixPushService mPushService;

	public QuitGroupReceiver(ZallarixPushService pushService) {
        mPushService = pushService;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String[] quitGroupArrs = intent.getStringArrayExtra(
                "QUIT_GROUP_IDS");
		CCLog.i("New quitGroup request from Application received: " + Arrays.toString(quitGroupArrs));
		if (mPushService.mGlobalDeviceManager.quitGroups(quitGroupArrs)) {
            mPushService.mPushConnectionManager.reloadGroup();
		}
	}
}
