/*
 * Callback that ConnectionState invokes with the previous and new state values.
 */
package com.norraVik.loginstate;

public interface StateListener {
	public void onStateChanged(int oldState, int newState);
}
