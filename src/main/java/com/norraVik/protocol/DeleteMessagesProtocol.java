/*
 * Sends requests to delete chat messages and applies the server's delete replies to the local
 * message store. Three static entry points fetch the single handler-registered instance for
 * command 0x0870, store the target in its fields and call sendWithSub. The sub-commands are 0 for
 * chosen ids in one chat, 1 for all messages of one chat and 2 for every chat. packBody later
 * reads those fields to build the body. Replies are dispatched on a leading code byte to one of
 * three handlers, which rebuild the chat key from the wire type and id and have the chat message
 * manager clear messages.
 */
package com.norraVik.protocol;

import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.processPM.ProcessMsgPacket;

import java.util.List;

public class DeleteMessagesProtocol extends MultiSubProtocol {
    /**
     * Chat key of the target chat. When packing, BaseChatObject.parseHashKey splits it into a type
     * and a remote id. It stays set across calls on the shared instance.
     */
    private String hashKey;
    /**
     * Server ids to delete for sub-command 0. The caller's list is stored by reference, so its
     * contents are read at pack time.
     */
    private List<Integer> msgIds;

    public DeleteMessagesProtocol(CoService coService) {
        super(0x0870, coService);
    }

    /**
     * Returns the instance registered under 0x0870, so all three entry points write into one set
     * of fields.
     */
    private static DeleteMessagesProtocol getProtocol() {
        return (DeleteMessagesProtocol) CoService.getInstance().getProtocolHandler().getCCProtocol(0x0870);
    }

    public static void deleteMessages(String hashKey, List<Integer> msgIds) {
        DeleteMessagesProtocol protocol = getProtocol();
        protocol.hashKey = hashKey;
        protocol.msgIds = msgIds;
        protocol.sendWithSub(0);
    }

    public static void deleteObjectMessages(String hashKey) {
        DeleteMessagesProtocol protocol = getProtocol();
        protocol.hashKey = hashKey;
        protocol.sendWithSub(1);
    }

    /**
     * Sub-command 2 has an empty body, so no field needs setting before sending.
     */
    public static void deleteAllObjectMessages() {
        DeleteMessagesProtocol protocol = getProtocol();
        protocol.sendWithSub(2);
    }

    /**
     * Maps a local chat type to the wire type: 1 and 3 swap, 2 stays 2, and anything else becomes
     * 0. The table is its own inverse, for example 3 -> 1 -> 3.
     */
    private static int toServiceDeleteType(int type) {
        int result;
        switch (type) {
            case 1:
                result = 3;
                break;
            case 2:
                result = 2;
                break;
            case 3:
                result = 1;
                break;
            default:
                result = 0;
        }
        return result;
    }

    /**
     * Maps a wire type read from a reply back to the local type with the same table, so wire 3
     * gives local 1.
     */
    private static int toClientDeleteType(int type) {
        int result;
        switch (type) {
            case 1:
                result = 3;
                break;
            case 2:
                result = 2;
                break;
            case 3:
                result = 1;
                break;
            default:
                result = 0;
        }
        return result;
    }

    @Override
    public boolean packBody(int subCmd, WriteBuffer buf) {
        int[] parts;
        switch (subCmd) {
            case 0:
                // Sub-command 0 needs both a list and a non-empty chat key. An empty list also
                // makes it refuse to send by returning false.
                if (this.msgIds != null && !TextUtils.isEmpty(this.hashKey)) {
                    int size = this.msgIds.size();
                    if (size == 0) {
                        return false;
                    }
                    Logger2.wtf("msgInfo", "NsDeleteMsg(onSend) : " + size);
                    // parts[0] is the chat type and parts[1] the remote id, the same pair that
                    // makeHashKey takes in the reply handlers.
                    parts = BaseChatObject.parseHashKey(this.hashKey);
                    buf.writeByte((byte) toServiceDeleteType(parts[0]));
                    buf.writeInt(parts[1]);
                    // Body is a type byte, a remote id int, a short count and one int per id. For
                    // example, two ids give 1 + 4 + 2 + 8 = 15 bytes.
                    buf.writeShort(size);
                    for (Integer msgId : this.msgIds) {
                        buf.writeInt(msgId.intValue());
                    }
                    return true;
                }
                Logger2.error("msgInfo", "NsDeleteMsg(onSend) : hashKey or serviceId error");
                return false;
            case 1:
                // Sub-command 1 sends only the chat's type and remote id, with no count or ids.
                parts = BaseChatObject.parseHashKey(this.hashKey);
                buf.writeByte((byte) toServiceDeleteType(parts[0]));
                buf.writeInt(parts[1]);
                return true;
            case 2:
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onRespond(int subCmd, ReadBuffer buf) {
        // The first byte selects the reply shape. Codes other than 0, 1 and 2 are ignored, and the
        // reply still counts as handled.
        byte code = buf.readByte();
        switch (code) {
            case 0:
                respondDeleteOneObjectSomeMsg(buf);
                break;
            case 1:
                respondDeleteOneObjectAllMsg(buf);
                break;
            case 2:
                respondDeleteAllObjectAllMsg(buf);
                break;
        }
        return true;
    }

    private void respondDeleteOneObjectSomeMsg(ReadBuffer buf) {
        int idx;
        // Reply is a delete-time int, a result byte and a short chat count. Each chat then carries
        // a type byte, a remote id int, a short message count and its message entries.
        int deleteMaxTime = buf.readInt();
        int result = buf.readByte();
        int objLen = buf.readShort();
        Logger2.wtf("msgInfo", "NsDeleteMsg(respondDeleteOneObjectSomeMsg) : " + deleteMaxTime + " , " + result + " , " + objLen);
        for (int i = 0; i < objLen; i++) {
            int type = toClientDeleteType(buf.readByte());
            int remoteId = buf.readInt();
            int length = buf.readShort();
            int[] msgIds = new int[length];
            for (idx = 0; idx < length; idx++) {
                int msgId = buf.readInt();
                // The log call itself reads a second int after each message id, so each entry
                // takes two ints. Removing that read would shift every later field.
                Logger2.wtf("msgInfo", "NsDeleteMsg(respondDeleteOneObjectSomeMsg) : " + i
                                           + " , " + idx + " , " + msgId + " , " + buf.readInt());
                msgIds[idx] = msgId;
            }
            Logger2.info("msgInfo", "NsDeleteMsg(respondDeleteOneObjectSomeMsg) : " + length + " , " + deleteMaxTime);
            // Removes the listed ids of each chat, passing the delete time shared by the whole
            // reply.
            m_service.getChatMsgManager().cleanSomeMsgByIds(
                    BaseChatObject.makeHashKey(type, remoteId), deleteMaxTime, msgIds);
        }
    }

    private void respondDeleteOneObjectAllMsg(ReadBuffer buf) {
        int type = toClientDeleteType(buf.readByte());
        int remoteId = buf.readInt();
        int deleteMaxTime = buf.readInt();
        String hashKey = BaseChatObject.makeHashKey(type, remoteId);
        Logger2.info("msgInfo", "NsDeleteMsg(respondDeleteOneObjectAllMsg) : " + hashKey + " , " + deleteMaxTime);
        m_service.getChatMsgManager().cleanMsgByTime(hashKey, deleteMaxTime);
    }

    private void respondDeleteAllObjectAllMsg(ReadBuffer buf) {
        int deleteTime = buf.readInt();
        int result = buf.readByte();
        m_service.getChatMsgManager().clearAllChatMsg(deleteTime);
        Logger2.info("msgInfo", "NsDeleteMsg(respondDeleteAllObjectAllMsg) : " + result + " , " + deleteTime);
        // All chats are cleared first. Result code 3 additionally posts a process message with
        // sub-command 76.
        if (result == 3) {
            m_service.postProcessMessage(ProcessMsgPacket.ofSubCmd(76));
        }
    }
}
