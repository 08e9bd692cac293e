package com.norraVik.loginstate;

import com.norraVik.core.CoService;
import com.norraVik.misc.CallHelper;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.misc.abnormalReporter.AbnormalReporter;
import com.norraVik.processPM.StateMessage;

public class FinishLoginState extends LoginState {

    public FinishLoginState() {
        super(3, "FinishLoginDateState");
    }

    /**
     * Runs the after-login loading before the ProcessRouter and chat sync steps. The settings are
     * applied last.
     */
    @Override
    public void onEnter(LoginState previousState, final CoService service) {
        service.postProcessMessage(StateMessage.createWithState(3));

        service.getSendingMsgManager().prepareAfterLogin();
        service.getChatMsgManager().prepareAfterLogin();
        service.getObjManager().getUidResolver().loadAfterLogin();
        service.getObjManager().getUidResolver().syncAfterLogin();
        service.getObjManager().getCurrentUser().loadAfterLogin();
        service.getObjManager().getOfflineFileManager().loadAfterLogin();
        service.getMiscStorage().getLoginHandler().onLoginFinished(service);
        service.getObjManager().getIncomingMsgHandler().loadAfterLogin();
        CallHelper.prepareAfterLogin();
        AbnormalReporter.onAppStateChanged(true);

        // one-time work, run only on the first finished login
        if(!service.getUserGroupMgr().isLoginTaskDone()){
            StatisticsHelper.recordEvent(10259, 0);
            // This sync runs on its own thread, in parallel with the remaining steps below, and
            // its ordering with them is not guaranteed.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    CallHelper.syncAfterLogin(service);
                }
            }).start();
            service.getUserGroupMgr().setLoginTaskDone(true);
        }

        service.getObjManager().getProcessRouter().prepareAfterLogin();

        service.getObjManager().getProcessRouter().loadAfterLogin();
        service.getObjManager().getProcessRouter().syncAfterLogin();
        service.getObjManager().getProcessRouter().notifyAfterLogin();
        service.getChatMsgManager().syncAfterLogin();

        service.getSettingsHolder().applyAfterLogin(service);
    }
}
