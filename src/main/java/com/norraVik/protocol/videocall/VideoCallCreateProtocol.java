/*
 * Starts an outgoing video call under command 2165 and handles the server's answer. sendCreate
 * stores the peer id on the shared instance and sends it. On result 0, onRespond records the room,
 * starts the video engine and sends a join for that room; when the flag byte is 0 it also posts
 * sub-command 31. Any other result adds a call tip message, ends the call and reports the error
 * code and description.
 */
package com.norraVik.protocol.videocall;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.processPM.RealTimeVoicePM;
import com.norraVik.protocol.ProtocolBase;
import com.norraVik.realTimeVoice.RealTimeVoiceMgr;

public class VideoCallCreateProtocol extends ProtocolBase {

	private RealTimeVoiceMgr voice = null;
	public VideoCallCreateProtocol(CoService service) {
		super(2165, service);
		voice = m_service.getRealTimeVoiceMgr();
	}
	private int fid;
	public static void sendCreate(CoService service, int fid)//发起视频
	{
		Logger2.info("VIDEO_CALL", "NsVideoCallCreate(sendNsVideoCallCreate) : fid = " + fid);
		VideoCallCreateProtocol createProtocol = (VideoCallCreateProtocol) service.getProtocolHandler().getCCProtocol(2165);
		createProtocol.setFid(fid);
		createProtocol.send();
	}
	private void setFid(int fid)
	{
		this.fid = fid;
	}
	@Override
	public boolean onSend(WriteBuffer outBuffer) {
		outBuffer.writeInt(fid);
		return true;
	}

	@Override
	public void onRespond(ReadBuffer inBuffer) {
		byte result = inBuffer.readByte();//0：成功
		String desc = inBuffer.readUtf8String();//错误描述信息
		int roomId = inBuffer.readInt();//视频通话id
		int fid = inBuffer.readInt();
		// The flag is true when the byte equals 0, not when it is non-zero.
		boolean isFromWeb = inBuffer.readByte() == 0;
		Logger2.info("VIDEO_CALL", "NsVideoCallCreate(onRespond) : result = " + result + " roomId = " + roomId + "fid = " + fid);
		if(result == 0)
		{
			voice.setVideoRoomId(roomId);
			voice.startVideoEngineService();//直接去请求视频引擎
			VideoCallJoinProtocol.sendJoin(roomId);
			if(isFromWeb)
			{
				m_service.postProcessMessage(RealTimeVoicePM.createForSubCmd(31));
			}
		}
		else
		{
			// Result 1 maps to tip content 28, result 2 to 29, and every other non-zero code to
			// 27; for example, a result of 5 gives 27.
			int content;
			switch(result)
			{
			case 0x01:
				content = 28; break;
			case 0x02:
				content = 29; break;
				default:
					content = 27; break;
			}
			m_service.getChatMsgManager().addCallTipMsg(true, true, fid, content, null);
			voice.endRtvCall();
			voice.sendCallErrorMsg(result, desc);
		}
	}

}
