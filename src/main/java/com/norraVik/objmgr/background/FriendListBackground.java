/*
 * Keeps the in-memory, ordered list of friend groups and turns UI requests into server protocol
 * calls or data messages for the UI. Two handlers registered on the service dispatch on
 * sub-command. Group and friend edits are sent out through FriendSpProtocol and related protocols.
 * Read requests are answered by building FriendSpData messages from friendSpList and posting them
 * with postProcessMessage. Mutators such as putFriendSp, removeFriendSp and moveFriendToSp change
 * the group objects held by objMgr, persist through it, and then post change notices; friendSpList
 * carries the display order and is re-sorted by sortSpList.
 */
package com.norraVik.objmgr.background;

import android.os.Message;

import com.zallarix.iminc.R;
import com.norraVik.core.CoService;
import com.norraVik.core.NotifyDispatcher;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ObjectComparator;
import com.norraVik.misc.ValueUtil;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.FriendEntry;
import com.norraVik.objects.FriendList;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.processPM.FriendSpData;
import com.norraVik.processPM.GroupJoinPM;
import com.norraVik.processPM.ShieldSettingRequest;
import com.norraVik.protocol.AddFriendVerifyProtocol2;
import com.norraVik.protocol.ApplyFriendInfoProtocol;
import com.norraVik.protocol.FindFriendGroupProtocol;
import com.norraVik.protocol.FriendSpProtocol;
import com.norraVik.protocol.PushSettingProtocol;
import com.norraVik.protocol.RecommendFriendProtocol;
import com.norraVik.protocol.WebVisitorShieldProtocol;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class FriendListBackground extends BaseBackground {
    /**
     * Source of the group and friend objects, and target of the persistence calls made after each
     * change.
     */
    private CCObjectManager objMgr = null;

    /**
     * Groups keyed by id, in display order. replaceSpList swaps it for a copy and clean empties
     * it.
     */
    private HashList<Integer, FriendList> friendSpList = null;

    public FriendListBackground(CoService coService, CCObjectManager objMgr) {
        super(coService);
        this.objMgr = objMgr;
        this.friendSpList = new HashList<Integer, FriendList>();
        this.selectedIds = new HashSet<>();
    }


    @Override
    public void registerActivityMsgHandlers() {
        // Handler for message type 3. Edit sub-commands only forward a request to the server, read
        // sub-commands answer with data built from friendSpList, and unknown sub-commands are
        // ignored.
        m_service.registerMsgHandler(3, new NotifyDispatcher.NotifyCallback() {
            @Override
            public void onMessage(Message msg) {
                FriendSpData basePM = FriendSpData.fromBundle(msg.getData());
                switch (basePM.getSubCMD()) {
                    case 0:
                        String spName = basePM.getOneSpName();
                        Logger2.info("spManager", "FriendListBG, FriendSpPM.SUB_INSERT_FRIEND_SP, 添加好友分组, " + "spName= " + spName);
                        addSpByName(spName);
                        break;
                    case 2:
                        int spId = basePM.getDeleteSpId();
                        Logger2.info("spManager", "FriendListBG, FriendListBG.SUB_DELETE_FRIEND_SP, 删除非默认好友分组名称, " + "delSpId= " + spId);
                        FriendSpProtocol.deleteFriendSp(m_service, spId);
                        break;
                    case 3:
                        int delSpId = basePM.getFriId();
                        deleteSpById(delSpId);
                        break;
                    case 16:
                        int modifySpId = basePM.getModifyOneSpId();
                        String modifySpName = basePM.getModifyOneSpName();
                        renameSp(modifySpId, modifySpName);
                        break;
                    case 17:
                        int[] spIds = basePM.getFriendSpOrderIds();
                        int[] spPres = basePM.getFriendSpOrderPositions();
                        reorderSps(spIds, spPres);
                        break;
                    case 7:
                        int friId = basePM.getFriId();
                        // The target group id is parsed from the message's hash key rather than
                        // read from a plain id field.
                        int groupId = BaseChatObject.parseHashId(basePM.getHashKey());
                        insertFriendToSp(friId, groupId);
                        break;
                    case 4:
                        sendNotifyRefresh();
                        break;
                    case 6:
                        String hashKey = basePM.getHashKey();
                        // Only hash keys whose first parsed element is 100 are answered; the
                        // second element is passed on as the group id.
                        int type = BaseChatObject.parseHashKey(hashKey)[0];
                        if (type == 100) {
                            int id = BaseChatObject.parseHashKey(hashKey)[1];
                            sendFriendInfo(id);
                        }
                        break;
                    case 12:
                        sendFriendsExcludingStrangers();
                        break;
                    case 13:
                        int fid = basePM.getFriId();
                        boolean isPush = basePM.isFriendIsPush();
                        sendFriendSetting(fid, isPush);
                        break;
                    case 8:
                        int friendId = basePM.getFriId();
                        sendFriendSpInfo(friendId);
                        break;
                    case 15:
                        List<Integer> fids = basePM.getBatchChangeSpFids();
                        int spID = BaseChatObject.parseHashId(basePM.getHashKey());
                        // The whole batch goes out as a single protocol call, and no local state
                        // is changed here.
                        FriendSpProtocol.moveFriends(m_service, fids, spID);
                        break;
                    case 5:
                        sendSpListSnapshot();
                        break;
                    default:
                        break;
                }
            }
        });

        // Handler for message type 26, covering friend applications, verification messages,
        // recommendations, lookups and shield or blacklist settings.
        m_service.registerMsgHandler(26, new NotifyDispatcher.NotifyCallback() {

            @Override
            public void onMessage(Message msg) {
                ShieldSettingRequest request = ShieldSettingRequest.fromBundle(msg.getData());
                switch (request.getSubCMD()) {
                    case 3:
                        int start = request.getIntKey6(0);
                        int count = request.getIntKey2();
                        int isSetting = request.getIntKey3();

                        Logger2.info("debug", "FriendListBG(onActivityMsg) : type=" + isSetting + ",num=" + count);

                        // An isSetting of 0 requests the apply list and 1 requests a page of it,
                        // both from start for count items; any other value sends nothing.
                        if (isSetting == 0) {
                            ApplyFriendInfoProtocol.requestApplyList(m_service, start, count);
                        } else if (isSetting == 1) {
                            ApplyFriendInfoProtocol.requestApplyPage(m_service, start, count);
                        }
                        break;
                    case 2:
                        byte type = request.getByteKey8(0);
                        int applyId = request.getFid(0);
                        int verifyState = request.getIntKey1(0);
                        switch (type) {
                            case 0:
                                AddFriendVerifyProtocol2.sendCancel(m_service, applyId, verifyState);
                                // After a cancel, the local chat keyed by the decimal text of
                                // applyId is removed. Type 1 only sends the verify with 101 and
                                // keeps the chat.
                                m_service.getChatMsgManager().removeChat(Integer.toString(applyId));
                                break;
                            case 1:
                                AddFriendVerifyProtocol2.sendVerify(m_service, applyId, 101, verifyState);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 9:
                        int userId = request.getIntKey1(0);
                        ApplyFriendInfoProtocol.requestApplyDetail(m_service, userId);
                        break;
                    case 16:
                        int verifyId = request.getIntKey1(0);
                        int uid = request.getFid(0);
                        String content = request.getStringKey14(0);
                        AddFriendVerifyProtocol2.sendVerifyMessage(m_service, verifyId, uid, content);
                        break;
                    case 0:
                        RecommendFriendProtocol.sendRecommendFriend(m_service);
                        break;
                    case 6:
                        String shareTag = request.getStringKey10(0);
                        FindFriendGroupProtocol.sendQueryUidByDigit(shareTag);
                        break;
                    case 1:
                        // One shield request is sent per entry, pairing fid i with shield type i;
                        // a count of zero sends none.
                        for (int i = 0; i < request.getCount(); i++) {
                            int fid = request.getFid(i);
                            int shieldType = request.getShieldType(i);
                            WebVisitorShieldProtocol.sendShieldSetting(m_service, fid, shieldType);
                        }
                        break;
                    case 8:
                        FriendSpProtocol.setBlackList(request.getFid(0), request.isBlackListed(0));
                        break;
                    case 7:
                        sendSelectedIds();
                        break;
                    default:
                        break;
                }
            }
        });

    }

    /**
     * Packs every selected id into fid slots 0 to n-1 and then sets the count to n. Slot order
     * follows HashSet iteration, which is unspecified. An empty set posts a count of 0.
     */
    public void sendSelectedIds() {
        ShieldSettingRequest request = ShieldSettingRequest.ofSubCmd(7);
        int fgs = 0;
        for (Integer id : selectedIds) {
            request.setFid(fgs, id);
            fgs++;
        }
        request.setCount(fgs);
        m_service.postProcessMessage(request);
    }

    //内部数据管理方法
    // 不发送通知
    public void replaceSpList(HashList<Integer, FriendList> spList) {
        // Stores a copy, so later changes to the caller's list do not reach friendSpList. The sort
        // runs without an order map, so every mode-0 group gets the same key.
        friendSpList = spList.copy();
        sortSpList(null);
    }

    /**
     * Sort key per group: mode -1992 gives -2 and mode 1 gives -1. A mode-0 group found in
     * orderMap gets its mapped value, and anything else gets 1000000 plus its mode. Example: modes
     * 1, 4 and 0, with orderMap giving 5 for the last group, yield keys -1, 1000004 and 5. The
     * resulting order is the mode-1 group, then the mode-0 group, then the mode-4 group.
     */
    private void sortSpList(final HashList<Integer, Integer> orderMap) {
        friendSpList.sortByValue(new ObjectComparator<FriendList>() {
            @Override
            public int compare(FriendList object1, FriendList object2) {
                return getSortKey(object1) - getSortKey(object2);
            }

            private int getSortKey(FriendList object) {
                int sortKey;

                if (object.getSortMode() == -1992) {
                    sortKey = -2;
                } else if (object.getSortMode() == 1) {
                    sortKey = -1;
                } else if (object.getSortMode() == 0 && orderMap != null && orderMap.containsKey(object.getId())) {
                    sortKey = orderMap.get(object.getId());
                } else {
                    sortKey = 1000000 + object.getSortMode();
                }

                return sortKey;
            }
        });
    }

    public void putFriendSp(int friendSpId, String spName) {
        // The group comes from objMgr and is renamed before the containment check. An id already
        // in the list therefore still takes the new name, but nothing is posted for it.
        FriendList friendSp = objMgr.getFriendSp(friendSpId);
        friendSp.setDraftText(spName);
        Logger2.debug("spManager", "FriendListBG, putFriendSp, 添加好友分组, isContainStrangerSp= "
                + friendSpList.containsKey(friendSpId) + ", friendSpId= " + friendSpId + ", spName= " + spName
                + ", spSize= " + friendSpList.size() + ", servicespindex= " + getServiceSpIndex(friendSpList));
        if (!friendSpList.containsKey(friendSpId)) {
            // Group 102 gets mode 2 when its name equals the unfamiliar string and the list
            // already holds more than two groups. It is inserted at the first mode-4 group, or
            // appended if there is none; every other new group is appended.
            if (friendSpId == 102 && spName != null && spName.equals(m_service.getString(R.string.unfamiliar)) && friendSpList.size() > 2) {
                friendSp.setSortMode(2);
                int index = getServiceSpIndex(friendSpList);
                if (index != -1) {
                    friendSpList.insert(friendSpId, index, friendSp);
                } else {
                    friendSpList.append(friendSpId, friendSp);
                }
            } else {
                friendSpList.append(friendSpId, friendSp);
            }
            // The re-sort decides the final position whatever the insertion index was. Mode 2 keys
            // as 1000002, which places it before mode-4 groups at 1000004.
            sortSpList(null);
            objMgr.replaceFriendSpAll();
            // Posted last, so the index it reports is the group's position after sorting.
            sendSpAdded(friendSp);
        }
    }

    // 返回第一个 sortMode 为 4 的分组的位置，没有则返回 -1
    private int getServiceSpIndex(HashList<Integer, FriendList> spList) {
        for (int i = 0; i < spList.size(); i++) {
            if (spList.getAt(i).getSortMode() == 4) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 把分组内的好友移入默认分组，然后移除该分组并更新数据库
     */
    public void removeFriendSp(int friendSpId) {
        Logger2.info("spManager", "FriendListBG, removeFriendSp, friendSpID= " + friendSpId);
        // The id must be in friendSpList, since the result is used without a null check. Its
        // friends go to the group objMgr returns for reference 1.
        FriendList removedFriendSp = friendSpList.get(friendSpId);

        FriendList smlSp = objMgr.getFriendSpByRef(1);
        ArrayList<Integer> removeIDs = new ArrayList<Integer>();

        // move all friend into sml sp
        for (int i = 0; i < removedFriendSp.getFriendCount(); i++) {
            FriendEntry friend = removedFriendSp.getFriend(i);
            smlSp.addFriend(friend.getId());
            friend.setGroupId(smlSp.getId());

            removeIDs.add(friend.getId());
            sendFriendMoveSpecial(friend.getId(), friendSpId, smlSp.getId(), smlSp.indexOfFriend(friend.getId()));
        }
        sendFriendInfo(smlSp.getId());

        // Order of removal: the list entry, objMgr's group, the moved friends' records, then the
        // group's database row. The UI deletion notice comes only after all of these.
        friendSpList.remove(friendSpId);

        objMgr.removeFriendSp(friendSpId);
        objMgr.replaceFriendList(removeIDs);
        objMgr.deleteFriendSpDb(friendSpId);

        sendSpDeleted(friendSpId);
    }


    /**
     * 1. 删除friend在源sp中的信息，
     */
    public void moveFriendToSp(int friendId, int targetSpId) {
        // A group id of -1 means the friend has no source group to remove it from. The friend is
        // then added to the target, re-pointed and persisted. After that come the change notice,
        // the new index, and full member info for both groups.
        FriendEntry friend = objMgr.getUser(friendId);
        int srcSpId = friend.getGroupId();
        if (friend.getGroupId() != -1) { // 如果原分组存在
            FriendList orgSp = objMgr.getFriendSp(friend.getGroupId());
            orgSp.removeFriend(friendId);
        }

        FriendList targetSp = objMgr.getFriendSp(targetSpId);
        targetSp.addFriend(friend.getId());
        friend.setGroupId(targetSpId);
        objMgr.replaceFriend(friendId);

        // The source group id is read before setGroupId, so it still names the original group.
        sendFriendMoveSpecial(friendId, srcSpId, targetSpId, targetSp.indexOfFriend(friendId));
        sendFriendInfo(srcSpId);
        sendFriendInfo(targetSpId);
    }

    /**
     * Verify state is reset to 0 and the starred flag is cleared first. For an unknown target, a
     * record message with code 0 is posted and the friend stays where it is. Otherwise the friend
     * is moved and a move-to message naming the target follows.
     */
    public void updateFriendSp(int friendId, int targetSpId) {
        FriendEntry friend = objMgr.getUser(friendId);
        friend.setVerifyState(0);
        friend.setStarred(false);

        if (!objMgr.hasFriendSp(targetSpId)) {
            sendFriendRecordMsg(friendId, 0);
        } else {
            moveFriendIfNeeded(friendId, targetSpId);
            sendFriendMoveTo(friendId, targetSpId);
        }
    }

    /**
     * A friend already in a group goes through moveFriendToSp, which also posts the source-side
     * notices. Any other friend is only added to the target, so sendFriendMoved alone is posted.
     */
    private void moveFriendIfNeeded(int friendId, int targetSpId) {
        FriendEntry friend = objMgr.getUser(friendId);
        if (friend.hasGroupId()) { // 如果原分组存在
            moveFriendToSp(friendId, targetSpId);
        } else {
            FriendList targetSp = objMgr.getFriendSp(targetSpId);
            targetSp.addFriend(friendId);
            friend.setGroupId(targetSpId);
            objMgr.replaceFriend(friendId);

            sendFriendMoved(friendId, targetSpId, targetSp.indexOfFriend(friendId));
        }
    }


    public HashList<Integer, FriendList> getSpList() {
        // Returns the live list, so any change a caller makes also changes this background's
        // order.
        return friendSpList;
    }

    /**
     * Ids in orderMap that are missing from friendSpList are fetched from objMgr and appended. The
     * sort then gives mode-0 groups their mapped positions. A full refresh and then the mode 0/1
     * snapshot are posted afterwards.
     */
    public void applySpOrder(HashList<Integer, Integer> orderMap) {
        for (int i = 0; i < orderMap.size(); i++) {
            int spId = orderMap.keyAt(i);
            if (!friendSpList.containsKey(spId)) {
                FriendList newSp = objMgr.getFriendSp(spId);
                friendSpList.append(spId, newSp);
            }
        }

        sortSpList(orderMap);

        sendNotifyRefresh();
        sendSpListSnapshot();
    }

    /**
     * Collects friends whose isAllowAdd is true, walking groups in display order and members in
     * each group's order.
     */
    public HashList<Integer, FriendEntry> getMarkedFriends() {
        HashList<Integer, FriendEntry> friends = new HashList<Integer, FriendEntry>();

        // 遍历全部分组，加入带标记的好友
        for (int i = 0; i < friendSpList.size(); i++) {
            FriendList sp = friendSpList.getAt(i);
            for (int j = 0; j < sp.getFriendCount(); ++j) {
                FriendEntry friend = sp.getFriend(j);
                if (friend.isAllowAdd()) {
                    friends.append(friend.getId(), friend);
                }
            }
        }

        return friends;
    }


    private void addSpByName(String spName) {
        FriendSpProtocol.setFriendSp(m_service, spName);
    }

    /**
     * Ids toggled by setSelected. They survive clean, which empties only friendSpList.
     */
    private HashSet<Integer> selectedIds;

    /**
     * Adding an id twice, or removing one that is absent, leaves the set unchanged.
     */
    public void setSelected(int id, boolean isLike) {
        if (isLike) {
            selectedIds.add(id);
        } else {
            selectedIds.remove(id);
        }
    }

    public boolean isSelected(int id) {
        return selectedIds.contains(id);
    }

    /**
     * Returns the live set rather than a copy.
     */
    public HashSet<Integer> getSelectedIds() {
        return selectedIds;
    }

    /**
     * This and the wrappers below only send a request; none of them changes friendSpList.
     */
    private void deleteSpById(int spId) {
        FriendSpProtocol.removeFriend(m_service, spId);
    }

    private void insertFriendToSp(int fri, int grp) {
        FriendSpProtocol.moveFriend(m_service, fri, grp);
    }

    private void renameSp(int spId, String newName) {
        FriendSpProtocol.modifyFriendSpName(m_service, spId, newName);
    }

    private void reorderSps(int[] spIds, int[] spPres) {
        FriendSpProtocol.sortFriends(m_service, spIds, spPres);
    }

    private void sendFriendSetting(int fri, boolean isPush) {
        // The first byte is fixed at 1, and the flag is sent as byte 1 for true and 0 for false.
        PushSettingProtocol.sendPushSetting(m_service.getProtocolHandler(), (byte) 1, isPush ? (byte) 1 : (byte) 0, fri);
    }

    /**
     * Only groups with sort mode 0 or 1 are included, packed densely. With modes 1, 4 and 0, for
     * example, the message holds two entries at positions 0 and 1, with size 2.
     */
    private void sendSpListSnapshot() {
        FriendSpData spListPM = FriendSpData.create(5);
        int count = friendSpList.size();
        int pos = 0;
        for (int i = 0; i < count; ++i) {
            FriendList fl = friendSpList.getAt(i);
            if (fl.getSortMode() == 0 || fl.getSortMode() == 1) {
                spListPM.setSpId(pos, fl.getId());
                spListPM.setMemberName(pos, fl.getDraftText());
                ++pos;
            }
        }
        spListPM.setSize(pos);
        m_service.postProcessMessage(spListPM);
    }


    // 发送数据到界面
    public void sendFriendInfo(int friendSpId) {
        // An id unknown to objMgr returns without posting anything.
        if (!objMgr.hasFriendSp(friendSpId)) {
            return;
        }

        FriendList friendSp = objMgr.getFriendSp(friendSpId);
        FriendSpData pm = FriendSpData.create(6);
        pm.setHashKey(friendSp.getHashKey());
        pm.setOneSpName(friendSp.getDraftText());
        pm.setMemberIdsInOneSp(friendSp);
        m_service.postProcessMessage(pm);
    }

    private void sendFriendSpInfo(int friendId) {
        FriendSpData pm = FriendSpData.create(8);

        FriendEntry fri = objMgr.getUser(friendId);
        FriendList friendSp;
        // When resetUnreadCount is true the friend's own group is used; otherwise the group for
        // reference 1 is used. The found flag is set from the same call, and a null group posts
        // nothing.
        if (fri.resetUnreadCount()) {
            friendSp = objMgr.getFriendSp(fri.getGroupId());
        } else {
            friendSp = objMgr.getFriendSpByRef(1);
        }

        if (friendSp == null) {
            return;
        }

        pm.setHashKey(friendSp.getHashKey());
        pm.setOneSpName(friendSp.getDraftText());
        pm.setFoundSp(fri.resetUnreadCount());

        m_service.postProcessMessage(pm);
    }

    // 按sort列表的顺序发送好友分组数据到界面
    private void sendFriendsExcludingStrangers() {
        // Walks friendSpList in order and skips groups with sort mode 4, 6, -1992 or 2. The rest
        // are packed densely with id, name and member ids filtered through this background.
        FriendSpData pm = FriendSpData.create(12);

        int i;
        int num = 0;
        for (i = 0; i < friendSpList.size(); ++i) {

            FriendList spObj = friendSpList.getAt(i);
            if (!ValueUtil.contains(spObj.getSortMode(), 4, 6, -1992, 2)) {
                pm.setSpId(num, spObj.getId());
                pm.setMemberName(num, spObj.getDraftText());
                pm.setFilteredMemberIds(this, num, spObj);

                ++num;
            }

        }
        pm.setSize(num);
        m_service.postProcessMessage(pm);
    }

    /**
     * Returns the ids of groups whose isDefaultSort is true, in display order.
     */
    public LinkedList<Integer> getSpListWithFlag() {
        LinkedList<Integer> flagList = new LinkedList<Integer>();
        for (int i = 0; i < friendSpList.size(); ++i) {
            FriendList fl = friendSpList.getAt(i);
            if (fl.isDefaultSort()) {
                flagList.add(friendSpList.keyAt(i));
            }
        }
        return flagList;
    }

    public void sendNotifyRefresh() {
        m_service.postProcessMessage(buildNotifyRefreshPM());
    }

    private void sendSpAdded(FriendList friendSp) {
        FriendSpData pm = FriendSpData.create(0);
        pm.setAddId(friendSpList.indexOfValue(friendSp), friendSp.getId());
        pm.setOneSpName(friendSp.getDraftText());
        m_service.postProcessMessage(pm);
    }

    private void sendSpDeleted(int spId) {
        FriendSpData pm = FriendSpData.create(2);
        pm.setDeleteSpId(spId);
        m_service.postProcessMessage(pm);
    }

    /**
     * Sub-command 10 carries the target group in slot 0, the friend, and the friend's new index
     * within that group.
     */
    private void sendFriendMoved(int friendId, int spId, int pos) {
        FriendSpData pm = FriendSpData.create(10);
        pm.setAddId(0, spId);
        pm.setFriId(friendId);
        pm.setFriNewPosition(pos);
        m_service.postProcessMessage(pm);
    }

    /**
     * Sub-command 9 reports the friend leaving spID, reusing the delete fields to carry both ids.
     */
    public void sendFriendSpChanged(int friID, int spID) {
        FriendSpData notifyFriendChangedSpPM = FriendSpData.create(9);
        notifyFriendChangedSpPM.setDeleteSpId(spID);
        notifyFriendChangedSpPM.setDeleteFnId(friID);
        m_service.postProcessMessage(notifyFriendChangedSpPM);
    }

    /**
     * Posts three messages in order: the leave from srcSpId, the arrival with its index, and a
     * sub-command 7 result marked successful that names both groups.
     */
    private void sendFriendMoveSpecial(int friendId, int srcSpId, int targetSpId, int pos) {
        sendFriendSpChanged(friendId, srcSpId);
        sendFriendMoved(friendId, targetSpId, pos);
        // 发送结果反馈
        FriendSpData pm = FriendSpData.create(7);
        pm.setFriendChangeSpSuccess(true);
        pm.setDeleteSpId(srcSpId);
        pm.setAddId(0, targetSpId);
        pm.setFriId(friendId);
        m_service.postProcessMessage(pm);
    }

    /**
     * The same sub-command 7 result, but marked unsuccessful and with no source group set.
     */
    public void sendFriendFlag(int friendId, int friendSpId) {
        FriendSpData pm = FriendSpData.create(7);
        pm.setFriendChangeSpSuccess(false);
        pm.setAddId(0, friendSpId);
        pm.setFriId(friendId);
        m_service.postProcessMessage(pm);
    }

    private void sendFriendMoveTo(int friId, int spIndex) {
        FriendSpData pm = FriendSpData.create(1);
        pm.setAddId(0, spIndex);
        pm.setFriId(friId);
        m_service.postProcessMessage(pm);
    }

    /**
     * Resends the friend's current group id as a sub-command 1 move-to message.
     */
    public void sendFriendSpId(int friendId) {
        FriendEntry fe = objMgr.getUser(friendId);
        int spIndex = fe.getGroupId();
        sendFriendMoveTo(friendId, spIndex);
    }

    /**
     * The hash key is built from 0 and the friend id, and targetSpId is placed in the fail code
     * field. updateFriendSp passes 0 here.
     */
    public void sendFriendRecordMsg(int friendId, int targetSpId) {
        GroupJoinPM pm = GroupJoinPM.createSub(3);
        pm.setHashKey(BaseChatObject.makeHashKey(0, friendId));
        pm.setFailCode(targetSpId);
        m_service.postProcessMessage(pm);
    }

    /**
     * Unlike the two filtered lists, this covers every group and sends each sort mode as the
     * group's type. The size is set up front to the full count. It only builds the message;
     * sendNotifyRefresh posts it.
     */
    public FriendSpData buildNotifyRefreshPM() {
        FriendSpData notifySpListPM = FriendSpData.create(4);
        int count = friendSpList.size();
        notifySpListPM.setSize(count);
        Logger2.info("debugTest", "FriendListBG,getNotifyFGRefreshAllPM, " + count + " , " + Logger2.callerStackTrace());
        for (int i = 0; i < count; ++i) {
            FriendList fl = friendSpList.getAt(i);
            notifySpListPM.setSpId(i, fl.getId());
            notifySpListPM.setMemberName(i, fl.getDraftText());
            notifySpListPM.setSpType(i, fl.getSortMode());
            notifySpListPM.setFilteredMemberIds(this, i, fl);

            Logger2.verbose(i + " : " + fl.getId() + ", " + fl.getDraftText() + ", " + (fl.getSortMode()) + ", " + (fl.getFriendCount()));
        }
        return notifySpListPM;
    }

    @Override
    public void clean() {
        // Only the group list is emptied; objMgr's objects and selectedIds are left as they are.
        friendSpList.clear();

    }

}
