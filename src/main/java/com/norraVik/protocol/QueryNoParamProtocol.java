/*
 * Sends an empty request under command 2182. onSend writes no body and returns true, and this
 * class defines no reply handling.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.net.WriteBuffer;

/**
 * 无参数的请求，发送空包
 */
public class QueryNoParamProtocol extends ProtocolBase {

    public QueryNoParamProtocol(CoService coService) {
        super(2182, coService);
    }

    public static void sendEmptyRequest() {
        QueryNoParamProtocol ccProtocol = (QueryNoParamProtocol) CoService.getInstance().getProtocolHandler().getCCProtocol(2182);
        ccProtocol.send();
    }

    @Override
    public boolean onSend(WriteBuffer writeBuffer) {
        return true;
    }

}
