/*
 * Sub-command message with id 23 for creating (1) or dismissing (2) a group. It holds the group
 * id, name, message hint flag and announcement in the bundle under the keys id, name, hint_flag
 * and announcement.
 */
package com.norraVik.processPM;

import android.os.Bundle;

public class NorGroupPM extends BaseSubProcessPM {
	public static final int ID = 23;

	public static NorGroupPM genProcessMsg(int _subId) {
		NorGroupPM pm = new NorGroupPM(ID);
		pm.setSubCMD(_subId);
		return pm;
	}

	public static NorGroupPM genProcessMsg(Bundle _bundle) {
		return new NorGroupPM(_bundle);
	}

	public NorGroupPM(int _id) {
		super(_id);
	}

	public NorGroupPM(Bundle _bundle) {
		super(_bundle);
	}

	/**
	 * These values are passed to genProcessMsg(int), which stamps them through setSubCMD.
	 */
	public static final int SUB_CREATE_NOR_GROUP = 1;
	public static final int SUB_DISMISS_NOR_GROUP = 2;

	private String NORGROUP_ID = "id";

	public void setNorGroupID(int _gid) {
		m_bundle.putInt(NORGROUP_ID, _gid);
	}

	public int getNorGroupID() {
		// Reads 0 when no id was set; getNorGroupName and getAnnouncement read null in that case.
		return m_bundle.getInt(NORGROUP_ID);
	}

	private String NORGROUP_NAME = "name";

	public void setNorGroupName(String _name) {
		m_bundle.putString(NORGROUP_NAME, _name);
	}

	public String getNorGroupName() {
		return m_bundle.getString(NORGROUP_NAME);
	}

	private String MSG_HINT_FLAG = "hint_flag";

	public void setMsgHintFlag(int _flag) {
		m_bundle.putInt(MSG_HINT_FLAG, _flag);
	}

	public int getMsgHintFlag() {
		return m_bundle.getInt(MSG_HINT_FLAG);
	}

	private String ANNOUNCEMENT = "announcement";

	public void setAnnouncement(String _announcement) {
		m_bundle.putString(ANNOUNCEMENT, _announcement);
	}

	public String getAnnouncement() {
		return m_bundle.getString(ANNOUNCEMENT);
	}

}
