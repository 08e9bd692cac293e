/*
 * Sends one string to the server and passes the reply text to the settings background object. The
 * static sendText stores the text on the shared 0x0772 instance before send.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.DeviceInfo;
import com.norraVik.net.CCProtocolHandler;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objmgr.background.SettingBG;

/**
 * 向服务器发送一个字符串，并处理服务器的回应
 */

public class SendStringProtocol extends ProtocolBase {


    private String text = "";

    public SendStringProtocol(CoService coService) {
        super(0x0772, coService);
    }

    public static void sendText(CCProtocolHandler handler, String text) {
        SendStringProtocol protocol = (SendStringProtocol) handler.getCCProtocol(0x0772);
        protocol.text = text;
        protocol.send();
    }

    @Override
    public boolean onSend(WriteBuffer buf) {

        // Written as GBK, while the reply string is read as UTF-8.
        buf.writeGbkString(this.text);

        return true;
    }

    @Override
    public void onRespond(ReadBuffer buf) {
        byte count = buf.readByte();
        String text = buf.readUtf8String();

        //更新
        SettingBG settingBg = m_service.getObjectManager().getBgU();
        // With a zero count, the reply is forwarded with true only when it differs from this
        // device's id, and a matching id does nothing. Any non-zero count forwards it with false.
        if (count == 0) {
            String uuid = DeviceInfo.getUuid(m_service);
            if (!text.equals(uuid)) {
                settingBg.notifyCacheUpdate(text, true);
            }
        } else {
            settingBg.notifyCacheUpdate(text, false);
        }
    }
}
