/*
 * Handles login-time pushes for command 918 and switches on a leading sub-ID byte. The
 * recently-contacts packet rebuilds, refreshes and saves the recent list, then requests recent net
 * records. The service-account packet sets up fixed local accounts and groups, adds every
 * server-listed account to group 200, and reports whether the hiring helper was among them. The
 * font packet may replace the global text font. Any other sub-ID, including 5 and 100, is read
 * only for its sub-ID byte.
 */
package com.norraVik.protocol;

import com.zallarix.iminc.R;
import com.norraVik.chatMsg.SegPacker.TextSegPacker;
import com.norraVik.core.CoService;
import com.norraVik.misc.CCFont;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objects.Friend;
import com.norraVik.objects.FriendSp;
import com.norraVik.objects.User;
import com.norraVik.processPM.WebUrlPM;

/**
 * 登陆信息
 *
 *
 */
public class NsLoginInfo extends CCBaseSubProtocol {

    public static final int LOGIN_RECENTLY = 1;
    public static final int LOGIN_SERVICE_ACCOUNT = 6;                // 服务号
    public static final int LOGIN_DIS_GROUP = 5;                // 讨论组
    public static final int LOGIN_FONT_SETTING = 7;                // 客户端 字体设置
    public static final int LOGIN_BASE_FINISH = 100;
    public static final int CMD = 918;
    public static final String HIRING_HELPER_DIGITID = "1682";
    /**
     * Set to true when the recently-contacts packet arrives; this class does not reset it.
     */
    public boolean m_isFirstLogin = false;                                // 是否是第一次登陆服务器

    public NsLoginInfo(CoService _service) {
        super(CMD, _service);
    }

    @Override
    public boolean onSend(int _subCMD, SendBuffer _sendbuf) {
        return false;
    }

    @Override
    public void onRespond(ReadBuffer _readbuf) {
        int subid = _readbuf.getbyte();
        switch (subid) {
            case LOGIN_RECENTLY:
                m_isFirstLogin = true;
                // The list is initialised before the refresh and save calls so that both work on
                // the new data.
                m_service.getCCObjectManager().initRecentlyListBG(_readbuf.getRecentlyData(m_service), true);
                m_service.getCCObjectManager().getRecentlyListBG().notifyFGRefreshAll();
                m_service.getCCObjectManager().replaceRencetly();
                NsGetNetRecordRecent1.sendNsGetNetRecordRecent1(m_service);
                break;
            case LOGIN_SERVICE_ACCOUNT:
            {
                //中华励志劳勤 服务号
                FriendSp _zhllySp = m_service.getCCObjectManager().getFriendSp(-1990);
                _zhllySp.setName("0");
                _zhllySp.setFriendSpType(-1990);

                Friend _zhlly = m_service.getCCObjectManager().getFriend(1151136064);
                _zhlly.setName(m_service.getResources().getString(R.string.zhlly));
                _zhlly.setIsOnline(true);
                _zhlly.setFriendGroupID(-1990);
                _zhlly.setDefaultHead("zhlly");
                _zhlly.setIsServiceAccount(true);
                _zhlly.setIsChatable(true);
                _zhllySp.addMember(1151136064);

                // 校招助手 不包装在服务号部门中
                Friend _school = m_service.getCCObjectManager().getFriend(1);
                _school.setName(m_service.getResources().getString(R.string.school_recruit_msg));
                _school.setIsOnline(true);
                _school.setDefaultHead("hireAssistant");
                _school.setIsServiceAccount(true);
                _school.setIsChatable(false);

                // Group 200 collects the built-in accounts below and every account listed by the
                // server.
                FriendSp m_serviceAccountSp = m_service.getCCObjectManager().getFriendSp(200);
                m_serviceAccountSp.setName(m_service.getResources().getString(R.string.service_account));
                m_serviceAccountSp.setFriendSpType(200);

                // 系统通知
                Friend systemMsg = m_service.getCCObjectManager().getFriend(0);
                systemMsg.setName(m_service.getResources().getString(R.string.admin_msg));
                systemMsg.setSignature(m_service.getResources().getString(R.string.system_message_signature));
                systemMsg.setIsOnline(true);
                systemMsg.setFriendGroupID(200);
                systemMsg.setDefaultHead("speaker");
                systemMsg.setIsServiceAccount(true);
                systemMsg.setIsChatable(false);
                m_serviceAccountSp.addMember(0);

                // 问题与反馈
				Friend _feedback = m_service.getCCObjectManager().getFriend(694038984);
				_feedback.setName(m_service.getResources().getString(R.string.feedback_assistant));
				_feedback.setSignature(m_service.getResources().getString(R.string.feedback_assistant_signature));
				_feedback.setIsOnline(true);
				_feedback.setDefaultHead("gm");
				_feedback.setIsServiceAccount(true);
				_feedback.setIsChatable(true);
				_feedback.setEmail("gm");
				m_serviceAccountSp.addMember(694038984);


                // The logged-in user's family flag gates the two accounts that follow, so family
                // users get neither.
                User _user = m_service.getCCObjectManager().getUser(m_service.getLSParser().m_userID);
                if (!_user.isFamily()) {
                    Friend subscribe = m_service.getCCObjectManager().getFriend(622485412);
                    subscribe.setName(m_service.getResources().getString(R.string.subscribe_msg));
                    subscribe.setSignature(m_service.getResources().getString(R.string.subscribe_message_signature));
                    subscribe.setIsOnline(true);
                    subscribe.setFriendGroupID(200);
                    subscribe.setDefaultHead("subscribe");
                    subscribe.setIsServiceAccount(true);
                    subscribe.setIsChatable(false);
                    subscribe.setEmail("sub");
                    m_serviceAccountSp.addMember(622485412);
                }

				//非家庭版才有任务助手
				if (!_user.isFamily()) {
					Friend _taskMsg = m_service.getCCObjectManager().getFriend(1603982502);
					_taskMsg.setName(m_service.getString(R.string.task_msg));
					_taskMsg.setSignature(m_service.getString(R.string.task_msg_signature));
					_taskMsg.setIsOnline(true);
					_taskMsg.setFriendGroupID(200);
					_taskMsg.setDefaultHead("taskMsg");
					_taskMsg.setIsServiceAccount(true);
					_taskMsg.setIsChatable(false);
					_taskMsg.setEmail("task");
					m_serviceAccountSp.addMember(1603982502);
				}


                // Each entry is: 4-byte ID, digit-ID string, UTF-8 nickname, and a chat byte where
                // only 1 means chatable. For example, a count of 0 adds nothing and leaves the
                // hiring flag false.
                int serviceAccountNum = _readbuf.getlowhalfInt();
                boolean _isReceiveHireAss = false;
                for (int i = 0; i < serviceAccountNum; i++) {
                    int serviceId = _readbuf.getint();
                    String digitId = _readbuf.getstring();
                    String nick = _readbuf.getstringUTF8();
                    boolean z = (_readbuf.getbyte() == 1);
                    Friend serviceAccount = m_service.getCCObjectManager().getFriend(serviceId);
                    serviceAccount.setName(nick);
                    serviceAccount.setDigid(digitId);
                    serviceAccount.setIsChatable(z);
                    serviceAccount.setIsOnline(true);
                    serviceAccount.setIsServiceAccount(true);
                    m_serviceAccountSp.addMember(serviceAccount.getID());

                    CCLog.d("NsLoginInfo, LOGIN_SERVER_ACCOUNT, nick = " + nick + "[" + serviceId + "]");

                    // If any listed digit ID equals "1682", the flag becomes true; it is never
                    // cleared back within the loop.
                    if(digitId.equals(HIRING_HELPER_DIGITID)) {
                        _isReceiveHireAss = true;

                    }
                }

                // The flag is both kept on the service and sent to the activity process in a
                // WebUrlPM with sub-ID 1.
                m_service.setIsReceiveHireAss(_isReceiveHireAss);
                WebUrlPM _pm = WebUrlPM.genProcesMsg(1);
                _pm.setIsReceiveHireAss(_isReceiveHireAss);
                m_service.sendMessageToActivityProcess(_pm);
                break;
            }
			case LOGIN_FONT_SETTING:
				//客户端字体设置
				int _length = _readbuf.getlowhalfInt();
				byte[] _arr = _readbuf.getbytes(_length);
				CCFont _font = new CCFont(_arr);
				if (_font.isValid())
				{
					TextSegPacker.USER_FONT = _font;
				}
				break;
            default:
                break;
        }
    }

}
