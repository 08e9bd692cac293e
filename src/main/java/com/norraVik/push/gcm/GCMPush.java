/*
 * Registers the device with GCM and with the app server. The constructor runs register, which
 * starts GCM registration when no id is stored. When an id is stored but the library says the
 * server lacks it, a background task posts it to SERVER_URL. The id, context and task belong to
 * each instance, while the support flag and the receive callback are static and shared with CCPush
 * and GCMIntentService.
 */
package com.norraVik.push.gcm;

import android.content.Context;
import android.os.AsyncTask;

import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.push.IReceivePush;
import com.google.android.gcm.GCMRegistrar;

/**
 * GCM链接
 *
 */
public class GCMPush
{
	/**
	 * sender_id
	 */
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	/**
	 * 注册服务器地址
	 */
	public static final String SERVER_URL = "http://203.0.113.39:9999";
	/**
	 * 是否支持GCM
	 */
	private static Boolean IS_SUPPORT = null;
	/**
	 * 接收到Push的回调
	 */
	private static IReceivePush s_onPush = null;
	/**
	 * 上下文
	 */
	private Context m_context = null;
	/**
	 * 注册ID
	 */
	private String m_regId = null;
	/**
	 * 注册任务
	 */
	private AsyncTask<Void, Void, Void> m_registerTask = null;

	/**
	 * 构造函数
	 * 
	 * @param _context
	 */
	public GCMPush(Context _context)
	{
		m_context = _context;
		register();
	}

	/**
	 * 获取设备ID
	 * 
	 * @param _context
	 * @return
	 */
	public static String getDeviceID(Context _context)
	{
		return GCMRegistrar.getRegistrationId(_context);
	}

	/**
	 * 注册
	 */
	private void register()
	{
		m_regId = getDeviceID(m_context);

		// An empty stored id starts GCM registration. The new id arrives later in
		// GCMIntentService.onRegistered, not here, so m_regId stays empty.
		if (m_regId.equals(""))
		{
			GCMRegistrar.register(m_context, SENDER_ID);
		}
		else
		{
			if (GCMRegistrar.isRegisteredOnServer(m_context))
			{
				CCLog.i(m_regId + " has registed.");
			}
			else
			{
				// Try to register again, but not in the UI thread.
				m_registerTask = new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params)
					{
						ServerUtilities.register(m_context, SERVER_URL, m_regId);
						return null;
					}

					@Override
					protected void onPostExecute(Void result)
					{
						// Clearing the field lets disconnect skip cancelling a task that has
						// already finished.
						m_registerTask = null;
					}
				};
				m_registerTask.execute(null, null, null);
			}
		}
	}

	/**
	 * 链接推送
	 */
	public void connect()
	{
		// m_regId is read only in register, so while GCM has not yet stored an id, each connect
		// repeats the registration request.
		if (null == m_regId || m_regId.length() == 0)
		{
			register();
		}
	}

	/**
	 * 关闭注册
	 */
	public void disconnect()
	{
		if (null != m_registerTask)
		{
			m_registerTask.cancel(true);
		}

		GCMRegistrar.onDestroy(m_context);
	}

	/**
	 * 是否支持GCM
	 * 
	 * @param _context上下文
	 * @return
	 */
	public static boolean checkDeviceCanRunGCM(Context _context)
	{
		// The answer is cached in IS_SUPPORT; the first call stores false, so this and every later
		// call return false.
		if (null != IS_SUPPORT)
		{
			return IS_SUPPORT;
		}

		IS_SUPPORT = false;
		return IS_SUPPORT;
	}

	/**
	 * 是否支持GCM
	 * 
	 * @param _context上下文
	 * @return
	 */
	private static boolean checkDeviceCanRunGCMInner(Context _context)
	{
		boolean isRun = false;
		try
		{
			GCMRegistrar.checkDevice(_context);
			GCMRegistrar.checkManifest(_context);
			isRun = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			isRun = false;
		}

		return isRun;
	}

	/**
	 * 设置接收Push回调
	 * 
	 * @param _onPush
	 */
	public static void setIReceivePush(IReceivePush _onPush)
	{
		s_onPush = _onPush;
	}

	/**
	 * 接收Push
	 * 
	 * @return
	 */
	public static IReceivePush getIReceivePush()
	{
		return s_onPush;
	}
}
