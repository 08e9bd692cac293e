/*
 * Asks the server under protocol id 1837 for one service URL chosen by a parameter type, and
 * forwards the answer as an AppLinkRequest. Each helper sets paramType and sends SELECT, whose
 * body is that type as a single byte. In the reply, result zero brings the URL and the type the
 * server echoes, which picks AppLinkRequest 5, 6 or 7. A failure or an unknown echoed type posts
 * the default AppLinkRequest 8 without a URL.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.processPM.AppLinkRequest;

/**
 * 根据参数类型获取相应的服务地址（0x72d）
 * 参数类型：=00，=01，=04
 */
public class WebUrlProtocol2 extends MultiSubProtocol {
    /**
     * Kept between requests; each helper overwrites it before sending.
     */
    private int paramType = 0;

    public WebUrlProtocol2(CoService cs) {
        super(1837, cs);
    }

    public static void requestMobileUrl(CoService cs) {
        WebUrlProtocol2 protocol = (WebUrlProtocol2) cs.getProtocolHandler().getCCProtocol(1837);
        protocol.setParamType(PARAM_TYPE_FOR_MOBILE);
        protocol.sendWithSub(SELECT);
    }

    public static void requestPaidUrl(CoService cs) {
        WebUrlProtocol2 protocol = (WebUrlProtocol2) cs.getProtocolHandler().getCCProtocol(1837);
        protocol.setParamType(PARAM_TYPE_FOR_PAID);
        protocol.sendWithSub(SELECT);
    }

    public static void requestSpecialUrl(CoService cs) {
        WebUrlProtocol2 protocol = (WebUrlProtocol2) cs.getProtocolHandler().getCCProtocol(1837);
        protocol.setParamType(PARAM_TYPE_FOR_SPECIAL);
        protocol.sendWithSub(SELECT);
    }

    private void setParamType(int type) {
        this.paramType = type;
    }

    @Override
    public boolean packBody(int subCMD, WriteBuffer packet) {
        Logger2.debug("NsMobileWebUrl, 0x72d, onSend, subCMD= " + subCMD + ", paramType= " + paramType);

        switch (subCMD) {
            case SELECT:
                packet.writeByte((byte) this.paramType);
                break;
        }
        return true;
    }

    @Override
    public void onRespond(ReadBuffer buffer) {
        boolean result = false;

        byte subCMD = buffer.readByte();
        String log = "NsMobileWebUrl, 0x72d, onRespond, subID= " + subCMD;

        switch (subCMD) {
            case SELECT:
                byte respond = buffer.readByte();
                result = (respond == 0);
                log += ", result= " + result;

                // Default reply item, posted unchanged when the result is non-zero or the echoed
                // type is not 0, 1 or 4.
                AppLinkRequest item = AppLinkRequest.fromSubCmd(8);
                if (result) {   // 0: success ; other: failure
                    String url = buffer.readUtf8String();
                    byte _paramType = buffer.readByte();
                    log += ", _paramType= " + _paramType + ", url= " + url;

                    // The type read from the reply, not the stored paramType, selects the message;
                    // for example type 4 with a URL posts AppLinkRequest 7 carrying that URL.
                    switch (_paramType) {
                        case PARAM_TYPE_FOR_MOBILE:
                            item = AppLinkRequest.fromSubCmd(5);
                            item.setUrl(url);
                            break;

                        case PARAM_TYPE_FOR_PAID:
                            item = AppLinkRequest.fromSubCmd(6);
                            item.setUrl(url);
                            break;

                        case PARAM_TYPE_FOR_SPECIAL:
                            item = AppLinkRequest.fromSubCmd(7);
                            item.setUrl(url);
                            break;
                    }
                }
                // Exactly one message is posted per SELECT reply; other sub-commands are only
                // logged.
                m_service.postProcessMessage(item);
                break;
        }
        Logger2.debug(log);
    }

    /* subCmd*/
    private static final int SELECT = 0x01;

    /* 参数类型 */
    public static final int PARAM_TYPE_FOR_MOBILE = 0x00;
    public static final int PARAM_TYPE_FOR_PAID = 0x01;
    public static final int PARAM_TYPE_FOR_SPECIAL = 0x04;
}
