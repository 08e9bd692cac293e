/*
 * Asks the server for the unread and read member lists of one sent chat message, and hands them on
 * as a sub-command 56 process packet tagged with the message's fingerprint. sendRequest stores the
 * message on the shared instance and sends it. onSend writes the recipient type, recipient id,
 * server message id and server time, then registers a timeout that posts a failed packet.
 * onRespond parses both id lists and looks for the fingerprint in three places in turn: the stored
 * message, the in-memory cache, then the database table. Only a found fingerprint cancels the
 * timeout and posts a successful packet.
 */
package com.norraVik.protocol;

import android.text.TextUtils;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.ChatMsgCache;
import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ServerTypeMapper;
import com.norraVik.misc.StringUtils;
import com.norraVik.database.ChatMsgDb;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.TimeoutListener;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.processPM.ProcessMsgPacket;

import java.util.ArrayList;
import java.util.Map;

/**
 * 获取消息指纹及其未读、已读人员列表
 */
public class ChatFingerprintProtocol extends ProtocolBase {
    /**
     * The message from the latest sendRequest, read by onSend, onRespond and the timeout listener.
     * A newer request replaces it before an older reply arrives, and that reply then falls back to
     * the cache and database lookups.
     */
    private ChatMsg chatMsg = null;
    private TimeoutListener timeoutListener = null;

    public ChatFingerprintProtocol(CoService srv) {
        super(0x835, srv);

        timeoutListener = new TimeoutListener() {
            @Override
            public void onTimeout(String protocol, long timeElapsed) {
                // With no stored message the timeout posts nothing; otherwise the failure packet
                // carries that message's hash key and fingerprint.
                if (chatMsg != null) {
                    ProcessMsgPacket pmp = ProcessMsgPacket.ofSubCmd(56);
                    pmp.setHashkey(chatMsg.getHashKey());
                    pmp.setFingerprint(chatMsg.getFingerprint());
                    pmp.setResult(false);
                    m_service.postProcessMessage(pmp);
                }
            }
        };
    }

    public static void sendRequest(final CoService service, ChatMsg msg) {
        // The protocol object registered under 0x835 is shared, so the message must be set before
        // send() because onSend reads it.
        ChatFingerprintProtocol ccProtocol = (ChatFingerprintProtocol) service.getProtocolHandler()
                .getCCProtocol(0x835);
        ccProtocol.setChatMsg(msg);
        ccProtocol.send();
    }

    private void setChatMsg(ChatMsg msg) {
        this.chatMsg = msg;
    }

    @Override
    public boolean onSend(WriteBuffer out) {
        boolean ret = false;

        int chatType = ServerTypeMapper.mapClientType(chatMsg.getRecType());
        int targetId = chatMsg.getRecID();
        // mapClientType yields -1 for a recipient type with no server code; then nothing is
        // written, no timeout is registered and onSend returns false.
        if (chatType != -1) {
            out.writeByte((byte) chatType);
            out.writeInt(targetId);
            // The server message id goes in this slot, and the reply's time field is matched against
            // getMsgServiceId() below, so the two must stay paired.
            out.writeInt(chatMsg.getMsgServiceId());
            out.writeInt(chatMsg.getServerTime());

            Logger2.info("protocol_info", "0x835, send, " + StringUtils.arrayToString(chatType, targetId, chatMsg.getMsgServiceId(), chatMsg.getServerTime()));
            // The timeout is registered with a 5000 limit. onRespond cancels it only after it
            // resolves a fingerprint, so a reply whose message cannot be found still lets the
            // failure packet fire.
            m_service.getNodeConnection().getSendQueue().register(0x835, null, 5000, timeoutListener);
            ret = true;
        }

        return ret;
    }

    @Override
    public void onRespond(ReadBuffer in) {

        byte serType = in.readByte();
        int chatType = ServerTypeMapper.mapServerType(serType);
        // For an unknown server type only the type byte is consumed and the rest of the reply is
        // ignored.
        if (chatType == -1) {
            Logger2.error("errorPoint", "0x835, respond, serType=" + serType);

        } else {
            int targetId = in.readInt();
            int msgTime = in.readInt();

            ArrayList<Integer> unreadIDs = new ArrayList<>();
            // Each list is a short count followed by that many ints, and the read list follows the
            // unread list directly, so the reads must keep this order.
            int unreadPersonCount = in.readShort();
            for (int i = 0; i < unreadPersonCount; i++) {
                int id = in.readInt();
                unreadIDs.add(id);
            }

            ArrayList<Integer> readIDs = new ArrayList<>();
            int readPersonCount = in.readShort();
            for (int i = 0; i < readPersonCount; i++) {
                int id = in.readInt();
                readIDs.add(id);
            }

            // The hash key combines the mapped client type with the target id; it selects the
            // database table and tags the posted packet.
            String hashkey = BaseChatObject.makeHashKey(chatType, targetId);

            String fp = null;
            // The stored message is accepted only if its type, id and server message id all match;
            // the reply's time field is compared with getMsgServiceId(), which is the pairing
            // noted in onSend.
            if (chatMsg != null && chatMsg.getRecType() == chatType
                    && chatMsg.getRecID() == targetId && chatMsg.getMsgServiceId() == msgTime) {
                fp = chatMsg.getFingerprint();
            }

            // 1.再在内存当中查找
            if (TextUtils.isEmpty(fp)) {
                ChatMsgCache cc = m_service.getChatMsgManager().getMsgCache(
                        BaseChatObject.makeHashKey(chatType, targetId));
                if (cc != null) {
                    // The map is scanned linearly and the first entry matching type, id and server
                    // message id supplies the fingerprint.
                    for (Map.Entry<String, ChatMsg> entry : cc.getMsgMap().entrySet()) {
                        ChatMsg msg = entry.getValue();
                        if (msg.getRecType() == chatType && msg.getRecID() == targetId
                                && msg.getMsgServiceId() == msgTime) {
                            fp = msg.getFingerprint();
                            break;
                        }
                    }
                }
            }

            // 2.再在缓存区当中查找
            if (TextUtils.isEmpty(fp)) {
                // getMsgTable may give null when the conversation has no table, and in that case
                // this lookup is skipped.
                ChatMsgDb msgTable = m_service.getDatabaseManager().getMsgTable(hashkey);
                ChatMsg msg = msgTable == null ? null : msgTable.getMsgByServiceId(m_service, msgTime);
                if (msg != null) {
                    fp = msg.getFingerprint();
                }
            }

            if (TextUtils.isEmpty(fp)) {
                // Without a fingerprint nothing is posted and the 0x835 timeout stays registered.
                Logger2.error("errorPoint", "0x835, respond, no FP, "
                        + StringUtils.arrayToString(chatType, targetId, msgTime) + ", "
                        + StringUtils.listToString(unreadIDs));
            } else {
                m_service.getNodeConnection().getSendQueue().cancel(0x835, null);

                ProcessMsgPacket pmp = ProcessMsgPacket.ofSubCmd(56);
                pmp.setHashkey(hashkey);
                pmp.setFingerprint(fp);
                pmp.setUnreadIds(unreadIDs);
                pmp.setReadIds(readIDs);
                pmp.setResult(true);
                m_service.postProcessMessage(pmp);

                Logger2.info("protocol_info", "0x835, respond, fp=" + fp + ", " +
                        "hk=" + hashkey + ", " + StringUtils.arrayToString(chatType, targetId, msgTime)
                        + ", " + StringUtils.listToString(unreadIDs));
            }
        }
    }
}
