/*
 * Handles an incoming video call invitation under command 2166; onSend writes nothing. When no
 * call is in progress, it starts the video engine and immediately sends sub-command 1 with the
 * video flag and caller id. It then sets type 2 and state 1, registers the phone-call listener,
 * starts the audio engine with 2, rings and shows a notification. When a call is in progress, it
 * rejects the room straight away.
 */
package com.norraVik.protocol.videocall;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objmgr.NotificationMgr;
import com.norraVik.processPM.RealTimeVoicePM;
import com.norraVik.protocol.ProtocolBase;
import com.norraVik.realTimeVoice.RealTimeVoiceMgr;

public class VideoCallInviteProtocol extends ProtocolBase {
	private RealTimeVoiceMgr voice = null;
	public VideoCallInviteProtocol(CoService service)
	{
		super(2166, service);
		voice = m_service.getRealTimeVoiceMgr();
	}

	@Override
	public boolean onSend(WriteBuffer outBuffer) {
		return false;
	}

	@Override
	public void onRespond(ReadBuffer inBuffer) {
		int roomId = inBuffer.readInt();
		int creatorId = inBuffer.readInt();
		int fid = inBuffer.readInt();
		Logger2.info("VIDEO_CALL", "NsVideoCallInvite(onRespond) : 0x876"
				+ " roomId = " + roomId + " creatorId = " + creatorId + " fid = " + fid);
		// Peer and room are stored only when no call is in progress, so a declined invitation
		// leaves them untouched.
		if (!voice.isInCall())
		{
			voice.setPeerId(fid);
			voice.setVideoRoomId(roomId);
		}
		if (!voice.isInCall())//收到邀请，未在视音频过程中
		{
			//提前通知互联引擎连接服务器
			voice.startVideoEngineService();
			//通知界面视频呼叫页面
			RealTimeVoicePM callPm = RealTimeVoicePM.createForSubCmd(1);
			callPm.setIndex8(2);//是否视频
			callPm.setIdRange(0, fid);
			// Sent immediately rather than posted, and before the state change below.
			m_service.sendProcessMessageImmediate(callPm);
			//改变音视频状态
			voice.changeTypeAndState(2, 1);
			//注册手机通话监听
			voice.registerGsmListener();
			//保存roomId
			voice.setVideoRoomId(roomId);
			voice.setPeerId(fid);//设置对方fid
			m_service.getRealTimeAudioEngine().startEngine(2);
			m_service.startRingtone();
			//显示通知栏
			NotificationMgr.showVideoCallNotify(m_service, voice.getDisplayName(creatorId), voice.getCallState());
		}
		else//忙状态
		{
			// A busy receiver answers with a reject for the same room and leaves the current
			// call's peer and room untouched.
			VideoCallRejectProtocol.sendReject(roomId);
		}
	}

}
