/*
 * Sends per-group queries for a normal group and applies their replies: members (sub 1), group
 * info (sub 2), member list 2 (sub 3), member remarks (sub 5), and whether a user is in the group
 * (sub 6). Each request carries the target gid, set on the protocol just before sending. Sub 6
 * adds a user id. Member and list-2 queries also carry an identity built by encodeQuery from a
 * step and a flag. onRespond decodes that identity from the keycode to choose the follow-up:
 * profile, detail, nickname lookup, member set or admin info.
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
import com.norraVik.objects.FriendEntry;
import com.norraVik.objects.GroupInfo3;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.objmgr.background.GroupInfoBackground;
import com.norraVik.processPM.ContactSortPM;
import com.norraVik.protocol.LoginQueryProtocol;
import com.norraVik.protocol.MultiSubProtocol;
import com.norraVik.protocol.QueryNickNamesProtocol;

import java.util.ArrayList;
import java.util.List;

/**
 * 1856协议，普通群信息请求
 */
public class NormalGroupQueryProtocol extends MultiSubProtocol
{

    private int gid;
    /**
     * User id sent only with sub 6. Other subs do not write it.
     */
    private int extra;

    public static void sendQueryGroupAdmin(CCProtocolHandler ph, int gid)
    {

        NormalGroupQueryProtocol protocol = (NormalGroupQueryProtocol) ph.getCCProtocol(1856);
        protocol.gid = gid;
        protocol.sendWithSub(2);
    }

    public static void sendQueryMembers(CoService service, int gid, int step)
    {
        sendQueryMembersOpt(service, gid, step, true);
    }

    /**
     * Sends sub 3 and then sub 1 with the same identity, so both replies come back with the same
     * step and flag.
     */
    public static void sendQueryMembersOpt(CoService service, int gid, int step, boolean isSendWhenAdmin)
    {
        NormalGroupQueryProtocol protocol = (NormalGroupQueryProtocol) service.getProtocolHandler().getCCProtocol(1856);
        protocol.gid = gid;
        int identity = encodeQuery(step, isSendWhenAdmin);
        Logger2.wtf("at~", "NsNormalGroupQuery(sendNsNorGroupAllMember) : " + step + " , " + isSendWhenAdmin + " , " + identity);
        protocol.sendWithSubAndIdentity(3, identity);
        protocol.sendWithSubAndIdentity(1, identity);
    }

    public static void sendQueryMemberSort(int gid)
    {
        CoService srv = CoService.getInstance();
        NormalGroupQueryProtocol protocol = (NormalGroupQueryProtocol) srv.getProtocolHandler().getCCProtocol(1856);
        protocol.gid = gid;
        // Step 3 with the flag gives identity 769. Only sub 3 is sent, and its reply goes to
        // sendAdminInfo.
        int identity = encodeQuery(3, true);
        protocol.sendWithSubAndIdentity(3, identity);
    }

    public static void sendQueryRemark(int gid)
    {
        CoService srv = CoService.getInstance();
        NormalGroupQueryProtocol protocol = (NormalGroupQueryProtocol) srv.getProtocolHandler().getCCProtocol(1856);
        protocol.gid = gid;
        protocol.sendWithSub(5);
    }

    public static void sendQueryInGroup(int gid, int userid)
    {
        CoService srv = CoService.getInstance();
        NormalGroupQueryProtocol protocol = (NormalGroupQueryProtocol) srv.getProtocolHandler().getCCProtocol(1856);
        protocol.gid = gid;
        protocol.extra = userid;
        protocol.sendWithSub(6);
    }

    public NormalGroupQueryProtocol(CoService coService)
    {
        super(1856, coService);

        gid = 0;
    }

    @Override
    public boolean packBody(int sub, WriteBuffer body)
    {
        // gid is written first for every sub, and only sub 6 appends the extra user id.
        body.writeInt(gid);
        switch (sub) {
            case 6:
                body.writeInt(extra);
                break;
        }

        return true;
    }

    private static int encodeQuery(int step, boolean isSendWhenAdmin)
    {
        // The step goes in bits 8 and up, and the flag in the low bit. For example, step 2 with
        // the flag gives (2 << 8) | 1 = 513.
        return ((step << 8) | (isSendWhenAdmin ? 1 : 0));
    }

    private static int[] decodeQuery(int val)
    {
        int[] query = new int[2];
        // Reverses encodeQuery: 513 gives step 2 and flag 1. The whole low byte is kept, and the
        // callers treat any non-zero value as the flag being set.
        query[0] = val >> 8;
        query[1] = val & 0xFF;
        return query;
    }

    @Override
    public boolean onRespond(int keycode, ReadBuffer body)
    {
        byte sub = body.readByte();
        Logger2.info("NsNormalGroupQuery sub 0x= " + sub + " , " + keycode);
        int gid;
        GroupInfo3 gi;
        String gName;
        String alias;
        CCObjectManager objMgr = m_service.getObjectManager();
        GroupInfoBackground bgV = objMgr.getBgV();
        switch (sub) {
            case 1:
                gid = body.readInt();
                gi = objMgr.getNorGroup(gid);
                // Role list 0 is emptied before this reply's members are added, so it holds
                // exactly the ids in this reply.
                gi.removeRole(0);
                int n = body.readShort();
                List<Integer> subList = new ArrayList<>();
                ConcurrentObjectList<Integer> strangerList = new ConcurrentObjectList<>();

                int myID = m_service.getMsgKeyHolder().userId;
                for (int i = 0; i < n; i++) {
                    int mid = body.readInt();
                    gi.addMember(0, mid);
                    // The logged-in user's own entry is skipped, so subList and strangerList
                    // hold only other members' ids.
                    if (myID != mid) {
                        FriendEntry fe = objMgr.getUser(mid);
                        // A member goes to subList when resetUnreadCount returns false, and to
                        // strangerList when its nickname is empty. The same member can land in
                        // both lists.
                        if (!fe.resetUnreadCount()) {
                            subList.add(Integer.valueOf(mid));
                        }

                        String name = fe.getNickName();
                        if (TextUtils.isEmpty(name)) {
                            strangerList.add(Integer.valueOf(mid));
                        }
                    }
                }
                // 只有自己保存的member列表完整，才能执行计算groupType的操作
                gi.setUpdateMemberList(true);
                int[] query = decodeQuery(keycode);
                boolean isSortMember = query[1] != 0;
                // Step 1 requests type and detail, then either sends the profile (no subList
                // members) or passes subList to LoginQueryProtocol. Step 2 queries missing
                // nicknames, or sends the member set at once when there are none. Other steps only
                // record the members.
                switch (query[0]) {
                    case 1:
                        bgV.sendGroupType(gid, 1);
                        bgV.requestGroupDetail(gid);

                        Logger2.verbose("testCreateNormalGroup, NsNormalGroupQuery, 0x1, size=" + n + ", strangerSize= "
                                + subList.size() + ", groupType= " + gi.getGroupType() + ", memberNum= " + gi.getMemberCount());
                        if (subList.isEmpty()) {
                            bgV.sendGroupProfile(gid, true);
                        } else {
                            LoginQueryProtocol.setUserIds(m_service.getProtocolHandler(), subList);
                        }
                        break;

                    case 2:
                        Logger2.info("at~", "NsNormalGroupQuery(onRespond,SUB_GROUP_MEMBER, QUERY_FOR_WHAT_SORT_MEMBER) : " + n
                                + " , " + strangerList.size());

                        if (strangerList.size() > 0) {
                            QueryNickNamesProtocol.sendQueryAtNames(BaseChatObject.makeHashKey(1, gid), isSortMember, strangerList);
                        } else {
                            // 刷新排序，等usermanager请求完nickname再排下序也行
                            bgV.sendGroupMemberSet(1, gid, isSortMember);
                        }
                        break;
                }
                break;

            case 2:
                gid = body.readInt();
                gName = body.readUtf8String();
                alias = body.readUtf8String();
                int admin = body.readInt();
                byte identity = body.readByte();
                byte manageLimit = body.readByte();
                int companyID = body.readInt();
                String markName = body.readUtf8String();
                // Both flags are true when their byte is 0.
                boolean isShieldGroup = body.readByte() == 0;
                boolean isLock = body.readByte() == 0;
                gi = objMgr.getNorGroup(gid);
                gi.setDraftText(gName);
                gi.setAlias(alias);
                gi.setPosition(identity);
                gi.setLimit(manageLimit);
                gi.setPriority(admin);
                gi.setSourceId(companyID);
                gi.setVisible(isShieldGroup);
                gi.setLocked(isLock);

                // The mark name is stored on the recent entry for the company id, except when that
                // id is 2.
                if (companyID != 2) {
                    objMgr.getRecent(companyID).setDraftText(markName);
                }
                bgV.sendGroupProfile(gid, true);
                bgV.sendGroupInfo(gi, true);
                // Profile and info are sent from the updated group before it is saved and sent as
                // a raw object message.
                m_service.getObjectManager().replaceNorGroupDb(gid);
                m_service.sendObjectMessageRaw(gi);
                break;

            case 3:
                gid = body.readInt();
                gi = objMgr.getNorGroup(gid);
                // List 2 is cleared, then the owner (the admin id that sub 2 keeps as priority) is
                // added first when non-zero. The owner therefore stays in the list even if the
                // reply omits them.
                gi.removeRole(2);
                // A priority of 0 adds no owner entry, so only the wire ids fill list 2.
                if (gi.getPriority() != 0) {
                    gi.addMember(2, gi.getPriority()); // 群管理员
                }
                int size = body.readShort();
                Logger2.verbose("NsNorGroupQuery, 0x3, size=" + size);
                for (int i = 0; i < size; i++) {
                    gi.addMember(2, body.readInt());
                }

                query = decodeQuery(keycode);
                // Step 1 refreshes type and detail and resends the group. Step 3 sends admin info,
                // and step 2 sends the member set using the decoded flag.
                switch (query[0]) {
                    case 1:
                        Logger2.verbose("testCreateNormalGroup, NsNorGroupQuery, 0x3, size=" + size + ", groupType= " + gi.getGroupType()
                                + ", memberNum= " + gi.getMemberCount());
                        bgV.sendGroupType(gid, 1);
                        bgV.requestGroupDetail(gid);
                        m_service.sendObjectMessageRaw(objMgr.getNorGroup(gid));
                        break;
                    case 3:
                        bgV.sendAdminInfo(gid, false);
                        break;
                    case 2:
                        Logger2.info("at~", "NsNormalGroupQuery(onRespond,SUB_GROUP_ADMIN, QUERY_FOR_WHAT_SORT_MEMBER) : " + size);
                        bgV.sendGroupMemberSet(1, gid, query[1] != 0);
                        break;
                }
                break;

            case 5:
                gid = body.readInt();

                int length = body.readShort();
                gi = objMgr.getNorGroup(gid);
                Logger2.wtf("debugTest", "NsNormalGroupQuery(respondGroupMemberRemark)" + gid + " , " + length);
                // Nicknames are cleared first, so a member missing from this reply loses its
                // earlier remark.
                gi.clearNicknames();

                for (int i = 0; i < length; i++) {
                    int uid = body.readInt();
                    String tempName = body.readUtf8String();
                    gi.setNickname(uid, tempName);
                }

                m_service.getObjectManager().getBgV().sendMemberList(gid, false);
                break;

            case 6:
                gid = body.readInt();
                int uid = body.readInt();
                byte isInGroup = body.readByte();

                Logger2.info("debugTest", "NsNormalGroupQuery,respondQueryMemberIsInGroup, " + gid + " , " + uid + " , "
                        + isInGroup);
                // The answer is posted as a type-1 sort message. The option carries gid and item
                // weight slot 0 the user id. expanded is true when the byte is non-zero.
                ContactSortPM pm = ContactSortPM.createType1(48);
                pm.setOption(gid);
                pm.setItemWeight(0, uid);
                pm.setExpanded(isInGroup != 0);
                m_service.postProcessMessage(pm);
                break;
        }
        return true;
    }

}
