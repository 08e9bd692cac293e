/*
 * Manages chat messages on the background side: it caches message lists per conversation, writes
 * incoming live, offline and roaming messages into per-conversation databases, keeps unread
 * counts, and answers requests from the activity process through one registered handler. Incoming
 * messages enter through receiveMsg, which either buffers them (offline, roaming) until
 * finishReceiveOffLineMsg or finishRoamMsg flushes them in a transaction, or stores them at once
 * and pushes an insert to the front end when the conversation is the current one. The current
 * conversation key is set on enter-chat and cleared on leave-chat, and many paths notify the front
 * end only when a key equals it. Outgoing text, image, audio, quoted and forwarded messages are
 * built locally with strictly increasing times, passed through receiveMsg so they show up
 * immediately, then handed to the network sender, the sending-message manager or upload tasks.
 */
package com.norraVik.chatMsg;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.util.Log;

import com.zallarix.iminc.R;
import com.norraVik.chatMsg.SegPacker.QuoteSegPacker;
import com.norraVik.chatMsg.SegPacker.SegPacker;
import com.norraVik.chatMsg.SpanData.CallSpanData;
import com.norraVik.core.CCServiceControllerMsgHandler;
import com.norraVik.core.CoService;
import com.norraVik.db.CCDatabaseManager;
import com.norraVik.db.ChatImageDB;
import com.norraVik.db.MsgDB;
import com.norraVik.db.SendFailMsgInfoDB;
import com.norraVik.db.URLResourceDB;
import com.norraVik.misc.CCAudioEncryptUtil;
import com.norraVik.misc.CCClock;
import com.norraVik.misc.FileUtil3;
import com.norraVik.misc.CCFont;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.CCLogToFile;
import com.norraVik.misc.CCTransmit;
import com.norraVik.misc.CCURLDecoder;
import com.norraVik.misc.CCURLEncoder;
import com.norraVik.misc.HashList;
import com.norraVik.misc.OnHashListSortByObject;
import com.norraVik.misc.SetList;
import com.norraVik.objects.CCobject;
import com.norraVik.objects.ChatImage;
import com.norraVik.objects.CoGroup;
import com.norraVik.objects.DisGroup;
import com.norraVik.objects.Friend;
import com.norraVik.objects.NormalGroup;
import com.norraVik.objects.User;
import com.norraVik.objmgr.CCNotificationMgr;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.processPM.ChatMsgPM;
import com.norraVik.protocol.NsDiscussGroup;
import com.norraVik.protocol.NsFullNetChatRecord;
import com.norraVik.protocol.NsFullNetChatRecordCoGroupNew;
import com.norraVik.protocol.NsFullNetChatRecordFriendNew;
import com.norraVik.protocol.NsFullNetChatRecordNormalGroupNew;
import com.norraVik.protocol.NsMsgConfirm;
import com.norraVik.protocol.NsSendChat;
import com.norraVik.protocol.group.NsCoGroupMonitor;
import com.norraVik.protocol.group.NsDisGroupChangeTitle;
import com.norraVik.protocol.memorandum.NsAddMemoProtocol;
import com.norraVik.task.CCDownloadImageTask;
import com.norraVik.task.CCDownloadThumImageTask;
import com.norraVik.task.CCMuiltUploadPhotoTask;
import com.norraVik.task.CCUploadAudioTask;
import com.norraVik.task.OnDownloadImageTaskFinish;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

public class ChatMsgMgrBG {
    /**
     * Cache limit used by arrange(): once m_fullTable holds more lists than this, the extras are
     * evicted, so with 1 only the current conversation's list survives when another one is added.
     */
    public static final int CHAT_CACHE_SIZE = 1;
    /**
     * Number of messages read from the database when a conversation is opened and requested from
     * the server in roaming preloads; also the threshold at or above which
     * onFullNetChatRecordNumTimeRangeCallBack prunes the local message database.
     */
    public static final int INIT_MSG_NUM = 10;
    /**
     * Batch size of one history pull: the handler reads this many older messages from the
     * database, and a shorter result makes it ask the server for roaming history.
     */
    public static final int PULL_DOWN_MSG_NUM = 10;

    /**
     * Static so every caller of getLocalChatMsgTime shares it; it holds the last time handed out
     * and is what makes locally created messages strictly increasing in time.
     */
    private static int localChatMsgTime = 0;
    private CoService m_service = null;
    private CCDatabaseManager m_dbMgr = null;

    /**
     * Hash key of the conversation the front end has open; the empty string means none, and code
     * checks both null and "" before using it.
     */
    private String m_recentlyHashKey = "";
    /**
     * Hash key to cached ChatMsgList; order matters because arrange() sorts by last use, moves the
     * current key to the front and then removes entries from the end.
     */
    private HashList<String, ChatMsgList> m_fullTable = null;

    /**
     * Offline messages buffered by receiveMsg; finishReceiveOffLineMsg replays them once the batch
     * has arrived and then empties the list.
     */
    private LinkedList<ChatMsg> m_offLineMsg = null;
    /**
     * Keys of conversations that received offline messages; emptied after a non-empty roam is
     * merged and by clean() and reset().
     */
    private SetList<String> m_offLineObj = null;

    /**
     * Roamed messages buffered by receiveMsg; finishRoamMsg writes every buffered message under
     * the single hash key it is given, so the buffer is expected to hold one conversation at a
     * time.
     */
    private LinkedList<ChatMsg> m_roamMsg = null;
    /**
     * Hash key to a time recorded by fullRoamPreLoadWhenReceiveMsg;
     * onFullNetChatRecordNumTimeRangeCallBack reads it to prune only older messages instead of the
     * whole database, then removes the entry.
     */
    private Hashtable<String, Integer> m_msgPreLoad = null;
    /**
     * Resource file name to the messages that use it, keyed by fingerprint inside each entry;
     * filled and read through the public add/get/remove methods.
     */
    private Hashtable<String, HashList<String, ChatMsg>> m_msgResourceMap = null;

    /**
     * Conversations with unread messages, mapped to the unread count captured when
     * addNotReadObject ran; its size is the number of unread conversations and the sum of its
     * values is the total unread number.
     */
    private HashList<String, Integer> m_notReadObj = null;
    /**
     * Filled by putMsgNumInfo and emptied by clean() and reset().
     */
    private Hashtable<String, ObjMsgNumInfo> m_msgNumList = null;
    /**
     * Set once finishRoamMsg, finding no roamed messages, has refreshed the current conversation's
     * summary to the front end, so later empty roams skip that refresh;
     * clearCurrentChatObjectHashKey resets it for the next conversation.
     */
    private boolean m_isRefreshToFGWhenNoRoam = false;

    /**
     * Per-conversation unread count, first unread fingerprint and its time, used to answer
     * jump-to-first-unread requests and reset to zero after a jump succeeds.
     */
    private OfflineMsgInfo m_offlineMsgInfo = null;

    /**
     * Pending jump-to-first-unread request; checkRequestingJumpFirstUnreadMsg consumes it on entry
     * and re-arms it only while waiting for a network roam, so the merge and failure callbacks can
     * finish the request later.
     */
    private String m_hashkeyRequestingJumpFirstUnreadMsg = null;

    /**
     * Builds every container before registering the activity handlers, so a message arriving
     * through a handler finds all state initialised.
     */
    public ChatMsgMgrBG(CoService _service) {

        this.m_service = _service;
        this.m_fullTable = new HashList<String, ChatMsgList>();
        this.m_dbMgr = _service.getDatabaseManager();

        this.m_offLineMsg = new LinkedList<ChatMsg>();
        this.m_offLineObj = new SetList<String>();

        this.m_roamMsg = new LinkedList<ChatMsg>();
        this.m_msgPreLoad = new Hashtable<String, Integer>();
        this.m_msgResourceMap = new Hashtable<String, HashList<String, ChatMsg>>();

        this.m_msgNumList = new Hashtable<String, ObjMsgNumInfo>();

        this.m_notReadObj = new HashList<String, Integer>();

        this.m_offlineMsgInfo = new OfflineMsgInfo(this.m_service);

        this.registerActivityMsgHandlers();
    }

    /**
     * Makes a conversation current, creating an empty list at the front of the cache if none
     * exists and trimming the cache, then runs the roaming preload and sends the list to the front
     * end.
     */
    private void setCurrentChatObjectHashKey(String _hashKey) {
        // The key must be stored before arrange() runs, because arrange() keeps the list of
        // m_recentlyHashKey at the front and evicts the others.
        m_recentlyHashKey = _hashKey;

        CCobject _obj = m_service.getObjectManager().getObject(m_recentlyHashKey);

        ChatMsgList _chatList = m_fullTable.get(this.m_recentlyHashKey);
        if (_chatList == null) {
            _chatList = new ChatMsgList();
            m_fullTable.addFirst(m_recentlyHashKey, _chatList);
            // With CHAT_CACHE_SIZE 1, adding a second list gives one excess entry, so the
            // previously used conversation's list is evicted and the front end is told to drop it.
            this.arrange();
        }

        this.perpareMsgs(_obj, _chatList);

        CCLog.d("ChatMsgMgrBG, \u8bbe\u7f6e\u5f53\u524d\u804a\u5929\u5bf9\u8c61, hk=" + m_recentlyHashKey + ", name=" + _obj.getName() + ", notReadNum="
            + _obj.getNotReadMsgNum() + ", lastChat=" + _obj.getLastChat() + ", msgList=" + _chatList.getAllMsgNumber());
    }

    /**
     * When _needCleanData is true the cached list of the current conversation is dropped, so the
     * next enter reloads it from the database and repeats the preload; the key and the no-roam
     * refresh flag are reset in both cases.
     */
    private void clearCurrentChatObjectHashKey(boolean _needCleanData) {
        if (_needCleanData) {
            if (m_recentlyHashKey != null && m_recentlyHashKey.equals("") == false) {
                m_fullTable.remove(m_recentlyHashKey);
            }
        }
        m_recentlyHashKey = "";

        m_isRefreshToFGWhenNoRoam = false;
    }

    /**
     * Sends the unread count held in the offline info for the current conversation; when no
     * conversation is current nothing is sent.
     */
    private void notifyFGCurrentObjNotReadNum() {
        if (m_recentlyHashKey != null && m_recentlyHashKey.equals("") == false) {
            int _size = m_offlineMsgInfo.getNotReadNum(m_recentlyHashKey);
            ChatMsgPM _pm = ChatMsgPM.genCurrentObjUnreadMsgNum(_size);
            this.m_service.sendMessageToActivityProcess(_pm);
        }
    }

    /**
     * Sends a group monitoring start or stop request for group conversations; the hash key is
     * parsed into type and id, and types 1, 2 and 3 are looked up as normal, discussion and co
     * groups, while any other type sends nothing.
     */
    private void processGroupMonitoring(String _hk, boolean _isStart) {
        CCLog.d("ChatMsgMgrBG, processMonitoring, hk=" + (_hk == null ? "null" : _hk) + ", isStart=" + _isStart);

        if (_hk == null || _hk.equals("")) {
            return;
        }

        // parseHashKey yields {type, id}; a key it cannot parse ends the method without sending.
        int[] _typeAndIds = CCobject.parseHashKey(_hk);
        if (_typeAndIds == null) {
            return;
        }

        // 进入会话时总是发送; 退出会话时只对提示全部消息(102)的群发送
        boolean _needSend = false;
        // Example: leaving (isStart false) a co group whose hint flag is 102 still sends the stop
        // request, while leaving one with any other flag sends nothing; entering any of the three
        // group types sends.
        switch (_typeAndIds[0]) {
            case 2: {
                DisGroup _dis = m_service.getObjectManager().getDisGroup(_typeAndIds[1]);
                if (_isStart == true || _dis.getMsgHintFlag() == 102) {
                    _needSend = true;
                }
            }
                break;
            case 3: {
                CoGroup _co = m_service.getObjectManager().getCoGroup(_typeAndIds[1]);
                if (_isStart == true || _co.getMsgHintFlag() == 102) {
                    _needSend = true;
                }
            }
                break;

            case 1: {
                NormalGroup _nor = m_service.getObjectManager().getNormalGroup(_typeAndIds[1]);
                if (_isStart == true || _nor.getMsgHintFlag() == 102) {
                    _needSend = true;
                }
            }
                break;
        }

        if (_needSend == true) {
            NsCoGroupMonitor.sendNsOptMonitorGroup(m_service, _hk, _isStart);
        }
    }

    /**
     * Marks the current conversation read up to the last cached message and sends the server a
     * confirmation carrying that message's client and server times; with no last message nothing
     * is confirmed.
     */
    private void confirmMsgRead() {
        if (m_recentlyHashKey != "") {
            ChatMsgList _chatList = m_fullTable.get(m_recentlyHashKey);
            ChatMsg _lastMsg = _chatList.getLastMsg();

            if (_lastMsg != null) {
                CCobject _obj = m_service.getObjectManager().getObject(m_recentlyHashKey);
                _obj.setMsgAlreadyRead(_chatList, _lastMsg.getServerTime());

                NsMsgConfirm.sendNsMsgConfirm(m_service, _obj.getHashKey(), _lastMsg.getClientTime(), _lastMsg.getServerTime());
            }
        }
    }

    /**
     * Confirms a conversation that need not be cached: reads up to 10 of its newest stored
     * messages into a throwaway list only to find the last one to mark read, while the network
     * confirmation is sent in every case using the object's last time for both times.
     */
    public void confirmMsgRead(String _hashKey) {
        CCobject _obj = m_service.getObjectManager().getObject(_hashKey);
        ChatMsgList _chatMsgList = new ChatMsgList();
        MsgDB _msgDB = m_dbMgr.getMsgDB(_obj.getHashKey());
        if (_msgDB != null) {
            _msgDB.readMsgBeforeCurrentTime(m_service, _chatMsgList, 10);
            ChatMsg _lastMsg = _chatMsgList.getLastMsg();

            if (_lastMsg != null) {
                _obj.setMsgAlreadyRead(_chatMsgList, _lastMsg.getServerTime());

            }
        }
        NsMsgConfirm.sendNsMsgConfirm(m_service, _obj.getHashKey(), _obj.getLastTime(), _obj.getLastTime());
    }

    /**
     * Evicts least recently used lists once the cache exceeds CHAT_CACHE_SIZE, keeping the current
     * conversation first, and tells the front end which keys it removed in one SUB_DEL_CHAT
     * message.
     */
    private void arrange() {
        // Example: three cached lists and a limit of 1 give _delNum 2, so the last two keys after
        // sorting are removed and written at indexes 0 and 1 of the delete message.
        int _delNum = m_fullTable.size() - CHAT_CACHE_SIZE;

        if (_delNum > 0) {
            m_fullTable.sortByValue(new OnHashListSortByObject<ChatMsgList>() {

                @Override
                public int compare(ChatMsgList arg0, ChatMsgList arg1) {
                    // Returns -1 when arg0 was used more recently, which sorts the table newest
                    // first so the tail holds the oldest lists.
                    return arg0.getLastUseTime() > arg1.getLastUseTime() ? -1 : (arg0.getLastUseTime() < arg1.getLastUseTime() ? 1 : 0);
                }
            });

            // Re-adding the current key at the front protects it from eviction even when its last
            // use time is older than another list's.
            if (m_recentlyHashKey != null && m_recentlyHashKey.equals("") == false) {
                ChatMsgList _list = m_fullTable.get(this.m_recentlyHashKey);
                m_fullTable.addFirst(this.m_recentlyHashKey, _list);
            }
            // 发送到前台, 通知删除这些Key所包含的数据
            ChatMsgPM _pm = ChatMsgPM.genProcessMsg(ChatMsgPM.SUB_DEL_CHAT);
            int _index = 0;
            while (_delNum > 0) {
                _pm.setDeleteHashKey(_index, m_fullTable.lastKey());
                m_fullTable.removeLast();
                --_delNum;
                ++_index;
            }

            this.m_service.sendMessageToActivityProcess(_pm);

            // Hints the runtime to collect the dropped message lists.
            System.gc();
        }
    }

    /**
     * Replays buffered offline messages through receiveMsg inside one database transaction,
     * without notifying the front end per message, then empties the buffer.
     */
    public void finishReceiveOffLineMsg() {
        int _size = m_offLineMsg.size();
        if (_size == 0) {
            return;
        }

        CCLog.i("\u7edf\u4e00\u5904\u7406\u79bb\u7ebf\u6d88\u606f num= " + _size);

        m_dbMgr.beginTransaction(true);
        for (ChatMsg _msg : m_offLineMsg) {
            // Clearing the offline flag sends each message down receiveMsg's live path; left set,
            // receiveMsg would append it to m_offLineMsg during this iteration, which the list's
            // iterator rejects with ConcurrentModificationException.
            _msg.setIsOffLine(false);
            _msg.setNeedPreRoam(false);
            receiveMsg(_msg, false);
        }
        m_dbMgr.endTransaction();
        m_offLineMsg.clear();
    }

    /**
     * Completes a roaming request for one conversation. With nothing roamed it refreshes the
     * current conversation's summary from its cached last message once; otherwise it stores every
     * roamed message in one transaction, merges them into the cache and notifies the front end.
     */
    public void finishRoamMsg(String _hashKey) {
        if (m_roamMsg.size() == 0) {
            CCLog.i("ChatMsgMgrBG, \u5b8c\u6210\u6d88\u606f\u6f2b\u6e38, size=0, hk=" + _hashKey + ", curHK=" + m_recentlyHashKey + ", isRefresh="
                + m_isRefreshToFGWhenNoRoam);

            if (m_isRefreshToFGWhenNoRoam == false) {
                if (_hashKey != null && _hashKey.equals(m_recentlyHashKey) == true) {
                    CCobject _obj = m_service.getObjectManager().getObject(_hashKey);

                    ChatMsgList _tmpList = m_fullTable.get(_hashKey);
                    if (_tmpList != null) {
                        ChatMsg _lastMsg = _tmpList.getLastMsg();
                        CCLog.i("ChatMsgMgrBG, \u5b8c\u6210\u6d88\u606f\u6f2b\u6e38_step0, size=0, lastMsg=" + _lastMsg + ", objTime="
                            + CCClock.getTime(_obj.getLastTime(), "yyyy-MM-dd,HH:mm:ss") + ", chatMsgTime="
                            + (_lastMsg == null ? "-1" : CCClock.getTime(_lastMsg.getServerTime(), "yyyy-MM-dd,HH:mm:ss")));

                        // The summary is taken from the cached last message only when that message
                        // is at least as new as the object's last time; an equal time also
                        // refreshes it.
                        if (_lastMsg != null && _obj.getLastTime() <= _lastMsg.getServerTime()) {
                            _lastMsg.parseData();
                            _obj.setLastChat(_lastMsg.getParseMsgData().getOriginalStrDisplay(m_service));
                            m_service.getObjectManager().replaceObject(_hashKey);
                        }
                    }
                    m_service.sendMsgToActivityUpdateCCObjectData(_obj);
                    m_isRefreshToFGWhenNoRoam = true;
                }
            }
        } else {
            CCLog.i("CharMsgMgrBG, \u5b8c\u6210\u6d88\u606f\u6f2b\u6e38, num=" + m_roamMsg.size());

            ChatMsgList _tmpChatList = new ChatMsgList();
            m_dbMgr.beginTransaction(true);
            for (ChatMsg _msg : m_roamMsg) {
                _msg.parseData();
                // For image messages the previously stored copy with the same fingerprint lends
                // its old fingerprint, so replacing the row keeps the value that
                // getMsgByOldFingerPrint lookups in quote, resend and forward rely on.
                if (_msg.getParseMsgData().getImgFnArray() != null) {
                    ChatMsg _dbMsg = m_dbMgr.getMsgDB(_hashKey).getMsgByFingerPrint(this.m_service, _msg.getFingerprint());
                    if (_dbMsg != null) {
                        String _oldfp = _dbMsg.getOldFingerprint();
                        if (_oldfp != null && !_oldfp.equals("")) {
                            _msg.setOldFingerprint(_oldfp);
                        }
                    }
                }
                // Roamed messages addressed to this id also get a generated confirmation message,
                // stored and merged alongside the original; see getFeedbackConfirmMsg for its
                // fields.
                if (_msg.getRecID() == 694038984) {
                    ChatMsg _updatedMsg = getFeedbackConfirmMsg(_msg);
                    _updatedMsg.parseData();
                    m_dbMgr.getMsgDB(_hashKey).replace(_updatedMsg);
                    _tmpChatList.addMsg(_updatedMsg);
                }

                m_dbMgr.getMsgDB(_hashKey).replace(_msg);
                _tmpChatList.addMsg(_msg);
            }

            m_dbMgr.endTransaction();

            m_roamMsg.clear();

            // Merging also reports history loading finished and retries a pending
            // jump-to-first-unread without network access.
            megreChatMsgList(_hashKey, _tmpChatList);

            m_offLineObj.removeAll();
        }
    }

    /**
     * Tells the front end history loading has ended and settles a pending jump request from local
     * data only, so a failed roam cannot trigger another network request for it.
     */
    public void returnRoamMsgFail(String _hashKey) {
        // 从漫游返回后跳入这里，更新前台加载状态
        this.m_service.sendMessageToActivityProcess(ChatMsgPM.genGetHistoryChatsFins(_hashKey));

        this.checkRequestingJumpFirstUnreadMsg(false);
    }

    /**
     * Answers a pending jump-to-first-unread request. It replies with an error when the key is no
     * longer current or not cached, with no-unread when the count is zero, otherwise it locates
     * the first unread message in memory, the database or, when _isGetDataFromNet is true, the
     * server, and sends the jump; the extra parameter is 0 here and 1 for the unsent-message jump.
     */
    public void checkRequestingJumpFirstUnreadMsg(boolean _isGetDataFromNet) {
        int _jumpToSpecificMsgExtraParam = 0;
        if (m_hashkeyRequestingJumpFirstUnreadMsg != null) {
            String _hashkey = m_hashkeyRequestingJumpFirstUnreadMsg;
            // The request is consumed before any work so each request is answered once; it is
            // re-armed only when a network roam is started below.
            m_hashkeyRequestingJumpFirstUnreadMsg = null;

            if (m_recentlyHashKey != null && m_recentlyHashKey.equals(_hashkey) == true) {
                ChatMsgList _list = m_fullTable.get(_hashkey);
                if (_list == null) {
                    CCLog.d("ChatMsgMgrBG, \u68c0\u6d4b\u8df3\u8f6c\u7b2c\u4e00\u6761\u672a\u8bfb\u6761\u4ef6, ChatMsgList\u4e3a\u7a7a");
                    ChatMsgPM _ret = ChatMsgPM.genJumpToSpecificMsg(_hashkey, "", ChatMsgPM.TYPE_ERROR_HASHKEY, _jumpToSpecificMsgExtraParam);
                    this.m_service.sendMessageToActivityProcess(_ret);
                } else {
                    int _notReadNum = m_offlineMsgInfo.getNotReadNum(_hashkey);
                    if (_notReadNum <= 0) {
                        CCLog.d("ChatMsgMgrBG, \u68c0\u6d4b\u8df3\u8f6c\u7b2c\u4e00\u6761\u672a\u8bfb\u6761\u4ef6, notReadNum\u5c0f\u4e8e\u7b49\u4e8e0");
                        ChatMsgPM _ret = ChatMsgPM.genJumpToSpecificMsg(_hashkey, "", ChatMsgPM.TYPE_NO_NOT_READ_MSG, _jumpToSpecificMsgExtraParam);
                        this.m_service.sendMessageToActivityProcess(_ret);
                    } else {
                        String _fingerprint = m_offlineMsgInfo.getNotReadFingerprint(_hashkey);
                        // First choice: the first unread fingerprint recorded in the offline info;
                        // if the cached list already holds it, the jump can be sent without
                        // reading anything.
                        if (_fingerprint != null && _list.isContainMsg(_fingerprint) == true) {
                            CCLog.d("ChatMsgMgrBG, \u68c0\u6d4b\u8df3\u8f6c\u7b2c\u4e00\u6761\u672a\u8bfb\u6761\u4ef6, Offline\u4e2d\u5305\u542bFP,\u5185\u5b58\u4e2d\u6709\u8be5\u6761\u6d88\u606f, fp=" + _fingerprint);
                            // 内存中有该条消息
                            ChatMsgPM _ret = ChatMsgPM.genJumpToSpecificMsg(_hashkey, _fingerprint, ChatMsgPM.TYPE_NORMAL_JUMP, _jumpToSpecificMsgExtraParam);
                            this.m_service.sendMessageToActivityProcess(_ret);

                            // After a successful jump the conversation's unread info is reset to
                            // zero with no fingerprint, using the end-of-world time.
                            this.m_offlineMsgInfo.setNotReadNum(this.m_recentlyHashKey, 0, null, CCClock.getTimeEndOfWorld());
                        } else if (_fingerprint != null && _list.isContainMsg(_fingerprint) == false) {
                            // 从数据库中读取到当前消息列表中
                            int _time = m_offlineMsgInfo.getNotReadMsgTime(_hashkey);
                            // Reads every stored message from the first unread time up to
                            // CCClock.getTimeEndOfWorld into the cached list, then resends the
                            // whole list before the jump so the target is present in the front
                            // end.
                            m_dbMgr.getMsgDB(_hashkey).readMsgBetweenTimeToTime(m_service, _list, _time, CCClock.getTimeEndOfWorld());
                            CCLog.d("ChatMsgMgrBG, \u68c0\u6d4b\u8df3\u8f6c\u7b2c\u4e00\u6761\u672a\u8bfb\u6761\u4ef6, Offline\u4e2d\u5305\u542bFP,\u6570\u636e\u5e93\u4e2d\u6709\u8be5\u6761\u6d88\u606f, fp=" + _fingerprint);

                            ChatMsgPM _pmUpdate = _list.generateChatMsgPM(_hashkey);
                            this.m_service.sendMessageToActivityProcess(_pmUpdate);

                            ChatMsgPM _ret = ChatMsgPM.genJumpToSpecificMsg(_hashkey, _fingerprint, ChatMsgPM.TYPE_NORMAL_JUMP, _jumpToSpecificMsgExtraParam);
                            this.m_service.sendMessageToActivityProcess(_ret);

                            this.m_offlineMsgInfo.setNotReadNum(this.m_recentlyHashKey, 0, null, CCClock.getTimeEndOfWorld());
                        } else {
                            // Without a recorded fingerprint the unread count is used as a
                            // position in the list; for example 5 unread messages look up the
                            // fingerprint at position 5.
                            _fingerprint = _list.getMsgFingerprintByPos(_notReadNum);
                            if (_fingerprint != null) {
                                CCLog.d("ChatMsgMgrBG, \u68c0\u6d4b\u8df3\u8f6c\u7b2c\u4e00\u6761\u672a\u8bfb\u6761\u4ef6, \u5185\u5b58\u4e2d\u6709\u8be5\u6761\u6d88\u606f, fp=" + _fingerprint);
                                ChatMsgPM _ret = ChatMsgPM.genJumpToSpecificMsg(_hashkey, _fingerprint, ChatMsgPM.TYPE_NORMAL_JUMP, _jumpToSpecificMsgExtraParam);
                                this.m_service.sendMessageToActivityProcess(_ret);
                                this.m_offlineMsgInfo.setNotReadNum(this.m_recentlyHashKey, 0, null, CCClock.getTimeEndOfWorld());
                            } else {
                                // 从数据库中读取到当前消息列表中
                                m_dbMgr.getMsgDB(_hashkey).readMsgBeforeCurrentTime(m_service, _list, _notReadNum);
                                _fingerprint = _list.getMsgFingerprintByPos(_notReadNum);
                                if (_fingerprint != null) {
                                    CCLog.d("ChatMsgMgrBG, \u68c0\u6d4b\u8df3\u8f6c\u7b2c\u4e00\u6761\u672a\u8bfb\u6761\u4ef6, \u6570\u636e\u5e93\u4e2d\u6709\u8be5\u6761\u6d88\u606f, fp=" + _fingerprint);

                                    ChatMsgPM _pmUpdate = _list.generateChatMsgPM(_hashkey);
                                    this.m_service.sendMessageToActivityProcess(_pmUpdate);

                                    ChatMsgPM _ret = ChatMsgPM.genJumpToSpecificMsg(_hashkey, _fingerprint, ChatMsgPM.TYPE_NORMAL_JUMP, _jumpToSpecificMsgExtraParam);
                                    this.m_service.sendMessageToActivityProcess(_ret);
                                    this.m_offlineMsgInfo.setNotReadNum(this.m_recentlyHashKey, 0, null, CCClock.getTimeEndOfWorld());
                                } else if (_isGetDataFromNet == true) {
                                    CCLog.d("ChatMsgMgrBG, \u68c0\u6d4b\u8df3\u8f6c\u7b2c\u4e00\u6761\u672a\u8bfb\u6761\u4ef6, \u5411\u7f51\u7edc\u8bf7\u6c42\u6d88\u606f\u6f2b\u6e38...");

                                    // Re-arming the key lets the roam result reach this method
                                    // again through megreChatMsgList or returnRoamMsgFail; both
                                    // pass false, so the retry cannot start a second network
                                    // request.
                                    m_hashkeyRequestingJumpFirstUnreadMsg = _hashkey;

                                    // Asks for _notReadNum messages starting from
                                    // Integer.MAX_VALUE, passing the server ids already held so
                                    // those are not sent again.
                                    NsFullNetChatRecord.sendNsFullNetChatRecordNew(m_service, Integer.MAX_VALUE, _hashkey, _notReadNum,
                                        _list.getMsgServerIds());
                                } else {
                                    CCLog.d("ChatMsgMgrBG, \u68c0\u6d4b\u8df3\u8f6c\u7b2c\u4e00\u6761\u672a\u8bfb\u6761\u4ef6, \u672c\u5730\u627e\u4e0d\u5230+\u4e0d\u8bf7\u6c42\u7f51\u7edc");
                                    ChatMsgPM _ret = ChatMsgPM.genJumpToSpecificMsg(_hashkey, "", ChatMsgPM.TYPE_LOAD_MSG_FAIL, _jumpToSpecificMsgExtraParam);
                                    this.m_service.sendMessageToActivityProcess(_ret);
                                }
                            }
                        }
                    }
                }
            } else {
                CCLog.d("ChatMsgMgrBG, \u68c0\u6d4b\u8df3\u8f6c\u7b2c\u4e00\u6761\u672a\u8bfb\u6761\u4ef6, hk\u4e0d\u5339\u914d, old=" + _hashkey + ", new=" + (m_recentlyHashKey == null ? "null" : m_recentlyHashKey));
                ChatMsgPM _ret = ChatMsgPM.genJumpToSpecificMsg(_hashkey, "", ChatMsgPM.TYPE_ERROR_HASHKEY, _jumpToSpecificMsgExtraParam);
                this.m_service.sendMessageToActivityProcess(_ret);
            }
        }
    }

    /**
     * Finds the send-failed message closest to and earlier than the first visible message time and
     * jumps to it. Records whose message no longer exists are deleted and the search repeats; when
     * none remains the front end gets an updated unsent count and a no-unsent reply.
     */
    private void checkRequestingJumpFirstUnsendMsg(String _hashkey, int _firstVisTime) {
        int _jumpToSpecificMsgExtraParam = 1;
        if (m_recentlyHashKey != null && m_recentlyHashKey.equals(_hashkey) == true) {
            ChatMsgList _list = m_fullTable.get(_hashkey);
            if (_list != null) {
                SendFailMsgInfoDB _infoDB = this.m_service.getDatabaseManager().getSendFailMsgInfoDB();
                // The loop ends because each pass either breaks or deletes one stale record,
                // shrinking the set the next lookup searches.
                while (true) {
                    SendFailMsgInfoDB.SendFailMsgInfo _info = _infoDB.readOneMsgClosestAndSmaller(_hashkey, _firstVisTime);
                    if (_info == null) {
                        CCLog.d("ChatMsgMgrBG, \u68c0\u6d4b\u8df3\u8f6c\u7b2c\u4e00\u6761\u53d1\u9001\u5931\u8d25\u6d88\u606f\u6761\u4ef6, \u4fe1\u606f\u6570\u636e\u5e93\u4e2d\u65e0\u7b26\u5408\u6761\u4ef6\u7684\u6d88\u606f");
                        notifyFGRefreshUnSendMsgNum(this.m_recentlyHashKey);

                        ChatMsgPM _ret = ChatMsgPM.genJumpToSpecificMsg(_hashkey, "", ChatMsgPM.TYPE_NO_NOT_SEND_MSG, _jumpToSpecificMsgExtraParam);
                        this.m_service.sendMessageToActivityProcess(_ret);
                        break;
                    } else {
                        MsgDB _msgDB = m_dbMgr.getMsgDB(_hashkey);
                        ChatMsg _msg = _msgDB.getMsgByFingerPrint(m_service, _info.m_fingerPrint);
                        if (_msg == null) {
                            CCLog.d("ChatMsgMgrBG, \u68c0\u6d4b\u8df3\u8f6c\u7b2c\u4e00\u6761\u53d1\u9001\u5931\u8d25\u6d88\u606f\u6761\u4ef6, \u6d88\u606f\u6570\u636e\u5e93\u4e2d\u65e0\u7b26\u5408\u6761\u4ef6\u7684\u6d88\u606f, fp=" + _info.m_fingerPrint + ", time="
                                + CCClock.getTime(_info.m_time, "yyyy-MM-dd hh:mm:ss"));
                            // A stale record is deleted by fingerprint, while the found record
                            // below is deleted by its time.
                            _infoDB.delete(_info.m_fingerPrint);
                            continue;
                        } else {
                            CCLog.d("ChatMsgMgrBG, \u68c0\u6d4b\u8df3\u8f6c\u7b2c\u4e00\u6761\u53d1\u9001\u5931\u8d25\u6d88\u606f\u6761\u4ef6, \u901a\u77e5\u524d\u53f0\u6d88\u606f\u8df3\u8f6c, fp=" + _info.m_fingerPrint);
                            _infoDB.delete(_info.m_time);

                            // Loads every stored message from the failed message's time up to now
                            // into the cached list and resends it, so the jump target is present
                            // in the front end.
                            _msgDB.readAllInTimeRange(m_service, _list, _info.m_time, CCClock.getCurrentTime());
                            ChatMsgPM _chatRet = _list.generateChatMsgPM(_hashkey);
                            this.m_service.sendMessageToActivityProcess(_chatRet);

                            notifyFGRefreshUnSendMsgNum(this.m_recentlyHashKey);

                            ChatMsgPM _ret = ChatMsgPM.genJumpToSpecificMsg(_hashkey, _info.m_fingerPrint, ChatMsgPM.TYPE_NORMAL_JUMP, _jumpToSpecificMsgExtraParam);
                            this.m_service.sendMessageToActivityProcess(_ret);
                            break;
                        }
                    }
                }
            } else {
                CCLog.d("ChatMsgMgrBG, \u68c0\u6d4b\u8df3\u8f6c\u7b2c\u4e00\u6761\u53d1\u9001\u5931\u8d25\u6d88\u606f\u6761\u4ef6, ChatMsgList\u4e3a\u7a7a");
                ChatMsgPM _ret = ChatMsgPM.genJumpToSpecificMsg(_hashkey, "", ChatMsgPM.TYPE_ERROR_HASHKEY, _jumpToSpecificMsgExtraParam);
                this.m_service.sendMessageToActivityProcess(_ret);
            }
        } else {
            CCLog.d("ChatMsgMgrBG, \u68c0\u6d4b\u8df3\u8f6c\u7b2c\u4e00\u6761\u53d1\u9001\u5931\u8d25\u6d88\u606f\u6761\u4ef6, hk\u4e0d\u5339\u914d, old=" + _hashkey + ", new=" + (m_recentlyHashKey == null ? "null" : m_recentlyHashKey));
            ChatMsgPM _ret = ChatMsgPM.genJumpToSpecificMsg(_hashkey, "", ChatMsgPM.TYPE_ERROR_HASHKEY, _jumpToSpecificMsgExtraParam);
            this.m_service.sendMessageToActivityProcess(_ret);
        }
    }

    /**
     * Reports how many send-failed records the conversation has and the time of the last one in
     * the list; an empty list reports count 0 and time -1, for example three records report 3 and
     * the third record's time.
     */
    private void notifyFGRefreshUnSendMsgNum(String _hashkey) {
        if (_hashkey != null) {
            List<SendFailMsgInfoDB.SendFailMsgInfo> _infoList = this.m_service.getDatabaseManager().getSendFailMsgInfoDB().readAllMsgInfoByHashkey(_hashkey);
            int _lastSendFailMsgTime = -1;
            if (_infoList.size() != 0) {
                _lastSendFailMsgTime = _infoList.get(_infoList.size() - 1).m_time;
            }

            ChatMsgPM _ret2 = ChatMsgPM.genCurrentObjUnsendMsgTime(_lastSendFailMsgTime, _infoList.size());
            this.m_service.sendMessageToActivityProcess(_ret2);
        }
    }

    /**
     * Merges a batch of older or roamed messages into the cached list, advances the conversation's
     * last time and summary when the batch's last message is at least as new, sends the batch
     * marked as history, reports loading finished and retries a pending jump without network.
     * Shown callers pass only non-empty batches, since the last message is read without a null
     * check.
     */
    private void megreChatMsgList(String _hashKey, ChatMsgList _tmpChatList) {
        ChatMsgList _chatList = m_fullTable.get(_hashKey);
        if (_chatList != null) {
            // Nothing happens when the conversation is not cached, not even the loading-finished
            // message.
            _chatList.megreChatMsgList(_tmpChatList);

            // 更新recently.
            ChatMsg _msg = _tmpChatList.getLastMsg();
            CCobject _obj = m_service.getObjectManager().getObject(_hashKey);

            int _latTime = _msg.getServerTime();
            CCLog.i("ChatMsgMgrBG, mergeChatList, objLastTime=" + CCClock.getTime(_obj.getLastTime(), "yyyy-MM-dd,HH:mm:ss") + ", msgLastTime="
                + CCClock.getTime(_latTime, "yyy-MM-dd,HH:mm:ss") + ", lastChat=" + _msg.getParseMsgData().getOriginalStrDisplay(m_service));
            if (_obj.getLastTime() <= _latTime) {
                _obj.setLastTime(_latTime);
                _obj.setLastChat(_msg.getParseMsgData().getOriginalStrDisplay(m_service));
                m_service.getObjectManager().replaceObject(_hashKey);

                m_service.sendMsgToActivityUpdateCCObjectData(_obj);
            }

            ChatMsgPM _pms = _tmpChatList.generateChatMsgPM(_hashKey);
            if (_pms != null) {
                // The history flag lets the front end treat the batch as older messages rather
                // than new arrivals.
                _pms.setIsHistory(true);
                m_service.sendMessageToActivityProcess(_pms);
            }

            this.m_service.sendMessageToActivityProcess(ChatMsgPM.genGetHistoryChatsFins(_hashKey));

            this.checkRequestingJumpFirstUnreadMsg(false);
        }
    }

    /**
     * Central entry for every message, incoming or locally created. It derives the conversation
     * key, then buffers offline and roaming messages for later batch handling, or for live
     * messages stores them, updates the conversation summary, unread counts and notifications, and
     * appends them to a cached list.
     */
    public void receiveMsg(ChatMsg _msg, boolean _needNotifyFront) {
        int _type = _msg.getRecType();
        int _userID = m_service.getLSParser().m_userID;
        CCObjectManager _tmgr = m_service.getObjectManager();

        int _id;
        // Example for one-to-one chats (type 0): with the user as 100, a message from 100 to 200
        // and one from 200 to 100 both resolve to id 200, so both land under key (0, 200); group
        // messages use the recipient id, the group.
        if (_type == 0) {
            _id = _msg.getSendID();
            if (_id == _userID) {
                _id = _msg.getRecID();
            }
        } else {
            _id = _msg.getRecID();
        }
        boolean _isSelfSend = (_msg.getSendID() == _userID) ? true : false;

        String _hashKey = CCobject.makeHashKey(_msg.getRecType(), _id);
        // Roamed messages are parsed later in finishRoamMsg; all others are parsed here.
        if (_msg.isRoam() == false) {
            _msg.parseData();
        }

        // Offline messages are only buffered and move the conversation's time in the recently
        // list, except messages marked as not to notify; storing and counting wait until
        // finishReceiveOffLineMsg replays them with the offline flag cleared.
        if (_msg.isOffLine() == true) {
            m_offLineMsg.add(_msg);
            _msg.setNeedPreRoam(false);
            m_offLineObj.putBack(_hashKey);

            _msg.parseData();
            // 系统通知消息不更新
            if (_msg.isUnnotifyMsg() == false) {
                _tmgr.getRecentlyListBG().putRecentlyObject(_hashKey, _msg.getServerTime(), false, false);
            }

        } else if (_msg.isRoam() == true) { // 漫游下来的消息
            m_roamMsg.add(_msg);
            _msg.setNeedPreRoam(false);
        } else {
            CCobject _obj = _tmgr.getObject(_hashKey);
            int _lastTime = _msg.getServerTime();

            // 讨论组不预加载
            if (_msg.isNeedPreRoam() == true) {
                if (_obj.getType() == 2) {
                    _msg.setNeedPreRoam(false);
                }
            }

            boolean _isCurrentHashKey = _hashKey.equals(m_recentlyHashKey);

            // 当前会话的消息和不提示的消息直接标记为已读
            if (_isCurrentHashKey || _msg.isUnnotifyMsg()) {
                _msg.setIsRead(true);
            }

            // The key's id must equal the message's recipient or sender; for example key id 200
            // with recipient 300 and sender 400 is logged and neither stored nor added to the
            // cached list, although the unread and summary steps below still run.
            int tmpId = CCobject.parseHashKeyID(_hashKey);
            // 过滤串号问题
            if (tmpId != _msg.getRecID() && tmpId != _msg.getSendID()) {
                CCLog.e("receiveMsg \u5199\u5165\u6570\u636e\u5e93  \u5931\u8d25 \u51fa\u73b0\u4e32\u53f7\u95ee\u9898" + _hashKey);
            } else {
                m_dbMgr.getMsgDB(_hashKey).replace(_msg);
                CCLog.d("receiveMsg \u5199\u5165\u6570\u636e\u5e93 " + _hashKey + " / serverID = " + _msg.getMsgServiceId());
            }

            boolean isNewMsg = false;
            // Only messages newer than the conversation's last time update the summary, send a
            // read confirmation and bump the recently list; an older late-arriving message is
            // stored without moving the conversation.
            if (_lastTime > _obj.getLastTime()) {
                isNewMsg = true;

                // 消息的serverTime大于会话的serverTime
                setLastChat(_obj, _msg, _lastTime);

                // 此消息来自当前会话,发送服务器确认消息
                if (_isCurrentHashKey && m_service.isAppFront()) {
                    // The server is told the message was read only when its conversation is open
                    // and the app is in the foreground.
                    NsMsgConfirm.sendNsMsgConfirm(m_service, _hashKey, _msg.getClientTime(), _lastTime);
                }

                _tmgr.getRecentlyListBG().putRecentlyObject(_hashKey, _lastTime, true, _needNotifyFront);
                CCLog.i("\u901a\u77e5\u524d\u53f0\u66f4\u65b0\u6700\u8fd1\u8054\u7cfb\u4eba " + _hashKey);
            }

            // Unread accounting covers unread messages not sent by the user; messages of the open
            // conversation and not-to-notify messages were marked read above and skip it.
            if (_msg.isRead() == false) {
                if (_isSelfSend == false) {
                    _obj.putNotReadMsgNum(_msg.getFingerprint());

                    // The offline info keeps the latest unread fingerprint and server time, which
                    // checkRequestingJumpFirstUnreadMsg later uses to find the first unread
                    // message.
                    m_offlineMsgInfo.setNotReadNum(_hashKey, _obj.getNotReadMsgNum(), _msg.getFingerprint(), _msg.getServerTime());

                    addNotReadObject(_obj);

                    // A notification needs the service to be ready and the user's hint setting on;
                    // vibration or sound is tried only while the state machine is in state 3.
                    if (this.m_service.isReadyToShowMsgNotify() && this.m_service.getSettingData().m_msgshowHint == true) {
                        CCNotificationMgr.showReceiveMsgNotify(m_service, _obj, getNotReadObjectNum(), getTotalNotReadNum());

                        if (this.m_service.getCCStateMachine().getCurrentState() == 3) {
                            this.m_service.tryingVoiceVibrate();
                        }
                    }

                    // The total unread number is pushed only for a new message and when the caller
                    // asked for front-end notification, which the offline replay does not.
                    if (isNewMsg && _needNotifyFront) {
                        notifyTotalNotReadNum();
                    }
                }
            }

            // 当前消息列表中是否有该会话
            boolean _isContainKey = m_fullTable.containsKey(_hashKey);
            // Only a cached conversation receives the message in memory, and only the open one
            // gets a single-message insert sent to the front end.
            if (_isContainKey == true) {
                _msg.parseData();
                ChatMsgList _tmp = m_fullTable.get(_hashKey);
                // 过滤串号问题
                if (tmpId != _msg.getRecID() && tmpId != _msg.getSendID()) {
                    CCLog.d("receiveMsg, \u6d88\u606f\u52a0\u5165ChatMsgList\u5931\u8d25\uff0cmsgID=" + _msg.getRecID() + " " + _msg.getSendID() + " tmpID=" + tmpId);
                } else {
                    _tmp.addMsg(_msg);
                    CCLog.d("receiveMsg, \u6d88\u606f\u52a0\u5165ChatMsgList, hashkey=" + _hashKey);
                }

                if (m_recentlyHashKey != null && m_recentlyHashKey.equals(_hashKey) == true) {
                    ChatMsgPM _pm = ChatMsgPM.genProcessMsg(ChatMsgPM.SUB_INSERT_CHAT);
                    _pm.setChatObjectHashKey(_hashKey);
                    _pm.startSetGroup(0, _msg.getGroupKey());
                    _pm.setCurrentGroupMsgNum(1);
                    _pm.setChatMsg(0, _msg);
                    _pm.endGroup();

                    m_service.sendMessageToActivityProcess(_pm);
                }
            }
        }
    }

    /**
     * Same as receiveMsg with front-end notification enabled.
     */
    public void receiveMsg(ChatMsg msg) {
        this.receiveMsg(msg, true);
    }

    /**
     * Re-checks that the message is newer, then sets the conversation's last time, summary text
     * and last message; the change is persisted for co groups (type 3) and friends (type 0) only,
     * other types change in memory.
     */
    private void setLastChat(CCobject obj, ChatMsg _msg, int lastTime) {
        if (lastTime > obj.getLastTime()) {
            _msg.parseData();

            obj.setLastTime(lastTime);
            obj.setLastChat(_msg.getParseMsgData().getOriginalStrDisplay(this.m_service));
            obj.setLastMsg(_msg, true);
            if (obj.getType() == 3) {
                m_dbMgr.getCoGroupDB().replace(this.m_service.getObjectManager(), obj.getID());
            } else if (obj.getType() == 0) {
                m_dbMgr.getFriendDB().replace(this.m_service.getObjectManager(), obj.getID());
            }
        }
    }

    /**
     * Sends the sum of m_notReadObj's counts to the front end.
     */
    public void notifyTotalNotReadNum() {
        ChatMsgPM _pm = ChatMsgPM.genTotalUnreadMsgNum(this.getTotalNotReadNum());
        m_service.sendMessageToActivityProcess(_pm);
    }

    /**
     * Builds the same total-unread message as notifyTotalNotReadNum but returns it for the caller
     * to send.
     */
    public ChatMsgPM getNotifyTotalNotReadNum() {
        return ChatMsgPM.genTotalUnreadMsgNum(this.getTotalNotReadNum());
    }

    /**
     * Tops up a list holding fewer than INIT_MSG_NUM messages by reading the 10 newest stored
     * messages and resending the whole list; a list with 10 or more is left alone and nothing is
     * sent.
     */
    private void readMsgFromDBAndNotify(CCobject _obj, ChatMsgList _chatList) {
        if (_chatList.getAllMsgNumber() < INIT_MSG_NUM) {
            long _st = System.currentTimeMillis();
            m_dbMgr.getMsgDB(_obj.getHashKey()).readMsgBeforeCurrentTime(m_service, _chatList, INIT_MSG_NUM);
            CCLog.e("readMsgFromDB time " + (System.currentTimeMillis() - _st) + " ms");

            ChatMsgPM _pms = _chatList.generateChatMsgPM(_obj.getHashKey());
            if (_pms != null) {
                m_service.sendMessageToActivityProcess(_pms);
            }
        }
    }

    /**
     * Runs the roaming preload and then sends the list to the front end, so when the preload
     * already sent it from the database the front end receives the list twice.
     */
    private void perpareMsgs(CCobject _obj, ChatMsgList _chatList) {
        this.fullRoamPreLoad(_obj, _chatList);

        ChatMsgPM _pms = _chatList.generateChatMsgPM(_obj.getHashKey());
        if (_pms != null) {
            m_service.sendMessageToActivityProcess(_pms);
        }
    }

    /**
     * Roaming preload triggered by an incoming message, skipped unless the conversation was last
     * visited no later than the previous login. A service id of 0 ends through finishRoamMsg
     * instead of a server request; with stored messages the message time is also recorded in
     * m_msgPreLoad for pruning in the count callback.
     */
    private void fullRoamPreLoadWhenReceiveMsg(CCobject _obj, int _time, int _serviceId) {
        int _lastLoginTime = m_service.getObjectManager().getLoginData().getLastLoginTime();
        CCLog.i("\u6536\u5230\u6d88\u606f\u65f6\u9884\u52a0\u8f7d\u5168\u6f2b\u6e38\u6d88\u606f: " + _lastLoginTime);
        if (_obj.getLastVisitTime() <= _lastLoginTime) {
            ChatMsg _newestMsgInDB = m_dbMgr.getMsgDB(_obj.getHashKey()).getNewestServerTimeMsg(this.m_service);

            if (_newestMsgInDB == null) {
                // 拉漫游
                if (_serviceId == 0) {
                    this.m_service.getChatMsgManager().finishRoamMsg(_obj.getHashKey());
                } else {
                    NsFullNetChatRecord.sendNsFullNetChatRecordNew(m_service, Integer.MAX_VALUE, _obj.getHashKey(), INIT_MSG_NUM, null);
                }
                _obj.setLastVisitTime(CCClock.getCurrentTime());
            } else {
                int _lastServiceTime = _newestMsgInDB.getServerTime();
                int _newestMsgServiceId = _newestMsgInDB.getMsgServiceId();
                String _hashKey = _obj.getHashKey();
                if (_serviceId == 0) {
                    m_service.getChatMsgManager().finishRoamMsg(_hashKey);
                } else {
                    int i = _serviceId - _newestMsgServiceId;
                    NsFullNetChatRecord.sendNsFullNetChatRecordNew(m_service, Integer.MAX_VALUE, _obj.getHashKey(), INIT_MSG_NUM, null);
                }
                m_msgPreLoad.put(_hashKey, _time);
            }

        }

    }

    /**
     * Roaming preload on opening a conversation, done at most once per login: if the last visit is
     * not after the current login time, the visit time is set to now and INIT_MSG_NUM messages are
     * requested from the server, after loading stored ones when the database has any. Example:
     * login at 1000 and last visit 900 roams, last visit 1200 only reads the database.
     */
    private void fullRoamPreLoad(CCobject _obj, ChatMsgList _chatList) {

        int _currentLoginTime = m_service.getObjectManager().getLoginData().getCurrentLoginTime();
        int _cTime = CCClock.getCurrentTime();

        if (_obj.getLastVisitTime() <= _currentLoginTime) {

            ChatMsg _newestMsgInDB = m_dbMgr.getMsgDB(_obj.getHashKey()).getNewestServerTimeMsg(this.m_service);

            // The visit time is set before the requests, so entering the same conversation again
            // during this login takes the database-only branch.
            _obj.setLastVisitTime(_cTime);

            if (_newestMsgInDB == null) {
                // 拉漫游
                NsFullNetChatRecord.sendNsFullNetChatRecordNew(this.m_service, Integer.MAX_VALUE, _obj.getHashKey(), INIT_MSG_NUM, null);

                CCLog.d("ChatMsgMgrBG, \u5168\u6f2b\u6e38\u9884\u52a0\u8f7d, \u6570\u636e\u5e93\u4e3a\u7a7a");
            } else {
                readMsgFromDBAndNotify(_obj, _chatList);

                int _startNum = Integer.MAX_VALUE;
                List<Integer> list = null;

                // Server ids are passed only when the list holds messages, so the server can skip
                // those already stored.
                if (_chatList.getAllMsgNumber() != 0) {
                    list = _chatList.getMsgServerIds();
                }
                NsFullNetChatRecord.sendNsFullNetChatRecordNew(this.m_service, _startNum, _obj.getHashKey(), INIT_MSG_NUM, list);

                CCLog.d("ChatMsgMgrBG, \u5168\u6f2b\u6e38\u9884\u52a0\u8f7d, \u6570\u636e\u5e93\u4e0d\u4e3a\u7a7a, chatList=" + _chatList.getAllMsgNumber());
            }

        } else {
            this.readMsgFromDBAndNotify(_obj, _chatList);

            CCLog.d("ChatMsgMgrBG, \u5168\u6f2b\u6e38\u9884\u52a0\u8f7d, \u8df3\u8fc7, objVisitTime=" + CCClock.getTime(_obj.getLastVisitTime(), "yyyy-MM-dd,HH:mm:ss") + ", loginTime="
                + CCClock.getTime(_currentLoginTime, "yyyy-MM-dd,HH:mm:ss"));
        }
    }

    /**
     * Handles the server's count of messages in a range: a count of 0 changes nothing; a count of
     * INIT_MSG_NUM or more prunes the local database, only messages earlier than the recorded
     * preload time when one exists, otherwise all of them; any non-zero count clears the preload
     * entry and sets the visit time to now.
     */
    public void onFullNetChatRecordNumTimeRangeCallBack(String _hashKey, int _num) {
        CCLog.d("onFullNetChatRecordNumTimeRangeCallBack _hashKey =" + _hashKey + " msg num " + _num);
        CCobject _obj = m_service.getObjectManager().getObject(_hashKey);
        if (_num != 0) {
            if (_num >= INIT_MSG_NUM) {
                MsgDB _msgDB = m_dbMgr.getMsgDB(_hashKey);
                Integer _msgLastTime = m_msgPreLoad.get(_hashKey);
                if (_msgLastTime != null) {
                    _msgDB.cleanMsgEarlierThanTime(_msgLastTime);
                } else {
                    _msgDB.cleanData();
                }
                CCLog.d("onFullNetChatRecordNumTimeRangeCallBack \u6e05\u7a7a\u6d88\u606f\u6570\u636e\u5e93 _hashKey= " + _hashKey);
            }
            m_msgPreLoad.remove(_hashKey);
            int _cTime = CCClock.getCurrentTime();
            _obj.setLastVisitTime(_cTime);
        }
    }

    /**
     * Adds a message to a file name's entry keyed by its fingerprint; a fingerprint already
     * present is ignored, so the first message added for it is kept.
     */
    public void addMsgResourceMap(String _fn, ChatMsg _chatMsg) {
        HashList<String, ChatMsg> _tmp = m_msgResourceMap.get(_fn);
        if (_tmp == null) {
            _tmp = new HashList<String, ChatMsg>();
            m_msgResourceMap.put(_fn, _tmp);
        } else {
            boolean _isContainKey = _tmp.containsKey(_chatMsg.getFingerprint());
            if (_isContainKey == true) {
                return;
            }
        }
        _tmp.append(_chatMsg.getFingerprint(), _chatMsg);
    }

    /**
     * Returns null when the file name has no entry.
     */
    public LinkedList<ChatMsg> getMsgResourceMap(String _fn) {
        HashList<String, ChatMsg> _tmp = m_msgResourceMap.get(_fn);
        return _tmp == null ? null : _tmp.getList();
    }

    public void removeMsgResourceMap(String _fn) {
        m_msgResourceMap.remove(_fn);
    }

    public void cleanMsgResourceMap() {
        m_msgResourceMap.clear();
    }

    /**
     * Stores the object's current unread count under its key, which getTotalNotReadNum and
     * getNotReadObjectNum read.
     */
    public void addNotReadObject(CCobject _obj) {
        m_notReadObj.putBack(_obj.getHashKey(), _obj.getNotReadMsgNum());
    }

    /**
     * The total is pushed to the front end only when the key was actually present.
     */
    public void removeNotReadObject(CCobject _obj) {
        if (m_notReadObj.remove(_obj.getHashKey()) != null) {
            notifyTotalNotReadNum();
        }
    }

    public OfflineMsgInfo getOfflineMsgInfo() {
        return m_offlineMsgInfo;
    }

    public int getNotReadObjectNum() {
        return m_notReadObj.size();
    }

    /**
     * Sums the stored counts; entries of 3 and 2 give 5 while getNotReadObjectNum gives 2.
     */
    public int getTotalNotReadNum() {
        int _size = m_notReadObj.size();
        int _ret = 0;
        for (int i = 0; i < _size; ++i) {
            _ret += m_notReadObj.getAt(i);
        }
        return _ret;
    }

    /**
     * Reports whether the open conversation can be chatted in; the message is built first but sent
     * only when a conversation is current.
     */
    private void sendChatAble() {
        ChatMsgPM pm = ChatMsgPM.genChatAble(m_recentlyHashKey);
        if (m_recentlyHashKey.length() != 0) {
            pm.setIsChatAble(m_service.getObjectManager().getObject(m_recentlyHashKey).getIsChatable());
            m_service.sendMessageToActivityProcess(pm);
        }
    }

    /**
     * Registers handler 7 for messages from the activity process; each message is rebuilt into a
     * ChatMsgPM and dispatched on its sub command.
     */
    private void registerActivityMsgHandlers() {
        m_service.registerActivityMsgHandler(7, new CCServiceControllerMsgHandler.ActivityMsgCallBack() {

            @Override
            public void onActivityMsg(Message _msg) {
                ChatMsgPM _pm = ChatMsgPM.genProcessMsg(_msg.getData());
                switch (_pm.getSubCMD()) {

                    // Loads older history: the earliest cached message's time, or now when the
                    // list is empty, bounds a database read of up to PULL_DOWN_MSG_NUM older
                    // messages. Offline, any rows are merged; online, a short read asks the server
                    // and a full read merges at once and may also ask the server.
                    case ChatMsgPM.SUB_GET_HISTORY_CHATS: { // 请求历史消息
                        String _hashKey = _pm.getChatObjectHashKey();

                        ChatMsgList _chatList = m_fullTable.get(_hashKey);
                        // No cached list means nothing to extend, so loading is reported finished
                        // at once.
                        if (_chatList == null) {
                            m_service.sendMessageToActivityProcess(ChatMsgPM.genGetHistoryChatsFins(_hashKey));
                            break;
                        }

                        ChatMsg _earliest = _chatList.getEarliestMsg();
                        int _time;
                        if (_earliest != null) {
                            _time = _earliest.getServerTime();
                        } else {
                            _time = CCClock.getCurrentTime();
                        }

                        ChatMsgList _tmpChatList = new ChatMsgList();
                        m_dbMgr.getMsgDB(_hashKey).readMsgBeforeTime(m_service, _tmpChatList, _time, PULL_DOWN_MSG_NUM);

                        // State 0 of the state machine is treated as having no network.
                        boolean _isNetDown = (m_service.getCCStateMachine().getCurrentState() == 0) ? true : false;
                        if (_isNetDown) {
                            if (_tmpChatList.getAllMsgNumber() != 0) {
                                megreChatMsgList(_hashKey, _tmpChatList);
                            }
                        } else {
                            ChatMsgList listExist = m_fullTable.get(_hashKey);
                            List<Integer> listExistMsgServerId = new ArrayList<Integer>();
                            // The server request starts from the earliest cached message's server
                            // id, or Integer.MAX_VALUE when none is cached; a start id of 0 skips
                            // the server and ends through finishRoamMsg instead.
                            int startNum = Integer.MAX_VALUE;
                            if (listExist != null && listExist.getEarliestMsg() != null) {
                                startNum = listExist.getEarliestMsg().getMsgServiceId();
                            }
                            if (_tmpChatList != null) {
                                // The ids excluded from the server request come from the batch
                                // just read from the database, not from the cached list.
                                listExistMsgServerId = _tmpChatList.getMsgServerIds();
                            }

                            if (_tmpChatList.getAllMsgNumber() < PULL_DOWN_MSG_NUM) {
                                CCLog.e("\u52a0\u8f7d\u5168\u6f2b\u6e38");
                                if (startNum == 0) {
                                    m_service.getChatMsgManager().finishRoamMsg(_hashKey);
                                } else {
                                    NsFullNetChatRecord.sendNsFullNetChatRecordNew(m_service, startNum, _hashKey, PULL_DOWN_MSG_NUM, listExistMsgServerId);
                                }
                            } else {
                                if (startNum != 0) {
                                    NsFullNetChatRecord.sendNsFullNetChatRecordNew(m_service, startNum, _hashKey, PULL_DOWN_MSG_NUM, listExistMsgServerId);
                                }
                                megreChatMsgList(_hashKey, _tmpChatList);
                            }
                        }

                    }
                        break;

                    // Re-entering the current conversation keeps its cache and skips the preload;
                    // the remaining steps (monitoring start, read confirmation, object refresh,
                    // enter-finished, optional jump, total unread) run on every enter.
                    case ChatMsgPM.SUB_ENTER_CHAT: { // 切换当前会话
                        String _hashKey = _pm.getChatObjectHashKey();
                        if (_hashKey.equals(m_recentlyHashKey) == false) {
                            setCurrentChatObjectHashKey(_hashKey);
                        }

                        processGroupMonitoring(_hashKey, true); // 进入会话页面

                        confirmMsgRead();
                        // 通知会话对象信息更新
                        m_service.sendMsgToActivityUpdateCCObjectData(_hashKey);

                        m_service.sendMessageToActivityProcess(ChatMsgPM.genFinishEnterChar());

                        boolean _isNeedJumpToLast = _pm.isNeedJumpToLast();
                        if (_isNeedJumpToLast) {
                            m_service.sendMessageToActivityProcess(ChatMsgPM.genJumpToLast());
                        }

                        notifyTotalNotReadNum();
                    }
                        break;

                    // Confirmation and monitoring stop both read m_recentlyHashKey, so they must
                    // run before the key is cleared.
                    case ChatMsgPM.SUB_LEAVE_CHAT: { // 退出当前会话
                        confirmMsgRead();
                        processGroupMonitoring(m_recentlyHashKey, false); // 退出会话页面

                        clearCurrentChatObjectHashKey(_pm.isNeedCleanCurrentData());
                    }
                        break;

                    case ChatMsgPM.SUB_JUMP_LAST: {
                        m_service.sendMessageToActivityProcess(ChatMsgPM.genJumpToLast());
                    }
                        break;

                    // Sends text messages grouped by time: each is built locally with the PM's
                    // sender or the user when the sender is -1, stored and shown through
                    // receiveMsg, sent to the server and registered with the sending manager; an
                    // unnamed discussion group is renamed after the message's pure text.
                    case ChatMsgPM.SUB_SEND_CHAT: { // 发送一组消息
                        CCLog.d("nani msgBG receive PM");
                        String _hashKey = _pm.getChatObjectHashKey();
                        int[] _ids = CCobject.parseHashKey(_hashKey);

                        int _timeNum = _pm.getTimeGroupNum();
                        for (int i = 0; i < _timeNum; ++i) {
                            _pm.startGetGroup(i);
                            int _size = _pm.getCurrentGroupMsgNum();
                            for (int j = 0; j < _size; ++j) {

                                ChatMsg _tmp = new ChatMsg(m_service);
                                int _uid = _pm.getSendID(j);
                                if (_uid != -1) {
                                    _tmp.setSendID(_uid);
                                } else {
                                    _tmp.setSendID(m_service.getLSParser().m_userID);
                                }
                                _tmp.setRecType(_ids[0]);
                                _tmp.setRecID(_ids[1]);

                                // Successive messages in the same second still get distinct times,
                                // for example 1000 and then 1001, and client and server time start
                                // equal until the server answers.
                                int _time = ChatMsgMgrBG.getLocalChatMsgTime();
                                CCLog.d("\u540c\u6b65\u670d\u52a1\u5668\u65f6\u95f4, sendChat, time=" + CCClock.getTime(_time, "yyyy-MM-dd hh:mm:ss"));

                                _tmp.setClientTime(_time);

                                _tmp.setServerTime(_time);
                                _tmp.setMsgID(0);
                                _tmp.setSendState(ChatMsg.MSG_SEND_STATE_SENDING);
                                boolean _isSMS = _pm.isSMS(j);
                                _tmp.setIsSms(_isSMS);
                                _tmp.computeDataFromOriginalString(_pm.getOriginalString(j));

                                _tmp.setIsOffLine(false);
                                _tmp.setIsRead(false);
                                _tmp.setIsRoam(false);
                                _tmp.setIsRealTime(true);

                                receiveMsg(_tmp);

                                m_service.sendMessageToActivityProcess(ChatMsgPM.genJumpToLast());

                                int[] _typeAndIds1 = CCobject.parseHashKey(_hashKey);
                                boolean _isFeedbackMsg = false;
                                if (_typeAndIds1[0] == 0) {
                                    Friend _friend = m_service.getObjectManager().getFriend(_typeAndIds1[1]);
                                    // For a service-account friend with flag 1 the server receives
                                    // a converted copy, while the local message is the one stored
                                    // and tracked by the sending manager.
                                    if (_friend.isServiceAccount() && _friend.getServiceAccountFlag() == 1) {
                                        // 处理反馈助手的自定义反馈问题
                                        _isFeedbackMsg = true;
                                        ChatMsg _feedbackMsg = fromNormalMsgToFeedbackMsg(_tmp, _pm.getOriginalString(j), null);
                                        NsSendChat.sendNsSendChat(m_service, _hashKey, _feedbackMsg);
                                    }
                                }
                                if (_isFeedbackMsg == false) {
                                    NsSendChat.sendNsSendChat(m_service, _hashKey, _tmp);
                                }
                                m_service.getSendingMsgManager().addSendMsg(_hashKey, _tmp);

                                // 未命名讨论组以消息文本作为标题
                                if (_ids[0] == 2) {
                                    DisGroup dis = m_service.getObjectManager().getDisGroup(_ids[1]);
                                    if (dis.isUnname() == true) {
                                        String disgroupName = _tmp.getParseMsgData().getPureText();
                                        // A message with no pure text, such as an image only,
                                        // leaves the group unnamed.
                                        if (disgroupName.length() > 0) {
                                            NsDisGroupChangeTitle.sendNsDisgroupChangeTitle(m_service, CCobject.parseHashKeyID(_hashKey),
                                                disgroupName);
                                        }
                                    }
                                }
                            }
                            _pm.endGroup();
                        }

                    }
                        break;

                    // Resolves image file names to displayable URLs: the name without its
                    // extension is looked up in the conversation's URL database; failing that the
                    // full local image, then the sending database's local path, then the local
                    // thumbnail is used. Remote URLs are encoded, local file URLs are not, and
                    // every entry also gets its expected thumbnail path whether or not the file
                    // exists.
                    case ChatMsgPM.SUB_GET_IMAGE_URLS: { // 根据文件名获取图片地址
                        String _hashKey = _pm.getChatObjectHashKey();
                        ArrayList<String> listFn = _pm.getImageFnArray();
                        String[] arrUrl = new String[listFn.size()];
                        String[] arrThumImages = new String[listFn.size()];
                        URLResourceDB urlDB = m_service.getDatabaseManager().getURLResourceDB(_hashKey);

                        CCLog.e("_hashKey:" + _hashKey);
                        CCLog.e("CCobject.parseHashKeyID(_hashKey):" + CCobject.parseHashKeyID(_hashKey));

                        for (int i = 0; i < listFn.size(); i++) {
                            String originalName = listFn.get(i);
                            String fn = listFn.get(i);
                            // Example: "abc.jpg" is looked up as "abc", and the stored URL is
                            // element 1 of the returned row.
                            int id = fn.lastIndexOf(".");
                            if (id != -1) {
                                fn = fn.substring(0, id);
                            }
                            String[] fnRrls = urlDB.read(fn);
                            String _url = "";
                            if (fnRrls != null) {
                                _url = fnRrls[1];
                            } else {
                                String path = m_service.getFileManager().getPath("U_IMG");
                                if ((new File(path + originalName)).exists()) {
                                    _url = "file:///" + path + originalName;
                                } else {
                                    String localPath = m_service.getDatabaseManager().getImageSendingMsgDB().readLocalPathByOrignalName(originalName);
                                    if (localPath != null && !"".equals(localPath)) {
                                        _url = "file:///" + localPath;
                                    } else {
                                        String thumName = CCDownloadThumImageTask.makeThumFileName(originalName);
                                        if ((new File(path + thumName)).exists()) {
                                            _url = "file:///" + path + thumName;
                                        }
                                    }
                                }
                            }
                            // 本地文件地址不编码处理
                            if (!_url.startsWith("file:///")) {
                                _url = CCURLEncoder.encode(_url);
                            }
                            arrUrl[i] = _url;
                            // 缩略图路径
                            String path = m_service.getFileManager().getPath("U_IMG");
                            String thumName = CCDownloadThumImageTask.makeThumFileName(originalName);

                            arrThumImages[i] = path + thumName;
                        }

                        ChatMsgPM _tmp = ChatMsgPM.genGetImageUrls(_hashKey);
                        _tmp.setImageFnUrlArray(arrUrl);
                        _tmp.setThumImagesArray(arrThumImages);

                        m_service.sendMessageToActivityProcess(_tmp);
                    }
                        break;

                    // Sends picked images: each gets a thumbnail and, unless the original is
                    // uploaded, a compressed copy under the U_IMG directory, then a local message
                    // shown through receiveMsg and an upload task that sends it to the server.
                    case ChatMsgPM.SUB_SEND_IMAGE: { // 发送图片
                        String _hashKey = _pm.getChatObjectHashKey();
                        int[] _ids = CCobject.parseHashKey(_hashKey);
                        boolean isUploadOriginalPhoto = _pm.getIsUpoadOriginalPhoto();
                        _pm.startGetGroup(0);
                        int _size = _pm.getCurrentGroupMsgNum();

                        for (int i = 0; i < _size; ++i) {
                            String _fullpath = _pm.getImagePath(i);
                            String _thumFullPath = _pm.getThumPath(i);
                            String originalStr = _pm.getOriginalString(i);
                            // The file name is the second part of the parsed span string, cut
                            // before its last '#'.
                            String _fileName = SegPacker.parseOriginalSpanStr(originalStr)[1];
                            _fileName = _fileName.substring(0, _fileName.lastIndexOf("#"));
                            String _thumName = CCDownloadThumImageTask.makeThumFileName(_fileName);
                            String _thumPath = m_service.getFileManager().getPath("U_IMG");

                            String compressPhotoName = CCDownloadThumImageTask.makeCompressFileName(_fileName);
                            String compressPhotoPath = m_service.getFileManager().getPath("U_IMG");
                            String compressPhotoFullPath = compressPhotoPath + compressPhotoName;

                            // For a GIF the first frame is saved and thumbnailed, falling back to
                            // the GIF itself when saving fails; a GIF of at most 30 MB is uploaded
                            // as the original even when the user did not ask for that, larger ones
                            // are compressed from the thumbnail.
                            if (FileUtil3.isGif(new File(_fullpath))) {
                                _thumFullPath = FileUtil3.saveGifFirstFrame(m_service.getFileManager(), _fullpath, _fileName);
                                if (_thumFullPath == null) {
                                    _thumFullPath = _fullpath;
                                }
                                CCLog.d("ChatMsgMgrBG, SUB_SEND_IMAGE, gif, fullpath=" + _fullpath + " thumFullpath=" + _thumFullPath);
                                FileUtil3.compressImageToFile(m_service.getContentResolver(), _thumFullPath, _thumPath + _thumName);

                                if (!isUploadOriginalPhoto) {
                                    if (FileUtil3.getFileSizeMb(_fullpath) <= 30) {
                                        isUploadOriginalPhoto = true;
                                    } else {
                                        CCFileUtil.compressOwnLogic(m_service.getContentResolver(), _thumPath + _thumName, compressPhotoFullPath);
                                    }
                                }
                            } else {
                                FileUtil3.compressImageToFile(m_service.getContentResolver(), _fullpath, _thumPath + _thumName);

                                if (!isUploadOriginalPhoto) {
                                    CCFileUtil.compressOwnLogic(m_service.getContentResolver(), _fullpath, compressPhotoFullPath);
                                }
                            }


                            ChatMsg _tmp = new ChatMsg(m_service);
                            int _time = ChatMsgMgrBG.getLocalChatMsgTime();
                            _tmp.setSendID(m_service.getLSParser().m_userID);
                            _tmp.setRecType(_ids[0]);
                            _tmp.setRecID(_ids[1]);
                            _tmp.setClientTime(_time);
                            _tmp.setServerTime(_time);
                            _tmp.setMsgID(0);
                            _tmp.setSendState(ChatMsg.MSG_SEND_STATE_SENDING);
                            _tmp.computeDataFromOriginalString(_pm.getOriginalString(i));

                            _tmp.setIsOffLine(false);
                            _tmp.setIsRead(false);
                            _tmp.setIsRoam(false);
                            _tmp.setIsRealTime(true);

                            receiveMsg(_tmp);

                            m_service.getCCUploadTaskManager().addTask(
                                new CCMuiltUploadPhotoTask(m_service, m_service.getLSParser().m_userID, _hashKey, _fullpath, _tmp, _fileName,
                                    compressPhotoFullPath, isUploadOriginalPhoto));
                            CCLog.d("\u521b\u5efa\u4e0a\u4f20\u56fe\u7247\u4efb\u52a1, fp=" + _tmp.getFingerprint() + " filePath=" + _fileName);
                        }
                        // One jump-to-last follows the whole batch rather than each image.
                        m_service.sendMessageToActivityProcess(ChatMsgPM.genJumpToLast());

                    }
                        break;

                    // Sends a recorded voice message; while a voice call is active it is refused
                    // with a toast and nothing is stored.
                    case ChatMsgPM.SUB_SEND_AUDIO: { // 发送语音
                        if (m_service.isBusyLine()) {
                            m_service.showToast("\u6b63\u5728\u8fdb\u884c\u8bed\u97f3\u901a\u8bdd\uff0c\u65e0\u6cd5\u53d1\u9001\u5f55\u97f3\u6d88\u606f");
                            break;
                        }

                        String _hashKey = _pm.getChatObjectHashKey();
                        int[] _ids = CCobject.parseHashKey(_hashKey);
                        _pm.startGetGroup(0);
                        String audioStr = _pm.getAudioPath();
                        int _time = ChatMsgMgrBG.getLocalChatMsgTime();

                        String ori = _pm.getOriginalString(0);

                        ChatMsg _tmp = new ChatMsg(m_service);
                        int _duration = _pm.getAudioDuration(0);


                        // When encryption succeeds the plain recording is deleted and the message
                        // text is switched from ".amr" to ".dya", so the stored message and the
                        // upload both refer to the encrypted file; on failure the plain file is
                        // used.
                        String _encryptFilePath = CCAudioEncryptUtil.encryptAudioFile(audioStr, _duration);
                        if (_encryptFilePath != null) {
                            File _file = new File(audioStr);
                            if (_file.isFile()) {
                                _file.delete();
                            }
                            audioStr = _encryptFilePath;
                            ori = ori.replace(".amr", ".dya");
                        }


                        _tmp.setSendID(m_service.getLSParser().m_userID);
                        _tmp.setRecType(_ids[0]);
                        _tmp.setRecID(_ids[1]);
                        _tmp.setClientTime(_time);
                        _tmp.setServerTime(_time);
                        _tmp.setMsgID(0);
                        _tmp.setSendState(ChatMsg.MSG_SEND_STATE_SENDING);
                        _tmp.computeDataFromOriginalString(ori);

                        _tmp.setIsOffLine(false);
                        _tmp.setIsRead(false);
                        _tmp.setIsRoam(false);
                        _tmp.setIsRealTime(true);

                        receiveMsg(_tmp);

                        m_service.sendMessageToActivityProcess(ChatMsgPM.genJumpToLast());

                        CCLog.d("audio task hashKey = " + _hashKey);
                        m_service.getCCUploadTaskManager().addTask(
                            new CCUploadAudioTask(m_service, m_service.getLSParser().m_userID, _hashKey, audioStr, _tmp));
                    }
                        break;

                    // Resolves each @-mentioned hash key to a friend name and sends keys and names
                    // back so the front end can insert the mentions.
                    case ChatMsgPM.SUB_INSERT_AT_MEMBER: { // 插入@成员
                        int num = _pm.getAtSize();
                        boolean isFromAtView = _pm.getIsFromAtView();
                        ArrayList<String> hashkeys = new ArrayList<String>();
                        ArrayList<String> names = new ArrayList<String>();
                        CCObjectManager ccobj = m_service.getObjectManager();
                        for (int i = 0; i < num; i++) {
                            String hashkey = _pm.getAtHashKey(i);
                            String name = ccobj.getFriend(CCobject.parseHashKeyID(hashkey)).getName();
                            hashkeys.add(hashkey);
                            names.add(name);
                        }

                        ChatMsgPM _tmp = ChatMsgPM.genInsertAtMenber(true, isFromAtView, hashkeys, names);
                        m_service.sendMessageToActivityProcess(_tmp);

                    }
                        break;

                    // Marks one voice message as listened to in the database and echoes the state
                    // to the front end under the same group key; the echo is sent even when the
                    // message is not found.
                    case ChatMsgPM.SUB_AUDIO_READ: { // 语音已读
                        int _gpKey = _pm.startGetGroup(0);
                        String _hashKey = _pm.getChatObjectHashKey();
                        // The flag read from the request is discarded; the echo always reports
                        // read.
                        _pm.getIsAudioRead(0);
                        String fingerPrint = _pm.getFingerprint(0);
                        _pm.endGroup();

                        // 将消息改为已读状态
                        ChatMsg _tmp = m_service.getDatabaseManager().getMsgDB(_hashKey).getMsgByFingerPrint(m_service, fingerPrint);
                        if (_tmp == null) {
                            CCLog.i("ChatMsgMgrBG ChatMsgPM.SUB_AUDIO_READ getMsgByFingerPrinter() = null\t");
                        } else {
                            _tmp.setIsAudioRead(true);
                            m_service.getDatabaseManager().getMsgDB(_hashKey).replace(_tmp);
                        }

                        ChatMsgPM _msgPM = ChatMsgPM.genAudioRead(_hashKey);
                        _msgPM.setChatObjectHashKey(_hashKey);
                        _msgPM.startSetGroup(0, _gpKey);
                        _msgPM.setCurrentGroupMsgNum(1);
                        _msgPM.setFingerprint(0, fingerPrint);
                        _msgPM.setIsAudioRead(0, true);
                        _msgPM.endGroup();

                        m_service.sendMessageToActivityProcess(_msgPM);

                    }
                        break;

                    case ChatMsgPM.SUB_IS_CHATABLE: {
                        sendChatAble();
                    }
                    break;

                    // 转发消息
                    case ChatMsgPM.SUB_TRANSPOND_MSG: {
                        transmitMsg(_pm);
                    }
                        break;

                    case ChatMsgPM.SUB_CURRENT_CHATOBJ_UNREAD_NUM: {
                        notifyFGCurrentObjNotReadNum();
                    }
                        break;

                    // Clears the open conversation's unread info so later jump-to-first-unread
                    // requests find nothing unread.
                    case ChatMsgPM.SUB_REAL_LEAVE_CHAT: { // 清除当前会话未读数
                        if (m_recentlyHashKey != null && m_recentlyHashKey.equals("") == false) {
                            m_offlineMsgInfo.setNotReadNum(m_recentlyHashKey, 0, null, CCClock.getTimeEndOfWorld());
                        }
                    }
                        break;

                    // Stores the request and resolves it with network access allowed, so a message
                    // missing locally can be roamed before the jump.
                    case ChatMsgPM.SUB_REQUEST_JUMP_TO_FIRST_UNREAD_MSG: { // 跳转到第一条未读
                        m_hashkeyRequestingJumpFirstUnreadMsg = _pm.getChatObjectHashKey();

                        CCLog.d("ChatMsgMgrBG, \u540e\u53f0\u54cd\u5e94\u524d\u53f0-\u8df3\u8f6c\u5230\u7b2c\u4e00\u6761\u672a\u8bfb, hk=" + m_hashkeyRequestingJumpFirstUnreadMsg);

                        checkRequestingJumpFirstUnreadMsg(true);
                    }
                        break;

                    case ChatMsgPM.SUB_REQUEST_JUMP_TO_LAST_UNSEND_MSG: { // 跳转到第一条发送失败
                        String _hashkey = _pm.getChatObjectHashKey();

                        int _firstVisTime = _pm.getFirstVisibleMsgTime();

                        CCLog.d("ChatMsgMgrBG, \u540e\u53f0\u54cd\u5e94\u524d\u53f0-\u8df3\u8f6c\u5230\u7b2c\u4e00\u6761\u53d1\u9001\u5931\u8d25, hk=" + _hashkey + ", time=" + CCClock.getTime(_firstVisTime, "yyyy-MM-dd hh:mm:ss"));

                        checkRequestingJumpFirstUnsendMsg(_hashkey, _firstVisTime);
                    }
                        break;

                    // 通知前台当前会话的未读数和发送失败数
                    case ChatMsgPM.SUB_REAL_ENTER_CHAT: {
                        if (m_recentlyHashKey != null && m_recentlyHashKey.equals("") == false) {
                            ChatMsgPM _ret = ChatMsgPM.genCurrentObjUnreadMsgNum(m_offlineMsgInfo.getNotReadNum(m_recentlyHashKey));
                            m_service.sendMessageToActivityProcess(_ret);

                            notifyFGRefreshUnSendMsgNum(m_recentlyHashKey);
                        }
                    }
                        break;

                    // Once the front end has handled a send-failed message, its record is deleted
                    // by time and the unsent count is refreshed.
                    case ChatMsgPM.SUB_CURRENT_VISIBLE_UNSEND_MSG_TIME: { // 处理完发送失败消息
                        String _hashkey = _pm.getChatObjectHashKey();
                        int _time = _pm.getFirstVisibleMsgTime();

                        m_dbMgr.getSendFailMsgInfoDB().delete(_time);

                        notifyFGRefreshUnSendMsgNum(_hashkey);
                    }
                        break;

                    // Sends a quoted reply of a stored message to every target conversation; a
                    // message found by neither its fingerprint nor its old fingerprint ends the
                    // case silently.
                    case ChatMsgPM.SUB_QUOTE_MSG: { // 引用回复消息
                        String _hk = _pm.getQuoteMsgHashkey();
                        String _fp = _pm.getQuoteMsgFingerprint();

                        ChatMsg _localMsg = m_service.getDatabaseManager().getMsgDB(_hk).getMsgByFingerPrint(m_service, _fp);
                        if (_localMsg == null) {
                            //增加根据旧的FP查询
                            _localMsg = m_service.getDatabaseManager().getMsgDB(_hk).getMsgByOldFingerPrint(m_service, _fp);
                            if( _localMsg == null) {
                                break;
                            }
                        }

                        // The original sender is saved before the message is rewritten as sent by
                        // the user, so the quote header names the original author.
                        int _localMsgSendID = _localMsg.getSendID();

                        _localMsg.setSendID(m_service.getLSParser().m_userID);
                        int _curTime = ChatMsgMgrBG.getLocalChatMsgTime();
                        _localMsg.setClientTime(_curTime);
                        _localMsg.setServerTime(_curTime);
                        _localMsg.setMsgID(0);
                        _localMsg.setIsOffLine(false);
                        _localMsg.setIsRead(false);
                        _localMsg.setIsRoam(false);
                        _localMsg.setIsRealTime(true);
                        _localMsg.parseData();

                        String _realImageUrl = null;
                        // 存在引用图片消息
                        if (_localMsg.getParseMsgData().getImgFnArray() != null) {
                            _realImageUrl = _localMsg.getImageUrl();
                        }

                        // Copies are collected per target first and sent in a second pass, each
                        // going through receiveMsg, the server and the sending manager.
                        HashList<String, ChatMsg> _msgList = new HashList<String, ChatMsg>();

                        // 处理URL和数据库
                        int _objSize = _pm.getTransponderSize();
                        byte[] _msgData = _localMsg.getData();

                        {
                            String _msgName = m_service.getObjectManager().getFriend(_localMsgSendID).getName();
                            int _msgTime = _localMsg.getServerTime();
                            _msgData = QuoteSegPacker.packAsQuoteMsg(_msgData, _msgName, _msgTime);
                        }
                        for (int _i = 0; _i < _objSize; ++_i) {
                            ChatMsg _copyMsg = _localMsg.getCopyMsg();
                            String _hashkey = _pm.getTransponderHashkey(_i);
                            int[] _hkRet = CCobject.parseHashKey(_hashkey);
                            _copyMsg.setSendState(ChatMsg.MSG_SEND_STATE_SENDING);
                            _copyMsg.setRecType(_hkRet[0]);
                            _copyMsg.setRecID(_hkRet[1]);
                            _copyMsg.setData(_msgData);

                            // Targets get the quoted image's URL in their own URL database, so the
                            // image resolves in every receiving conversation.
                            insertImageUrlIntoUrlDB(_realImageUrl, _hashkey);

                            _copyMsg.parseData();
                            _msgList.append(_hashkey, _copyMsg);
                        }

                        for (int _i = 0; _i < _msgList.size(); ++_i) {
                            String _tmphk = _msgList.keyAt(_i);
                            ChatMsg _tmp = _msgList.getAt(_i);

                            receiveMsg(_tmp);
                            m_service.sendMessageToActivityProcess(ChatMsgPM.genJumpToLast());

                            NsSendChat.sendNsSendChat(m_service, _tmphk, _tmp);
                            m_service.getSendingMsgManager().addSendMsg(_tmphk, _tmp);
                        }
                    }
                        break;

                    // Sends real-time text messages like the send-chat case, except the feedback
                    // conversion depends on the recipient id 694038984 rather than a
                    // service-account flag and no discussion group is renamed.
                    case 30: { // 发送实时消息
                        String _hashkey = _pm.getChatObjectHashKey();
                        int[] _ids = CCobject.parseHashKey(_hashkey);

                        int _timeNum = _pm.getTimeGroupNum();
                        for (int i = 0; i < _timeNum; ++i) {
                            _pm.startGetGroup(i);
                            int _size = _pm.getCurrentGroupMsgNum();
                            for (int j = 0; j < _size; ++j) {

                                ChatMsg _tmp = new ChatMsg(m_service);
                                int _uid = _pm.getSendID(j);
                                if (_uid != -1) {
                                    _tmp.setSendID(_uid);
                                } else {
                                    _tmp.setSendID(m_service.getLSParser().m_userID);
                                }
                                _tmp.setRecType(_ids[0]);
                                _tmp.setRecID(_ids[1]);

                                int _time = ChatMsgMgrBG.getLocalChatMsgTime();
                                _tmp.setClientTime(_time);
                                _tmp.setServerTime(_time);
                                _tmp.setMsgID(0);
                                _tmp.setSendState(ChatMsg.MSG_SEND_STATE_SENDING);
                                _tmp.computeDataFromOriginalString(_pm.getOriginalString(j));

                                _tmp.setIsOffLine(false);
                                _tmp.setIsRead(false);
                                _tmp.setIsRoam(false);
                                _tmp.setIsRealTime(true);

                                receiveMsg(_tmp);

                                m_service.sendMessageToActivityProcess(ChatMsgPM.genJumpToLast());

                                if (_tmp.getRecID() == 694038984) {
                                    // 处理反馈助手的自定义反馈问题
                                    ChatMsg _feedbackMsg = fromNormalMsgToFeedbackMsg(_tmp, _pm.getOriginalString(j), null);
                                    NsSendChat.sendNsSendChat(m_service, _hashkey, _feedbackMsg);
                                } else {
                                    NsSendChat.sendNsSendChat(m_service, _hashkey, _tmp);
                                }
                                m_service.getSendingMsgManager().addSendMsg(_hashkey, _tmp);
                            }
                            _pm.endGroup();
                        }
                    }
                        break;

                    // Resends a stored message under a new local time: image messages go through
                    // sendChatAsImage, voice messages through sendChatAsAudio, and text is deleted
                    // from the database and sending records before sendChatAsText stores it again;
                    // a message found by neither fingerprint is ignored.
                    case ChatMsgPM.SUB_RESEND_CHAT: { // 重发消息
                        String _hashkey = _pm.getChatObjectHashKey();
                        String _fingerprint = _pm.getResendChatMsgFp();
                        if (!_hashkey.equals("")) {
                            ChatMsg _oldMsg = m_service.getDatabaseManager().getMsgDB(_hashkey).getMsgByFingerPrint(m_service, _fingerprint);
                            //增加根据旧的FP查询
                            if (_oldMsg == null) {
                                _oldMsg = m_service.getDatabaseManager().getMsgDB(_hashkey).getMsgByOldFingerPrint(m_service, _fingerprint);
                            }

                            if (_oldMsg != null) {
                                // Image sending data is read by the requested fingerprint, which
                                // may differ from the stored message's fingerprint when it was
                                // found by the old one.
                                Object[] _imageData = m_service.getDatabaseManager().getImageSendingMsgDB()
                                    .read(m_service, _fingerprint);

                                _oldMsg.parseData();
                                ArrayList<String> _imageList = _oldMsg.getParseMsgData().getImgFnArray();
                                String _audioFn = _oldMsg.getParseMsgData().getAudioFn();

                                int _time = ChatMsgMgrBG.getLocalChatMsgTime();
                                _oldMsg.setClientTime(_time);
                                _oldMsg.setServerTime(_time);
                                _oldMsg.setSendState(ChatMsg.MSG_SEND_STATE_SENDING);
                                _oldMsg.parseData();

                                if (_imageList != null && _imageList.size() > 0) {
                                    sendChatAsImage(_hashkey, _oldMsg, _imageData);
                                } else {
                                    if (_audioFn != null && !_audioFn.equals("")) {
                                        sendChatAsAudio(_hashkey, _oldMsg, _audioFn);
                                    } else {
                                        m_service.getDatabaseManager().getMsgDB(_hashkey).delMsgByFingerprint(_oldMsg.getFingerprint());
                                        m_service.getDatabaseManager().getImageSendingMsgDB().delete(_oldMsg.getFingerprint());
                                        sendChatAsText(_hashkey, _oldMsg);
                                    }
                                }
                            }
                        }
                    }
                        break;

                    // Answers requests for a conversation's images. With min and max both 0 it
                    // asks the server for the newest images, 60 when the database has no index and
                    // 255 from the stored last index otherwise; with min 0 it returns older images
                    // from the database or asks the server when too few exist; with max 0 it
                    // returns newer images from the database only.
                    case ChatMsgPM.SUB_REQUIRE_ALL_IMAGE: { // 获取聊天图片
                        String _hashkey = _pm.getChatObjectHashKey();
                        int _size = _pm.getChatImgSize();
                        int _min = _pm.getChatImgMin();
                        int _max = _pm.getChatImgMax();

                        if (_hashkey != null && !"".equals(_hashkey) && _size > 0) {
                            ChatImageDB _db = m_service.getDatabaseManager().getChatImageDB(_hashkey);
                            int _type = CCobject.parseHashKeyType(_hashkey);
                            if (_min == 0 && _max == 0) {
                                // 拉取最近一段图片
                                Log.d("ChatImg", "\u8bfb\u6700\u65b0\u6570\u636e " + _type);
                                int _dbIndex = _db.readLastIndex();
                                if (_dbIndex == 0) {
                                    Log.d("ChatImg", "\u6570\u636e\u5e93\u65e0\u6570\u636e\uff0c\u7b2c\u4e00\u6b21\u8bf7\u6c4260\u5f20");
                                    requireImage(_type, _hashkey, 60, _dbIndex, 0);
                                } else {
                                    Log.d("ChatImg", "\u6570\u636e\u5e93\u6709\u6570\u636e\uff0c\u8bf7\u6c42255\u5f20");
                                    requireImage(_type, _hashkey, 255, _dbIndex, 0);
                                }

                            } else {
                                if (_min == 0) {
                                    // 读数据库中这个时间点以前的图片
                                    ArrayList<ChatImage> _res = _db.readOld(_size, _max);
                                    Log.d("ChatImg", "\u8bfb\u67d0\u65f6\u95f4\u70b9\u4ee5\u524d\u7684\u6570\u636e" + _res.size() + "\u5f20");
                                    if (_res.size() < _size) {
                                        // 数据库不够了
                                        Log.d("ChatImg", "\u6570\u636e\u5e93\u4e0d\u591f\uff0c\u5411\u670d\u52a1\u5668\u8bf7\u6c42");
                                        requireImage(_type, _hashkey, _size, 0, _max);
                                    } else {
                                        Log.d("ChatImg", "\u6570\u636e\u5e93\u8db3\u591f\uff0c\u8fd4\u56de\u524d\u53f0" + _res.size() + "\u5f20" + "\uff0c\u6570\u636e\u5e93\u603b\u6570:" + _db.readAll().size());
                                        ChatMsgPM _back = ChatMsgPM.genGetChatImage(_hashkey);
                                        for (int i = 0; i < _res.size(); i++) {
                                            _back.setChatImg(i, _res.get(i));
                                        }
                                        _back.setChatImgSize(_res.size());
                                        m_service.sendMessageToActivityProcess(_back);
                                    }
                                } else if (_max == 0) {
                                    // 读数据库中这个时间点以后的图片
                                    ArrayList<ChatImage> _res = _db.readNew(_size, _min);
                                    // Newer images come back reversed before being sent.
                                    Collections.reverse(_res);
                                    ChatMsgPM _back = ChatMsgPM.genGetChatImage(_hashkey);
                                    for (int i = 0; i < _res.size(); i++) {
                                        _back.setChatImg(i, _res.get(i));
                                    }
                                    Log.d("ChatImg", "\u8bfb\u67d0\u65f6\u95f4\u70b9\u4ee5\u540e\u7684\u6570\u636e" + _res.size() + "\u6761");
                                    _back.setChatImgSize(_res.size());
                                    m_service.sendMessageToActivityProcess(_back);
                                }
                            }
                        }

                    }
                        break;
                    // Downloads the given image URLs in a background task; its callback asks the
                    // media scanner to index each saved file and reports how many did not fail.
                    case ChatMsgPM.SUB_DOWNLOAD_IMAGE: { // 下载聊天图片
                        String _hashkey = _pm.getChatObjectHashKey();
                        ArrayList<String> _urls = _pm.getDownLoadImgUrls();
                        final CCDownloadImageTask _task = new CCDownloadImageTask(m_service, _hashkey, _urls, new OnDownloadImageTaskFinish() {

                            @Override
                            public void onDownloadImageTaskFinish(Context context, HashList<String, Integer> result, String _hashKey) {
                                int _success_num = 0;
                                for (int i = 0; i < result.size(); i++) {
                                    Log.d("ChatImg", "Call back " + result.keyAt(i) + "(" + String.valueOf(result.getAt(i)) + ")");
                                    // 通知系统更新图库
                                    Intent _copy = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    File _file = new File(result.keyAt(i));
                                    Uri _contentUri = Uri.fromFile(_file);
                                    _copy.setData(_contentUri);
                                    m_service.sendBroadcast(_copy);
                                    if (result.getAt(i) != CCDownloadImageTask.RESULT_FAIL) {
                                        _success_num++;
                                    }
                                }
                                ChatMsgPM _back = ChatMsgPM.genLoadChatImage(_hashKey);
                                _back.setDownLoadImgSuccessNum(_success_num);

                                m_service.sendMessageToActivityProcess(_back);
                            }
                        });

                        m_service.getLoadImageTaskMgr().addTask(_task);

                    }
                        break;

                    // Stops the image download task manager's current work.
                    case ChatMsgPM.SUB_STOPLOAD_IMAGE: { // 停止下载聊天图片
                        m_service.getLoadImageTaskMgr().stopTask();
                    }
                        break;
                }
            }
        });
    }

    /**
     * Forwards messages to the targets in the request. Type 1 forwards stored messages by
     * fingerprint, type 3 builds image messages from URLs; the built list is then copied to each
     * target, stored and shown through receiveMsg, sent and registered with the sending manager.
     */
    private void transmitMsg(ChatMsgPM _pm) {
        CCTransmit transmit = _pm.getTransmitObj();
        if (transmit == null) {
            return;
        }

        int type = transmit.getType();

        ArrayList<ChatMsg> messages = new ArrayList<ChatMsg>();

        switch (type) {
            case 1: {
                String hk = transmit.getHashKey();
                if (hk == null) {
                    return;
                }

                ArrayList<String> fp = transmit.getFingerPrint();
                if (fp.size() == 0) {
                    return;
                }

                for (int i = 0; i < fp.size(); i++) {
                    ChatMsg msg = m_service.getDatabaseManager().getMsgDB(hk).getMsgByFingerPrint(this.m_service, fp.get(i));
                    if (msg == null) {
                        //增加旧的fp查询
                        msg = m_service.getDatabaseManager().getMsgDB(hk).getMsgByOldFingerPrint(this.m_service, fp.get(i));
                        if (msg == null) {
                            // A fingerprint found neither way ends the whole forward, so no
                            // message is sent even if earlier ones were found.
                            return;
                        }
                    }
                    int time = ChatMsgMgrBG.getLocalChatMsgTime();

                    msg.setClientTime(time);
                    msg.setServerTime(time);
                    msg.setMsgID(0);
                    msg.setSendState(ChatMsg.MSG_SEND_STATE_SENDING);

                    msg.setIsOffLine(false);
                    msg.setIsRead(false);
                    msg.setIsRoam(false);
                    msg.setIsRealTime(true);

                    msg.parseData();

                    String readImageUrl = null;
                    // 存在引用图片消息
                    if (msg.getParseMsgData().getImgFnArray() != null) {
                        readImageUrl = msg.getImageUrl();
                    }

                    // Only the first URL in the request is considered, and it applies to every
                    // message in the loop; an empty or local file URL cancels the forward.
                    if (transmit.getImageUrls().size() > 0) {
                        String url = transmit.getImageUrls().get(0);
                        if ((url == null || url.equals("") || url.startsWith("file:///")) == true) // 本地图片的情况
                        {
                            return;
                        } else { // 该图片有网络链接的情况
                            readImageUrl = processImageUrl(msg, url);
                        }
                    }

                    msg.setImageUrl(readImageUrl);

                    messages.add(msg);
                }
            }
            break;

            case 3: {
                ArrayList<String> urls = transmit.getImageUrls();
                for (int i = 0; i < urls.size(); i++) {
                    ChatMsg msg = new ChatMsg(m_service);
                    int time = ChatMsgMgrBG.getLocalChatMsgTime();

                    msg.setClientTime(time);
                    msg.setServerTime(time);
                    msg.setMsgID(0);
                    msg.setSendState(ChatMsg.MSG_SEND_STATE_SENDING);

                    msg.setIsOffLine(false);
                    msg.setIsRead(false);
                    msg.setIsRoam(false);
                    msg.setIsRealTime(true);

                    msg.parseData();

                    String url = urls.get(i);
                    // 跳过本地未发图片
                    if (url != null && !url.equals("") && !url.startsWith("file:///")) {
                        msg.setImageUrl(processImageUrl(msg, url));
                        messages.add(msg);
                    }

                }
            }
            break;
        }

        int receiverSize = _pm.getTransponderSize();
        for (int i = 0; i < receiverSize; i++) {
            String hk = _pm.getTransponderHashkey(i);
            int[] ret = CCobject.parseHashKey(hk);

            // Targets whose key does not parse into type and id are skipped.
            if (ret != null && ret.length >= 2) {
                for (ChatMsg msg : messages) {
                    ChatMsg copy = msg.getCopyMsg();
                    copy.setSendState(ChatMsg.MSG_SEND_STATE_SENDING);
                    copy.setSendID(m_service.getLSParser().m_userID);
                    copy.setRecType(ret[0]);
                    copy.setRecID(ret[1]);
                    copy.setData(msg.getData());
                    insertImageUrlIntoUrlDB(msg.getImageUrl(), hk);
                    copy.setImageUrl(msg.getImageUrl());

                    copy.parseData();
                    receiveMsg(copy);

                    NsSendChat.sendNsSendChat(m_service, hk, copy);
                    m_service.getSendingMsgManager().addSendMsg(hk, copy);
                }
            }
        }
    }

    /**
     * Turns an image URL into image message content and a URL-database entry: the decoded URL's
     * file name yields the text before its first '_', "==" and the extension, which becomes span
     * type 2. Example: ".../abc_123.jpg" gives "abc==.jpg" and returns "abc==.jpg," followed by
     * the decoded URL, the "name,url" form insertImageUrlIntoUrlDB splits.
     */
    private String processImageUrl(ChatMsg _msg, String _url) {
        String s = CCURLDecoder.decode(_url);
        String fileName = s.substring(s.lastIndexOf("/") + 1);
        String oriStr = fileName.substring(0, fileName.indexOf("_")) + "==" + fileName.substring(fileName.lastIndexOf("."));
        _msg.computeDataFromOriginalString(SegPacker.makeOriginalSpanStr(2, oriStr + "\0"));
        // Parsed data is reset before reparsing the rewritten content.
        _msg.setParseMsgData(null);
        _msg.parseData();
        return oriStr + "," + s;
    }

    /**
     * Stores and shows a text message, sends it (as a converted copy when the recipient id is
     * 694038984), registers it with the sending manager and renames an unnamed discussion group
     * after its pure text.
     */
    private void sendChatAsText(String _hashkey, ChatMsg _msg) {
        if (_hashkey != null && _msg != null) {
            receiveMsg(_msg);
            m_service.sendMessageToActivityProcess(ChatMsgPM.genJumpToLast());

            if (_msg.getRecID() == 694038984) {
                // 处理反馈助手的自定义反馈问题
                ChatMsg _feedbackMsg = fromNormalMsgToFeedbackMsg(_msg, _msg.getParseMsgData().getOrignalString(), null);
                NsSendChat.sendNsSendChat(m_service, _hashkey, _feedbackMsg);
            } else {
                NsSendChat.sendNsSendChat(m_service, _hashkey, _msg);
            }
            m_service.getSendingMsgManager().addSendMsg(_hashkey, _msg);

            // 未命名讨论组以消息文本作为名称
            if (CCobject.parseHashKeyType(_hashkey) == 2) {
                DisGroup dis = m_service.getObjectManager().getDisGroup(CCobject.parseHashKeyID(_hashkey));
                if (dis.isUnname() == true) {
                    String disgroupName = _msg.getParseMsgData().getPureText();
                    if (disgroupName.length() > 0) {
                        NsDiscussGroup.sendNsRenameDisgroup(m_service, _hashkey, disgroupName);
                    }
                }
            }

        }
    }

    /**
     * Resends a voice message only when its file still exists in the U_AUD directory; the old row
     * and sending record are deleted just before resending, so a missing file leaves the stored
     * message untouched and shows a toast.
     */
    private void sendChatAsAudio(String _hashkey, ChatMsg _msg, String _fn) {
        if (_fn != null) {
            String _filePath = m_service.getFileManager().getPath("U_AUD") + _fn;
            File _audioFile = new File(_filePath);
            if (_audioFile.exists() && (_audioFile.isDirectory() == false)) {
                m_service.getDatabaseManager().getMsgDB(_hashkey).delMsgByFingerprint(_msg.getFingerprint());
                m_service.getDatabaseManager().getImageSendingMsgDB().delete(_msg.getFingerprint());
                receiveMsg(_msg);
                m_service.sendMessageToActivityProcess(ChatMsgPM.genJumpToLast());

                m_service.getCCUploadTaskManager().addTask(
                    new CCUploadAudioTask(m_service, m_service.getLSParser().m_userID, _hashkey, _filePath, _msg));
            } else {
                m_service.showToast(m_service.getResources().getString(R.string.resend_fail_the_audio_file_is_lost));
            }
        }
    }

    /**
     * Resends an image from its sending record: index 0 is the full path, 1 the image name, 2 the
     * thumbnail or compressed path, and 3 a flag where 1 means upload the original; the file
     * checked is the one that will be uploaded, and a missing one leaves the stored message and
     * shows a toast. Null sending data does nothing.
     */
    private void sendChatAsImage(String _hashkey, ChatMsg _msg, Object[] _imageData) {
        if (_imageData != null) {
            String _filePath = (String) _imageData[0];
            String _imageName = (String) _imageData[1];
            String _thumPath = (String) _imageData[2];
            int _uploadOriImageFlag = (Integer) _imageData[3];
            boolean _isUploadImage = true;
            if (_uploadOriImageFlag != 1) {
                _isUploadImage = false;
            }

            File _imageFile = new File(_isUploadImage ? _filePath : _thumPath);
            if (_imageFile.exists() && (_imageFile.isDirectory() == false)) {
                m_service.getDatabaseManager().getMsgDB(_hashkey).delMsgByFingerprint(_msg.getFingerprint());
                m_service.getDatabaseManager().getImageSendingMsgDB().delete(_msg.getFingerprint());
                receiveMsg(_msg);
                m_service.getCCUploadTaskManager().addTask(
                    new CCMuiltUploadPhotoTask(m_service, m_service.getLSParser().m_userID, _hashkey, _filePath, _msg, _imageName,
                        _thumPath, _isUploadImage));
                m_service.sendMessageToActivityProcess(ChatMsgPM.genJumpToLast());
            } else {
                m_service.showToast(m_service.getResources().getString(R.string.resend_fail_the_image_file_is_lost));
            }
        }
    }

    /**
     * Drops all state including the cache and the current key; unlike reset(), it also empties
     * roaming buffers, preload times and resource maps.
     */
    public void clean() {
        m_recentlyHashKey = "";

        m_fullTable.clear();

        clearUnreadMsg();

        m_offLineMsg.clear();
        m_offLineObj.removeAll();

        m_roamMsg.clear();
        m_msgPreLoad.clear();
        m_msgResourceMap.clear();

        m_notReadObj.clear();
        m_msgNumList.clear();
        m_offlineMsgInfo.clear();
    }

    /**
     * Clears unread and offline state but keeps the cache, the current key and the roaming
     * buffers.
     */
    public void reset() {
        clearUnreadMsg();
        m_offLineMsg.clear();
        m_offLineObj.removeAll();

        m_notReadObj.clear();
        m_msgNumList.clear();
        m_offlineMsgInfo.clear();
    }

    /**
     * Must run before m_notReadObj is cleared, since it walks that map to zero each object's
     * unread count and refresh it in the front end; every discussion group's count is cleared as
     * well.
     */
    private void clearUnreadMsg() {
        // 清除已加入未读列表的会话未读消息数目
        for (int i = 0; i < m_notReadObj.size(); ++i) {
            CCobject obj = m_service.getObjectManager().getObject(m_notReadObj.keyAt(i));
            if (obj.getNotReadMsgNum() > 0) {
                obj.clearNotReadMsg();
                m_service.sendMsgToActivityUpdateCCObjectData(obj);
            }
        }

        // 清除讨论组未读消息数
        HashList<Integer, DisGroup> discussGroupArr = m_service.getObjectManager().getDiscussGroupArr();
        if (discussGroupArr != null && discussGroupArr.size() >= 0) {
            for (int i = 0; i < discussGroupArr.size(); ++i) {
                discussGroupArr.getAt(i).clearNotReadMsg();
            }
        }

    }

    // ----------------------------反馈助手 start----------------------------

    public ChatMsg fromNormalMsgToFeedbackMsg(ChatMsg _msg, String _oriText, String _imageUrl) {
        ChatMsg _copyMsg = _msg.getCopyMsg();
        _copyMsg.setSendID(694038984);
        _copyMsg.setRecType(3);
        _copyMsg.setRecID(CCLogToFile.FEEDBACK_GROUP_ID);
        _copyMsg.computeDataFromOriginalString(_oriText);
        _copyMsg.parseData();
        _copyMsg.setImageUrl(_imageUrl);
        return _copyMsg;
    }

    /**
     * Builds a local message to the user from id 694038984 with the resource text; its server time
     * is the old message's plus 1, so it sorts right after it.
     */
    public ChatMsg getFeedbackConfirmMsg(ChatMsg _oldMsg) {
        ChatMsg _tipsMsg = new ChatMsg(m_service);
        _tipsMsg.setSendID(694038984);
        _tipsMsg.setRecType(0);
        _tipsMsg.setRecID(m_service.getLSParser().m_userID);
        _tipsMsg.setClientTime(_oldMsg.getClientTime());
        _tipsMsg.setServerTime(_oldMsg.getServerTime() + 1);
        _tipsMsg.setMsgID(0);
        _tipsMsg.setNeedPreRoam(false);
        _tipsMsg.setIsRead(false);
        _tipsMsg.setIsRoam(false);
        _tipsMsg.setIsOffLine(false);
        _tipsMsg.setIsRealTime(true);
        _tipsMsg.computeDataFromOriginalString(m_service.getResources().getString(R.string.feedback_assistant_msg));

        return _tipsMsg;
    }

    /**
     * Splits "name,url" items separated by '|' and stores each URL under the name converted by
     * makeOriginalFile; items that do not split into exactly two parts, such as a URL containing a
     * comma, are skipped. Example: "n1,u1|n2,u2" makes two inserts.
     */
    private void insertImageUrlIntoUrlDB(String _imageUrl, String _hashkey) {
        if (_imageUrl == null || _imageUrl.equals("")) {
            return;
        }

        String[] _items = _imageUrl.split("\\|");
        URLResourceDB _db = m_service.getDatabaseManager().getURLResourceDB(_hashkey);
        for (int _i = 0; _i < _items.length; _i++) {
            String[] _str = _items[_i].split(",");
            if (_str.length == 2) {
                String _fileName = CCDownloadThumImageTask.makeOriginalFile(_str[0]);
                _db.insert(_fileName, _hashkey, _str[1]);
                CCLog.d("ChatMsgMgrBG, insertImageUrlDB, fn=" + _fileName + " hk=" + _hashkey + " url=" + _str[1]);
            }
        }
    }

    // ----------------------------反馈助手 end----------------------------

    public ChatMsg createLocalMsgSentBySystemMsg(int _groupID, int _time, String _msgText) {
        ChatMsg _msg = new ChatMsg(m_service);
        _msg.setSendID(0);
        _msg.setRecType(3);
        _msg.setRecID(_groupID);

        _msg.setClientTime(_time);
        _msg.setServerTime(_time);
        _msg.setMsgID(0);

        _msg.setIsOffLine(false);
        _msg.setIsRead(false);
        _msg.setIsRoam(false);
        _msg.setIsRealTime(true);

        _msg.computeDataFromOriginalString(_msgText);
        _msg.parseData();

        return _msg;
    }

    /**
     * Builds, without storing, a message from the user reporting that a web file was received; it
     * returns null when the file is null or no user is logged in (id -1).
     */
    public ChatMsg createMsgForFinishReceivingWebFile(WebFile _file) {
        ChatMsg _msg = null;

        if (_file != null) {
            int _userID = m_service.getLSParser().m_userID;
            if (_userID != -1) {
                User _user = m_service.getObjectManager().getUser(_userID);

                _msg = new ChatMsg(m_service);

                _msg.setSendID(_userID);
                _msg.setRecID(CCobject.parseHashKeyID(_file.getHashkey()));
                int _time = ChatMsgMgrBG.getLocalChatMsgTime();
                _msg.setClientTime(_time);
                _msg.setServerTime(_time);
                _msg.setMsgID(0);

                _msg.setIsOffLine(false);
                _msg.setIsRead(false);
                _msg.setIsRoam(false);
                _msg.setIsRealTime(true);

                // [xxx]已收到离线文件[xxxx]
                String _msgStr = "[" + _user.getName() + "]" + "\u5df2\u6536\u5230\u79bb\u7ebf\u6587\u4ef6[" + _file.getFileName() + "]";
                _msgStr = SegPacker.makeOriginalSpanStr(8, _msgStr);

                _msg.computeDataFromOriginalString(_msgStr);
                _msg.parseData();
            }
        }

        return _msg;
    }

    /**
     * Makes the front end drop every cached conversation and then resends the open conversation's
     * list, so its view matches the background cache.
     */
    public void refreshChatDataToFG() {
        ChatMsgPM _pm = ChatMsgPM.genProcessMsg(ChatMsgPM.SUB_DEL_CHAT);
        for (int _i = 0; _i < m_fullTable.size(); ++_i) {
            _pm.setDeleteHashKey(_i, m_fullTable.keyAt(_i));
        }
        m_service.sendMessageToActivityProcess(_pm);

        if (m_recentlyHashKey != null && m_recentlyHashKey.equals("") == false) {
            ChatMsgList _chatList = m_fullTable.get(m_recentlyHashKey);
            if (_chatList != null) {
                ChatMsgPM _pm2 = _chatList.generateChatMsgPM(m_recentlyHashKey);
                if (_pm2 != null) {
                    m_service.sendMessageToActivityProcess(_pm2);
                }
            }
        }
    }

    /**
     * Replaces a message everywhere: the database and the cached list swap old for new, the open
     * conversation gets the new message inserted without a jump, and then the front end is told to
     * delete the old one, so it never shows neither.
     */
    public void replaceOldMsgByNewMsg(String _hashkey, ChatMsg _oldMsg, ChatMsg _newMsg) {
        if (_hashkey != null && _oldMsg != null && _newMsg != null) {
            CCLog.d("dev, replace, hk=" + _hashkey + " oldFp=" + _oldMsg.getFingerprint() + " newFp=" + _newMsg.getFingerprint());
            MsgDB _db = m_service.getDatabaseManager().getMsgDB(_hashkey);
            _db.delMsgByFingerprint(_oldMsg.getFingerprint());
            _db.replace(_newMsg);

            ChatMsgList _list = m_fullTable.get(_hashkey);
            if (_list != null) {
                _list.removeMsg(_oldMsg.getGroupKey(), _oldMsg.getFingerprint());
                _list.addMsg(_newMsg);
            }

            if (m_recentlyHashKey != null && m_recentlyHashKey.equals(_hashkey) == true) {
                ChatMsgList _tmpList = new ChatMsgList();
                _tmpList.addMsg(_newMsg);
                ChatMsgPM _pm2 = _tmpList.generateChatMsgPM(_hashkey);
                _pm2.setSubCMD(ChatMsgPM.SUB_INSERT_CHAT_NO_JUMP);
                m_service.sendMessageToActivityProcess(_pm2);
            }

            ChatMsgPM _pm = ChatMsgPM.genProcessMsg(ChatMsgPM.SUB_DEL_ONE_CHAT);

            CCLog.d("dev, ChatMsgBG, replace, hk=" + _hashkey + " gkey=" + _oldMsg.getGroupKey() + " fp=" + _oldMsg.getFingerprint() + " serverTime=" + _oldMsg.getServerTime());
            _pm.setDeletingHashkey(_hashkey);
            _pm.setDeletingGroupKey(_oldMsg.getGroupKey());
            _pm.setDeletingFingerprint(_oldMsg.getFingerprint());
            m_service.sendMessageToActivityProcess(_pm);
        }
    }

    // 移除消息并通知前台删除
    public void removeMsgForAll(String _hashkey, ChatMsg _msg) {
        // Removes the message from the cached list if any, deletes it from the database and tells
        // the front end to delete it; an empty key or null message does nothing.
        if (_hashkey != null && !_hashkey.equals("") && _msg != null) {
            ChatMsgList _list = m_fullTable.get(_hashkey);
            if (_list != null) {
                _list.removeMsg(_msg.getGroupKey(), _msg.getFingerprint());
            }
            m_service.getDatabaseManager().getMsgDB(_hashkey).delMsgByFingerprint(_msg.getFingerprint());

            ChatMsgPM _pm = ChatMsgPM.genProcessMsg(ChatMsgPM.SUB_DEL_ONE_CHAT);
            _pm.setDeletingHashkey(_hashkey);
            _pm.setDeletingGroupKey(_msg.getGroupKey());
            _pm.setDeletingFingerprint(_msg.getFingerprint());
            m_service.sendMessageToActivityProcess(_pm);
        }

    }

    /**
     * Builds a one-to-one call record: when sent the user is sender, otherwise the peer; a server
     * time of -1 means now; real-time is the opposite of offline; content is span type 6 with the
     * call type number and its label, plus the duration for types 6 and 7. With a null duration
     * those two types get no content.
     */
    private ChatMsg insertCallMsg(boolean _isSend, boolean _isRead, int _uid, boolean _isOffline, int _serverTime, int _callMsgType, String _duration) {

        ChatMsg _chatMsg = new ChatMsg(m_service);
        if (_isSend) {
            _chatMsg.setSendID(m_service.getLSParser().m_userID);
            _chatMsg.setRecType(0);
            _chatMsg.setRecID(_uid);
        } else {
            _chatMsg.setSendID(_uid);
            _chatMsg.setRecType(0);
            _chatMsg.setRecID(m_service.getLSParser().m_userID);
        }

        int _time = CCClock.getCurrentTime();
        if (_serverTime != -1) {
            _chatMsg.setServerTime(_serverTime);
            _chatMsg.setClientTime(_serverTime);
        } else {
            _chatMsg.setServerTime(_time);
            _chatMsg.setClientTime(_time);
        }
        _chatMsg.setMsgID(0);
        _chatMsg.setIsOffLine(_isOffline);
        _chatMsg.setIsRealTime(!_isOffline);
        _chatMsg.setIsRead(_isRead);
        _chatMsg.setIsRoam(false);
        // 类型6和7带通话时长
        if (_callMsgType == 6 || _callMsgType == 7) {
            if (_duration != null) {
                _chatMsg.computeDataFromOriginalString(SegPacker.makeOriginalSpanStr(6,
                    _callMsgType + CallSpanData.CALL_TYPE_STRING[_callMsgType] + _duration));
            }
        } else {
            _chatMsg.computeDataFromOriginalString(SegPacker.makeOriginalSpanStr(6, _callMsgType
                + CallSpanData.CALL_TYPE_STRING[_callMsgType]));
        }

        return _chatMsg;
    }

    /**
     * Records an online call and passes it through receiveMsg with front-end notification.
     */
    public void insertCallMsg(boolean _isSend, boolean _isRead, int _uid, int _callMsgType, String _duration) {

        ChatMsg _chatMsg = insertCallMsg(_isSend, _isRead, _uid, false, -1, _callMsgType, _duration);
        this.receiveMsg(_chatMsg);
    }

    /**
     * Records an incoming offline call of type 0; with the offline flag set, receiveMsg buffers it
     * until finishReceiveOffLineMsg replays it.
     */
    public void insertOfflineCallMsg(int _uid, int _serverTime) {
        ChatMsg _msg = insertCallMsg(false, false, _uid, true, _serverTime, 0, null);
        receiveMsg(_msg, false);
    }

    // 放入会话消息数信息
    public void putMsgNumInfo(String _key, ObjMsgNumInfo _value) {
        m_msgNumList.put(_key, _value);
    }

    public void finishReceiveMsgNum() {}

    /**
     * Looks the message up in the cached list, so the conversation must be cached, then sends it
     * to the memo service.
     */
    public void addMemo(String _hashKey, String _fingerPrinter) {
        ChatMsgList _chatMsgList = m_fullTable.get(_hashKey);
        ChatMsg _chatMsg = _chatMsgList.getMsg(_fingerPrinter);
        NsAddMemoProtocol.sendNsAddMemo(m_service, _chatMsg);
    }

    // 生成严格递增的本地消息时间
    public static int getLocalChatMsgTime() {
        // Example: with the clock at 1000 and 1000 already handed out, 1001 is returned; once the
        // clock reaches 1005, 1005 is returned again.
        int _time = CCClock.getCurrentTime();
        if (localChatMsgTime >= _time) {
            _time = localChatMsgTime + 1;
        }
        localChatMsgTime = _time;
        return localChatMsgTime;
    }

    /**
     * 是否此会话有未读消息。
     * @param _hashKey
     * @return boolean
     */
    public boolean hasNoReadMsg(String _hashKey) {
        // True only while the key is in m_notReadObj, which removeNotReadObject, clean() and
        // reset() empty.
        return m_notReadObj.containsKey(_hashKey);
    }

    /**
     * Builds, without storing, a read message from the user to the web file's conversation saying
     * the file was withdrawn; it returns null when the file or its key is missing or empty.
     */
    public ChatMsg getWebfileDrawbackMsg(WebFile _file) {
        ChatMsg _msg = null;
        if (_file == null || _file.getHashkey() == null || _file.getHashkey().length() == 0) {
            return _msg;
        }

        _msg = new ChatMsg(m_service);

        User _user = m_service.getObjectManager().getUser(m_service.getLSParser().m_userID);
        _msg.setSendID(_user.getID());
        int[] _typeAndId = CCobject.parseHashKey(_file.getHashkey());
        _msg.setRecType(_typeAndId[0]);
        _msg.setRecID(_typeAndId[1]);

        int _msgTime = ChatMsgMgrBG.getLocalChatMsgTime();
        _msg.setClientTime(_msgTime);
        _msg.setServerTime(_msgTime);
        _msg.setMsgID(0);

        _msg.setNeedPreRoam(false);
        _msg.setIsRead(true);
        _msg.setIsRoam(false);
        _msg.setIsRealTime(true);

        String _content = m_service.getResources().getString(R.string.has_been_drawback_webfile) + "\u201c" + _file.getFileName() + "\u201d\u3002";
        _content = SegPacker.makeOriginalSpanStr(0, _content);
        // The temporary font is set only around computing the message data and cleared right
        // after, so other messages are not affected.
        CCFont.initTmpFont("\u5B8B\u4F53", 10, new int[] { 0x8A, 0x8F, 0x93 });
        _msg.computeDataFromOriginalString(_content);
        CCFont.clearInitFont();

        return _msg;
    }

    /**
     * Requests a conversation's images from the server by type: 0 friend, 1 normal group, 3 co
     * group; any other type, including 2, sends nothing, so that request gets no server answer.
     */
    private void requireImage(int _type, String _hashkey, int _size, int _min, int _max) {
        switch (_type) {
            case 0:
                NsFullNetChatRecordFriendNew.sendNsGetAllChatImage(m_service, CCobject.parseHashKeyID(_hashkey), CCClock.getCurrentTime(), _size, _min, _max);
                break;
            case 1:
                NsFullNetChatRecordNormalGroupNew.sendNsGetAllChatImage(m_service, CCobject.parseHashKeyID(_hashkey), CCClock.getCurrentTime(), _size, _min, _max);
                break;
            case 3:
                NsFullNetChatRecordCoGroupNew.sendNsGetAllChatImage(m_service, CCobject.parseHashKeyID(_hashkey), CCClock.getCurrentTime(), _size, _min, _max);
                break;
            default:
                break;
        }
    }
}
