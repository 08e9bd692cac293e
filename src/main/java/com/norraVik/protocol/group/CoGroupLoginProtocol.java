/*
 * Builds the local department tree from a batch of sub-messages sent in answer to a request.
 * onSend writes a cached value from the GroupIdList and the requested group id. Sub 0 opens a
 * batch. Subs 1 and 2 create, attach or detach departments. Subs 4, 5 and 7 set per-department
 * attributes. Sub 6 collects root group ids. Sub 15 closes the batch: it stores the crc, computes
 * the tree, drops chat sessions of department groups no longer in the tree, replaces stored data
 * and notifies listeners. rootGroupIds is the state carried from sub 0 through sub 6 to sub 15.
 */
package com.norraVik.protocol.group;

import com.norraVik.core.CoService;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.net.CCProtocolHandler;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.Department;
import com.norraVik.objects.DepartmentTree;
import com.norraVik.objects.GroupObject;
import com.norraVik.objects.MemberEntry2;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.objmgr.GroupIdList;
import com.norraVik.objmgr.OnlineManager;
import com.norraVik.objmgr.background.CoGroupListBackground;
import com.norraVik.protocol.ProtocolBase;

import java.util.LinkedList;

public class CoGroupLoginProtocol extends ProtocolBase
{

    /**
     * Target group id written by onSend. sendReset writes 0, and sendRequest writes the caller's
     * id.
     */
    private int groupId;
    /**
     * Root ids that sub 6 appends during a batch. Sub 0 clears them, and sub 15 hands them to
     * replaceCoGroupAll. A batch without sub 0 therefore adds to the previous ids.
     */
    private LinkedList<Integer> rootGroupIds;

    public static void sendReset(CCProtocolHandler handler)
    {
        CoGroupLoginProtocol protocol = (CoGroupLoginProtocol) handler
                .getCCProtocol(920);
        protocol.groupId = 0;
        protocol.send();
    }

    public static void sendRequest(int gid)
    {
        CoGroupLoginProtocol protocol = (CoGroupLoginProtocol) CoService.getInstance().getProtocolHandler()
                .getCCProtocol(920);

        protocol.groupId = gid;

        protocol.send();
    }

    public CoGroupLoginProtocol(CoService coService)
    {
        super(920, coService);

        groupId = 0;

        rootGroupIds = new LinkedList<Integer>();
    }

    @Override
    public boolean onSend(WriteBuffer body)
    {
        GroupIdList groupIdSet = m_service.getObjectManager().getCacheMgr();
        // Called before getTypeC is read, so the value sent is the one held after this call.
        groupIdSet.flushIfNotLoaded();

        body.writeInt(groupIdSet.getTypeC());
        body.writeInt(groupId);
        return true;
    }

    @Override
    public boolean onRespond(int keycode, ReadBuffer body)
    {
        byte sub = body.readByte();
        Logger2.debug("department~", "NsCoGroupLogin : subID = " + sub);

        CCObjectManager objMgr = m_service.getObjectManager();
        switch (sub) {
            case 0:
                // Sub 0 empties rootGroupIds so that sub 6 can rebuild it. It also adds group 1 to
                // the background's depart group list.
                rootGroupIds.clear();
                CoGroupListBackground bg = objMgr.getBgT();
                bg.addDepartGroup(1);
                break;
            case 1:

                int enterpriseid = body.readInt();

                // The count is a short. Each entry is read in this order: id, parent id, name, one
                // unused byte, and a short sort weight.
                int gnum = body.readShort();
                if (gnum > 0) {

                    DepartmentTree tree = objMgr.getExtra(1);
                    GroupObject account = objMgr.getAccount(m_service.getMsgKeyHolder().userId);
                    HashList<Integer, MemberEntry2> hList = account.getEntries();

                    for (int i = 0; i < gnum; i++) {

                        int id = body.readInt();
                        int parentId = body.readInt();
                        String groupName = body.readUtf8String();
                        // The unused byte must still be consumed to reach the sort weight.
                        body.readByte();

                        int sortWeight = body.readShort();
                        Department cg = objMgr.getCoGroup(id);
                        cg.setParentId(parentId);
                        cg.setOriginParentId(parentId);
                        cg.setName(groupName);

                        cg.setEnterpriseId(enterpriseid);
                        // Every department is linked as a child of its parent id, including parent
                        // id 0 for roots. Its parent is also recorded through setCoGroupPid
                        // further down.
                        objMgr.getCoGroup(parentId).addChild(id);

                        // A root does not use the wire weight. Its sort weight is the account's
                        // entry slot for the enterprise, and it gets status 1. Other departments
                        // keep the wire weight.
                        if (parentId == 0) {//根部门

                            int size = account.getEntrySlot(enterpriseid);

                            Logger2.wtf("department~", "NsCoGroupLogin(root group) : " + enterpriseid + " , " + size);

                            cg.setSortWeight(size);
                            cg.setStatus(1);
                        } else {
                            cg.setSortWeight(sortWeight);
                        }


                        tree.addNode(id);

                        objMgr.setCoGroupPid(id, parentId);
                    }
                    // The account's entry list is cleared once after the loop, and only when gnum
                    // is greater than 0.
                    hList.clear();
                }

                break;
            case 2:

                // Each entry is status, id, parent id and weight. Status 1 attaches the department
                // under its parent. Any other status detaches it, sets both parent ids to -1 and
                // removes its recorded parent.
                int eid = body.readInt();
                int size = body.readShort();
                for (int i = 0; i < size; i++) {

                    byte status = body.readByte();
                    int id = body.readInt();
                    int parentId = body.readInt();
                    int sortWeight = body.readShort();

                    if (status == 1) {
                        Department parent = objMgr.getCoGroup(parentId);
                        Department cg = objMgr.getCoGroup(id);
                        parent.addChild(id);
                        cg.setParentId(parentId);
                        cg.setOriginParentId(parentId);
                        cg.setSortWeight(sortWeight);

                        cg.setEnterpriseId(eid);
                        objMgr.setCoGroupPid(id, parentId);
                    } else {
                        Department cg = objMgr.getCoGroup(id);
                        int pid = cg.getParentId();
                        // Parent ids -1 and -2 have no parent object to unlink from. For example,
                        // a group already detached by an earlier entry has pid -1, so it is only
                        // reset again.
                        if (!(pid == -2 || pid == -1)) {
                            Department oldParent = objMgr.getCoGroup(pid);
                            oldParent.removeChild(id);
                            oldParent.removeSortedChild(id);
                        }

                        cg.setParentId(-1);
                        cg.setOriginParentId(-1);
                        objMgr.removeCoGroupPid(id);
                    }
                }
                break;
            case 4:
                // Each entry sets the enterprise id and a depth derived by
                // Department.toProtocolType from the wire byte. The id is also added to the cache
                // manager's list.
                int coEid = body.readInt();
                size = body.readShort();
                Logger2.wtf("department~", "NsCoGroupLogin, rec, 0x4, size=" + size);
                for (int i = 0; i < size; i++) {

                    int id = body.readInt();
                    byte type = body.readByte();
                    Department cg = objMgr.getCoGroup(id);
                    cg.setEnterpriseId(coEid);
                    cg.setDepth(Department.toProtocolType(type));
                    objMgr.getCacheMgr().addId(id);
                }
                break;

            case 5:

                int ceid = body.readInt();
                size = body.readShort();
                for (int i = 0; i < size; i++) {
                    int mgid = body.readInt();
                    byte admin = body.readByte();
                    // Bit 0 alone decides selectable: 5 (binary 101) gives true, and 4 gives
                    // false. The full int is still stored as the sort key.
                    int sortable = body.readInt();

                    Department gi = objMgr.getCoGroup(mgid);
                    gi.setEnterpriseId(ceid);
                    gi.setMode(admin);
                    gi.setSortKey(sortable);
                    gi.setSelectable((sortable & 1) == 1);
                }
                break;
            case 6:
                // Subs 6 and 7 read their outer count as a single byte, while subs 1, 2, 4 and 5
                // read a short.
                size = body.readByte();
                for (int i = 0; i < size; i++) {
                    int rgid = body.readInt();
                    rootGroupIds.add(rgid);
                    int usid = body.readInt();
                    int admin = body.readInt();
                    // The third int of each entry becomes the score of the enterprise info for
                    // that root id. The second int is only logged.
                    objMgr.getEnterpriseInfo(rgid).setScore(admin);
                    Logger2.info("department~", "respond0x398 0x6\uff0croot group id: " + rgid + " , " + usid + "admin id: " + admin);
                }
                break;
            case 7:
                size = body.readByte();
                // Each enterprise lists its departments. Every one of them is marked selectable
                // and tagged with that enterprise id.
                for (int i = 0; i < size; i++) {
                    int eid2 = body.readInt();
                    int csize = body.readShort();
                    for (int j = 0; j < csize; j++) {
                        int fid = body.readInt();
                        Department cg = objMgr.getCoGroup(fid);
                        cg.setSelectable(true);
                        cg.setEnterpriseId(eid2);
                        Logger2.info("department~", "respond0x398 0x7\uff0ccoGroup " + eid2 + " , " + fid + "set to freeze");
                    }
                }
                break;

            case 15:

                // my_crc is stored in the cache list. se_crc is used only at the end, to decide
                // whether to send the full-groups notice.
                int my_crc = body.readInt();
                int se_crc = body.readInt();
                GroupIdList idList = objMgr.getCacheMgr();
                idList.setTypeG(my_crc);
                objMgr.replaceUserAndLoginData();
                Logger2.wtf("department~", "NsCoGroupLogin(onRespond) : end");

                DepartmentTree tree=objMgr.getExtra(1);
                // The tree must be computed before the loops below read its count and nodes.
                tree.computeTree();
                bg = objMgr.getBgT();

                // Every id still present as a tree node is removed from this list, and the chat
                // sessions (key type 3) of the ids left over are removed. For example, list {1, 5,
                // 8} with tree nodes 1 and 8 leaves 5.
                LinkedList<Integer> list = bg.getDepartGroupIds();

                int len = tree.getCount();
                for (int i = 0; i < len; i++) {
                    // Integer.valueOf selects remove(Object), which deletes the matching id.
                    // remove(int) would delete by index instead.
                    list.remove(Integer.valueOf(tree.getNode(i).getTypeId()));
                }

                LinkedList<String> normalIds = new LinkedList<>();
                for (int eid2 : list) {
                    normalIds.add(BaseChatObject.makeHashKey(3, eid2));
                }
                m_service.getChatMsgManager().removeSessionsByKeys(normalIds);

                bg.refreshDepartGroupFlags();

                HashList<String, String[]> memberCache = new HashList<>();
                len = tree.getCount();
                for (int i = 0; i < len; i++) {
                    String normalkey = BaseChatObject.makeHashKey(3, tree.getNode(i).getTypeId());
                    BaseChatObject model = objMgr.getObjectByKey(normalkey);

                    String name = model.getDraftText();
                    memberCache.append(normalkey, new String[]{name, String.valueOf(model.getId())});
                }
                if (memberCache.size() > 0) {
                    memberCache.clear();
                }

                bg.updateDepartGroupVisibility();
                //若是从refreshMgr回来
                if (OnlineManager.online) {
                    Logger2.info("debugTest", "NsCoGroupLogin(isTreeStructureChangedFromRefreshMgr) : break");
                    OnlineManager.online = false;
                    break;
                }
                // Type A is saved, and both A and B take my_crc for the two replace calls. B then
                // gets the saved A back. For example, old A 7 and my_crc 9 leave A at 9 and B at
                // 7.
                int tempCrc = idList.getTypeA();
                idList.setTypeA(my_crc);
                idList.setTypeB(my_crc);
                objMgr.replaceUserAndLoginData();
                objMgr.replaceCoGroupAll(rootGroupIds);
                idList.setTypeB(tempCrc);

                objMgr.bindFriendSpMap();
                bg.notifyDepartGroupsRefresh();
                // the admin list built at login came before the departments: rebuild it and tell the screens
                bg.updateAdminCoGroups();
                bg.notifyAdminCoGroups();

                // A zero se_crc skips the enterprise full-groups notice. Any other value is passed
                // to it.
                if (se_crc != 0) {
                    bg.notifyEnterpriseFullGroups(se_crc);
                }
                break;

        }
        return true;
    }

}
