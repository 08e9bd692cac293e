/*
 * Sends MQTT keep-alive pings on a wake-up alarm, so the device does not have to stay awake
 * between pings. init must run first: it keeps the connection's ClientComms and hands a new
 * AlarmReceiver, which does the actual ping, to the service's side receiver. start builds the
 * broadcast PendingIntent, so it must run before schedule or stop. Each schedule call re-arms a
 * single one-shot alarm on that same intent.
 */
package com.zallarix.pushservice.sdk.global;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.eclipse.paho.client.mqttv3.MqttPingSender;
import org.eclipse.paho.client.mqttv3.internal.ClientComms;
import com.zallarix.pushservice.sdk.misc.CCLog;

public class AlarmPingSender implements MqttPingSender {

	/** The {@link ZallarixPushService} instance */
	private ZallarixPushService mPushService;

	private ClientComms mClientComms;
	
	private AlarmReceiver mAlarmReceiver;

	/** The {@link PushConnectionManager} instance */
	private PushConnectionManager mPushConnectionManager;
	
	/** A PendingIntent for the wake alarm. */
	private PendingIntent mWakeLockPendingIntent;
	
	/** Request code of the PendingIntent that wakes up to send a ping */
	private static final int ACTION_PING_WAKE_PENDING_INTENT_REQUEST_CODE = 2748;

	private boolean mHasStarted;

	public AlarmPingSender(ZallarixPushService pushService) {
		mPushService = pushService;
	}

	@Override
	public void init(ClientComms comms) {
	    // The comms are kept here because start reads the keep-alive interval from them and
	    // AlarmReceiver pings through them.
	    mClientComms = comms;
	    mAlarmReceiver = new AlarmReceiver(mPushService, mClientComms);
	    mPushService.mPushServiceSideReceiver.setAlarmReceiver(mAlarmReceiver);
	}

	@Override
	public void start() {
		Intent intent = new Intent();
		intent.setAction("com.zallarix.pushservice.sdk.action.ACTION_PING_WAKE");
		intent.setPackage(mPushService.getPackageName());
		// The fixed request code and FLAG_UPDATE_CURRENT make repeated starts reuse one
		// PendingIntent, so an alarm set later replaces any earlier one instead of adding a
		// second.
		mWakeLockPendingIntent = PendingIntent.getBroadcast(mPushService,
				ACTION_PING_WAKE_PENDING_INTENT_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// The first alarm fires one keep-alive interval after start; the value is used directly as
		// milliseconds.
		schedule(mClientComms.getKeepAlive());
	}

	@Override
	public void stop() {
	    try{
	        AlarmManager alarmManager = (AlarmManager)mPushService.getSystemService(Context.ALARM_SERVICE);
	        alarmManager.cancel(mWakeLockPendingIntent);
	    }catch(Exception e){
	        CCLog.e("AlarmPingSender stop exception :" + e.getMessage());
	    }
	}

	@Override
	public void schedule(long delayInMilliseconds) {
		// Wall-clock time is needed for RTC_WAKEUP: a delay of 60000 at time T fires at T + 60000,
		// waking the device if it is asleep.
		long nextAlarmInMilliseconds = System.currentTimeMillis() + delayInMilliseconds;

		AlarmManager alarmManager = (AlarmManager)mPushService.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, nextAlarmInMilliseconds, mWakeLockPendingIntent);
	}

}
