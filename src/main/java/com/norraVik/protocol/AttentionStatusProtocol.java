/*
 * Builds and parses command 0x780, which asks the server for one member's attention status and
 * writes the reply into the shared member object. The static requestMemberInfo fills the four
 * request fields on the handler's registered instance and sends it. onSend serializes those
 * fields. onRespond looks the member up by sender and app id, stores its counts, optionally
 * persists it and notifies listeners. The fields live on one shared instance, so each send uses
 * whatever the last call to requestMemberInfo stored.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.net.CCProtocolHandler;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.MemberEntry;

import org.json.JSONException;
import org.json.JSONObject;

public class AttentionStatusProtocol extends ProtocolBase {
    private int groupId;
    private int userId;
    private int sourceType;
    private int mode;

    public AttentionStatusProtocol(CoService coService) {
        super(0x780, coService);
        this.groupId = 0;
        this.userId = 0;
        this.sourceType = 0;
        this.mode = 0;
    }

    /**
     * Argument order is not field order: typeId is stored as groupId and groupId as userId, so
     * (handler, 5, 0, 1, 9) sends userId 9 and groupId 5.
     */
    public static void requestMemberInfo(CCProtocolHandler handler, int typeId, int optionMode,
                                         int source, int groupId) {
        AttentionStatusProtocol protocol = (AttentionStatusProtocol) handler.getCCProtocol(0x780);
        protocol.setGroupId(typeId);
        protocol.setSourceType(source);
        protocol.setUserId(groupId);
        protocol.setMode(optionMode);
        protocol.send();
    }

    private void setUserId(int userId) {
        this.userId = userId;
    }

    private void setSourceType(int source) {
        this.sourceType = source;
    }

    private void setGroupId(int typeId) {
        this.groupId = typeId;
    }

    private void setMode(int optionMode) {
        this.mode = optionMode;
    }

    @Override
    public boolean onSend(WriteBuffer wb) {
        // Wire order is userId (4 bytes), mode cut to one byte, sourceType as a short, then
        // groupId (4 bytes).
        wb.writeInt(userId);
        wb.writeByte((byte) mode);
        wb.writeShort(sourceType);
        wb.writeInt(groupId);
        return true;
    }

    @Override
    public void onRespond(ReadBuffer rb) {
        int attention = 0;
        byte result = rb.readByte();
        int fromId = rb.readInt();
        // On a non-zero result only the result byte and sender id are consumed, and nothing is
        // updated.
        if (result == 0) {
            // The next four reads are fields that are not used but must still be consumed to reach
            // isRequest.
            rb.readInt();
            rb.readUtf8String();
            rb.readUtf8String();
            rb.readInt();
            byte isRequest = rb.readByte();
            int number = rb.readShort();
            int appId = rb.readInt();
            String ext = rb.readGbkString();
            try {
                JSONObject object = new JSONObject(ext);
                // A missing key or an unparseable ext leaves attention at 0.
                attention = object.optInt("attention", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MemberEntry entry = m_service.getObjectManager().getBgB().getMember(fromId, appId);
            entry.setBaseCount(number);
            entry.setBonusCount(attention);
            // When isRequest is 1 the entry is updated in memory and pushed to listeners but not
            // saved to the chat table.
            if (isRequest != 1) {
                m_service.getDatabaseManager().getChatTable(fromId).saveWebApp(entry);
            }
            entry.sendUpdate();
            m_service.getObjectManager().getBgB().notifyDataChanged();
        }
    }
}
