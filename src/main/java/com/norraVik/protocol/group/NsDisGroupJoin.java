/*
 * Handles the server's notice for command 865 that the user now belongs to a discussion group.
 * onSend returns false, so this class only receives. The packet gives the group id, title, creator
 * id and a one-byte member count, followed by the member records. The group is added to the
 * background list if it is new, renamed, filled with members, indexed for search and pushed to the
 * UI. When the creator is a known user, the group also goes to the recent list and a create
 * message is sent. The group's database row is replaced last.
 */
package com.norraVik.protocol.group;

import com.norraVik.core.CoService;
import com.norraVik.misc.CCClock;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objects.DisGroup;
import com.norraVik.objects.Friend;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.processPM.DisGroupPM;
import com.norraVik.protocol.CCBaseProtocol;

public class NsDisGroupJoin extends CCBaseProtocol {
    private static final int CMD = 865;

    public NsDisGroupJoin(CoService _service) {
        super(CMD, _service);
    }

    public boolean onSend(SendBuffer _sendbuf) {
        return false;
    }

    public void onRespond(ReadBuffer _readbuf) {
        int gid = _readbuf.getint();
        String title = _readbuf.getstringUTF8();
        int createUID = _readbuf.getint();
        // Here the member count is a single byte, whereas the other group packets read counts with
        // getlowhalfInt.
        int size = _readbuf.getbyte();
        DisGroup _dg = this.m_service.getCCObjectManager().getDisGroup(gid);
        // The list is only notified when the group is newly added, so a repeat notice for a known
        // group does not announce it again.
        if(!this.m_service.getCCObjectManager().getCoGroupListBG().containsDisGroup(gid)) {
            this.m_service.getCCObjectManager().getCoGroupListBG().putDisGroup(_dg);
            this.m_service.getCCObjectManager().getCoGroupListBG().notifyFGGroupInfo(2);
        }

        _dg.setName(title);

        for (int i = 0; i < size; ++i) {
            int _uid = _readbuf.getint();
            String _digitID = _readbuf.getstringUTF8();
            String _nick = _readbuf.getstringUTF8();
            // The flag and icon URL are read only to move the buffer on to the next field. Neither
            // is stored.
            int _flag = _readbuf.getlowhalfInt();
            String _iconURL = _readbuf.getstringUTF8();
            boolean isOnline = _readbuf.getbyte() != 0;
            Friend _friend = this.m_service.getCCObjectManager().getFriend(_uid);
            _friend.setName(_nick);
            _friend.setDigid(_digitID);
            _friend.setIsOnline(isOnline);
            //添加讨论组成员
            _dg.addMember(_uid);
        }

        // Runs after setName, so the search entry uses this packet's title and the id as text.
        m_service.getCCObjectManager().insertSearchObject(_dg.getHashKey(), _dg.getName(), _dg.getID() + "");
        //通知讨论组列表面板更新
        this.m_service.sendMsgToActivityUpdateCCObjectData(_dg);
        CCObjectManager ccObjMa = this.m_service.getCCObjectManager();
        // The recent-list entry and create message happen only when the manager knows the
        // creator's id.
        if (ccObjMa.containUser(createUID)) {
            ccObjMa.getRecentlyListBG().putRecentlyObject(_dg.getHashKey(), CCClock.getCurrentTime(), false, true);
            DisGroupPM _pm = DisGroupPM.genProcessMsg(DisGroupPM.SUB_CREATE, _dg.getHashKey());
            _pm.setName(_dg.getName());
            this.m_service.sendMessageToActivityProcess(_pm);
        }
        // Runs after the name and members are set above, so the replace sees the updated group.
        this.m_service.getCCDatabaseManager().getDisGroupDB().replace(ccObjMa, gid);
    }
}
