/*
 * Queries the server, under command 1814 sub 0, for chat messages deleted since a given time, and
 * applies those deletions locally. sendDelChatQuery stores the time and clears the static
 * pendingDelChats queue before sending. addPendingChat appends entries, and onRespond works
 * through whatever the queue holds when the reply arrives. For each entry it clears unread, status
 * text and @ state on the chat, then looks up the stored message and any quoted one. It batches
 * their fingerprints into one ProcessMsgPacket and saves the server time as the next query time.
 */
package com.norraVik.protocol;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.ChatMsgManagerBg;
import com.norraVik.core.CoService;
import com.norraVik.database.ChatMsgDb;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.SwitchStateCache;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.ChatObject;
import com.norraVik.prefs.DbVersionPrefs;
import com.norraVik.processPM.ProcessMsgPacket;

import java.util.LinkedList;

/**
 * 离线消息删除<br>
 *
 *
 */
public class QueryDelChatProtocol extends MultiSubProtocol {
    // sub cmd 0
    // 请求
    // <1byte|sub-cmd-1byte>
    // <4byte|time-4byte>

    // 响应
    // <1byte|sub-cmd-1byte>
    // <4byte|num-4byte>-删除聊天消息的个数
    // <4byte|sysnow-4byte> -当前的服务器时间

    // 把删除的消息信息放入该队列
    private static LinkedList<DelChatInfo> pendingDelChats = null;

    public QueryDelChatProtocol(CoService coService) {
        super(1814, coService);
        // The constructor replaces the static queue, so a new instance discards entries queued so
        // far. addPendingChat needs an instance to exist first, because the queue starts out null.
        pendingDelChats = new LinkedList<DelChatInfo>();
    }

    public static void addPendingChat(DelChatInfo info) {
        // Null entries are dropped here. onRespond still skips nulls as well.
        if (info != null) {
            Logger2.info("NsQueryDelChat, info=" + info.toString());
            pendingDelChats.add(info);
        }
    }

    public static void sendDelChatQuery(CoService coService, int time) {
        QueryDelChatProtocol ccProtocol = (QueryDelChatProtocol) coService
                .getProtocolHandler().getCCProtocol(1814);
        ccProtocol.setTime(time);
        // Clearing before sending means only entries added after this call are applied to the
        // reply.
        pendingDelChats.clear();
        ccProtocol.sendWithSub(0);
        Logger2.info("NsQueryDelChat, send, time=" + time);
    }

    private int time = 0;

    private void setTime(int time) {
        this.time = time;
    }

    @Override
    public boolean packBody(int subCmd, WriteBuffer writeBuffer) {
        switch (subCmd) {
            case 0:
                // The body carries only the 4-byte time. Any other sub-command returns false and
                // writes nothing.
                writeBuffer.writeInt(time);
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public void onRespond(ReadBuffer readBuffer) {
        byte subCmd = readBuffer.readByte();
        switch (subCmd) {
            case 0: {
                // num is only logged. The loop walks the local queue, not num entries from the
                // server.
                int num = readBuffer.readInt();
                int serverTime = readBuffer.readInt();
                Logger2.info("NsQueryDelChat, onRespond, num=" + num
                        + ", serverTime=" + serverTime);
                ProcessMsgPacket packet = ProcessMsgPacket
                        .ofSubCmd(46);
                int msgNum = 0;
                SwitchStateCache switchCache = new SwitchStateCache();
                boolean refreshMsgCount = false;
                ChatMsgManagerBg chatMsgManager = m_service.getChatMsgManager();
                for (int i = 0; i < pendingDelChats.size(); i++) {
                    DelChatInfo info = pendingDelChats.get(i);
                    if (info == null) {
                        continue;
                    }
                    String hk = info.getSessionKey(m_service);
                    ChatObject chat = m_service.getObjectManager()
                            .getChatByKey(hk);

                    // Unread state is cleared only for non-group chats that have unread messages
                    // and a nonzero lastTime. It is cleared only when the first unread id is at or
                    // below lastTime. For example, first unread 120 with lastTime 150 clears it,
                    // while lastTime 100 does not. switchCache records the chat key for the notice
                    // sent after the loop.
                    if (!info.isGroup && chat.getUnreadCount() > 0
                            && info.lastTime != 0) {
                        if (chat.getFirstUnreadMsgId() <= info.lastTime) {
                            refreshMsgCount = true;
                            chat.removeUnread();
                            switchCache.setFlag(hk);
                        }
                    }

                    // If msgCount reaches the chat's max message id, the status text is blanked.
                    // For example, msgCount 40 against max id 40 clears it.
                    if (info.msgCount >= chat.getMaxMsgId()) {
                        chat.setStatusText("");
                        switchCache.setFlag(hk);
                    }

                    ChatMsgDb msgDb = m_service.getDatabaseManager().getMsgTable(hk);
                    // A null result means there is no matching local message, so the @, batch and
                    // quote steps are skipped for this entry.
                    ChatMsg msg = msgDb.takeMsgByProtoKey(m_service, info);

                    Logger2.info("NsQueryDelChat, hk=" + hk + ", msg=" + msg);
                    if (msg == null) {
                        continue;
                    }
                    String fp = msg.getFingerprint();
                    if (!info.isGroup) {
                        if (!msg.isRead() && msg.hasAt()) {
                            // 消除未读@
                            chat.removeAtMsgId(msg.getMsgID(), false);
                        }
                    }


                    // Only messages for which the manager returns a filtered copy are batched, so
                    // msgNum counts just those slots.
                    ChatMsg focusChatMsg = chatMsgManager.getFilteredMsg(hk, msg);
                    if(focusChatMsg != null ) {
                        packet.setBatchDelChatFp(msgNum, fp);
                        packet.setBatchDelChatHk(msgNum, hk);
                        packet.setBatchDelChatGroupKey(msgNum, msg.getGroupKey());
                        ++msgNum;
                    }

                    // A non-empty old fingerprint names a quoted message. It is deleted from the
                    // table and always takes the next batch slot. Its group key is set only if the
                    // in-memory list still holds it, and msgNum++ advances after the fingerprint
                    // is stored.
                    String quoteFp = msg.getOldFingerprint();
                    if (quoteFp != null && !quoteFp.equals("")) {
                        msgDb.deleteMsgByFingerprint(quoteFp);
                        ChatMsg quoteMsg = m_service.getChatMsgManager().getMsgFromList(hk, quoteFp);
                        packet.setBatchDelChatHk(msgNum, hk);
                        if(quoteMsg != null){
                            packet.setBatchDelChatGroupKey(msgNum, quoteMsg.getGroupKey());
                        }
                        packet.setBatchDelChatFp(msgNum++, quoteFp);
                    }
                }

                // The packet is posted only when at least one fingerprint was batched. The count
                // is set last, so it matches the slots filled.
                if (msgNum != 0) {
                    packet.setBatchDelChatNum(msgNum);
                    Logger2.debug("NsQueryDelChat, sendPmToFG, count=" + msgNum);
                    m_service.postProcessMessage(packet);
                }
                DbVersionPrefs versionPref = DbVersionPrefs.getInstance(m_service, m_service.getDatabaseManager().getUserDir());
                // The server time is saved even when nothing was batched. The queue is then
                // cleared and the switch flags are sent.
                versionPref.setQueryDelChatTime(serverTime);
                pendingDelChats.clear();
                switchCache.sendAndClear(m_service);

                // The total unread number is recomputed only if some chat lost its unread state
                // above.
                if (refreshMsgCount) {
                    chatMsgManager.notifyTotalNotReadNum();
                }
                break;
            }
            default: return;
        }

    }

    /**
     * 离线消息删除信息
     *
     *
     */
    public static class DelChatInfo {
        public int fromUid = -1;
        public int toUid = -1;
        public int chatType = -1;
        public int minMsgId = 0;
        public int msgCount = 0;
        public int flags = 0;
        public int lastTime = 0;
        public int seq = 0;
        public String extra = "";
        public String key = "";
        public boolean isGroup = false;

        @Override
        public String toString() {
            return " info:[" + this.fromUid + "," + this.toUid + ","
                    + this.chatType + "," + this.minMsgId + "," + this.msgCount
                    + "," + this.lastTime + "]";
        }

        String getSessionKey(CoService service){
            // When chatType equals the current user id, toUid is paired with fromUid; otherwise
            // chatType itself is the other id. With user 7 and fromUid 3, chatType 7 and toUid 9
            // give makeHashKey(3, 9), while chatType 5 gives makeHashKey(3, 5).
            int uid = chatType == service.getMsgKeyHolder().userId ? toUid : chatType;
            return BaseChatObject.makeHashKey(fromUid, uid);
        }
    }

}
