/*
 * Handles the server's command 1170 saying that a user has left the company; the client never
 * builds a request for it. The response is a single user ID. If it is the logged-in user, the
 * client shows a toast, stops background re-login and tells the activity process the server
 * session is closed. Otherwise that friend is dropped from the background friend list, its cached
 * object gets identity state 12, and the UI is sent the updated object.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objects.Friend;
import com.norraVik.objmgr.background.FriendListBG;
import com.norraVik.processPM.SimplePM;

/**
 * 服务器响应 离开公司
 * */
public class NsLeaveCompany extends CCBaseProtocol {
    public static final int CMD = 1170;


    public NsLeaveCompany(CoService _service) {
        super(CMD, _service);
    }

    @Override
    public boolean onSend(SendBuffer _sendbuf) {
        return false;
    }

    @Override
    public void onRespond(ReadBuffer _readbuf) {
        int _uid = _readbuf.getint();
        if(_uid == m_service.getLSParser().m_userID)
        {
            m_service.showToast("离职帐号");
            m_service.setNotNeedBGLoginAnyMore();
            m_service.sendMessageToActivityProcess(SimplePM.genProcessMsg(SimplePM.SUB_SERVER_CLOSE));
        }
        else
        {
            FriendListBG _listBG = m_service.getCCObjectManager().getFriendListBG();
            _listBG.deleteFriend(_uid);

            // The Friend is fetched from the object manager after it has been removed from the
            // list, so the UI still receives the object with its new identity state.
            Friend fri = m_service.getCCObjectManager().getFriend(_uid);
            fri.setIdentityState(12);
            m_service.sendMsgToActivityUpdateCCObjectData(fri);
        }

        CCLog.d("NsLeaveCompany ： 收到离开公司信号 ， id = " + _uid);

        CCLog.d("NsLeaveCompany : 收到离开公司信号， 登陆用户ID = " + m_service.getLSParser().m_userID);
    }
}
