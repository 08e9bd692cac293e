/*
 * Asks the server for one count and passes it on. requestUserCount looks up the protocol object
 * registered under 2118 and sends it with an empty body. onRespond reads a single int and posts it
 * as the staff size of a StaffListMessage with sub-command 17.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.processPM.StaffListMessage;

public class GetActiveUserCount extends ProtocolBase {
    private static final String TAG = GetActiveUserCount.class.getSimpleName();

    public static void requestUserCount(CoService service){
        GetActiveUserCount protocol = (GetActiveUserCount) service.getProtocolHandler().getCCProtocol(2118);
        protocol.send();
    }

    public GetActiveUserCount(CoService coService){
        super(2118, coService);
    }

    @Override
    public boolean onSend(WriteBuffer writeBuffer) {
        return true;
    }

    @Override
    public void onRespond(ReadBuffer readBuffer) {
        int cnt = readBuffer.readInt();

        StaffListMessage message = StaffListMessage.createWithSubCmd(17);
        message.setStaffSize(cnt);
        m_service.postProcessMessage(message);
    }
}
