/*
 * Creates (sub 0), dissolves (sub 1) and transfers ownership of (sub 2) normal groups under code
 * 1138. Static helpers store their arguments in fields of the registered instance and send with a
 * sub-command. packBody writes the fields for that sub, and onRespond parses the reply by its
 * leading sub byte. onRespond then updates the object manager's caches, database and enterprise
 * group lists, and posts process messages that describe the outcome.
 */
package com.norraVik.protocol.group;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.GroupInfo3;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.processPM.ContactSortPM;
import com.norraVik.processPM.GroupApplyPM;
import com.norraVik.processPM.LoginCmd;
import com.norraVik.protocol.MultiSubProtocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NormalGroupOperate extends MultiSubProtocol {
	private int m_groupID = 0;
	private int m_userID = 0;
	private String m_groupName = "";
	private int m_groupType = 0;
	private String m_description = "";
	private JSONObject m_groupInfo = null;
	private int m_transferID = 0;
	private int m_enterpriseId = 0;
	/**
	 * Holds the byte passed to setGroupKind from the permission argument, and is written as the
	 * kind byte when a group is created.
	 */
	private byte m_isFriend = 3;

	public NormalGroupOperate(CoService coService) {
		super(1138, coService);
	}

	public static void createNormalGroup(CoService service, String groupName, int groupType, int permission_, String des,
			int[] branch, int enterpriseId) {
		NormalGroupOperate protocol = (NormalGroupOperate) service.getProtocolHandler()
				.getCCProtocol(1138);
		protocol.setGroupName(groupName);
		protocol.setGroupType(groupType);
		protocol.setDescription(des);
		// The permission int is narrowed to a byte here.
		protocol.setGroupKind((byte) permission_);
		protocol.setBranch(branch);
		protocol.setEnterpriseId(enterpriseId);
		protocol.sendWithSub(0);
	}

	public static void dissolveGroup(CoService service, int groupID) {
		NormalGroupOperate protocol = (NormalGroupOperate) service.getProtocolHandler()
				.getCCProtocol(1138);
		protocol.setGroupID(groupID);
		// identity 100 marks a dissolve started by hand
		protocol.sendWithSubAndIdentity(1, 100);
	}

	public static void transferGroup(CoService service, int groupID, int memberID) {
		NormalGroupOperate protocol = (NormalGroupOperate) service.getProtocolHandler()
				.getCCProtocol(1138);
		protocol.setGroupID(groupID);
		protocol.setTransferID(memberID);
		protocol.sendWithSub(2);
	}

	private void setGroupID(int groupID) {
		this.m_groupID = groupID;
	}

	private void setEnterpriseId(int enterpriseId) {
		this.m_enterpriseId = enterpriseId;
	}

	private void setGroupName(String groupName) {
		this.m_groupName = groupName;
	}

	private void setGroupType(int groupType) {
		this.m_groupType = groupType;
	}

	private void setDescription(String description) {
		this.m_description = description;
	}

	private void setGroupKind(byte groupKind) {
		this.m_isFriend = groupKind;
	}

	/**
	 * Null yields an empty JSON object; otherwise the ids go under "branch", so [4, 7] gives
	 * {"branch":[4,7]}. A JSONException is only printed, which leaves an object without the key.
	 */
	private void setBranch(int[] branch) {
		if (branch == null) {
			this.m_groupInfo = new JSONObject();
		} else {
			JSONArray jSONArray = new JSONArray();
			for (int i = 0; i < branch.length; i++)
				jSONArray.put(branch[i]);
			this.m_groupInfo = new JSONObject();

			try {
				this.m_groupInfo.put("branch", jSONArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void setTransferID(int transferID) {
		this.m_transferID = transferID;
	}

	@Override
	public boolean packBody(int subCmdID, WriteBuffer body) {
		String logText = "testGroupManager, 0x472, NsNorGroupOperate, onSend"
				+ ", subCmd= " + subCmdID;
		switch (subCmdID) {
		// Create body: enterprise id, user id, name, kind byte, type narrowed to a byte,
		// description, group info JSON text. m_groupInfo must already be set, which
		// createNormalGroup does through setBranch.
		case 0:
			body.writeInt(this.m_enterpriseId);
			body.writeInt(this.m_userID);
			body.writeUtf8String(this.m_groupName);
			body.writeByte(this.m_isFriend);
			body.writeByte((byte) this.m_groupType);
			body.writeUtf8String(this.m_description);
			body.writeUtf8String(this.m_groupInfo.toString());
			logText += ", testCreateNormalGroup" + ",  name= " + this.m_groupName + ", m_groupInfo= "
					+ this.m_groupInfo + " eid=" + m_enterpriseId;
			break;

		case 1:
			body.writeInt(this.m_groupID);
			logText += ", gid= " + this.m_groupID;
			break;

		case 2:
			body.writeInt(this.m_groupID);
			body.writeInt(this.m_transferID);
			logText += ", gid= " + this.m_groupID + ", transferID= " + this.m_transferID;
			break;

		default:
			break;
		}

		Logger2.verbose(logText);
		return true;
	}

	@Override
	public boolean onRespond(int identifyID, ReadBuffer body) {
		byte subCmdID = body.readByte();
		String logText = "testGroupManager, 0x472, NsNorGroupOperate, onRespond"
				+ ", subID= " + subCmdID;

		CCObjectManager objManager = m_service.getObjectManager();

		switch (subCmdID) {
		case 0:
			// Every field of the create reply is read, whatever the result, so the offsets hold.
			// The first int and one string are skipped.
			body.readInt();
			byte result = body.readByte();
			int groupID = body.readInt();
			String groupName = body.readUtf8String();
			byte isRead = body.readByte();
			byte canExamine = body.readByte();
			String userName = body.readUtf8String();
			body.readUtf8String();
			String failReason = body.readUtf8String();
			int eid = body.readInt();
			logText += ", testCreateNormalGroup, result= " + result + "  gid=" + groupID + "  eid=" + eid;

			GroupApplyPM processMessage = GroupApplyPM.ofSubCmd(1);

			if (result == 0) { // 0:成功
				// The reply's fields are copied into the cached group, its rank is set to 4 and it
				// is added to its enterprise before being written to the database.
				GroupInfo3 groupInfo = objManager.getNorGroup(groupID);
				groupInfo.setDraftText(groupName);
				groupInfo.setPosition(isRead);
				groupInfo.setLimit(canExamine);
				groupInfo.setNickInGroup(userName);
				groupInfo.setSourceId(eid);
				groupInfo.setRank(4);
				objManager.getBgT().updateEnterpriseGroupMember(eid, groupInfo);

				objManager.replaceNorGroupDb(groupID);
				BaseChatObject.makeHashKey(1, groupID);

			} else { // 失败
				logText += ", reason=" + failReason;
				processMessage.setFailReason(failReason);
			}

			// The message is posted on success and on failure alike; applyOpt carries the raw
			// result, and a fail reason is set only on failure.
			processMessage.setId(groupID);
			processMessage.setName(groupName);
			processMessage.setAnnouncement(userName);
			processMessage.setApplyOpt(result);

			processMessage.setEnterpriseId(0, eid);

			// The verify mode is set only when the enterprise id is known locally.
			if (m_service.getObjectManager().hasEnterprise(eid)) {
				processMessage.setVerifyMode(m_service.getObjectManager().getEnterpriseInfo(eid).getId());
			}
			processMessage.setCreateNormalGroupType(0);

			m_service.postProcessMessage(processMessage);
			break;

		case 1:
			groupID = body.readInt();
			result = body.readByte();
			logText += ", gid= " + groupID + ", result= " + result + " identify=" + identifyID;

			if (result == 0) { // 0:成功
				// The group is fetched before it is removed because it is needed below to choose
				// the dialog. The chat, enterprise membership, cached group and database row are
				// then removed in turn.
				GroupInfo3 groupInfo = objManager.getNorGroup(groupID);
				String hashKey = BaseChatObject.makeHashKey(1, groupID);
				m_service.getChatMsgManager().removeChat(hashKey);
				objManager.getAccountBG().ensureLoaded(hashKey);
				objManager.getBgT().removeFromEnterpriseGroups(groupID);
				objManager.removeNorGroup(groupID);
				objManager.deleteNorGroupDb(groupID);

				GroupApplyPM pm = GroupApplyPM.ofSubCmd(2);
				pm.setId(groupID);
				m_service.postProcessMessage(pm);

				if (identifyID != 100) { // 非手动解散的
					LoginCmd btm = LoginCmd.create(26);
					logText += ", host= " + (groupInfo == null ? "null" : groupInfo.resetUnreadCount());
					// A value of 4 selects dialog type 3; any other value, or a group that was not
					// cached, selects type 1.
					if (groupInfo != null && (groupInfo.resetUnreadCount() == 4)) {
						btm.setDialogType(3);
					} else {
						btm.setDialogType(1);
					}

					btm.setHashKey(hashKey);
					m_service.postProcessMessage(btm);
				}
			}
			break;

		case 2:
			groupID = body.readInt();
			result = body.readByte();
			logText += ", gid= " + groupID + ", result= " + result + ", userID= " + m_service.getMsgKeyHolder().userId
					+ ", transferID= " + this.m_transferID;

			ContactSortPM contactSortPM = ContactSortPM.createType1(25);
			boolean isSuccess;
			// Only result 0 counts as success.
			if (result == 0)
				isSuccess = true;
			else
				isSuccess = false;

			if (isSuccess) {
				// On success the current user becomes member type 0 and the new owner type 1. The
				// sort message is posted either way, with the success flag and group id.
				GroupMemberProtocol.setMemberType(this.m_service, groupID, m_service.getMsgKeyHolder().userId, 0);
				GroupMemberProtocol.setMemberType(this.m_service, groupID, this.m_transferID, 1);
			}
			contactSortPM.setSortable(isSuccess);
			contactSortPM.setOption(groupID);
			m_service.postProcessMessage(contactSortPM);
			break;

		default:
			break;

		}
		Logger2.verbose(logText);
		return true;
	}

}
