/*
 * Handles the server's start message for a video call under command 2170. It reads the room, the
 * privbyte string and the audio level into a sub-command 27 message and also saves them on the
 * manager. It then reads the channel details and a list of addresses and ports and stores them,
 * along with the audio version. After posting the message it moves to type 2, state 2. A zero
 * reconnect byte starts voice in video and registers the phone listener; any other value calls
 * startRtvCall.
 */
package com.norraVik.protocol.videocall;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.processPM.RealTimeVoicePM;
import com.norraVik.protocol.ProtocolBase;
import com.norraVik.realTimeVoice.RealTimeVoiceMgr;

public class VideoCallStartProtocol extends ProtocolBase {

	private RealTimeVoiceMgr voice = null;
	public VideoCallStartProtocol(CoService service) {
		super(2170, service);
		 voice = m_service.getRealTimeVoiceMgr();
	}

	@Override
	public boolean onSend(WriteBuffer outBuffer) {
		return false;
	}

	@Override
	public void onRespond(ReadBuffer inBuffer) {
		int roomId = inBuffer.readInt();
		String privbyte = inBuffer.readUtf8String();
		int audioLevel = inBuffer.readShort();
		RealTimeVoicePM voicePm = RealTimeVoicePM.createForSubCmd(27);
		// Keys are fixed numeric strings with a trailing slash; the peer id comes from the
		// manager, which the invite handler sets on the receiving side.
		voicePm.putInt("21/", roomId);
		voicePm.putInt("20/", voice.getPeerId());
		voicePm.putString("18/", privbyte);
		voicePm.putInt("19/", audioLevel);

		voice.saveVideoParams(roomId, privbyte, audioLevel);

		int channelId = inBuffer.readInt();
		String channelHost = inBuffer.readUtf8String();
		int channelPort = inBuffer.readInt();
		int channelFlag = inBuffer.readInt();
		int rtvNum = inBuffer.readShort();

		// Both arrays are sized by the count read just above; a count of 0 leaves them empty and
		// reads no entries.
		String[] ipLists = new String[rtvNum];
		int[] portLists = new int[rtvNum];
		for(int i = 0; i < rtvNum; i++)
		{
			ipLists[i] = inBuffer.readUtf8String();
			// A short precedes each port and is read only to move the buffer forward.
			inBuffer.readShort();
			// The port is an unsigned short on the wire, masked to keep values above 32767 positive.
			portLists[i] = inBuffer.readShort() & 0xFFFF;
		}
		voice.setChannelId(channelId);
		voice.setChannelParams(channelHost, channelPort, channelFlag);
		voice.setRtvIpPortLists(ipLists, portLists);
		byte secondTry = inBuffer.readByte();
		byte audioVersion = inBuffer.readByte();
		voice.setAudioVersion(audioVersion);
		Logger2.info("VIDEO_CALL", "NsVideoCallStart(onRespond) : roomId = " + roomId +" reconnect = " + secondTry);
		//通知界面，呼叫成功

		m_service.postProcessMessage(voicePm);
		//改变音视频状态
		voice.changeTypeAndState(2, 2);
		if(secondTry == 0)
		{
			voice.registerGsmListener();
			voice.startVoiceInVideo();
		}
		else
		{
			voice.startRtvCall();
		}
	}
}
