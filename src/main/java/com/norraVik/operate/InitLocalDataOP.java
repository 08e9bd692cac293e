/*
 * Prepares local state for one user. The constructor normalizes the user name. onExecute then
 * points the shared LSParser and the file manager at that user. On the first run only, it opens
 * the user's database, settles which stored uid belongs to the name, and queues refresh and
 * login-notify PMs for the activity side. The m_isInitLocalData flag on the LSParser keeps that
 * heavy block to one run, while the test flag, user path and digit ID are set again on every run.
 * The static helper builds the operation and executes it in one call.
 */
package com.norraVik.operate;

import com.norraVik.core.CoService;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.objmgr.CCNotificationMgr;
import com.norraVik.objmgr.LSParser;
import com.norraVik.processPM.LoginPM;
import com.norraVik.processPM.SimplePM;

public class InitLocalDataOP extends BaseOperation {
    private String m_userName = null;
    private String m_digitID = null;
    private String m_className = null;
    private boolean m_isTest = false;

    public InitLocalDataOP(CoService _service, String _userName, String _digitID, String _className) {
        super("InitLocalDataOP", _service);
        m_userName = _userName;
        m_digitID = _digitID;
        m_className = _className;

        m_isTest = m_userName.startsWith("$");
        if (m_isTest) {
            m_userName = m_userName.substring(1);
        }

        if (m_userName.indexOf("@") == -1) {
            m_userName += "@mail.example";
        }
    }

    public static int executeInitLocalDataOp(String _userName, String _digitID, String _className, CoService _service) {
        InitLocalDataOP _op = new InitLocalDataOP(_service, _userName, _digitID, _className);
        return _op.execute();
    }

    @Override
    protected int onExecute() {
        LSParser _lp = m_service.getLSParser();
        _lp.m_isTestServer = m_isTest;  // 指定本服务是 测试还是正式库.

        m_service.getFileManager().initUserPath(m_userName);    // 初始化用户使用的个人用户目录

        m_service.getFileManager().setExceptionHandlerDigitID(m_digitID);
        // 已初始化过则不重刷
        CCLog.d("InitLocalDataOp onExecute isInitLocalData = " + _lp.m_isInitLocalData);
        if (!_lp.m_isInitLocalData) {
            CCLog.d("hmh, sp, initLocalDataOP, be username=" + m_userName + " lsUid=" + m_service.getLSParser().m_userID);
            CCNotificationMgr.cleanPushNotify();
            m_service.getSettingData().m_needStartPush = true;  // 启动挂推送
            m_service.savePushOnIntoFile();

            m_service.getObjectManager().openDatabase(m_service.getFileManager().getPath("U_DATA"), m_isTest);  // 打开 正在使用的 ID 的 数据库

            // 数据库中的用户邮箱与当前用户名不符时, 清除 lsUid
            int _uid = m_service.getLSParser().m_userID;
            // -1 means no stored uid. If the database user with this uid has a non-empty alias
            // that differs from the normalized name, the uid is cleared so that readUidToLS below
            // resolves it again from m_userName.
            if (_uid != -1) {
                String _mail = m_service.getObjectManager().getUser(_uid).getAlias();
                CCLog.d("hmh, InitLocalDataOP, usermail=" + _mail + " username=" + m_userName);
                if (_mail != null && !_mail.equals("") && !_mail.equals(m_userName)) {
                    m_service.getLSParser().m_userID = -1;
                }
            }
            CCLog.d("hmh, sp, initLocalDataOP, af username=" + m_userName + " lsUid=" + m_service.getLSParser().m_userID);

            m_service.readUidToLS(m_userName);  // 找到 username对应的lsUid.

            // 准备自动发送回Activity的PM
            // 1. 刷新常联系人界面.
            m_service.addAutoLoginPM(m_service.getObjectManager().getAccountBG().getNotifyFGAutoRefreshPM());    // 通知前台, 自动刷新 常联系人页面.

            // 2. 通知前台刷新消息未读数
            m_service.addAutoLoginPM(m_service.getChatMsgManager().getNotifyTotalNotReadNum()); // 刷新消息未读数.

            // 3. 刷新通讯录界面
            m_service.addAutoLoginPM(m_service.getObjectManager().getBgT().getNotifyFGRefreshAllCoGroupPM());  // 通知前台, 自动刷新 通讯录 页面.

            // 4. 刷新消息群 界面
            m_service.addAutoLoginPM(m_service.getObjectManager().getBgT().getNotifyFGRefreshAllNorGroup(false)); // 通知前台, 自动刷新 消息群 list

            // 5. 刷新讨论组 界面
            m_service.addAutoLoginPM(m_service.getObjectManager().getBgT().getNotifyFGRefreshAllDisGroup()); // 通知前台, 自动刷新 讨论组 list

            // 6. 发送全部常联系对象到前台
            m_service.addAutoLoginPM(m_service.getObjectManager().getAccountBG().getAllRecentlyObjPMtoActPM());

            LoginPM _loginPM = LoginPM.getUserLoginPM(m_service);
            if (_loginPM != null) {
                m_service.addAutoLoginPM(_loginPM);
            }

            // Marked done before the notify PM is built, so the guard above skips this whole block
            // on later runs against the same parser.
            _lp.m_isInitLocalData = true;
            CCLog.e("sendMessageToActivityProcess SimplePM");
            SimplePM _pm = SimplePM.genProcessMsg(SimplePM.SUB_NOTIFYLOGIN);
            if(m_className != null)
            {
                _pm.setClassName(m_className);
            }
            // LoginOp derives the values sent to the activity side from the normalized name, the
            // digit ID and the test flag.
            _pm.setUserName(LoginOp.recoverUserName(m_userName, m_isTest));
            _pm.setDigitID(LoginOp.recoverDigitID(m_digitID, m_isTest));
            m_service.addAutoLoginPM(_pm);
            m_service.addAutoLoginPM(m_service.getObjectManager().getBgS().getNotifyFGRefreshAllPM());   // 通知前台, 自动刷新 好友列表.
            // When the service cannot reach the activity process yet, the queued PMs are not sent
            // from here.
            if (m_service.isServiceCanSendMsgToAct()) {
                m_service.sendAutoLoginPM();    // 发送全部预生成好的pm.
            }
        }
        // Returns 0 whether or not the initialization block ran.
        return 0;
    }
}
