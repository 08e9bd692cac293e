/*
 * Asks for one user's sign settings and applies them to the matching enterprise sign record.
 * sendSignSettingRequest stores the uid on the shared instance before send, since onSend writes
 * only that field. On code 0 the reply's sign id selects the record, its three settings are
 * replaced and sendSignData passes it on.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.EnterpriseSignData;
import com.norraVik.objmgr.CCObjectManager;

public class SignSettingProtocol extends ProtocolBase {

    private int uid;

    public SignSettingProtocol(CoService coService) {
        super(2069, coService);
    }

    public static void sendSignSettingRequest(CoService coService, int uid) {
        SignSettingProtocol p = (SignSettingProtocol) coService.getProtocolHandler().getCCProtocol(2069);
        p.uid = uid;
        p.send();
    }

    @Override
    public boolean onSend(WriteBuffer writeBuffer) {
        writeBuffer.writeInt(uid);
        return true;
    }

    @Override
    public boolean onRespond(int resultCode, ReadBuffer readBuffer) {
        // This leading byte, not the resultCode parameter, decides success; on failure nothing
        // after it is read.
        byte code = readBuffer.readByte();
        if (code == 0) { // 成功
            int signId = readBuffer.readInt();
            // Each flag byte counts as true only when it is exactly 1; 0, 2 or any other value
            // gives false.
            byte forceSync = readBuffer.readByte();
            byte showAll = readBuffer.readByte();
            int refreshType = readBuffer.readInt();

            CCObjectManager objMgr = m_service.getObjectManager();
            EnterpriseSignData signData = objMgr.getBgA().getEnterpriseSign(signId);
            signData.setForceSync(forceSync == 1);
            signData.setShowAll(showAll == 1);
            signData.setRefreshType(refreshType);

            signData.sendSignData();

            Logger2.info("sign~", "NsGetSignSetting,respond:" + signId + " , " + forceSync + " , " + showAll + " , " + refreshType);
        }

        else {
            Logger2.error("sign~", "NsGetSignSetting,respond,fail, code: " + code);
        }

        return true;
    }
}
