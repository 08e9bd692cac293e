/*
 * Queries friend state at login through sub-protocol 1858. The static sender only requests the
 * online list. A detail request carries m_updateTime, which must be set with setParamUpdateTime
 * first. Online replies only toggle each Friend's online flag. Detail replies overwrite name and
 * avatar, save each friend, refresh the list once, then stamp and save the login data.
 */
package com.norraVik.protocol;

import android.util.Log;

import com.norraVik.core.CoService;
import com.norraVik.misc.CCClock;
import com.norraVik.net.CCProtocolHandler;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objects.Friend;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.objmgr.LoginData;

/**
 * 查询好友信息
 *
 */
public class NsLoginFriendQuery extends CCBaseSubProtocol {
    public static final int CMD = 1858;

    public static final int QUERY_ONLINE_FRIEND = 1;//查询在线用户列表
    public static final int QUERY_FRIEND_DETAIL = 2;//查询好友详细信息

    /**
     * Stays 0 until setParamUpdateTime is called, and it is not cleared after a send.
     */
    private int m_updateTime = 0;//省略更新时间更新的时间字段

    public NsLoginFriendQuery(CoService _service) {
        super(CMD, _service);
    }

    //对外接口
    public static void sendNsQueryOnlineFriend(CCProtocolHandler _hnd) {
        NsLoginFriendQuery _ret = (NsLoginFriendQuery) _hnd.getCCProtocol(CMD);
        Log.d("hmh", "NsLoginFriendQuery, 请求在线好友列表");
        _ret.send(QUERY_ONLINE_FRIEND);
    }

    public void setParamUpdateTime(int _time) {
        this.m_updateTime = _time;
    }

    @Override
    public boolean onSend(int _subid, SendBuffer _sendbuf) {
        // Only the detail query has a body: one 4-byte time. The online query sends just its
        // sub-ID.
        switch (_subid) {
            case QUERY_FRIEND_DETAIL:
                _sendbuf.setint(this.m_updateTime);
                break;
        }
        return true;
    }

    @Override
    public void onRespond(ReadBuffer _readbuf) {
        CCObjectManager _objMgr = m_service.getCCObjectManager();
        int _subid = _readbuf.getbyte();

        switch (_subid) {
            case QUERY_ONLINE_FRIEND: //登陆查询在线用户信息
                // The count is followed by 5-byte entries: a 4-byte ID and a status byte. For
                // example, a count of 2 reads 10 more bytes. Only status 1 means online.
                int _len = _readbuf.getlowhalfInt();
                Log.e("hmh", "NsLoginFriendQuery, 获取在线好友数据, size=" + _len);
                for (int _i = 0; _i < _len; ++_i) {
                    int _uid = _readbuf.getint();
                    int _stat = _readbuf.getbyte();

                    Log.e("hmh", "  " + _i + ": " + _uid + ", 状态=" + _stat);
                    Friend _friend = _objMgr.getFriend(_uid);

                    _friend.setIsOnline(_stat == 1);
                }
                break;

            case QUERY_FRIEND_DETAIL:
                _len = _readbuf.getlowhalfInt();
                Log.e("hmh", "NsLoginFriendQuery, 获取好友详细信息, size=" + _len);
                for (int _i = 0; _i < _len; ++_i) {
                    int _uid = _readbuf.getint();
                    String _name = _readbuf.getstringUTF8();
                    // The default avatar is two raw bytes and comes before the UTF-8 avatar URL;
                    // reading them in any other order misaligns every later entry.
                    byte[] _iconID = _readbuf.getbytes(2);
                    String _iconUrl = _readbuf.getstringUTF8();

                    Friend _friend = _objMgr.getFriend(_uid);

                    _friend.setName(_name);
                    _friend.setDefaultHead(_iconID);
                    _friend.setSelfHeadURL(_iconUrl);
                    // Each friend is saved inside the loop, while the UI refresh and group save
                    // below run once after all entries.
                    m_service.getCCObjectManager().replaceFriend(_uid);
                }
                _objMgr.getFriendListBG().notifyFGRefreshAll();
                _objMgr.replaceFriendSp();

                //服务器时间写在login中
                LoginData loginData = m_service.getCCObjectManager().getLoginData();
                // The stamp is the local clock time, not a value from the packet, and it is then
                // saved with the user data.
                loginData.setUpdateTimeForFriendDetail(CCClock.getCurrentTime());
                m_service.getCCObjectManager().replaceUserAndLoginData();

                break;
        }

    }

}
