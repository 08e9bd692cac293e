/*
 * Reacts to a command 2172 message by logging the operator byte and room id, ending the local call
 * and posting a message with option 5. onSend writes nothing.
 */
package com.norraVik.protocol.videocall;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.processPM.RealTimeVoicePM;
import com.norraVik.protocol.ProtocolBase;

public class VideoCallOperatorProtocol extends ProtocolBase {

	public VideoCallOperatorProtocol(CoService service) {
		super(2172, service);
	}

	@Override
	public boolean onSend(WriteBuffer outBuffer) {
		return false;
	}

	@Override
	public void onRespond(ReadBuffer inBuffer) {
		byte operatorId = inBuffer.readByte();
		int roomId = inBuffer.readInt();
		Logger2.info("VIDEO_CALL","XYZ NsVideoCallOperator(onRespond) : operatorId = "
				+ operatorId +" roomId = " + roomId);
		m_service.getRealTimeVoiceMgr().endRtvCall();
		m_service.postProcessMessage(RealTimeVoicePM.createWithOption((byte) 5));
	}

}
