/*
 * Sends the periodic heartbeat, command 0x408, and uses replies to track connection health and
 * resynchronize the clock. Each send raises missedCount and each reply resets it, so isNetworkDown
 * turns true after three sends with no reply in between.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TimeUtil;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.processPM.ActivityInfoMessage;

public class HeartbeatProtocol extends ProtocolBase {
    private int seqNo;
    private int missedCount;

    public HeartbeatProtocol(CoService coService) {
        super(0x408, coService);
        this.seqNo = 0;
        this.missedCount = 0;
    }

    public boolean isNetworkDown() {
        return missedCount == 3;
    }

    public void resetMissedCount() {
        this.missedCount = 0;
    }

    @Override
    public boolean onSend(WriteBuffer wb) {
        // With three unanswered beats the send is refused, and missedCount stays at 3 until
        // resetMissedCount or a reply clears it.
        if (missedCount == 3) {
            Logger2.error("heartbits list max,network down!");
            return false;
        }
        wb.writeInt(seqNo);
        missedCount++;
        seqNo++;
        // seqNo wraps to 0 on reaching Integer.MAX_VALUE, so the sent sequence runs from 0 to
        // MAX_VALUE - 1.
        if (seqNo == Integer.MAX_VALUE) {
            seqNo = 0;
        }
        return true;
    }

    @Override
    public void onRespond(ReadBuffer rb) {
        Integer heartId = rb.readInt();
        int time = rb.readInt();
        missedCount = 0;
        // The server time becomes the base time first, and only then is the sync message posted.
        TimeUtil.setBaseTime(time);
        ActivityInfoMessage.sendSyncTime(m_service);
        Logger2.debug("handleCmd cmd 0x408 heart ID: " + heartId +
                      ", serverTime=" + TimeUtil.formatTime(time, "yyyy-MM-dd hh:mm:ss"));
    }
}
