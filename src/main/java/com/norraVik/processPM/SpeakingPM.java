/*
 * Carries a list of speaking user ids in the inherited Bundle, stored as "speaking_uid" plus
 * position, with their count under "speaking_number". It also holds two int slots under "2" and
 * "3" and a tag under "0".
 */
package com.norraVik.processPM;

import android.os.Bundle;

public class SpeakingPM extends TypedPM {

	private SpeakingPM(Bundle b) {
		super(b);
	}

	private SpeakingPM(int global_CMD) {
		super(global_CMD);
	}

	public static SpeakingPM createForSubCmd(int subCmd) {
		SpeakingPM speakingPm = new SpeakingPM(42);
		speakingPm.setSubCMD(subCmd);
		return speakingPm;
	}

	public static SpeakingPM fromBundle(Bundle bundle) {
		return new SpeakingPM(bundle);
	}

	public void setSpeakingUid(int pos, int uid) {
		m_bundle.putInt("speaking_uid" + pos, uid);
	}

	public void setSpeakingNumber(int number) {
		m_bundle.putInt("speaking_number", number);
	}

	public int getSpeakingUid(int pos) {
		return m_bundle.getInt("speaking_uid" + pos);
	}

	public int getSpeakingNumber() {
		return m_bundle.getInt("speaking_number");
	}

	/**
	 * The bare keys "2" and "3" stay apart from the uid keys, which always begin with
	 * "speaking_uid".
	 */
	public void setSlotTwo(int second) {
		m_bundle.putInt("2", second);
	}

	public void setSlotThree(int second) {
		m_bundle.putInt("3", second);
	}

	public int getSlotTwo() {
		return m_bundle.getInt("2", 0);
	}

	public int getSlotThree() {
		return m_bundle.getInt("3", 0);
	}

	public void setTag(String tag) {
		m_bundle.putString("0", tag);
	}

	public String getTag() {
		return m_bundle.getString("0");
	}
}
