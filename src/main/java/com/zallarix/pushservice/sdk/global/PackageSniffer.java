/*
 * Finds which installed packages host the push service through a broadcast handshake between apps.
 * A client calls installClient to hear start signals, then calls sniff to broadcast a connect
 * signal carrying its own package name. Any app that called installServer answers with a start
 * signal aimed at that package and carrying its own name. Answers go into a shared, duplicate-free
 * list guarded by the instance lock, and getPackageName picks the result from that list.
 */
package com.zallarix.pushservice.sdk.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zallarix.pushservice.sdk.misc.CCLog;
import com.zallarix.pushservice.sdk.shared.BroadcastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the packages that host the push service by exchanging broadcasts between apps.
 */
public class PackageSniffer {
	/**
	 * Preferred host: getPackageName returns it whenever it has answered, even if other packages
	 * answered first.
	 */
	private static final String PRIORITY_PACKAGE_NAME = "com.zallarix.androidpush";
	/**
	 * Names of the packages that answered, in arrival order and without duplicates; read and
	 * written only inside the synchronized methods.
	 */
	private List<String> mPkgNameList = new ArrayList<String>();

	private BroadcastReceiver mClientReceiver = null;
	private BroadcastReceiver mServerReceiver = null;
         
	/**
	 * Registers at most once per instance: the field is set before registering, so a failed
	 * registration is logged and later calls do not try again.
	 */
	public void installClient(Context context) {
		if (mClientReceiver == null) {
			mClientReceiver = new ClientReceiver();
			try {
				// Uses the application context so the registration outlives the caller's context;
				// uninstall unregisters through the same application context.
				context = context.getApplicationContext();
				context.registerReceiver(mClientReceiver, new IntentFilter("com.zallarix.pushservice.sdk.action.SERVICE_START_SIGNAL"));
				CCLog.i("PackageSniffer, installClient on " + context.getPackageName());
			} catch (Exception e) {
				CCLog.w("PackageSniffer, installClient, error: " + e);
			}
		}
	}

	public void installServer(Context context) {
		if (mServerReceiver == null) {
			mServerReceiver = new ServerReceiver();
			try {
				context = context.getApplicationContext();
				context.registerReceiver(mServerReceiver, new IntentFilter("com.zallarix.pushservice.sdk.action.SERVICE_CONNECT_SIGNAL"));
				CCLog.i("PackageSniffer, installServer on " + context.getPackageName());
			} catch (Exception e) {
				CCLog.w("PackageSniffer, installServer, error: " + e);
			}
		}
	}

	/**
	 * Only sends the request. Replies arrive later through ClientReceiver, so getPackageName can
	 * still return null right after this call, and replies are lost unless installClient ran
	 * first.
	 */
	public void sniff(Context context) {
		Intent intent = new Intent();
		intent.setAction("com.zallarix.pushservice.sdk.action.SERVICE_CONNECT_SIGNAL");
		intent.putExtra("START_APPLICATION_PACKAGE_NAME", context.getPackageName());
		BroadcastUtil.sendBroadcast(context, intent);
	};

	/**
	 * Examples: an empty list gives null; a list of the priority package plus one other package
	 * gives the priority package; a list of two other packages gives whichever answered first.
	 */
	synchronized public String getPackageName() {
		return mPkgNameList.isEmpty() ? null : mPkgNameList.contains(PRIORITY_PACKAGE_NAME) ? PRIORITY_PACKAGE_NAME : mPkgNameList.get(0);
	}

	/**
	 * Null names and repeated answers from the same package, as happens after several sniff calls,
	 * leave the list unchanged.
	 */
	synchronized private void findPackageName(String pkgNameString) {
		CCLog.i("PackageSniffer, find, pkgName: " + pkgNameString);
		if ((pkgNameString != null) && !mPkgNameList.contains(pkgNameString)) {
			mPkgNameList.add(pkgNameString);
		}
	}

	/**
	 * Each field is cleared only when unregistering succeeds, so a failed receiver stays set and
	 * installClient or installServer will not register a new one.
	 */
	public void uninstall(Context context) {
		context = context.getApplicationContext();
		
		if (mClientReceiver != null) {
			try {
				context.unregisterReceiver(mClientReceiver);
				mClientReceiver = null;
			} catch (Exception e) {
				CCLog.w("PackageSniffer, uninstallClient, error: " + e);
			}
		}

		if (mServerReceiver != null) {
			try {
				context.unregisterReceiver(mServerReceiver);
				mServerReceiver = null;
			} catch (Exception e) {
				CCLog.w("PackageSniffer, uninstallServer, error: " + e);
			}
		}
	}

	/**
	 * Not static, because it stores answers in the enclosing instance's list through
	 * findPackageName.
	 */
	private class ClientReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();

				if ("com.zallarix.pushservice.sdk.action.SERVICE_START_SIGNAL".equals(action)) {
					findPackageName(intent.getStringExtra("DY_PACKAGE"));
				}
			} catch (Exception e) {
				CCLog.w("PackageSniffer, client, error: " + e);
			}
		}
	}

	/**
	 * Static, because it needs no sniffer state and answers using only the receiving app's
	 * context.
	 */
	private static class ServerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();

				if ("com.zallarix.pushservice.sdk.action.SERVICE_CONNECT_SIGNAL".equals(action)) {
					String packageName = intent.getStringExtra("START_APPLICATION_PACKAGE_NAME");

					Intent intent2 = new Intent();
					intent2.setAction("com.zallarix.pushservice.sdk.action.SERVICE_START_SIGNAL");
					// Addresses the reply to the package named in the request, so only the asking
					// app's ClientReceiver gets it.
					intent2.setPackage(packageName);
					intent2.putExtra("DY_PACKAGE", context.getPackageName());
					BroadcastUtil.sendBroadcast(context, intent2);

					CCLog.i("PackageSniffer, server, " + context.getPackageName() + " (" + context.hashCode() + ")  response to " + packageName);
				}
			} catch (Exception e) {
				CCLog.w("PackageSniffer, server, error: " + e);
			}
		}
	}
}
