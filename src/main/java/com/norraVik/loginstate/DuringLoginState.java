/*
 * Login state with id 1. Entering it posts a state message carrying 1 to the service; leaving it
 * uses the empty base hook.
 */
package com.norraVik.loginstate;

import com.norraVik.core.CoService;
import com.norraVik.processPM.StateMessage;

public class DuringLoginState extends LoginState {

    public DuringLoginState() {
        super(1, "DuringLoginState");
    }

    @Override
    public void onEnter(LoginState previousState, CoService service) {
        service.postProcessMessage(StateMessage.createWithState(1));
    }
}
