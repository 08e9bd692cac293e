/*
 * Sends QR-code unified login data under command 2192 and forwards the server's answer as a
 * process message. sendCommonLogin stores loginData on the instance from the protocol handler,
 * then sends sub-command 0. packBody writes that field as UTF-8 for sub 0 and writes nothing for
 * any other sub. onRespond reads a leading sub-command byte and parses state, message and url only
 * for 0.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.processPM.QrCodeResultPM;

/**
 *  扫二维码--统一登录协议
 *
 */
public class QrCodeCommonLoginProtocol extends MultiSubProtocol {
    // sub cmd : 0
    // 请求: <utf8|loginData>
    // 响应: <1byte|loginState> <utf8|message> <utf8|url>

    private String loginData;

    public QrCodeCommonLoginProtocol(CoService coService) {
        super(2192, coService);
    }

    private static QrCodeCommonLoginProtocol obtainProtocol() {
        return (QrCodeCommonLoginProtocol) CoService.getInstance()
                .getProtocolHandler().getCCProtocol(2192);
    }

    public static void sendCommonLogin(String loginData) {
        QrCodeCommonLoginProtocol protocol = obtainProtocol();
        // loginData must be set before sendWithSub, because packBody reads the field rather than a
        // parameter.
        protocol.loginData = loginData;
        protocol.sendWithSub(0);
    }

    @Override
    public boolean packBody(int subCmd, WriteBuffer writeBuffer) {
        switch (subCmd) {
            case 0:{
                writeBuffer.writeUtf8String(loginData);
            }
            break;
            // Unknown sub-commands still return true, with an empty body.
            default: break;
        }
        return true;
    }

    @Override
    public boolean onRespond(int protocolVersion, ReadBuffer readBuffer) {
        byte subCmd = readBuffer.readByte();
        Logger2.info("qrcode", "NsQrCommonLogin(onRespond)sub id : " + subCmd);
        switch (subCmd) {
            case 0: respondCommonLogin(readBuffer); break;
            default: break;
        }
        return true;
    }

    private void respondCommonLogin(ReadBuffer readBuffer) {
        byte loginState = readBuffer.readByte();
        String message = readBuffer.readUtf8String();
        String url = readBuffer.readUtf8String();

        Logger2.info("qrcode","NsQrCommonLogin,respondZallaRixYunCommonPlatformLogin, "+loginState);
        // The reply goes into a result built for sub-command 6. loginState goes in the fourth byte
        // slot, message in the seventh text and url in the fifth text, so readers must take them
        // from those slots.
        QrCodeResultPM pm = QrCodeResultPM.createForSubCmd(6);
        pm.setFourthByte(loginState);
        pm.setSeventhText(message);
        pm.setFifthText(url);
        m_service.postProcessMessage(pm);
    }
}
