/*
 * Asks the server for its current time, command 0x785, with an empty body, and passes the answer
 * on. On success the time goes into a ChatGroupCmd of type 3 and an AttendancePM with sub command
 * 1, both posted to the service. On failure only the result code is logged.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TimeUtil;
import com.norraVik.net.CCProtocolHandler;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.processPM.AttendancePM;
import com.norraVik.processPM.ChatGroupCmd;

public class WebTimeProtocol extends ProtocolBase {
    public WebTimeProtocol(CoService coService) {
        super(0x785, coService);
    }

    public static void requestWebTime(CCProtocolHandler ccProtocolHandler) {
        WebTimeProtocol protocol = (WebTimeProtocol) ccProtocolHandler.getCCProtocol(0x785);
        protocol.send();
    }

    @Override
    public boolean onSend(WriteBuffer wb) {
        return true;
    }

    @Override
    public boolean onRespond(int identityNum, ReadBuffer rb) {
        byte result = rb.readByte();
        if (result == 0) {
            int time = rb.readInt();
            Logger2.info("sign~", "NsGetWebTime, onRespond, time:" + TimeUtil.formatTime(time,
                         "yyyy.MM.dd HH:mm") + " , " + time);
            // The same time value is placed in slot B index 0 of the group command and as param1
            // of the attendance message.
            ChatGroupCmd pm = ChatGroupCmd.create(3);
            pm.setSlotB(0, time);
            m_service.postProcessMessage(pm);
            AttendancePM attendancePM = AttendancePM.createWithSubCmd(1);
            attendancePM.setParam1(time);
            m_service.postProcessMessage(attendancePM);
        } else {
            Logger2.error("NsGetWebTime,respond,fail: " + result);
        }

        // true is returned on both paths, so a failed result still counts as handled.
        return true;
    }
}
