/*
 * Synchronises the list of normal groups with the server in one batch of sub-messages.
 * sendRequestAll sends sequence 0. Sub 0 snapshots the known groups, and sub 1 applies each
 * reported group while removing it from that snapshot. Subs 2 to 5 set message options, ranks,
 * hidden and visible flags. Sub 15 deletes the groups left in the snapshot together with their
 * chat sessions, replaces stored data, sorts enterprise groups and posts the result. Subs 1 and 15
 * read groupInfoMap, which only sub 0 assigns, so sub 0 must come first in a batch.
 */
package com.norraVik.protocol.group;

import com.norraVik.core.CoService;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TimeUtil;
import com.norraVik.net.CCProtocolHandler;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.GroupInfo3;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.objmgr.background.CoGroupListBackground;
import com.norraVik.processPM.GroupInfoRequest;
import com.norraVik.protocol.ProtocolBase;

import java.util.LinkedList;
import java.util.List;

public class NormalGroupInfoProtocol extends ProtocolBase
{

    /**
     * The only request field; sendRequestAll sets it to 0.
     */
    private int seq;
    /**
     * Snapshot taken at sub 0. Sub 1 removes every reported id, so at sub 15 it holds only groups
     * the server no longer listed.
     */
    private HashList<Integer, GroupInfo3> groupInfoMap;

    /**
     * Created by initCaches on the first response, and cleared at subs 0 and 15.
     */
    private HashList<String, String[]> memberCache = null;
    private ConcurrentObjectList<String> pendingKeys = null;

    public static void sendRequestAll(CCProtocolHandler ph)
    {
        NormalGroupInfoProtocol protocol = (NormalGroupInfoProtocol) ph.getCCProtocol(1846);
        protocol.seq = 0;
        protocol.send();
    }

    public NormalGroupInfoProtocol(CoService coService)
    {
        super(1846, coService);

        seq = 0;
    }

    /**
     * Turns the admin byte of sub 3 into the stored rank. For example, 0 gives 2, 1 gives 4, 2
     * gives 3, and any other value gives 0.
     */
    private static int toWireType(int groupType)
    {
        switch (groupType) {
            case 0:
                return 2;
            case 1:
                return 4;
            case 2:
                return 3;
            default:
                return 0;
        }
    }

    private void initCaches()
    {
        if (memberCache == null) {
            memberCache = new HashList<>();
        }
        if (pendingKeys == null) {
            pendingKeys = new ConcurrentObjectList<>();
        }
    }

    @Override
    public boolean onSend(WriteBuffer body)
    {
        body.writeInt(seq);
        return true;
    }

    @Override
    public void onRespond(ReadBuffer body)
    {
        byte sub = body.readByte();
        // Runs before the switch so that every sub finds both caches already created.
        initCaches();
        CCObjectManager objMgr;
        Logger2.debug("NsNormalGroupInfo sub0x" + sub);

        switch (sub) {
            case 0:
                groupInfoMap = m_service.getObjectManager().copyNorGroupMap();
                m_service.getObjectManager().getBgT().resetEnterpriseGroups();
                memberCache.clear();
                pendingKeys.clear();
                break;

            case 1:
                int len = body.readShort();
                Logger2.debug("NsNormalGroupInfo len = " + len);
                for (int i = 0; i < len; i++) {
                    int id = body.readInt();
                    String groupName = body.readUtf8String();
                    int companyID = body.readInt();
                    byte eStatus = body.readByte();
                    // A zero byte marks an enterprise admin. Only then is the operator short kept;
                    // otherwise -1 is stored. For example, byte 0 with operator 12 stores 12, and
                    // byte 1 stores -1.
                    boolean isEnterpriseAdmin = body.readByte() == 0 ? true : false;
                    int operator = body.readShort();
                    operator = isEnterpriseAdmin ? operator : -1;
                    // Removing the id from the snapshot keeps the group alive at sub 15. Ids
                    // missing from the snapshot fall back to getNorGroup.
                    GroupInfo3 gi = groupInfoMap.remove(id);
                    if (gi == null) {
                        gi = m_service.getObjectManager().getNorGroup(id);
                    }
                    gi.setDraftText(groupName);
                    gi.setGroupId(operator);
                    gi.setSourceId(companyID);
                    gi.setEnterpriseStatus(eStatus);
                    // The starred byte is the last field of each entry and must be read here to
                    // keep the entries aligned. A value of 1 means starred.
                    gi.setStarred(body.readByte() == 1);

                    String userName = groupName;
                    m_service.getObjectManager().replaceNorGroupDb(id);
                    Logger2.debug("NsNormal id = " + id + " eid=" + companyID + " eStatus=" + eStatus);

                    // for enterprise - normal group
                    CoGroupListBackground cgBg = m_service.getObjectManager().getBgT();
                    cgBg.updateEnterpriseGroupMember(companyID, gi);

                    String key = BaseChatObject.makeHashKey(1, id);
                    memberCache.append(key, new String[]{userName, "" + id});

                    gi.sendGroupUpdate();
                }
                // Runs once, after all entries of this reply are applied.
                m_service.getObjectManager().getBgT().checkAdminStatus();
                break;

            case 2:
                objMgr = m_service.getObjectManager();
                // Each id in this reply is removed from the active groups, and the groups left
                // over are muted with option 0. For example, active {3, 4, 6} with reply {4} mutes
                // 3 and 6.
                HashList<Integer, GroupInfo3> activeGroupMap = objMgr.getActiveNorGroups();
                int num = body.readShort();
                Logger2.verbose("NsNormalGroupInfo, 0x2, onRespond, size=" + num);
                for (int i = 0; i < num; i++) {
                    int gid = body.readInt();
                    byte option = body.readByte();
                    int companyID = body.readInt();
                    GroupInfo3 group = objMgr.getNorGroup(gid);
                    group.setMessageOption(option);
                    group.setSourceId(companyID);
                    if (activeGroupMap.containsKey(gid)) {
                        activeGroupMap.remove(gid);
                    }
                }

                int s = activeGroupMap.size();
                for (int i = 0; i < s; i++) {
                    GroupInfo3 group = activeGroupMap.getAt(i);
                    group.setMuted(true);
                    group.setMessageOption(0);
                }
                break;
            case 3:
                int listSize = body.readShort();
                Logger2.verbose("NsNormalGroupInfo, 0x3, onRespond, size=" + listSize);
                for (int i = 0; i < listSize; i++) {
                    int gid = body.readInt();
                    byte admin = body.readByte();
                    int companyID = body.readInt();
                    GroupInfo3 gi = m_service.getObjectManager().getNorGroup(gid);
                    gi.setSourceId(companyID);
                    gi.setRank(toWireType(admin));
                }
                break;

            case 4:
                int size = body.readShort();
                for (int i = 0; i < size; i++) {
                    int gid = body.readInt();
                    int companyID = body.readInt();
                    GroupInfo3 group = m_service.getObjectManager().getNorGroup(gid);
                    group.setHidden(true);
                    group.setSourceId(companyID);
                    Logger2.debug("NsNormalGroupInfo 0x736 gid=" + gid);
                }
                break;
            case 5:
                int groupNumbers = body.readShort();
                for (int i = 0; i < groupNumbers; i++) {
                    int gid = body.readInt();
                    // A zero byte gives true, which is passed to setVisible.
                    boolean blocked = body.readByte() == 0;
                    m_service.getObjectManager().getNorGroup(gid).setVisible(blocked);
                }
                break;

            case 15:
                if (memberCache != null) {
                    memberCache.clear();
                }
                if (pendingKeys != null) {
                    pendingKeys.clear();
                }
                LinkedList<String> normalkeys = new LinkedList<>();
                // At this point groupInfoMap holds only groups absent from this batch. For
                // example, a snapshot of {10, 20, 30} with sub 1 reporting 10 and 30 leaves 20.
                // Chat sessions keyed makeHashKey(1, gid) are removed before the groups
                // themselves.
                for (int gid : groupInfoMap.keys()) {
                    normalkeys.add(BaseChatObject.makeHashKey(1, gid));
                }

                m_service.getChatMsgManager().removeSessionsByKeys(normalkeys);

                for (int i = 0; i < groupInfoMap.size(); i++) {
                    m_service.getObjectManager().removeNorGroup(groupInfoMap.keyAt(i));
                }
                objMgr = m_service.getObjectManager();
                // Type G is set to the current elapsed seconds. Then the local file table's groups
                // are deleted before replaceNorGroupAll writes the full set.
                objMgr.getCacheMgr().setTypeG(TimeUtil.getElapsedSeconds());
                objMgr.replaceUserAndLoginData();
                m_service.getDatabaseManager().getLocalFileTable().deleteAllGroups();
                objMgr.replaceNorGroupAll();

                objMgr.getBgT().sortEnterpriseGroups();

                // Enterprise groups are sorted first, so the packet built with true and posted to
                // the process queue reflects the new order.
                GroupInfoRequest pm = objMgr.getBgT().buildEnterpriseGroupsPacket(true);
                m_service.postProcessMessage(pm);
                break;
        }
    }


}
