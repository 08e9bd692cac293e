/*
 * Base login state: an id and a display name, plus empty onEnter and onExit hooks that
 * LoginStateManager calls on every switch and subclasses override.
 */
package com.norraVik.loginstate;

import com.norraVik.core.CoService;

public class LoginState {
    private int stateId = -1;
    private String stateName = "";

    /**
     * Package-private, so only classes in this package can create states.
     */
    LoginState(int stateId, String stateName) {
        this.stateId = stateId;
        this.stateName = stateName;
    }


    public int getStateId() {
        return stateId;
    }

    public String getStateName() {
        return stateName;
    }

    public void onEnter(LoginState previousState, CoService service) {
    }

    public void onExit(LoginState nextState, CoService service) {
    }
}
