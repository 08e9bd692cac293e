/*
 * Joins a video room under command 2169 with join type 3; sendJoin is called from the create reply
 * once the caller's room exists. A zero result in the reply stores the room id again, and any
 * other result is forwarded as sub-command 30.
 */
package com.norraVik.protocol.videocall;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.processPM.RealTimeVoicePM;
import com.norraVik.protocol.ProtocolBase;
import com.norraVik.realTimeVoice.RealTimeVoiceMgr;

public class VideoCallJoinProtocol extends ProtocolBase {

	private RealTimeVoiceMgr voice = null;
	public VideoCallJoinProtocol(CoService service) {
		super(2169, service);
		voice = m_service.getRealTimeVoiceMgr();
	}
	private int roomId;
	/**
	 * Always 3 when sent through sendJoin, and written as the byte after the room id.
	 */
	private byte joinType;
	public static void sendJoin(int roomId)//呼叫方成功后加入
	{
		Logger2.info("VIDEO_CALL", "NsVideoCallJoin(sendNsVideoCallJoin) : roomId = " + roomId);
		VideoCallJoinProtocol joinProtocol = (VideoCallJoinProtocol) CoService.getInstance().getProtocolHandler().getCCProtocol(2169);
		joinProtocol.setRoomId(roomId);
		joinProtocol.setJoinType((byte)3);
		joinProtocol.send();
	}
	private void setRoomId(int roomId)
	{
		this.roomId = roomId;
	}
	private void setJoinType(byte joinType)
	{
		this.joinType = joinType;
	}
	@Override
	public boolean onSend(WriteBuffer outBuffer) {
		outBuffer.writeInt(this.roomId);
		outBuffer.writeByte(joinType);
		return true;
	}

	@Override
	public void onRespond(ReadBuffer inBuffer) {
		byte result = inBuffer.readByte();
		String desc = inBuffer.readUtf8String();
		int roomId = inBuffer.readInt();
		Logger2.info("VIDEO_CALL","NsVideoCallJoin(onRespond) : result = "
			+ result +" desc = " + desc + " roomId = " + roomId);
		if (result == 0)
		{
			voice.setVideoRoomId(roomId);
		}
		else
		{
			RealTimeVoicePM voicePm = RealTimeVoicePM
					.createForSubCmd(30);
			// The non-zero result code is placed in the message's byte field.
			voicePm.setByte16(result);
			m_service.postProcessMessage(voicePm);
		}
	}

}
