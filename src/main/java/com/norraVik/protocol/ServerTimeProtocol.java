/*
 * Fetches the server clock with an empty request. On reply it sets the received int as TimeUtil's
 * base time, sends a sync message through ActivityInfoMessage and logs the time formatted.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TimeUtil;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.processPM.ActivityInfoMessage;

public class ServerTimeProtocol extends ProtocolBase {
    public ServerTimeProtocol(CoService coService) {
        super(1029, coService);
    }

    @Override
    public boolean onSend(WriteBuffer writeBuffer) {
        return true;
    }

    @Override
    public void onRespond(ReadBuffer readBuffer) {
        // The whole reply body is this one int.
        int time = readBuffer.readInt();
        updateServerTime(m_service, time);
    }

    private static void updateServerTime(CoService coService, int time) {
        TimeUtil.setBaseTime(time);
        ActivityInfoMessage.sendSyncTime(coService);
        Logger2.debug("NsGetServerTime, update server time:" + TimeUtil.formatTime(time, "yyyy-MM-dd HH:mm:ss"));
    }
}
