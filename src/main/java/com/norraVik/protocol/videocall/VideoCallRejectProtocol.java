/*
 * Sends a rejection for a video room under command 2171 and only logs the reply. sendReject goes
 * through the CoService singleton, sets the room on the shared instance and sends; the invite
 * handler calls it when a call is already in progress.
 */
package com.norraVik.protocol.videocall;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.protocol.ProtocolBase;

public class VideoCallRejectProtocol extends ProtocolBase {

	public VideoCallRejectProtocol(CoService service) {
		super(2171, service);
	}
	private int roomId;
	public static void sendReject(int roomId)//拒绝
	{
		Logger2.info("VIDEO_CALL", "NsVideoCallReject(sendNsVideoCallReject) : roomId = " + roomId);
		VideoCallRejectProtocol rejectProtocol = (VideoCallRejectProtocol) CoService.getInstance().getProtocolHandler().getCCProtocol(2171);
		rejectProtocol.setRoomId(roomId);
		rejectProtocol.send();
	}
	private void setRoomId(int roomId)
	{
		this.roomId = roomId;
	}
	@Override
	public boolean onSend(WriteBuffer outBuffer) {
		outBuffer.writeInt(this.roomId);
		return true;
	}

	@Override
	public void onRespond(ReadBuffer inBuffer) {
		byte result = inBuffer.readByte();
		// Read only to move past the description so that the room id lines up.
		inBuffer.readUtf8String();//错误描述信息
		int roomId = inBuffer.readInt();
		Logger2.info("VIDEO_CALL","NsVideoCallReject(onRespond) : 0x87b"
				+" result = " + result +" roomId = " + roomId);
	}

}
