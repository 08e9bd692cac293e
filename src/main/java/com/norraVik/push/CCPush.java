/*
 * Picks one push transport per instance, GCM when GCMPush.checkDeviceCanRunGCM reports support and
 * MQTT otherwise, and forwards connect and disconnect to whichever one was built. Incoming
 * messages reach the IReceivePush given to the constructor, through GCMPush's static callback on
 * the GCM path or through MqttPush on the MQTT path. The static alarm methods schedule and cancel
 * a repeating broadcast to CCBroadcastReceiver and do nothing on the GCM path; a process-wide flag
 * keeps registration to once until it is cancelled.
 */
package com.norraVik.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.norraVik.core.CCBroadcastReceiver;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.push.gcm.GCMPush;
import com.norraVik.push.mqtt.MqttPush;

/**
 * 推送
 *
 */
public class CCPush
{
	/**
	 * 定时检测链接(一分钟)
	 */
	public static final long RE_CONNECT_TIME = 60 * 1000;
	/**
	 * 定时第一次的触发时间(8秒)
	 */
	private static final long TRIGGER_TIME = 8 * 1000;
	/**
	 * 定时器已经添加
	 */
	private static boolean m_isAlarmManager = false;
	/**
	 * 消息是否震动
	 */
	private boolean m_msgVibrate = false;
	/**
	 * GCM 链接
	 */
	private GCMPush m_gcmPush = null;
	/**
	 * Mqtt链接
	 */
	private MqttPush m_mqttPush = null;

	public CCPush(Context _context, IReceivePush _onPush)
	{
		// On a new instance both transport fields are still null here, so nothing is torn down.
		disconnect();

		if (GCMPush.checkDeviceCanRunGCM(_context))
		{
			m_gcmPush = new GCMPush(_context);
			GCMPush.setIReceivePush(_onPush);
			m_mqttPush = null;

			CCLog.i("Device run on GCM Push");
		}
		else
		{
			m_mqttPush = new MqttPush(_context, _onPush);
			m_gcmPush = null;
			// Clearing the shared static callback makes GCMIntentService.onMessage drop any GCM
			// message while MQTT is in use.
			GCMPush.setIReceivePush(null);

			CCLog.i("Device run on MQTT Push");
		}
	}

	/**
	 * 获取设备ID
	 * 
	 * @param _context
	 * @return
	 */
	public static String getDeviceID(Context _context)
	{
		if (GCMPush.checkDeviceCanRunGCM(_context))
		{
			return GCMPush.getDeviceID(_context);
		}
		else
		{
			return MqttPush.getDeviceID(_context);
		}
	}

	/**
	 * 设置震动
	 * 
	 * @param _msgVibrate
	 */
	public void setMsgVibrate(boolean _msgVibrate)
	{
		m_msgVibrate = _msgVibrate;
	}

	/**
	 * 获取震动
	 * 
	 * @return
	 */
	public boolean getMsgVibrate()
	{
		return m_msgVibrate;
	}

	/**
	 * 链接Push
	 */
	public void connect()
	{
		// At most one transport is non-null. After disconnect both are null, so a later connect
		// does nothing until a new CCPush is built.
		if (null != m_gcmPush)
		{
			m_gcmPush.connect();
		}

		if (null != m_mqttPush)
		{
			CCLog.i("connect m_mqttPush!=null ");
			m_mqttPush.connect();
		}
	}

	/**
	 * 关闭Push
	 */
	public void disconnect()
	{
		if (null != m_gcmPush)
		{
			m_gcmPush.disconnect();
			m_gcmPush = null;
		}

		if (null != m_mqttPush)
		{
			m_mqttPush.disconnect();
			m_mqttPush = null;
		}
	}

	/**
	 * 注册定时器
	 * 
	 * @param _context
	 */
	public static void registerAlarmManager(Context _context)
	{
		// GCM不需要
		if (GCMPush.checkDeviceCanRunGCM(_context))
		{
			return;
		}
		// The flag lives only in memory, so a second call in the same process returns here instead
		// of scheduling again.
		if (m_isAlarmManager)
		{
			return;
		}

		CCLog.e("registerAlarmManager");
		m_isAlarmManager = true;

		AlarmManager _alarmMgr = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
		Intent _intent = new Intent(_context, CCBroadcastReceiver.class);
		int _requestCode = 0;
		PendingIntent _pendIntent = PendingIntent.getBroadcast(_context, _requestCode, _intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// The first broadcast comes about 8000 ms after now on the boot-relative clock, e.g.
		// elapsedRealtime 100000 gives 108000. Later ones come roughly every 60000 ms, since
		// inexact repeating lets the system shift delivery.
		long _triggerAtTime = SystemClock.elapsedRealtime() + TRIGGER_TIME;
		long _interval = RE_CONNECT_TIME;
		// 触发时间基于 elapsedRealtime, 类型需与之对应
		int _type = AlarmManager.ELAPSED_REALTIME_WAKEUP;
		_alarmMgr.setInexactRepeating(_type, _triggerAtTime, _interval, _pendIntent);
	}

	/**
	 * 删除定时器
	 * 
	 * @param _context
	 */
	public static void cancelAlarmManager(Context _context)
	{
		// GCM不需要
		if (GCMPush.checkDeviceCanRunGCM(_context))
		{
			return;
		}

		if (!m_isAlarmManager)
		{
			return;
		}

		CCLog.e("cancelAlarmManager");
		m_isAlarmManager = false;

		AlarmManager _alarmMgr = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
		Intent _intent = new Intent(_context, CCBroadcastReceiver.class);
		int _requestCode = 0;
		// This intent targets the same receiver with request code 0, matching the one built at
		// registration, so cancel finds and removes that alarm.
		PendingIntent _pendIntent = PendingIntent.getBroadcast(_context, _requestCode, _intent, PendingIntent.FLAG_UPDATE_CURRENT);
		_alarmMgr.cancel(_pendIntent);
	}
}
