/*
 * Builds a query message with pm code 50004 that may carry an activity code. create stores no
 * code, and fromBundle rebuilds a received message.
 */
package com.norraVik.processPM;

import android.os.Bundle;

public class ActivityQueryMessage extends BasePM {
	public static ActivityQueryMessage create() {
		return new ActivityQueryMessage(50004);
	}

	public static ActivityQueryMessage fromBundle(Bundle bundle) {
		return new ActivityQueryMessage(bundle);
	}

	private static final String KEY_ACTIVITY_CODE = "m_activityCode";

	private ActivityQueryMessage(int pmCode) {
		super(pmCode);
	}

	private ActivityQueryMessage(Bundle bundle) {
		super(bundle);
	}

	// m_activityCode
	public void setActivityCode(int m_activityCode) {
		// This setter is public, so callers set the code after create. If it is never set,
		// getActivityCode returns 0, Bundle's default for a missing int.
		m_bundle.putInt(KEY_ACTIVITY_CODE, m_activityCode);
	}

	public int getActivityCode() {
		return m_bundle.getInt(KEY_ACTIVITY_CODE);
	}
}
