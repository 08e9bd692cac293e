/*
 * Sends a hang-up for a video room under command 2167 and only logs the reply's result and room
 * id. sendDelete uses the CoService singleton rather than a passed-in service, stores the room id
 * on the shared instance and then sends.
 */
package com.norraVik.protocol.videocall;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.protocol.ProtocolBase;

public class VideoCallDeleteProtocol extends ProtocolBase {

	public VideoCallDeleteProtocol(CoService service) {
		super(2167, service);
	}
	private int roomId;
	public static void sendDelete(int roomId)//挂断
	{
		Logger2.info("VIDEO_CALL", "NsVideoCallDelete(sendNsVideoCallDelete) : roomId = " + roomId);
		VideoCallDeleteProtocol deleteProtocol = (VideoCallDeleteProtocol) CoService.getInstance().getProtocolHandler().getCCProtocol(2167);
		deleteProtocol.setRoomId(roomId);
		deleteProtocol.send();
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
		// The description must be read even though it is unused, so that the room id after it
		// lines up.
		inBuffer.readUtf8String();//错误描述信息
		int roomId = inBuffer.readInt();
		Logger2.info("VIDEO_CALL","NsVideoCallDelete(onRespond) : 0x877"
				+" result = " + result +" roomId = " + roomId);
	}

}
