/*
 * Carries one integer state in the inherited bundle. createWithState is the only way to set it,
 * since setState is private, and an unset state reads as 0.
 */
package com.norraVik.processPM;

import android.os.Bundle;

public class StateMessage extends TypedPM {
	private StateMessage(int subCmd) {
		super(subCmd);
	}

	private StateMessage(Bundle bundle) {
		super(bundle);
	}

	/**
	 * Passes the fixed value 12 to the superclass and sets no subCmd.
	 */
	public static StateMessage createDefault() {
		return new StateMessage(12);
	}

	public static StateMessage createWithState(int state) {
		StateMessage stateMessage = StateMessage.createDefault();
		stateMessage.setState(state);
		return stateMessage;
	}

	public static StateMessage fromBundle(Bundle bundle) {
		return new StateMessage(bundle);
	}

	private void setState(int state) {
		m_bundle.putInt("_state", state);
	}

	public int getState() {
		return m_bundle.getInt("_state");
	}
}
