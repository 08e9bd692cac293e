/*
 * Asks the server, under command 2183, whether a scanned QR code's login check passed, and reports
 * the answer through a QrCodeResultPM. requestLoginCheck stores the key on the handler's instance
 * and sends it. onSend writes it as one UTF-8 string, and onRespond reads a return byte and a
 * message.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.processPM.QrCodeResultPM;

public class QrCodeLoginCheckProtocol2 extends ProtocolBase {

    public QrCodeLoginCheckProtocol2(CoService service) {
        super(2183, service);
    }

    // 请求: <utf8|qrCode>
    // 响应: <1byte|ret_code> <utf8|msg>

    private String qrCode;

    public static void requestLoginCheck(String key) {
        QrCodeLoginCheckProtocol2 ccProtocol = (QrCodeLoginCheckProtocol2) CoService
                .getInstance().getProtocolHandler().getCCProtocol(2183);

        ccProtocol.setQrCode(key);

        ccProtocol.send();
    }

    private void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    @Override
    public boolean onSend(WriteBuffer writeBuffer) {
        writeBuffer.writeUtf8String(qrCode);
        return true;
    }

    @Override
    public boolean onRespond(int protocolVersion, ReadBuffer readBuffer) {
        byte ret_code = readBuffer.readByte();
        String msg = readBuffer.readUtf8String();

        // Only a return code of 0 counts as success. Any other value, such as 1 or -1, is posted
        // as a failure with the server's message.
        boolean isSuccess = ret_code == 0;

        m_service.postProcessMessage(QrCodeResultPM.createType5Result(
                isSuccess, msg));
        Logger2.debug("qrcode", "NsQRCodeWebLoginCheck result="
                + ret_code + ", message=" + msg);
        return true;
    }

}
