/*
 * Keeps login states by id and tracks the current one. States must be added before switching; the
 * first state added becomes current without its onEnter being run. A switch runs the old state's
 * onExit, updates the current id, then runs the new state's onEnter with the old state.
 */
package com.norraVik.loginstate;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;

import java.util.Hashtable;

public class LoginStateManager {
    private CoService service = null;
    private Hashtable<Integer, LoginState> states = null;
    private int currentStateId = -1;

    public LoginStateManager(CoService service) {
        this.service = service;
    }

    /**
     * Adding a state whose id is already present replaces the earlier entry.
     */
    public void addState(LoginState state) {
        if (this.states == null) {
            this.states = new Hashtable<Integer, LoginState>();
            currentStateId = state.getStateId();
        }
        this.states.put(state.getStateId(), state);
    }

    public void switchState(int stateId) {
        if (this.states == null) {
            return;
        }
        // Switching to the current id does nothing, so onExit/onEnter never fire for a
        // self-transition.
        if (this.currentStateId == stateId) {
            return;
        }

        LoginState newState = this.states.get(stateId);
        if (newState == null) {
            return;
        }

        LoginState oldState = this.states.get(currentStateId);
        // Reached when the current id has no stored state; the new state is entered with a null
        // previous state and nothing is logged.
        if (oldState == null) {
            this.currentStateId = stateId;
            newState.onEnter(null, this.service);
            return;
        }
        oldState.onExit(newState, this.service);
        // The id is updated between exit and enter, so getCurrentStateId() inside onEnter already
        // returns the new id.
        this.currentStateId = stateId;
        newState.onEnter(oldState, this.service);
        Logger2.error("change state " + oldState.getStateName() + " to " + newState.getStateName());
    }

    public int getCurrentStateId() {
        return this.currentStateId;
    }
}
