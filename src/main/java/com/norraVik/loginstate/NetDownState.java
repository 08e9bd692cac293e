/*
 * Login state 0. Entering it marks the service ready and posts a state-0 message; leaving it
 * clears the ready flag.
 */
package com.norraVik.loginstate;

import com.norraVik.core.CoService;
import com.norraVik.processPM.StateMessage;

public class NetDownState extends LoginState {

    public NetDownState() {
        super(0, "NetDownState");
    }

    @Override
    public void onEnter(LoginState previousState, CoService service) {

        CoService.setServiceReady(true);
        service.postProcessMessage(StateMessage.createWithState(0));
    }

    @Override
    public void onExit(LoginState nextState, CoService service) {

        CoService.setServiceReady(false);
    }
}
