/*
 * Sends the scanned QR token under command 520 and, on a successful reply, marks the entry
 * returned by getUser(5) as logged in. The reply's result byte and message are posted as a type-2
 * QR result whether or not it succeeded; only result 0 goes on to update local state.
 */
package com.norraVik.protocol;

import com.zallarix.iminc.R;
import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TimeUtil;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.FriendEntry;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.processPM.QrCodeResultPM;

public class QrCodeLoginProtocol extends ProtocolBase {
    public static void sendQrLogin(String uuid) {
        QrCodeLoginProtocol p = (QrCodeLoginProtocol) CoService.getInstance()
                .getProtocolHandler().getCCProtocol(520);
        p.setToken(uuid);
        p.send();
    }

    private String token;

    private void setToken(String uuid) {
        token = uuid;
    }

    public QrCodeLoginProtocol(CoService cs) {
        super(520, cs);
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
        if (result == 0) {
            isSuccess = true;
        }

        m_service.postProcessMessage(QrCodeResultPM.createType2Result(isSuccess, msg));

        if (isSuccess) {
            // One elapsed-seconds value serves both as the dispatcher state and as the login time,
            // so the two always match.
            int myUid = TimeUtil.getElapsedSeconds();
            m_service.getCommandDispatcher().setState(myUid);

            // The login time is persisted with the "my computer" entry below.

            CCObjectManager objManager = m_service.getObjectManager();
            FriendEntry LO = objManager.getUser(5);
            LO.setStatusText(m_service.getStringResource(R.string.pc_already_login_can_send_file));
            LO.setLoginTime(myUid);
            // The entry is updated in place, then re-registered by its hash key; the account
            // background then indexes the same key with that time.
            objManager.replaceObjectByKey(LO.getHashKey());

            m_service.getObjectManager().getAccountBG().setItemIndex(LO.getHashKey(), myUid, false, true);
        }

        Logger2.debug("qrcode", "sendNsQRCodeLogin result=" + result + ", message=" + msg);

        return true;
    }
}
