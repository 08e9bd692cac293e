package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.prefs.AppInfoPrefs;

public class HardwareStartProtocol extends ProtocolBase {
    public HardwareStartProtocol(CoService service) {
        super(2180, service);
    }

    /**
     * The body is empty, but onSend returns true, so the request still goes out.
     */
    public static void sendRequest() {
        CoService service = CoService.getInstance();
        service.getProtocolHandler().getCCProtocol(2180).send();
    }

    @Override
    public boolean onSend(WriteBuffer out) {
        return true;
    }

    @Override
    public boolean onRespond(int sub_cmd, ReadBuffer buff) {
        // The reply is a short count followed by one stage byte per entry. Every stage is applied
        // in order.
        int size = buff.readShort();
        StringBuilder sb = new StringBuilder("[ " + size);
        for (int i = 0; i < size; i++) {
            int stage = buff.readByte();
            sb.append(" , ").append(stage);
            applyState(stage);
        }
        sb.append(" ]");
        Logger2.info("debugTest", "NsCheckStartHardware(onRespond) : " + sb);
        return true;
    }

    private void applyState(int stageFlag) {
        switch (stageFlag) {
            // Only stage 1 changes preferences. Other stages are only logged.
            case 1:
                AppInfoPrefs.create(super.m_service).setStartWebHardware(false);
                break;
            default:
                break;
        }
    }
}
