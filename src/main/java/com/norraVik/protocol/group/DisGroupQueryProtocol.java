/*
 * Asks the server for a discussion group's member list (code 1857, sub 1) and rebuilds the local
 * member set from the reply. The request carries an operation id that packs the query's purpose
 * together with a sort flag, and onRespond decodes its operationId argument the same way to choose
 * the follow-up. For a member-sorting query (purpose 2), it queries missing nicknames first, or
 * sends the member set at once when none are missing. Any other purpose republishes the group and
 * its member list.
 */
package com.norraVik.protocol.group;

import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.DiscussGroup;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.processPM.GroupCreateRequest;
import com.norraVik.protocol.MultiSubProtocol;
import com.norraVik.protocol.QueryNickNamesProtocol;

public class DisGroupQueryProtocol extends MultiSubProtocol {
    /**
     * The group id written by packBody; each static sender sets it just before sending.
     */
    private int groupId = 0;

    public DisGroupQueryProtocol(CoService coService) {
        super(1857, coService);
    }

    public static void queryMembers(CoService coService, int gid, int subType) {
        // Defaults to a sorted result.
        queryMembersSorted(coService, gid, subType, true);
    }

    public static void queryMembersSorted(CoService coService, int gid, int subType, boolean needSort) {
        DisGroupQueryProtocol protocol = (DisGroupQueryProtocol) coService.getProtocolHandler().getCCProtocol(1857);

        protocol.groupId = gid;
        // 高位为查询目的，低 8 位为是否排序
        int operationId = (needSort ? 1 : 0) | subType << 8;

        Logger2.wtf("", "NsDisGroupQuery(sendNsDisGroupQueryMembers) : " + subType + " , " + needSort + " , "
                + operationId);

        protocol.sendWithSubAndIdentity(1, operationId);
    }

    @Override
    public boolean packBody(int operationId, WriteBuffer out) {
        out.writeInt(this.groupId);
        return true;
    }

    @Override
    public boolean onRespond(int operationId, ReadBuffer rr) {
        byte subType = rr.readByte();
        Logger2.info("NsDisGroupQuery sub 0x= " + subType + " , " + operationId);

        switch (subType) {
        case 1:
            onMemberList(operationId, rr);
            break;
        }

        return true;
    }

    private void onMemberList(int operationId, ReadBuffer rr) {
        int gid = rr.readInt();
        CCObjectManager objM = m_service.getObjectManager();
        DiscussGroup disG = objM.getDisGroup(gid);
        // Members are cleared first so the reply replaces the set rather than extending it; uids
        // missing from the reply drop out.
        disG.clearMembers();

        int uidCount = rr.readShort();
        ConcurrentObjectList<Integer> uidList = new ConcurrentObjectList<Integer>();

        int selfUid = m_service.getMsgKeyHolder().userId;
        for (int i = 0; i < uidCount; ++i) {
            int uid = rr.readInt();
            disG.addMember(uid);

            // Collects the other members whose user object has empty draft text; only these are
            // passed to the nickname query.
            if (selfUid != uid && TextUtils.isEmpty((objM.getUser(uid)).getDraftText())) {
                uidList.add(uid);
            }
        }

        // Decoding mirrors queryMembersSorted: 513 gives subTypeEx 2 and sortCtrl 1, so sort is
        // true.
        int subTypeEx = operationId >> 8;
        int sortCtrl = operationId & 255;
        boolean sort = sortCtrl != 0;

        switch (subTypeEx) {
        case 2:
            Logger2.info("",
                    "NsDisGroupQuery(onRespond,QUERY_FOR_WHAT_SORT_MEMBER) : " + uidCount + " , " + uidList.size());

            // With no uid left to look up, the member set is sent directly with the decoded sort
            // flag.
            if (uidList.size() > 0) {
                QueryNickNamesProtocol.sendQueryAtNames(BaseChatObject.makeHashKey(2, gid),
                        sort, uidList);
            } else {
                objM.getBgV().sendGroupMemberSet(2, gid, sort);
            }
            return;
        default:
            m_service.sendObjectMessageRaw(disG);
            GroupCreateRequest.sendGroupMembers(m_service, disG.getHashKey());
            return;
        }
    }
}
