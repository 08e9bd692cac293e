/*
 * Keeps one MQTT connection to the push server and turns incoming messages into broadcasts to
 * apps. start runs InitThread, which recovers device data and, once that data is ready, copies the
 * device id and key and starts ClientThread. ClientThread asks each URL in a polling pool for the
 * MQTT server address, builds or rebuilds the Paho async client, connects, and on success
 * subscribes to the personal and group topics. Every failure goes through connectionLost, which
 * schedules a RETRY_NETWORK broadcast alarm, and retryConnection decides whether to restart
 * initialization or only the client thread. messageArrived decrypts push messages and forwards
 * them to their target package, and treats sync actions as a reload followed by a reconnect.
 */
package com.zallarix.pushservice.sdk.global;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.zallarix.androiddns.DnsConfig;
import com.zallarix.androiddns.DnsResolver;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import com.zallarix.pushservice.sdk.PollingPool;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.zallarix.pushservice.sdk.shared.BroadcastUtil;
import com.zallarix.pushservice.sdk.shared.MessagePackObjectMapper;
import com.zallarix.pushservice.sdk.shared.Misc;
import com.zallarix.pushservice.sdk.shared.data.CommonContentMessage;
import com.zallarix.pushservice.sdk.shared.data.GroupInfo;
import com.zallarix.pushservice.sdk.shared.data.PushMessage;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Manage MQTT client connection.
 * 
 * 管理MQTT客户端的连接
 * 
 */
public class PushConnectionManager implements MqttCallback {
	/**
	 * A fixed request code makes every getBroadcast call with FLAG_UPDATE_CURRENT return the same
	 * PendingIntent, so each cancel removes the alarm set earlier.
	 */
	private static final int RETRY_NETWORK_PENDING_INTENT_REQUEST_CODE = 1911;

	private ZallarixPushService mPushService;
	/**
	 * retryConnection reads this without a null check, so start must run before it.
	 */
	private InitThread mInitThread = null;
	/**
	 * Stays null until InitThread first finds the device data ready; retryConnection reconnects
	 * only once it is set.
	 */
	private ClientThread mClientThread = null;
	/**
	 * Copied from the device manager by InitThread; used as the MQTT client id, in the
	 * server-query URL and in the personal topic name.
	 */
	private String mMqttClientId;
	/**
	 * Base64 AES key for personal messages; group messages use the key of their group.
	 */
	private String mEncryptionKey;
	private MqttConnectOptions mMqttConnectOptions;
	private MqttAsyncClient mMqttAsyncClient;
	// The last connect token. While it is not complete the client is still connecting (Paho's
	// MqttAsyncClient itself has no isConnecting()).
	private IMqttToken mIMqttToken;
	/**
	 * Server-query endpoints, tried in order by ClientThread.
	 */
	private PollingPool mConnectPool;
	private PendingIntent mRetryNetworkPendingIntent = null;

	/**
	 * 域名解析客户端
	 */
	private DnsResolver mZallarixDNSClient = null;

	/**
	 * The connect options are built once here and reused by every connect call.
	 */
	public PushConnectionManager(ZallarixPushService zallarixPushService) {
		this.mPushService = zallarixPushService;

		mMqttConnectOptions = new MqttConnectOptions();
		mMqttConnectOptions.setMqttVersion(MqttConnectOptions.MQTT_VERSION_3_1_1);
		mMqttConnectOptions.setConnectionTimeout(PushSettings.mqttConnectionTimeout);
		mMqttConnectOptions.setKeepAliveInterval(PushSettings.keepAliveInterval);
		mMqttConnectOptions.setCleanSession(PushSettings.cleanSession);
		// Shape is "0|<device name>|<SDK level>", so a device on SDK 30 ends with "|30".
		String username = "0" + "|" + Misc.getDeviceName() + "|" + Build.VERSION.SDK_INT;

		mMqttConnectOptions.setUserName(username);
		CCLog.i("PushConnectionManager " + mMqttConnectOptions.getUserName());
		Intent intent = new Intent();
		intent.setAction("com.zallarix.pushservice.sdk.action.RETRY_NETWORK");
		intent.setPackage(mPushService.getPackageName());
		// Broadcast aimed only at this service's own package; connectionLost schedules it and
		// onSuccess cancels it.
		mRetryNetworkPendingIntent = PendingIntent.getBroadcast(mPushService, RETRY_NETWORK_PENDING_INTENT_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		mZallarixDNSClient = new DnsResolver(new DnsConfig(), mPushService);

		mConnectPool = new PollingPool(0);
		// Debug builds query a single endpoint; other builds query two, in the order listed.
		if (PushSettings.DEBUG) {
			mConnectPool.setUrls(new String[] { PushSettings.API_URL_GET_DEVICE_SERVER_0 });
		} else {
			mConnectPool.setUrls(new String[] { PushSettings.API_URL_GET_DEVICE_SERVER_1,
					PushSettings.API_URL_GET_DEVICE_SERVER_2 });
		}
	}

	/**
	 * Only starts initialization; the connection is attempted later by the ClientThread that
	 * InitThread starts.
	 */
	public void start() {
		mInitThread = new InitThread();
		mInitThread.start();
	}

	/**
	 * Does not reconnect by itself: it replaces any pending retry alarm with one that fires
	 * interval seconds from now, for example 30 gives now plus 30000 ms. RTC_WAKEUP wakes the
	 * device. Besides Paho, init, connect and subscription failures also call this.
	 */
	@Override
	public void connectionLost(Throwable cause) {
		cause.printStackTrace();
		CCLog.e("Connection Lost " + cause.getMessage());

		AlarmManager am = (AlarmManager) mPushService.getSystemService(Context.ALARM_SERVICE);
		am.cancel(mRetryNetworkPendingIntent);
		int interval = PushSettings.getWakeUpNetworkRetryInterval();
		long triggerAtTime = System.currentTimeMillis() + interval * 1000;

		CCLog.i("Connection Lost, will retry in " + interval + " seconds.");
		am.set(AlarmManager.RTC_WAKEUP, triggerAtTime, mRetryNetworkPendingIntent);
	}

	/**
	 * Restarts initialization when device data is not ready, or reconnects when
	 * neither a connection nor a connecting thread is active.
	 */
	public void retryConnection() {
		// First branch: data not ready and the last init finished, so init runs again. Second
		// branch: data ready, the last client thread finished, and the client is absent or neither
		// connected nor holding an unfinished connect token. A connected client falls through to
		// the log.
		if (!mPushService.mGlobalDeviceManager.isReady && !mInitThread.isAlive()) {
			mInitThread = new InitThread();
			mInitThread.start();
		} else if (mPushService.mGlobalDeviceManager.isReady && mClientThread != null && !mClientThread.isAlive()
				&& (mMqttAsyncClient == null || (!mMqttAsyncClient.isConnected() && !(mIMqttToken != null && !mIMqttToken.isComplete())))) {
			// 如果设备信息ready,构建连接线程就绪且未启动, 并且当前没有连接中的连接
			mClientThread = new ClientThread();
			mClientThread.start();
		} else {
			CCLog.i("Will not retry connection as connection is either established or undergo.");
		}
	}

	/**
	 * Marks the stored data for reload, then relies on retryConnection, whose conditions decide
	 * whether any thread starts.
	 */
	public void reloadGroup() {
		CCLog.i("Reloading GroupInfo to sync with server.");
		mPushService.mGlobalDeviceManager.shouldReloadDataFromStorage();
		retryConnection();
	}

	/**
	 * Does nothing when the data is already ready. If recovery throws, a retry alarm is scheduled;
	 * if it returns without the data becoming ready, nothing is scheduled.
	 */
	class InitThread extends Thread {
		public void run() {
			if (!mPushService.mGlobalDeviceManager.isReady) {
				try {
					mPushService.mGlobalDeviceManager.recoverData();
					// 恢复成功
					if (mPushService.mGlobalDeviceManager.isReady) {
						// Copied before ClientThread starts, since that thread reads both fields
						// without going back to the device manager.
						mMqttClientId = mPushService.mGlobalDeviceManager.deviceId;
						mEncryptionKey = mPushService.mGlobalDeviceManager.encryptionKey;
						mClientThread = new ClientThread();
						mClientThread.start();
					}
				} catch (Exception e) {
					CCLog.d("Cannot retrieve basic information from network. Push service will not start working until network is available and relevant meta data are downloaded.");
					connectionLost(e);
				}
			}
		}
	};

	class ClientThread extends Thread {
		/**
		 * Runs the whole connect sequence; any exception before the connect call is handed to
		 * connectionLost, while connect results arrive on the listener below.
		 */
		@Override
		public void run() {
			String mqttServerUrl = null;
			try {
				OkHttpClient httpClient = ZallarixHttpClient.getClient();

				// Tries each URL at most once. With two URLs, a failed first query moves the index
				// and a non-empty body from the second stops the loop.
				for (int i = 0; i < mConnectPool.getSize(); i++) {
					String url = mConnectPool.getUrl() + PushSettings.API_URL_GET_DEVICE + mMqttClientId;
					Request request = new Request.Builder().url(url).build();
					CCLog.i("query mqtt server from : " + mConnectPool.getUrl());
					try {
						Response response = httpClient.newCall(request).execute();
						// 获取mqtt服务器配置 find server
						if (response != null && response.isSuccessful()) {
							// The response body is the server address; an empty body counts as a
							// failure, so the loop moves on.
							mqttServerUrl = response.body().string();
						} else if (response != null) {
							// Unsuccessful responses are closed here; string() on a successful one
							// consumes and closes the body.
							response.close();
						}
					} catch (Exception e) {
						// ignore
					}

					if (!TextUtils.isEmpty(mqttServerUrl)) {
						break;
					}
					// 位置移动到下一个服务器
					mConnectPool.moveIndexToNext();
				}
				// reset
				mConnectPool.reset();
				// Stored even when every query failed, in which case it is null; the address
				// actually used comes from PushSettings.getMqttServerUrl.
				PushSettings.MQTT_SERVER_QUERIED = mqttServerUrl;
				String serverUrl = PushSettings.getMqttServerUrl();

				// The client is created once and then reused, and the address is resolved through
				// DnsResolver only when a client is built.
				if (mMqttAsyncClient == null) {
					LogUtil.printLog(serverUrl + " mMqttClientId:" + mMqttClientId);
					CCLog.i("server url " + serverUrl);
					mMqttAsyncClient = new MqttAsyncClient(mZallarixDNSClient.resolve(serverUrl), mMqttClientId,
							null, new AlarmPingSender(mPushService));
				}
				// A connected or still-connecting client is disconnected, waiting up to
				// disconnectTimeout seconds, then closed and replaced, so the new connect starts
				// on a fresh client with a freshly resolved address.
				if (mMqttAsyncClient.isConnected() || (mIMqttToken != null && !mIMqttToken.isComplete())) {
					CCLog.i("Actively disconnecting from MQTT server.");
					mMqttAsyncClient.disconnect(PushSettings.disconnectTimeout * 1000);
					mMqttAsyncClient.close();
					mMqttAsyncClient = new MqttAsyncClient(mZallarixDNSClient.resolve(serverUrl), mMqttClientId,
							null, new AlarmPingSender(mPushService));
				}

				// Set on every run because the client may have just been replaced.
				mMqttAsyncClient.setCallback(PushConnectionManager.this);

				// The returned token is kept so that retryConnection, onDestroy and
				// isStartToConnect can tell when a connect is still in progress.
				mIMqttToken = mMqttAsyncClient.connect(mMqttConnectOptions, null, new IMqttActionListener() {
					@Override
					public void onSuccess(IMqttToken asyncActionToken) {
						CCLog.i("MQTT Connection established.");
						try {
							// A successful connect resets the retry interval and cancels any
							// pending retry alarm.
							PushSettings.resetWakeUpNetworkRetryInterval();

							AlarmManager am = (AlarmManager) mPushService.getSystemService(Context.ALARM_SERVICE);
							am.cancel(mRetryNetworkPendingIntent);

							// Personal topic at QoS 1.
							mMqttAsyncClient.subscribe("personal_" + mMqttClientId, 1);

							for (Map.Entry<?, GroupInfo> entry : mPushService.mGlobalDeviceManager.groups
									.entrySet()) {
								// Status 4 subscribes to the group topic and status 5 unsubscribes
								// from it; other statuses are skipped. clearQuitGroups runs only
								// if the whole loop finishes, because an MqttException jumps to
								// connectionLost.
								if (entry.getValue().status == 4) {
									mMqttAsyncClient.subscribe("group_" + entry.getValue().id, 1);
									CCLog.d("Subscribed to group_" + entry.getValue().id);
								} else if (entry.getValue().status == 5) {
									mMqttAsyncClient.unsubscribe("group_" + entry.getValue().id);
									CCLog.d("Unsubscribed to group_" + entry.getValue().id);
								}
							}
							mPushService.mGlobalDeviceManager.clearQuitGroups();
						} catch (MqttException e) {
							CCLog.d("Failed on Subscription.");
							e.printStackTrace();
							connectionLost(e);
						}
					}

					@Override
					public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
						CCLog.d("Failed on Connection." + exception.getMessage());
						connectionLost(exception);
					}

					// Not a callback of Paho's IMqttActionListener; nothing calls it.
					public void onNotExecuted(IMqttToken asyncActionToken) {
					}
				});
			} catch (MqttException e) {
				CCLog.i("MQTT Network Error " + e.getMessage());
				LogUtil.printLog("MqttException:" + e.getMessage());
				connectionLost(e);
			} catch (IOException e) {
				CCLog.i("IOException " + e.getMessage());
				LogUtil.printLog("IOException:" + e.getMessage());
				connectionLost(e);
			} catch (Exception e) {
				CCLog.i("Exception " + e.getMessage());
				LogUtil.printLog("Exception:" + e.getMessage());
				connectionLost(e);
			}
		}
	};

	/**
	 * Parses the MessagePack payload; a payload that does not parse is dropped.
	 */
	@Override
	public void messageArrived(String topic, MqttMessage message) throws Exception {
		PushMessage pushMessage = MessagePackObjectMapper.parse(message.getPayload(), PushMessage.class);

		if (pushMessage == null) {
			CCLog.e("PushConnectionManager messageArrived parse msg ERROR");
			return;
		}

		CCLog.d("Push Message received. PID:" + android.os.Process.myPid()
				+ ", isGroup:" + pushMessage.isGroup + ", targetId:" + pushMessage.targetId + ", type:"
				+ pushMessage.type + ", package:" + pushMessage.packageName);

		// Type 1 is an encrypted push. A group message uses its group's key, looked up by
		// targetId; a personal message uses the device key. With no key, the message is dropped.
		if (pushMessage.type == 1) { // 推送类型消息
			String encryptionKey = null;
			if (pushMessage.isGroup) {
				if (mPushService.mGlobalDeviceManager.groups.containsKey(pushMessage.targetId)) {
					encryptionKey = mPushService.mGlobalDeviceManager.groups.get(pushMessage.targetId).encryptionKey;
				}
			} else {
				encryptionKey = mEncryptionKey;
			}

			if (encryptionKey == null) {
				CCLog.w("A new message received but the corresponding key to descrpyt is not found, this is probably due to a delayed sync of group subscription. GroupId: "
						+ pushMessage.targetId);
				return;
			}

			try {
				Cipher decrypt = Cipher.getInstance("AES/CBC/PKCS5Padding");
				// Both the key and the IV are Base64. The payload is replaced in place by the
				// AES-CBC plaintext, and a decryption failure drops the message.
				SecretKeySpec ske = new SecretKeySpec(Base64.decode(encryptionKey, Base64.DEFAULT), "AES");
				decrypt.init(Cipher.DECRYPT_MODE, ske, new IvParameterSpec(Base64.decode(pushMessage.iv, Base64.DEFAULT)));
				pushMessage.payload = decrypt.doFinal(pushMessage.payload);
			} catch (GeneralSecurityException e) {
				CCLog.w("A new message received but could not be decrypted. targetId: " + pushMessage.targetId);
				return;
			}

			// Style 1 payloads hold a MessagePack CommonContentMessage; other styles keep the raw
			// decrypted bytes.
			if (pushMessage.style == 1) {
				pushMessage.commonContentMessage = MessagePackObjectMapper.parse(pushMessage.payload,
						CommonContentMessage.class);
			}

			// process message
			Intent intent = new Intent();
			intent.setAction("com.zallarix.pushservice.sdk.event.RECEIVE_PUSH_MESSAGE");
			intent.setPackage(pushMessage.packageName);
			// FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach the target app even when it
			// is in the stopped state.
			intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			intent.putExtra("APP_PUSH_MESSAGE", pushMessage);
			BroadcastUtil.sendBroadcastResponseAsService(mPushService, intent);

			CCLog.d("Send broadcast " + pushMessage.style + ", " + pushMessage.packageName);
		} else if (pushMessage.type == 2) { // 各种行为消息
			// Action 3 reloads data from the network and goes through retryConnection; other
			// actions are ignored.
			switch (pushMessage.action) {
			case 3:
				CCLog.d("SYNC action received. Will disconnect and load data from internet.");
				mPushService.mGlobalDeviceManager.shouldReloadDataFromNetwork();
				retryConnection();
				break;
			}
		}
	}

	/**
	 * Left empty; nothing here reacts to delivery events.
	 */
	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {
	}

	public void onDestroy() {
		try {
			// Only a connected or still-connecting client is forced down, waiting at most 1 ms; an
			// idle client is left as it is.
			if (mMqttAsyncClient != null && (mMqttAsyncClient.isConnected() || (mIMqttToken != null && !mIMqttToken.isComplete()))) {
				mMqttAsyncClient.disconnectForcibly(1);
				mMqttAsyncClient.close();
				CCLog.i("Forcing Client to close.");
			}

		} catch (MqttException e) {
			CCLog.w("Cannot force client to close onDestroy()");
		}
	}

	/**
	 * 判断是否处于连接过程中
	 */
	public boolean isStartToConnect() {
		// True while connected and also while a connect token is still pending.
		return mMqttAsyncClient != null && (mMqttAsyncClient.isConnected() || (mIMqttToken != null && !mIMqttToken.isComplete()));
	}

}
