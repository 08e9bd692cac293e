/*
 * Login state 3, entered once login has finished. Its onEnter posts the state message. It then
 * restores pending sends, message managers and the object managers' background tasks, writes login
 * info to storage and notifies call and abnormal-state helpers. Next it triggers list and chat
 * refreshes and finally flushes held settings. It uses no previous-state information.
 */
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
     * Runs the after-login loading before the list refresh and chat sync steps. The settings are
     * applied last.
     */
    @Override
    public void onEnter(LoginState previousState, final CoService service) {
        service.postProcessMessage(StateMessage.createWithState(3));

        service.getSendingMsgManager().initSendingMsgFromDB();
        service.getChatMsgManager().prepareAfterLogin();
        // Background tasks are restarted first and lost-download flags reset afterwards; the two
        // calls are separate steps on the same object.
        service.getObjectManager().getBgY().startAllTasks();
        service.getObjectManager().getBgY().resetAllDownedStateFileLost();
        service.getObjectManager().getBgH().resetLostDownloads();
        service.getObjectManager().getBgF().resumeTasks();
        service.getFileManager().getStorage().writeLoginInfo(service);
        service.getFakeSendingMsgManager().initFromDb();
        CallHelper.prepareAfterLogin();
        AbnormalReporter.onAppStateChanged(true);

        // one-time work, run only on the first finished login
        if(!service.getVideoFloatManager().isVisible()){
            StatisticsHelper.recordEvent(10259, 0);
            // syncAfterLogin runs on a new plain thread, so onEnter does not wait for it and the
            // steps below may run at the same time.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    CallHelper.syncAfterLogin(service);
                }
            }).start();
            service.getVideoFloatManager().setVisible(true);
        }

        service.getObjectManager().getAccountBG().notifyFgUpdateAll();

        service.getObjectManager().getAccountBG().sendSnapshot();
        service.getObjectManager().getBgS().sendNotifyRefresh();
        service.getObjectManager().getBgT().notifyAdminCoGroups();
        service.getChatMsgManager().syncAfterLogin();

        // Placed after every notify and sync call so the held settings are sent once all other
        // after-login work has been started.
        service.getSettingsHolder().sendAndClear(service);
    }
}
