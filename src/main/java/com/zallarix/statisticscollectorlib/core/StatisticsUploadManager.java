/*
 * Schedules periodic uploads of collected statistics: a repeating wake-up alarm broadcasts an
 * intent, and the inner receiver catches it and, if the network rule allows, queues an upload task
 * on the shared task queue. The period comes from StatisticsPrefs and is reapplied by resetAlarm,
 * which runs at construction and again after a config fetch saves a new period and merges server
 * URLs into the local list. Network status and the wifi-only flag sit in fields the receiver reads
 * on each alarm. release must be the last call, since it unregisters the receiver, cancels the
 * alarm and nulls the fields.
 */
package com.zallarix.statisticscollectorlib.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zallarix.statisticscollectorlib.broadcastreceiver.NetworkStatusListener;
import com.zallarix.statisticscollectorlib.common.UploadConfig;
import com.zallarix.statisticscollectorlib.prefs.StatisticsPrefs;
import com.zallarix.statisticscollectorlib.task.ConfigCallback;
import com.zallarix.statisticscollectorlib.task.GetConfigTask;
import com.zallarix.statisticscollectorlib.util.LogUtil;
import com.zallarix.statisticscollectorlib.worker.task.TaskQueue;

import java.util.ArrayList;

/**
 * 数据上传管理类
 */
public class StatisticsUploadManager implements NetworkStatusListener, ConfigCallback {
	private ArrayList<String> uploadUrls = null;
	private Context context = null;
	private DataManager sender = null;
	private TaskQueue executor = null;
	private AlarmManager alarmManager = null;
	private AlarmReceiver receiver = null;
	/**
	 * Kept so release can cancel the same alarm that resetAlarm set.
	 */
	private PendingIntent alarmIntent = null;
	/**
	 * Upload period in milliseconds as last applied by resetAlarm.
	 */
	private long intervalTime = 0;
	/**
	 * Last value given to onNetworkStatusChange; -1 until the first callback.
	 */
	private int uploadMode = -1;
	private boolean wifiOnly = false;

	/**
	 * 构造函数
	 */
	public StatisticsUploadManager(Context context, DataManager sender, TaskQueue executor) {
		this.context = context;
		this.sender = sender;
		this.executor = executor;

		alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
		receiver = new AlarmReceiver();
		// Registered before resetAlarm, whose alarm first fires at the current time, so that
		// broadcast has a receiver.
		context.registerReceiver(receiver, new IntentFilter("com.zallarix.statisticscollectorlib.schedule.ALARM"));

		resetAlarm();

		// A new list filled from UploadConfig.uploadUrls, so URLs merged in onConfigReceived go
		// into this instance's list only.
		uploadUrls = new ArrayList<String>();
		for (String urlString : UploadConfig.uploadUrls) {
			uploadUrls.add(urlString);
		}
	}

	/**
	 * 设置上传周期
	 */
	public void resetAlarm() {
		Intent intent = new Intent("com.zallarix.statisticscollectorlib.schedule.ALARM");
		alarmIntent = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// Cancelling it first leaves a single repeating schedule after each reset (the first
		// reset has no intent of its own yet; a null one is refused from target SDK 24).
		alarmManager.cancel(alarmIntent);
		// The stored gap is scaled by 1000 into milliseconds; a stored 60 gives 60000, and 0 or a
		// negative value falls to the default below.
		intervalTime = StatisticsPrefs.getInstance(context).getSendGap() * 1000L;
		if (intervalTime <= 0) {
			// 默认 30 分钟
			intervalTime = 1800000L;
		}

		LogUtil.logDebug("StatisticsUploadMgr createAlarm mIntervalTime : " + intervalTime);
		// The first trigger is now, so every reset also fires the alarm at once, then once every
		// intervalTime milliseconds.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), intervalTime,
				alarmIntent);
	}

	/**
	 * 网络状态变化后的回调函数
	 */
	@Override
	public void onNetworkStatusChange(int networkStatus) {
		this.uploadMode = networkStatus;
	}

	/**
	 * 设置是否仅允许wifi环境下进行上传
	 * 
	 * @param isWifiOnly
	 */
	public void setWifiOnly(boolean isWifiOnly) {
		this.wifiOnly = isWifiOnly;
	}

	public void requestUploadGap() {
		// Passes this instance as the ConfigCallback, so a delivered config arrives in
		// onConfigReceived.
		executor.add(new GetConfigTask("getUploadGap", sender, this));
	}

	/**
	 * 发送数据上传任务
	 */
	public void uploadData() {
		// Passes the uploadUrls list object itself, not a copy made here.
		executor.add(new com.zallarix.statisticscollectorlib.task.UploadDataTask("uploadDataTask", 3,
				sender, uploadUrls));
	}

	/**
	 * 广播接收器，当收到alarm广播时触发上传事件
	 */
	private class AlarmReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Uploads whenever wifiOnly is off; with it on, only when uploadMode is 1, so nothing
			// uploads before onNetworkStatusChange has delivered 1.
			if (!wifiOnly || uploadMode == 1) {
				uploadData();
				LogUtil.logDebug("StatisticsUploadMgr AlarmReceiver: " + System.currentTimeMillis());
			}
		}
	}

	@Override
	public void onConfigReceived(long gapTime, ArrayList<String> serverUrlsList) {
		LogUtil.logDebug("StatisticsUploadMgr onGetConfigFinish localUploadUrls: " + uploadUrls
				+ ", uploadGap: " + gapTime + ", serverUploadUrls: "
				+ serverUrlsList.toString());

		// Saved before resetAlarm, which reads the gap back from StatisticsPrefs to build the new
		// interval.
		StatisticsPrefs.getInstance(context).setSendGap(gapTime);

		// Adds only URLs not already present and keeps existing ones; local [a, b] and server [b,
		// c] give [a, b, c].
		for (String url : serverUrlsList) {
			if (!uploadUrls.contains(url)) {
				uploadUrls.add(url);
			}
		}

		resetAlarm();

	}

	/**
	 * 释放资源
	 */
	public void release() {
		if (uploadUrls != null) {
			uploadUrls.clear();
		}
		uploadUrls = null;
		context.unregisterReceiver(receiver);
		receiver = null;
		// Cancels through the stored PendingIntent, the one resetAlarm last registered.
		alarmManager.cancel(alarmIntent);
		alarmIntent = null;
		alarmManager = null;
		executor = null;
		sender = null;
		context = null;
	}
}
