/*
 * Builds and sends the login request and records the server's verdict in the message-key holder.
 * sendLogin sets the login type and account on the shared instance, sends, and blocks up to 40
 * seconds for the reply. onRespond stores the result code in msgType and sets a negative lastSeq
 * for failures. It then checks whether a still-held voice channel exists when the call state is 0.
 */
package com.norraVik.protocol;

import android.os.Build;

import com.norraVik.core.CoService;
import com.norraVik.misc.DeviceInfo;
import com.norraVik.misc.EmulatorDetector;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.VersionUtils;
import com.norraVik.net.CCProtocolHandler;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginProtocol extends ProtocolBase {
	// exchange with server
	private String userAccount;
	private int loginType = 1;
	private int reLoginFlag = 0;
	
	public LoginProtocol(CoService service) {
		super(513, service);
	}

	public static boolean sendLogin(CCProtocolHandler ccProtocolHandler, String account, boolean reLogin, boolean isTitaniumUser) {
		LoginProtocol ccProtocol = (LoginProtocol) ccProtocolHandler.getCCProtocol(513);
		ccProtocol.reLoginFlag = reLogin ? 1 : 0;
		// A Titanium user logs in with type 0 and any other user with type 1; the value reaches
		// the server inside the JSON object.
		ccProtocol.loginType = isTitaniumUser ? 0 : 1;
		ccProtocol.setAccount(account);
		ccProtocol.send();
		return ccProtocol.WaitForReply(40000L);
	}

	private void setAccount(String account) {
		userAccount = account;
	}
	
	@Override
	public boolean onSend(WriteBuffer writer) {
		writer.writeGbkString(userAccount);
		writer.writeByte((byte)1);
		
		writer.writeByte((byte)3);
		writer.writeUtf8String(VersionUtils.getVersionName(m_service));		// version
		
		writer.writeShort(106);
		
		Build bd = new Build();
		String sysInfo = ("hardware: " + bd.MODEL) + ";os: android " + DeviceInfo.getOsVersion()
				+ ";computer:" + bd.MANUFACTURER;
		writer.writeUtf8String(sysInfo);			// system information
		
		// The flag is 1 when the voice manager still holds a channel id or a peer id other than
		// -1.
		boolean rtvReLogin = (m_service.getRealTimeVoiceMgr().getChannelId() != -1 ||
							  m_service.getRealTimeVoiceMgr().getPeerId() != -1) ?
							  true : false;
		
		writer.writeByte((byte)(rtvReLogin ? 1 : 0));
		Logger2.info("realTimeVoice ", "NsLogin(onSend) : _rtvReLogin=" + rtvReLogin);
		
		JSONObject obj = null;
		try {
			obj = new JSONObject();
			obj.put("client_id", EmulatorDetector.getDeviceUniqueId(m_service));
			obj.put("login_type", this.loginType);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		writer.writeGbkString(obj.toString());
		writer.writeGbkString("{}");
		writer.writeByte((byte) 0);
		// The last byte says whether the holder's valid flag is set, which the log line treats as
		// an SMS login.
		writer.writeByte((byte)(m_service.getMsgKeyHolder().valid ? 1 : 0));
		Logger2.verbose("NsLogin,  is sms login: " + m_service.getMsgKeyHolder().valid);
		return true;
	}
	
	@Override
	public void onRespond(ReadBuffer reader) {
		int code = reader.readShort();
		String str = "";
		// Code 0 skips three fields, keeps the returned login type in rankIndex and moves the
		// handler to state 1.
		if (code == 0) {
			reader.readByte();
			reader.readUtf8String();
			reader.readUtf8String();
			byte loginType = reader.readByte();
			Logger2.debug("personalAccount", "NsLogin(onRespond): " + loginType);
			m_service.getMsgKeyHolder().rankIndex = loginType;
			mProtocolHandler.setCurState(1);
		} else if (code == 8450) {
			m_service.getMsgKeyHolder().lastSeq = -13;
			reader.readUtf8String();
			String pkm = reader.readGbkString();
			String tips = reader.readGbkString();
			Logger2.trace("测试", "NsLogin(onRespond): 2102->" + pkm + "(" + tips + ")");
			m_service.getMsgKeyHolder().apkUrl = pkm;
		} else {
			str = reader.readUtf8String();
			m_service.getMsgKeyHolder().title = str;
			m_service.getMsgKeyHolder().lastSeq = -6;
			if (code == 8454) {
				m_service.getMsgKeyHolder().lastSeq = -12;
			}
		}
		m_service.getMsgKeyHolder().msgType = code;
		
		Logger2.error("sendNsLogin result: 0x" + Integer.toHexString(code) + ", str=" + str);
		
		int channelId = m_service.getRealTimeVoiceMgr().getChannelId();
		if(channelId != -1 && m_service.getRealTimeVoiceMgr().getCallState() == 0){
			RealTimeVoiceProtocol.sendCheckExist(m_service, channelId);
		}
	}
}
