/*
 * Handles the server's command 2168 notice that ends a video call. For types 1 to 3 it ends the
 * local call and posts the type only when the operator is not the local user; for type 4 it always
 * does so, and it ignores any other type.
 */
package com.norraVik.protocol.videocall;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.processPM.RealTimeVoicePM;
import com.norraVik.protocol.ProtocolBase;

public class VideoCallDeleteNotifyProtocol extends ProtocolBase {
	public VideoCallDeleteNotifyProtocol(CoService service) {
		super(2168, service);
	}

	@Override
	public boolean onSend(WriteBuffer outBuffer) {
		return false;
	}

	@Override
	public void onRespond(ReadBuffer inBuffer) {
		int roomId = inBuffer.readInt();
		int operatorId = inBuffer.readInt();
		byte offlineTry = inBuffer.readByte();
		Logger2.info("VIDEO_CALL","NsVideoCallDeleteNotify(onRespond) : roomId = "
			+ roomId +" operatorId = " + operatorId + " type = " + offlineTry);
		switch (offlineTry) {
			case 1:
			case 2:
			case 3:
				if(operatorId != m_service.getMsgKeyHolder().userId)//不是自己挂断的
				{
					notifyResult(offlineTry);
				}
				break;
			case 4:
				notifyResult(offlineTry);
				break;
			default:
				break;
		}
	}
	/**
	 * Ends the local call, then posts a message that carries the type byte as its option.
	 */
	private void notifyResult(byte result)
	{
		m_service.getRealTimeVoiceMgr().endRtvCall();
		m_service.postProcessMessage(RealTimeVoicePM.createWithOption(result));
	}
}
