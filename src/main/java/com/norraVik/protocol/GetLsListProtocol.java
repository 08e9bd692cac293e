/*
 * Fetches a list of server addresses and stores them in app preferences as URL strings.
 * sendRequest uses the singleton service instance. onRespond reads a one-byte count, then that
 * many UTF-8 addresses.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.CCProtocolHandler;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.prefs.AppInfoPrefs;

import org.json.JSONArray;

public class GetLsListProtocol extends ProtocolBase
{
	public GetLsListProtocol(CoService srv)
	{
		super(0x0216, srv);
	}

	public static void sendRequest()
	{
		CoService srv = CoService.getInstance();

		CCProtocolHandler ph = srv.getProtocolHandler();
		GetLsListProtocol prtc = (GetLsListProtocol) ph.getCCProtocol(0x0216);
		prtc.send();
	}

	@Override
	public boolean onSend(WriteBuffer out)
	{
		return true;
	}

	@Override
	public boolean onRespond(int result, ReadBuffer in)
	{
		int count = in.readByte();
		JSONArray array = new JSONArray();

		for (int i = 0; i < count; i++)
		{
			String lsAddress = in.readUtf8String();
			array.put("http://" + lsAddress + ":5002/");
		}
		Logger2.info("debugTest", "NsGetLsList,onRespond,num: " + count + " , " + array.toString());

		// The stored list is replaced on every reply, so a count of zero stores an empty array.
		AppInfoPrefs.create(m_service).setNsLoginAddress(array);

		return true;
	}
}
