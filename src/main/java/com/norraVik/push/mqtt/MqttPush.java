/*
 * Keeps one MQTT session alive through three states. connect moves OFFLINE to CONNECTING and
 * starts a thread that tries the main broker, then the second one, every 60000 ms until one
 * succeeds and the state becomes ONLINE. As the IConnectionLost of its MQTTConnection, it restarts
 * that loop when the link drops, and disconnect undoes whichever non-offline state is current.
 */
package com.norraVik.push.mqtt;

import android.content.Context;
import android.os.SystemClock;
import android.provider.Settings;

import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.DigestUtil;
import com.norraVik.push.CCPush;
import com.norraVik.push.IReceivePush;

/**
 * 基于MQTT协议的Push
 *
 */
public class MqttPush implements IConnectionLost
{
	/**
	 * mqtt服务器ip地址
	 */
	public static final String MQTT_HOST = "203.0.113.11";
	/**
	 * mqtt服务器端口
	 */
	private static final int MQTT_BROKER_PORT = 11883;
	/**
	 * 内网mqtt服务器ip地址
	 */
	private static final String MQTT_HOST_INNER = "203.0.113.97";
	/**
	 * 内网mqtt服务器端口
	 */
	private static final int MQTT_BROKER_PORT_INNER = 1884;

	/** 链接中 */
	private final int ST_CONNECTING = 0;
	/** 链接成功 */
	private final int ST_ONLINE = 1;
	/** 离线 */
	private final int ST_OFFLINE = 2;

	/**
	 * 上下文
	 */
	private Context m_context = null;
	/**
	 * 当前状态
	 */
	private int m_state = ST_OFFLINE;
	/**
	 * 设备ID
	 */
	private String m_deviceID = null;
	/**
	 * 链接
	 */
	private MQTTConnection m_connection = null;
	/**
	 * 是否正在连接
	 */
	private volatile boolean m_isLooping = false;
	/**
	 * 链接线程
	 */
	private Thread m_thread = null;

	/**
	 * 构造函数
	 * 
	 * @param _context 上下文
	 * @param _onPush 接收到mqttPush回调
	 */
	public MqttPush(Context _context, IReceivePush _onPush)
	{
		m_context = _context.getApplicationContext();
		m_connection = new MQTTConnection(this, _onPush);
		m_deviceID = getDeviceID(m_context);

		CCLog.e("m _deviceID " + m_deviceID);
	}

	/**
	 * 获取设备ID
	 * 
	 * @param _context
	 * @return
	 */
	public static String getDeviceID(Context _context)
	{
		String _id = Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// The Android ID gets the suffix "_inc", is hashed, and is cut to its first 16 characters;
		// a null ID still hashes, since Java concatenation turns null into "null".
		return DigestUtil.md5String(_id + "_inc").substring(0, 16);
	}

	/**
	 * 开始重连
	 */
	private void startConnect()
	{
		m_thread = new Thread() {
			public void run()
			{
				while (m_isLooping)
				{
					// The second host is tried only when the first fails, because || stops at the
					// first success.
					if (m_connection.doConnect(MQTT_HOST, MQTT_BROKER_PORT, m_deviceID)
							|| m_connection.doConnect(MQTT_HOST_INNER, MQTT_BROKER_PORT_INNER, m_deviceID))
					{
						m_state = ST_ONLINE;
						m_isLooping = false;
						break;
					}

					// Both hosts failed, so the loop waits 60000 ms before the next round; the
					// flag is checked only after this wait.
					SystemClock.sleep(CCPush.RE_CONNECT_TIME);
				}
			}
		};

		m_isLooping = true;
		m_thread.start();
	}

	/**
	 * 断开重连
	 */
	private void stopReConnect()
	{
		if (null != m_thread && m_isLooping)
		{
			m_isLooping = false;

			try
			{
				// join returns only once the thread finishes its current doConnect attempts or its
				// 60000 ms sleep and then sees the cleared flag.
				m_thread.join();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}

			m_thread = null;
		}
	}

	/**
	 * 链接Mqtt
	 */
	public void connect()
	{
		if (m_state == ST_OFFLINE)
		{
			m_state = ST_CONNECTING;
			startConnect();
		}
	}

	/**
	 * 关闭链接
	 */
	public void disconnect()
	{
		if (m_state != ST_OFFLINE)
		{
			if (m_state == ST_CONNECTING)
			{
				stopReConnect();
				m_state = ST_OFFLINE;
			}
			else
			{
				m_connection.disconnect();
				m_state = ST_OFFLINE;
			}
		}
	}

	/**
	 * Conection lost
	 */
	@Override
	public void onConnectionLost()
	{
		CCLog.e("onConnectionLost");
		if (m_state != ST_OFFLINE)
		{
			if (m_state == ST_CONNECTING)
			{
				stopReConnect();
			}

			// From ONLINE or CONNECTING the state becomes CONNECTING and a fresh connect loop
			// starts; after disconnect the state is OFFLINE, so a late drop is ignored.
			m_state = ST_CONNECTING;
			startConnect();
		}
	}
}
