/*
 * Handles server notices about add-friend results on command 1107; packBody writes no body for any
 * sub-command. onRespond reads a sub-command byte first. Sub 0 carries one user's answer: it
 * updates that user's entry, removes their chat and posts a ShieldSettingRequest. Sub 3 carries a
 * batch of user ids moved into one group: they are reassigned in the object manager and announced
 * through two GroupJoinPM messages. Any other sub-command byte is read and then ignored.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.StringUtils;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.FriendEntry;
import com.norraVik.objects.FriendList;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.processPM.GroupJoinPM;
import com.norraVik.processPM.ShieldSettingRequest;

import java.util.LinkedList;
import java.util.List;

public class AddFriendNotifyProtocol extends MultiSubProtocol {

	public AddFriendNotifyProtocol(CoService service) {
		super(1107, service);
	}

	@Override
	public boolean packBody(int sub, WriteBuffer out) {
		// No body is written for any sub-command.
		return false;
	}

	/*
	 * 添加好友的结果通知
	 */
	@Override
	public void onRespond(ReadBuffer body) {
		int subCmd = body.readByte();
		switch (subCmd) {
		// 被请求人同意/拒绝添加好友
		case 0: {
			int uid = body.readInt();

			FriendEntry friendEntry = m_service.getObjectManager().getUser(uid);

			byte successCode = body.readByte();

			Logger2.info("debug", "NsAddFriendNotify(onRespond) : uid=" + uid + ",successCode=" + successCode);
			// Only code 0 carries more fields. Codes 1 and 4 record a friend message, code 2
			// pushes an object update, and any other code reads nothing further before the shared
			// steps below.
			switch (successCode) {
			case 0:
				friendEntry.setDraftText(body.readUtf8String());
				friendEntry.setSummary(body.readUtf8String());
				friendEntry.setSubject(body.readUtf8String());

				int spId = body.readInt();
				// One byte is skipped before the two-byte image field; reads must follow the wire
				// order exactly or every later field shifts.
				body.readByte();
				friendEntry.setImageFile(body.readBytes(2));
				friendEntry.setExtraInfo(body.readUtf8String());
				// The group id from the packet is applied through the background service, keyed by
				// the entry's id.
				m_service.getObjectManager().getBgS().updateFriendSp(friendEntry.getId(), spId);
				break;
			case 1:
				m_service.getObjectManager().getBgS().sendFriendRecordMsg(uid, successCode);
				break;
			case 2:
				m_service.sendObjectUpdate(friendEntry);
				break;
			case 4:
				m_service.getObjectManager().getBgS().sendFriendRecordMsg(uid, successCode);
				break;

			}
			// This runs after every success code, so the chat keyed by the uid as a string is
			// removed whatever the outcome.
			m_service.getChatMsgManager().removeChat(Integer.toString(uid));

			ShieldSettingRequest request = ShieldSettingRequest.ofSubCmd(4);
			request.setFid(0, uid);
			request.setResultByte((byte) 1);
			m_service.postProcessMessage(request);
		}

			break;

		// 组成功的结果通知或失败
		case 3: {
			int spID = body.readInt();
			// Failures arrive only as a count with no ids after them, so only successNum ids are
			// read next.
			int failNum = body.readShort();
			int successNum = body.readShort();

			List<Integer> okIds = new LinkedList<Integer>();

			// 成功人数
			for (int i = 0; i < successNum; i++) {
				int userId = body.readInt();
				okIds.add(userId);
			}

			Logger2.info("recommendFriList", "0x453-0x3, respond, spID=" + spID + ", failCount=" + failNum
					+ ", okCount=" + successNum + ", ids=" + StringUtils.joinIntegerList(okIds));

			GroupJoinPM groupPM = GroupJoinPM.createSub(6);
			groupPM.setChangeFriendStateCount(okIds.size());

			CCObjectManager objManager = m_service.getObjectManager();
			long dTimeCur = System.currentTimeMillis();

			// 新的好友分组
			FriendList newGroup = objManager.getFriendSp(spID);

			// Each successful user is removed from its old group, if it has one, before taking
			// spID, so it is not listed in two groups. Index i also fills uid slot i of groupPM,
			// matching the count set above.
			for (int i = 0; i < okIds.size(); i++) {
				int userId = okIds.get(i);
				FriendEntry entry = objManager.getUser(userId);
				entry.setVerifyState(0);
				if (entry.hasGroupId()) {
					objManager.getFriendSp(entry.getGroupId()).removeFriend(userId);
				}
				entry.setGroupId(spID);
				groupPM.setUid(i, userId);
			}

			long dTimeEnd = System.currentTimeMillis();
			Logger2.info("recommendFriList",
					"0x453-0x3, respond. add friend bg time cost = " + (dTimeEnd - dTimeCur) + "ms.");

			// This summary is posted even when okIds is empty, so the fail count still reaches
			// listeners for an all-failed batch, for example failNum 3 with successNum 0.
			GroupJoinPM reqVerifyPM = GroupJoinPM.createSub(5);
			reqVerifyPM.setHashKey(BaseChatObject.makeHashKey(100, spID));
			reqVerifyPM.setFailCount(failNum);
			reqVerifyPM.setFidList(okIds);
			m_service.postProcessMessage(reqVerifyPM);

			// Group loading, list replacement, the refresh and groupPM happen only when at least
			// one id succeeded.
			if (okIds.size() > 0) {

				newGroup.loadFriends(okIds);
				objManager.replaceFriendList(okIds);

				objManager.getBgS().sendNotifyRefresh();

				m_service.postProcessMessage(groupPM);
			}

			dTimeCur = System.currentTimeMillis();
			Logger2.info("recommendFriList", "0x453-0x3, respond. add friend db process time cost = "
					+ (dTimeCur - dTimeEnd) + "ms.");
		}
			break;
		}
	}
}
