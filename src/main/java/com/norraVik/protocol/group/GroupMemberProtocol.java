/*
 * Sends group member management requests and applies their replies to local state. Each static
 * helper fetches the shared instance registered under 0x474, stores its arguments in instance
 * fields and calls sendWithSub. packBody then serialises those fields for the chosen sub-command,
 * so the fields must be set before the send. onRespond reads the sub-command byte, updates the
 * cached GroupInfo3, its database row and the background views, and posts process messages.
 * exitGroupLocal drops the group's chat, account item, cached object and stored row when the
 * current user leaves or is removed.
 */
package com.norraVik.protocol.group;

import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.Department;
import com.norraVik.objects.GroupInfo3;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.objmgr.background.GroupInfoBackground;
import com.norraVik.processPM.ContactSortPM;
import com.norraVik.processPM.GroupApplyPM;
import com.norraVik.processPM.LoginCmd;
import com.norraVik.protocol.MultiSubProtocol;

public class GroupMemberProtocol extends MultiSubProtocol
{
	// 群成员管理协议
	public static final int NS_NOR_GROUP_MEMBER_MGR = 0x474;

	public static final int SUB_SET_MEMBER_TYPE = 0;
	public static final int SUB_KICK_MEMBER = 1;
	public static final int SUB_KICK_MULTI_MEMBER = 2;
	public static final int SUB_QUIT_GROUP = 3;
	public static final int SUB_SEND_CONTENT = 4;
	public static final int SUB_SET_MEMBER_ROLE = 5;
	public static final int SUB_SET_MEMBER_FORBID = 6;

	/**
	 * These fields hold the arguments of the latest request until packBody writes them. Nothing
	 * resets them after a send, so a value left by an earlier call stays on the shared instance.
	 */
	private int groupId;
	private String content;
	private int operatorId;
	private int memberUid;
	/**
	 * Null until kickMembers sets it. packBody reads its length for SUB_KICK_MULTI_MEMBER, so that
	 * sub-command needs kickMembers to run first.
	 */
	private int[] memberIds;
	private int memberType;

	public GroupMemberProtocol(CoService coService)
	{
		super(NS_NOR_GROUP_MEMBER_MGR, coService);
		this.groupId = 0;
		this.content = "";
		this.operatorId = 0;
		this.memberUid = 0;
		this.memberType = 0;
	}

	/**
	 * 设置群成员类型
	 */
	public static void setMemberType(CoService coService, int gid, int uid, int memType)
	{
		// The cast assumes the handler registered a GroupMemberProtocol under
		// NS_NOR_GROUP_MEMBER_MGR.
		GroupMemberProtocol mp = (GroupMemberProtocol) coService.getProtocolHandler().getCCProtocol(
		        NS_NOR_GROUP_MEMBER_MGR);
		mp.setGroupId(gid);
		mp.setMemberUid(uid);
		mp.setMemberType(memType);
		mp.sendWithSub(SUB_SET_MEMBER_TYPE);
	}

	/**
	 * 踢群
	 * */
	public static void kickMember(CoService coService, int gid, int uid)
	{
		GroupMemberProtocol mp = (GroupMemberProtocol) coService.getProtocolHandler().getCCProtocol(
		        NS_NOR_GROUP_MEMBER_MGR);
		mp.setGroupId(gid);
		mp.setMemberUid(uid);
		Logger2.wtf("debugTest", "NsNorGroupMemberManage,sendNsKickMember, \u8bf7\u6c42\u5220\u9664\u6210\u5458");
		mp.sendWithSub(SUB_KICK_MEMBER);
	}

	/**
	 * 发消息
	 */
	public static void sendMemberContent(CoService coService, int gid, String content)
	{
		GroupMemberProtocol mp = (GroupMemberProtocol) coService.getProtocolHandler().getCCProtocol(
		        NS_NOR_GROUP_MEMBER_MGR);
		mp.setGroupId(gid);
		mp.setContent(content);
		mp.sendWithSub(SUB_SEND_CONTENT);
	}

	/**
	 * 踢多个群成员
	 * */
	public static void kickMembers(CoService coService, int gid, int[] uid)
	{
		GroupMemberProtocol mp = (GroupMemberProtocol) coService.getProtocolHandler().getCCProtocol(
		        NS_NOR_GROUP_MEMBER_MGR);
		mp.setGroupId(gid);
		mp.setMemberIds(uid);
		mp.sendWithSub(SUB_KICK_MULTI_MEMBER);
	}

	/**
	 * 退出群聊
	 */
	public static void quitGroup(CoService coService, int gid)
	{
		GroupMemberProtocol mp = (GroupMemberProtocol) coService.getProtocolHandler().getCCProtocol(
		        NS_NOR_GROUP_MEMBER_MGR);
		mp.setGroupId(gid);
		mp.sendWithSub(SUB_QUIT_GROUP);
	}

	/**
	 * 设置普通成员
	 */
	public static void setMemberRole(CoService coService, int operatorId, int uid, int memberId)
	{
		GroupMemberProtocol mp = (GroupMemberProtocol) coService.getProtocolHandler().getCCProtocol(
		        NS_NOR_GROUP_MEMBER_MGR);
		// The uid argument is stored as the group id and memberId as the member. packBody writes
		// them in the order operator, group, member.
		mp.setGroupId(uid);
		mp.setOperatorId(operatorId);
		mp.setMemberUid(memberId);
		mp.sendWithSub(SUB_SET_MEMBER_ROLE);
	}

	/**
	 * 禁言/取消禁言
	 */
	public static void setMemberFlag(CoService coService, int operatorId, int uid, int memberId)
	{
		GroupMemberProtocol mp = (GroupMemberProtocol) coService.getProtocolHandler().getCCProtocol(
		        NS_NOR_GROUP_MEMBER_MGR);
		// Same field layout as setMemberRole, but packBody writes no trailing role byte for this
		// sub-command.
		mp.setGroupId(uid);
		mp.setOperatorId(operatorId);
		mp.setMemberUid(memberId);
		mp.sendWithSub(SUB_SET_MEMBER_FORBID);
	}

	private void setGroupId(int groupId)
	{
		this.groupId = groupId;
	}

	private void setOperatorId(int operatorId)
	{
		this.operatorId = operatorId;
	}

	private void setMemberUid(int memberUid)
	{
		this.memberUid = memberUid;
	}

	private void setMemberType(int memberType)
	{
		this.memberType = memberType;
	}

	private void setContent(String content)
	{
		this.content = content;
	}

	private void setMemberIds(int[] memberIds)
	{
		this.memberIds = memberIds;
	}

	@Override
	public boolean packBody(int subCMD, WriteBuffer writeBuffer)
	{
		String log = "testGroupManager, 0x474, NsNorGroupMemberManage, onSend, subCMD= " + subCMD;
		switch (subCMD)
		{
			case SUB_SET_MEMBER_TYPE:
				log += ", gid= " + this.groupId + ", uid= " + this.memberUid + ", memberType= "
				        + this.memberType;
				writeBuffer.writeInt(this.groupId);// 群ID
				writeBuffer.writeInt(this.memberUid);// 用户ID
				writeBuffer.writeByte((byte) this.memberType);// 用户类型
				// This body and the next two end with a fixed byte 3 after their ids.
				writeBuffer.writeByte((byte) 3);
				break;
			case SUB_KICK_MEMBER:
				log += ", gid= " + this.groupId + ", uid= " + this.memberUid;
				writeBuffer.writeInt(this.groupId);// 群ID
				writeBuffer.writeInt(this.memberUid);
				writeBuffer.writeByte((byte) 3);
				break;
			case SUB_KICK_MULTI_MEMBER:
				// 踢多个群成员
				writeBuffer.writeInt(this.groupId);// 群ID
				// The count goes out as a short before the list, and each id is followed by a zero
				// byte. For example, ids {7, 9} write group id, 2, 7, 0, 9, 0, then 3.
				writeBuffer.writeShort(this.memberIds.length);// 群成员个数
				for (int idMember : this.memberIds)
				{
					writeBuffer.writeInt(idMember);// 群成员ID
					writeBuffer.writeByte((byte) 0);
				}
				writeBuffer.writeByte((byte) 3);
				break;
			case SUB_QUIT_GROUP:
				writeBuffer.writeInt(this.groupId);// 群ID
				break;
			case SUB_SEND_CONTENT:
				writeBuffer.writeInt(this.groupId);// 群ID
				writeBuffer.writeUtf8String(content);
				break;
			case SUB_SET_MEMBER_ROLE:
				writeBuffer.writeInt(this.operatorId);// 操作者ID
				writeBuffer.writeInt(this.groupId);// 群ID
				writeBuffer.writeInt(this.memberUid);// 成员ID
				writeBuffer.writeByte((byte) 0);// 设置为普通成员
				break;
			case SUB_SET_MEMBER_FORBID:
				writeBuffer.writeInt(this.operatorId);// 操作者ID
				writeBuffer.writeInt(this.groupId);// 群ID
				writeBuffer.writeInt(this.memberUid);// 成员ID
				break;
			default:
				break;
		}
		Logger2.verbose(log);
		// Returns true for every sub-command, including unknown ones that write nothing.
		return true;
	}

	@Override
	public void onRespond(ReadBuffer readBuffer)
	{
		int sub = readBuffer.readByte();
		String lgMsg = "testTransponderHost, 0x474, NsNorGroupMemberManage, onRespond, _subID= " + sub;
		CCObjectManager objMgr = m_service.getObjectManager();
		switch ((byte) sub)
		{
			case SUB_SET_MEMBER_TYPE:
			{
				byte result = readBuffer.readByte();
				lgMsg += ", 0x0, _success= " + result;
				if (result == 0)
				{
					// Only a success reply carries the group, setter, member and type fields, so
					// they are read only in this branch.
					int gid = readBuffer.readInt();
					int settorId = readBuffer.readInt();
					int memberId = readBuffer.readInt();
					byte memberType = readBuffer.readByte();
					// The rank flag is 2 for type 0. Type 1 gives 4, type 2 gives 3, and any other
					// type gives 0. It is applied only when the changed member is the current
					// user.
					int flag = 2;

					lgMsg += ", gid= " + gid + ", setterID= " + settorId + ", uid= " + memberId
					        + ", type= " + memberType;
					// 由成员类型换算自己的权限标志
					if (memberType != 0)
					{
						flag = memberType == 1 ? 4 : memberType == 2 ? 3 : 0;
					}
					if (objMgr.hasNorGroup(gid))
					{
						GroupInfo3 gi = objMgr.getNorGroup(gid);
						lgMsg += ", isUpdateMemberList= " + gi.isUpdateMemberList();
						// With a loaded member list, the member is re-added under the new type;
						// otherwise only the count is refreshed from the known ids.
						if (gi.isUpdateMemberList())
						{
							gi.removeMember(memberId);
							gi.addMember(memberType, memberId);
						} else
						{
							gi.setMemberCount(gi.getAllMemberIds().size());
						}
						gi.setMemberListChanged(true);
						GroupInfoBackground groupBg = objMgr.getBgV();
						// The group is persisted before its state is pushed with the value
						// returned by resetUnreadCount. Observers are then notified and the member
						// list is resent.
						objMgr.replaceNorGroupDb(gid);
						groupBg.updateGroupState(gid, gi.resetUnreadCount(), true);
						m_service.sendObjectUpdate(gi);
						groupBg.sendMemberList(gid, false);
					}

					// When the changed member is the current user, the flag computed above is
					// stored as the group's rank and published.
					if (memberId == m_service.getMsgKeyHolder().userId)// 如果是自己
					{
						GroupInfo3 gi = m_service.getObjectManager().getNorGroup(gid);
						gi.setRank(flag);
						m_service.sendObjectUpdate(gi);
					}
				}
				break;
			}
			case SUB_KICK_MEMBER:
			{
				byte result = readBuffer.readByte();
				lgMsg += ", 0x1, _success= " + result;
				String content = null;
				// gid is read before the result check because the notification at the end uses it
				// in both branches.
				int gid = readBuffer.readInt();
				if (result == 0)
				{
					int managerId = readBuffer.readInt();
					int memberId = readBuffer.readInt();
					lgMsg += ", gid= " + gid + ", managerID= " + managerId + ", uid= " + memberId + ", isContainNorGroup= " + objMgr.hasNorGroup(gid) + ", userID= " + m_service.getMsgKeyHolder().userId;
					if (objMgr.hasNorGroup(gid))
					{
						// If the current user is the one removed, the group is dropped locally and
						// a LoginCmd keyed by the group's hash key is posted. content stays null
						// here, so no ContactSortPM follows.
						if (memberId == m_service.getMsgKeyHolder().userId)
						{
							exitGroupLocal(gid);

							LoginCmd lPM = LoginCmd.create(26);
							lPM.setFlagOne(false);
							lPM.setHashKey(BaseChatObject.makeHashKey(1, gid));
							m_service.postProcessMessage(lPM);
						} else
						{
							GroupInfo3 gi = objMgr.getNorGroup(gid);
							lgMsg += ", isUpdateMemberList= " + gi.isUpdateMemberList();
							// With a loaded list, the count is recomputed from the remaining ids.
							// Otherwise it is decremented but kept at zero or above: 5 becomes 4,
							// and 0 stays 0.
							if (gi.isUpdateMemberList())
							{
								gi.removeMember(memberId);
								gi.setMemberCount(gi.getAllMemberIds().size());
							} else
							{
								gi.setMemberCount(gi.getMemberCount() > 0 ? gi.getMemberCount() - 1 : 0);
							}
							gi.setMemberListChanged(true);
							objMgr.replaceNorGroupDb(gid);
							// If the group most recently refreshed by the background helper is a
							// co group that contains the removed member, that group's member list
							// is requested again.
							int recentRefreshGroupId = objMgr.getBgV().getCurrentGid();
							lgMsg += ", recentGid= " + recentRefreshGroupId + ", isContainCoGroup= " + objMgr.hasCoGroup(recentRefreshGroupId);
							if (objMgr.hasCoGroup(recentRefreshGroupId))
							{
								Department coDp = objMgr.getCoGroup(recentRefreshGroupId);
								lgMsg += ", isContainCoGroupMember= " + coDp.containsMember(recentRefreshGroupId);
								if (coDp.containsMember(memberId))
								{
									objMgr.getBgV().requestMemberList(recentRefreshGroupId);
								}
							}
							m_service.sendObjectUpdate(gi);
							// the open member list shows the group's members as they now are
							objMgr.getBgV().sendGroupProfile(gid, true);
							content = m_service.getStringResource(R.string.remove_from_group_success);

						}

					}
				} else
				{
					content = m_service.getStringResource(R.string.remove_from_group_fail);
				}
				// Posted for a failed kick and for another member's successful removal. It is
				// skipped when content is null, which covers self-removal and a gid with no cached
				// group.
				if(!TextUtils.isEmpty(content))
				{
					ContactSortPM cPM = ContactSortPM.createType1(46);
					cPM.setCode(result);
					cPM.setKey(content);
					Logger2.wtf("debugTest", "NsNorGroupMemberManage,onRespond, " + content);
					cPM.setOption(gid);
					m_service.postProcessMessage(cPM);
				}

				break;
			}
			case SUB_QUIT_GROUP:
			{
				// All three fields are read whatever the result. Only the current user's own
				// successful quit clears the group locally.
				boolean success = (readBuffer.readByte() == 0);
				int gid = readBuffer.readInt();
				int uid = readBuffer.readInt();
				lgMsg += ", 0x3, uid = " + m_service.getMsgKeyHolder().userId + ", gid = " + gid + "  exit uid=" + uid;
				if (success && uid == m_service.getMsgKeyHolder().userId)
				{
					exitGroupLocal(gid);
				}
				break;
			}
			case SUB_SEND_CONTENT:
			{
				byte result = readBuffer.readByte();
				int groupId = readBuffer.readInt();
				String errorContent = readBuffer.readUtf8String();
				lgMsg += ", 0x4, result= " + result + ", gid= " + groupId + ",errorContent=" + errorContent;
				// The result, error text and group id are passed on unchanged, whatever the
				// result.
				ContactSortPM cPM = ContactSortPM.createType1(11);
				cPM.setPosition(result);
				cPM.setKey(errorContent);
				cPM.setOption(groupId);
				m_service.postProcessMessage(cPM);

				break;
			}
			default:
				break;
		}
		Logger2.verbose(lgMsg);
	}

	/**
	 * 本地响应退群操作
	 * @param groupId 群Id
	 * */
	private void exitGroupLocal(int groupId)
	{
		// Hash key type 1 with the group id identifies the group's chat and account item. The
		// views are cleared first, then the in-memory group and its database row, and a
		// GroupApplyPM announcing the exit is posted last.
		String key = BaseChatObject.makeHashKey(1, groupId);
		m_service.getChatMsgManager().removeChat(key);
		m_service.getObjectManager().getAccountBG().removeItem(key, true);
		m_service.getObjectManager().getBgT().removeFromEnterpriseGroups(groupId);
		m_service.getObjectManager().removeNorGroup(groupId);
		m_service.getObjectManager().deleteNorGroupDb(groupId);

		GroupApplyPM gpPM = GroupApplyPM.ofSubCmd(2);
		gpPM.setId(groupId);
		m_service.postProcessMessage(gpPM);
	}
}
