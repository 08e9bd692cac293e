/*
 * Manages normal-group membership under command 1140, where 0x474 in the logs is that command in
 * hex. Apply-for-group is the only request built here. The static sender stores the group id and
 * text, and onSend writes them only for that sub-command; any other sub-command sends an empty
 * body and still returns true. Replies cover rank change, kick, exit and the apply result. Kick
 * and exit share the same teardown: unread messages are marked read, then the group is removed
 * from the background list, from memory, from the database and from search data, and finally a
 * dismiss message is sent.
 */
package com.norraVik.protocol.group;

import com.norraVik.core.CoService;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objects.CCobject;
import com.norraVik.objects.NormalGroup;
import com.norraVik.processPM.CoGroupInfoPM;
import com.norraVik.processPM.NorGroupPM;
import com.norraVik.protocol.CCBaseSubProtocol;

public class NsNorGroupMemberManage extends CCBaseSubProtocol {

    private static final int CMD = 1140;

    private static final int SUB_SET_MEMBER_RANK = 0;
    private static final int SUB_KICK_MEMBER = 1;
    private static final int SUB_INVITE_USER = 2;
    private static final int SUB_EXIT = 3;
    private static final int SUB_APPLY_FOR_GROUP = 4;

    /**
     * These hold the last applied request's values, defaulting to 0 and an empty string until the
     * sender sets them.
     */
    private int m_paramGid = 0;
    private String m_paramInfo = "";

    public NsNorGroupMemberManage(CoService _service) {
        super(CMD, _service);

    }

    /**
     * 申请加入普通群
     */
    public static void sendNsApplyForNormalGroup(CoService _service, int _gid, String _info) {
        NsNorGroupMemberManage _ns
                = (NsNorGroupMemberManage) _service.getCCProtocolHandler().getCCProtocol(CMD);
        _ns.setParamGid(_gid);
        _ns.setParamInfo(_info);
        _ns.send(SUB_APPLY_FOR_GROUP);
    }

    private void setParamGid(int _gid) {
        this.m_paramGid = _gid;
    }

    private void setParamInfo(String _info) {
        this.m_paramInfo = _info;
    }

    public boolean onSend(int _subCMD, SendBuffer _sendbuf) {
        switch (_subCMD) {
            case SUB_APPLY_FOR_GROUP:
                _sendbuf.setint(this.m_paramGid);
                _sendbuf.setstringUTF8(this.m_paramInfo);
                break;
        }
        return true;
    }

    public void onRespond(ReadBuffer _readbuf) {
        int _subID = _readbuf.getbyte();
        CCLog.d("NsNorGroupMemberManage sub0x" + _subID);
        switch (_subID) {
            case SUB_SET_MEMBER_RANK:
                // A zero byte means success. On any other value the rest of the packet is left
                // unread.
                boolean _flag = (_readbuf.getbyte() == 0);
                if (_flag) {
                    int _gid = _readbuf.getint();       // 群id
                    int _layoutID = _readbuf.getint();  // 内层id
                    int _uid = _readbuf.getint();       // 被设置用户id
                    int _type = _readbuf.getbyte();     // 设置类型
                    int _rank = 0;                      // rank


                    // A _type outside 0 to 2 leaves _rank at 0.
                    if (_type == 0) _rank = 2;          // 0 - 升级为管理员
                    else if (_type == 1) _rank = 4;     // 1 - 降级为普通成员
                    else if (_type == 2) _rank = 3;     // 2 - 转让群主
                    
                    CCLog.i("0x474,0x0, gid="+_gid+", uid="+_uid+", type="+_type+", user="+m_service.getLSParser().m_userID);
                    
                    // Only the current user's own rank is tracked. Rank changes for other members
                    // only produce the log line.
                    if (_uid == this.m_service.getLSParser().m_userID) {
                        NormalGroup _group = this.m_service.getCCObjectManager().getNormalGroup(_gid);
                        _group.setUserRank(_rank);
                        // 刷新UI
                        this.m_service.sendMsgToActivityUpdateCCObjectData(_group);
                    }
                }
                break;
            case SUB_KICK_MEMBER:
                int _gid = _readbuf.getint();
                int _uid = _readbuf.getint();
                // Local state changes only when the kicked user is this user and the group is
                // known. A kick of someone else does nothing here.
                if (this.m_service.getLSParser().m_userID == _uid) {
                    if (this.m_service.getCCObjectManager().containsNorGroup(_gid)) {
                        String _hashKey = CCobject.makeHashKey(1, _gid);
                        // 未读消息设为已读
                        this.m_service.getChatMsgMgr().confirmMsgRead(_hashKey);
                        this.m_service.getCCObjectManager().getCoGroupListBG().removeNorGroup(_gid);
                        this.m_service.getCCObjectManager().removeNorGroup(_gid);
                        this.m_service.getCCObjectManager().deleteNorGroupDB(_gid);
                        // 清空SearchData
                        this.m_service.getCCDatabaseManager().getSearchDataDB().delete(_hashKey);
                        NorGroupPM _pm = NorGroupPM.genProcessMsg(NorGroupPM.SUB_DISMISS_NOR_GROUP);
                        _pm.setNorGroupID(_gid);
                        this.m_service.sendMessageToActivityProcess(_pm);
                    }
                }
                break;
            case SUB_EXIT:
                // Unlike kick, exit tears down without checking whether the group is known
                // locally.
                int _gid_exit = _readbuf.getint();
                CCLog.d("NsNorGroupMemberManage uid = " + this.m_service.getLSParser().m_userID);
                CCLog.d("NsNorGroupMemberManage gid = " + _gid_exit);
                // The key is built once and reused for the read confirmation and the search-data
                // delete.
                String _hashKey = CCobject.makeHashKey(1, _gid_exit);
                // 未读消息设为已读
                this.m_service.getChatMsgMgr().confirmMsgRead(_hashKey);
                this.m_service.getCCObjectManager().getCoGroupListBG().removeNorGroup(_gid_exit);
                this.m_service.getCCObjectManager().removeNorGroup(_gid_exit);
                this.m_service.getCCObjectManager().deleteNorGroupDB(_gid_exit);
                // 清空SearchData
                this.m_service.getCCDatabaseManager().getSearchDataDB().delete(_hashKey);
                NorGroupPM _pm = NorGroupPM.genProcessMsg(NorGroupPM.SUB_DISMISS_NOR_GROUP);
                _pm.setNorGroupID(_gid_exit);
                this.m_service.sendMessageToActivityProcess(_pm);
                break;
            case SUB_APPLY_FOR_GROUP:
                int _resultFlag = _readbuf.getbyte();
                int _gid_appl = _readbuf.getint();

                CCLog.i("NsNrGroupMemberManage, 0x474-0x4, onRespond, result=" + _resultFlag
                        + ", gid=" + _gid_appl);

                CoGroupInfoPM _pm2 = CoGroupInfoPM.genProcessMsgForNorGroup(CoGroupInfoPM.SUB_APPLY_FOR_COGROUP);
                // Result 0 or 3 reports success. For example, 1 reports failure.
                _pm2.setOptResult((_resultFlag == 0 || _resultFlag == 3) ? true : false);
                _pm2.setCoGroupId(_gid_appl);
                this.m_service.sendMessageToActivityProcess(_pm2);
        }
    }
}
