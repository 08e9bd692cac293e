/*
 * Receives the notice for joining a normal group, command 1142. onSend returns false, so nothing
 * is sent. Only sub-ID 0 is handled, and packets with any other sub-ID are ignored. For sub-ID 0
 * the group's info is read and applied to the group object. The group is then added to the
 * background list, indexed for search and persisted, and a create message goes to the activity
 * process.
 */
package com.norraVik.protocol.group;

import com.norraVik.core.CoService;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objects.CCobject;
import com.norraVik.objects.NormalGroup;
import com.norraVik.processPM.NorGroupPM;
import com.norraVik.protocol.CCBaseSubProtocol;

public class NsNorGroupJoin extends CCBaseSubProtocol {
    private static final int CMD = 1142;

    private static final int SUB_NOR_GROUP_INFO = 0;
    private static final int SUB_NOR_GROUP_STRUCTURE = 1;
    private static final int SUB_NOR_GROUP_MEMBER_INFO = 2;
    private static final int SUB_NOR_GROUP_MEMBER_CARD_INFO = 3;
    private static final int SUB_NOR_GROUP_JOIN_TYPE = 4;

    public NsNorGroupJoin(CoService _service) {
        super(CMD, _service);
    }

    public boolean onSend(int _subCMD, SendBuffer _sendbuf) {
        return false;
    }

    public void onRespond(ReadBuffer _readbuf) {
        int _subID = _readbuf.getbyte();
        CCLog.d("NsNorGroupJoin sub0x" + _subID);
        switch (_subID) {
            case SUB_NOR_GROUP_INFO:
                int _gid = _readbuf.getint();
                CCLog.d("NsNorGroupJoin gid = " + _gid);
                // The creator id, and the current member number below, are read only to keep the
                // buffer aligned. Neither is used.
                int _createrID = _readbuf.getint();
                String _name = _readbuf.getstringUTF8();
                // The public and verify types are each a single byte.
                int _publicType = _readbuf.getbyte();
                int _verifyType = _readbuf.getbyte();
                String _announcement = _readbuf.getstringUTF8();
                int _currentNumber = _readbuf.getint();
                NormalGroup _norGroup = this.m_service.getCCObjectManager().getNormalGroup(_gid);

                _norGroup.setName(_name);
                _norGroup.setPublicType(_publicType);
                _norGroup.setVetiryType(_verifyType);
                _norGroup.setAnnouncement(_announcement);
                this.m_service.getCCObjectManager().getCoGroupListBG().putNorGroup(_norGroup);
                // 转ccobject的hashkey
                String _hashKey = CCobject.makeHashKey(1, _gid);
                // The search entry stores the name with the id as text, the same form the
                // discussion-group handlers use.
                m_service.getCCObjectManager().insertSearchObject(_hashKey, _name, _gid + "");
                this.m_service.getCCObjectManager().replaceNorGroup(_gid);
                // 发送消息到process
                NorGroupPM _pm = NorGroupPM.genProcessMsg(NorGroupPM.SUB_CREATE_NOR_GROUP);
                _pm.setNorGroupID(_gid);
                _pm.setNorGroupName(_name);
                _pm.setAnnouncement(_announcement);
                this.m_service.sendMessageToActivityProcess(_pm);
                break;
        }
    }
}
