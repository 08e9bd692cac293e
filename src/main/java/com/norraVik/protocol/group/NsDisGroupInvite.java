/*
 * Invites users into a discussion group with command 868 and applies the server's answer.
 * sendNsInviteDisgroupFriend stores the group id and the invitee ids on the handler's instance,
 * and onSend writes whatever those setters last stored. The response names one group and lists the
 * added users. Each user's friend record is refreshed, the user is added as a member, and an
 * add-member message carrying that user's hash key goes to the activity process.
 */
package com.norraVik.protocol.group;

import com.norraVik.core.CoService;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objects.CCobject;
import com.norraVik.objects.DisGroup;
import com.norraVik.objects.Friend;
import com.norraVik.processPM.DisGroupPM;
import com.norraVik.protocol.CCBaseProtocol;

public class NsDisGroupInvite extends CCBaseProtocol {
    private static final int CMD = 868;
    private int gid;
    private int[] ids;

    public static void sendNsInviteDisgroupFriend(CoService _service, int _gid, int[] _ids) {
        NsDisGroupInvite _dis = (NsDisGroupInvite) _service.getCCProtocolHandler().getCCProtocol(CMD);
        _dis.setParamGid(_gid);
        _dis.setParamIDs(_ids);
        _dis.send();
    }

    public NsDisGroupInvite(CoService _service) {
        super(CMD, _service);
    }

    public void setParamGid(int _gid) {
        this.gid = _gid;
    }

    /**
     * 要邀请新成员的数组
     * @param _ids
     */
    public void setParamIDs(int[] _ids) {
        this.ids = _ids;
    }

    /**
     * setParamIDs must run first, because this reads ids.length.
     */
    public boolean onSend(SendBuffer _sendbuf) {
        _sendbuf.setint(this.gid);
        int _size = this.ids.length;
        // Writes the group id as an int, then the count as a single byte, then each id as an int.
        // The count is narrowed to a byte, while the loop still writes every id.
        _sendbuf.setbyte((byte) _size);

        for (int i = 0; i < _size; ++i) {
            _sendbuf.setint(this.ids[i]);
        }

        return true;
    }

    public void onRespond(ReadBuffer _readbuf) {
        int _gid = _readbuf.getint();
        // The group is fetched once, so every user in the list joins that same group.
        DisGroup _dg = this.m_service.getCCObjectManager().getDisGroup(_gid);
        int _count = _readbuf.getlowhalfInt();

        for (int i = 0; i < _count; ++i) {
            int _uid = _readbuf.getint();
            String _digitID = _readbuf.getstringUTF8();
            String _nick = _readbuf.getstringUTF8();
            // Two raw bytes become the default head, and the following string becomes the custom
            // head URL.
            byte[] _iconID = _readbuf.getbytes(2);
            String _iconFile = _readbuf.getstringUTF8();
            boolean isOnline = _readbuf.getbyte() != 0;
            Friend _friend = this.m_service.getCCObjectManager().getFriend(_uid);
            _friend.setDigid(_digitID);
            _friend.setName(_nick);
            _friend.setIsOnline(isOnline);
            _friend.setDefaultHead(_iconID);
            _friend.setSelfHeadURL(_iconFile);
            //添加讨论组成员
            _dg.addMember(_uid);
            // One message is sent per added user, not one for the whole list.
            DisGroupPM _pm = DisGroupPM.genProcessMsg(DisGroupPM.SUB_ADD_MEMBER, _dg.getHashKey());
            _pm.setSingleHashkey(CCobject.makeHashKey(0, _uid));
            this.m_service.sendMessageToActivityProcess(_pm);
        }

    }
}
