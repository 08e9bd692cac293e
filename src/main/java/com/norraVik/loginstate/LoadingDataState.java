/*
 * Login state 2. Entering it posts the state message and starts the delayed-load task manager, and
 * leaving it stops that manager. The delayed loading therefore runs only while the manager is in
 * this state.
 */
package com.norraVik.loginstate;

import com.norraVik.core.CoService;
import com.norraVik.processPM.StateMessage;

public class LoadingDataState extends LoginState {

    public LoadingDataState() {
        super(2, "LoadingDateState");
    }

    @Override
    public void onEnter(LoginState previousState, CoService service) {
        service.postProcessMessage(StateMessage.createWithState(2));

        service.getDelayedLoadTaskMgr().start();
    }

    @Override
    public void onExit(LoginState nextState, CoService service) {

        service.getDelayedLoadTaskMgr().stop();
    }
}
