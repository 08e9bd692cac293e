/*
 * Manages friends and friend groups through sub-protocol 1108. The static senders get the instance
 * from the protocol handler, store the friend ID, group ID or group name in fields, and send a
 * sub-command. onSend writes those fields in the sub-command's layout. onRespond parses server
 * results and, on success, updates the background friend list or cached objects and notifies the
 * UI. Several sub-commands are only handled as responses, and their layouts differ on success and
 * failure.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objects.CCobject;
import com.norraVik.objects.Friend;
import com.norraVik.objects.FriendSp;
import com.norraVik.processPM.FriendSpPM;

import java.util.ArrayList;

/**
 * 管理好友及分组:
 * <p>
 * 删除好友、移动好友至分组、添加分组、修改好友名字、删除分组
 *
 */
public class NsManagerFriend extends CCBaseSubProtocol {

    public static final int CMD = 1108;

    public static final int DELETE_FRIEND = 0;// 删除好友
    public static final int ADD_SP = 1;// 添加分组
    public static final int DELETE_SP = 2;// 删除分组
    public static final int CHANGE_FRIEND_SP = 3;// 修改好友所在分组
    public static final int MODIFY_FRIEND_NICKNAME = 4;// 修改好友昵称
    public static final int MODIFY_SP_NAME = 5;// 修改分组名称
    public static final int BLACKLIST_OP = 6;
    public static final int DELETE_FRIEND_BOTH = 7;// 删除好友
    public static final int ADD_STRANGER_SP = 8;
    public static final int ADD_STRANGER = 9;
    public static final int SP_SORT = 10;

    /**
     * These hold the request parameters between the setters and onSend; nothing resets them after
     * sending.
     */
    private int m_oId = -1;
    private int m_spId = -1;
    private String m_spName = null;

    public NsManagerFriend(CoService _service) {
        super(CMD, _service);
    }

    // 所有对外接口
    public static void sendNsManagerFriendDeleteFriend(CoService _service, int _fid) {
        // The ID must be stored before send(DELETE_FRIEND), because onSend reads it from the
        // field.
        NsManagerFriend _tmp = (NsManagerFriend) _service.getCCProtocolHandler().getCCProtocol(CMD);
        _tmp.setParamObjectId(_fid);
        _tmp.send(DELETE_FRIEND);
    }

    public static void sendNsChangeFriendSp(CoService _service, int _fid, int _spId) {
        // Both the friend ID and the target group ID must be set; the request writes the friend
        // first, then the group.
        NsManagerFriend _tmp = (NsManagerFriend) _service.getCCProtocolHandler().getCCProtocol(CMD);
        _tmp.setParamObjectId(_fid);
        _tmp.setSpId(_spId);
        _tmp.send(CHANGE_FRIEND_SP);
    }

    public static void sendNsAddFriendSp(CoService _service, String _newFriendSpName) {
        NsManagerFriend _tmp = (NsManagerFriend) _service.getCCProtocolHandler().getCCProtocol(CMD);
        _tmp.setParamSpName(_newFriendSpName);
        _tmp.send(ADD_SP);
    }

    public void setParamObjectId(int _fid) {
        this.m_oId = _fid;
    }

    public void setParamSpName(String _name) {
        this.m_spName = _name;
    }

    public void setSpId(int _spId) {
        this.m_spId = _spId;
    }

    @Override
    public boolean onSend(int _subCMD, SendBuffer _sendbuf) {
        // Each sub-command has its own body: delete sends the friend ID, add group sends the UTF-8
        // name, and change group sends the friend ID then the group ID. Other sub-IDs send no
        // body.
        switch (_subCMD) {
            case DELETE_FRIEND:
                _sendbuf.setint(this.m_oId);
                break;
            case ADD_SP:
                CCLog.d("NsMgrFrd, add_sp, name=" + m_spName);
                _sendbuf.setstringUTF8(this.m_spName);
                break;
            case CHANGE_FRIEND_SP:
                _sendbuf.setint(this.m_oId);
                _sendbuf.setint(this.m_spId);

            default:
                break;
        }
        return true;
    }

    @Override
    public void onRespond(ReadBuffer _readbuf) {
        int subid = _readbuf.getbyte();
        switch (subid) {
            case DELETE_FRIEND: {
                int _fid = _readbuf.getint();
                byte _isSuccess = _readbuf.getbyte();
                switch (_isSuccess) {// success==4, id不存在,需要本地删除
                    case 0:
                    case 4:
                        // Other result codes leave the local list untouched.
                        deletetFriend(_fid);
                        break;
                    default:
                        break;
                }
                break;
            }
            case ADD_SP: {
                String _spName = _readbuf.getstringUTF8();
                byte _success = _readbuf.getbyte();
                CCLog.d("NsManagerFriend, Add_sp, spName=" + _spName + ", flag=" + _success);
                // The new group ID follows only on success. On failure the name is sent to the UI
                // so it can report the failed add.
                if (_success == 0) {
                    int _spId = _readbuf.getint();
                    addFriendSp(_spId, _spName);
                } else {
                    addFriendSpFail(_spName);
                }
                break;
            }
            case DELETE_SP: {
                int _spId = _readbuf.getint();
                byte success = _readbuf.getbyte();
                if (success == 0) {
                    deleteFriendSp(_spId);
                }
                break;
            }
            case CHANGE_FRIEND_SP: {
                // Layout: friend ID, group ID, then result byte. Either result is passed on, so
                // the UI can roll back a failed move.
                int _frindId = _readbuf.getint();
                int _spId = _readbuf.getint();
                byte success = _readbuf.getbyte();
                CCLog.i("NsManagerFriend, onRespond, changeFriendSp, fid=" + _frindId + ", spID=" + _spId + ", success=" + success);
                if (success == 0) {
                    changeFriendSp(_frindId, _spId);
                } else {
                    changeFriendSpFailed(_frindId, _spId);
                }

                break;
            }
            case MODIFY_FRIEND_NICKNAME:
                int _firId = _readbuf.getint();
                byte success = _readbuf.getbyte();
                // The remark name is present only on success, so reading it on failure would
                // consume bytes that are not there.
                if (success == 0) {
                    String remarkName = _readbuf.getstringUTF8();
                    Friend fri = m_service.getCCObjectManager().getFriend(_firId);
                    fri.setRemarkName(remarkName);
                    m_service.sendMsgToActivityUpdateCCObjectData(fri);
                }
                break;
            case MODIFY_SP_NAME:
                int spId = _readbuf.getint();
                success = _readbuf.getbyte();
                if (success == 0) {
                    String spName = _readbuf.getstringUTF8();
                    FriendSp friSp = m_service.getCCObjectManager().getFriendSp(spId);
                    friSp.setName(spName);
                    m_service.sendMsgToActivityUpdateCCObjectData(friSp);
                }
                break;
            case SP_SORT:
                // The result byte comes first, and the list follows only on success. The list is
                // kept as two index-aligned lists; for example, pairs (7,0),(9,1) give IDs [7,9]
                // and orders [0,1].
                byte _success = _readbuf.getbyte();
                if (_success == 0) {
                    ArrayList<Integer> _spIDs = new ArrayList<Integer>();
                    ArrayList<Integer> _spOrders = new ArrayList<Integer>();
                    int spNum = _readbuf.getlowhalfInt();
                    for (int i = 0; i < spNum; i++) {
                        int _spID = _readbuf.getint();
                        int _order = _readbuf.getint();
                        _spIDs.add(_spID);
                        _spOrders.add(_order);
                    }
                    m_service.getCCObjectManager().getFriendListBG().updateFriendSpOrder(_spIDs, _spOrders);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Deletes only friends the object manager knows, then notifies the UI with the object's hash
     * key.
     */
    private void deletetFriend(int _fid) {
        if (m_service.getCCObjectManager().containFriend(_fid)) {
            m_service.getCCObjectManager().getFriendListBG().deleteFriend(_fid);
            m_service.sendMsgToActivityUpdateCCObjectData(CCobject.makeHashKey(0, _fid));
        }
    }

    /**
     * A group ID that is already present is skipped, so a repeated success response does not add a
     * second group.
     */
    private void addFriendSp(int _spId, String _spName) {
        if (!m_service.getCCObjectManager().containeFriendGroup(_spId)) {
            m_service.getCCObjectManager().getFriendListBG().putFriendSp(_spId, _spName);
        }
    }

    private void deleteFriendSp(int _spId) {
        if (m_service.getCCObjectManager().containeFriendGroup(_spId)) {
            m_service.getCCObjectManager().getFriendListBG().removeFriendSp(_spId);
        }
    }

    /**
     * Both the friend and the group must be known locally; otherwise the result is dropped without
     * any UI message.
     */
    private void changeFriendSp(int _friId, int _spId) {
        if (m_service.getCCObjectManager().containFriend(_friId) && m_service.getCCObjectManager().containeFriendGroup(_spId)) {
            m_service.getCCObjectManager().getFriendListBG().changeFriendSp(_friId, _spId);
        }
    }

    /**
     * This uses the same guard as a successful move, so failures for unknown IDs are not reported
     * to the UI.
     */
    private void changeFriendSpFailed(int _friId, int _spId) {
        if (m_service.getCCObjectManager().containFriend(_friId) && m_service.getCCObjectManager().containeFriendGroup(_spId)) {
            m_service.getCCObjectManager().getFriendListBG().notifyFGFriendChangeSpFailed(_friId, _spId);
        }
    }

    private void addFriendSpFail(String _spName) {
        FriendSpPM _pm = FriendSpPM.genProcessMsg(FriendSpPM.SUB_ADD_FRIEND_SP_FAIL);
        _pm.setOneSpName(_spName);
        m_service.sendMessageToActivityProcess(_pm);
    }
}
