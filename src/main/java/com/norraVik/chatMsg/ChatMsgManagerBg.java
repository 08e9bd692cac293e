package com.norraVik.chatMsg;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;

import com.norraVik.chatMsg.pack.BasePacker;
import com.norraVik.chatMsg.pack.ChatMsgParser;
import com.norraVik.core.CoService;
import com.norraVik.core.NotifyDispatcher;
import com.norraVik.database.ChatMsgDb;
import com.norraVik.misc.AudioEncryptUtil;
import com.norraVik.misc.CCTransmit;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.ChatObject;
import com.norraVik.objects.other.LocalAttachInfo;
import com.norraVik.objmgr.NotificationMgr;
import com.norraVik.processPM.BasePM;
import com.norraVik.processPM.ProcessMsgPacket;
import com.norraVik.processPM.PullRoamMessage;
import com.norraVik.protocol.DeleteMessagesProtocol;
import com.norraVik.protocol.DestructMsgProtocol;
import com.norraVik.protocol.FullNetChatRecordSender;
import com.norraVik.protocol.MsgConfirmProtocol;
import com.norraVik.protocol.PicInfoProtocol;
import com.norraVik.protocol.SendChatProtocol;
import com.norraVik.task.AudioUploadTask;
import com.norraVik.task.CompressMsgImageTask;
import com.norraVik.task.DownloadImageListTask;
import com.norraVik.task.DownloadThumImageTask;
import com.norraVik.task.UploadPhotoTask;
import com.norraVik.task.callback.ResultCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

/**
 * Service side of the chat messages. Keeps one message cache per chat (hash key), stores messages
 * through ChatMsgDb, and hands them to the UI side (ChatMsgManager) as ProcessMsgPacket (process
 * id 7): sub 4 inserts, sub 6 updates, sub 19 deletes one message, sub 5 drops whole chats, sub 8
 * and 51 end a history load, sub 15 carries the total unread count.
 */
public class ChatMsgManagerBg {
    public static final int INIT_MSG_NUM = 10;
    public static final int PULL_DOWN_MSG_NUM = 10;

    private static int localChatMsgTime = 0;

    private CoService service = null;
    private ChatMsgBuilder msgBuilder = null;

    // 当前打开的会话
    private String currentHashKey = "";
    private HashList<String, ChatMsgCache> chatCaches = null;

    private LinkedList<ChatMsg> offlineMsgs = null;
    private LinkedList<ChatMsg> roamMsgs = null;
    // 按条件漫游(搜索定位)时收到的消息
    private LinkedList<ChatMsg> filteredMsgs = null;
    private HashList<String, Integer> filterRequests = null;
    private boolean pulling = false;

    // 等待资源(图片/语音)下载的消息, key为资源文件名
    private Hashtable<String, HashList<String, ChatMsg>> msgResourceMap = null;

    private Hashtable<String, Integer> roamStartIds = null;
    private Hashtable<String, Integer> deleteStartIds = null;
    private ArrayList<Integer> invalidMsgIds = null;
    private ArrayList<String> clearedFps = null;

    private int lastRoamId = -1;
    private boolean displayMsgDetail = true;

    public ChatMsgManagerBg(CoService service) {
        this.service = service;
        this.msgBuilder = new ChatMsgBuilder(service, this);
        this.chatCaches = new HashList<String, ChatMsgCache>();
        this.offlineMsgs = new LinkedList<ChatMsg>();
        this.roamMsgs = new LinkedList<ChatMsg>();
        this.filteredMsgs = new LinkedList<ChatMsg>();
        this.filterRequests = new HashList<String, Integer>();
        this.msgResourceMap = new Hashtable<String, HashList<String, ChatMsg>>();
        this.roamStartIds = new Hashtable<String, Integer>();
        this.deleteStartIds = new Hashtable<String, Integer>();
        this.invalidMsgIds = new ArrayList<Integer>();
        this.clearedFps = new ArrayList<String>();

        this.registerActivityMsgHandlers();
    }

    // 生成严格递增的本地消息时间
    public static synchronized int generateMsgTime() {
        int time = TimeUtil.getElapsedSeconds();
        if (localChatMsgTime >= time) {
            time = localChatMsgTime + 1;
        }
        localChatMsgTime = time;
        return localChatMsgTime;
    }

    public ChatMsgBuilder getChatMsgBuilder() {
        return msgBuilder;
    }

    /**
     * Hash key of the chat open on the UI side, "" when none is open.
     */
    public String getChatHashKey() {
        return currentHashKey;
    }

    // ---------------------------------------------------------------------------------------------
    // 会话消息缓存
    // ---------------------------------------------------------------------------------------------

    /**
     * The cache of a chat, or null when the chat has none in memory.
     */
    public ChatMsgCache getMsgCache(String hashKey) {
        return chatCaches.get(hashKey);
    }

    private ChatMsgCache getOrCreateCache(String hashKey) {
        ChatMsgCache cache = chatCaches.get(hashKey);
        if (cache == null) {
            cache = new ChatMsgCache();
            chatCaches.put(hashKey, cache);
        }
        return cache;
    }

    /**
     * Messages of the office assistant (type 0, id 6).
     */
    public ChatMsgCache getOfficeMsgList() {
        return getOrCreateCache(BaseChatObject.makeHashKey(0, 6));
    }

    public boolean hasChatKey(String hashKey) {
        return chatCaches.containsKey(hashKey);
    }

    public List<String> getRecentHashKeys() {
        return new ArrayList<String>(service.getObjectManager().getAccountBG().getRecentList().keys());
    }

    public ChatMsg getMsgFromList(String hashKey, String fingerprint) {
        if (TextUtils.isEmpty(hashKey) || TextUtils.isEmpty(fingerprint)) {
            return null;
        }
        ChatMsgCache cache = chatCaches.get(hashKey);
        ChatMsg msg = (cache == null) ? null : cache.getMsg(fingerprint);
        if (msg == null) {
            msg = service.getDatabaseManager().getMsgTable(hashKey).getMsgByFingerprint(service, fingerprint);
        }
        return msg;
    }

    /**
     * The stored copy of msg, or null when it has been cleared or is no longer stored.
     */
    public ChatMsg getFilteredMsg(String hashKey, ChatMsg msg) {
        if (msg == null || clearedFps.contains(msg.getFingerprint())) {
            return null;
        }
        return getMsgFromList(hashKey, msg.getFingerprint());
    }

    private void postMsgs(int subCmd, String hashKey, ChatMsg msg) {
        ProcessMsgPacket pm = ProcessMsgPacket.ofSubCmd(subCmd);
        pm.setMsgHashkey(hashKey);
        pm.setGroupTarget(0, msg.getGroupKey());
        pm.setGpMsgNum(1);
        pm.copyFromChatMsg(0, msg);
        pm.resetTargetNum();
        service.postProcessMessage(pm);
    }

    private void postDelete(String hashKey, ChatMsg msg, String newFingerprint) {
        ProcessMsgPacket pm = ProcessMsgPacket.ofSubCmd(19);
        pm.setDeletingHashkey(hashKey);
        pm.setDeletingGroupkey(msg.getGroupKey());
        pm.setDeletingFingerprint(msg.getFingerprint());
        if (newFingerprint != null) {
            pm.setNewMsgFingerprint(newFingerprint);
        }
        service.postProcessMessage(pm);
    }

    /**
     * Tells the UI to drop what it holds for these chats (sub 5).
     */
    private void postDropChats(List<String> hashKeys) {
        if (hashKeys.isEmpty()) {
            return;
        }
        ProcessMsgPacket pm = ProcessMsgPacket.ofSubCmd(5);
        for (int i = 0; i < hashKeys.size(); i++) {
            pm.setDhkAt(i, hashKeys.get(i));
        }
        pm.setNewMsgFingerprintCount(hashKeys.size());
        service.postProcessMessage(pm);
    }

    // ---------------------------------------------------------------------------------------------
    // 接收消息
    // ---------------------------------------------------------------------------------------------

    public void receiveMsg(ChatMsg msg) {
        this.receiveMsg(msg, true);
    }

    /**
     * Takes a message that was received, sent or built locally. Offline messages wait for
     * finishReceiveOffLineMsg, roamed ones for finishRoamMsg; every other message is stored, counted
     * as unread when it is not from the login user and its chat is not open, and handed to the UI
     * when its chat is open.
     */
    public void receiveMsg(ChatMsg msg, boolean needNotifyFront) {
        if (msg == null) {
            return;
        }
        String hashKey = msg.getHashKey();
        // 收到的消息以服务器给的消息id为其服务器记录id
        if (msg.getMsgServiceId() == 0 && msg.getMsgID() > 0) {
            msg.setMsgServiceId(msg.getMsgID());
        }
        if (msg.getMsgServiceId() != 0 && invalidMsgIds.contains(msg.getMsgServiceId())) {
            Logger2.info("msgInfo", "ChatMsgManagerBg, receiveMsg, recalled msg skipped, hk=" + hashKey);
            return;
        }
        msg.parseData();

        if (msg.isOffLine()) {
            offlineMsgs.add(msg);
            if (!msg.isUnnotifyMsg()) {
                service.getObjectManager().getAccountBG().setItemIndex(hashKey, msg.getServerTime(), false, false);
            }
            return;
        }
        if (msg.isRoam()) {
            if (filterRequests.containsKey(hashKey)) {
                filteredMsgs.add(msg);
            } else {
                roamMsgs.add(msg);
            }
            return;
        }

        boolean isCurrent = hashKey.equals(currentHashKey);
        boolean isSelfSend = msg.isSend();
        // 当前会话的消息和不提示的消息直接标记为已读
        if (isCurrent || msg.isUnnotifyMsg() || isSelfSend) {
            msg.setIsRead(true);
        }

        service.getDatabaseManager().getMsgTable(hashKey).saveMsg(msg);

        ChatObject chatObj = service.getObjectManager().getChatByKey(hashKey);
        boolean isNewMsg = false;
        if (chatObj != null) {
            isNewMsg = chatObj.updateLastMsg(msg, false);
            if (!msg.isRead()) {
                chatObj.restoreUnread(chatObj.getUnreadCount() + 1, chatObj.getUnreadCount() == 0 ? msg.getServerTime() : chatObj.getFirstUnreadMsgId());
            }
            if (isNewMsg) {
                service.getObjectManager().getAccountBG().setItemIndex(hashKey, msg.getServerTime(), false, needNotifyFront);
            }
            if (isCurrent && !isSelfSend) {
                MsgConfirmProtocol.sendConfirm(service, hashKey, msg.getClientTime(), msg.getServerTime());
            }
            if (!msg.isRead() && service.isReadyShowNotify()) {
                NotificationMgr.showChatMsgNotify(service, chatObj, msg);
            }
        }

        if (!msg.isRead() && needNotifyFront) {
            notifyTotalNotReadNum();
        }

        ChatMsgCache cache = chatCaches.get(hashKey);
        if (cache != null) {
            cache.add(msg);
        }
        if (isCurrent) {
            postMsgs(4, hashKey, msg);
        }
    }

    public void finishReceiveOffLineMsg() {
        if (offlineMsgs.isEmpty()) {
            return;
        }
        Logger2.info("msgInfo", "ChatMsgManagerBg, finishReceiveOffLineMsg, num= " + offlineMsgs.size());
        LinkedList<ChatMsg> msgs = new LinkedList<ChatMsg>(offlineMsgs);
        offlineMsgs.clear();
        service.getDatabaseManager().beginTransaction(true);
        for (ChatMsg msg : msgs) {
            msg.setIsOffLine(false);
            msg.setNeedPreRoam(false);
            receiveMsg(msg, false);
        }
        service.getDatabaseManager().endTransaction();
        notifyTotalNotReadNum();
    }

    // ---------------------------------------------------------------------------------------------
    // 漫游
    // ---------------------------------------------------------------------------------------------

    private void storeRoamMsgs(String hashKey, LinkedList<ChatMsg> msgs, boolean isHistory) {
        ChatMsgDb msgDb = service.getDatabaseManager().getMsgTable(hashKey);
        ChatMsgCache batch = new ChatMsgCache();
        ChatMsg newest = null;
        service.getDatabaseManager().beginTransaction(true);
        for (ChatMsg msg : msgs) {
            if (!hashKey.equals(msg.getHashKey())) {
                continue;
            }
            msg.setIsRead(true);
            msgDb.saveMsg(msg);
            batch.add(msg);
            if (newest == null || msg.getServerTime() >= newest.getServerTime()) {
                newest = msg;
            }
            int serviceId = msg.getMsgServiceId();
            Integer start = roamStartIds.get(hashKey);
            if (serviceId > 0 && (start == null || serviceId < start)) {
                roamStartIds.put(hashKey, serviceId);
            }
        }
        service.getDatabaseManager().endTransaction();

        ChatMsgCache cache = chatCaches.get(hashKey);
        if (cache != null) {
            cache.addAll(batch);
        }
        if (newest != null) {
            ChatObject chatObj = service.getObjectManager().getChatByKey(hashKey);
            if (chatObj != null && chatObj.updateLastMsg(newest, false)) {
                service.sendObjectUpdate(chatObj);
            }
        }
        if (hashKey.equals(currentHashKey)) {
            batch.send(hashKey, false, isHistory);
        }
    }

    public void finishRoamMsg(String hashKey) {
        pulling = false;
        LinkedList<ChatMsg> msgs = new LinkedList<ChatMsg>(roamMsgs);
        roamMsgs.clear();
        Logger2.info("msgInfo", "ChatMsgManagerBg, finishRoamMsg, hk= " + hashKey + ", num= " + msgs.size());
        if (!msgs.isEmpty()) {
            storeRoamMsgs(hashKey, msgs, true);
        }
        if (hashKey != null && hashKey.equals(currentHashKey)) {
            service.postProcessMessage(ProcessMsgPacket.ofHashkey8(hashKey));
        }
    }

    /**
     * Asks the server for the next page of the chat's history, before the earliest message known.
     */
    public void requestRoamMsg(String hashKey) {
        if (TextUtils.isEmpty(hashKey)) {
            return;
        }
        ChatMsgCache cache = chatCaches.get(hashKey);
        List<Integer> existIds = new ArrayList<Integer>();
        int startId = Integer.MAX_VALUE;
        if (cache != null) {
            for (ChatMsg msg : cache.getMsgMap().values()) {
                if (msg.getMsgServiceId() > 0) {
                    existIds.add(msg.getMsgServiceId());
                    startId = Math.min(startId, msg.getMsgServiceId());
                }
            }
        }
        if (startId == 0) {
            finishRoamMsg(hashKey);
            return;
        }
        pulling = true;
        FullNetChatRecordSender.sendFullNetChatRecord(service, startId, hashKey, PULL_DOWN_MSG_NUM, 0, existIds, 0);
    }

    public int getRoamStartId(String hashKey) {
        Integer id = roamStartIds.get(hashKey);
        return id == null ? 0 : id;
    }

    public int getDeleteStartId(String hashKey) {
        Integer id = deleteStartIds.get(hashKey);
        return id == null ? 0 : id;
    }

    public int getFilteredCount() {
        return filteredMsgs.size();
    }

    /**
     * Ends a filtered (search or jump) roam: the messages are stored and handed to the UI as
     * history.
     */
    public void sendFilteredMsgs(String hashKey, int seq) {
        LinkedList<ChatMsg> msgs = new LinkedList<ChatMsg>(filteredMsgs);
        filteredMsgs.clear();
        filterRequests.remove(hashKey);
        Logger2.info("msgInfo", "ChatMsgManagerBg, sendFilteredMsgs, hk= " + hashKey + ", seq= " + seq + ", num= " + msgs.size());
        storeRoamMsgs(hashKey, msgs, true);
        if (hashKey.equals(currentHashKey)) {
            service.postProcessMessage(ProcessMsgPacket.ofHashkey51(hashKey));
        }
    }

    /**
     * Stops taking roam pages: the chat's pull has ended.
     */
    public void stopPull() {
        pulling = false;
    }

    /**
     * Drops the roam pages and filters still held.
     */
    public void clearPullState() {
        roamMsgs.clear();
        filteredMsgs.clear();
        filterRequests.clear();
    }

    public void setLastRoamId(int roamId, boolean isRecall) {
        Logger2.info("msgInfo", "ChatMsgManagerBg, setLastRoamId= " + roamId + ", recall= " + isRecall);
        this.lastRoamId = roamId;
    }

    public int getRecallQueryTime() {
        return lastRoamId;
    }

    // ---------------------------------------------------------------------------------------------
    // 更新 / 替换 / 删除
    // ---------------------------------------------------------------------------------------------

    /**
     * Stores msg again and hands the new state to the UI.
     */
    public void updateMsgLocal(String hashKey, ChatMsg msg) {
        if (TextUtils.isEmpty(hashKey) || msg == null) {
            return;
        }
        service.getDatabaseManager().getMsgTable(hashKey).saveMsg(msg);
        ChatMsgCache cache = chatCaches.get(hashKey);
        if (cache != null) {
            cache.removeById(msg.getFingerprint());
            cache.add(msg);
        }
        postMsgs(6, hashKey, msg);
    }

    public void updateMsgState(ChatMsg msg, int sendState, int reqId) {
        if (msg == null) {
            return;
        }
        msg.setSendState(sendState);
        msg.setReqId(reqId);
        updateMsgLocal(msg.getHashKey(), msg);
    }

    public void replaceMsg(String hashKey, ChatMsg oldMsg, ChatMsg newMsg) {
        if (TextUtils.isEmpty(hashKey) || oldMsg == null || newMsg == null) {
            return;
        }
        ChatMsgDb msgDb = service.getDatabaseManager().getMsgTable(hashKey);
        msgDb.deleteMsgByFingerprint(oldMsg.getFingerprint());
        msgDb.saveMsg(newMsg);

        ChatMsgCache cache = chatCaches.get(hashKey);
        if (cache != null) {
            cache.removeById(oldMsg.getFingerprint());
            cache.add(newMsg);
        }
        postDelete(hashKey, oldMsg, newMsg.getFingerprint());
        if (hashKey.equals(currentHashKey)) {
            postMsgs(20, hashKey, newMsg);
        }
        ChatObject chatObj = service.getObjectManager().getChatByKey(hashKey);
        if (chatObj != null && chatObj.updateLastMsg(newMsg, false)) {
            service.sendObjectUpdate(chatObj);
        }
    }

    public ChatMsg removeMsg(String hashKey, String fingerprint) {
        ChatMsg msg = null;
        ChatMsgCache cache = chatCaches.get(hashKey);
        if (cache != null) {
            msg = cache.removeById(fingerprint);
        }
        if (msg == null) {
            msg = service.getDatabaseManager().getMsgTable(hashKey).getMsgByFingerprint(service, fingerprint);
        }
        service.getDatabaseManager().getMsgTable(hashKey).deleteMsgByFingerprint(fingerprint);
        if (msg != null) {
            postDelete(hashKey, msg, null);
        }
        return msg;
    }

    public void deleteChatMsgs(String hashKey, List<String> fingerprints) {
        if (fingerprints == null) {
            return;
        }
        for (String fp : fingerprints) {
            removeMsg(hashKey, fp);
        }
    }

    /**
     * Messages older than msgId (server id) are deleted from the chat.
     */
    public void cleanMsgBeforeId(String hashKey, int msgId) {
        deleteStartIds.put(hashKey, msgId);
        ChatMsgCache cache = chatCaches.get(hashKey);
        ArrayList<String> fps = new ArrayList<String>();
        if (cache != null) {
            for (ChatMsg msg : cache.getMsgMap().values()) {
                if (msg.getMsgServiceId() > 0 && msg.getMsgServiceId() < msgId) {
                    fps.add(msg.getFingerprint());
                }
            }
        }
        deleteChatMsgs(hashKey, fps);
    }

    /**
     * Every message of the chat up to time is deleted.
     */
    public void cleanMsgByTime(String hashKey, int time) {
        service.getDatabaseManager().getMsgTable(hashKey).deleteMsgsBeforeSerTime(time);
        ChatMsgCache cache = chatCaches.get(hashKey);
        if (cache != null) {
            cache.removeOlderThan(new HashList<String, ChatMsg>(), time);
        }
        ProcessMsgPacket pm = ProcessMsgPacket.ofSubCmd(73);
        pm.setMsgHashkey(hashKey);
        service.postProcessMessage(pm);
    }

    public void cleanSomeMsgByIds(String hashKey, int time, int[] msgIds) {
        if (msgIds == null) {
            return;
        }
        ChatMsgCache cache = chatCaches.get(hashKey);
        ArrayList<String> fps = new ArrayList<String>();
        for (int msgId : msgIds) {
            ChatMsg msg = service.getDatabaseManager().getMsgTable(hashKey).getMsgByServiceId(service, msgId);
            if (msg == null && cache != null) {
                for (ChatMsg m : cache.getMsgMap().values()) {
                    if (m.getMsgServiceId() == msgId) {
                        msg = m;
                        break;
                    }
                }
            }
            if (msg != null) {
                fps.add(msg.getFingerprint());
            }
        }
        service.getDatabaseManager().getMsgTable(hashKey).deleteMsgsByServiceIds(msgIds);
        deleteChatMsgs(hashKey, fps);
    }

    /**
     * Every chat's messages up to time are deleted.
     */
    public void clearAllChatMsg(int time) {
        for (String hashKey : service.getDatabaseManager().getValidChatObjects()) {
            service.getDatabaseManager().getMsgTable(hashKey).deleteMsgsBeforeSerTime(time);
        }
        chatCaches.clear();
        service.postProcessMessage(ProcessMsgPacket.ofSubCmd(74));
    }

    /**
     * The chat's messages are no longer held in memory; the UI drops its copy too.
     */
    public void removeFromCache(String hashKey) {
        ChatMsgCache cache = chatCaches.remove(hashKey);
        if (cache != null && hashKey.equals(currentHashKey)) {
            // 当前会话保留空缓存, 以便继续接收
            chatCaches.put(hashKey, new ChatMsgCache());
        }
    }

    public void removeChat(String hashKey) {
        chatCaches.remove(hashKey);
        ArrayList<String> keys = new ArrayList<String>();
        keys.add(hashKey);
        postDropChats(keys);
    }

    public void removeSessionsByKeys(List<String> hashKeys) {
        if (hashKeys == null) {
            return;
        }
        for (String hashKey : hashKeys) {
            chatCaches.remove(hashKey);
            service.getObjectManager().getAccountBG().removeItem(hashKey, true);
        }
        postDropChats(hashKeys);
        notifyTotalNotReadNum();
    }

    /**
     * The chats' objects and their open message lists are sent to the UI again.
     */
    public void refreshByKeys(List<String> hashKeys) {
        if (hashKeys == null) {
            return;
        }
        for (String hashKey : hashKeys) {
            BaseChatObject obj = service.getObjectManager().getObjectByKey(hashKey);
            if (obj != null) {
                service.sendObjectUpdate(obj);
            }
            notifyMsgIfVisible(hashKey);
        }
    }

    public void markCleared(String fingerprint) {
        if (!clearedFps.contains(fingerprint)) {
            clearedFps.add(fingerprint);
        }
    }

    /**
     * A message recalled by its sender (server id) is invalid: a roamed copy of it is not taken.
     */
    public void setMsgValid(int msgServiceId, boolean valid) {
        Integer id = msgServiceId;
        if (valid) {
            invalidMsgIds.remove(id);
        } else if (!invalidMsgIds.contains(id)) {
            invalidMsgIds.add(id);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // 资源等待
    // ---------------------------------------------------------------------------------------------

    public void addMsgResourceMap(String fileName, ChatMsg chatMsg) {
        HashList<String, ChatMsg> msgs = msgResourceMap.get(fileName);
        if (msgs == null) {
            msgs = new HashList<String, ChatMsg>();
            msgResourceMap.put(fileName, msgs);
        } else if (msgs.containsKey(chatMsg.getFingerprint())) {
            return;
        }
        msgs.append(chatMsg.getFingerprint(), chatMsg);
    }

    public LinkedList<ChatMsg> getMsgResourceMap(String fileName) {
        HashList<String, ChatMsg> msgs = msgResourceMap.get(fileName);
        return msgs == null ? null : msgs.values();
    }

    public void removeMsgResourceMap(String fileName) {
        msgResourceMap.remove(fileName);
    }

    // ---------------------------------------------------------------------------------------------
    // 通知前台
    // ---------------------------------------------------------------------------------------------

    /**
     * Sends the chat's messages to the UI again when it is the open chat.
     */
    public void notifyMsgIfVisible(String hashKey) {
        if (hashKey == null || !hashKey.equals(currentHashKey)) {
            return;
        }
        ChatMsgCache cache = chatCaches.get(hashKey);
        if (cache != null) {
            cache.sendPacket(6, hashKey, false, false);
        }
    }

    /**
     * Sends the open chat's messages to the UI again.
     */
    public void refreshMessages() {
        notifyMsgIfVisible(currentHashKey);
    }

    public int getTotalNotReadNum() {
        int total = 0;
        for (String hashKey : service.getObjectManager().getAccountBG().getRecentList().keys()) {
            ChatObject chatObj = service.getObjectManager().getChatByKey(hashKey);
            if (chatObj != null) {
                total += chatObj.getUnreadCount();
            }
        }
        return total;
    }

    public BasePM getNotifyTotalNotReadNum() {
        return ProcessMsgPacket.ofGroupNum(getTotalNotReadNum());
    }

    public void notifyTotalNotReadNum() {
        service.postProcessMessage(getNotifyTotalNotReadNum());
    }

    /**
     * Unread state of a chat as the server reports it after login: the count and the first unread
     * message id are restored on the chat object.
     */
    public void setUnreadInfo(String hashKey, MsgNumInfo unreadInfo) {
        ChatObject chatObj = service.getObjectManager().getChatByKey(hashKey);
        if (chatObj == null || unreadInfo == null) {
            return;
        }
        chatObj.restoreUnread(unreadInfo.getCount(), unreadInfo.getNumber());
        service.sendObjectUpdate(chatObj);
    }

    public void setDisplayMsgDetail(boolean displayMsgDetail) {
        this.displayMsgDetail = displayMsgDetail;
    }

    /**
     * Puts the chat into the recent list and shows it.
     */
    public void addChatObject(ChatObject chatObj) {
        if (chatObj == null) {
            return;
        }
        int time = chatObj.getLasttime() > 0 ? chatObj.getLasttime() : TimeUtil.getElapsedSeconds();
        service.getObjectManager().getAccountBG().setItemIndex(chatObj.getHashKey(), time, false, true);
    }

    /**
     * The chat's unread count is added to the object of the same key and shown.
     */
    public void updateRecentObject(ChatObject chatObj) {
        if (chatObj == null) {
            return;
        }
        service.getObjectManager().getAccountBG().setItemIndex(chatObj.getHashKey(), chatObj.getLasttime(), false, true);
        notifyTotalNotReadNum();
    }

    // ---------------------------------------------------------------------------------------------
    // 本地消息
    // ---------------------------------------------------------------------------------------------

    /**
     * A call notice (type callMsgType, with an optional duration) is put into the chat with uid.
     */
    public void addCallTipMsg(boolean isSend, boolean isRead, int uid, int callMsgType, String duration) {
        ChatMsg msg = new ChatMsg(service);
        int selfId = service.getMsgKeyHolder().userId;
        msg.setSendID(isSend ? selfId : uid);
        msg.setRecType(0);
        msg.setRecID(isSend ? uid : selfId);
        int time = generateMsgTime();
        msg.setClientTime(time);
        msg.setServerTime(time);
        msg.setMsgID(0);
        msg.setIsRead(isRead);
        msg.setIsOffLine(false);
        msg.setIsRoam(false);
        msg.setIsRealTime(true);
        String text = String.valueOf(callMsgType) + (duration == null ? "" : duration);
        msg.computeDataFromOriginalString(com.norraVik.chatMsg.pack.BasePacker.buildTaggedMsg(6, text));
        receiveMsg(msg);
    }

    private ChatMsg createFileNotice(ChatMessageBase file, String text) {
        if (file == null || TextUtils.isEmpty(file.getAccountName())) {
            return null;
        }
        ChatMsg msg = new ChatMsg(service);
        int[] typeAndId = BaseChatObject.parseHashKey(file.getAccountName());
        msg.setSendID(service.getMsgKeyHolder().userId);
        msg.setRecType(typeAndId[0]);
        msg.setRecID(typeAndId[1]);
        int time = generateMsgTime();
        msg.setClientTime(time);
        msg.setServerTime(time);
        msg.setMsgID(0);
        msg.setNeedPreRoam(false);
        msg.setIsRead(true);
        msg.setIsRoam(false);
        msg.setIsRealTime(true);
        msg.computeDataFromOriginalString(com.norraVik.chatMsg.pack.BasePacker.buildTaggedMsg(0, text));
        return msg;
    }

    private static String fileNameOf(ChatMessageBase file) {
        if (!TextUtils.isEmpty(file.getCaption())) {
            return file.getCaption();
        }
        String path = file.getFilePath();
        return path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The notice that an offline file was withdrawn by its sender.
     */
    public ChatMsg createFromFileMsg(ChatMessageBase file) {
        if (file == null) {
            return null;
        }
        return createFileNotice(file, service.getResources().getString(com.zallarix.iminc.R.string.has_been_drawback_webfile)
                + "\u201c" + fileNameOf(file) + "\u201d\u3002");
    }

    /**
     * The notice that the login user has received an offline file.
     */
    public ChatMsg createMsg(ChatMessageBase file) {
        if (file == null) {
            return null;
        }
        String name = service.getObjectManager().getAccount(service.getMsgKeyHolder().userId).getNickname();
        return createFileNotice(file, "[" + name + "]\u5df2\u6536\u5230\u79bb\u7ebf\u6587\u4ef6[" + fileNameOf(file) + "]");
    }

    /**
     * A copy of msg addressed to the feedback group, sent by the feedback assistant, with the
     * given text and image urls.
     */
    public ChatMsg createForwardMsg(ChatMsg msg, String originalText, String imageUrl) {
        ChatMsg copyMsg = msg.getCopyMsg();
        copyMsg.setSendID(694038984);
        copyMsg.setRecType(3);
        copyMsg.setRecID(13319);
        copyMsg.computeDataFromOriginalString(originalText);
        copyMsg.parseData();
        copyMsg.setImageUrl(imageUrl);
        return copyMsg;
    }

    /**
     * Sending to this chat was cancelled: messages still marked sending become failed.
     */
    public void cancelPendingSend(String hashKey) {
        ChatMsgCache cache = chatCaches.get(hashKey);
        if (cache == null) {
            return;
        }
        for (ChatMsg msg : cache.getMsgMap().values()) {
            if (msg.getSendState() == ChatMsg.MSG_SEND_STATE_SENDING) {
                updateMsgState(msg, ChatMsg.MSG_SEND_STATE_FAIL, 0);
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // 登录 / 重置
    // ---------------------------------------------------------------------------------------------

    public void prepareAfterLogin() {
        offlineMsgs.clear();
        roamMsgs.clear();
        filteredMsgs.clear();
        filterRequests.clear();
    }

    /**
     * After login the open chat is loaded again and the unread count shown.
     */
    public void syncAfterLogin() {
        if (!TextUtils.isEmpty(currentHashKey)) {
            requestRoamMsg(currentHashKey);
        }
        notifyTotalNotReadNum();
    }

    public void onLoginFinished() {
        finishReceiveOffLineMsg();
    }

    public void resetChatState() {
        currentHashKey = "";
        chatCaches.clear();
        offlineMsgs.clear();
        roamMsgs.clear();
        filteredMsgs.clear();
        filterRequests.clear();
        msgResourceMap.clear();
        roamStartIds.clear();
        deleteStartIds.clear();
        invalidMsgIds.clear();
        clearedFps.clear();
        pulling = false;
    }

    // ---------------------------------------------------------------------------------------------
    // 前台请求
    // ---------------------------------------------------------------------------------------------

    private void enterChat(String hashKey, boolean needJumpLast) {
        if (TextUtils.isEmpty(hashKey)) {
            return;
        }
        currentHashKey = hashKey;
        ChatMsgCache cache = getOrCreateCache(hashKey);
        ChatMsgDb msgDb = service.getDatabaseManager().getMsgTable(hashKey);
        if (cache.getMsgCount() < INIT_MSG_NUM) {
            // the newest kept, whatever the phone's clock says: a message the server stamped in this second (or a
            // clock that runs behind the server's) is not left out until the clock passes it
            msgDb.loadOlderMsgs(service, cache, TimeUtil.getMaxTime(), INIT_MSG_NUM);
        }
        cache.send(hashKey, true, false);

        // 已读确认
        ChatMsg lastMsg = cache.getLastMsg();
        ChatObject chatObj = service.getObjectManager().getChatByKey(hashKey);
        if (chatObj != null) {
            // the chat keeps the unread count it came with for its "new messages" hint
            if (chatObj.getUnreadCount() > 0) {
                chatObj.setOpenUnreadCount(chatObj.getUnreadCount());
            }
            chatObj.markReadUpTo(lastMsg, lastMsg == null ? chatObj.getLasttime() : lastMsg.getServerTime());
            service.sendObjectUpdate(chatObj);
        }
        if (lastMsg != null) {
            msgDb.markAllRead(lastMsg.getServerTime() + 1);
            MsgConfirmProtocol.sendConfirm(service, hashKey, lastMsg.getClientTime(), lastMsg.getServerTime());
        }
        if (cache.getMsgCount() < INIT_MSG_NUM) {
            requestRoamMsg(hashKey);
        }
        if (needJumpLast) {
            service.postProcessMessage(ProcessMsgPacket.ofSubCmd3());
        }
        notifyTotalNotReadNum();
    }

    private void jumpToFirstUnread(String hashKey) {
        ChatMsgCache unread = new ChatMsgCache();
        ChatObject chatObj = service.getObjectManager().getChatByKey(hashKey);
        if (chatObj != null && chatObj.getOpenUnreadCount() > 0 && hashKey.equals(currentHashKey)) {
            service.getDatabaseManager().getMsgTable(hashKey).loadOlderMsgs(service, unread, TimeUtil.getMaxTime(), chatObj.getOpenUnreadCount());
            chatObj.setOpenUnreadCount(0);
        }
        ChatMsg first = unread.getFirstMsg();
        if (first == null) {
            service.postProcessMessage(ProcessMsgPacket.ofHashkeyFingerprintPos(hashKey, "", 2, 0));
            return;
        }
        getOrCreateCache(hashKey).addAll(unread);
        unread.send(hashKey, false, true);
        service.postProcessMessage(ProcessMsgPacket.ofHashkeyFingerprintPos(hashKey, first.getFingerprint(), 0, 0));
    }

    private void leaveChat(boolean needClean) {
        ChatObject chatObj = TextUtils.isEmpty(currentHashKey) ? null : service.getObjectManager().getChatByKey(currentHashKey);
        if (chatObj != null) {
            chatObj.setOpenUnreadCount(0);
        }
        if (needClean && !TextUtils.isEmpty(currentHashKey)) {
            chatCaches.remove(currentHashKey);
        }
        currentHashKey = "";
    }

    private void loadHistory(String hashKey) {
        ChatMsgCache cache = getOrCreateCache(hashKey);
        ChatMsg earliest = cache.getFirstMsg();
        int beforeTime = (earliest == null) ? TimeUtil.getMaxTime() : earliest.getServerTime();
        ChatMsgCache older = new ChatMsgCache();
        service.getDatabaseManager().getMsgTable(hashKey).loadOlderMsgs(service, older, beforeTime, PULL_DOWN_MSG_NUM);
        if (older.getMsgCount() > 0) {
            cache.addAll(older);
            older.send(hashKey, false, true);
        }
        if (older.getMsgCount() < PULL_DOWN_MSG_NUM) {
            requestRoamMsg(hashKey);
        } else {
            service.postProcessMessage(ProcessMsgPacket.ofHashkey8(hashKey));
        }
    }

    private ChatMsg createOwnMsg(String hashKey, String original) {
        ChatMsg msg = new ChatMsg(service);
        addressAsOwn(msg, BaseChatObject.parseHashKey(hashKey));
        msg.computeDataFromOriginalString(original);
        return msg;
    }

    /** The user's own new message to the chat {type, id}: sending now, at a fresh time. */
    private void addressAsOwn(ChatMsg msg, int[] typeAndId) {
        int time = generateMsgTime();
        msg.setSendID(service.getMsgKeyHolder().userId);
        msg.setRecType(typeAndId[0]);
        msg.setRecID(typeAndId[1]);
        msg.setClientTime(time);
        msg.setServerTime(time);
        msg.setMsgID(0);
        msg.setSendState(ChatMsg.MSG_SEND_STATE_SENDING);
        msg.setIsOffLine(false);
        msg.setIsRead(true);
        msg.setIsRoam(false);
        msg.setIsRealTime(true);
    }

    private void sendTexts(ProcessMsgPacket pm) {
        String hashKey = pm.getMsgHashkey();
        if (TextUtils.isEmpty(hashKey)) {
            return;
        }
        int groups = pm.getTargetNum();
        for (int g = 0; g < groups; g++) {
            pm.getGroupTarget(g);
            int count = pm.getGpMsgNum();
            for (int i = 0; i < count; i++) {
                ChatMsg msg = createOwnMsg(hashKey, pm.getOriginal(i));
                // 阅后即焚: the seconds the message lasts once opened (ChatMsgViewData.getDuration)
                if (pm.getMsgTypeWithSms(i) > 0) {
                    msg.setUploaded(true);
                    msg.setStoreFlag(pm.getMsgTypeWithSms(i));
                }
                receiveMsg(msg);
                SendChatProtocol.sendChat(service, hashKey, msg);
                service.getSendingMsgManager().addSendMsg(hashKey, msg);
            }
        }
        service.postProcessMessage(ProcessMsgPacket.ofSubCmd3());
    }

    /**
     * The picked pictures (ImageSelectManager.createPacket): each shows at once as a sending
     * message, then gets its thumbnail and resized copy under the name packed in its original
     * ("p<time>==.jpg") and is uploaded by UploadPhotoTask, which sends the picture message.
     */
    private void sendImages(ProcessMsgPacket pm) {
        final String hashKey = pm.getMsgHashkey();
        if (TextUtils.isEmpty(hashKey)) {
            return;
        }
        final boolean uploadOriginal = pm.isUploadOriginal();
        String imageDir = service.getFileManager().getPath("U_IMG");
        pm.getGroupTarget(0);
        int count = pm.getGpMsgNum();
        for (int i = 0; i < count; i++) {
            String original = pm.getOriginal(i);
            String tagged = BasePacker.splitTaggedMsg(original)[1];
            final String imageName = tagged.substring(0, tagged.lastIndexOf("#"));
            final ChatMsg msg = createOwnMsg(hashKey, original);
            receiveMsg(msg);
            service.getHttpUploadTaskMgr().addTask(new CompressMsgImageTask(service, "compress", hashKey,
                    BaseChatObject.parseHashType(hashKey), pm.getImagePath(i), imageName,
                    imageDir + DownloadThumImageTask.getThumbFileName(imageName),
                    imageDir + DownloadThumImageTask.getCompressFileName(imageName), false,
                    new CompressMsgImageTask.CompressCallback() {
                        @Override
                        public void onCompressDone(int resultCode, String sessionId, int msgType, String originalPath,
                                                   String thumFileName, String resizePath, String privateImgPathName,
                                                   boolean sendOriginal, boolean isGif) {
                            LocalAttachInfo attachInfo = new LocalAttachInfo(service);
                            attachInfo.setHashKey(sessionId);
                            attachInfo.setFingerprint(msg.getFingerprint());
                            attachInfo.setPath(originalPath);
                            attachInfo.setOriName(thumFileName);
                            attachInfo.setThumbPath(resizePath);
                            attachInfo.setCachePath(privateImgPathName);
                            attachInfo.setOri(uploadOriginal);
                            attachInfo.setFlagged(sendOriginal);
                            updateMsgLocal(sessionId, msg);
                            // 2: FakeSendingMsgManager's upload_img entries, keyed by fingerprint
                            service.getFakeSendingMsgManager().addFakeMsg(2, msg.getFingerprint(), attachInfo);
                            service.getHttpUploadTaskMgr().addTask(new UploadPhotoTask(service, msg, attachInfo));
                        }
                    }));
        }
        service.postProcessMessage(ProcessMsgPacket.ofChatSignal(0));
    }

    /**
     * The addresses of a chat's pictures for the full-screen viewer (PhotoPreviewViewFromChat), per
     * file name: the stored url (a sent picture's under its name, a received one's under its thumbnail's),
     * else the file itself when it is here; the picture kept on the phone ("compress-": the one sent, or
     * the one the viewer downloaded; while there is none the viewer loads the url); and
     * the original's url, when the stored url names one ("original-", a picture sent full size), else "".
     */
    private void sendImageUrls(ProcessMsgPacket pm) {
        String hashKey = pm.getMsgHashkey();
        ArrayList<String> names = pm.getImageFnList();
        String imageDir = service.getFileManager().getPath("U_IMG");
        String[] urls = new String[names.size()];
        String[] locals = new String[names.size()];
        String[] originals = new String[names.size()];
        for (int i = 0; i < names.size(); i++) {
            String name = names.get(i);
            String[] stored = service.getDatabaseManager().getUrlTable(hashKey).queryById(DownloadThumImageTask.stripExtension(name));
            if (stored == null) {
                // a received picture's url is kept under its thumbnail's name (ReceiveChatMsgHandler.downloadImages)
                stored = service.getDatabaseManager().getUrlTable(hashKey).queryById(DownloadThumImageTask.getThumbFileName(name));
            }
            originals[i] = "";
            if (stored != null) {
                urls[i] = stored[1];
                if (DownloadThumImageTask.getImageFileNameFromUrl(stored[1]).startsWith("original-")) {
                    originals[i] = stored[1];
                }
            } else {
                urls[i] = new File(imageDir + name).exists() ? "file:///" + imageDir + name : "";
            }
            locals[i] = imageDir + DownloadThumImageTask.getCompressFileName(name);
        }
        ProcessMsgPacket reply = ProcessMsgPacket.ofHashkey12(hashKey);
        reply.setImageFnUrls(urls);
        reply.setLocalImageUrls(locals);
        reply.setOriImageUrls(originals);
        service.postProcessMessage(reply);
    }

    private void sendAudio(ProcessMsgPacket pm) {
        String hashKey = pm.getMsgHashkey();
        String audioPath = pm.getAudioPath();
        if (TextUtils.isEmpty(hashKey) || TextUtils.isEmpty(audioPath)) {
            return;
        }
        pm.getGroupTarget(0);
        // 录音加密保存 (.dya), 播放时再解密; 消息与上传都用加密后的文件
        String original = pm.getOriginal(0);
        String encryptedPath = AudioEncryptUtil.encryptAudioFile(audioPath, pm.getAudioDuration(0));
        if (encryptedPath != null) {
            new File(audioPath).delete();
            audioPath = encryptedPath;
            original = original.replace(".amr", ".dya");
        }
        ChatMsg msg = createOwnMsg(hashKey, original);
        if (pm.getCode15(0) > 0) {
            msg.setStoreFlag(pm.getCode15(0));
        }
        receiveMsg(msg);
        service.postProcessMessage(ProcessMsgPacket.ofSubCmd3());
        service.getHttpUploadTaskMgr().addTask(
                new AudioUploadTask(service, service.getMsgKeyHolder().userId, hashKey, audioPath, msg));
    }

    /**
     * Forwards the chosen messages (CCTransmit type 1: a chat's fingerprints; type 3: a chat's picture urls; type 4: the
     * short video's key id, from the player) to every target chat: each target gets its own copy, sent by the user as a new
     * message.
     */
    private void transmitMsgs(ProcessMsgPacket pm) {
        CCTransmit transmit = pm.getTransmit();
        if (transmit == null || transmit.getType() != 1 && transmit.getType() != 3 && transmit.getType() != 4
                || transmit.getType() != 4 && TextUtils.isEmpty(transmit.getHashKey())) {
            return;
        }
        ArrayList<ChatMsg> messages = new ArrayList<ChatMsg>();
        // 类型 4: 打开的会话里, 其短视频条目 (视频段的 extra 经 findOrCreateMsg 所得) 为该 keyId 的消息
        for (ChatMsgCache cache : transmit.getType() == 4 ? chatCaches.values() : new LinkedList<ChatMsgCache>()) {
            for (ChatMsg msg : cache.getMsgMap().values()) {
                for (String extra : msg.getContent().getExtraList() == null ? new ArrayList<String>() : msg.getContent().getExtraList()) {
                    String[] fields = ChatMsgParser.splitFields(extra);
                    VideoMsg video = service.getObjectManager().getBgH().findOrCreateMsg(ChatMsgParser.getFieldZeroInt(fields), ChatMsgParser.getFieldThreeInt(fields), msg.getRecID());
                    if (video != null && video.getMsgId() == transmit.getVideoKeyId()) {
                        messages.add(msg);
                    }
                }
            }
        }
        // 类型 3: 会话图片的地址, 每张作为一条图片消息 (跳过本地未发图片)
        for (String url : transmit.getType() == 3 ? transmit.getImageUrls() : new ArrayList<String>()) {
            if (!TextUtils.isEmpty(url) && !url.startsWith("file:///")) {
                String name = DownloadThumImageTask.getImageFileNameFromUrl(url);
                ChatMsg msg = new ChatMsg(service);
                msg.computeDataFromOriginalString(BasePacker.buildTaggedMsg(2, name));
                msg.setImageUrl(name + "," + url);
                messages.add(msg);
            }
        }
        for (String fp : transmit.getFingerPrint()) {
            ChatMsg msg = getMsgFromList(transmit.getHashKey(), fp);
            if (msg == null) {
                continue;
            }
            messages.add(msg);
        }
        for (int i = 0, size = pm.getTransponderSize(); i < size; i++) {
            String hashKey = pm.getTransponderHashkey(i);
            int[] typeAndId = BaseChatObject.parseHashKey(hashKey);
            for (ChatMsg msg : messages) {
                ChatMsg copy = msg.getCopyMsg();
                addressAsOwn(copy, typeAndId);
                copy.setData(msg.getData());
                copy.setImageUrl(msg.getImageUrl());
                copy.parseData();
                receiveMsg(copy);
                SendChatProtocol.sendChat(service, hashKey, copy);
                service.getSendingMsgManager().addSendMsg(hashKey, copy);
            }
        }
    }

    private void registerActivityMsgHandlers() {
        service.registerMsgHandler(7, new NotifyDispatcher.NotifyCallback() {
            @Override
            public void onMessage(Message m) {
                ProcessMsgPacket pm = ProcessMsgPacket.fromBundle(m.getData());
                Logger2.info("msgInfo", "ChatMsgManagerBg, PM from UI, sub= " + pm.getSubCMD());
                switch (pm.getSubCMD()) {
                    case 0: // 进入会话
                        enterChat(pm.getMsgHashkey(), pm.isNeedJumpLast());
                        break;
                    case 1: // 离开会话
                        leaveChat(pm.isNeedCleanCurrentData());
                        break;
                    case 3:
                        service.postProcessMessage(ProcessMsgPacket.ofSubCmd3());
                        break;
                    case 22: // 跳到第一条未读消息: the newest unread ones are shown, the first of them marked
                        jumpToFirstUnread(pm.getMsgHashkey());
                        break;
                    case 7: // 请求历史消息
                        loadHistory(pm.getMsgHashkey());
                        break;
                    case 30: // 发送实时消息 (name cards: the packet holds the originals as a text send does)
                    case 48: // 发送位置 (ShareLocationItem: the location's "@!#13&...#!@" text)
                    case 9: // 发送文本消息
                        sendTexts(pm);
                        break;
                    case 10: // 发送图片
                        sendImages(pm);
                        break;
                    case 11: // 发送语音
                        sendAudio(pm);
                        break;
                    case 12: // 根据文件名获取图片地址
                        sendImageUrls(pm);
                        break;
                    case 70: // 向服务器请求会话图片 (ChatImageListManager 分页)
                        PicInfoProtocol.sendGetPicInfo((byte) BaseChatObject.parseHashType(pm.getMsgHashkey()),
                                BaseChatObject.parseHashId(pm.getMsgHashkey()), pm.getCode3(), pm.getChatSeq(), pm.getPicIdx(), pm.getCode6());
                        break;
                    case 71: { // 本地保存的会话图片, code3 为条数 (-1 全部)
                        ProcessMsgPacket ret = ProcessMsgPacket.ofSubCmd(71);
                        ret.setImages(service.getDatabaseManager().getImageTable(pm.getMsgHashkey()).getRecentImages(pm.getCode3()));
                        service.postProcessMessage(ret);
                        break;
                    }
                    case 33: { // 下载聊天图片 (保存到手机), 回 33 带成功张数
                        service.getChatImageTaskMgr().addTask(new DownloadImageListTask(service, pm.getMsgHashkey(), pm.getChatImgUrls(), new ResultCallback() {
                            @Override
                            public void onResult(Context context, HashList<String, Integer> result, String hashKey) {
                                int success = 0;
                                for (int i = 0; i < result.size(); i++) {
                                    // 通知系统更新图库
                                    service.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(result.keyAt(i)))));
                                    if (result.getAt(i) != 0) {
                                        success++;
                                    }
                                }
                                ProcessMsgPacket ret = ProcessMsgPacket.ofHashkey33(hashKey);
                                ret.setChatImgSuccess(success);
                                service.postProcessMessage(ret);
                            }
                        }));
                        break;
                    }
                    case 34: // 停止下载聊天图片
                        service.getChatImageTaskMgr().removeTask(pm.getMsgHashkey());
                        break;
                    case 13: { // 语音已读
                        String hashKey = pm.getMsgHashkey();
                        int groupKey = pm.getGroupTarget(0);
                        String fp = pm.getMsgFingerprintAt(0);
                        if (!TextUtils.isEmpty(hashKey) && !TextUtils.isEmpty(fp)) {
                            ArrayList<String> fps = new ArrayList<String>();
                            fps.add(fp);
                            service.getDatabaseManager().getMsgTable(hashKey).markAudioRead(fps);
                            ChatMsgCache cache = chatCaches.get(hashKey);
                            ChatMsg msg = (cache == null) ? null : cache.getMsg(fp);
                            if (msg != null) {
                                msg.setIsAudioRead(true);
                            }
                            ProcessMsgPacket ret = ProcessMsgPacket.ofHashkey13(hashKey);
                            ret.setGroupTarget(0, groupKey);
                            ret.setGpMsgNum(1);
                            ret.setMsgFingerprintAt(0, fp);
                            ret.setMsgRead(0, true);
                            ret.resetTargetNum();
                            service.postProcessMessage(ret);
                        }
                        break;
                    }
                    case 18: // 转发消息
                        transmitMsgs(pm);
                        break;
                    case 55: { // 转发时附言, 作为文本发给每个目标
                        String text = pm.getBatchOriString();
                        for (int i = 0, size = pm.getTransponderSize(); i < size && !TextUtils.isEmpty(text); i++) {
                            String hashKey = pm.getTransponderHashkey(i);
                            ChatMsg msg = createOwnMsg(hashKey, text);
                            receiveMsg(msg);
                            SendChatProtocol.sendChat(service, hashKey, msg);
                            service.getSendingMsgManager().addSendMsg(hashKey, msg);
                        }
                        break;
                    }
                    case 31: { // 重发发送失败的消息: 原消息去掉, 以新的时间再发一次
                        String hashKey = pm.getMsgHashkey();
                        ChatMsg failed = removeMsg(hashKey, pm.getMsgFpOfReadyDeal());
                        if (failed != null) {
                            ChatMsg copy = failed.getCopyMsg();
                            addressAsOwn(copy, BaseChatObject.parseHashKey(hashKey));
                            copy.setData(failed.getData());
                            copy.parseData();
                            receiveMsg(copy);
                            SendChatProtocol.sendChat(service, hashKey, copy);
                            service.getSendingMsgManager().addSendMsg(hashKey, copy);
                            service.postProcessMessage(ProcessMsgPacket.ofSubCmd3());
                        }
                        break;
                    }
                    case 49: { // 撤回消息
                        ChatMsg msg = getMsgFromList(pm.getMsgHashkey(), pm.getMsgFpOfReadyDeal());
                        if (msg != null) {
                            com.norraVik.protocol.RecallMsgProtocol.sendRecall(service.getProtocolHandler(), msg);
                        }
                        break;
                    }
                    case 46: // 删除消息
                    case 75: { // 删除发送中或发送失败的消息, 服务器上没有
                        String hashKey = pm.getMsgHashkey();
                        if (!TextUtils.isEmpty(hashKey) && pm.getFps() != null) {
                            // the server's ids of the deleted messages (the picked ones come by fingerprint alone)
                            ArrayList<Integer> ids = new ArrayList<Integer>();
                            for (String fp : pm.getFps()) {
                                ChatMsg removed = removeMsg(hashKey, fp);
                                if (pm.getSubCMD() == 46 && removed != null && removed.getMsgServiceId() > 0) {
                                    ids.add(removed.getMsgServiceId());
                                }
                            }
                            if (!ids.isEmpty()) {
                                com.norraVik.protocol.DeleteMessagesProtocol.deleteMessages(hashKey, ids);
                            }
                        }
                        break;
                    }
                    case 56: { // 查询消息的已读、未读人员
                        ChatMsg msg = getMsgFromList(pm.getHashkey(), pm.getFingerprint());
                        if (msg != null) {
                            com.norraVik.protocol.ChatFingerprintProtocol.sendRequest(service, msg);
                        }
                        break;
                    }
                    case 54: { // 保存会话草稿
                        String hashKey = pm.getMsgHashkey();
                        if (!TextUtils.isEmpty(hashKey)) {
                            if (TextUtils.isEmpty(pm.getDraftPureText())) {
                                service.getDatabaseManager().getExpressionTable().deleteDraft(hashKey, true);
                            } else {
                                service.getDatabaseManager().getExpressionTable().saveDraft(hashKey, pm.getDraftPureText(),
                                        pm.getDraftOriginalText(), pm.getDraftEditTime(), null);
                            }
                        }
                        break;
                    }
                    case 25: { // 前台取当前会话的草稿
                        Object[] draft = TextUtils.isEmpty(currentHashKey) ? null
                                : service.getDatabaseManager().getExpressionTable().getDraft(currentHashKey);
                        if (draft != null) {
                            ProcessMsgPacket ret = ProcessMsgPacket.ofSubCmd(54);
                            ret.setMsgHashkey(currentHashKey);
                            ret.setDraftPureText((String) draft[1]);
                            ret.setDraftOriginalText((String) draft[2]);
                            ret.setDraftEditTime((Integer) draft[3]);
                            service.postProcessMessage(ret);
                        }
                        break;
                    }
                    case 26: // 清除当前会话未读数
                        if (!TextUtils.isEmpty(currentHashKey)) {
                            ChatObject chatObj = service.getObjectManager().getChatByKey(currentHashKey);
                            if (chatObj != null) {
                                chatObj.removeUnread();
                                service.sendObjectUpdate(chatObj);
                            }
                            notifyTotalNotReadNum();
                        }
                        break;
                    case 73: { // 删除会话全部消息
                        String hashKey = TextUtils.isEmpty(pm.getMsgHashkey()) ? currentHashKey : pm.getMsgHashkey();
                        if (!TextUtils.isEmpty(hashKey)) {
                            // the server's answer (DeleteMessagesProtocol sub 1) clears them here up to its time
                            DeleteMessagesProtocol.deleteObjectMessages(hashKey);
                        }
                        break;
                    }
                    case 74: // 删除全部会话消息
                        DeleteMessagesProtocol.deleteAllObjectMessages();
                        break;
                    case 66: // 聊天记录: 该消息之前的消息
                    case 67: { // 聊天记录: 该消息及之后的消息
                        String hashKey = pm.getMsgHashkey();
                        ChatMsgDb msgDb = service.getDatabaseManager().getMsgTable(hashKey);
                        ChatMsg at = msgDb.getMsgByServiceId(service, pm.getServiceId(0));
                        ChatMsgCache records = new ChatMsgCache();
                        if (at != null && pm.getSubCMD() == 66) {
                            msgDb.loadOlderServiceMsgs(service, records, at.getServerTime(), PULL_DOWN_MSG_NUM);
                        } else if (at != null) {
                            msgDb.loadNewerMsgs(service, records, at.getServerTime(), PULL_DOWN_MSG_NUM, true);
                        }
                        if (!records.sendPacket(41, hashKey, false, true)) {
                            service.postProcessMessage(ProcessMsgPacket.ofHashkey51(hashKey));
                        }
                        break;
                    }
                    case 79: { // 打开阅后即焚消息: the server's answer (DestructMsgProtocol 0x0) starts its seconds
                        ChatMsg msg = getMsgFromList(pm.getMsgHashkey(), pm.getFingerprint());
                        if (msg != null) {
                            DestructMsgProtocol.sendDestructAck(msg.getSendID(), msg.getRecID(), msg.getMsgServiceId());
                        }
                        break;
                    }
                    case 80: { // 销毁阅后即焚消息
                        ArrayList<String> fps = new ArrayList<String>();
                        fps.add(pm.getFingerprint());
                        deleteChatMsgs(pm.getMsgHashkey(), fps);
                        break;
                    }
                    case 16: // 插入@成员: handed back to the chat page
                        ProcessMsgPacket.sendBatchToService(service, pm.getList19(), pm.getList20(), pm.isFromAtView(), pm.isInputAt());
                        break;
                    default:
                        break;
                }
            }
        });

        service.registerMsgHandler(35, new NotifyDispatcher.NotifyCallback() {
            @Override
            public void onMessage(Message m) {
                PullRoamMessage pm = PullRoamMessage.fromBundle(m.getData());
                String hashKey = currentHashKey;
                if (TextUtils.isEmpty(hashKey)) {
                    return;
                }
                // 按条件拉取漫游时, 收到的消息单独存放
                if (pm.isInFilterType()) {
                    filterRequests.put(hashKey, pm.getSubCMD());
                }
                requestRoamMsg(hashKey);
            }
        });
    }
}
