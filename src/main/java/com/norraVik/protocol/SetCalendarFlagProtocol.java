/*
 * Sends two flag ints and applies the server's reply to one department. sendFlags stores both
 * values on the shared 0x0530 instance, then sends. onRespond updates the department and publishes
 * the change.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.Department;

/**
 * 设置部门的标记
 */
public class SetCalendarFlagProtocol extends ProtocolBase {
    private int flagA;
    private int flagB;

    public static void sendFlags(CoService coService, int flagA, int flagB) {
        SetCalendarFlagProtocol protocol = (SetCalendarFlagProtocol) coService.getProtocolHandler().getCCProtocol(0x0530);
        protocol.flagA = flagA;
        protocol.flagB = flagB;
        protocol.send();
    }

    public SetCalendarFlagProtocol(CoService coService) {
        super(0x0530, coService);
    }

    @Override
    public boolean onSend(WriteBuffer buf) {
        buf.writeInt(this.flagA);
        buf.writeInt(this.flagB);
        return true;
    }

    @Override
    public void onRespond(ReadBuffer buf) {
        int departmentId = buf.readInt();
        int flags = buf.readInt();
        Department department = m_service.getObjectManager().getCoGroup(departmentId);
        // The whole flags value becomes the sort key, while bit 0 alone decides selectability: 5
        // is selectable and 4 is not.
        department.setSortKey(flags);
        department.setSelectable((flags & 0x01) == 0x01);
        m_service.sendObjectUpdate(department);
    }
}
