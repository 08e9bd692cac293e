/*
 * Sends a QR login check for a scanned token under command 533 and turns the reply into a type-3
 * QR result message. sendQrLoginCheck stores the token on the registered instance so onSend can
 * write it as a UTF-8 string; the reply carries a result byte and a message text.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.processPM.QrCodeResultPM;

public class QrCodeLoginCheckProtocol extends ProtocolBase {
    public static void sendQrLoginCheck(String uuid) {
        QrCodeLoginCheckProtocol p = (QrCodeLoginCheckProtocol) CoService.getInstance()
                .getProtocolHandler().getCCProtocol(533);
        p.setToken(uuid);
        p.send();
    }

    private String token;

    private void setToken(String uuid) {
        token = uuid;
    }

    public QrCodeLoginCheckProtocol(CoService cs) {
        super(533, cs);
    }

    @Override
    public boolean onSend(WriteBuffer dataBuf) {
        Logger2.verbose("dev NsQRCodeLoginCheck onSend");
        dataBuf.writeUtf8String(token);
        return true;
    }

    @Override
    public boolean onRespond(int cmd, ReadBuffer respBuf) {
        byte result = respBuf.readByte();
        String msg = respBuf.readUtf8String();

        boolean isAccountInfoChecked = false;
        // Only result 0 counts as checked; any other code, e.g. 2, posts false along with the
        // server's message.
        if (result == 0) {
            isAccountInfoChecked = true;
        }

        m_service.postProcessMessage(QrCodeResultPM.createType3Result(isAccountInfoChecked, msg));

        Logger2.debug("qrcode", "NsQRCodeLoginCheck result=" + result + ", message=" + msg);

        return true;
    }
}
