/*
 * Receives a JSON settings string from the server and copies the known keys into service state; it
 * sends nothing, since onSend returns false.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.processPM.LoginSettingsMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalSettingsProtocol extends ProtocolBase {
	private static final String TAG = GlobalSettingsProtocol.class.getSimpleName();
	
	public GlobalSettingsProtocol(CoService service) {
		super(532, service);
	}

	@Override
	public boolean onSend(WriteBuffer writer) {
		return false;
	}

	@Override
	public void onRespond(ReadBuffer reader) {
		String __str = reader.readUtf8String();
		try {
			JSONObject obj = new JSONObject(__str);
			Logger2.trace("protocolInfo", "NsLoginGlobalSettings(onRespond): " + obj.toString());
			// Each key is applied only if present, so a reply may carry either key, both or
			// neither.
			if (obj.has("commercial_visitor")) {
				m_service.getMsgKeyHolder().hidden = obj.getBoolean("commercial_visitor");
			}
			
			if (obj.has("sdmsg_period")) {
				int sdmsgPeriod = obj.getInt("sdmsg_period");
				m_service.getBackgroundDataMgr().getDataMgr().setSdmsgPeriod(sdmsgPeriod);

				LoginSettingsMessage msg = LoginSettingsMessage.create(2);
				msg.setSdmsgPeriod(sdmsgPeriod);
				// The period is stored and also posted as a settings message of kind 2, so other
				// handlers learn of it.
				m_service.postProcessMessage(msg);
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
