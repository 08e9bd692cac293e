/*
 * Builds and reads attendance process messages whose fields live in the inherited Bundle under
 * keys made from a number, the "/" separator and sometimes an index. Each static create method
 * makes a message with command PM_ATTENDANCE (44), stamps a numeric sub-command and fills a few
 * keyed fields, while fromBundle wraps a received Bundle so the same getters can read it.
 * setAttendanceRecord and setAttendanceAppeals copy a place or a day record into one index of the
 * indexed fields. sendFgAttendanceAppealsDetail combines day and place data in one message and
 * posts it through CoService. Int and boolean getters return 0 or false for a key that was never
 * written.
 */
package com.norraVik.processPM;

import android.os.Bundle;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objects.AddressData;
import com.norraVik.objects.attendance.AttendanceDayData;
import com.norraVik.objects.attendance.AttendancePlaceData;
import com.norraVik.objects.attendance.AttendanceRuleData;

public class AttendancePM extends TypedPM {
	/**
	 * Both constructors are private, so callers outside the class get instances only through the
	 * create methods or fromBundle.
	 */
	private AttendancePM(int cmd) {
		super(cmd);
	}

	private AttendancePM(Bundle b) {
		super(b);
	}

	/**
	 * Every factory below goes through here: the command is always PM_ATTENDANCE and subCmd picks
	 * the request kind, e.g. createRemind stores 16 under "m_subID". The sub-command numbers equal
	 * the values of BasePM command constants, such as 25 and PM_CC_SETTING, but live in a separate
	 * key from m_cmd.
	 */
	static public AttendancePM createWithSubCmd(int subCmd) {
		AttendancePM tm = new AttendancePM(PM_ATTENDANCE);
		tm.setSubCMD(subCmd);
		return tm;
	}

	/**
	 * Wraps the given Bundle itself rather than a copy, so setters called on the result write into
	 * the caller's Bundle.
	 */
	public static AttendancePM fromBundle(Bundle bundle) {
		return new AttendancePM(bundle);
	}

	static public AttendancePM createCcSetting(int cid) {
		AttendancePM tm = createWithSubCmd(25);
		tm.setParam15(cid);
		return tm;
	}

	/**
	 * aid goes to key "/15/", rid to "3/" and id to "2/"; setParam2 is private and only this
	 * factory calls it.
	 */
	static public AttendancePM createInitLocalData(int aid, int rid, int id) {
		AttendancePM tm = createWithSubCmd(5);
		tm.setParam15(aid);
		tm.setParam3(rid);
		tm.setParam2(id);
		return tm;
	}

	static public AttendancePM createMyInformation(int pid) {
		AttendancePM tm = createWithSubCmd(8);
		tm.setIndexedParam5(0, pid);
		return tm;
	}

	/**
	 * Writes -1 into "37/" explicitly, because a message where that key is absent reads back 0
	 * from getParam37.
	 */
	static public AttendancePM createChatMsg(int cid, boolean isSp) {
		AttendancePM tm = createWithSubCmd(7);
		tm.setParam15(cid);
		tm.setFlag26(isSp);
		tm.setParam37(-1);
		return tm;
	}

	/**
	 * startId goes to "/15/" and endId to "3/", while "38/" and "37/" are set to -1 rather than
	 * left absent, where they would read as 0.
	 */
	static public AttendancePM createSimple(int startId, int endId) {
		AttendancePM tm = createWithSubCmd(6);
		tm.setParam15(startId);
		tm.setParam3(endId);
		tm.setParam38(-1);
		tm.setParam37(-1);
		return tm;
	}

	/**
	 * spid goes to index 0 of slot 22, i.e. key "22/0".
	 */
	static public AttendancePM createCogroupInfo(int spid) {
		AttendancePM tm = createWithSubCmd(11);
		tm.setIndexedParam22(0, spid);
		return tm;
	}

	static public AttendancePM createRemind(int type) {
		AttendancePM tm = createWithSubCmd(16);
		tm.setParam15(type);
		return tm;
	}

	static public AttendancePM createState(int gid, int uflag) {
		AttendancePM tm = createWithSubCmd(12);
		tm.setParam15(gid);
		tm.setIndexedParam22(0, uflag);
		return tm;
	}

	/**
	 * is goes to "35/" through the private setFlag35, which only this factory calls.
	 */
	static public AttendancePM createDisgroup(int pid, int uflag, boolean is) {
		AttendancePM tm = createWithSubCmd(13);
		tm.setParam15(pid);
		tm.setIndexedParam22(0, uflag);
		tm.setFlag35(is);
		return tm;
	}

	/**
	 * Reuses keys "38/" and "37/" for the start and end values, the same keys createSimple presets
	 * to -1.
	 */
	static public AttendancePM createRtv(int filterType, int startRtvTime, int endRtvTime) {
		AttendancePM tm = createWithSubCmd(14);
		tm.setParam15(filterType);
		tm.setParam38(startRtvTime);
		tm.setParam37(endRtvTime);
		return tm;
	}

	/**
	 * Unlike createChatMsg, the caller supplies the value written to "37/".
	 */
	static public AttendancePM createAddFriend(int uid, boolean isSp, int is) {
		AttendancePM tm = createWithSubCmd(15);
		tm.setParam15(uid);
		tm.setFlag26(isSp);
		tm.setParam37(is);
		return tm;
	}

	static public AttendancePM createLoginSetting(int cid, int display) {
		AttendancePM tm = createWithSubCmd(20);
		tm.setParam15(cid);
		tm.setIndexedParam5(0, display);
		return tm;
	}

	static public AttendancePM createRegisterInc(int aid) {
		AttendancePM tm = createWithSubCmd(24);
		tm.setParam15(aid);
		return tm;
	}

	static public AttendancePM createFriend(int cid) {
		AttendancePM tm = createWithSubCmd(26);
		tm.setParam15(cid);
		return tm;
	}

	/**
	 * isInVideo is stored under "20/", the key setResultCode also writes, so getResultCode on this
	 * message returns isInVideo.
	 */
	static public AttendancePM createVoip(int cid, int isInVideo, int isOut) {
		AttendancePM tm = createWithSubCmd(27);
		tm.setParam15(cid);
		tm.setRecordedParam20(isInVideo);
		tm.setParam31(isOut);
		return tm;
	}

	/**
	 * Copies one place into position indexr of the indexed slots, e.g. indexr 2 writes the id to
	 * "5/2", the range to "16/2" and the name to "/13/2", so several places can sit in one message
	 * at different indices. setAttendanceAppeals uses slots 5 and 25 for year and day, so calling
	 * both with the same index overwrites those entries.
	 */
	public void setAttendanceRecord(int indexr, AttendancePlaceData ar) {
		setIndexedParam5(indexr, ar.getId());
		setIndexedParam16(indexr, ar.getRange());
		Logger2.wtf("attendance~", "AttendancePM(setAttendanceRecordData) : " + ar.getRange() + " , "
				+ TimeUtil.formatTime(ar.getRange(), "yyyy-MM-dd HH:mm:ss"));
		setIndexedParam52(indexr, ar.getWorkStart());
		setIndexedParam17(indexr, ar.getWorkEnd());
		setIndexedParam18(indexr, ar.getTolerance());
		setIndexedParam25(indexr, ar.getSortOrder());
		setAddress(indexr, ar.getAddressData());
		setIndexedText13(indexr, ar.getPlaceName());
	}

	/**
	 * Copies one day record into position indexr; the record id lands in slot 22, where
	 * createCogroupInfo already placed its spid at index 0.
	 */
	public void setAttendanceAppeals(int indexr, AttendanceDayData ar) {
		setIndexedParam22(indexr, ar.getRecordId());
		setIndexedParam27(indexr, ar.getMonth());
		setIndexedParam23(indexr, ar.getFlag());
		setIndexedParam24(indexr, ar.getType());
		setIndexedParam25(indexr, ar.getDay());
		setIndexedParam5(indexr, ar.getYear());
	}

	/**
	 * Builds a sub-command 11 message for one day record and posts it; a null dayData is only
	 * logged and nothing is sent.
	 */
	public static void sendFgAttendanceAppealsDetail(AttendanceDayData dayData) {
		if (dayData == null) {
			Logger2.info("attendance~", "AttendancePM(sendFGAttendanceAppealsDetailData) "
					+ ":appeals data is null ");
		} else {
			CoService co = CoService.getInstance();
			// createCogroupInfo writes the record id to "22/0" and setAttendanceAppeals writes the
			// same id there again, so the value does not change.
			AttendancePM tm = createCogroupInfo(dayData.getRecordId());
			tm.setAttendanceAppeals(0, dayData);
			tm.setText32(dayData.getNote());
			// The to-work time goes under "20/", which getResultCode also reads.
			tm.setRecordedParam20(dayData.getToWorkTime());
			tm.setParam31(dayData.getOffWorkTime());
			tm.setText28(dayData.getLabel());
			tm.setNames29(dayData.getMorningTimes());
			tm.setNames34(dayData.getEveningTimes());
			// Stores whether dayData.hasDayIndex is true for the userId held by CoService's
			// message key holder.
			tm.setFlag54(dayData.hasDayIndex(co.getMsgKeyHolder().userId));
			// The place is looked up by the same value stored at slot 5, index 0. Its range, work
			// start, work end, status and address go into index 0 beside the day data.
			AttendancePlaceData apd = co.getObjectManager().getBgI().getOrCreateRecord(dayData.getYear());
			// The place's id, sort order and name are not copied here, unlike setAttendanceRecord,
			// so slots 5 and 25 at index 0 keep the year and day.
			tm.setIndexedParam16(0, apd.getRange());
			tm.setIndexedParam52(0, apd.getWorkStart());
			tm.setIndexedParam17(0, apd.getWorkEnd());
			tm.setIndexedParam18(0, apd.getTolerance());
			tm.setAddress(0, apd.getAddressData());
			// Posting comes after every field is written; the log line then reads slot 16 back
			// from the message.
			co.postProcessMessage(tm);
			Logger2.wtf("attendance~", "AttendancePM(sendFGAttendanceAppealsDetailData) : "
					+ tm.getIndexedParam16(0));
		}
	}

	public void setFlag19(boolean is) {
		m_bundle.putBoolean("19" + TypedPM.PM_SPLIT, is);
	}

	public boolean isFlag19() {
		return m_bundle.getBoolean("19" + TypedPM.PM_SPLIT, false);
	}

	public void setFlag60(boolean is) {
		m_bundle.putBoolean("60" + TypedPM.PM_SPLIT, is);
	}

	public boolean isFlag60() {
		return m_bundle.getBoolean("60" + TypedPM.PM_SPLIT, false);
	}

	/**
	 * Key layouts differ by field: this one is "/15/", slot 3 is "3/", indexed slot 5 is "5/" plus
	 * idx, and slots 50, 51, 55 and 57 put the index first. A reader must build the key exactly
	 * the same way or it gets the default.
	 */
	public void setParam15(int i) {
		m_bundle.putInt(TypedPM.PM_SPLIT + "15" + TypedPM.PM_SPLIT, i);
	}

	public int getParam15() {
		return m_bundle.getInt(TypedPM.PM_SPLIT + "15" + TypedPM.PM_SPLIT);
	}

	public void setParam1(int i) {
		m_bundle.putInt(TypedPM.PM_SPLIT + "1" + TypedPM.PM_SPLIT, i);
	}

	public int getParam1() {
		return m_bundle.getInt(TypedPM.PM_SPLIT + "1" + TypedPM.PM_SPLIT);
	}

	/**
	 * Private; only createInitLocalData and createSimple write this key.
	 */
	private void setParam3(int i) {
		m_bundle.putInt("3" + TypedPM.PM_SPLIT, i);
	}

	public int getParam3() {
		return m_bundle.getInt("3" + TypedPM.PM_SPLIT);
	}

	private void setParam2(int i) {
		m_bundle.putInt("2" + TypedPM.PM_SPLIT, i);
	}

	public int getParam2() {
		return m_bundle.getInt("2" + TypedPM.PM_SPLIT);
	}

	public void setParam4(int i) {
		m_bundle.putInt("4" + TypedPM.PM_SPLIT, i);
	}

	public int getParam4() {
		return m_bundle.getInt("4" + TypedPM.PM_SPLIT);
	}

	/**
	 * idx is appended to the key, so idx 0 and idx 1 are separate entries "5/0" and "5/1"; nothing
	 * records how many indices were written.
	 */
	public void setIndexedParam5(int idx, int i) {
		m_bundle.putInt("5" + TypedPM.PM_SPLIT + idx, i);
	}

	public int getIndexedParam5(int idx) {
		return m_bundle.getInt("5" + TypedPM.PM_SPLIT + idx);
	}

	private void setIndexedParam16(int idx, int i) {
		m_bundle.putInt("16" + TypedPM.PM_SPLIT + idx, i);
	}

	public int getIndexedParam16(int idx) {
		return m_bundle.getInt("16" + TypedPM.PM_SPLIT + idx);
	}

	private void setIndexedParam52(int idx, int i) {
		m_bundle.putInt("52" + TypedPM.PM_SPLIT + idx, i);
	}

	public int getIndexedParam52(int idx) {
		return m_bundle.getInt("52" + TypedPM.PM_SPLIT + idx);
	}

	public void setIndexedParam17(int idx, int i) {
		m_bundle.putInt("17" + TypedPM.PM_SPLIT + idx, i);
	}

	public int getIndexedParam17(int idx) {
		return m_bundle.getInt("17" + TypedPM.PM_SPLIT + idx);
	}

	public void setIndexedParam18(int idx, int i) {
		m_bundle.putInt("18" + TypedPM.PM_SPLIT + idx, i);
	}

	public int getIndexedParam18(int idx) {
		return m_bundle.getInt("18" + TypedPM.PM_SPLIT + idx);
	}

	/**
	 * Text slots 13 and 14 use a leading "/" like slot 15, e.g. "/13/0" for idx 0.
	 */
	private void setIndexedText13(int idx, String s) {
		m_bundle.putString(TypedPM.PM_SPLIT + "13" + TypedPM.PM_SPLIT + idx, s);
	}

	public String getIndexedText13(int idx) {
		return m_bundle.getString(TypedPM.PM_SPLIT + "13" + TypedPM.PM_SPLIT + idx);
	}

	public void setIndexedText14(int idx, String s) {
		m_bundle.putString(TypedPM.PM_SPLIT + "14" + TypedPM.PM_SPLIT + idx, s);
	}

	public String getIndexedText14(int idx) {
		return m_bundle.getString(TypedPM.PM_SPLIT + "14" + TypedPM.PM_SPLIT + idx);
	}

	/**
	 * setResultCode and setRecordedParam20 write the same key "20/", so either getter returns
	 * whichever value was set last.
	 */
	public void setResultCode(int i) {
		m_bundle.putInt("20" + TypedPM.PM_SPLIT, i);
	}

	public int getResultCode() {
		return m_bundle.getInt("20" + TypedPM.PM_SPLIT, 0);
	}

	public void setResultHint(String s) {
		m_bundle.putString("36" + TypedPM.PM_SPLIT, s);
	}

	public String getResultHint() {
		return m_bundle.getString("36" + TypedPM.PM_SPLIT, "");
	}

	public void setParam21(int i) {
		m_bundle.putInt("21" + TypedPM.PM_SPLIT, i);
	}

	public int getParam21() {
		return m_bundle.getInt("21" + TypedPM.PM_SPLIT);
	}

	private void setIndexedParam22(int idx, int i) {
		m_bundle.putInt("22" + TypedPM.PM_SPLIT + idx, i);
	}

	public int getIndexedParam22(int idx) {
		return m_bundle.getInt("22" + TypedPM.PM_SPLIT + idx);
	}

	private void setIndexedParam23(int idx, int i) {
		m_bundle.putInt("23" + TypedPM.PM_SPLIT + idx, i);
	}

	public int getIndexedParam23(int idx) {
		return m_bundle.getInt("23" + TypedPM.PM_SPLIT + idx);
	}

	public void setIndexedParam24(int idx, int i) {
		m_bundle.putInt("24" + TypedPM.PM_SPLIT + idx, i);
	}

	public int getIndexedParam24(int idx) {
		return m_bundle.getInt("24" + TypedPM.PM_SPLIT + idx);
	}

	private void setIndexedParam25(int idx, int i) {
		m_bundle.putInt("25" + TypedPM.PM_SPLIT + idx, i);
	}

	public int getIndexedParam25(int idx) {
		return m_bundle.getInt("25" + TypedPM.PM_SPLIT + idx);
	}

	private void setIndexedParam27(int idx, int i) {
		m_bundle.putInt("27" + TypedPM.PM_SPLIT + idx, i);
	}

	public int getIndexedParam27(int idx) {
		return m_bundle.getInt("27" + TypedPM.PM_SPLIT + idx);
	}

	public void setText28(String s) {
		m_bundle.putString("28" + TypedPM.PM_SPLIT, s);
	}

	public String getText28() {
		// Returns null when absent, unlike getResultHint.
		return m_bundle.getString("28" + TypedPM.PM_SPLIT);
	}

	private void setFlag26(boolean is) {
		m_bundle.putBoolean("26" + TypedPM.PM_SPLIT, is);
	}

	public boolean isFlag26() {
		return m_bundle.getBoolean("26" + TypedPM.PM_SPLIT);
	}

	public void setNames29(String[] ss) {
		m_bundle.putStringArray("29" + TypedPM.PM_SPLIT, ss);
	}

	public String[] getNames29() {
		return m_bundle.getStringArray("29" + TypedPM.PM_SPLIT);
	}

	private void setNames34(String[] ss) {
		m_bundle.putStringArray("34" + TypedPM.PM_SPLIT, ss);
	}

	public String[] getNames34() {
		return m_bundle.getStringArray("34" + TypedPM.PM_SPLIT);
	}

	public String getText32() {
		return m_bundle.getString("32" + TypedPM.PM_SPLIT);
	}

	private void setText32(String s) {
		m_bundle.putString("32" + TypedPM.PM_SPLIT, s);
	}

	/**
	 * Reads key "20/" with no explicit default, the same stored value getResultCode returns.
	 */
	public int getRecordedParam20() {
		return m_bundle.getInt("20" + TypedPM.PM_SPLIT);
	}

	public void setRecordedParam20(int i) {
		m_bundle.putInt("20" + TypedPM.PM_SPLIT, i);
	}

	public int getParam31() {
		return m_bundle.getInt("31" + TypedPM.PM_SPLIT);
	}

	public void setParam31(int i) {
		m_bundle.putInt("31" + TypedPM.PM_SPLIT, i);
	}

	private void setFlag35(boolean is) {
		m_bundle.putBoolean("35" + TypedPM.PM_SPLIT, is);

	}

	public boolean isFlag35() {
		return m_bundle.getBoolean("35" + TypedPM.PM_SPLIT);
	}

	public void setParam37(int i) {
		m_bundle.putInt("37" + TypedPM.PM_SPLIT, i);
	}

	public int getParam37() {
		return m_bundle.getInt("37" + TypedPM.PM_SPLIT);
	}

	public void setParam38(int i) {
		m_bundle.putInt("38" + TypedPM.PM_SPLIT, i);
	}

	public int getParam38() {
		return m_bundle.getInt("38" + TypedPM.PM_SPLIT);
	}

	/**
	 * Stored per index under "39/" plus idx as a Serializable; getAddress casts it back and gives
	 * null for an index never set.
	 */
	public void setAddress(int idx, AddressData i) {
		m_bundle.putSerializable("39" + TypedPM.PM_SPLIT + idx, i);
	}

	public AddressData getAddress(int idx) {
		return (AddressData) m_bundle.getSerializable("39" + TypedPM.PM_SPLIT + idx);
	}

	/**
	 * setFlag40 and setRuleData share key "40/", so whichever is called later replaces the other's
	 * value.
	 */
	public void setFlag40(boolean is) {
		m_bundle.putBoolean("40" + TypedPM.PM_SPLIT, is);
	}

	public boolean isFlag40() {
		return m_bundle.getBoolean("40" + TypedPM.PM_SPLIT);
	}

	public void setFlag41(boolean is) {
		m_bundle.putBoolean("41" + TypedPM.PM_SPLIT, is);
	}

	public void setParam43(int i) {
		m_bundle.putInt("43" + TypedPM.PM_SPLIT, i);
	}

	public int getParam43() {
		return m_bundle.getInt("43" + TypedPM.PM_SPLIT);
	}

	/**
	 * The index comes first here, e.g. idx 2 gives "2/40/", which stays separate from the
	 * unindexed "40/" key used by setRuleData.
	 */
	public void setRuleDataAt(int idx, AttendanceRuleData i) {
		m_bundle.putSerializable(idx + TypedPM.PM_SPLIT + "40" + TypedPM.PM_SPLIT, i);
	}

	public AttendanceRuleData getRuleDataAt(int idx) {
		return (AttendanceRuleData) m_bundle.getSerializable(idx + TypedPM.PM_SPLIT + "40"
				+ TypedPM.PM_SPLIT);
	}

	public void setRuleData(AttendanceRuleData i) {
		m_bundle.putSerializable("40" + TypedPM.PM_SPLIT, i);
	}

	public AttendanceRuleData getRuleData() {
		return (AttendanceRuleData) m_bundle.getSerializable("40" + TypedPM.PM_SPLIT);
	}

	public void setParam42(int i) {
		m_bundle.putInt("42" + TypedPM.PM_SPLIT, i);
	}

	public int getParam42() {
		return m_bundle.getInt("42" + TypedPM.PM_SPLIT);
	}

	public boolean isFlag44() {
		return m_bundle.getBoolean("44" + TypedPM.PM_SPLIT);
	}

	public void setFlag44(boolean is) {
		m_bundle.putBoolean("44" + TypedPM.PM_SPLIT, is);
	}

	public void setParam46(int i) {
		m_bundle.putInt("46" + TypedPM.PM_SPLIT, i);
	}

	public int getParam46() {
		return m_bundle.getInt("46" + TypedPM.PM_SPLIT);
	}

	public void setParam47(int i) {
		m_bundle.putInt("47" + TypedPM.PM_SPLIT, i);
	}

	public int getParam47() {
		return m_bundle.getInt("47" + TypedPM.PM_SPLIT);
	}

	/**
	 * Index-first layout, e.g. idx 1 gives "1/50/"; the same pattern holds for slots 51, 55 and
	 * 57.
	 */
	public void setIndexedParam50(int idx, int i) {
		m_bundle.putInt(idx + TypedPM.PM_SPLIT + "50" + TypedPM.PM_SPLIT, i);
	}

	public int getIndexedParam50(int idx) {
		return m_bundle.getInt(idx + TypedPM.PM_SPLIT + "50" + TypedPM.PM_SPLIT);
	}

	public void setParam48(int i) {
		m_bundle.putInt("48" + TypedPM.PM_SPLIT, i);
	}

	public int getParam48() {
		return m_bundle.getInt("48" + TypedPM.PM_SPLIT);
	}

	public void setParam49(int i) {
		m_bundle.putInt("49" + TypedPM.PM_SPLIT, i);
	}

	public int getParam49() {
		return m_bundle.getInt("49" + TypedPM.PM_SPLIT);
	}

	public void setIndexedParam51(int idx, int i) {
		m_bundle.putInt(idx + TypedPM.PM_SPLIT + "51" + TypedPM.PM_SPLIT, i);
	}

	public int getIndexedParam51(int idx) {
		return m_bundle.getInt(idx + TypedPM.PM_SPLIT + "51" + TypedPM.PM_SPLIT);
	}

	public void setFlag53(boolean is) {
		m_bundle.putBoolean("53" + TypedPM.PM_SPLIT, is);
	}

	public boolean isFlag53() {
		return m_bundle.getBoolean("53" + TypedPM.PM_SPLIT, false);
	}

	private void setFlag54(boolean is) {
		m_bundle.putBoolean("54" + TypedPM.PM_SPLIT, is);
	}

	public boolean isFlag54() {
		return m_bundle.getBoolean("54" + TypedPM.PM_SPLIT, false);
	}

	public void setParam58(int i) {
		m_bundle.putInt("58" + TypedPM.PM_SPLIT, i);
	}

	public int getParam58() {
		return m_bundle.getInt("58" + TypedPM.PM_SPLIT);
	}

	public void setIndexedParam57(int idx, int i) {
		m_bundle.putInt(idx + TypedPM.PM_SPLIT + "57" + TypedPM.PM_SPLIT, i);
	}

	public int getIndexedParam57(int idx) {
		return m_bundle.getInt(idx + TypedPM.PM_SPLIT + "57" + TypedPM.PM_SPLIT);
	}

	public void setParam56(int i) {
		m_bundle.putInt("56" + TypedPM.PM_SPLIT, i);
	}

	public int getParam56() {
		return m_bundle.getInt("56" + TypedPM.PM_SPLIT);
	}

	public void setIndexedParam55(int idx, int i) {
		m_bundle.putInt(idx + TypedPM.PM_SPLIT + "55" + TypedPM.PM_SPLIT, i);
	}

	public int getIndexedParam55(int idx) {
		return m_bundle.getInt(idx + TypedPM.PM_SPLIT + "55" + TypedPM.PM_SPLIT);
	}

	public void setFlag59(boolean is) {
		m_bundle.putBoolean("59" + TypedPM.PM_SPLIT, is);
	}

	public boolean isFlag59() {
		return m_bundle.getBoolean("59" + TypedPM.PM_SPLIT, false);
	}

	/**
	 * Can only set true; nothing in this class clears it, and isFlag61 reads false until this is
	 * called.
	 */
	public void markFlag61() {
		m_bundle.putBoolean("61" + TypedPM.PM_SPLIT, true);
	}

	public boolean isFlag61() {
		return m_bundle.getBoolean("61" + TypedPM.PM_SPLIT, false);
	}
}
