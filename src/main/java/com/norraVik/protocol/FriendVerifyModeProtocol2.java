/*
 * Exchanges the friend verification mode with the server as JSON text on command 1098. sendPayload
 * stores a caller-built string, such as one from buildJsonString, in the registered instance, and
 * onSend writes it as one UTF-8 string. The reply's JSON value under key "3" becomes the mode that
 * is set and saved in SettingData. When that value is absent or is not an Integer, the mode 1 is
 * used instead.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objmgr.SettingData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友验证方式，收发内容为 json 串
 */
public class FriendVerifyModeProtocol2 extends ProtocolBase{

	private String payload = null;

	public static void sendPayload(String toServerPayload) {
		CoService service = CoService.getInstance();
		FriendVerifyModeProtocol2 protocol = (FriendVerifyModeProtocol2) service.getProtocolHandler().getCCProtocol(1098);
		protocol.setPayload(toServerPayload);
		protocol.send();
	}

	/**
	 * Returns null when s is not valid JSON or lacks the key; the error is printed, not thrown.
	 */
	public static Object getJsonValue(String s, String key){
		Object val = null;
		try {
			JSONObject json = new JSONObject(s);
			val = json.get(key);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return val;
	}

	public static String buildJsonString(String key, int value) {
		JSONObject json = new JSONObject();
		try {
			json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public FriendVerifyModeProtocol2(CoService service) {
		super(1098, service);
	}

	private void setPayload(String s) {
		this.payload = s;
	}

	@Override
	public boolean onSend(WriteBuffer body) {
		body.writeUtf8String(this.payload);
		return true;
	}

	@Override
	public void onRespond(ReadBuffer body) {

		String s = body.readUtf8String();
		Logger2.trace("mirror_zh", "NsSystemConfig:onRespond:83:result="+s);

		// Mode 1 stays when the key is missing. For example, {"3":2} stores 2, while {"3":"2"}
		// fails the cast and stores 1.
		int tmp = 1;
		Object v = getJsonValue(s, String.valueOf(3));
		if (v != null) {
			try{
				tmp = (Integer) v;
			}catch (Exception e){
				e.printStackTrace();
				Logger2.error("mirror_zh", "NsSystemConfig:onRespond:91: friendVerifyMode parse error");
				tmp = 1;
			}
		}

		SettingData settingData = m_service.getBackgroundDataMgr().getDataMgr();
		settingData.setFriendVerifyMode(tmp);
		settingData.save();
	}

}
