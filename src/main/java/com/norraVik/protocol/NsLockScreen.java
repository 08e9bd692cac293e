/*
 * Receives command 1824, a server notice that the PC client's lock-screen control state changed,
 * and stores it in the settings data; nothing is sent.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;

/**
 * 服务器通知IphoneCC2 PC端的锁屏控制状态改变
 */
public class NsLockScreen extends CCBaseProtocol {
    public static final int CMD = 1824;

    public static final int SUB_PC_LOCKSCREEN_STATE = 1;

    public NsLockScreen(CoService _service) {
        super(CMD, _service);
    }

    @Override
    public boolean onSend(SendBuffer _sendbuf) {
        return false;
    }

    @Override
    public void onRespond(ReadBuffer _readbuf) {
        int _subID = _readbuf.getbyte();
        switch (_subID) {
            case SUB_PC_LOCKSCREEN_STATE:
                byte result = _readbuf.getbyte();
                if (result == 0) {
                }
                // Any nonzero byte is stored as true, for example 0 → false and 1 or 2 → true.
                // Sub-IDs other than 1 are ignored without reading further.
                m_service.getSettingData().m_pcLockScreen = (result != 0);
                break;
        }
    }
}
