/*
 * Sends the scanned QR token under command 2184 for a web login and posts the reply as a type-4 QR
 * result. The token set by sendQrWebLogin stays on the registered instance until onSend writes it.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.processPM.QrCodeResultPM;

public class QrCodeWebLoginProtocol extends ProtocolBase {
    public static void sendQrWebLogin(String uuid) {
        QrCodeWebLoginProtocol p = (QrCodeWebLoginProtocol) CoService.getInstance()
                .getProtocolHandler().getCCProtocol(2184);
        p.setToken(uuid);
        p.send();
    }

    private String token;

    private void setToken(String uuid) {
        token = uuid;
    }

    public QrCodeWebLoginProtocol(CoService cs) {
        super(2184, cs);
    }

    @Override
    public boolean onSend(WriteBuffer dataBuf) {
        dataBuf.writeUtf8String(token);
        return true;
    }

    @Override
    public boolean onRespond(int cmd, ReadBuffer respBuf) {
        byte result = respBuf.readByte();
        String msg = respBuf.readUtf8String();

        boolean isSuccess = false;
        // Result 0 is success; every other code, including negative bytes, posts failure with the
        // server's message.
        if (result == 0) {
            isSuccess = true;
        }

        m_service.postProcessMessage(QrCodeResultPM.createType4Result(isSuccess, msg));

        Logger2.debug("qrcode", "NsQRCodeWebLogin result=" + result + ", message=" + msg);

        return true;
    }
}
