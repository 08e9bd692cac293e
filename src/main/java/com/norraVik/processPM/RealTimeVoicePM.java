/*
 * Carries real-time voice state and commands in the inherited Bundle under numbered string keys
 * such as "4/" or "12/". Some values use a single slot. Others form indexed families whose key is
 * the prefix followed by the index, and a few are keyed twice, with a caller key in front and an
 * index behind. Instances come from createForSubCmd with a fixed command number, from
 * createWithOption for one option byte, or from fromBundle for a received Bundle. The id-range
 * setters keep three keys in step, and recorded items are stored as a counted list of serializable
 * entries.
 */
package com.norraVik.processPM;

import android.os.Bundle;

import com.norraVik.misc.Logger2;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.viewData.RTVRecordItemData;

import java.util.ArrayList;

public class RealTimeVoicePM extends TypedPM {

	private RealTimeVoicePM(Bundle b) {
		super(b);
	}

	private RealTimeVoicePM(int global_CMD) {
		super(global_CMD);
	}

	public static RealTimeVoicePM createForSubCmd(int subCmd) {
		RealTimeVoicePM realTimeVoicePM = new RealTimeVoicePM(14);
		realTimeVoicePM.setSubCMD(subCmd);
		return realTimeVoicePM;
	}

	public static RealTimeVoicePM fromBundle(Bundle bundle) {
		return new RealTimeVoicePM(bundle);
	}

	/**
	 * Logs the option, selects sub-command 28 and stores the byte under "17/". That setter is
	 * private, so this factory is the only writer of "17/".
	 */
	public static RealTimeVoicePM createWithOption(byte opt) {
		Logger2.info("debugTest", "RealTimeVoicePM(genRealTimeVoiceOption) : " + opt);
		RealTimeVoicePM pm = RealTimeVoicePM.createForSubCmd(28);
		pm.setByte17(opt);
		return pm;
	}

	/**
	 * Writes the two ids together with the hash key that BaseChatObject derives from them, so
	 * "1/", "2/" and "3/" describe the same range whichever setter is used.
	 */
	public void setIdRange(int first, int second) {
		final String hashKey = BaseChatObject.makeHashKey(first, second);
		m_bundle.putInt("1/", first);
		m_bundle.putInt("2/", second);
		m_bundle.putString("3/", hashKey);
	}

	/**
	 * Inverse of setIdRange: parseHashKey must return at least two ints, which go to "1/" and
	 * "2/". The input string itself is kept under "3/" exactly as given.
	 */
	public void setIdRangeFromString(String idRange) {
		final int[] id = BaseChatObject.parseHashKey(idRange);
		m_bundle.putInt("1/", id[0]);
		m_bundle.putInt("2/", id[1]);
		m_bundle.putString("3/", idRange);
	}

	public void setStringList(ArrayList<String> list) {
		m_bundle.putStringArrayList("9/", list);
	}

	public ArrayList<String> getStringList() {
		return m_bundle.getStringArrayList("9/");
	}

	/**
	 * Indexed families put the index after the prefix, so index 3 of this family is stored under
	 * "11/3".
	 */
	public void setByteAt(int index, byte byteValue) {
		m_bundle.putByte("11/" + index, byteValue);
	}

	public byte getByteAt(int index) {
		return m_bundle.getByte("11/" + index);
	}

	public void setRoundValue(int round) {
		m_bundle.putInt("12/", round);
	}

	public int getRoundValue() {
		return m_bundle.getInt("12/");
	}

	public void setStringAt(int index, String stringValue) {
		m_bundle.putString("10/" + index, stringValue);
	}

	public String getStringAt(int index) {
		return m_bundle.getString("10/" + index);
	}

	public String getIdRangeText() {
		return m_bundle.getString("3/");
	}

	public void setSpeakerOn(boolean flag) {
		m_bundle.putBoolean("4/", flag);
	}

	public boolean isSpeakerOn() {
		return m_bundle.getBoolean("4/");
	}

	public void setMuted(boolean flag) {
		m_bundle.putBoolean("5/", flag);
	}

	public boolean isMuted() {
		return m_bundle.getBoolean("5/");
	}

	public void setCallState(int state) {
		m_bundle.putInt("6/", state);
	}

	public int getCallState() {
		return m_bundle.getInt("6/");
	}

	public void setMaxLimit(int maxLimit) {
		m_bundle.putInt("14/", maxLimit);
	}

	/**
	 * When unset, the limit reads as 1500 instead of Bundle's usual 0.
	 */
	public int getMaxLimit() {
		return m_bundle.getInt("14/", 1500);
	}

	public void setLabel(String label) {
		m_bundle.putString("7/", label);
	}

	public String getLabel() {
		return m_bundle.getString("7/");
	}

	public int getValue36() {
		return m_bundle.getInt("36/");
	}

	public void setIndex8(int index) {
		m_bundle.putInt("8/", index);
	}

	/**
	 * The -1 default lets a reader tell an unset index apart from a real index 0.
	 */
	public int getIndex8() {
		return m_bundle.getInt("8/", -1);
	}

	public void setByte15(byte byteValue) {
		m_bundle.putByte("15/", byteValue);
	}

	public byte getByte15() {
		return m_bundle.getByte("15/");
	}

	public void setCount27(int count) {
		m_bundle.putInt("27/", count);
	}

	public int getCount27() {
		return m_bundle.getInt("27/");
	}

	public void setValueAt28(int index, int value) {
		m_bundle.putInt("28/" + index, value);
	}

	public int getValueAt28(int index) {
		return m_bundle.getInt("28/" + index);
	}

	/**
	 * Separate from the indexed family above: this writes the bare key "28/", while
	 * setValueAt28(5, v) writes "28/5", so the two never overwrite each other.
	 */
	public void setValue28(int index) {
		m_bundle.putInt("28/", index);
	}

	public int getValue28() {
		return m_bundle.getInt("28/");
	}

	public void setValueAt29(int index, int value) {
		m_bundle.putInt("29/" + index, value);
	}

	public int getValueAt29(int index) {
		return m_bundle.getInt("29/" + index);
	}

	public void setValueAt30(int index, int value) {
		m_bundle.putInt("30/" + index, value);
	}

	public void setValueAt31(int index, int value) {
		m_bundle.putInt("31/" + index, value);
	}

	public int getValueAt31(int index) {
		return m_bundle.getInt("31/" + index);
	}

	public void setValueAt32(int index, int value) {
		m_bundle.putInt("32/" + index, value);
	}

	public int getValueAt32(int index) {
		return m_bundle.getInt("32/" + index);
	}

	public void setValueAt33(int index, int value) {
		m_bundle.putInt("33/" + index, value);
	}

	public int getValueAt33(int index) {
		return m_bundle.getInt("33/" + index);
	}

	public void setValueAt37(int index, int value) {
		m_bundle.putInt("37/" + index, value);
	}

	public int getValueAt37(int index) {
		return m_bundle.getInt("37/" + index);
	}

	public void setValueAt38(int index, int value) {
		m_bundle.putInt("38/" + index, value);
	}

	public int getValueAt38(int index) {
		return m_bundle.getInt("38/" + index);
	}

	/**
	 * Keyed families put the caller's key in front of the prefix and the index after it, so key 2
	 * with index 5 gives "239/5".
	 */
	public void setKeyedValueAt39(int key, int index, int value) {
		m_bundle.putInt(key + "39/" + index, value);
	}

	public int getKeyedValueAt39(int key, int index) {
		return m_bundle.getInt(key + "39/" + index);
	}

	public void setKeyedValueAt40(int key, int index, int value) {
		m_bundle.putInt(key + "40/" + index, value);
	}

	public int getKeyedValueAt40(int key, int index) {
		return m_bundle.getInt(key + "40/" + index);
	}

	public void setValueAt41(int index, int value) {
		m_bundle.putInt("41/" + index, value);
	}

	public int getValueAt41(int index) {
		return m_bundle.getInt("41/" + index);
	}

	public void setValue24(int value) {
		m_bundle.putInt("24/", value);
	}

	public int getValue24() {
		return m_bundle.getInt("24/");
	}

	public void setByte25(byte byteValue) {
		m_bundle.putByte("25/", byteValue);
	}

	public byte getByte25() {
		return m_bundle.getByte("25/");
	}

	public void setByte26(byte byteValue) {
		m_bundle.putByte("26/", byteValue);
	}

	public byte getByte26() {
		return m_bundle.getByte("26/");
	}

	public int getValueAt34(int index) {
		return m_bundle.getInt("34/" + index);
	}

	public void setValueAt34(int index, int value) {
		m_bundle.putInt("34/" + index, value);
	}

	public int getValueAt35(int index) {
		return m_bundle.getInt("35/" + index);
	}

	public void setValueAt35(int index, int value) {
		m_bundle.putInt("35/" + index, value);
	}

	/**
	 * The keyed "35/" family never meets the plain one: key 2 with index 5 gives "235/5", whereas
	 * setValueAt35(5, ...) writes "35/5".
	 */
	public int getKeyedValueAt35(int key, int index) {
		return m_bundle.getInt(key + "35/" + index);
	}

	public void setKeyedValueAt35(int key, int index, int value) {
		m_bundle.putInt(key + "35/" + index, value);
	}

	private void setByte17(byte byteValue) {
		m_bundle.putByte("17/", byteValue);
	}

	public byte getByte17() {
		return m_bundle.getByte("17/");
	}

	public void setApnName(String value) {
		m_bundle.putString("22/", value);
	}

	public String getApnName() {
		return m_bundle.getString("22/");
	}

	public void setByte16(byte byteValue) {
		m_bundle.putByte("16/", byteValue);
	}

	public void setRecording(boolean flag) {
		m_bundle.putBoolean("42/", flag);
	}

	public boolean isRecording() {
		return m_bundle.getBoolean("42/");
	}

	public void setRecordName(String value) {
		m_bundle.putString("43/", value);
	}

	public String getRecordName() {
		return m_bundle.getString("43/");
	}

	public String getRecordPath() {
		return m_bundle.getString("44/");
	}

	public void setRecordPath(String value) {
		m_bundle.putString("44/", value);
	}

	/**
	 * Record items are serialized one per index under "45/", with their count under "46/". A
	 * missing index yields null, and the cast throws ClassCastException if something other than an
	 * RTVRecordItemData was stored there.
	 */
	public RTVRecordItemData getRecordItem(int index) {
		return (RTVRecordItemData) m_bundle.getSerializable("45/" + index);
	}

	public void setRecordItem(int index, RTVRecordItemData item) {
		m_bundle.putSerializable("45/" + index, item);
	}

	public void setRecordItemCount(int value) {
		m_bundle.putInt("46/", value);
	}

	public int getRecordItemCount() {
		return m_bundle.getInt("46/");
	}
}
