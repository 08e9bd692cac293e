/*
 * Callback that CCGlobalStateFG calls with the previous and the new state number.
 */
package com.norraVik.stateMachine;

public interface OnStateChangeListener
{
	public void OnStateChange(int _oldState, int _newState);
}
