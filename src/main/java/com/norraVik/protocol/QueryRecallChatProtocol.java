/*
 * Queries recalled roaming messages since a given time under command 1066. sendRecallQuery stores
 * the time and sets the last roam id to -1 before sending. onRespond sets that id to the server's
 * current time and asks the account object to update the foreground.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;

/**
 * 查询漫游撤回<br>
 *
 *
 */
public class QueryRecallChatProtocol extends ProtocolBase {
    // 请求: <4byte|time-4byte>
    // 响应: <4byte|time-4byte> <4byte|sysnow-4byte> -当前的服务器时间
    private int recallTime = 0;

    public QueryRecallChatProtocol(CoService coService) {
        super(1066, coService);
    }

    public static void sendRecallQuery(CoService coService, int time) {
        QueryRecallChatProtocol ccProtocol = (QueryRecallChatProtocol) coService
                .getProtocolHandler().getCCProtocol(1066);
        ccProtocol.recallTime = time;
        coService.getChatMsgManager().setLastRoamId(-1, true);
        ccProtocol.send();
        Logger2.verbose("NsQueryRecallChat, send time=" + time);
    }

    @Override
    public boolean onSend(WriteBuffer writeBuffer) {
        writeBuffer.writeInt(recallTime);
        return true;
    }

    @Override
    public void onRespond(ReadBuffer readBuffer) {
        // The echoed time is read only to move past it; sysnow is the value kept. For example, a
        // reply of (500, 900) sets the last roam id to 900.
        int time = readBuffer.readInt();
        int sysnow = readBuffer.readInt();
        Logger2.verbose("NsQueryRecallChat，recall time:" + sysnow);

        m_service.getChatMsgManager().setLastRoamId(sysnow, true);
        m_service.getObjectManager().getAccountBG().notifyFgUpdateAll();
    }
}
