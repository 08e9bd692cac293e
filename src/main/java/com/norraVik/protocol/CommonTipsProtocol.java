package com.norraVik.protocol;

import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;

public class CommonTipsProtocol extends ProtocolBase {

    public CommonTipsProtocol(CoService service) {
        super(2162, service);
    }

    @Override
    public boolean onSend(WriteBuffer out) {
        // Receive-only. Returning false makes sendWithIdentity skip afterSend, so nothing is sent.
        return false;
    }

    @Override
    public boolean onRespond(int sub_cmd, ReadBuffer buff) {
        byte subType = buff.readByte();
        String log = "NsCommonTips subId=" + subType;
        switch (subType) {

            case 0: {
                byte type = buff.readByte();
                String content = buff.readUtf8String();
                log += (", type=" + type + ", content=" + content);
                // Null or empty content is logged but not forwarded. The type byte is only logged.
                if(!TextUtils.isEmpty(content)){
                    super.m_service.sendStringCommand(content);
                }
                break;
            }
        }
        Logger2.info(log);
        return true;
    }
}
