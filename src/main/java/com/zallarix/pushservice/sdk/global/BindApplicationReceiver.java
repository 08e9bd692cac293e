/*
 * Binds the package named in a broadcast extra to the global device manager. A missing or empty
 * name is ignored.
 */
package com.zallarix.pushservice.sdk.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zallarix.pushservice.sdk.misc.CCLog;

public class BindApplicationReceiver extends BroadcastReceiver {

	ZallarixPushService service;
	
	public BindApplicationReceiver(ZallarixPushService service) {
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String pkgName = intent.getStringExtra("BIND_APPLICATION_PACKAGE_NAME");
		if (!TextUtils.isEmpty(pkgName)) {
			// In debug mode this service may bind only its own package, so a request for any other
			// package is logged and dropped.
			if (PushSettings.DEBUG && !pkgName.equals(service.getPackageName())) {
				CCLog.w("bind app fail since current service is in debug mode, cur: " + service.getPackageName() + ", target: " + pkgName);
			} else {
				service.mGlobalDeviceManager.bindApplication(pkgName);
			}
		}
	}

}
