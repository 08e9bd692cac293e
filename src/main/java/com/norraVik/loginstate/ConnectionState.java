/*
 * Holds an integer connection state and notifies registered listeners when it changes. Any
 * setState call marks the state as set, even one that repeats the current value. Listeners run in
 * registration order and receive the old and new values.
 */
package com.norraVik.loginstate;

import com.norraVik.misc.Logger2;

import java.util.ArrayList;

public class ConnectionState {
    private int state = 0;
    private boolean hasBeenSet = false;
    private ArrayList<StateListener> listeners = null;

    public ConnectionState() {
        this.listeners = new ArrayList<StateListener>();
    }

    public int getState() {
        return this.state;
    }

    /** Whether the state is other than 0, the network-down state. */
    public boolean isActive() {
        return this.state != 0;
    }

    /**
     * False until the first setState call, which lets callers tell the initial 0 from an explicit
     * 0.
     */
    public boolean isStateSet() {
        return this.hasBeenSet;
    }

    public void setState(int state) {
        // 0 is the network-down state
        if (state == 0) {
            Logger2.trace("alex", "change to netdown");
        }
        this.hasBeenSet = true;

        // A repeated value triggers no callbacks, but it still counts as set above.
        if (state == this.state) {
            return;
        }

        int len = this.listeners.size();
        int i = 0;
        for (i = 0; i < len; i++) {
            // The field is assigned after the loop, so getState() inside a callback still returns
            // the old value.
            this.listeners.get(i).onStateChanged(this.state, state);
        }
        this.state = state;
    }

    public void addListener(StateListener l) {
        this.listeners.add(l);
    }

    public void removeListener(StateListener l) {
        this.listeners.remove(l);
    }
}
