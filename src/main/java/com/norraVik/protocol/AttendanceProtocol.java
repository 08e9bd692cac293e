/*
 * Builds and parses the attendance sub-commands of protocol 2153. These cover punching, day
 * records and record details, submitting, listing, handling and cancelling appeals, rule changes
 * and membership checks, and settings, hints and location queries. Each static sender fetches the
 * registered instance, stores its arguments in that instance's fields and calls sendWithSub with a
 * sub-command id; packBody writes the fields belonging to that id into the WriteBuffer. onRespond
 * reads a reply's leading byte and hands the rest to one respond method, which reads fields back
 * in wire order and updates the AttendanceBackground and AttendanceRuleManager caches, posts
 * AttendancePM messages, or starts follow-up requests. Every sender writes into the same instance,
 * so fields keep values from earlier requests until overwritten, and respondAddOrModifyRule reads
 * the ruleData left by the last setAttendanceRule call.
 */
package com.norraVik.protocol;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.core.CoService;
import com.norraVik.exceptiondata.SubmissionExceptionData;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TimeUtil;
import com.norraVik.misc.ValueUtil;
import com.norraVik.net.NetWorkStateMgr;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.GroupObject;
import com.norraVik.objects.attendance.AttendanceDayData;
import com.norraVik.objects.attendance.AttendancePlaceData;
import com.norraVik.objects.attendance.AttendanceRefreshHelper;
import com.norraVik.objects.attendance.AttendanceRuleData;
import com.norraVik.objects.attendance.AttendanceRuleManager;
import com.norraVik.objmgr.background.AttendanceBackground;
import com.norraVik.processPM.AttendancePM;
import com.norraVik.task.DownloadThumImageTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onRespond compares a reply's leading byte with the constants below, and packBody switches on the
 * same ids, so an id used here must match on both the packing and the responding side.
 */
public class AttendanceProtocol extends MultiSubProtocol {
    public static final int ATTENDANCE_SUBMIT = 1;
    public static final int ATTENDANCE_RECORD = 2;
    public static final int ATTENDANCE_APPEAL_LIST = 3;
    public static final int ATTENDANCE_APPEAL_LIST_PROCESS = 4;
    public static final int ATTENDANCE_RECORD_DETAIL = 5;
    public static final int ATTENDANCE_SUBMIT_APPEAL = 6;

    public static final int ATTENDANCE_RULE = 7;
    public static final int ATTENDANCE_APPEAL_DETAIL = 8;
    public static final int ATTENDANCE_RULE_DATA = 9;
    public static final int DELETE_ATTENDANCE_RULE = 10;
    public static final int DEAL_APPEAL = 11;
    public static final int CANCEL_APPEAL = 12;
    public static final int IS_IN_RULE = 13;
    public static final int SET_ATTENDANCE_TIME = 14;
    public static final int GET_ATTENDANCE_SETTING = 15;
    public static final int GET_IS_ADMIN = 16;
    public final static int QUERY_ATTENDANCE_RECORD_LOCAL_IMAGE_PERMISSION = 17;
    public static final int GET_ATTENDANCE_START_TIME_ONE_DAY = 18;
    public static final int GET_ATTENDANCE_RECORD_STATUS_HINT = 19;
    public static final int GET_SIMPLE_RULE_DATA = 20;

    /**
     * Written by deleteAttendanceRule, queryAttendanceRule and queryIsInRule; queryAttendanceRule
     * is called with 0 when a rule change reply cannot be matched to the locally kept rule.
     */
    private int ruleId;
    /**
     * Written as the first int of ATTENDANCE_RECORD, ATTENDANCE_APPEAL_LIST and
     * ATTENDANCE_RECORD_DETAIL; getAppealsList stores its date argument here and
     * getAttendanceRecordDetail its id argument.
     */
    private int userId;
    private int enterpriseId;
    /**
     * 0 when set by getTodayRecord, otherwise the date passed to getRecord.
     */
    private int recordDate;

    /**
     * Packed as byte 1 when true and 2 when false, unlike isAdmit, which is packed as 1 or 0.
     */
    private boolean isNormal;
    private boolean isAdmit;
    /**
     * One byte whose meaning depends on the sub-command: the place data's work end value for a
     * punch, 3 or 2 for the appeal list choice, the appeal type for a submission, and 3 or 4 when
     * handling an appeal.
     */
    private byte actionType;
    private String remark;//punch card
    /**
     * Text of the JSON array built by toJsonArray in submitAttendanceAppeals.
     */
    private String imagesJson;

    /**
     * Besides appeal ids, also carries the userId argument of getAttendanceRecordDetail and the
     * checkType of queryLocalImageLimit.
     */
    private int appealId;

    private String reason;

    //setting
    private List<Integer> memberIds;
    /**
     * Held by reference from queryIsInRule together with memberIds; both are read only when
     * IS_IN_RULE is packed.
     */
    private List<Integer> departmentIds;
    /**
     * startTime and endTime hold the setAttendanceTime arguments multiplied by 60.
     */
    private int startTime;
    private int endTime;

    //rule
    private AttendanceRuleData ruleData;

    //get record hint
    private int startTimestamp;
    /**
     * With startTimestamp, the range sent by getRecordStatusHint; respondRecordStatusHint reads
     * the range back from the reply before checking its result.
     */
    private int endTimestamp;

    /**
     * 2153 is the command id this handler is constructed with, and getProtocolInstance looks the
     * handler up by the same id.
     */
    public AttendanceProtocol(CoService service) {
        super(2153, service);
    }

    /**
     * Looks up the handler registered under 2153 and casts it, so each static sender below writes
     * its request fields into that one shared object.
     */
    private static AttendanceProtocol getProtocolInstance() {
        return (AttendanceProtocol) CoService.getInstance().getProtocolHandler().getCCProtocol(2153);
    }

    /**
     * actionType comes from the place data's work end value and remark from its location JSON; the
     * reply echoes enterpriseId, which respondSubmitAttendance uses to key caches and re-query
     * today's record.
     */
    public static void submitAttendanceData(int enterpriseId, boolean isAdmit, boolean isNormal, @NonNull AttendancePlaceData attendancePlaceData) {
        AttendanceProtocol attendanceProtocol = getProtocolInstance();
        attendanceProtocol.enterpriseId = enterpriseId;
        attendanceProtocol.actionType = (byte) attendancePlaceData.getWorkEnd();
        attendanceProtocol.isAdmit = isAdmit;
        attendanceProtocol.isNormal = isNormal;
        attendanceProtocol.remark = attendancePlaceData.getLocationJsonStr();

        Logger2.wtf("attendance~", "NsAttendance(sendNsSubmitAttendanceData) : " + enterpriseId + " , " + attendancePlaceData.getWorkEnd() +
                " , " + isNormal + " , " + isAdmit + " , " + attendancePlaceData.getLocationJsonStr());

        attendanceProtocol.sendWithSub(ATTENDANCE_SUBMIT);
    }

    /**
     * Uses the logged-in user's id and a recordDate of 0 in the same slot that getRecord fills
     * with a real date.
     */
    public static void getTodayRecord(int enterpriseId) {
        AttendanceProtocol attendanceProtocol = getProtocolInstance();
        attendanceProtocol.enterpriseId = enterpriseId;
        attendanceProtocol.userId = CoService.getInstance().getMsgKeyHolder().userId;
        attendanceProtocol.recordDate = 0;

        Logger2.wtf("attendance~", "NsAttendance(sendNsGetMyTodayRecordData) : " + enterpriseId + " , " + attendanceProtocol.userId);
        attendanceProtocol.sendWithSub(ATTENDANCE_RECORD);
    }

    /**
     * Same sub-command as getTodayRecord but for any user and date; the reply rebuilds the cached
     * record id list for that user and date.
     */
    public static void getRecord(int enterpriseId, int useId, int date) {
        AttendanceProtocol attendanceProtocol = getProtocolInstance();
        attendanceProtocol.enterpriseId = enterpriseId;
        attendanceProtocol.userId = useId;
        attendanceProtocol.recordDate = date;

        Logger2.wtf("attendance~", "NsAttendance(sendNsGetRecordData) : " + enterpriseId + " , " + useId + " , " + date);
        attendanceProtocol.sendWithSub(ATTENDANCE_RECORD);
    }

    /**
     * The date argument is stored in userId, which packBody writes as the first int of
     * ATTENDANCE_APPEAL_LIST; respondAttendanceAppeals reads the first reply int as the month key
     * of the cached appeal id list.
     */
    public static void getAppealsList(int enterpriseId, int date) {
        AttendanceProtocol attendanceProtocol = getProtocolInstance();
        attendanceProtocol.enterpriseId = enterpriseId;
        attendanceProtocol.userId = date;

        Logger2.wtf("attendance~", "NsAttendance(sendNsGetAppealsList)," + enterpriseId);
        attendanceProtocol.sendWithSub(ATTENDANCE_APPEAL_LIST);
    }

    /**
     * actionType is 3 when isProcess and 2 otherwise; respondProcessAppeals reads that byte from
     * the reply and selects the isProcess list when it equals 3.
     */
    public static void getProcessAppealsList(int enterpriseId, boolean isProcess) {
        AttendanceProtocol attendanceProtocol = getProtocolInstance();
        attendanceProtocol.enterpriseId = enterpriseId;
        attendanceProtocol.actionType = isProcess ? (byte) 3 : (byte) 2;

        Logger2.wtf("attendance~", "NsAttendance(sendNsGetProcessAppealsList)," + enterpriseId);
        attendanceProtocol.sendWithSub(ATTENDANCE_APPEAL_LIST_PROCESS);
    }

    /**
     * The id argument goes into userId and the userId argument into appealId, so the packed order
     * is id, enterpriseId, userId.
     */
    public static void getAttendanceRecordDetail(int enterpriseId, int id, int userId) {
        AttendanceProtocol attendanceProtocol = getProtocolInstance();
        attendanceProtocol.enterpriseId = enterpriseId;
        attendanceProtocol.userId = id;
        attendanceProtocol.appealId = userId;

        Logger2.wtf("attendance~", "NsAttendance(sendNsGetAttendanceRecordDetail): " + enterpriseId + " , " + id + " , " + userId);
        attendanceProtocol.sendWithSub(ATTENDANCE_RECORD_DETAIL);
    }

    /**
     * imagesJson comes from toJsonArray, so a null imagesJsons array is sent as the text of an
     * empty JSON array.
     */
    public static void submitAttendanceAppeals(int enterpriseId, int appealid, int appealType, String reason, String[] imagesJsons) {
        AttendanceProtocol attendanceProtocol = getProtocolInstance();
        attendanceProtocol.enterpriseId = enterpriseId;
        attendanceProtocol.actionType = (byte) appealType;
        attendanceProtocol.appealId = appealid;
        attendanceProtocol.reason = reason;
        attendanceProtocol.imagesJson = toJsonArray(imagesJsons).toString();

        Logger2.wtf("attendance~", "NsAttendance(sendNsSubmitAttendanceAppeals) : " + enterpriseId + " , " + appealid + " , " + appealType + " , " + reason);

        attendanceProtocol.sendWithSub(ATTENDANCE_SUBMIT_APPEAL);
    }

    /**
     * Stores a reference to ruleData rather than a copy; packBody reads its id, JSON and lists at
     * packing time, and respondAddOrModifyRule reuses the same object when the reply matches it,
     * treating a rule id of 0 as a newly created rule.
     */
    public static void setAttendanceRule(int enterpriseId, AttendanceRuleData ruleData) {
        Logger2.wtf("attendance~", "NsAttendance(sendNsSetAttendanceRule) : " + ruleData.getRuleId());
        AttendanceProtocol attendanceProtocol = getProtocolInstance();
        attendanceProtocol.enterpriseId = enterpriseId;
        attendanceProtocol.ruleData = ruleData;
        attendanceProtocol.sendWithSub(ATTENDANCE_RULE);
    }

    public static void deleteAttendanceRule(int enterpriseId, int ruleid) {
        Logger2.wtf("attendance~", "NsAttendance(sendNsDeleteAttendanceRule) : " + enterpriseId + " ruleId=" + ruleid);
        AttendanceProtocol attendanceProtocol = getProtocolInstance();
        attendanceProtocol.enterpriseId = enterpriseId;
        attendanceProtocol.ruleId = ruleid;
        attendanceProtocol.sendWithSub(DELETE_ATTENDANCE_RULE);
    }

    /**
     * A ruleId of 0 is what respondAddOrModifyRule sends when it has no matching local rule;
     * respondAttendanceRuleData clears the cached rules when the reply's index field is 0.
     */
    public static void queryAttendanceRule(int enterpriseId, int ruleId) {
        Logger2.wtf("attendance~", "NsAttendance(sendNsQueryAttendanceRule) : enterpriseId=" + enterpriseId + "ruleId=" + ruleId);
        AttendanceProtocol attendanceProtocol = getProtocolInstance();
        attendanceProtocol.enterpriseId = enterpriseId;
        attendanceProtocol.ruleId = ruleId;
        attendanceProtocol.sendWithSub(ATTENDANCE_RULE_DATA);
    }

    /**
     * Both lists are kept by reference and packed as a short count followed by ints; the log line
     * already calls size() on each, so callers need to pass non-null lists.
     */
    public static void queryIsInRule(int enterpriseId, int ruleId, List<Integer> memberList, List<Integer> departmentList) {
        Logger2.wtf("attendance~", "NsAttendance(sendNsQueryIsInRule) : enterpriseId=" + enterpriseId + " ruleId=" + ruleId +
                " size=" + memberList.size() + " departmentList=" + departmentList.size());
        AttendanceProtocol attendanceProtocol = getProtocolInstance();
        attendanceProtocol.enterpriseId = enterpriseId;
        attendanceProtocol.ruleId = ruleId;
        attendanceProtocol.memberIds = memberList;
        attendanceProtocol.departmentIds = departmentList;
        attendanceProtocol.sendWithSub(IS_IN_RULE);
    }

    /**
     * Multiplies both values by 60 before storing, and respondTimeRange divides by 60, so 510 and
     * 1080 travel as 30600 and 64800 and come back as 510 and 1080.
     */
    public static void setAttendanceTime(int enterpriseId, int startTime, int endTime) {
        AttendanceProtocol attendanceProtocol = getProtocolInstance();
        attendanceProtocol.enterpriseId = enterpriseId;
        attendanceProtocol.startTime = startTime * 60;
        attendanceProtocol.endTime = endTime * 60;
        attendanceProtocol.sendWithSub(SET_ATTENDANCE_TIME);
    }

    /**
     * The reply is parsed by respondTimeRange, which posts the returned start and end divided by
     * 60.
     */
    public static void getAttendanceSetting(int enterpriseId) {
        AttendanceProtocol attendanceProtocol = getProtocolInstance();
        attendanceProtocol.enterpriseId = enterpriseId;
        attendanceProtocol.sendWithSub(GET_ATTENDANCE_SETTING);
    }

    /**
     * The reply is parsed by respondDetailAppeals from a JSON body plus a trailing short-prefixed
     * list of ints.
     */
    public static void getDetailAppeals(int enterpriseId, int appealId) {
        AttendanceProtocol attendanceProtocol = getProtocolInstance();
        attendanceProtocol.appealId = appealId;
        attendanceProtocol.enterpriseId = enterpriseId;

        Logger2.wtf("attendance~", "NsAttendance(sendNsGetDetailAppeals) : " + appealId);
        attendanceProtocol.sendWithSub(ATTENDANCE_APPEAL_DETAIL);
    }

    /**
     * actionType is 3 for agreement and 4 otherwise; respondDealAppeals passes dealType == 3 as
     * the agree flag and stores the echoed byte as the appeal and record status.
     */
    public static void dealAppeals(int enterpriseId, int appealId, boolean isAgree) {
        AttendanceProtocol attendanceProtocol = getProtocolInstance();
        attendanceProtocol.enterpriseId = enterpriseId;
        attendanceProtocol.appealId = appealId;
        attendanceProtocol.actionType = isAgree ? (byte) 3 : (byte) 4;

        Logger2.wtf("attendance~", "NsAttendance(sendNsDealAppeals) : " + appealId + " , " + isAgree);
        attendanceProtocol.sendWithSub(DEAL_APPEAL);
    }

    /**
     * On a successful reply the cached appeal, if present, gets status 2 through setDay and its
     * detail is re-sent to the foreground.
     */
    public static void cancelAppeals(int enterpriseId, int appealId) {
        AttendanceProtocol attendanceProtocol = getProtocolInstance();
        attendanceProtocol.enterpriseId = enterpriseId;
        attendanceProtocol.appealId = appealId;

        Logger2.wtf("attendance~", "NsAttendance(sendNsCancelAppeals) : " + appealId);
        attendanceProtocol.sendWithSub(CANCEL_APPEAL);
    }

    /**
     * The reply sets the on-duty and off-duty flags of the enterprise's rule manager.
     */
    public static void getIsAdminOfGroup(int enterpriseId) {
        AttendanceProtocol attendanceProtocol = getProtocolInstance();
        attendanceProtocol.enterpriseId = enterpriseId;

        Logger2.wtf("attendance~", "NsAttendance(sendNsGetIsAdmitOfAttendanceGroup) : " + enterpriseId);
        attendanceProtocol.sendWithSub(GET_IS_ADMIN);
    }

    /**
     * Queries whether local images may be selected.
     */
    public static void queryLocalImageLimit(int enterpriseID, int checkType) {
        // checkType travels in appealId, which packBody writes after enterpriseId;
        // respondQueryLocalImageLimit reads the matching second int and passes it to
        // createLoginSetting.
        AttendanceProtocol attendanceProtocol = getProtocolInstance();
        attendanceProtocol.appealId = checkType;
        attendanceProtocol.enterpriseId = enterpriseID;

        Logger2.wtf("attendance~", "NsAttendance(sendNsQueryIsBaleSelectLocalImage) : " + enterpriseID);
        attendanceProtocol.sendWithSub(QUERY_ATTENDANCE_RECORD_LOCAL_IMAGE_PERMISSION);
    }

    /**
     * The reply's single int is handed to AttendancePM.createRegisterInc via setRecordedParam20.
     */
    public static void getStartTimeOneDay(int enterpriseID) {
        AttendanceProtocol attendanceProtocol = getProtocolInstance();
        attendanceProtocol.enterpriseId = enterpriseID;

        Logger2.wtf("attendance~", "NsAttendance(sendNsGetAttendanceStartTimeOneDay) : " + enterpriseID);
        attendanceProtocol.sendWithSub(GET_ATTENDANCE_START_TIME_ONE_DAY);
    }

    /**
     * The timestamps are formatted only for the log line; respondRecordStatusHint reads the range
     * back and applies the returned id lists to it.
     */
    public static void getRecordStatusHint(int enterpriseId, int startTimestamp, int endTimestamp) {
        AttendanceProtocol attendanceProtocol = getProtocolInstance();
        attendanceProtocol.enterpriseId = enterpriseId;
        attendanceProtocol.startTimestamp = startTimestamp;
        attendanceProtocol.endTimestamp = endTimestamp;

        Logger2.wtf("attendance~", "NsAttendance(sendNsGetAttendanceRecordStatusHint) : " + enterpriseId + " , " + startTimestamp
                + " , " + endTimestamp + " , " + TimeUtil.formatTime(startTimestamp, "yyyy-MM-dd HH:mm:ss") + " , " + TimeUtil.formatTime(endTimestamp, "yyyy-MM-dd HH:mm:ss"));
        attendanceProtocol.sendWithSub(GET_ATTENDANCE_RECORD_STATUS_HINT);
    }

    /**
     * The reply sets the rule manager's location and then calls trySendLocation.
     */
    public static void getSimpleRuleData(int enterpriseID) {
        AttendanceProtocol attendanceProtocol = getProtocolInstance();
        attendanceProtocol.enterpriseId = enterpriseID;

        Logger2.wtf("attendance~", "NsAttendance(sendNsGetSimpleRuleData) : " + enterpriseID);
        attendanceProtocol.sendWithSub(GET_SIMPLE_RULE_DATA);
    }

    /**
     * Add all subProtocol data into wb here.
     *
     * @param wb : An instance of WriteBuffer for adding data.
     * @return true if the sub command is known and its data was written.
     */
    @Override
    public boolean packBody(int subCMDId, WriteBuffer wb) {
        // Stays false for an id not listed below, so nothing is written for an unknown sub-command
        // and false is returned.
        boolean res = false;
        switch (subCMDId) {
            // Punch layout: byte actionType, byte isAdmit, int enterpriseId, UTF-8 remark, byte
            // isNormal.
            case ATTENDANCE_SUBMIT:
                wb.writeByte(this.actionType);
                wb.writeByte((byte) (isAdmit ? 1 : 0));
                wb.writeInt(this.enterpriseId);
                wb.writeUtf8String(this.remark);
                wb.writeByte((byte) (this.isNormal ? 1 : 2));
                res = true;
                break;
            // Shared by getTodayRecord and getRecord; the three ints are user, enterprise and
            // date, with date 0 for today.
            case ATTENDANCE_RECORD:
                wb.writeInt(this.userId);
                wb.writeInt(this.enterpriseId);
                wb.writeInt(this.recordDate);
                res = true;
                break;
            // Layout is enterpriseId then the 3 or 2 byte chosen in getProcessAppealsList.
            case ATTENDANCE_APPEAL_LIST_PROCESS:
                wb.writeInt(this.enterpriseId);
                wb.writeByte(this.actionType);
                res = true;
                break;
            // userId here holds the date given to getAppealsList.
            case ATTENDANCE_APPEAL_LIST:
                wb.writeInt(this.userId);
                wb.writeInt(this.enterpriseId);
                res = true;
                break;
            // Writes userId, enterpriseId, appealId, which getAttendanceRecordDetail filled with
            // its id, enterpriseId and userId arguments.
            case ATTENDANCE_RECORD_DETAIL:
                wb.writeInt(this.userId);
                wb.writeInt(this.enterpriseId);
                wb.writeInt(this.appealId);
                res = true;
                break;
            // Appeal layout: enterpriseId, appealId, appeal type byte, reason text, then the
            // images JSON array text.
            case ATTENDANCE_SUBMIT_APPEAL:
                wb.writeInt(this.enterpriseId);
                wb.writeInt(this.appealId);
                wb.writeByte(this.actionType);
                wb.writeUtf8String(this.reason);
                wb.writeUtf8String(this.imagesJson);
                res = true;
                break;
            // Rule layout: enterpriseId, rule id (0 for a new rule), rule JSON without users, then
            // three short-prefixed int lists for members, departments and managers. Member and
            // manager entries are hash keys that parseHashKeyInto splits into m_result, and only
            // slot 1 is written.
            case ATTENDANCE_RULE:
                wb.writeInt(this.enterpriseId);
                wb.writeInt(this.ruleData.getRuleId());
                wb.writeUtf8String(this.ruleData.getRuleDataJsonStrWithoutUser());
                List<String> memberList = this.ruleData.getMemberList();
                wb.writeShort(memberList.size());
                // One two-slot array is reused for every member and manager key; each
                // parseHashKeyInto call overwrites it before slot 1 is written.
                int[] m_result = new int[2];
                for (String hashKey : memberList) {
                    BaseChatObject.parseHashKeyInto(hashKey, m_result);
                    wb.writeInt(m_result[1]);
                }
                // Department ids are already ints and are written as they are, without hash-key
                // parsing.
                List<Integer> departMentList = this.ruleData.getDepartmentList();
                wb.writeShort(departMentList.size());
                for (int departId : departMentList) {
                    wb.writeInt(departId);
                }
                List<String> managers = this.ruleData.getManagerList();
                wb.writeShort(managers.size());
                for (String hashkey : managers) {
                    BaseChatObject.parseHashKeyInto(hashkey, m_result);
                    wb.writeInt(m_result[1]);
                }
                Logger2.wtf("attendance~", "NsAttendance(ATTENDANCE_RULE)send : mEnterpriseId=" + this.enterpriseId + "ruleId" + this.ruleData.getRuleId()
                        + " mAttendanceRuleData=" + this.ruleData.getRuleDataJsonStrWithoutUser() + " memberList=" + memberList.size() + " departmentList=" + departMentList.size()
                        + " managerSize=" + managers.size());
                res = true;
                break;
            // Only enterprise and appeal ids are sent; the reply returns the detail as JSON.
            case ATTENDANCE_APPEAL_DETAIL:
                wb.writeInt(this.enterpriseId);
                wb.writeInt(this.appealId);
                res = true;
                break;
            case ATTENDANCE_RULE_DATA:
                wb.writeInt(this.enterpriseId);
                wb.writeInt(this.ruleId);
                res = true;
                break;
            // Same two-int layout as ATTENDANCE_RULE_DATA; only the sub-command id tells the two
            // requests apart.
            case DELETE_ATTENDANCE_RULE:
                wb.writeInt(this.enterpriseId);
                wb.writeInt(this.ruleId);
                res = true;
                break;
            // actionType here is the 3 or 4 chosen by dealAppeals.
            case DEAL_APPEAL:
                wb.writeInt(this.enterpriseId);
                wb.writeInt(this.appealId);
                wb.writeByte(this.actionType);
                res = true;
                break;
            // Same enterprise and appeal id pair as ATTENDANCE_APPEAL_DETAIL.
            case CANCEL_APPEAL:
                wb.writeInt(this.enterpriseId);
                wb.writeInt(this.appealId);
                res = true;
                break;
            // Same short-count-then-ints layout as the rule lists, but member ids are sent
            // directly; memberIds and departmentIds are read here, so both must still be set from
            // queryIsInRule.
            case IS_IN_RULE:
                wb.writeInt(this.enterpriseId);
                wb.writeInt(this.ruleId);
                wb.writeShort(memberIds.size());
                for (int memberId : this.memberIds) {
                    wb.writeInt(memberId);
                }
                wb.writeShort(departmentIds.size());
                for (int departmentId : this.departmentIds) {
                    wb.writeInt(departmentId);
                }
                res = true;
                break;
            // startTime and endTime were already multiplied by 60 in setAttendanceTime.
            case SET_ATTENDANCE_TIME:
                wb.writeInt(this.enterpriseId);
                wb.writeInt(this.startTime);
                wb.writeInt(this.endTime);
                res = true;
                break;
            // Setting, admin, start-time and simple-rule queries all send only enterpriseId.
            case GET_ATTENDANCE_SETTING:
                wb.writeInt(this.enterpriseId);
                res = true;
                break;
            case GET_IS_ADMIN:
                wb.writeInt(this.enterpriseId);
                res = true;
                break;
            // appealId carries checkType here.
            case QUERY_ATTENDANCE_RECORD_LOCAL_IMAGE_PERMISSION:
                wb.writeInt(this.enterpriseId);
                wb.writeInt(this.appealId);
                res = true;
                break;
            case GET_ATTENDANCE_START_TIME_ONE_DAY:
                wb.writeInt(this.enterpriseId);
                res = true;
                break;
            // The range is sent as given; the reply repeats it before its result-dependent body.
            case GET_ATTENDANCE_RECORD_STATUS_HINT:
                wb.writeInt(this.enterpriseId);
                wb.writeInt(this.startTimestamp);
                wb.writeInt(this.endTimestamp);
                res = true;
                break;
            case GET_SIMPLE_RULE_DATA:
                wb.writeInt(this.enterpriseId);
                res = true;
                break;
        }

        return res;
    }

    /**
     * Returns an empty array for null input, so callers can always call toString on the result.
     */
    @NonNull
    public static JSONArray toJsonArray(String[] images) {
        JSONArray jsonArray = new JSONArray();
        if (images != null) {
            for (String str : images) {
                jsonArray.put(str);
            }
        }

        return jsonArray;
    }

    /**
     * Returns null when the text is not a JSON array. The result keeps the JSON array's length, so
     * skipped empty entries leave null slots at the end; for ["a","","b"] the result is
     * {"a","b",null}.
     */
    private static String[] parseJsonArray(String jsonArrayStr) {
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(jsonArrayStr);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        int length = jsonArray.length();

        String[] images = new String[length];
        String url;
        int count = 0;
        for (int i = 0; i < length; ++i) {
            url = jsonArray.optString(i);
            // 过滤空串
            if (!TextUtils.isEmpty(url)) {
                // count only advances for kept entries, so the kept strings are packed at the
                // front in JSON order.
                images[count++] = url;
            }
        }

        return images;
    }

    /**
     * Maps each entry through DownloadThumImageTask.getThumbUrl into a new array of the same
     * length; null input returns null, and null slots from parseJsonArray are passed to
     * getThumbUrl as they are.
     */
    private static String[] filterStrings(String[] strings) {
        String oldStr;
        String newStr;
        String[] newStrings = null;
        if (strings != null) {
            int len = strings.length;
            newStrings = new String[len];
            for (int i = 0; i < len; i++) {
                oldStr = strings[i];
                newStr = DownloadThumImageTask.getThumbUrl(oldStr);
                newStrings[i] = newStr;
            }
        }

        return newStrings;
    }

    /**
     * Calls the handle function that belongs to the subCMDId of the response.
     */
    @Override
    public void onRespond(ReadBuffer rb) {
        // Every reply starts with the sub-command byte; each handler below reads the rest in its
        // own fixed order, and an id not listed only gets the info log line.
        int subCMDId = rb.readByte();
        Logger2.info("attendance~", "NsAttendance(onRespond) : " + subCMDId);
        switch (subCMDId) {
            case ATTENDANCE_SUBMIT:
                this.respondSubmitAttendance(rb);
                break;
            case ATTENDANCE_RECORD:
                this.respondAttendanceRecord(rb);
                break;
            case ATTENDANCE_APPEAL_LIST:
                this.respondAttendanceAppeals(rb);
                break;
            case ATTENDANCE_APPEAL_LIST_PROCESS:
                this.respondProcessAppeals(rb);
                break;
            case ATTENDANCE_RECORD_DETAIL:
                this.respondAttendanceRecordDetail(rb);
                break;
            case ATTENDANCE_SUBMIT_APPEAL:
                this.respondSubmitAppeals(rb);
                break;
            case ATTENDANCE_RULE:
                this.respondAddOrModifyRule(rb);
                break;
            case ATTENDANCE_APPEAL_DETAIL:
                this.respondDetailAppeals(rb);
                break;
            case ATTENDANCE_RULE_DATA:
                this.respondAttendanceRuleData(rb);
                break;
            case DELETE_ATTENDANCE_RULE:
                this.respondDeleteRule(rb);
                break;
            case DEAL_APPEAL:
                this.respondDealAppeals(rb);
                break;
            case CANCEL_APPEAL:
                this.respondCancelAppeals(rb);
                break;
            // IS_IN_RULE replies go to respondRecordIds, which reads the member and department id
            // lists.
            case IS_IN_RULE:
                this.respondRecordIds(rb);
                break;
            // SET_ATTENDANCE_TIME replies go to respondIsInRule, which reads only the result and
            // enterpriseId.
            case SET_ATTENDANCE_TIME:
                this.respondIsInRule(rb);
                break;
            // GET_ATTENDANCE_SETTING replies carry the start and end values that respondTimeRange
            // divides by 60.
            case GET_ATTENDANCE_SETTING:
                this.respondTimeRange(rb);
                break;
            case GET_IS_ADMIN:
                this.respondIsAdmin(rb);
                break;
            case QUERY_ATTENDANCE_RECORD_LOCAL_IMAGE_PERMISSION:
                this.respondQueryLocalImageLimit(rb);
                break;
            case GET_ATTENDANCE_START_TIME_ONE_DAY:
                this.respondStartTimeOneDay(rb);
                break;
            case GET_ATTENDANCE_RECORD_STATUS_HINT:
                this.respondRecordStatusHint(rb);
                break;
            case GET_SIMPLE_RULE_DATA:
                this.respondSimpleRuleData(rb);
                break;
        }
    }

    /**
     * Reads the result and enterpriseId for every reply; a successful reply adds record type, a
     * can-appeal byte and an error type, and the record fields follow only when the record is
     * kept. Failures and kept records post sub-command 3; a record that is not kept posts
     * sub-command 4.
     */
    private void respondSubmitAttendance(ReadBuffer rb) {
        int isSuccess = rb.readShort();
        int enterpriseId = rb.readInt();

        if (isSuccess != 0) {
            Logger2.error("attendance~", "NsAttendance(respondSubmitAttendance)result error: " + isSuccess);
            AttendancePM attendancePM = AttendancePM.createWithSubCmd(3);
            attendancePM.setResultCode(isSuccess);
            // The result code selects the hint: 59943 and 59941 have fixed strings, and any other
            // code is formatted into a generic retry string.
            switch (isSuccess) {
                case 59943:
                    attendancePM.setResultHint(m_service.getStringResource(R.string.not_in_attendance_group_chan_not_attendance));
                    break;
                case 59941:
                    attendancePM.setResultHint(m_service.getStringResource(R.string.punch_card_fail_please_refresh_try_again));
                    // For 59941, besides the retry hint, the web time is requested again and
                    // today's record reloaded for the same enterprise.
                    WebTimeProtocol.requestWebTime(m_service.getProtocolHandler());
                    AttendanceProtocol.getTodayRecord(enterpriseId);
                    break;
                default:
                    attendancePM.setResultHint(
                            String.format(
                                    m_service.getStringResource(R.string.punch_card_fail_please_try_again_letter),
                                    isSuccess
                            )
                    );

                    // For other codes a SubmissionExceptionData is filled with the enterprise, the
                    // current APN name, this class's simple name and the formatted code, plus the
                    // logged-in account's draft text and digit id, then sent through
                    // SendChatProtocol.
                    SubmissionExceptionData submissionExceptionData = new SubmissionExceptionData();
                    submissionExceptionData.setEnterpriseId(enterpriseId);
                    // 保存当前考勤网络状态
                    submissionExceptionData.setNetName(NetWorkStateMgr.getApnName(m_service));
                    submissionExceptionData.setExceptionPosition(getClass().getSimpleName());
                    submissionExceptionData.setExtraData(String.format(m_service.getStringResource(R.string.submit_attendance_error_code), isSuccess));

                    GroupObject myself = m_service.getObjectManager().getAccount(m_service.getMsgKeyHolder().userId);
                    submissionExceptionData.setUserName(myself.getDraftText());
                    submissionExceptionData.setDigitId(myself.getDigitId());

                    SendChatProtocol.sendExceptionDetail(submissionExceptionData);

                    break;
            }

            // Posted after the switch, so all three failure branches deliver the same sub-command
            // 3 message with their own hint.
            m_service.postProcessMessage(attendancePM);
        } else {
            byte recordType = rb.readByte();
            // The can-appeal flag is true only when its byte equals 1.
            boolean canAppeal = rb.readByte() == 1;
            byte errorType = rb.readByte();

            // Keeps the record when canAppeal is set or ValueUtil.contains matches errorType
            // against 0 and 10; the five fields below are read only in this branch, so the reply's
            // length depends on it.
            if (canAppeal || ValueUtil.contains(errorType, new int[]{0, 10})) {
                int recId = rb.readInt();
                int range = rb.readInt();
                String location = rb.readUtf8String();
                int recordTime = rb.readInt();
                // 是否重新刷新考勤
                boolean needRefresh = rb.readByte() == (byte) 0x01;
                AttendanceBackground attendanceBackground = m_service.getObjectManager().getBgI();
                AttendanceRuleManager ruleManager = attendanceBackground.getOrCreateGroup(enterpriseId);
                int loginUserId = m_service.getMsgKeyHolder().userId;
                // The returned id list for this user and recordTime is added to in place rather
                // than rebuilt, so records already in it stay.
                ArrayList<Integer> attendanceRecordIds = ruleManager.getOrCreateRuleIds(loginUserId, recordTime);
                AttendancePlaceData attendancePlaceData = attendanceBackground.getOrCreateRecord(recId);
                // A location that is not valid JSON is only printed; range, type and tolerance are
                // still set.
                try {
                    attendancePlaceData.setLocationByJson(new JSONObject(location));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                attendancePlaceData.setRange(range);
                attendancePlaceData.setWorkEnd(recordType);
                attendancePlaceData.setTolerance(errorType);
                attendanceRecordIds.add(recId);

                // Passes true where respondAttendanceRecord passes recordFlag == 0.
                attendanceBackground.refreshAttendanceRecord(enterpriseId, loginUserId, recordTime, true);

                Logger2.info("attendance~", "NsAttendance(respondSubmitAttendance) : " + recordTime + " , " + needRefresh + " , " + recId);

                // When the server sets needRefresh, today's record is requested again after the
                // local update.
                if (needRefresh) {
                    AttendanceProtocol.getTodayRecord(enterpriseId);
                }

                // The success message reuses sub-command 3 with result code 0 and the
                // punch_card_success hint.
                AttendancePM attendancePM = AttendancePM.createWithSubCmd(3);
                attendancePM.setResultCode(isSuccess);
                attendancePM.setResultHint(m_service.getStringResource(R.string.punch_card_success));
                m_service.postProcessMessage(attendancePM);

            } else { // 直接过滤异常
                // Sub-command 4 carries enterpriseId plus recordType and errorType at index 0; no
                // record is cached in this branch.
                AttendancePM attendancePM = AttendancePM.createWithSubCmd(4);
                attendancePM.setParam15(enterpriseId);
                attendancePM.setIndexedParam17(0, recordType);
                attendancePM.setIndexedParam18(0, errorType);
                m_service.postProcessMessage(attendancePM);
            }
        }
    }

    /**
     * On success the cached id list for userId and date is cleared and rebuilt from the reply, so
     * ids missing from the reply drop out, and a count of 0 leaves the list empty; a failed reply
     * leaves the list untouched.
     */
    private void respondAttendanceRecord(ReadBuffer rb) {
        int isSuccess = rb.readShort();
        if (isSuccess != 0) {
            Logger2.error("attendance~", "NsAttendance(respondAttendanceRecord)result error: " + isSuccess);
        } else {
            int enterpriseId = rb.readInt();
            int userId = rb.readInt();
            //只有当recordFlag==0 ,说明是最新的记录，其他情况都是对以前记录的刷新，因此需要保存recordFlag
            int recordFlag = rb.readInt();
            int date = rb.readInt();
            AttendanceBackground attendanceBackground = m_service.getObjectManager().getBgI();
            AttendanceRuleManager ruleManager = attendanceBackground.getOrCreateGroup(enterpriseId);
            ArrayList<Integer> recordIds = ruleManager.getOrCreateRuleIds(userId, date);
            int arraySize = rb.readShort();
            recordIds.clear();
            Logger2.wtf("attendance~", "NsAttendance(respondAttendanceRecord) : " + enterpriseId + " , " + userId + " , " + recordFlag + ", " + date + " , " + arraySize);
            for (int i = 0; i < arraySize; i++) {
                int recordId = rb.readInt();
                int recordRange = rb.readInt();
                byte recordType = rb.readByte();
                byte record = rb.readByte();
                String location = rb.readUtf8String();
                // All six fields of an entry are read before its JSON is parsed, so a bad location
                // cannot shift the read position of the next entry.
                byte sortOrder = rb.readByte();

                AttendancePlaceData attendancePlaceData = attendanceBackground.getOrCreateRecord(recordId);
                try {
                    attendancePlaceData.setLocationByJson(new JSONObject(location));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Logger2.wtf("attendance~", "NsAttendance(respondAttendanceRecord) : " +
                        recordId + " , " + recordRange + " , " + recordType + " , " + record + " , " + sortOrder + " , " + location);
                attendancePlaceData.setRange(recordRange);
                // setWorkStart gets the requested date here, whereas respondAttendanceRecordDetail
                // passes the record time.
                attendancePlaceData.setWorkStart(date);
                attendancePlaceData.setWorkEnd(recordType);
                attendancePlaceData.setTolerance(record);
                attendancePlaceData.setSortOrder(sortOrder);
                // Ids are added in reply order; no sorting is applied to this list.
                recordIds.add(recordId);
            }

            // recordFlag 0 is passed as true, any other value as false.
            attendanceBackground.refreshAttendanceRecord(enterpriseId, userId, date, recordFlag == 0);
        }
    }

    /**
     * Success layout: month, enterpriseId, short count, then per appeal recordId, year,
     * recordDate, type and status. The month keys the cached id list, which is rebuilt in
     * descending recordDate order.
     */
    private void respondAttendanceAppeals(ReadBuffer rb) {
        int isSuccess = rb.readShort();
        if (isSuccess != 0) {
            Logger2.error("attendance~", "NsAttendance(respondAttendanceAppeals) result error: " + isSuccess);
        } else {
            int month = rb.readInt();
            int enterpriseId = rb.readInt();
            AttendanceBackground attendanceBackground = m_service.getObjectManager().getBgI();
            AttendanceRuleManager ruleManager = attendanceBackground.getOrCreateGroup(enterpriseId);
            // The month key is the value echoed back from getAppealsList's date argument.
            ArrayList<Integer> appealsIds = ruleManager.getOrCreateRuleIdsByKey(month);
            int appealsSize = rb.readShort();

            Logger2.wtf("attendance~", "NsAttendance(respondAttendanceAppeals) : " + appealsSize);
            LinkedList<AttendanceDayData> appeals = new LinkedList<>();
            for (int i = 0; i < appealsSize; i++) {
                int recordId = rb.readInt();
                int year = rb.readInt();
                int recordDate = rb.readInt();
                byte recordType = rb.readByte();
                byte status = rb.readByte();

                // Appeal objects are fetched by recordId; the status byte goes into setDay and
                // recordDate into setFlag.
                AttendanceDayData appealsData = attendanceBackground.getOrCreateAppeal(recordId);
                appealsData.setYear(year);
                appealsData.setMonth(month);
                appealsData.setFlag(recordDate);
                appealsData.setType(recordType);
                appealsData.setDay(status);
                appeals.add(appealsData);
                Logger2.wtf("attendance~", "NsAttendance(respondAttendanceAppeals) : " + i + " , " + recordId + " , " + recordDate + " , " + recordType + " , " + status);
            }

            // Sorts by getFlag descending, so recordDate values 20, 35 and 27 end up ordered 35,
            // 27, 20.
            Collections.sort(appeals, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareAppeals((AttendanceDayData) o1, (AttendanceDayData) o2);
                }

                public int compareAppeals(AttendanceDayData app1, AttendanceDayData app2) {
                    return app2.getFlag() - app1.getFlag();
                }
            });


            // The id list is cleared only after sorting, then refilled with each appeal's
            // getRecordId in sorted order.
            appealsIds.clear();
            for (AttendanceDayData appealsData : appeals) {
                appealsIds.add(appealsData.getRecordId());
            }

            appeals.clear();
            attendanceBackground.refreshAppealsList(enterpriseId, month);
        }
    }

    /**
     * Same shape as respondAttendanceAppeals, but each entry carries its own month first, and the
     * id list is chosen by the echoed byte: 3 selects the isProcess list, anything else the other
     * list.
     */
    private void respondProcessAppeals(ReadBuffer rb) {
        int isSuccess = rb.readShort();
        if (isSuccess != 0) {
            Logger2.error("attendance~", "NsAttendance(respondAttendanceProcessAppeals) result error: " + isSuccess);
        } else {
            int enterpriseId = rb.readInt();
            boolean isProcess = rb.readByte() == 3;
            AttendanceBackground attendanceBackground = m_service.getObjectManager().getBgI();
            AttendanceRuleManager ruleManager = attendanceBackground.getOrCreateGroup(enterpriseId);
            ArrayList<Integer> appealsIds = ruleManager.getOrCreateIdList(isProcess);
            int appealsSize = rb.readShort();

            LinkedList<AttendanceDayData> appeals = new LinkedList<>();
            for (int i = 0; i < appealsSize; i++) {
                int month = rb.readInt();
                int recordId = rb.readInt();
                int year = rb.readInt();
                int recordDate = rb.readInt();
                byte recordType = rb.readByte();
                byte status = rb.readByte();
                AttendanceDayData appealsData = attendanceBackground.getOrCreateAppeal(recordId);
                appealsData.setYear(year);
                appealsData.setMonth(month);
                appealsData.setFlag(recordDate);
                appealsData.setType(recordType);
                appealsData.setDay(status);
                appeals.add(appealsData);
            }

            // Same descending recordDate order as the monthly list.
            Collections.sort(appeals, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareAppeals((AttendanceDayData) o1, (AttendanceDayData) o2);
                }

                public int compareAppeals(AttendanceDayData app1, AttendanceDayData app2) {
                    return app2.getFlag() - app1.getFlag();
                }
            });


            appealsIds.clear();
            for (AttendanceDayData appealsData : appeals) {
                appealsIds.add(appealsData.getRecordId());
            }

            appeals.clear();
            // Refreshes only the list chosen by the echoed byte; respondDealAppeals refreshes both
            // lists.
            attendanceBackground.refreshProcessAppealsList(enterpriseId, isProcess);
        }
    }

    /**
     * Overwrites one cached record with the detail fields and refreshes its detail view; workStart
     * gets the record time, and an empty location leaves the stored location untouched.
     */
    private void respondAttendanceRecordDetail(ReadBuffer rb) {
        int isSuccess = rb.readShort();
        if (isSuccess != 0) {
            Logger2.error("attendance~", "NsAttendance(respondAttendanceRecordDetail) result error: " + isSuccess);
        } else {
            int enterpriseId = rb.readInt();
            int userId = rb.readInt();
            int recordId = rb.readInt();
            int range = rb.readInt();
            int recorderTime = rb.readInt();
            byte recordType = rb.readByte();
            byte status = rb.readByte();
            String location = rb.readUtf8String();
            byte sortOrder = rb.readByte();
            Logger2.info("attendance~", "NsAttendance(respondAttendanceRecordDetail) : "
                    + enterpriseId + " , " + userId + " , " + recordId + " , " + range + " , "
                    + recordType + "," + status + "," + sortOrder);

            AttendanceBackground attendanceBackground = m_service.getObjectManager().getBgI();
            AttendancePlaceData attendancePlaceData = attendanceBackground.getOrCreateRecord(recordId);
            try {
                if (!TextUtils.isEmpty(location)) {
                    attendancePlaceData.setLocationByJson(new JSONObject(location));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            attendancePlaceData.setRange(range);
            attendancePlaceData.setWorkStart(recorderTime);
            attendancePlaceData.setWorkEnd(recordType);
            attendancePlaceData.setTolerance(status);
            attendancePlaceData.setSortOrder(sortOrder);

            attendanceBackground.refreshAttendanceRecordDetail(recordId);
        }
    }

    /**
     * Posts sub-command 10 with the result code and a toast for every result; only result 0 reads
     * more from the buffer.
     */
    private void respondSubmitAppeals(ReadBuffer rb) {
        int isSuccess = rb.readShort();
        Logger2.info("attendance~", "NsAttendance(respondSubmitAppeals) : " + isSuccess);
        AttendancePM attendancePM = AttendancePM.createWithSubCmd(10);
        attendancePM.setResultCode(isSuccess);
        String toast;
        switch (isSuccess) {
            // 59948 and 59938 map to fixed strings; any other nonzero code is formatted into the
            // generic submitting-failure string.
            case 59948:
                toast = m_service.getStringResource(R.string.appeals_fail);
                break;
            case 59938:
                toast = m_service.getStringResource(R.string.attendance_group_not_yet);
                break;
            case 0:
                toast = m_service.getStringResource(R.string.success_to_submit);
                int enterpriseId = rb.readInt();
                int recordId = rb.readInt();
                Logger2.wtf("attendance~", "NsAttendance(respondSubmitAppeals),success:" + enterpriseId + " , " + recordId);

                AttendanceBackground attendanceBackground = m_service.getObjectManager().getBgI();
                // getRecord is used rather than getOrCreateRecord, so nothing is done when the
                // record isn't cached; a cached one gets sortOrder 1 and its detail refreshed.
                AttendancePlaceData record = attendanceBackground.getRecord(recordId);
                if (record != null) {
                    record.setSortOrder(1);
                    attendanceBackground.refreshAttendanceRecordDetail(recordId);
                }

                break;
            default:
                toast = String.format(m_service.getStringResource(R.string.submitting_fail_please_try_again), isSuccess);
        }

        attendancePM.setResultHint(toast);
        m_service.postProcessMessage(attendancePM);
    }

    /**
     * Reply to setAttendanceRule: posts sub-command 17 with the result and enterpriseId for every
     * result; 59957 gets the empty-member hint and other failures post with no hint.
     */
    private void respondAddOrModifyRule(ReadBuffer rb) {
        int isSuccess = rb.readShort();
        int enterpriseId = rb.readInt();
        Logger2.info("attendance~", "NsAttendance(respondAddOrModifyRule)result = " + isSuccess);
        AttendancePM attendancePM = AttendancePM.createWithSubCmd(17);
        attendancePM.setResultCode(isSuccess);
        attendancePM.setParam15(enterpriseId);
        switch (isSuccess) {
            case 59957:
                attendancePM.setResultHint(m_service.getStringResource(R.string.attendance_member_is_null));
                break;
            case 0:
                // flag 0 takes the create branch and any other value the modify branch; ruleId is
                // the id the server reports for the rule.
                byte flag = rb.readByte();
                int ruleId = rb.readInt();
                // Uses CoService.getInstance() here, while the other handlers go through
                // m_service.
                AttendanceBackground attendanceBackground = CoService.getInstance().getObjectManager().getBgI();
                AttendanceRuleManager ruleManager = attendanceBackground.getOrCreateGroup(enterpriseId);
                AttendanceRuleData ruleData = null;
                attendancePM.setParam15(enterpriseId);
                if (flag == 0) {
                    attendancePM.setResultHint(m_service.getStringResource(R.string.create_attendance_rule_success));
                    // 对于新建规则，找到对应的也是新规则
                    if (this.ruleData != null && this.ruleData.getRuleId() == 0) {
                        ruleData = this.ruleData;
                        // The kept rule object, sent with id 0, takes the id from the reply.
                        ruleData.setRuleId(ruleId);
                    }
                } else {
                    attendancePM.setResultHint(m_service.getStringResource(R.string.modify_attendance_rule_success));
                    // 对于修改规则，找到对应的旧规则
                    if (this.ruleData != null && this.ruleData.getRuleId() == ruleId) {
                        ruleData = this.ruleData;
                    }
                }
                // 优先使用对应的规则信息刷新，否则直接刷新所有的规则信息
                if (ruleData != null) {
                    // A matched rule is added to the manager and sendRules(0, true) follows;
                    // without a match, queryAttendanceRule(enterpriseId, 0) reloads the rules from
                    // the server.
                    ruleManager.addRuleData(ruleData);
                    ruleManager.sendRules(0, true);
                } else {
                    AttendanceProtocol.queryAttendanceRule(enterpriseId, 0);
                }
                break;
            default:
                break;
        }

        m_service.postProcessMessage(attendancePM);
    }

    /**
     * Reads four ints before checking the result, so every reply carries them. On success it
     * parses a JSON body and a short-prefixed day list, spreads the JSON over one cached appeal
     * and one cached record, and sends the appeal detail to the foreground.
     */
    private void respondDetailAppeals(ReadBuffer rb) {
        int isSuccess = rb.readShort();
        int enterpriseId = rb.readInt();
        int appealId = rb.readInt();
        int month = rb.readInt();
        if (isSuccess != 0) {
            Logger2.error("attendance~", "NsAttendance(respondDetailAppeals) result error: " + enterpriseId + " , " + isSuccess);
        } else {
            AttendanceBackground attendanceBackground = m_service.getObjectManager().getBgI();
            String json = rb.readUtf8String();
            Logger2.wtf("attendance~", "NsAttendance(respondDetailAppeals) : " + json);
            JSONObject jsonObj;
            // A malformed JSON body ends the method after logging, and the trailing day list is
            // left unread.
            try {
                jsonObj = new JSONObject(json);
            } catch (JSONException e) {
                Logger2.error("attendance~", "NsAttendance(respondDetailAppeals) :detail appeals json data error");
                return;
            }

            // appealDays stays null when the count is 0, so setDayIndexes gets null rather than an
            // empty array.
            int[] appealDays = null;
            int appealSize = rb.readShort();
            if (appealSize > 0) {
                appealDays = new int[appealSize];
                for (int i = 0; i < appealSize; i++) {
                    appealDays[i] = rb.readInt();
                }
            }

            // optInt and optString fall back to 0 and an empty string for missing keys, so absent
            // fields overwrite cached values with those defaults.
            int recordId = jsonObj.optInt("signId");
            int recorderTime = jsonObj.optInt("signTime");
            int timeStamp = jsonObj.optInt("timeStamp");
            int status = jsonObj.optInt("signStatus");
            String name = jsonObj.optString("groupName");
            String groupTime = jsonObj.optString("dutyOffDutyTime", "");
            int recordIds = jsonObj.optInt("appealType");
            String reason = jsonObj.optString("reason");
            String images = jsonObj.optString("images");
            int date = jsonObj.optInt("appealTime");
            int appealStatus = jsonObj.optInt("status");
            int recordType = jsonObj.optInt("signType");

            AttendanceDayData appealsData = attendanceBackground.getOrCreateAppeal(appealId);
            AttendancePlaceData attendancePlaceData = attendanceBackground.getOrCreateRecord(recordId);
            // Mapping as written: signId goes to setYear, signTime to setRange, timeStamp to
            // setWorkStart, signStatus to setTolerance and signType to setWorkEnd, and the whole
            // JSON object is given to setLocationByJson.
            appealsData.setYear(recordId);
            attendancePlaceData.setRange(recorderTime);
            attendancePlaceData.setWorkStart(timeStamp);
            attendancePlaceData.setTolerance(status);
            attendancePlaceData.setWorkEnd(recordType);
            attendancePlaceData.setLocationByJson(jsonObj);
            appealsData.setMonth(month);
            appealsData.setNote(name);
            appealsData.setWorkTime(groupTime);
            appealsData.setType(recordIds);
            appealsData.setLabel(reason);
            // The parsed image list goes to setMorningTimes and its getThumbUrl-mapped copy to
            // setEveningTimes; both are null when images is not a JSON array.
            String[] strings = parseJsonArray(images);

            appealsData.setMorningTimes(strings);
            appealsData.setEveningTimes(filterStrings(strings));

            appealsData.setFlag(date);
            appealsData.setDay(appealStatus);
            appealsData.setDayIndexes(appealDays);

            // The detail goes to the foreground through AttendancePM.sendFgAttendanceAppealsDetail
            // rather than through postProcessMessage.
            AttendancePM.sendFgAttendanceAppealsDetail(appealsData);
            Logger2.wtf("attendance~", "NsAttendance(respondDetailAppeals) : " + TimeUtil.formatTime(recorderTime, "yyyy-MM-dd HH:mm:ss"));
        }
    }

    /**
     * Success layout: enterpriseId, index, short count, then per rule its id, JSON, creator id and
     * three short-prefixed id lists for members, departments and managers. Index 0 clears the
     * cached rules first; any other index merges into the existing set.
     */
    private void respondAttendanceRuleData(ReadBuffer rb) {
        int isSuccess = rb.readShort();
        if (isSuccess != 0) {
            Logger2.error("attendance~", "NsAttendance(respondAttendanceRuleData) result error: " + isSuccess);
        } else {
            int enterpriseId = rb.readInt();
            int index = rb.readInt();
            boolean newRule = index == 0;
            int size = rb.readShort();
            Logger2.wtf("attendance~", "NsAttendance(respondAttendanceRuleData) : num=" + size);
            AttendanceBackground attendanceBackground = m_service.getObjectManager().getBgI();
            AttendanceRuleManager ruleManager = attendanceBackground.getOrCreateGroup(enterpriseId);
            if (newRule) {
                ruleManager.clearRuleData();
            }
            for (int i = 0; i < size; ++i) {
                int ruleId = rb.readInt();
                // Existing rules are reused, and the member, department and manager entries below
                // are appended to the lists they already hold; nothing here empties those lists
                // first.
                AttendanceRuleData ruleData = ruleManager.getRuleData(ruleId);
                if (ruleData == null) {
                    ruleData = new AttendanceRuleData(ruleId);
                    ruleManager.addRuleData(ruleData);
                }
                String ruleStr = rb.readUtf8String();
                Logger2.wtf("attendance~", "NsAttendance(respondAttendanceRuleData) : " + ruleStr);

                ruleData.setRuleDataJsonStrWithoutUser(ruleStr);
                ruleData.setCreatorId(rb.readInt());
                int memberHashKeySize = rb.readShort();
                int memberId;
                for (int j = 0; j < memberHashKeySize; ++j) {
                    memberId = rb.readInt();
                    // Member ids become hash keys whose first part is 99 for the logged-in user
                    // and 0 for anyone else; packBody later splits such keys with parseHashKeyInto
                    // and writes slot 1.
                    ruleData.getMemberList().add(BaseChatObject.makeHashKey(
                            memberId == m_service.getMsgKeyHolder().userId ? 99 : 0,
                            memberId));
                }
                int departmentIdSize = rb.readShort();
                for (int j = 0; j < departmentIdSize; ++j) {
                    ruleData.getDepartmentList().add(rb.readInt());
                }
                int managerIdSize = rb.readShort();
                for (int j = 0; j < managerIdSize; ++j) {
                    memberId = rb.readInt();
                    // Managers go through addManager rather than direct list access, with the same
                    // 99-or-0 key rule.
                    ruleData.addManager(BaseChatObject.makeHashKey(
                            memberId == m_service.getMsgKeyHolder().userId ? 99 : 0,
                            memberId));
                }
            }

            // The reply's index is passed to sendRules with false, whereas respondAddOrModifyRule
            // calls sendRules(0, true).
            ruleManager.sendRules(index, false);
        }
    }

    /**
     * Posts sub-command 18 with the result, enterpriseId and ruleId for every result; no cache
     * entry is changed here.
     */
    private void respondDeleteRule(ReadBuffer rb) {
        int isSuccess = rb.readShort();
        int enterpriseId = rb.readInt();
        int ruleId = rb.readInt();

        Logger2.wtf("attendance~", "NsAttendance(respondDeleteRule) : result=" + isSuccess + " ruleId=" + ruleId);

        AttendancePM attendancePM = AttendancePM.createWithSubCmd(18);
        attendancePM.setResultCode(isSuccess);
        attendancePM.setParam15(enterpriseId);
        attendancePM.setParam42(ruleId);
        m_service.postProcessMessage(attendancePM);
    }

    /**
     * All five fields are read before the result is checked. On success the appeal status, the
     * record's sortOrder and both appeal lists are updated, and each cache lookup that can return
     * null is checked before use.
     */
    private void respondDealAppeals(ReadBuffer rb) {
        int isSuccess = rb.readShort();
        int enterpriseId = rb.readInt();
        int appealId = rb.readInt();
        byte dealType = rb.readByte();
        int recordId = rb.readInt();
        Logger2.info("attendance~", "NsAttendance(respondDealAppeals) : " + isSuccess);

        AttendanceBackground attendanceBackground = m_service.getObjectManager().getBgI();
        AttendanceRuleManager ruleManager = attendanceBackground.getGroup(enterpriseId);
        AttendanceDayData appealsData = attendanceBackground.getAppeal(appealId);

        // dealType 3 is passed as the agree flag, matching the byte dealAppeals sends for
        // agreement.
        AttendancePM attendancePM = AttendancePM.createDisgroup(enterpriseId, appealId, dealType == 3);
        attendancePM.setResultCode(isSuccess);

        switch (isSuccess) {
            case 59958:
                attendancePM.setResultHint(m_service.getStringResource(R.string.this_appeals_have_done));
                break;
            case 59950:
                attendancePM.setResultHint(m_service.getStringResource(R.string.no_limit_appeal_this_appeals));
                break;
            case 0:
                attendancePM.setResultHint(m_service.getStringResource(R.string.deal_success));
                if (appealsData != null) {
                    // The echoed dealType becomes the appeal's status through setDay and, below,
                    // the record's sortOrder.
                    appealsData.setDay(dealType);
                    AttendancePM.sendFgAttendanceAppealsDetail(appealsData);
                }

                AttendancePlaceData attendancePlaceData = attendanceBackground.getRecord(recordId);
                if (attendancePlaceData != null) {
                    attendancePlaceData.setSortOrder(dealType);
                    attendanceBackground.refreshAttendanceRecordDetail(recordId);
                }

                if (ruleManager != null) {
                    // markIdDone runs before the two refreshes, and it and both refreshes are
                    // skipped when the enterprise has no cached group.
                    ruleManager.markIdDone(appealId);
                    // refresh both appeal lists
                    attendanceBackground.refreshProcessAppealsList(enterpriseId, true);
                    attendanceBackground.refreshProcessAppealsList(enterpriseId, false);
                }
                break;
            default:
                break;
        }

        m_service.postProcessMessage(attendancePM);
    }

    /**
     * On result 0 with a cached appeal, its status becomes 2 and the detail is re-sent; a
     * createState message with the result code is posted for every result.
     */
    private void respondCancelAppeals(ReadBuffer rb) {
        int isSuccess = rb.readShort();
        int enterpriseId = rb.readInt();
        int appealId = rb.readInt();
        Logger2.info("attendance~", "NsAttendance(respondCancelAppeals) : " + isSuccess);

        AttendanceDayData appealsData = m_service.getObjectManager().getBgI().getAppeal(appealId);
        if (isSuccess == 0 && appealsData != null) {
            appealsData.setDay(2);
            AttendancePM.sendFgAttendanceAppealsDetail(appealsData);
        }

        AttendancePM attendancePM = AttendancePM.createState(enterpriseId, appealId);
        attendancePM.setResultCode(isSuccess);
        m_service.postProcessMessage(attendancePM);
    }

    /**
     * Reply to IS_IN_RULE: member ids go into indexed param 50 and department ids into param 51,
     * with their counts in params 48 and 49; sub-command 23 is posted for every result with the
     * second int in param 42.
     */
    private void respondRecordIds(ReadBuffer rb) {
        int isSuccess = rb.readShort();
        int enterpriseId = rb.readInt();
        int userId = rb.readInt();
        AttendancePM attendancePM = AttendancePM.createWithSubCmd(23);
        int attendancePeopleSize = rb.readShort();
        for (int i = 0; i < attendancePeopleSize; i++) {
            attendancePM.setIndexedParam50(i, rb.readInt());
        }
        attendancePM.setParam48(attendancePeopleSize);
        int attendanceDepartmentSize = rb.readShort();
        for (int i = 0; i < attendanceDepartmentSize; i++) {
            attendancePM.setIndexedParam51(i, rb.readInt());
        }
        attendancePM.setParam49(attendanceDepartmentSize);
        attendancePM.setResultCode(isSuccess);
        attendancePM.setParam15(enterpriseId);
        attendancePM.setParam42(userId);
        m_service.postProcessMessage(attendancePM);
    }

    /**
     * Reply to SET_ATTENDANCE_TIME: only the result and enterpriseId are read, and they are posted
     * as sub-command 22.
     */
    private void respondIsInRule(ReadBuffer rb) {
        int isSuccess = rb.readShort();
        int enterpriseId = rb.readInt();
        AttendancePM attendancePM = AttendancePM.createWithSubCmd(22);
        attendancePM.setParam15(enterpriseId);
        attendancePM.setResultCode(isSuccess);
        m_service.postProcessMessage(attendancePM);
    }

    /**
     * Reverses the scaling in setAttendanceTime, so 30600 and 64800 are posted as 510 and 1080;
     * integer division drops remainders, so 30659 also becomes 510.
     */
    private void respondTimeRange(ReadBuffer rb) {
        int isSuccess = rb.readShort();
        int enterpriseId = rb.readInt();
        int start = rb.readInt();
        int end = rb.readInt();
        AttendancePM attendancePM = AttendancePM.createWithSubCmd(21);
        attendancePM.setResultCode(isSuccess);
        attendancePM.setParam15(enterpriseId);
        attendancePM.setParam46(start / 60);
        attendancePM.setParam47(end / 60);
        m_service.postProcessMessage(attendancePM);
    }

    /**
     * On success stores two flags in the enterprise's rule manager and notifies the foreground
     * with false as the second argument; failures are only logged.
     */
    private void respondIsAdmin(ReadBuffer rb) {
        int isSuccess = rb.readShort();
        if (isSuccess != 0) {
            Logger2.error("attendance~", "NsAttendance(respondIsAttendanceGroupAdmit) result error: " + isSuccess);
        } else {
            int enterpriseId = rb.readInt();
            // Each flag is true when its byte is 0 and false otherwise; bytes 0 and 1 give on-duty
            // true and off-duty false.
            boolean isSuperAdmitOnTime = rb.readByte() == 0;
            boolean isSuperNotOnTime = rb.readByte() == 0;
            Logger2.info("attendance~", "NsAttendance(respondIsAttendanceGroupAdmit) : " +
                    enterpriseId + " , " + isSuperAdmitOnTime + " , " + isSuperNotOnTime);
            AttendanceBackground attendanceBackground = m_service.getObjectManager().getBgI();
            AttendanceRuleManager ruleManager = attendanceBackground.getOrCreateGroup(enterpriseId);
            ruleManager.setOnDutyFlag(isSuperAdmitOnTime);
            ruleManager.setOffDutyFlag(isSuperNotOnTime);

            attendanceBackground.notifyFGIsAdmitOfAttendanceGroup(enterpriseId, false);
        }
    }

    /**
     * Posts only on result 0; isSuper is true when its byte equals 1, and the second int is the
     * value sent as checkType.
     */
    private void respondQueryLocalImageLimit(ReadBuffer rb) {
        int success = rb.readShort();
        int enterpriseId = rb.readInt();
        int appealId = rb.readInt();
        boolean isSuper = rb.readByte() == 1;
        Logger2.info("attendance~", "NsAttendance(respondQuerySelectLocalImageLimit) : " + success + " , " + enterpriseId + " , " + isSuper);
        if (success == 0) {
            AttendancePM attendancePM = AttendancePM.createLoginSetting(enterpriseId, appealId);
            attendancePM.setFlag44(isSuper);
            m_service.postProcessMessage(attendancePM);
        }
    }

    /**
     * On success posts createRegisterInc for the enterprise with the returned int as recorded
     * param 20; failures are only logged.
     */
    private void respondStartTimeOneDay(ReadBuffer rb) {
        int isSuccess = rb.readShort();
        if (isSuccess != 0) {
            Logger2.error("attendance~", "NsAttendance(respondGetStartTimeOneDay) result error: " + isSuccess);
        } else {
            int enterpriseId = rb.readInt();
            int registerTime = rb.readInt();
            AttendancePM attendancePM = AttendancePM.createRegisterInc(enterpriseId);
            attendancePM.setRecordedParam20(registerTime);
            m_service.postProcessMessage(attendancePM);
        }
    }

    /**
     * The range is read before the result, so every reply carries it. On success the first string
     * read fills invalidIds and the second fills validIds, and both lists update the rule checker
     * for that range before it sends the refresh hint.
     */
    private void respondRecordStatusHint(ReadBuffer rb) {
        int isSuccess = rb.readShort();
        int enterpriseId = rb.readInt();
        int startTimestamp = rb.readInt();
        int endTimestamp = rb.readInt();
        if (isSuccess != 0) {
            Logger2.error("attendance~", "NsAttendance(respondAttendanceRecordStatusHint):" + isSuccess);
        } else {
            String appeals = rb.readUtf8String();
            String expected = rb.readUtf8String();
            Logger2.wtf("attendance~", "NsAttendance(respondAttendanceRecordStatusHint) : " + expected + " - " + appeals);

            ArrayList<Integer> validIds = new ArrayList<>();
            AttendanceRefreshHelper.parseDateIds(expected, validIds);

            ArrayList<Integer> invalidIds = new ArrayList<>();
            AttendanceRefreshHelper.parseDateIds(appeals, invalidIds);

            AttendanceRuleManager ruleManager = m_service
                    .getObjectManager()
                    .getBgI()
                    .getOrCreateGroup(enterpriseId);

            // The checker comes from the enterprise's rule manager, so updateRange must run before
            // sendRefreshHint for the hint to reflect this reply.
            AttendanceRefreshHelper refreshHelper = ruleManager.getRuleChecker();
            refreshHelper.updateRange(startTimestamp, endTimestamp, validIds, invalidIds);
            refreshHelper.sendRefreshHint(enterpriseId, startTimestamp, endTimestamp);
        }
    }

    /**
     * Result 0 reads latitude, longitude and place text; 59943 keeps the defaults 0, 0 and null
     * and still reaches the rule manager; any other code returns after logging.
     */
    private void respondSimpleRuleData(ReadBuffer readBuffer) {
        String placeInfo = null;
        int isSuccess = readBuffer.readShort();
        int enterpriseId = readBuffer.readInt();
        int longitude = 0;
        int latitude = 0;
        switch (isSuccess) {
            case 0:
                latitude = readBuffer.readInt();
                longitude = readBuffer.readInt();
                placeInfo = readBuffer.readUtf8String();
                Logger2.wtf("attendance~", "NsAttendance,respondGetSimpleRuleData,place info: " + " , " + placeInfo);
                break;
            case 59943:
                break;
            default:
                Logger2.error("attendance~", "NsAttendance(respondGetSimpleRuleData): " + isSuccess + " , " + enterpriseId);
                return;
        }

        Logger2.info("attendance~", "NsAttendance(respondGetSimpleRuleData) : " + isSuccess + " , "
                + enterpriseId + " , " + latitude + " , " + longitude);
        AttendanceBackground attendanceBackground = m_service.getObjectManager().getBgI();
        AttendanceRuleManager ruleManager = attendanceBackground.getOrCreateGroup(enterpriseId);
        // For both kept results setLocation and then trySendLocation run, so a 59943 reply passes
        // 0, 0 and null.
        ruleManager.setLocation(latitude, longitude, placeInfo);
        ruleManager.trySendLocation();
    }
}
