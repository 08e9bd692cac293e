/*
 * Sends group setting changes and applies the server's replies to the cached group. Static helpers
 * fetch the shared instance for 0x473, store their arguments in fields and send with a
 * sub-command. Group info and branch changes first build a JSON body. modifyGroupInfo also passes
 * a caller-chosen identity, which onRespond receives and forwards with the group info result.
 * packBody writes the fields for the chosen sub-command and returns false for an unknown one.
 * onRespond reads the sub-command, updates GroupInfo3, notifies the background helper and
 * observers, and posts process messages.
 */
package com.norraVik.protocol.group;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.CCProtocolHandler;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.GroupInfo3;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.processPM.ContactSortPM;
import com.norraVik.processPM.GroupApplyPM;
import com.norraVik.processPM.GroupInfoRequest;
import com.norraVik.protocol.MultiSubProtocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupModInfoProtocol extends MultiSubProtocol
{
	public static final int NS_NOR_GROUP_MOD_INFO = 0x473;

	public static final int SUB_CHANG_GROUP_INFO = 1;
	public static final int SUB_SET_GROUP_BRANCH = 2;
	public static final int SUB_CHANG_GROUP_MEMBER_REMARK = 4;
	public static final int SUB_MSG_FLAG_SET = 5;
	public static final int SUB_SET_VERIFY_MODE = 6;

	/**
	 * These start as -1 or null. Each helper sets only the fields its sub-command writes, and
	 * values persist between sends on the shared instance.
	 */
	private int groupId;
	private int msgFlag;
	private JSONObject jsonBody;
	private int verifyMode;
	private int memberUid;
	private String remark;

	public GroupModInfoProtocol(CoService coService)
	{
		super(NS_NOR_GROUP_MOD_INFO, coService);
		this.groupId = -1;
		this.msgFlag = -1;
		this.jsonBody = null;
		this.verifyMode = -1;
		this.memberUid = -1;
		this.remark = null;
	}

	/**
	 * 设置群的消息屏蔽状态
	 * 
	 * @param cProtocolHandler
	 * @param uid
	 * @param flag
	 */
	public static void setMsgFlag(CCProtocolHandler cProtocolHandler, int uid, int flag)
	{

		GroupModInfoProtocol mp = (GroupModInfoProtocol) cProtocolHandler.getCCProtocol(
		        NS_NOR_GROUP_MOD_INFO);
		mp.setGroupId(uid);
		mp.setMsgFlag(flag);
		mp.sendWithSub(SUB_MSG_FLAG_SET);
	}

	/**
	 * 设置群共享分支
	 * 
	 * @param uid
	 * @param branchesId
	 */
	public static void setGroupBranch(CCProtocolHandler cProtocolHandler, int uid, int[] branchesId)
	{
		GroupModInfoProtocol mp = (GroupModInfoProtocol) cProtocolHandler.getCCProtocol(
		        NS_NOR_GROUP_MOD_INFO);
		mp.setGroupId(uid);
		mp.setBranchIds(branchesId);
		mp.sendWithSub(SUB_SET_GROUP_BRANCH);
	}

	/**
	 * Gets the handler through CoService.getInstance() and assigns the fields directly, without
	 * the private setters.
	 */
	public static void modifyMemberRemark(int gid, int uid, String memberRemark)
	{
		GroupModInfoProtocol mp = (GroupModInfoProtocol) CoService.getInstance()
		        .getProtocolHandler().getCCProtocol(NS_NOR_GROUP_MOD_INFO);
		mp.groupId = gid;
		mp.memberUid = uid;
		mp.remark = memberRemark;
		mp.sendWithSub(SUB_CHANG_GROUP_MEMBER_REMARK);
	}

	/**
	 * 修改群信息
	 */
	public static void modifyGroupInfo(int groupId, String name, int publicLevel, int verifyLevel,
	        String notice, boolean lockStatus, boolean priChat, boolean priRemark)
	{
		// Delegates with type 0 as the send identity.
		modifyGroupInfo(groupId, name, publicLevel, verifyLevel, notice, lockStatus, priChat, 0,
		        priRemark);
	}

	/**
	 * 修改群信息
	 */
	public static void modifyGroupInfo(int groupId, String name, int publicLevel, int verifyLevel,
	        String notice, boolean lockStatus, boolean priChat, int type, boolean priRemark)
	{
		GroupModInfoProtocol mp = (GroupModInfoProtocol) CoService.getInstance()
		        .getProtocolHandler().getCCProtocol(NS_NOR_GROUP_MOD_INFO);
		mp.setGroupId(groupId);

		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("name", name);
			jsonObject.put("public", publicLevel);// 公开级别
			jsonObject.put("verify", verifyLevel);// 验证级别
			jsonObject.put("note", notice);// 群组公告
			// lock_status is 1 when locked. pri_chat and pri_remark are inverted: true is sent as
			// 0 and false as 1, and onRespond reads 0 back as true.
			jsonObject.put("lock_status", lockStatus ? 1 : 0);// 锁定
			jsonObject.put("pri_chat", priChat ? 0 : 1);
			jsonObject.put("pri_remark", priRemark ? 0 : 1);

		}
		catch (JSONException e)
		{
			e.printStackTrace();
			Logger2.error("protocol_info", e);
		}
		mp.setJsonBody(jsonObject);
		mp.sendWithSubAndIdentity(SUB_CHANG_GROUP_INFO, type);
	}

	/**
	 * 设置群验证方式
	 * @param cProtocolHandler 协议管理类
	 * @param uid 群id
	 * @param verifyMode 验证方式
	 */
	public static void setVerifyMode(CCProtocolHandler cProtocolHandler, int uid, int verifyMode)
	{

		GroupModInfoProtocol mp = (GroupModInfoProtocol) cProtocolHandler.getCCProtocol(
		        NS_NOR_GROUP_MOD_INFO);
		mp.setGroupId(uid);
		mp.setVerifyMode(verifyMode);
		mp.sendWithSub(SUB_SET_VERIFY_MODE);
	}

	private void setGroupId(int groupId)
	{
		this.groupId = groupId;
	}

	private void setMsgFlag(int msgFlag)
	{
		this.msgFlag = msgFlag;
	}

	private void setJsonBody(JSONObject jsonBody)
	{
		this.jsonBody = jsonBody;
	}

	private void setVerifyMode(int verifyMode)
	{
		this.verifyMode = verifyMode;
	}

	private void setBranchIds(int[] branchIds)
	{
		// The ids become a JSON array under "branch", so {1, 2} gives {"branch":[1,2]}. This
		// replaces any earlier group info body.
		JSONArray array = new JSONArray();
		for (int id : branchIds)
		{
			array.put(id);
		}
		this.jsonBody = new JSONObject();
		try
		{
			jsonBody.put("branch", array);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public boolean packBody(int subCMD, WriteBuffer writeBuffer)
	{
		String log = "NsNorGroupModInfo, 0x473, onSend, cmd= " + subCMD;

		switch (subCMD)
		{
			// Branch and info changes share one layout: the group id, then the JSON text.
			case SUB_SET_GROUP_BRANCH:
			case SUB_CHANG_GROUP_INFO:
				writeBuffer.writeInt(this.groupId);// 群ID
				writeBuffer.writeUtf8String(this.jsonBody.toString());
				break;
			case SUB_SET_VERIFY_MODE:
				log += ", gid= " + this.groupId + ", verifyMode= " + this.verifyMode;
				writeBuffer.writeInt(this.groupId);// 群ID
				writeBuffer.writeByte((byte) this.verifyMode);// 验证方式
				break;
			case SUB_CHANG_GROUP_MEMBER_REMARK:
				writeBuffer.writeInt(groupId);
				writeBuffer.writeInt(memberUid);
				writeBuffer.writeUtf8String(remark);
				break;
			case SUB_MSG_FLAG_SET:
				writeBuffer.writeInt(this.groupId);// 群ID
				writeBuffer.writeByte(((byte) this.msgFlag));// 消息等级
				break;
			default:
				// An unknown sub-command returns false before logging, with nothing written.
				return false;
		}
		Logger2.verbose(log);
		return true;
	}

	@Override
	public boolean onRespond(int identity, ReadBuffer readBuffer)
	{
		int subID = readBuffer.readByte();
		String log = "NsNorGroupModInfo, 0x473, onRespond, subID= " + subID;
		boolean _success = false;
		CCObjectManager objMgr = m_service.getObjectManager();
		switch ((byte) subID)
		{
			case SUB_CHANG_GROUP_INFO:
				// The fields after the result byte are read for both outcomes. gi is looked up
				// before success is known because sendGroupInfoResult needs it either way.
				_success = (readBuffer.readByte() == 0);
				int gid = readBuffer.readInt();
				int uid = readBuffer.readInt();
				String groupJson = readBuffer.readUtf8String();
				String reason = readBuffer.readUtf8String();
				log += ", success= " + _success + ", reason=" + reason + ", identity=" + identity + " , uid = " + uid;
				GroupInfo3 gi = objMgr.getNorGroup(gid);

				if (_success)// 成功
				{
					log += ", groupJson= " + groupJson;
					try
					{
						// Each key updates the group only when present: name and note use null as
						// the absent marker, public and verify use -1. lock_status, pri_chat and
						// pri_remark are always applied, defaulting to unlocked and allowed.
						JSONObject jsonObject = new JSONObject(groupJson);
						String groupName = jsonObject.optString("name", null);
						if (groupName != null)
							gi.setDraftText(groupName);//修改群名称
						int grade = jsonObject.optInt("public", -1);
						if (grade != -1)
							gi.setPublicType(grade);//修改群公开性
						log += ", publicType =" + grade;
						int verify = jsonObject.optInt("verify", -1);
						if (verify != -1)
						{
							gi.setVerifyType(verify);//修改验证类型
						}
						log += ", verify= " + verify;
						// 修改群组公告
						String note = jsonObject.optString("note", null);
						if (note != null)
							gi.setAlias(note);//修改群公告
						log += ", note= " + note;
						// 修改群组锁定状态
						boolean isFreeze = jsonObject.optInt("lock_status", 0) == 1;
						log += ", isFreeze= " + isFreeze;
						gi.setFreeze(isFreeze);//修改群锁定状态
						boolean priChat = jsonObject.optInt("pri_chat", 0) == 0;
						gi.setAllowPrivateChat(priChat);
						log += ",pri_chat=" + priChat;
						boolean priRemark = jsonObject.optInt("pri_remark", 0) == 0;
						log += ",pri_remark=" + priRemark;
						gi.setSynced(priRemark);
						JSONObject waterMark = jsonObject.optJSONObject("watermark");
						if (waterMark != null)
						{
							boolean switchParams = waterMark.optInt("switch", 0) == 0;
							int fieldParams = waterMark.optInt("field", 0);
							Logger2.trace("mirror_zh", "NsNorGroupModInfo:onRespond:244:switchParams=" + switchParams);
							// A watermark switch of 0, or no switch, keeps the field value; any
							// other switch stores -1. For example, {"switch":1,"field":3} stores
							// -1.
							gi.setWatermarkField(switchParams ? fieldParams : -1);//修改屏幕水印必要信息
						}
						objMgr.getBgV().sendGroupInfo(gi, true);
						m_service.sendObjectUpdate(gi);
						gi.sendGroupUpdate();
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				// Reports the outcome, the reason and the identity given at send time, on success
				// and on failure.
				objMgr.getBgV().sendGroupInfoResult(gi, _success, reason, identity);

				break;
			case SUB_SET_GROUP_BRANCH:
				_success = (readBuffer.readByte() == 0);
				log += ", _success= " + _success;
				if (_success)
				{
					// gid, uid and gi reuse the variables declared in the first case, since all
					// cases share one switch scope.
					gid = readBuffer.readInt();
					GroupApplyPM aPM = GroupApplyPM.ofSubCmd(6);
					gi = m_service.getObjectManager().getNorGroup(gid);
					aPM.setId(gid);
					// The source also copied the group's branch list here; GroupInfo3 keeps none.
					aPM.setName(gi.getDraftText());
					m_service.postProcessMessage(aPM);
				}
				break;
			case SUB_CHANG_GROUP_MEMBER_REMARK:
				handleModifyRemarkRespond(readBuffer);
				break;
			case SUB_MSG_FLAG_SET:
				_success = (readBuffer.readByte() == 0);
				log += ", success= " + _success;
				if (_success)
				{
					int gid1 = readBuffer.readInt();
					byte msgFlag = readBuffer.readByte();
					gi = m_service.getObjectManager().getNorGroup(gid1);
					// Before the new message option is stored, the rank is refreshed from the
					// current user's member flag. An enterprise groups packet is then rebuilt and
					// posted.
					gi.setRank(gi.getMemberFlag(m_service.getMsgKeyHolder().userId));
					gi.setMessageOption(msgFlag);
					m_service.sendObjectUpdate(gi);
					log += ", m_gid= " + gid1 + ", msgFlag= " + msgFlag + ", CoFlag= " + gi.resetUnreadCount();

					GroupInfoRequest request = objMgr.getBgT().buildEnterpriseGroupsPacket(true);
					m_service.postProcessMessage(request);
				}
				Logger2.debug(log);
				break;
			case SUB_SET_VERIFY_MODE:
				_success = (readBuffer.readByte() == 0);
				log += ", success= " + _success;
				if (_success)
				{
					gid = readBuffer.readInt();
					uid = readBuffer.readInt();
					byte verifyMode = readBuffer.readByte();
					log += ", gid= " + gid + ", uid= " + uid + ", validate= " + verifyMode;
					gi = objMgr.getNorGroup(gid);
					gi.setVerifyType(verifyMode);
					objMgr.getBgV().sendGroupInfo(gi, true);
					m_service.sendObjectUpdate(gi);
				}
				break;
			default:
				break;
		}
		Logger2.verbose(log);
		return true;
	}

	private void handleModifyRemarkRespond(ReadBuffer rBuffer)
	{
		// On failure nothing more is read from the reply, and only the failure message is posted.
		if (rBuffer.readByte() != 0)// 修改失败
		{
			Logger2.error("debugTest", "NsNorGroupModInfo(respondModifyGroupMemberRemark) :modify fail");
			m_service.postProcessMessage(ContactSortPM.createType1(43));
		}
		else// 修改成功
		{
			int groupId = rBuffer.readInt();
			int memberId = rBuffer.readInt();
			String remark = rBuffer.readUtf8String();
			// On success the remark becomes the member's nickname, and a ContactSortPM with one
			// entry is posted, index 0 holding the member id and the remark.
			ContactSortPM cPM = ContactSortPM.createType1(44);
			cPM.setLocked(false);
			GroupInfo3 gi = m_service.getObjectManager().getNorGroup(groupId);
			gi.setNickname(memberId, remark);
			cPM.setOption(groupId);
			cPM.setIdCount(1);
			cPM.setItemWeight(0, memberId);
			cPM.setColumnTitle(0, remark);
			m_service.postProcessMessage(cPM);

			// Group observers are notified only when the remark belongs to the current user.
			if (memberId == m_service.getMsgKeyHolder().userId)
			{
				m_service.sendObjectUpdate(gi);
			}
		}
	}

}
