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
        service.getObjectManager().getUidResolver().loadAfterLogin();
        service.getObjectManager().getUidResolver().syncAfterLogin();
        service.getObjectManager().getCurrentUser().loadAfterLogin();
        service.getObjectManager().getOfflineFileManager().loadAfterLogin();
        service.getFileManager().getLoginHandler().onLoginFinished(service);
        service.getObjectManager().getIncomingMsgHandler().loadAfterLogin();
        CallHelper.prepareAfterLogin();
        AbnormalReporter.onAppStateChanged(true);

        // one-time work, run only on the first finished login
        if(!service.getVideoFloatManager().isLoginTaskDone()){
            StatisticsHelper.recordEvent(10259, 0);
            // This sync runs on its own thread, in parallel with the remaining steps below, and
            // its ordering with them is not guaranteed.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    CallHelper.syncAfterLogin(service);
                }
            }).start();
            service.getVideoFloatManager().setLoginTaskDone(true);
        }

        service.getObjectManager().getProcessRouter().prepareAfterLogin();

        service.getObjectManager().getProcessRouter().loadAfterLogin();
        service.getObjectManager().getProcessRouter().syncAfterLogin();
        service.getObjectManager().getProcessRouter().notifyAfterLogin();
        service.getChatMsgManager().syncAfterLogin();

        service.getSettingsHolder().sendAndClear(service);
    }
}
