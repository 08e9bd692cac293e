/*
 * Runs periodic hot-patch checks for the HotPatchService by registering itself on that service for
 * two broadcast actions. Creating the receiver arms a repeating wakeup alarm whose broadcasts call
 * checkHotPatch. A reset broadcast, which any context can send through sendResetAlarm, calls
 * resetCheckTime and then checks again at once.
 */
package com.zallarix.pushservice.sdk.global.hotpatch;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zallarix.pushservice.sdk.shared.LogProxy;

import org.slf4j.Logger;

public class AlarmReceiver extends BroadcastReceiver
{
	public static final String ACTION_ALARM = "hotpatchAction";
	public static final String ACTION_RESET = "hotpatchReset";

	/**
	 * 30 * 60 * 1000 = 1,800,000 ms, thirty minutes.
	 */
	private static final long DEFAULT_TIME = 30 * 60 * 1000;
	private static Logger mLogger = LogProxy.getLogger(AlarmReceiver.class);
	
	private HotPatchService m_con;
	/**
	 * Starting at -1 means the constructor's first call always passes the inequality check and
	 * arms the alarm.
	 */
	private long m_repeatedTimeInterval = -1;

	public AlarmReceiver(HotPatchService con){
		m_con = con;
		m_con.registerReceiver(this, new IntentFilter(ACTION_ALARM));
		m_con.registerReceiver(this, new IntentFilter(ACTION_RESET));
		sendRepeatedAlarm(DEFAULT_TIME);
	}

	public void sendRepeatedAlarm(long timeInterval){
		// An unchanged interval does nothing, so the running alarm keeps its phase.
		if (m_repeatedTimeInterval != timeInterval){
			mLogger.info("AlarmReceiver, sendRepeatedAlarm, " + m_repeatedTimeInterval + " -> " + timeInterval);
			m_repeatedTimeInterval = timeInterval;
			Intent intent = new Intent(ACTION_ALARM);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(m_con, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			try {
				AlarmManager am = (AlarmManager) m_con.getSystemService(Context.ALARM_SERVICE);
				// Cancelling the matching PendingIntent (same action, request code 0) before
				// re-arming leaves one repeating alarm, whose first trigger is now.
				am.cancel(pendingIntent);
				am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), m_repeatedTimeInterval, pendingIntent);
			}catch (Exception e){
				mLogger.error(e.getMessage());
			}
		}
	}


	public static void sendResetAlarm(Context ctx){
		Intent intent = new Intent();
		intent.setAction(ACTION_RESET);
		try{
			ctx.sendBroadcast(intent);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	
	/**
	 * One call removes both action registrations, since they share this receiver.
	 */
	public void unregister() {
		m_con.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_ALARM.equals(action)) {
			mLogger.info("AlarmReceiver, onReceive, alarm. 2");
			m_con.checkHotPatch();
		}else if (ACTION_RESET.equals(action)){
			mLogger.info("AlarmReceiver, onReceive, reset.");
			m_con.resetCheckTime();
			m_con.checkHotPatch();	// 立即检测一次
		}
	}

}
