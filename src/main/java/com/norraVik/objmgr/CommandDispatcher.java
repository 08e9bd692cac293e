/*
 * Listens for one kind of service message and turns each into a QR-code action. The constructor
 * registers a callback with CoService for message id 46; the callback rebuilds a QrCodeResultPM
 * from the message bundle and switches on its sub-command to either queue a check task or hand one
 * text field to a login protocol sender. The state field is held separately and is not read by the
 * dispatch path.
 */
package com.norraVik.objmgr;

import android.os.Message;

import com.norraVik.core.CoService;
import com.norraVik.core.NotifyDispatcher;
import com.norraVik.processPM.QrCodeResultPM;
import com.norraVik.protocol.QrCodeCommonLoginProtocol;
import com.norraVik.protocol.QrCodeLoginCheckProtocol;
import com.norraVik.protocol.QrCodeLoginCheckProtocol2;
import com.norraVik.protocol.QrCodeLoginProtocol;
import com.norraVik.protocol.QrCodeWebLoginProtocol;
import com.norraVik.task.CheckQrCodeTask;

public class CommandDispatcher {
    /**
     * Starts at -1 until setState is called; only getState reads it.
     */
    private int state = -1;

    public CommandDispatcher() {
        super();
        registerReceiver();
    }

    public int getState() {
        return state;
    }

    public void setState(int i_state) {
        state = i_state;
    }

    private void registerReceiver() {
        CoService.getInstance().registerMsgHandler(46, new NotifyDispatcher.NotifyCallback() {
            @Override
            public void onMessage(Message i_msg) {
                // Sub-command 1 uses the first text, 2 to 5 use the third text and 6 uses the
                // seventh text; any other sub-command falls through to default and is ignored.
                QrCodeResultPM pm = QrCodeResultPM.fromBundle(i_msg.getData());
                switch (pm.getSubCMD()) {
                    case 1: {
                        String qrId = pm.getFirstText();
                        CoService.getInstance().getQrCodeTaskMgr().addTask(new CheckQrCodeTask(qrId));
                        break;
                    }
                    case 2: {
                        QrCodeLoginProtocol.sendQrLogin(pm.getThirdText());
                        break;
                    }
                    case 3: {
                        QrCodeLoginCheckProtocol.sendQrLoginCheck(pm.getThirdText());
                        break;
                    }
                    case 4: {
                        QrCodeWebLoginProtocol.sendQrWebLogin(pm.getThirdText());
                        break;
                    }
                    case 5: {
                        QrCodeLoginCheckProtocol2.requestLoginCheck(pm.getThirdText());
                        break;
                    }
                    case 6: {
                        QrCodeCommonLoginProtocol.sendCommonLogin(pm.getSeventhText());
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        });
    }

}
