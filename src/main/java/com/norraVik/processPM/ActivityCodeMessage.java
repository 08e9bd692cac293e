/*
 * Wraps a single activity code in the inherited bundle. create builds a message with pm code 50003
 * and stores the code, and the public Bundle constructor rebuilds a received message so
 * getActivityCode can read it.
 */
package com.norraVik.processPM;

import android.os.Bundle;

public class ActivityCodeMessage extends BasePM {
	public static ActivityCodeMessage create(int activityCode) {
		ActivityCodeMessage apm = new ActivityCodeMessage(50003);
		apm.setActivityCode(activityCode);
		return apm;
	}

	private static final String KEY_ACTIVITY_CODE = "m_activityCode";

	private ActivityCodeMessage(int pmCode) {
		super(pmCode);
	}

	public ActivityCodeMessage(Bundle bundle) {
		super(bundle);
	}

	// m_activityCode
	private void setActivityCode(int m_activityCode) {
		// Only create calls this private setter, so a message rebuilt from a bundle reads whatever
		// code that bundle holds, or 0 if the key is absent.
		m_bundle.putInt(KEY_ACTIVITY_CODE, m_activityCode);
	}

	public int getActivityCode() {
		return m_bundle.getInt(KEY_ACTIVITY_CODE);
	}
}
