/*
 * Sends a note for a department group and applies the server's reply. sendNote fills the
 * protocol's group id, company id and note, then sends sub 1, and packBody writes those fields.
 * onRespond handles only sub 1. A zero status byte renames the matching Department and pushes an
 * object update. Any other status posts a ContactSortPM instead.
 */
package com.norraVik.protocol.group;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.WriteBuffer;
import com.norraVik.net.ReadBuffer;
import com.norraVik.objects.Department;
import com.norraVik.processPM.ContactSortPM;
import com.norraVik.protocol.MultiSubProtocol;

public class CoGroupInfoProtocol extends MultiSubProtocol
{
    /**
     * Request fields that sendNote sets just before sending and packBody reads. They start as 0, 0
     * and an empty note.
     */
    private int gid;
    private int comId;
    private String note;


    // 发送处理
    public static void sendNote(CoService service, int comID, int gid, String note)
    {
        CoGroupInfoProtocol protocol = (CoGroupInfoProtocol) service.getProtocolHandler()
                .getCCProtocol(1826);

        protocol.setGroupId(gid);
        protocol.setNote(note);
        service.getObjectManager().getAccount(service.getMsgKeyHolder().userId);
        protocol.setComId(comID);
        protocol.sendWithSub(1);
    }

    public CoGroupInfoProtocol(CoService coService)
    {
        super(1826, coService);
        gid = 0;
        comId = 0;
        note = "";

    }


    private void setGroupId(int groupId)
    {
        gid = groupId;
    }

    private void setComId(int value){
        comId = value;
    }

    private void setNote(String value){
        note = value;
    }
    @Override
    public boolean packBody(int sub, WriteBuffer body)
    {
        // The body is written in the order gid, comId, note. Reordering these writes changes the
        // message the server receives.
        body.writeInt(gid);
        body.writeInt(comId);
        body.writeUtf8String(note);
        Logger2.info("NsCoGroupInfo, onsend, gid="+gid+", comID="+comId+", note="+note);

        return true;
    }



    @Override
    public void onRespond(ReadBuffer body)
    {
        byte sub = body.readByte();

        switch (sub) {
            case 1:
                // When the byte after the sub is 0, the group id and name follow. The two unused
                // ints must still be read, or every later field would be misaligned.
                if( body.readByte() == 0 ) {
                    body.readInt();
                    int groupID = body.readInt();
                    body.readInt();
                    String name = body.readUtf8String();
                    Department cg = m_service.getObjectManager().getCoGroup(groupID);
                    cg.setDisplayName(name);
                    m_service.sendObjectUpdate(cg);
                }else{
                    // Any non-zero status leaves the department untouched and posts a type-3 sort
                    // message, marked not sortable.
                    ContactSortPM pm = ContactSortPM.createType3(27);
                    pm.setSortable(false);
                    m_service.postProcessMessage(pm);
                }

                break;
        }
    }
}
