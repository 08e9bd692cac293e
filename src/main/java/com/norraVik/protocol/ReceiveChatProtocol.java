/*
 * Receives command 0x421 packets and routes each one by its leading sub-command byte to the
 * ReceiveChatMsgHandler built with the protocol. The handler gets the buffer positioned just after
 * that byte. Nothing is ever packed for sending, and unknown sub-commands are dropped without
 * reading the rest.
 */
package com.norraVik.protocol;

import com.norraVik.chatMsg.ReceiveChatMsgHandler;
import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;

public class ReceiveChatProtocol extends MultiSubProtocol {
	private ReceiveChatMsgHandler chatHandler = null;

	public ReceiveChatProtocol(CoService coService) {
		super(0x421, coService);
		chatHandler = new ReceiveChatMsgHandler(coService);
	}

	@Override
	public boolean packBody(int subCmd, WriteBuffer wBuf) {
		return false; // 接收协议, 不发送
	}

	@Override
	public void onRespond(ReadBuffer rBuf) {
		// 0.subCmd
		byte subCmd = rBuf.readByte();
		// A negative sub-command byte is sign-extended, so -1 is logged as ffffffff.
		Logger2.info("NsReceiveChat, 0x421, onRespond, subID= " + Integer.toHexString(subCmd));

		switch (subCmd) {
			case 0:
				chatHandler.handleSingleChatMsg(rBuf);
				break;
			case 1:
				chatHandler.handleNormalGroupMsg(rBuf);
				break;
			case 5:
				chatHandler.handleDisGroupMsg(rBuf);
				break;
			case 12:
				chatHandler.handleCoGroupMsg(rBuf);
				break;
			case 2:
				// Image URL sub-commands 2, 3, 6 and 13 pass indexes 0 to 3 to one handler.
				chatHandler.handleImageUrls(0, rBuf);
				break;
			case 3:
				chatHandler.handleImageUrls(1, rBuf);
				break;
			case 6:
				chatHandler.handleImageUrls(2, rBuf);
				break;
			case 13:
				chatHandler.handleImageUrls(3, rBuf);
				break;
			case 14:
				// Sub-command 14 uses the single-chat audio handler, while 16 to 18 share one
				// handler with indexes 1 to 3.
				chatHandler.handleSingleAudioUrls(0, rBuf);
				break;
			case 16:
				chatHandler.handleAudioUrls(1, rBuf);
				break;
			case 17:
				chatHandler.handleAudioUrls(2, rBuf);
				break;
			case 18:
				chatHandler.handleAudioUrls(3, rBuf);
				break;
			case 15:
				chatHandler.handleRoamImageAndAudioUrls(rBuf);
				break;
			case 24:
				chatHandler.handleNormalGroupRemindMsg(rBuf);
				break;
			case 19:// 提醒消息
				chatHandler.handleSingleRemindMsg(rBuf);
				break;
			case 20:
				chatHandler.handleCoGroupRemindMsg(rBuf);
				break;
			case 21:
				chatHandler.handleSystemMsg(rBuf);
				break;
			case 23:
				// Sub-command 23 carries no body that is read here.
				chatHandler.onOfflineMsgFinished();
				break;
			case 26:
				chatHandler.handleOfflineMsgNum(rBuf);
				break;
			case 33:
				// Failed messages pass 3 for sub-command 33 and 1 for sub-command 34.
				chatHandler.handleFailedMsg(rBuf, 3);
				break;
			case 34:
				chatHandler.handleFailedMsg(rBuf, 1);
				break;
			case 31:
				chatHandler.handleAppMsg(rBuf);
				break;
			case 32:
				chatHandler.handleStaffApplyMsg(rBuf);
				break;
			case 35:
				chatHandler.handleOfficeAssistantMsgWhenUnfreeze(rBuf);
				break;
			default:
				break;
		}
	}
}
