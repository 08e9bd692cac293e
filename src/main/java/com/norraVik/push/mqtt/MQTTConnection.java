/*
 * Holds one MQTT client session to a broker: doConnect creates and connects the client, subscribes
 * to a topic named after the device, and starts a keep-alive thread. That thread wakes every 3000
 * ms and posts to a CCHandler whose callback publishes the device ID to a keepalive topic.
 * Incoming publishes are decoded and passed to an IReceivePush. A lost connection stops the
 * keep-alive loop before the IConnectionLost owner is told, so the owner decides when to
 * reconnect.
 */
package com.norraVik.push.mqtt;

import android.os.Build;
import android.os.NetworkOnMainThreadException;
import android.os.SystemClock;

import com.norraVik.misc.CCHandler;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.OnHandler;
import com.norraVik.push.IReceivePush;
import com.ibm.mqtt.IMqttClient;
import com.ibm.mqtt.MqttClient;
import com.ibm.mqtt.MqttException;
import com.ibm.mqtt.MqttNotConnectedException;
import com.ibm.mqtt.MqttPersistenceException;
import com.ibm.mqtt.MqttSimpleCallback;

import java.io.UnsupportedEncodingException;

/**
 * All fields belong to each instance except m_connectThreadRuning, which is static and so shared
 * by every MQTTConnection in the process.
 */
public class MQTTConnection implements MqttSimpleCallback
{
	/**
	 * 心跳包间隔(3秒)
	 */
	private static final long KEEP_ALIVE_INTERVAL = 3 * 1000;
	/**
	 * 名字
	 */
	private static final String MQTT_CLIENT_ID = "tokudu";
	/**
	 * MQTT 连接保活时间
	 */
	private static final short MQTT_KEEP_ALIVE = 250;
	/**
	 * 发送质量
	 */
	private static final int MQTT_QUALITY_OF_SERVICE = 2;
	/**
	 * 是否保留发布的消息
	 */
	private static final boolean MQTT_RETAINED_PUBLISH = false;
	/**
	 * 订阅 质量和服务
	 */
	private static final int[] MQTT_QUALITIES_OF_SERVICE = { MQTT_QUALITY_OF_SERVICE };
	/**
	 * keep线程运行
	 */
	private static boolean m_connectThreadRuning = false;
	/**
	 * 设备ID
	 */
	private String m_deviceID = null;
	/**
	 * Mqtt链接客户端
	 */
	private IMqttClient m_mqttClient = null;
	/**
	 * 心跳包线程
	 */
	private Thread m_thread = null;
	/**
	 * 是否正在心跳包
	 */
	private volatile boolean m_isLooping = false;
	/**
	 * 接收消息回调
	 */
	private IReceivePush m_onPush = null;
	/**
	 * 连接丢失回调
	 */
	private IConnectionLost m_onConnectLost = null;
	/**
	 * 发送心跳包
	 */
	private CCHandler m_handler = null;

	public MQTTConnection(IConnectionLost _onConnectLost, IReceivePush _onPush)
	{
		m_onPush = _onPush;
		m_onConnectLost = _onConnectLost;
		m_handler = new CCHandler();
		// Each message the keep-alive thread posts to m_handler ends up as one sendKeepAlive call.
		m_handler.registerCallBack(new OnHandler() {

			@Override
			public void onHandler(int _arg1, int _arg2, Object _obj)
			{
				sendKeepAlive();
			}
		});
	}

	/**
	 * 释放 Mqtt(空实现)
	 */
	private void releaseMqttClient()
	{
	}

	/**
	 * 链接
	 * 
	 * @param _brokerHostName 地址
	 * @param _port 端口
	 * @param _deviceID 设备ID
	 * 
	 * @return 链接是否成功
	 */
	public boolean doConnect(String _brokerHostName, int _port, String _deviceID)
	{
		boolean re = false;
		releaseMqttClient();
		m_deviceID = _deviceID;
		// Create connection spec
		String _mqttConnSpec = "tcp://" + _brokerHostName + "@" + _port;
		// Create the client and connect
		String _clientID = MQTT_CLIENT_ID + "/" + m_deviceID;

		try
		{
			releaseMqttClient();

			CCLog.i("Mqtt doConnect " + _clientID);
			if (null == m_mqttClient)
			{
				m_mqttClient = MqttClient.createMqttClient(_mqttConnSpec, null);
			}
			else
			{
				m_mqttClient.disconnect();
				m_mqttClient = MqttClient.createMqttClient(_mqttConnSpec, null);
			}
			// cleanStart false asks the broker to keep this client ID's session. MQTT_KEEP_ALIVE
			// is the protocol keep-alive, separate from the 3000 ms publish loop.
			m_mqttClient.connect(_clientID, false, MQTT_KEEP_ALIVE);
		}
		catch (MqttException e)
		{
			e.printStackTrace();
			CCLog.e("Mqtt doConnect fail " + _mqttConnSpec);
			// Any failure returns false and skips the handler, subscription and keep-alive;
			// m_mqttClient may still hold the client created above, and the next doConnect
			// disconnects it before replacing it.
			return re;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			CCLog.e("Mqtt doConnect fail e:" + e.getMessage());
			return re;
		}

		if (m_mqttClient != null)
		{
			// The handler is registered only after a successful connect. Subscribe errors are only
			// logged, so doConnect still returns true.
			m_mqttClient.registerSimpleHandler(this);// so we can hnandle incoming message
			String _initTopic = MQTT_CLIENT_ID + "/" + m_deviceID;
			subscribeToTopic(_initTopic);
			CCLog.i("Connection established to " + _brokerHostName + " on topic " + _initTopic);
			startKeepAlive();

			re = true;
		}

		return re;
	}

	/**
	 * 开始心跳包
	 */
	private void startKeepAlive()
	{
		// A keep-alive thread that is still alive is reused rather than doubled, so repeated
		// successful connects run one loop.
		if (null == m_thread || !m_thread.isAlive())
		{
			m_thread = new Thread() {
				public void run()
				{
					while (m_isLooping)
					{
						SystemClock.sleep(KEEP_ALIVE_INTERVAL);
						m_handler.sendMessage();
					}
				}
			};

			// The flag must be true before start, or the new thread's while test fails at once and
			// it exits.
			m_isLooping = true;

			try
			{
				m_thread.start();
			}
			catch (IllegalThreadStateException _exception)
			{
			}
		}
	}

	/**
	 * 关闭心跳包
	 */
	private void stopKeepAlive()
	{
		// Clearing the flag ends the loop only after the current 3000 ms sleep and send, so join
		// can block for about that long.
		if (null != m_thread && m_isLooping)
		{
			m_isLooping = false;

			try
			{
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
	 * 断开链接
	 */
	public void disconnect()
	{
		try
		{
			stopKeepAlive();
			if (null != m_mqttClient)
			{
				m_mqttClient.disconnect();
			}
		}
		catch (MqttPersistenceException _exception)
		{
			CCLog.i("MqttException" + (_exception.getMessage() != null ? _exception.getMessage() : " NULL"));
		}

		releaseMqttClient();
	}

	/**
	 * Subscribe to a topic
	 * 
	 * @param topicName to subscribe to
	 */
	private void subscribeToTopic(String topicName)
	{
		if ((m_mqttClient == null) || (m_mqttClient.isConnected() == false))
		{
			CCLog.i("Connection errorNo connection");
		}
		else
		{
			String[] topics = { topicName };
			try
			{
				m_mqttClient.subscribe(topics, MQTT_QUALITIES_OF_SERVICE);
			}
			catch (MqttNotConnectedException e)
			{
				e.printStackTrace();
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
			catch (MqttException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Send a request to the message broker to be sent a message on a specified topic
	 * 
	 * @param topicName 主题
	 * @param message 消息
	 */
	private void publishToTopic(String topicName, String message)
	{
		if ((m_mqttClient == null) || (m_mqttClient.isConnected() == false))
		{
			CCLog.i("No connection to public to");
		}
		else
		{
			// Before ICE_CREAM_SANDWICH the publish runs on the calling thread. From that version
			// on it moves to a new thread, whose catch also covers NetworkOnMainThreadException.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			{
				try
				{
					if ((m_mqttClient != null) && m_mqttClient.isConnected())
					{
						m_mqttClient.publish(topicName, message.getBytes(), MQTT_QUALITY_OF_SERVICE, MQTT_RETAINED_PUBLISH);
					}
					else
					{
						CCLog.i("No connection to public to");
					}
				}
				catch (MqttNotConnectedException e)
				{
					e.printStackTrace();
				}
				catch (MqttPersistenceException e)
				{
					e.printStackTrace();
				}
				catch (IllegalArgumentException e)
				{
					e.printStackTrace();
				}
				catch (MqttException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				Thread _th = new Thread() {
					public void run()
					{
						m_connectThreadRuning = true;

						try
						{
							if ((m_mqttClient != null) && m_mqttClient.isConnected())
							{
								m_mqttClient.publish(topicName, message.getBytes(), MQTT_QUALITY_OF_SERVICE, MQTT_RETAINED_PUBLISH);
							}
							else
							{
								CCLog.i("No connection to public to");
							}

							// Success and each caught exception clear the flag, so the next
							// keep-alive can start a thread.
							m_connectThreadRuning = false;
						}
						catch (MqttNotConnectedException e)
						{
							m_connectThreadRuning = false;
							e.printStackTrace();
						}
						catch (MqttPersistenceException e)
						{
							m_connectThreadRuning = false;
							e.printStackTrace();
						}
						catch (IllegalArgumentException e)
						{
							m_connectThreadRuning = false;
							e.printStackTrace();
						}
						catch (MqttException e)
						{
							m_connectThreadRuning = false;
							e.printStackTrace();
						}
						catch (NetworkOnMainThreadException e1)
						{
							m_connectThreadRuning = false;
						}
					}
				};

				// The static flag allows one publish thread at a time across all instances. A
				// keep-alive that finds one running is dropped, and the thread built above is
				// never started.
				if (!m_connectThreadRuning)
				{
					_th.start();
				}
			}
		}
	}

	/**
	 * Process a message recived from the message broker
	 * 
	 * @param topicName the topic in which the message was arrived
	 * @param _payload UTF-8 encoded string which is the message
	 * @param _qos
	 * @param _retained
	 */
	@Override
	public void publishArrived(String topicName, byte[] _payload, int _qos, boolean _retained)
	{
		String _str = null;

		try
		{
			// UTF-8 is a charset every Java platform must support, so the catch should not run; if
			// it did, null would be logged and passed to the callback.
			_str = new String(_payload, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		CCLog.e("收到推送:" + _str);
		if (null != m_onPush)
		{
			m_onPush.onRecrivePush(_str);
		}
	}

	/**
	 * 发送心跳包
	 */
	public void sendKeepAlive()
	{
		// The topic is MQTT_CLIENT_ID + "/keepalive", and the payload is the device ID stored by
		// the last doConnect.
		String _mqttTopic = MQTT_CLIENT_ID + "/" + "keepalive";
		publishToTopic(_mqttTopic, m_deviceID);
	}

	/**
	 * Called if Mqtt client loses connectivity with the message broker
	 */
	@Override
	public void connectionLost()
	{
		// The keep-alive loop is stopped before the owner is told, so the owner's reconnect starts
		// with no publish loop running.
		stopKeepAlive();

		if (null != m_onConnectLost)
		{
			m_onConnectLost.onConnectionLost();
		}
	}
}
