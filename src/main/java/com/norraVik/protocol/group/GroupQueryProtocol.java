/*
 * Queries a department group's members, administrators or name under command 1849 and passes the
 * results to the object manager and the group info background. requestGroupName sends sub-command
 * 2 on its own. queryMembersWithOption sends sub-command 3 (administrators) and then 1 (members),
 * tagging both with an identity that packs the query's reason and a chat flag. onRespond reads the
 * reply's first byte as the query type, rebuilds the matching member slot of the cached
 * department, and uses the decoded reason to choose follow-up calls. Every request body is just
 * the four-byte group ID.
 */
package com.norraVik.protocol.group;

import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.Logger2;
import com.norraVik.net.CCProtocolHandler;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.Department;
import com.norraVik.objects.FriendEntry;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.objmgr.background.GroupInfoBackground;
import com.norraVik.protocol.LoginQueryProtocol;
import com.norraVik.protocol.MultiSubProtocol;
import com.norraVik.protocol.QueryNickNamesProtocol;

import java.util.ArrayList;
import java.util.List;

public class GroupQueryProtocol extends MultiSubProtocol {
    public static final int SUB_QUERY_GROUP_MEMBER = 0x01;
    public static final int SUB_QUERY_GROUP_NAME = 0x02;

    public GroupQueryProtocol(CoService coService) {
        super(1849, coService);
    }

    private int groupId = 0;

    public static void requestGroupName(CCProtocolHandler pcH, int groupId) {
        GroupQueryProtocol gQP = (GroupQueryProtocol) pcH.getCCProtocol(1849);
        gQP.groupId = groupId;
        gQP.sendWithSub(SUB_QUERY_GROUP_NAME);
    }

    /**
     * Same as queryMembersWithOption with chatFlag set to true.
     */
    public static void queryMembers(CoService cs, int groupId, int reason) {
        queryMembersWithOption(cs, groupId, reason, true);
    }

    public static void queryMembersWithOption(CoService cs, int groupId, int reason, boolean chatFlag) {
        GroupQueryProtocol gQP = (GroupQueryProtocol) cs.getProtocolHandler()
                .getCCProtocol(1849);
        gQP.groupId = groupId;

        // 高位为查询原因，低8位为 chatFlag
        int identity = (reason) << 8 | ((chatFlag) ? 1 : 0);
        Logger2.wtf("at~", "NsCoGroupQuery(sendNsCoGroupAllMember) : " + reason + " , " + chatFlag
                + " , " + identity);

        // Administrators are requested before members with the same identity, and onRespond
        // handles each reply on its own.
        gQP.sendWithSubAndIdentity(3, identity);
        gQP.sendWithSubAndIdentity(SUB_QUERY_GROUP_MEMBER, identity);
    }

    @Override
    public boolean packBody(int subCmd, WriteBuffer body) {
        // subCmd is ignored, because every sub-command carries only the group ID set by the
        // request method.
        body.writeInt(groupId);
        return true;
    }

    @Override
    public boolean onRespond(int identity, ReadBuffer buff) {
        byte queryType = buff.readByte();
        Logger2.info("NsCoGroupQuery sub 0x" + queryType + " , " + identity);
        CCObjectManager cOm = m_service.getObjectManager();
        GroupInfoBackground bg = cOm.getBgV();
        int groupId;
        Department dept;

        switch (queryType) {
            case SUB_QUERY_GROUP_MEMBER:
                // 群成员
                groupId = buff.readInt();

                dept = cOm.getCoGroup(groupId);
                // Slot 0 is cleared first, so the list is rebuilt from this reply instead of
                // appended to.
                dept.removeGroup(0);
                int memberCount = buff.readShort();
                List<Integer> strangerIds = new ArrayList<>();
                ConcurrentObjectList<Integer> unnamedIds = new ConcurrentObjectList<>();
                int myId = m_service.getCurrentUser().getId();
                for (int i = 0; i < memberCount; i++) {
                    int memberId = buff.readInt();
                    dept.addMember(0, memberId);
                    // The current user is added as a member but left out of both follow-up lists.
                    if (myId != memberId) {
                        FriendEntry friend = cOm.getUser(memberId);
                        // Members whose entry reports isDirty false are collected for a user
                        // query. Members with empty getDraftText are collected for a nickname
                        // query.
                        if (!friend.isDirty()) {
                            strangerIds.add(memberId);
                        }
                        if (TextUtils.isEmpty(friend.getDraftText())) {
                            unnamedIds.add(memberId);
                        }
                    }
                }
                // Marked as loaded only after every member in the reply has been read.
                dept.setLoaded(true);

                int reason = identity >> 8;
                boolean chatFlag = (identity & 0xff) != 0;

                // Reason 1 sets the group type to 3 and requests group data. It sends group detail
                // right away only when no member was collected for a user query; otherwise it
                // queries those users first. Reason 2 looks up missing names before sending the
                // member set, and any other reason stops after updating the member list.
                switch (reason) {
                    case 1:
                        Logger2.verbose("testCreateNormalGroup, NsCoGroupQuery, 0x1, size=" + memberCount
                                + ", strangerSize= " + strangerIds.size() + ", groupType= " + dept.getType()
                                + ", memberNum= " + dept.getDisplayOrder());
                        bg.sendGroupType(groupId, 3);
                        bg.requestGroupData(groupId);
                        if (strangerIds.isEmpty()) {
                            bg.sendGroupDetail(groupId, true);
                        } else {
                            LoginQueryProtocol.sendQueryUsers(m_service.getProtocolHandler(), strangerIds);
                        }
                        break;
                    case 2:
                        Logger2.info(
                                "at~",
                                "NsCoGroupQuery(onRespond,QUERY_FOR_WHAT_SORT_MEMBER) : "
                                        + memberCount + " , " + unnamedIds.size());
                        if (unnamedIds.size() > 0) {
                            QueryNickNamesProtocol.sendQueryAtNames(
                                    BaseChatObject.makeHashKey(3, groupId),
                                    chatFlag, unnamedIds);
                        } else {
                            bg.sendGroupMemberSet(3, groupId, chatFlag);
                        }
                        break;
                }

                break;

            case SUB_QUERY_GROUP_NAME:
                groupId = buff.readInt();
                String groupName = buff.readUtf8String();

                dept = cOm.getCoGroup(groupId);
                // Sub-groups are cleared before the new name is set and the department is
                // published.
                dept.getSubGroups().clear();
                dept.setName(groupName);

                m_service.sendObjectMessageRaw(dept);
                break;
            case 3:
                // 群管理员
                groupId = buff.readInt();
                dept = cOm.getCoGroup(groupId);
                // Administrators live in slot 2, which is cleared and refilled the same way as the
                // members in slot 0.
                dept.removeGroup(2);
                int adminCount = buff.readShort();
                for (int i = 0; i < adminCount; i++) {
                    dept.addMember(2, buff.readInt());
                }
                chatFlag = (identity & 0xff) != 0;
                reason = identity >> 8;
                // Reason 1 publishes the department and sends group detail unconditionally, then
                // sets the type and requests data. Reason 2 sends the member set directly, with no
                // name lookup.
                switch (reason) {
                    case 1:
                        m_service.sendObjectMessageRaw(dept);
                        Logger2.verbose("testCreateNormalGroup, NsCoGroupQuery, 0x3, size=" + adminCount
                                + ", strangerSize= " + adminCount + ", groupType= " + dept.getType()
                                + ", memberNum= " + dept.getDisplayOrder());
                        bg.sendGroupDetail(groupId, true);
                        bg.sendGroupType(groupId, 3);
                        bg.requestGroupData(groupId);
                        break;
                    case 2:
                        Logger2.info(
                                "at~",
                                "NsCoGroupQuery(onRespond,SUB_CO_GROUP_ADMIN, QUERY_FOR_WHAT_SORT_MEMBER) : "
                                        + adminCount);
                        bg.sendGroupMemberSet(3, groupId, chatFlag);
                        break;
                }
                break;
        }

        return true;
    }
}
