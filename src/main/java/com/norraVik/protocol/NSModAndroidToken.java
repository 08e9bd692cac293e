/*
 * Command 1290 registers or clears the device's push token with the server: with push on it sends
 * the device ID, with push off it sends a null string.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.push.CCPush;

public class NSModAndroidToken extends CCBaseProtocol
{
	public static final int CMD = 1290;

	private boolean m_isOpenPush = false;

	public NSModAndroidToken(CoService _service)
	{
		super(CMD, _service);
	}

	/**
	 * The alarm is registered or cancelled from the flag alone, even when onSend refuses to send.
	 */
	public static void sendNSDefaultToken(CoService _service, boolean _isOpenPush)
	{
		NSModAndroidToken _tmp = (NSModAndroidToken) _service.getCCProtocolHandler().getCCProtocol(CMD);
		_tmp.setIsOpenPush(_isOpenPush);
		_tmp.send();

		if (_isOpenPush)
		{
			CCPush.registerAlarmManager(_service);
		} else
		{
			CCPush.cancelAlarmManager(_service);
		}
	}

	public void setIsOpenPush(boolean _isOpenPush)
	{
		m_isOpenPush = _isOpenPush;
	}

	@Override
	public boolean onSend(SendBuffer _sendbuf)
	{
		String _token = null;
		if (m_isOpenPush)
		{
			_token = CCPush.getDeviceID(m_service);
			// Only an empty token aborts; send() then returns false and no timeout is started.
			if (_token != null && _token.length() == 0)
			{
				CCLog.e("can not register gcm token!!!!!!!!!!");
				return false;
			}

			CCLog.i("register token " + _token);
		} else
		{
			CCLog.i("unregister token");
		}

		_sendbuf.setstring(_token);

		return true;
	}

	@Override
	public void onRespond(ReadBuffer _readbuf)
	{
	}

}
