/*
 * Asks the server, with an empty request under command 2115, for the ids linked to the current
 * user. onRespond records each id on the current user and posts them all in an
 * EnterpriseInfoRequest built for sub-command 4.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.processPM.EnterpriseInfoRequest;

/**
 * 查询当前用户关联的uid<br>
 *
 *
 */
public class QueryUidListProtocol extends ProtocolBase {
    // 请求为空包
    public QueryUidListProtocol(CoService service) {
        super(2115, service);
    }

    public static void sendQuery(CoService coService) {
        QueryUidListProtocol ccProtocol = (QueryUidListProtocol) coService
                .getProtocolHandler().getCCProtocol(2115);
        ccProtocol.send();
    }

    @Override
    public boolean onSend(WriteBuffer writeBuffer) {
        return true;
    }

    @Override
    public void onRespond(ReadBuffer readBuffer) {
        // The first byte is both the value stored in slot 22 and the number of 4-byte ids that
        // follow; for example, 3 reads three ints. A count of 0 posts the request without an id
        // array.
        byte retCode = readBuffer.readByte();
        EnterpriseInfoRequest request = EnterpriseInfoRequest
                .ofSubCmd(4);
        request.setIntSlot22(retCode);
        if (retCode != 0) {
            int[] uids = new int[retCode];
            for (int i = 0; i < retCode; i++) {
                uids[i] = readBuffer.readInt();
                m_service.getCurrentUser().addLinkedUid(uids[i]);
            }
            // The ids are stored under the key "20", in reply order.
            request.putIntArray("20", uids);
        }
        m_service.postProcessMessage(request);
    }
}
