/*
 * Sends the dismiss-enterprise verification request, command 0x868 with sub command 0, and turns
 * the server's answer into an EnterpriseInfoRequest message. The request carries no body fields.
 * The reply's first byte selects the sub command, and only sub command 0 is handled.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.processPM.EnterpriseInfoRequest;

public class DismissEnterpriseVerifyProtocol extends MultiSubProtocol {
    public DismissEnterpriseVerifyProtocol(CoService coService) {
        super(0x868, coService);
    }

    public static void requestDismissVerify() {
        DismissEnterpriseVerifyProtocol protocol = (DismissEnterpriseVerifyProtocol) CoService.getInstance().
                getProtocolHandler().getCCProtocol(0x868);
        protocol.sendWithSub(0);
    }

    @Override
    public boolean packBody(int subCmd, WriteBuffer wb) {
        // Sub command 0 needs no payload, so nothing is written and true is reported.
        return true;
    }

    @Override
    public void onRespond(ReadBuffer rb) {
        byte subCmd = rb.readByte();

        Logger2.wtf("debugTest", "XYZ NsGetVerifyDismissEnterprise(onRespond) : subCmd=" + subCmd);
        switch (subCmd) {
            case 0:
                byte result = rb.readByte();
                // remind is a two-byte value passed on as the remaining seconds.
                int remind = rb.readShort();
                String msg = rb.readUtf8String();
                // The answer is forwarded as an EnterpriseInfoRequest for sub command 15 and
                // delivered through CoService.sendMessage rather than postProcessMessage.
                EnterpriseInfoRequest pm = EnterpriseInfoRequest.ofSubCmd(15);
                pm.setVerifyResult(result);
                pm.setRemindSeconds(remind);
                pm.setVerifyMessage(msg);
                CoService.sendMessage(pm);
                Logger2.wtf("debugTest", "XYZ NsGetVerifyDismissEnterprise(onRespond) : result=" + result + "remind=" + remind + "msg=" + msg);
                break;
            default:
                break;
        }
    }
}
