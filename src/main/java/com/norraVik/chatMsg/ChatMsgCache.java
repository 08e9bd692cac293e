/*
 * Keeps one conversation's messages in two views that every mutator updates together: msgMap keyed
 * by fingerprint for lookup, and levelGroups, groups keyed by each message's group key and sorted
 * by server time inside. add and merge insert into both views; the remove methods take messages
 * out of both and drop groups left empty. cleanup sorts group keys ascending whenever a new group
 * appears, so the first and last groups hold the lowest and highest keys. The packet builders walk
 * groups and messages in that order to fill a ProcessMsgPacket, and sendPacket posts it to
 * CoService. Mutators and most packet builders lock on this, while msgMap, being a
 * ConcurrentHashMap, is also read without the lock.
 */
package com.norraVik.chatMsg;

import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.misc.HashList;
import com.norraVik.misc.KeyComparator;
import com.norraVik.misc.TimeUtil;
import com.norraVik.processPM.ProcessMsgPacket;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ChatMsgCache
{
    /**
     * Server time of the most recently added message, not the largest one; it starts as elapsed
     * seconds at construction and becomes 0 after clear.
     */
    private int lastTime = 0;
    private ConcurrentHashMap<String, ChatMsg> msgMap = null;  // < fingerprint, ChatMsg >
    // 按dayKey分组，组内消息按时间排序
    private final HashList<Integer, HashList<String, ChatMsg>> levelGroups;

    public ChatMsgCache()
    {
        lastTime = TimeUtil.getElapsedSeconds();

        msgMap = new ConcurrentHashMap<String, ChatMsg>();
        levelGroups = new HashList<Integer, HashList<String, ChatMsg>>();
    }

    /**
     * Builds a number from the digits alone, read right to left with non-digits skipped: "v1.2.3"
     * gives 123 and an empty string gives 0. Long digit runs overflow int silently.
     */
    public static int parseDigits(String str)
    {
        int total = 0;
        String ch;
        int n, v = 1;
        for (int i = str.length() - 1; i >= 0; i--) {
            ch = String.valueOf(str.charAt(i));
            if (Character.isDigit(str.charAt(i))) {
                n = Integer.valueOf(ch);
                total += (n * v);
                v = v * 10;  // next digit
            }
        }
        return total;
    }

    /**
     * Peels decimal digits from the right and puts a dot before every second digit, with at most
     * two dots: 10203 gives "1.02.03", and 0 gives "".
     */
    public static String formatVersion(int ver)
    {
        StringBuilder packVer = new StringBuilder();
        int cell = 2;
        int point = 0;
        while (ver != 0) {
            packVer.insert(0, String.valueOf(ver - ver / 10 * 10));
            ver = ver / 10;

            cell--;
            if (cell == 0) {
                if (point < 2) {
                    point++;
                    packVer.insert(0, ".");
                }
                cell = 2;
            }
        }
        return packVer.toString();
    }

    public int getLastTime()
    {
        return lastTime;
    }

    public int getLevelCount()
    {
        return levelGroups.size();
    }

    public int getMsgCount()
    {
        return msgMap.size();
    }

    public boolean containsMsg(String id)
    {
        return msgMap.containsKey(id);
    }

    public ChatMsg getMsg(String id)
    {
        return msgMap.get(id);
    }

    public ConcurrentHashMap<String, ChatMsg> getMsgMap()
    {
        return msgMap;
    }

    public ChatMsg getFirstMsg()
    { // 时间最久远
        // The first group has the lowest key and each group is time-sorted, so this is the first
        // message of the lowest group.
        return (levelGroups.size() > 0) ? levelGroups.first().first() : null;
    }

    /**
     * Scans groups and messages in ascending order and returns the first with a nonzero service
     * id, or null.
     */
    public ChatMsg findFirstActive()
    {
        int groupCount = levelGroups.size();
        for (int level = 0; level < groupCount; ++level) {
            HashList<String, ChatMsg> group = levelGroups.getAt(level);
            int msgCount = group.size();
            for (int pos = 0; pos < msgCount; ++pos) {
                ChatMsg msg = group.getAt(pos);
                if (msg.getMsgServiceId() != 0) {
                    return msg;
                }
            }
        }
        return null;
    }

    public ChatMsg getLastMsg()
    {// 时间最新的
        return (levelGroups.size() > 0) ? levelGroups.last().last() : null;
    }

    public int getMaxFlag()
    {
        // Starts at -1, so an empty cache yields -1.
        int nMaxFlag = -1;
        for (ChatMsg msg : msgMap.values()) {
            int nFlag = msg.getMsgServiceId();
            nMaxFlag = nMaxFlag >= nFlag ? nMaxFlag : nFlag;
        }
        return nMaxFlag;
    }

    /**
     * Searches only the last group from its newest message down; if every message there is an
     * unnotify message, null is returned even when earlier groups hold others.
     */
    public ChatMsg findLastValid()
    {
        if (levelGroups.size() > 0) {
            HashList<String, ChatMsg> group = levelGroups.last();
            for (int pos = group.size() - 1; pos >= 0; --pos) {
                ChatMsg msg = group.getAt(pos);
                if (msg.isUnnotifyMsg() == false) {  // 排除特殊类型消息
                    return msg;
                }
            }
        }
        return null;  // not found
    }

    public void clear()
    {
        // lastTime goes to 0 here, unlike the constructor, which uses the current elapsed seconds.
        lastTime = 0;
        msgMap.clear();
        levelGroups.clear();
    }

    /**
     * The other cache's map is iterated in no time order, but add places each message by time and
     * skips fingerprints already present.
     */
    public synchronized void addAll(ChatMsgCache chatMsgCache)
    {
        if (chatMsgCache.getMsgCount() != 0) {
            for (Map.Entry<String, ChatMsg> entry : chatMsgCache.msgMap.entrySet()) {
                add(entry.getValue());
            }
        }
    }

    /**
     * After merging, evicts the first message of the lowest group until the count is at most
     * MAX_CACHE_COUNT; for example, 8 messages with a limit of 5 lose their 3 earliest.
     */
    public synchronized void mergeLimited(ChatMsgCache chatMsgCache, int MAX_CACHE_COUNT)
    {
        if (chatMsgCache.getMsgCount() != 0) {
            this.addAll(chatMsgCache);
            while (this.getMsgCount() > MAX_CACHE_COUNT) {
                HashList<String, ChatMsg> groupFirst = levelGroups.first();
                if ((groupFirst != null) && (groupFirst.size() > 0)) {
                    // 移除该组最先一消息
                    ChatMsg msg = groupFirst.removeFirst();
                    String fingerprint = msg.getFingerprint();
                    msgMap.remove(fingerprint);
                }
                else {
                    // 组内无消息，则移除该组
                    levelGroups.removeFirst();
                }
            }
            // 第一个Group为空则移除
            {
                // Eviction can leave the first group empty, since the loop stops as soon as the
                // count fits; that group is removed here.
                HashList<String, ChatMsg> groupFirst = levelGroups.first();
                if (groupFirst.size() == 0) {
                    levelGroups.removeFirst();
                }
            }
        }
    }

    public void add(ChatMsg msg)
    {
        // A duplicate fingerprint returns early, so lastTime is not touched.
        if (containsMsg(msg.getFingerprint())) {
            return;
        }

        // Important！！ ,保存这次的msg time
        lastTime = msg.getServerTime();

        int dayKey = msg.getGroupKey();

        boolean needCleanup = false;
        synchronized (this) {
            HashList<String, ChatMsg> group = levelGroups.get(dayKey);
            if (group == null) {
                group = new HashList<String, ChatMsg>();
                // A new group is appended at the end, so cleanup must run to restore ascending key
                // order.
                levelGroups.append(dayKey, group);
                needCleanup = true;
            }
            insertSorted(group, msg);

            if (needCleanup) {
                cleanup();
            }
        }// synchronized
    }

    /**
     * Walks back from the tail and inserts after the first message the new one follows. It follows
     * when its server time is later, or the times are equal and its service id is 0 or greater.
     * Example: times [10,20,30] and a new time of 25 stop at 20, giving index 2. Callers hold the
     * lock.
     */
    private void insertSorted(HashList<String, ChatMsg> group, ChatMsg msg)
    {
        int insertIndex = 0;
        int count = group.size();
        if (count > 0) {
            int pos;
            // 从尾部向前查找插入位置
            for (pos = count - 1; pos >= 0; --pos) {
                ChatMsg tempMsg = group.getAt(pos);
                if (msg.getServerTime() > tempMsg.getServerTime()
                    || msg.getServerTime() == tempMsg.getServerTime()
                       && (msg.getMsgServiceId() == 0 || msg.getMsgServiceId() > tempMsg.getMsgServiceId())) {
                    break;
                }
            }
            insertIndex = pos + 1;
        }

        // The same fingerprint keys both views; they must stay in step for the lookup and removal
        // methods.
        msgMap.put(msg.getFingerprint(), msg);
        group.insert(msg.getFingerprint(), insertIndex, msg);
    }

    /**
     * msgKey must be the message's group key; the map entry is removed first, but null is returned
     * when no group has that key.
     */
    synchronized public ChatMsg removeMsg(int msgKey, String rawRequestKey)
    {
        ChatMsg msg = msgMap.remove(rawRequestKey);
        HashList<String, ChatMsg> group = levelGroups.get(msgKey);
        if (group == null) {
            // cannot find group
            msg = null;
        }
        else {
            // child (group) found
            group.remove(rawRequestKey);
            if (group.size() == 0) {
                // group is empty, remove it
                levelGroups.remove(msgKey);
            }
        }
        return msg;
    }

    /**
     * Searches every group in order for the fingerprint and stops at the first hit; the group's
     * copy is returned if the map had none.
     */
    synchronized public ChatMsg removeById(String msgID)
    {
        if (TextUtils.isEmpty(msgID) == true) {
            return null;
        }

        ChatMsg msg = msgMap.remove(msgID);
        for (int i = 0; i < levelGroups.size(); i++) {
            HashList<String, ChatMsg> group = levelGroups.getAt(i);
            ChatMsg childMsg = group.remove(msgID);
            if (childMsg == null) {
                continue; // child (group) not found
            }

            if (group.size() == 0) {
                levelGroups.removeAt(i);
            }
            if (msg == null) {
                msg = childMsg;
            }
            break;
        }

        return msg;
    }

    /**
     * Walks groups from highest key down and each group from newest message down. Once a message
     * older than oldMsgTime is found, it, everything below it in that group and every lower group
     * are removed and appended to result. Example: groups with times [5,9] and [12,15] and a
     * cutoff of 10 remove 9 then 5.
     */
    synchronized public void removeOlderThan(HashList<String, ChatMsg> result, int oldMsgTime)
    {
        boolean isRemoveChild = false;
        int count = levelGroups.size() - 1;
        while (count >= 0) {
            // group (iterator)
            HashList<String, ChatMsg> group = levelGroups.getAt(count);
            // Empty groups met on the way are dropped; count is decremented because the next index
            // down is unaffected by the removal.
            if (group == null || group.size() == 0) {
                levelGroups.removeAt(count);
                --count;
                continue;
            }
            // -----------------------------------------
            // group not empty
            if (isRemoveChild == true) {
                // delete all msg in this group, and then whole group
                for (ChatMsg msg : group.values()) {
                    msgMap.remove(msg.getFingerprint());
                    result.append(msg.getFingerprint(), msg);
                }
                levelGroups.removeAt(count);
            }
            else {
                // need to check msg in this group one by one
                int selectCount = group.size() - 1;
                boolean isFound = false;
                while (selectCount >= 0) {
                    ChatMsg childMsg = group.getAt(selectCount);
                    if (isFound == true) {
                        group.removeAt(selectCount);
                        msgMap.remove(childMsg.getFingerprint());
                        result.append(childMsg.getFingerprint(), childMsg);
                    }
                    else {
                        if (childMsg.getServerTime() < oldMsgTime) {
                            isFound = true;

                            // child msg found, below msg all need to delete
                            group.removeAt(selectCount);
                            msgMap.remove(childMsg.getFingerprint());
                            result.append(childMsg.getFingerprint(), childMsg);

                            // prepare for delete other group below this
                            isRemoveChild = true;
                        }
                    }
                    --selectCount;
                }

                // -------------------------------------------------------------------------
                if (group.size() == 0) {
                    levelGroups.removeAt(count);
                }
            }
            --count;
        }
    }

    /**
     * Removes every message whose service id equals any entry of filterFlags, walking backwards so
     * removeAt does not shift the indexes still to visit.
     */
    synchronized public void removeByTypes(HashList<String, ChatMsg> result, int[] filterFlags)
    {
        int count = levelGroups.size() - 1;
        while (count >= 0) {
            // group (iterator)
            HashList<String, ChatMsg> group = levelGroups.getAt(count);
            if (group == null || group.size() == 0) {
                levelGroups.removeAt(count);
                --count;
                continue;
            }
            // -----------------------------------------
            // group not empty
            int selectCount = group.size() - 1;
            while (selectCount >= 0) {
                ChatMsg childMsg = group.getAt(selectCount);
                int msgFlag = childMsg.getMsgServiceId();
                // -----------------------
                for (int filterFlag : filterFlags) {
                    if (msgFlag == filterFlag) {
                        group.removeAt(selectCount);
                        msgMap.remove(childMsg.getFingerprint());
                        result.append(childMsg.getFingerprint(), childMsg);
                    }
                }

                --selectCount;
            }

            // -------------------------------------------------------------------------
            if (group.size() == 0) {
                levelGroups.removeAt(count);
            }

            --count;
        }
    }

    // ------------------------------------------------------------------------------------------
    // helper functions
    // ------------------------------------------------------------------------------------------
    private void cleanup()
    {
        // (1) cleanup empty groups
        LinkedList<Integer> emptyKeys = null;
        int count = levelGroups.size();
        for (int i = 0; i < count; ++i) {
            HashList<String, ChatMsg> group = levelGroups.getAt(i);
            if (group != null && group.size() == 0) {
                if (emptyKeys == null) {
                    emptyKeys = new LinkedList<Integer>();
                }
                emptyKeys.add(levelGroups.keyAt(i));
            }
        }
        if (emptyKeys != null) {
            for (int key : emptyKeys) {
                levelGroups.remove(key);
            }
        }

        // (2) sort keys
        if (levelGroups.size() >= 2) {
            levelGroups.sortByKey(new KeyComparator<Integer>() {
                @Override
                public int compare(Integer key1, Integer key2)
                {
                    return (key1 > key2) ? 1 : (key1 < key2) ? -1 : 0;
                }
            });
        }
    }

    /**
     * Returns null for an empty cache; otherwise it fills a subcommand-41 packet with the key,
     * message count and messages of each group i, and calls resetTargetNum after each group.
     */
    public ProcessMsgPacket buildPacket(String hashKey)
    {
        int count = levelGroups.size();
        if (count == 0) {
            return null;
        }

        ProcessMsgPacket packet = ProcessMsgPacket.ofSubCmd(41);
        packet.setMsgHashkey(hashKey);

        ChatMsg localMsg = null;
        HashList<String, ChatMsg> localMsgs = null;
        int localMsgCount = 0;
        for (int i = 0; i < count; ++i) {
            // ---------------------------------------------------------------------------------------
            // HashList群组target
            packet.setGroupTarget(i, levelGroups.keyAt(i));

            localMsgs = levelGroups.getAt(i);
            localMsgCount = localMsgs.size();
            // ---------------------------------------------------------------------------------------
            // 消息条数
            packet.setGpMsgNum(localMsgCount);
            for (int j = 0; j < localMsgCount; ++j) {
                localMsg = localMsgs.getAt(j);
                packet.copyFromChatMsg(j, localMsg);
            }
            packet.resetTargetNum();
        }
        return packet;
    }

    /**
     * Shorthand for sendPacket with subcommand 4.
     */
    public boolean send(String hashKey, boolean switchToMainLoop, boolean isHistory)
    {
        return sendPacket(4, hashKey, switchToMainLoop, isHistory);
    }

    /**
     * Returns false and posts nothing when the cache is empty. The packet is filled under the lock
     * but posted after releasing it; switchToMainLoop is passed as the packet's need-clear flag.
     */
    public boolean sendPacket(int packetSubCmd, String hashKey, boolean switchToMainLoop, boolean isHistory)
    {
        ProcessMsgPacket packet = null;
        synchronized (this) {
            int count = levelGroups.size();
            if (count == 0) {
                return false;
            }

            packet = ProcessMsgPacket.ofSubCmd(packetSubCmd);
            packet.setMsgHashkey(hashKey);

            ChatMsg localMsg = null;
            HashList<String, ChatMsg> localMsgs = null;
            int localMsgCount = 0;
            for (int i = 0; i < count; ++i) {
                // ---------------------------------------------------------------------------------------
                // HashList群组target
                packet.setGroupTarget(i, levelGroups.keyAt(i));

                localMsgs = levelGroups.getAt(i);
                localMsgCount = localMsgs.size();
                // ---------------------------------------------------------------------------------------
                // 消息条数
                packet.setGpMsgNum(localMsgCount);
                for (int j = 0; j < localMsgCount; ++j) {
                    localMsg = localMsgs.getAt(j);
                    packet.copyFromChatMsg(j, localMsg);
                }
                packet.resetTargetNum();
            }
        }// synchronized
        // ---------------------------------------------------------------------------------------
        packet.setHistory(isHistory);
        packet.setNeedClear(switchToMainLoop);
        CoService.getInstance().postProcessMessage(packet);
        return true;
    }

    /**
     * One entry per message in map order, with duplicates kept.
     */
    public List<Integer> getTypes()
    {
        List<Integer> list = new ArrayList<Integer>();
        for (ChatMsg msg : msgMap.values()) {
            list.add(msg.getMsgServiceId());
        }
        return list;
    }

    /**
     * Groups and messages appear in sorted order, each as ", [fingerprint, id:time:yyyy-MM-dd
     * HH:mm:ss]", so non-empty output begins "{, [".
     */
    public String toDebugString()
    {
        StringBuilder msgString = new StringBuilder();
        for (int i = 0; i < levelGroups.size(); ++i) {
            HashList<String, ChatMsg> group = levelGroups.getAt(i);
            for (int j = 0; j < group.size(); ++j) {
                ChatMsg msg = group.getAt(j);
                msgString.append(", [").append(msg.getFingerprint()).append(", ").append(msg.getMsgServiceId()).append(":").append(msg.getServerTime()).append(":").append(TimeUtil.formatTime(msg.getServerTime(), "yyyy-MM-dd HH:mm:ss")).append("]");
            }
        }
        return "{" + msgString + "}";
    }

    /**
     * Returns whichever matching message the map iteration reaches first, not necessarily the
     * oldest.
     */
    public ChatMsg findByType(int type)
    {
        for (ChatMsg msg : msgMap.values()) {
            if (msg.getMsgServiceId() == type) {
                return msg;
            }
        }
        return null;
    }

    /**
     * Builds the same subcommand-41 packet as buildPacket; null when there are no groups.
     */
    public ProcessMsgPacket buildPacketWithSubCmd(String hashKey)
    {
        // Locks this, the same monitor as the synchronized methods of this class.
        synchronized (this) {
            int count = levelGroups.size();
            if (count == 0) {
                return null;
            }

            ProcessMsgPacket packet = ProcessMsgPacket.ofSubCmd(41);
            packet.setMsgHashkey(hashKey);

            ChatMsg localMsg = null;
            HashList<String, ChatMsg> localMsgs = null;
            int localMsgCount = 0;
            for (int i = 0; i < count; ++i) {
                // ---------------------------------------------------------------------------------------
                // HashList群组target
                packet.setGroupTarget(i, levelGroups.keyAt(i));

                localMsgs = levelGroups.getAt(i);
                localMsgCount = localMsgs.size();
                // ---------------------------------------------------------------------------------------
                // 消息条数
                packet.setGpMsgNum(localMsgCount);
                for (int j = 0; j < localMsgCount; ++j) {
                    localMsg = localMsgs.getAt(j);
                    packet.copyFromChatMsg(j, localMsg);
                }
                packet.resetTargetNum();
            }
            return packet;
        }
    }
}
