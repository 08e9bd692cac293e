/*
 * Sub-command message with id 20 that carries one boolean, the both-online state, under a single
 * bundle key. genProcessMsg(int) stamps the sub-command, so the receiver can tell a set request
 * (0) from an update (1).
 */
package com.norraVik.processPM;

import android.os.Bundle;

public class LoginSettingPM extends BaseSubProcessPM {
	public static final int ID = 20;

	public static final int SUB_SET_BOTH_ONLINE_STATE = 0;
	public static final int SUB_UPDATE_BOTH_ONLINE_STATE = 1;

	public static LoginSettingPM genProcessMsg(int _subID) {
		LoginSettingPM _pm = new LoginSettingPM(ID);
		_pm.setSubCMD(_subID);
		return _pm;

	}

	public static LoginSettingPM genProcessMsg(Bundle _bundle) {
		return new LoginSettingPM(_bundle);
	}

	public LoginSettingPM(int _id) {
		super(_id);
	}

	public LoginSettingPM(Bundle _bundle) {
		super(_bundle);
	}

	private static final String online_state = "online_state";

	public void setBothOnlineState(boolean _flag) {
		m_bundle.putBoolean(online_state, _flag);
	}

	/**
	 * Reads false when no state was set.
	 */
	public boolean getBothOnlineState() {
		return m_bundle.getBoolean(online_state);
	}

}
