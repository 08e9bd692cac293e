package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;

public class EnterpriseProfileProtocol extends ProtocolBase {

    public EnterpriseProfileProtocol(CoService service) {
        super(1816, service);
    }

    @Override
    public boolean onSend(WriteBuffer out) {
        // Receive-only. Returning false means no packet is ever requested.
        return false;
    }

    @Override
    public void onRespond(ReadBuffer buff) {
        QueryDelChatProtocol.DelChatInfo mp = new QueryDelChatProtocol.DelChatInfo();
        // fromUid is fixed at 3 and not read from the reply. The remaining fields are read in wire
        // order.
        mp.fromUid = 3;
        mp.toUid = buff.readInt();
        mp.chatType = buff.readInt();
        mp.minMsgId = buff.readInt();
        mp.msgCount = buff.readInt();
        mp.flags = buff.readInt();
        mp.lastTime = buff.readInt();
        mp.seq = buff.readInt();
        mp.extra = buff.readUtf8String();
        mp.key = buff.readUtf8String();
        // A final byte of 1 marks a group chat. Any other value means not a group.
        boolean isGroup = buff.readByte() == 1;
        mp.isGroup = isGroup;
        // Queued on QueryDelChatProtocol rather than handled here.
        QueryDelChatProtocol.addPendingChat(mp);
    }
}
