/*
 * Sends contact-group management requests under protocol id 1108 and applies the replies to the
 * local object manager. Each static helper fetches the handler registered for 1108, stores its
 * arguments in the instance fields and calls sendWithSub with a sub-command. packBody then writes
 * the fields that sub-command needs. onRespond reads the sub-command byte at the start of each
 * reply, parses that reply's layout and updates friends and groups through CCObjectManager and its
 * BgS object, posting process messages along the way. Fields are not reset after a send, so each
 * value stays until a later helper overwrites it.
 */
package com.norraVik.protocol;

import com.zallarix.iminc.R;
import com.norraVik.core.CoService;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.FriendEntry;
import com.norraVik.objects.FriendList;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.processPM.LoginCmd;
import com.norraVik.processPM.FriendSpData;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.processPM.ShieldSettingRequest;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 联系人分组管理协议（0x454）
 */
public class FriendSpProtocol extends MultiSubProtocol {
    /**
     * Friend id written by delete, move, real-time voice and blacklist requests; -1 until a helper
     * sets it.
     */
    private int friendId = -1;
    /**
     * Target or subject group id; it is also written after the friend id in blacklist requests,
     * where it carries whatever the last group-setting helper stored.
     */
    private int groupId = -1;
    private String spName = null; //  联系人分组名称
    /**
     * Holds the friend id passed to setDefaultFriend and is the only value a SET_DEFAULT request
     * carries.
     */
    private int position = -1;    //  默认联系人分组 fid
    /**
     * Friend ids for a batch move; the caller's list reference is stored as is, and its size is
     * written as a short.
     */
    private List<Integer> friendIds = null;
    /**
     * Friend ids and their new sort values for BATCH_SORT_FRIENDS, paired by index; both arrays
     * are copies made by their setters.
     */
    private int[] sortIds = null;
    private int[] sortPositions = null;
    private String ringName = null;
    private String ringInfo = null;
    private String ringUrls = null;

    public FriendSpProtocol(CoService cs) {
        super(1108, cs);
    }

    /**
     * 删除联系人
     */
    public static void removeFriend(CoService cs, int fid) {
        // The handler registered for id 1108 is cast to this class; every helper fetches it the
        // same way and sets its fields before calling sendWithSub.
        FriendSpProtocol protocol = (FriendSpProtocol) cs.getProtocolHandler().getCCProtocol(1108);
        protocol.setFriendId(fid);
        protocol.sendWithSub(FRIEND_DELETE);
    }

    /**
     * 移动联系人到分组
     */
    public static void moveFriend(CoService cs, int fid, int spId) {
        FriendSpProtocol protocol = (FriendSpProtocol) cs.getProtocolHandler().getCCProtocol(1108);
        protocol.setFriendId(fid);
        protocol.setGroupId(spId);
        protocol.sendWithSub(MOVE_FRIEND_SP);
    }

    /**
     * 删除联系人分组
     */
    public static void deleteFriendSp(CoService cs, int spId) {
        FriendSpProtocol protocol = (FriendSpProtocol) cs.getProtocolHandler().getCCProtocol(1108);
        protocol.setGroupId(spId);
        protocol.sendWithSub(DELETE_FRIEND_SP);
    }

    /**
     * 添加联系人分组
     *
     * @param spName 联系人分组名称
     */
    public static void setFriendSp(CoService cs, String spName) {
        FriendSpProtocol protocol = (FriendSpProtocol) cs.getProtocolHandler().getCCProtocol(1108);
        protocol.setSpNameField(spName);
        protocol.sendWithSub(ADD_FRIEND_SP);
    }

    /**
     * 修改联系人分组名称
     */
    public static void modifyFriendSpName(CoService cs, int spId, String name) {
        FriendSpProtocol protocol = (FriendSpProtocol) cs.getProtocolHandler().getCCProtocol(1108);
        protocol.setGroupId(spId);
        protocol.setSpNameField(name);
        protocol.sendWithSub(MODIFY_FRIEND_SP_NAME);
    }

    /**
     * 设置黑名单
     */
    public static void setBlackList(int fid, boolean isSetting) {
        // Unlike the other helpers this one uses the CoService singleton rather than a passed-in
        // service; isSetting picks BLACK_LIST or REMOVE_BLACK_LIST, which packBody encodes the
        // same way.
        FriendSpProtocol protocol = (FriendSpProtocol) CoService.getInstance().getProtocolHandler().getCCProtocol(1108);
        protocol.setFriendId(fid);
        protocol.sendWithSub(isSetting ? BLACK_LIST : REMOVE_BLACK_LIST);
    }

    /**
     * 把好友移动到默认分组
     */
    public static void setDefaultFriend(CoService cs, int fid) {
        FriendSpProtocol protocol = (FriendSpProtocol) cs.getProtocolHandler().getCCProtocol(1108);
        // The friend id goes into position, which packBody writes for SET_DEFAULT; a successful
        // reply moves the friend into group 102.
        protocol.setPosition(fid);
        protocol.sendWithSub(SET_DEFAULT);
    }

    /**
     * 批量移动好友到分组
     *
     * @param moveToGid 将好友移动到的分组Id,每次只能移动到一个分组
     */
    public static void moveFriends(CoService cs, List<Integer> fids, int moveToGid) {
        FriendSpProtocol protocol = (FriendSpProtocol) cs.getProtocolHandler().getCCProtocol(1108);
        // Both values are needed because packBody writes the target group id first, then the list
        // size and each id.
        protocol.setGroupId(moveToGid);
        protocol.setFriendIds(fids);
        protocol.sendWithSub(BATCH_MOVE_FRIENDS_TO_SP);
    }

    /**
     * 批量重排好友排序
     *
     * @param fids 要排序的好友
     * @param ops  好友相应的序列值
     */
    public static void sortFriends(CoService cs, int[] fids, int[] ops) {
        FriendSpProtocol protocol = (FriendSpProtocol) cs.getProtocolHandler().getCCProtocol(1108);
        // fids and ops must have equal length, because packBody reads sortPositions at every index
        // of sortIds.
        protocol.setSortIds(fids);
        protocol.setSortPositions(ops);
        protocol.sendWithSub(BATCH_SORT_FRIENDS);
    }

    /**
     * 设置联系人实时语音信息
     */
    public static void setRealTimeVoice(CoService cs, int fids , String name , String info , String urls) {
        FriendSpProtocol protocol = (FriendSpProtocol) cs.getProtocolHandler().getCCProtocol(1108);
        // The three strings go out as tagged entries: type 0 is the name, type 1 the info and type
        // 2 the urls.
        protocol.setFriendId(fids);
        protocol.setRingName(name);
        protocol.setRingInfo(info);
        protocol.setRingUrls(urls);
        protocol.sendWithSub(SET_REAL_TIME_VOICE);
    }

    private void setRingName(String name) {
        this.ringName = name;
    }
    private void setRingInfo(String info) {
        this.ringInfo = info;
    }
    private void setRingUrls(String urls) {
        this.ringUrls = urls;
    }
    private void setFriendId(int fid) {
        this.friendId = fid;
    }

    private void setSpNameField(String spName) {
        this.spName = spName;
    }

    private void setGroupId(int spId) {
        this.groupId = spId;
    }

    private void setPosition(int fid) {
        this.position = fid;
    }

    private void setFriendIds(List<Integer> fids) {
        this.friendIds = fids;
    }

    /**
     * Copies element by element, so later changes to the caller's array do not affect the pending
     * request; an empty array returns early and leaves any earlier sortIds in place.
     */
    private void setSortIds(int[] fids) {
        int length = fids.length;
        if (length == 0) {
            return;
        }
        this.sortIds = new int[length];
        for (int i = 0; i < length; i++) {
            sortIds[i] = fids[i];
        }
    }

    /**
     * Same copy rule as setSortIds; an empty array keeps the previous sortPositions.
     */
    private void setSortPositions(int[] ops) {
        int length = ops.length;
        if (length == 0) {
            return;
        }
        this.sortPositions = new int[length];
        for (int i = 0; i < ops.length; i++) {
            sortPositions[i] = ops[i];
        }
    }

    @Override
    public boolean packBody(int subCMD, WriteBuffer packet) {
        Logger2.info("spManager", "NsManagerFriend, onSend, subCMD= " + subCMD);

        switch (subCMD) {
            case FRIEND_DELETE:
                packet.writeInt(this.friendId);
                break;
            case ADD_FRIEND_SP:
                packet.writeUtf8String(this.spName);
                break;
            case MOVE_FRIEND_SP:
                packet.writeInt(this.friendId);
                packet.writeInt(this.groupId);
                break;
            case SET_REAL_TIME_VOICE:
                packet.writeInt(this.friendId);
                // An entry count of three, followed by (type byte, string) pairs; the urls entry
                // is GBK-encoded while the other two are UTF-8.
                packet.writeByte((byte) 3);

                packet.writeByte((byte) 0);
                packet.writeUtf8String(this.ringName);
                packet.writeByte((byte) 1);
                packet.writeUtf8String(this.ringInfo);
                packet.writeByte((byte) 2);
                packet.writeGbkString(this.ringUrls);
                Logger2.verbose("realTimeVoice ","测试 NsManagerFriend(onSend) : id="+this.friendId+",name="+this.ringName+",info-="+this.ringInfo+",urls="+this.ringUrls);
                break;
            case MODIFY_FRIEND_SP_NAME:
                packet.writeInt(this.groupId);
                packet.writeUtf8String(this.spName);
                break;
            case SET_DEFAULT:
                packet.writeInt(this.position);
                break;
            // The blacklist requests fall through, so their body is the friend id followed by
            // groupId, whereas DELETE_FRIEND_SP sends groupId alone.
            case BLACK_LIST:
            case REMOVE_BLACK_LIST:
                packet.writeInt(this.friendId);
                // fall through
            case DELETE_FRIEND_SP:
                packet.writeInt(this.groupId);
                break;
            case BATCH_SORT_FRIENDS:
                // The count is a short, followed by one (friend id, sort value) pair of ints per
                // entry; for example fids {7, 9} with ops {1, 2} become count 2, then 7, 1, 9, 2.
                packet.writeShort(sortIds.length);
                for (int i = 0; i < sortIds.length; i++) {
                    packet.writeInt(sortIds[i]);
                    packet.writeInt(sortPositions[i]);
                }
                break;
            case BATCH_MOVE_FRIENDS_TO_SP:
                // The layout is the target group id, a short count, then each friend id as an int.
                packet.writeInt(groupId);
                packet.writeShort(friendIds.size());
                for (int i = 0; i < friendIds.size(); i++) {
                    packet.writeInt(friendIds.get(i));
                }
                break;
        }
        return true;
    }

    @Override
    public void onRespond(ReadBuffer buffer) {
        int subID = buffer.readByte();
        Logger2.info("spManager", "NsManagerFriend, onRespond, subid= " + subID);

        switch (subID) {
            case FRIEND_DELETE: {
                int id = buffer.readInt();
                // Only results 0 and 4 carry an alert byte and change local state; any other
                // result reads nothing more and leaves the friend untouched.
                int result = buffer.readByte();
                switch (result) {
                    case 0: {
                        int isAlert = buffer.readByte();
                        handleFriendDelete(id, (byte) isAlert);
                        break;
                    }
                    case 4: {
                        int isAlert = buffer.readByte();
                        handleFriendDelete(id, (byte) isAlert);
                    }
                }
                break;
            }
            case ADD_FRIEND_SP: {
                String name = buffer.readUtf8String();
                // On success the server appends the new group id; on failure only the rejected
                // name is forwarded through FriendSpData 14.
                byte bResult = buffer.readByte();

                if (bResult == 0) {
                    int id = buffer.readInt();
                    addFriendSp(id, name);
                } else {
                    notifySpName(name);
                }
                break;
            }

            case DELETE_FRIEND_SP:
                // A zero result removes the group locally if it exists; any other value shows the
                // failure string instead.
                int gID = buffer.readInt();
                byte bResult = buffer.readByte();
                if (bResult == 0) {
                    removeFriendSp(gID);
                } else {
                    m_service.sendStringCommand(m_service.getResources().getString(R.string.fail_to_delete_non_default_friend_sp));
                }
                break;
            case MOVE_FRIEND_SP: {
                int fid = buffer.readInt();
                int spID = buffer.readInt();
                byte result = buffer.readByte();

                // Result zero performs a full move; any other result calls updateFriendSp with the
                // same friend and group ids.
                if (result == 0) {
                    moveFriendToSp(fid, spID);
                } else {
                    updateFriendSp(fid, spID);
                }
                break;
            }

            case SET_REAL_TIME_VOICE: {
                // This reply puts the result byte before the friend id, unlike the other
                // sub-commands, and the id and entries follow only on success.
                byte success = buffer.readByte();
                Logger2.verbose("realTimeVoice ","测试 NsManagerFriend(onRespond) : success="+success);
                if (success == 0) {
                    int fid = buffer.readInt();
                    FriendEntry friend = m_service.getObjectManager().getUser(fid);
                    // Each entry is a type byte plus a UTF-8 string; types 0, 1 and 2 set
                    // thumbnail name, nickname and tags, and other types are read and discarded so
                    // the buffer stays aligned.
                    int count = buffer.readByte();
                    for (int i = 0; i < count; i++) {
                        int type = buffer.readByte();
                        String value = buffer.readUtf8String();
                        if (type == 0) {
                            friend.setThumbnailName(value);
                        }
                        if (type == 1) {
                            friend.setNickName(value);
                        }
                        if (type == 2) {
                            friend.setTags(value);
                        }
                    }
                    // The updated friend is sent once, after all entries have been applied.
                    m_service.sendObjectUpdateWithFlag(friend , true);
                }
                break;
            }
            case MODIFY_FRIEND_SP_NAME: {
                int spID = buffer.readInt();
                // The new name is present only when the result is zero; it is stored on the group
                // through setDraftText before the group update is sent.
                bResult = buffer.readByte();
                if (bResult == 0) {
                    String newName = buffer.readUtf8String();
                    CCObjectManager objMgr = m_service.getObjectManager();
                    FriendList group = objMgr.getFriendSp(spID);
                    group.setDraftText(newName);
                    m_service.sendObjectUpdate(group);
                } else {
                    m_service.sendStringCommand(m_service.getResources().getString(R.string.fail_to_modify_non_default_friend_sp));
                }
                break;
            }
            case BLACK_LIST: {
                int fid = buffer.readInt();
                int result = buffer.readByte();
                // Both blacklist replies share one layout; the boolean tells respondBlackList
                // whether the friend was added to or removed from the list.
                respondBlackList(fid, (byte) result, true);
                break;
            }
            case REMOVE_BLACK_LIST: {
                int fid = buffer.readInt();
                int result = buffer.readByte();
                respondBlackList(fid, (byte) result, false);
                break;
            }
            case SET_DEFAULT: {
                int fid = buffer.readInt();
                byte result = buffer.readByte();
                if (result == 0) {
                    // Only a zero result moves the friend locally; a failure posts nothing.
                    setFriendToDefault(fid);
                }
                break;
            }
            case BATCH_SORT_FRIENDS: {
                // On success the reply lists (friend id, sort value) pairs after a short count;
                // they are collected into a HashList in reply order and passed to
                // BgS.applySpOrder.
                byte result = buffer.readByte();
                if (result == 0) {
                    List<Integer> keys = new ArrayList<>();
                    List<Integer> order = new ArrayList<>();
                    HashList<Integer, Integer> fids = new HashList<>();
                    int num = buffer.readShort();
                    for (int i = 0; i < num; i++) {
                        int fid = buffer.readInt();
                        int position = buffer.readInt();
                        keys.add(fid);
                        order.add(position);
                        fids.append(fid, position);
                    }
                    m_service.getObjectManager().getBgS().applySpOrder(fids);

                } else {
                    m_service.sendStringCommand(m_service.getResources().getString(R.string.fail_to_sort_friend_sp));
                }
                break;
            }
            case BATCH_MOVE_FRIENDS_TO_SP: {
                int spId = buffer.readInt();
                // The reply gives a failed count and a success count but lists only the ids that
                // succeeded; for example counts 1 and 2 are followed by two friend ids.
                int failedCount = buffer.readShort();
                int successCount = buffer.readShort();
                CCObjectManager om = m_service.getObjectManager();
                FriendList targetSp = om.getFriendSp(spId);
                List<Integer> successKeys = new LinkedList<>();
                ArrayList<String> successHashKeys = new ArrayList<>();

                ItemListMessage itemMsg = ItemListMessage.ofSubCmd(3);
                itemMsg.setCount(successCount);

                // Each moved friend is taken out of its old group when that group exists locally,
                // given the new group id, and written into slot i of the item message sized by
                // successCount.
                for (int i = 0; i < successCount; i++) {
                    int fid = buffer.readInt();
                    successKeys.add(fid);
                    successHashKeys.add(BaseChatObject.makeHashKey(0, fid));
                    FriendEntry friend = om.getUser(fid);
                    int oldSpId = friend.getGroupId();
                    if (om.hasFriendSp(oldSpId)) {
                        FriendList oldSp = om.getFriendSp(oldSpId);
                        oldSp.removeFriend(fid);
                    }
                    friend.setGroupId(spId);
                    friend.writeToPacket(itemMsg, i);
                }
                // The FriendSpData 15 summary, holding the fail count, the target group and the
                // moved ids, is posted even when nothing succeeded.
                FriendSpData spMsg = FriendSpData.create(15);
                spMsg.setBatchChangeSpFailCount(failedCount);
                spMsg.setAddId(0, spId);
                spMsg.setBatchChangeSpFids(successKeys);
                m_service.postProcessMessage(spMsg);

                System.currentTimeMillis();
                // Loading the friends into the target group, replacing cached objects by hash key,
                // refreshing BgS and posting the item list happen only when at least one move
                // succeeded.
                if (successKeys.size() > 0) {
                    targetSp.loadFriends(successKeys);
                    om.replaceObjectsByKeys(successHashKeys);
                    om.getBgS().sendNotifyRefresh();
                    m_service.postProcessMessage(itemMsg);
                }
                System.currentTimeMillis();
            }
            break;
        }
    }

    //  添加分组
    private void addFriendSp(int newID, String name) {
        // Adds the group only when the object manager does not already hold that id, so a repeated
        // success reply creates no duplicate.
        if (!m_service.getObjectManager().hasFriendSp(newID)) {
            m_service.getObjectManager().getBgS().putFriendSp(newID, name);
        }
    }

    //  删除分组
    private void removeFriendSp(int spID) {
        // Removal is skipped when the group is already gone locally.
        if (m_service.getObjectManager().hasFriendSp(spID)) {
            m_service.getObjectManager().getBgS().removeFriendSp(spID);
        }
    }

    //  转移好友
    private void moveFriendToSp(int fid, int spID) {
        // Both the friend and the target group must be known locally; otherwise the reply changes
        // nothing.
        if (m_service.getObjectManager().hasUser(fid) && m_service.getObjectManager().hasFriendSp(spID)) {
            m_service.getObjectManager().getBgS().moveFriendToSp(fid, spID);
        }
    }

    //  设置为默认分组
    private void setFriendToDefault(int fid) {
        // Group 102 serves as the default group here; the move happens only if that group and the
        // friend both exist.
        if (m_service.getObjectManager().hasUser(fid) && m_service.getObjectManager().hasFriendSp(102)) {
            m_service.getObjectManager().getBgS().moveFriendToSp(fid, 102);
        }
    }

    //  更新好友分组
    private void updateFriendSp(int fid, int spID) {
        // Same existence checks as moveFriendToSp, but calls BgS.updateFriendSp; this path handles
        // a non-zero MOVE_FRIEND_SP result.
        if (m_service.getObjectManager().hasUser(fid) && m_service.getObjectManager().hasFriendSp(spID)) {
            m_service.getObjectManager().getBgS().updateFriendSp(fid, spID);
        }
    }

    //  添加分组失败时转发分组名称
    private void notifySpName(String spName) {
        FriendSpData msg = FriendSpData.create(14);
        msg.setOneSpName(spName);
        m_service.postProcessMessage(msg);
    }

    //  处理删除好友
    private void handleFriendDelete(int fid, byte isAlert) {
        // isAlert selects the outcome: 1 removes the friend entirely, 0 sends them toward default
        // group 102 when it exists, and any other value or a missing default group just detaches
        // them from their group.
        if (m_service.getObjectManager().hasUser(fid)) {
            FriendEntry user = m_service.getObjectManager().getUser(fid);
            if (user == null) {
                return;
            }
            int gID = user.getGroupId();
            FriendList group = m_service.getObjectManager().getFriendSp(gID);

            if (isAlert == 1) {
                String hashKey = BaseChatObject.makeHashKey(0, fid);

                // Full removal clears the chat for the friend's hash key, removes the friend from
                // their group and announces the change, and sets verify state -2 through getUser
                // before removeUser drops the entry.
                m_service.getChatMsgManager().removeChat(hashKey);

                m_service.getObjectManager().getAccountBG().ensureLoaded(hashKey);

                group.removeFriend(fid);

                m_service.getObjectManager().getBgS().sendFriendSpChanged(fid, group.getId());
                m_service.getObjectManager().getUser(fid).setVerifyState(-2);
                m_service.getObjectManager().removeUser(fid);

                // After removal, a ShieldSettingRequest 4 with result 0 and a LoginCmd 9 carrying
                // the hash key are posted.
                ShieldSettingRequest shieldMsg = ShieldSettingRequest.ofSubCmd(4);
                shieldMsg.setFid(0, fid);
                shieldMsg.setResultByte((byte) 0);
                m_service.postProcessMessage(shieldMsg);

                LoginCmd loginCmd = LoginCmd.create(9);
                loginCmd.setHashKey(hashKey);
                m_service.postProcessMessage(loginCmd);
            } else {
                FriendList defaultFriendSp = m_service.getObjectManager().getFriendSp(102);

                if (defaultFriendSp != null && isAlert == 0) {
                    // A friend already in the default group is removed from it, given group id -1
                    // and starred; anyone else is moved to 102 and gets verify state 2, so a
                    // friend in group 5 with isAlert 0 ends up in group 102.
                    if (user.getGroupId() == defaultFriendSp.getId()) {
                        defaultFriendSp.removeFriend(fid);
                        m_service.getObjectManager().getBgS().sendFriendSpChanged(fid, defaultFriendSp.getId());
                        user.setGroupId(-1);
                        user.setStarred(true);
                    } else {
                        moveFriendToSp(fid, 102);
                        m_service.getObjectManager().getUser(fid).setVerifyState(2);
                    }
                } else {
                    // Fallback when no default group exists or isAlert is neither 0 nor 1.
                    group.removeFriend(fid);
                    user.setGroupId(-1);
                    user.setStarred(true);
                }
                String hashKey = BaseChatObject.makeHashKey(0, fid);
                // Every path other than isAlert 1 ends by sending the default user message for the
                // friend's hash key.
                m_service.sendUserMessageDefault(hashKey);
            }
        }
    }

    private void respondBlackList(int fid, byte isSuccess, boolean blackList) {
        // ShieldSettingRequest 8 is posted for every reply and carries the result byte, so
        // failures are reported too; local state changes only on result 0.
        ShieldSettingRequest msg = ShieldSettingRequest.ofSubCmd(8);
        msg.setFid(0, fid);
        msg.setBlackListed(0, blackList);
        msg.setResultByte(isSuccess);
        Logger2.info("debugTest", "NsManagerFriend,respondSetBlackListMember, " + fid + " , " + isSuccess + " , " + blackList);
        m_service.postProcessMessage(msg);
        if (isSuccess == 0) {
            // On success BgS records the friend's blacklist state, a refresh is sent when the
            // friend has a group id, and the friend object update follows.
            m_service.getObjectManager().getBgS().setSelected(fid, blackList);
            FriendEntry friend = m_service.getObjectManager().getUser(fid);
            if (friend.hasGroupId()) {
                m_service.getObjectManager().getBgS().sendNotifyRefresh();
            }
            m_service.sendObjectUpdate(friend);
        }
    }

    /**
     * Sub-command ids used for both requests and replies; onRespond matches the first reply byte
     * against the same values.
     */
    final public static int FRIEND_DELETE = 0x00;

    //  添加或删除联系人分组
    final public static int ADD_FRIEND_SP = 0x01;
    final public static int DELETE_FRIEND_SP = 0x02;
    final public static int MOVE_FRIEND_SP = 0x03;          //  转移好友分组

    final public static int SET_REAL_TIME_VOICE = 0x04;          //  设置联系人实时数据
    final public static int MODIFY_FRIEND_SP_NAME = 0x05;           //  修改联系人分组名称

    final public static int BLACK_LIST = 0x06;
    final public static int REMOVE_BLACK_LIST = 0x07;

    final public static int SET_DEFAULT = 0x09;

    final public static int BATCH_SORT_FRIENDS = 0x0A;
    final public static int BATCH_MOVE_FRIENDS_TO_SP = 0x0B;

}
