/*
 * Performs a fast login on command 0x200. sendFastAuth stores the caller's LoginRequest in the
 * shared instance and sends once unless a request is already marked in progress. It then blocks in
 * WaitForReply with a limit of 40 * 1000 and returns that result. onSend serializes the request
 * fields, and onRespond fills the service's MsgKeyHolder, sets the base time and then initializes
 * crash info.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.login.LoginOp;
import com.norraVik.misc.CrashInfo;
import com.norraVik.misc.DeviceInfo;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TimeUtil;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objmgr.MsgKeyHolder;

/**
 * 快速登录协议<br>
 * 
 * */

public class FastAuthProtocol extends ProtocolBase {
	/**
	 * Static and set after a send. Nothing in this class clears it except setInProgress. While it
	 * is true, further calls neither send nor replace callback, but they still wait for a reply.
	 */
	private static boolean inProgress = false;
	private LoginOp.LoginRequest callback;
	
	public static boolean sendFastAuth(LoginOp.LoginRequest callback){
		FastAuthProtocol protocol = (FastAuthProtocol)CoService.getInstance().getProtocolHandler().getCCProtocol(0x200);

		if(!inProgress){
			protocol.callback = callback;
			protocol.send();
			inProgress = true;
		}
		
		return protocol.WaitForReply(40 * 1000);
	}

	public FastAuthProtocol(CoService coService) {
		super(0x200, coService);
	}
	
	public static void setInProgress(boolean inProgress){
		FastAuthProtocol.inProgress = inProgress;
	}
	
	/**
	 *  op=3
	 *  0x1d
	 *  account gbk_string
	 *  extra gbk_string (the image code the user typed, "" when none)
	 *  deviceId gbk_string
	 *  clientVersion, platform, deviceToken gbk_string
	 *  authType byte
	 *  3 byte, 0 byte
	 *  authType为4时再写入password转换的int
	 *
	 * */

	@Override
	public boolean onSend(WriteBuffer buf) {
		// Dereferences callback, so it relies on sendFastAuth having set it first.
		buf.writeByte((byte)3);
		buf.writeByte((byte)0x1d);
		buf.writeGbkString(callback.account);
		buf.writeGbkString(callback.extra);
		buf.writeGbkString(DeviceInfo.getUuid(m_service));
		buf.writeGbkString(callback.clientVersion);
		buf.writeGbkString(callback.platform);
		buf.writeGbkString(callback.deviceToken);
		buf.writeByte(callback.authType);
		buf.writeByte((byte)3);
		buf.writeByte((byte)0);
		
		int passwd = 0;
		// A null or non-numeric password leaves passwd at 0, while for example "123456" becomes
		// 123456. It is written only when authType is 4.
		try{
			passwd = Integer.parseInt(callback.password);
		}catch(Exception ignore){}
		
		Logger2.wtf("debugTest", "NsFastAuth,onSend, " + callback.authType);
		
		if(callback.authType == 4){
			buf.writeInt(passwd);
		}
		return true;
	}

	/**
	 * info gbk_string<br>
	 *	creTime int<br>
	 *	uid int<br>
	 *	digitID utf8_string<br>
	 *	result byte<br>
	 *	textPref gbk_string<br>
	 *	notice utf8_string
	 *
	 *
	 * */
	@Override
	public void onRespond(ReadBuffer buf) {
		MsgKeyHolder lsi = m_service.getMsgKeyHolder();
		// The leading info string is read and discarded so the following reads stay aligned with
		// the reply layout.
		buf.readGbkString();
		int creTime = buf.readInt();
		lsi.select(buf.readInt());
		lsi.lastKey = (buf.readUtf8String());
		lsi.viewIndex = buf.readByte();
		lsi.textPref = buf.readGbkString();
		lsi.title = buf.readUtf8String();

		TimeUtil.setBaseTime(creTime);
		Logger2.debug("loginInfo", "0x200, respond, info=time=" + creTime + ", uid=" + lsi.userId
			+ ", digitID=" + lsi.lastKey + ", result =" + lsi.viewIndex +" _notice=" + lsi.title);
		
		CrashInfo.initFromService(m_service);
	}
}
