/*
 * Carries activity details between processes as a typed message. create writes a sub-command,
 * process id, name and code into the inherited bundle under fixed keys, fromBundle rebuilds a
 * received message, and the getters read the same keys back. sendSyncTime is a second producer: it
 * builds a message with the same pm code, sets sub-command SUB_CMD_SYNC_TIME and an
 * elapsed-seconds value from TimeUtil, then posts it through the given CoService.
 */
package com.norraVik.processPM;

import android.os.Bundle;

import com.norraVik.core.CoService;
import com.norraVik.misc.TimeUtil;

public class ActivityInfoMessage extends TypedPM {
	/**
	 * The order of the setters does not matter because each value has its own key. The sync time
	 * is never set here, so getSynTime on such a message returns 0.
	 */
	public static ActivityInfoMessage create(int subCMD, int processId, int activityCode, String activityName) {
		ActivityInfoMessage apm = new ActivityInfoMessage(50001);
		apm.setSubCMD(subCMD);
		apm.setActivityProcessId(processId);
		apm.setActivityName(activityName);
		apm.setActivityCode(activityCode);
		return apm;
	}

	public static ActivityInfoMessage fromBundle(Bundle bundle) {
		return new ActivityInfoMessage(bundle);
	}

	// SubCommand
	public static final int SUB_CMD_SYNC_TIME = 2;

	private static final String KEY_ACTIVITY_PROCESS_ID = "m_activityProcessID";
	private static final String KEY_ACTIVITY_NAME = "m_activityName";
	private static final String KEY_ACTIVITY_CODE = "m_activityCode";
	private static final String KEY_SYNC_TIME = "m_synTime";

	private ActivityInfoMessage(int pmCode) {
		super(pmCode);
	}

	private ActivityInfoMessage(Bundle bundle) {
		super(bundle);
	}

	// m_ActivityProcessId
	private void setActivityProcessId(int m_ActivityProcessId) {
		m_bundle.putInt(KEY_ACTIVITY_PROCESS_ID, m_ActivityProcessId);
	}

	public int getActivityProcessId() {
		return m_bundle.getInt(KEY_ACTIVITY_PROCESS_ID);
	}

	// m_synTime
	private void setSynTime(int time) {
		m_bundle.putInt(KEY_SYNC_TIME, time);
	}

	public int getSynTime() {
		return m_bundle.getInt(KEY_SYNC_TIME);
	}

	// m_activityName
	private void setActivityName(String m_activityName) {
		m_bundle.putString(KEY_ACTIVITY_NAME, m_activityName);
	}

	public String getActivityName() {
		return m_bundle.getString(KEY_ACTIVITY_NAME);
	}

	// m_activityCode
	private void setActivityCode(int m_activityCode) {
		m_bundle.putInt(KEY_ACTIVITY_CODE, m_activityCode);
	}

	public int getActivityCode() {
		return m_bundle.getInt(KEY_ACTIVITY_CODE);
	}

	// ======== handle method =========
	/** 发送 同步时间的 进程消息 */
	public static void sendSyncTime(CoService coService) {
		// This goes through the constructor directly but uses the same pm code as create. Only the
		// sub-command and sync time are stored, so on the receiving side getActivityProcessId and
		// getActivityCode read 0 and getActivityName reads null.
		ActivityInfoMessage pm = new ActivityInfoMessage(50001);
		pm.setSubCMD(SUB_CMD_SYNC_TIME);
		pm.setSynTime(TimeUtil.getElapsedSeconds());
		coService.postProcessMessage(pm);
	}
}
