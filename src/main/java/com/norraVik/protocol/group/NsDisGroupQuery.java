/*
 * Requests a discussion group's member list with command 1857, sub-command 1, and replaces local
 * membership with the server's reply. The static sender stores the id on the shared instance.
 * onSend writes only that id, whatever sub-command is passed. The reply's members are added after
 * the old ones are cleared, then the UI and the all-members message are updated.
 */
package com.norraVik.protocol.group;

import com.norraVik.core.CoService;
import com.norraVik.net.CCProtocolHandler;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objects.DisGroup;
import com.norraVik.processPM.DisGroupPM;
import com.norraVik.protocol.CCBaseSubProtocol;

public class NsDisGroupQuery extends CCBaseSubProtocol {
    private static final int CMD = 1857;
    private static final int SUB_COGROUP_MEMBER = 1;
    private int gid = 0;

    public NsDisGroupQuery(CoService _service) {
        super(CMD, _service);
    }

    public static void sendNsDisGroupQueryMembers(CCProtocolHandler ccProtocolHandler,int id) {
        NsDisGroupQuery _ns = (NsDisGroupQuery) ccProtocolHandler.getCCProtocol(CMD);
        // The field keeps its value between calls, and each send overwrites it.
        _ns.gid = id;
        _ns.send(SUB_COGROUP_MEMBER);
    }

    public boolean onSend(int _subCMD, SendBuffer _sendbuf) {
        _sendbuf.setint(gid);
        return true;
    }

    public void onRespond(ReadBuffer _readbuf) {
        int _subID = _readbuf.getbyte();
        switch (_subID) {
            case SUB_COGROUP_MEMBER:
                // This local variable shadows the field, so the group id comes from the reply, not
                // from the request.
                int gid = _readbuf.getint();
                DisGroup _disGroup = this.m_service.getCCObjectManager().getDisGroup(gid);
                // Clearing first makes the result exactly the server's list. A size of zero leaves
                // the group empty.
                _disGroup.cleanMember();
                int size = _readbuf.getlowhalfInt();
                for (int i = 0; i < size; ++i) {
                    int uid = _readbuf.getint();
                    _disGroup.addMember(uid);
                }
                this.m_service.sendMsgToActivityUpdateCCObjectData(_disGroup);
                DisGroupPM.sendDisGroupAllMemebers(this.m_service, _disGroup.getHashKey());
                break;
        }
    }
}
