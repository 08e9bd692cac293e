/*
 * Handles command 0x207, whose request has no body. The response is a UTF-8 JSON string, and the
 * value under key "3" becomes the friend verification mode, which is written to the shared setting
 * data and saved.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objmgr.SettingData;

public class FriendVerifyModeProtocol extends ProtocolBase {
    public FriendVerifyModeProtocol(CoService coService) {
        super(0x207, coService);
    }

    @Override
    public boolean onSend(WriteBuffer wb) {
        return true;
    }

    @Override
    public boolean onRespond(int subCmd, ReadBuffer rb) {
        String result = rb.readUtf8String();
        Logger2.trace("user_dev", "NsReceiveSystemConfig:onRespond:42:result=" + result);

        // Key "3" is looked up through the helper in FriendVerifyModeProtocol2, and a null result
        // keeps the default.
        Object object = FriendVerifyModeProtocol2.getJsonValue(result, String.valueOf(3));

        // 缺省或解析失败时为1
        int friendVerifyMode = 1;
        if (object != null) {
            try {
                // The cast works only when the value is an Integer; any other type, such as the
                // string "2", throws here and the mode stays 1.
                friendVerifyMode = (int) object;
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.error("user_dev", "NsReceiveSystemConfig:onRespond:51: friendVerifyMode parse error");
            }
        }

        SettingData settingData = m_service.getBackgroundDataMgr().getDataMgr();
        settingData.setFriendVerifyMode(friendVerifyMode);
        settingData.save();
        return true;
    }
}
