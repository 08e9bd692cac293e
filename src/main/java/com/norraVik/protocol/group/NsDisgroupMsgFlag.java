/*
 * Sets a discussion group's message hint flag with command 870 and stores the value the server
 * confirms. Both fields are -1 until sendNsSetDisgroupMsgHint fills them. A first reply byte of
 * zero means success, and only then are the group id and flag read, translated and pushed to the
 * UI. Any other result leaves the group unchanged and the rest of the packet unread.
 */
package com.norraVik.protocol.group;

import com.norraVik.core.CoService;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objects.DisGroup;
import com.norraVik.protocol.CCBaseProtocol;
import com.norraVik.viewData.CoGroupMsgHintFlag;

public class NsDisgroupMsgFlag extends CCBaseProtocol {

    private static final int CMD = 870;
    private int gid = -1;
    private int flag = -1;

    public NsDisgroupMsgFlag(CoService _service) {
        super(CMD, _service);
    }

    public static void sendNsSetDisgroupMsgHint(CoService _service, int _gid, int _flag) {
        NsDisgroupMsgFlag _ret = (NsDisgroupMsgFlag) _service.getCCProtocolHandler().getCCProtocol(CMD);
        _ret.setParamGid(_gid);
        _ret.setParamFlag(_flag);
        _ret.send();
    }

    private void setParamGid(int _gid) {
        this.gid = _gid;
    }

    private void setParamFlag(int _flag) {
        this.flag = _flag;
    }

    public boolean onSend(SendBuffer _sendbuf) {
        _sendbuf.setint(this.gid); //讨论组id
        // The flag is narrowed to one byte on the wire.
        _sendbuf.setbyte((byte) flag); //消息提醒flag
        return true;
    }

    public void onRespond(ReadBuffer _readbuf) {
        boolean result = _readbuf.getbyte() == 0;
        if (result) {
            int _gid = _readbuf.getint();//讨论组id
            int _flag = _readbuf.getbyte();//消息提醒flag
            DisGroup _dg = this.m_service.getCCObjectManager().getDisGroup(_gid);
            CCLog.d("dis msgHint = " + _flag);
            // The stored flag is the one the server echoes back, not the one requested.
            _dg.setMsgHintFlag(CoGroupMsgHintFlag.translateServerMsgHintFlagToClient(false, _flag));
            this.m_service.sendMsgToActivityUpdateCCObjectData(_dg);
        }
    }
}
