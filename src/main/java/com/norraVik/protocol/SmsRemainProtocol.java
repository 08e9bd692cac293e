/*
 * Fetches a remaining count with an empty request, stores it on the logged-in user's account
 * object and forwards that object.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.GroupObject;
import com.norraVik.objmgr.MsgKeyHolder;

public class SmsRemainProtocol extends ProtocolBase {
    public SmsRemainProtocol(CoService coService){
        super(1873, coService);
    }

    @Override
    public boolean onSend(WriteBuffer writeBuffer) {

        return true;
    }

    @Override
    public void onRespond(ReadBuffer readBuffer) {
        int remain = readBuffer.readInt();

        // uid是否作为一个单独的数据需要保存？
        MsgKeyHolder loginSession = m_service.getMsgKeyHolder();
        GroupObject selfCo = m_service.getObjectManager().getAccount(loginSession.userId);
        // The count is kept in the account's owner id field, which is what sendObjectMessageRaw
        // then carries.
        selfCo.setOwnerId(remain);
        m_service.sendObjectMessageRaw(selfCo);

        Logger2.wtf("debugTest", "NsGetSmsRemain,onRespond:" + remain);
    }
}
