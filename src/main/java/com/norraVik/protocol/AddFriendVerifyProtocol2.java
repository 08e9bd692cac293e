/*
 * Builds and parses messages for protocol command 1840, which covers replying to a friend request,
 * sending a message with a refusal, and cancelling a request. Each static sender gets the shared
 * handler instance from the service's protocol handler, stores its arguments in instance fields
 * and sends with a sub-command. packBody then writes those fields for that sub-command, so a field
 * set by one call stays in place for later calls. onRespond reads a sub-command byte from the
 * server reply, decodes the fields for that case, and either posts a ShieldSettingRequest or shows
 * a string resource.
 */
package com.norraVik.protocol;

import com.zallarix.iminc.R;
import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.FriendEntry;
import com.norraVik.processPM.ShieldSettingRequest;

public class AddFriendVerifyProtocol2 extends MultiSubProtocol {
	private int userId = -1;
	private int companyId = -1;
	private byte actionType = -1;
	private String message = "";
	private int verifyId = -1;

	public AddFriendVerifyProtocol2(CoService service) {
		super(1840, service);
	}

	/**
	 * 发送回复请求
	 *
	 * @param service
	 * @param friendId
	 * @param companyId
	 * @param verifyId
	 */
	public static void sendVerify(CoService service, int friendId,
			int companyId, int verifyId) {
		// The instance is shared, so fields left by an earlier send keep their values until a
		// later call overwrites them.
		AddFriendVerifyProtocol2 p = (AddFriendVerifyProtocol2) service
				.getProtocolHandler()
				.getCCProtocol(1840);
		p.setUserId(friendId);
		// Action type 2 is the only value for which packBody appends companyId and verifyId after
		// the type byte.
		p.setActionType((byte) 2);
		p.setCompanyId(companyId);
		p.setVerifyId(verifyId);
		p.sendWithSub(1);
	}

	/**
	 * 拒绝好友申请时回复的消息
	 *
	 * @param service
	 * @param verifyId
	 * @param enterpriseId
	 * @param msg
	 */
	public static void sendVerifyMessage(CoService service, int verifyId,
			int enterpriseId, String msg) {
		AddFriendVerifyProtocol2 p = (AddFriendVerifyProtocol2) service
				.getProtocolHandler().getCCProtocol(1840);
		// Sub-command 2 writes only verifyId, userId and message, so actionType and companyId do
		// not matter for this send.
		p.setVerifyId(verifyId);
		p.setUserId(enterpriseId);
		p.setMessage(msg);
		p.sendWithSub(2);
	}

	/**
	 * 取消好友申请
	 *
	 * @param service
	 * @param enterpriseId
	 * @param verifyId
	 */
	public static void sendCancel(CoService service, int enterpriseId,
			int verifyId) {
		AddFriendVerifyProtocol2 p = (AddFriendVerifyProtocol2) service
				.getProtocolHandler().getCCProtocol(1840);
		p.setUserId(enterpriseId);
		p.setVerifyId(verifyId);
		// Sub-command 3 writes verifyId and then userId, and nothing else.
		p.sendWithSub(3);
	}

	private void setUserId(int v) {
		this.userId = v;
	}

	private void setCompanyId(int v) {
		this.companyId = v;
	}

	private void setActionType(byte v) {
		this.actionType = v;
	}

	private void setVerifyId(int v) {
		this.verifyId = v;
	}

	private void setMessage(String msg) {
		this.message = msg;
	}

	@Override
	public boolean packBody(int subCmd, WriteBuffer buffer) {
		Logger2.trace("mirror_zh", "NsAddFriendVerify:onSend:83:subCMD="
				+ subCmd);
		// An unlisted sub-command writes no body but still returns true.
		switch (subCmd) {
		case 1:
			buffer.writeInt(this.userId);
			buffer.writeByte(this.actionType);
			// When actionType is not 2, the body ends after the type byte.
			if (this.actionType == 2) {
				buffer.writeInt(this.companyId);
				buffer.writeInt(this.verifyId);
			}
			break;

		case 2:
			// The field order differs from sub-command 1: verifyId comes before userId.
			buffer.writeInt(this.verifyId);
			buffer.writeInt(this.userId);
			buffer.writeUtf8String(this.message);
			break;

		case 3:
			buffer.writeInt(this.verifyId);
			buffer.writeInt(this.userId);
			break;
		}
		return true;
	}

	@Override
	public void onRespond(ReadBuffer buffer) {
		// The first byte of every reply decides how the rest is read; for an unlisted value,
		// nothing more is read.
		byte subID = buffer.readByte();
		Logger2.trace("mirror_zh", "NsAddFriendVerify:onRespond:110:subID="
				+ subID);
		switch (subID) {
		case 1: {
			int userId = buffer.readInt();
			int result = buffer.readByte();
			String nick = buffer.readUtf8String();
			String extra = buffer.readUtf8String();
			// These values are unused but must still be read, so the buffer is positioned
			// correctly for the fields that follow.
			buffer.readInt();
			buffer.readByte();
			byte[] storedIcon = buffer.readBytes(2);
			String topCheckers = buffer.readUtf8String();
			String topCheckersName = buffer.readUtf8String();
			buffer.readUtf8String();
			buffer.readUtf8String();
			// Results 1 and 2 both refresh the cached user and are then reported as 0. Any other
			// result is posted unchanged and leaves the user untouched.
			switch (result) {
			case 1:
			case 2:
				FriendEntry user = m_service.getObjectManager()
						.getUser(userId);
				user.setNickName(nick);
				user.setExtraInfo(extra);
				user.setImageFile(storedIcon);
				user.setTags(topCheckers);
				user.setRemark(topCheckersName);
				result = 0;
			}
			ShieldSettingRequest ret = ShieldSettingRequest.ofSubCmd(4);
			ret.setFid(0, userId);
			ret.setResultByte((byte) result);
			m_service.postProcessMessage(ret);
			break;
		}

		case 2: {
			int userId = buffer.readInt();
			int verifyId = buffer.readInt();
			int result = buffer.readByte();
			String reason = buffer.readUtf8String();
			// Result 0 posts sub-command 16 with the sender, the verify id and the reason. Results
			// 1 to 4 show an error string. Other values do nothing.
			switch (result) {
			case 0: {
				ShieldSettingRequest ret = ShieldSettingRequest.ofSubCmd(16);
				ret.setIntKey1(0, userId);
				ret.setFid(0, verifyId);
				ret.setStringKey7(0, reason);

				m_service.postProcessMessage(ret);
				break;
			}

			case 1:
				m_service
						.sendStringCommand(m_service
								.getStringResource(R.string.opp_already_refuse_your_msg));
				break;

			case 2:
				m_service
						.sendStringCommand(m_service
								.getStringResource(R.string.send_msg_too_busy));
				break;

			case 3:
			case 4:
				m_service
						.sendStringCommand(m_service
								.getStringResource(R.string.reply_msg_fail));
				break;
			}
			break;
		}

		case 3: {
			int userId = buffer.readInt();
			int verifyId = buffer.readInt();
			byte ret = buffer.readByte();
			// Only a zero result posts anything; any other cancel result is not reported.
			if (0 == ret) {
				ShieldSettingRequest sr = ShieldSettingRequest.ofSubCmd(4);
				sr.setFid(0, verifyId);
				sr.setIntKey1(0, userId);
				sr.setResultByte((byte) 0);
				m_service.postProcessMessage(sr);
			}
			break;
		}
		}
	}
}
