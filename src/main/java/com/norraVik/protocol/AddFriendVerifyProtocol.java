/*
 * Sends add-friend verification requests on command 1106 and shows a hint for two refusal codes in
 * the reply. Each static sender fetches the registered instance, fills its private fields and
 * calls sendWithSub. packBody then writes those fields for the chosen sub-command, so the fields
 * must be set before the send. Sub 0 writes two hash ids, sub 1 adds a verification text to them,
 * and sub 3 writes a group id followed by a list of user ids.
 */
package com.norraVik.protocol;

import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.StringUtils;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.processPM.GroupJoinPM;

import java.util.List;

public class AddFriendVerifyProtocol extends MultiSubProtocol {

	/**
	 * These fields are held on the single registered instance between a static sender and
	 * packBody. Each sender sets only the fields that its sub-command writes.
	 */
	private String spHk = null;
	private String remark = null;
	private String verifyMessage = null;
	private List<Integer> ids = null;


	public static void sendVerifyWithMessage(CoService service, GroupJoinPM verifyPM) {
		AddFriendVerifyProtocol p = (AddFriendVerifyProtocol) service.getProtocolHandler().getCCProtocol(1106);
		p.setSpHk(verifyPM.getHashKey());
		// remark receives the request's group hash key, or the hash key of friend group 1 when
		// that key is empty.
		p.setRemark(TextUtils.isEmpty(verifyPM.getAddSpHashKey()) ? 
						service.getObjectManager().getFriendSp(1).getHashKey() : verifyPM.getAddSpHashKey());
		p.setVerifyMessage(verifyPM.getAnswer());
		p.sendWithSub(1);
	}

	public static void sendVerifyWithoutMessage(CoService service, GroupJoinPM verifyPM) {
		AddFriendVerifyProtocol p = (AddFriendVerifyProtocol) service.getProtocolHandler().getCCProtocol(1106);
		p.setSpHk(verifyPM.getHashKey());
		p.setRemark(TextUtils.isEmpty(verifyPM.getAddSpHashKey()) ? 
						service.getObjectManager().getFriendSp(1).getHashKey() : verifyPM.getAddSpHashKey());
		p.sendWithSub(0);
	}

	
	/**
	 * Sends sub 0 with a hash key pair given by the caller, not one taken from a GroupJoinPM.
	 */
	public static void sendVerifyByRemark(CoService service, String remark, String hk) {
		AddFriendVerifyProtocol p = (AddFriendVerifyProtocol) service.getProtocolHandler().getCCProtocol(1106);
		p.setSpHk(hk);
		p.setRemark(remark);
		p.sendWithSub(0);
	}

	public static void sendRecommendVerify(CoService service, String hk, List<Integer> list) {
		AddFriendVerifyProtocol p = (AddFriendVerifyProtocol) service.getProtocolHandler().getCCProtocol(1106);
		Logger2.info("recommendFriList", "0x452-0x3, send. spHk=" + hk + ", ids=" + StringUtils.joinIntegerList(list));
		p.setRemark(hk);
		p.setIds(list);
		p.sendWithSub(3);
	}

	public AddFriendVerifyProtocol(CoService service) {
		super(1106, service);
	}

	private void setSpHk(String hk) {
		this.spHk = hk;
	}

	private void setRemark(String remark) {
		this.remark = remark;
	}

	private void setVerifyMessage(String verifyMessage) {
		this.verifyMessage = verifyMessage;
	}

	private void setIds(List<Integer> ids) {
		this.ids = ids;
	}

	@Override
	public boolean packBody(int currentSub, WriteBuffer body) {
		switch (currentSub) {
		case 0:
			body.writeInt(BaseChatObject.parseHashId(spHk));
			body.writeInt(BaseChatObject.parseHashId(remark));
			break;

		case 1:
			body.writeInt(BaseChatObject.parseHashId(spHk));
			body.writeInt(BaseChatObject.parseHashId(remark));
			body.writeUtf8String(verifyMessage);
			break;

		case 3:
			// For sub 3, remark holds the group hash key and only its id part is written. A short
			// count and one int per id follow, so ids must have been set.
			int remarkId = BaseChatObject.parseHashId(remark);
			body.writeInt(remarkId);
			body.writeShort(ids.size());
			for (int i = 0; i < ids.size(); i++) {
				body.writeInt((int) ids.get(i));
			}
			break;

		}
		return true;
	}

	@Override
	public void onRespond(ReadBuffer body) {
		// Only reply sub 1 is acted on. Its leading int is skipped, and the status byte picks a
		// hint: 4 shows the cannot-add text, 5 the friend-limit text, and other values show
		// nothing.
		byte subCmd = body.readByte();
		Logger2.trace("mirror_zh", "NsAddFriendVerify:onRespond:110:subID="+subCmd);
		switch (subCmd) {
		case 0x01: {
			body.readInt();
			byte nRef = body.readByte();
			if (nRef == 0x04) {
				m_service.sendStringCommand(m_service.getStringResource(R.string.can_not_add_friend_hint));
			} else if (nRef == 0x05) {
				m_service.sendStringCommand(m_service.getStringResource(R.string.add_friend_max_num_hint));
			}
		}
		}
	}
}
