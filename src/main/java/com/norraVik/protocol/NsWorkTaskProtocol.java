/*
 * Builds the request bodies and parses the replies for the work-calendar task operations of
 * protocol 2051: creating, listing, fetching, deleting and modifying tasks, plus task records,
 * member reminders, calendar settings, the WangPan parameters and date hints. A static send method
 * stores its arguments in fields and calls sendWithSub, and packBody then writes those fields in
 * the layout of that sub-command. onRespond reads the sub-command byte of a reply and passes the
 * rest of the buffer to one handler. Each handler updates the background work-task data, rolls
 * back local edits when a modification fails, or posts ChatCommand messages to the service. Times
 * go through convertToGmt8 before they are written and through convertFromGmt8 after they are
 * read.
 */
package com.norraVik.protocol;

import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.core.CoService;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TimeUtil;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.AttachData;
import com.norraVik.objects.workcalendar.EnterpriseWorkTaskData;
import com.norraVik.objects.workcalendar.TaskDateHint;
import com.norraVik.objects.workcalendar.WorkTask;
import com.norraVik.objmgr.background.WorkTaskBackground;
import com.norraVik.processPM.ChatCommand;
import com.norraVik.viewData.WorkTaskRecordViewData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves every sub-command of protocol 2051. Each send method stores its arguments in
 * instance fields, and packBody and the respond handlers read those same fields back. A reply is
 * therefore handled with whatever the latest send stored, even if another send of this class ran
 * before the reply came.
 */
public class NsWorkTaskProtocol extends MultiSubProtocol {

	// =========================================================
	// Constructor
	// =========================================================
	public NsWorkTaskProtocol(CoService service) {
		// The id 2051 must match the one getInstance looks up; otherwise the cast in getInstance
		// fails or returns a different protocol.
		super(2051, service);
	}

	/**
	 * Fetches the handler registered under 2051 from the service singleton. Every send method goes
	 * through here, so all of them write their arguments onto this one object.
	 */
	private static NsWorkTaskProtocol getInstance() {
		return (NsWorkTaskProtocol)CoService.getInstance().getProtocolHandler().getCCProtocol(2051);
	}
	// =========================================================
	// Send Function
	// =========================================================
	private int recordType = 0;     // 日志类型 

	/**
	 * The caller must pass a non-null workTask, because the log line calls getTaskName on it
	 * before packBody runs its null check. respondCreateWorkTask later writes the server-assigned
	 * id into this same WorkTask object.
	 */
	public static void sendNsCreateWorkTask(int digitId, WorkTask workTask) {
		NsWorkTaskProtocol function = NsWorkTaskProtocol.getInstance();

		function.digitId = digitId;
		function.workTask = workTask;

		Logger2.wtf("workCalendar~", "NsWorkTaskFunction(sendNsCreateWorkTask) : " + workTask.getTaskName());
		function.sendWithSub(TASK_CREATE);
	}
	
	/**
	 * The enterprise id is stored in pageNum and the type argument in pageSize. packBody passes
	 * pageSize to getStartOfDay and getEndOfDay, so the query covers one day. respondTaskListQuery
	 * uses the same pair to pick the cached list it fills and to key its refresh notice.
	 */
	public static void sendNsGetTaskList(int digitId, int enterpriseId, int type) {
		NsWorkTaskProtocol function = NsWorkTaskProtocol.getInstance();
		
		function.digitId = digitId;
		function.pageNum = enterpriseId;
		function.pageSize = type;

		Logger2.wtf("workCalendar~", "NsWorkTaskFunction(sendNsGetTaskList) : " + enterpriseId + "," + type);
		function.sendWithSub(TASK_LIST_QUERY);
	}

	/**
	 * respondTaskDetail writes the parsed fields into this same WorkTask object. The caller's
	 * instance is therefore updated in place, and no new task is created.
	 */
	public static void sendNsGetTaskDetail(int digitId, WorkTask workTask) {
		NsWorkTaskProtocol function = NsWorkTaskProtocol.getInstance();

		function.digitId = digitId;
		function.workTask = workTask;

		Logger2.wtf("workCalendar~", "NsWorkTaskFunction(sendNsGetTaskDetail) : " + workTask.getTaskId());
		function.sendWithSub(TASK_DETAIL);
	}
	
	/**
	 * The count is kept only in pageSize, and the record reply echoes it into its ChatCommand. The
	 * page size written to the body depends on recordType instead: 20 when it is 1, otherwise 10.
	 */
	public static void sendNsQueryTaskRecord(int digitId, int count, int type, WorkTask workTask) {
		NsWorkTaskProtocol function = NsWorkTaskProtocol.getInstance();

		function.digitId = digitId;
		function.workTask = workTask;
		function.pageSize = count;
		function.recordType = type;
		
		function.sendWithSub(TASK_RECORD_QUERY);
	}
	
	// 删除日程.
	public static void sendNsDeleteWorkTask(int digitId, String deleteType, WorkTask workTask) {
		// deleteType is carried in content and becomes the last string of the delete body. The
		// repeat mode and task id are taken from workTask.
		NsWorkTaskProtocol function = NsWorkTaskProtocol.getInstance();

		function.digitId = digitId;
		function.workTask = workTask;
		function.content = deleteType;

		function.sendWithSub(TASK_DELETE);
		Logger2.wtf("workCalendar~", "NsWorkTaskFunction(sendNsDeleteWorkTask) : ");
	}
	
	/**
	 * The target ids are encoded once with buildMembersStr into secondaryValue. packBody writes
	 * that string for TASK_REMIND_MEMBERS.
	 */
	public static void sendNsRemindMembers(int digitId, ConcurrentObjectList<Integer> targets, WorkTask workTask) {
		NsWorkTaskProtocol function = NsWorkTaskProtocol.getInstance();

		function.digitId = digitId;
		function.workTask = workTask;
		function.secondaryValue = WorkTaskRecordViewData.buildMembersStr(targets);
		function.sendWithSub(TASK_REMIND_MEMBERS);
		
		Logger2.wtf("workCalendar~", "NsWorkTaskFunction(sendNsRemindMembers) : " + function.secondaryValue);
	}
	
	public static void sendNsGetWorkCalendarSettings() {
		// Sets no fields, because the TASK_SETTING_SEARCH body is empty.
		NsWorkTaskProtocol function = NsWorkTaskProtocol.getInstance();
		function.sendWithSub(TASK_SETTING_SEARCH);
		Logger2.wtf("workCalendar~", "NsWorkTaskFunction(sendNsGetWorkCalendarSettings) : ");
	}
	
	public static void sendNsModifyWorkCalendarSettings(String settings) {
		NsWorkTaskProtocol function = NsWorkTaskProtocol.getInstance();
		// The settings text is kept in secondaryValue. On success, respondModifySetting parses
		// this same string as a JSONObject into the local calendar setting, so anything that is
		// not JSON text is only logged there.
		function.secondaryValue = settings;
		
		function.sendWithSub(TASK_SETTING_MODIFY);
		Logger2.wtf("workCalendar~", "NsWorkTaskFunction(sendNsModifyWorkCalendarSettings) : " + settings);
	}
	
	// 修改日程标题或内容 
	// modifyType true:修改标题 false:修改内容.
	public static void sendNsModifyWorkTaskTitleOrContent(int digitId, String content, boolean modifyType, String reason, WorkTask workTask) {
		NsWorkTaskProtocol function = NsWorkTaskProtocol.getInstance();

		function.digitId = digitId;
		// true selects TASK_MODIFY_TITLE (2) and false selects TASK_MODIFY_CONTENT (3). This byte
		// also tells respondModifyTask which field to reset if the server rejects the change.
		function.modifyType = modifyType ? TASK_MODIFY_TITLE : TASK_MODIFY_CONTENT;
		function.workTask = workTask;
		function.primaryValue = content;
        // primaryValue holds the new text and secondaryValue holds the task's current name or
        // description. Both are written into the TASK_MODIFY body, followed by the reason kept in
        // content.
        function.secondaryValue = modifyType ? workTask.getTaskName() : workTask.getTaskDesc();
        function.content = reason;
		
		function.sendWithSub(TASK_MODIFY);
		
		Logger2.wtf("workCalendar~", "NsWorkTaskFunction(sendNsModifyWorkTaskTitleOrContent) : " + modifyType);
	}
	
	// 修改日程状态.
	public static void sendNsModifyWorkTaskState(int digitId, int state, boolean flag, WorkTask workTask) {
		NsWorkTaskProtocol function = NsWorkTaskProtocol.getInstance();
		function.digitId = digitId;
		function.modifyType = TASK_MODIFY_STATE;
		function.workTask = workTask;
		// The raw state and flag are kept so that a failed reply can call updateHandledDate with
		// them for the logged-in user.
		function.taskState = state;
		function.stateFlag = flag;

		int hourMinute = TimeUtil.convertToGmt8(state);
		// When checkMode is 0 and the flag is set, the time part is sent as 0 instead of the
		// converted state.
		boolean isWorkTaskDate = workTask.getCheckMode() == 0;
		if (isWorkTaskDate && flag) {
			hourMinute = 0;
		}
		int flagInt = flag ? 1 : 0;

		// The second string is built with the opposite flag. For example, flag true gives
		// primaryValue from (hourMinute, 1) and secondaryValue from (hourMinute, 0).
		function.primaryValue = WorkTaskRecordViewData.buildStateModifyStr(hourMinute, flagInt);
		function.secondaryValue = WorkTaskRecordViewData.buildStateModifyStr(hourMinute, flagInt == 1 ? 0 : 1);
		function.content = "";
		
		function.sendWithSub(TASK_MODIFY);

		Logger2.wtf("workCalendar~", "NsWorkTaskFunction(sendNsModifyWorkTaskState) : " + function.primaryValue + " , " + function.secondaryValue);
	}
	
	// 修改日程优先级.
	public static void sendNsModifyWorkTaskPriority(int digitId, int priority, WorkTask workTask) {
		NsWorkTaskProtocol function = NsWorkTaskProtocol.getInstance();

		function.digitId = digitId;
		function.modifyType = TASK_MODIFY_PRIORITY;
		function.workTask = workTask;
		function.priority = priority;
		// The new priority travels as decimal text. The previous value comes from getLastUpdate,
		// which the list and detail parsers fill from the JSON "order" field.
		function.primaryValue = String.valueOf(priority);
		function.secondaryValue = String.valueOf(workTask.getLastUpdate());
        function.content = "";

		function.sendWithSub(TASK_MODIFY);

		Logger2.wtf("workCalendar~", "NsWorkTaskFunction(sendNsModifyWorkTaskPriority) : ");
	}

	// 修改日程执行时间或循环时间. 
	public static void sendNsModifyWorkTaskTimeOrRepeatTime(int digitId, int startTime, int endTime, int repeatTimeType, ConcurrentObjectList<Integer> repeatTimes, WorkTask workTask) {
		NsWorkTaskProtocol function = NsWorkTaskProtocol.getInstance();

		function.digitId = digitId;
		function.modifyType = TASK_MODIFY_TIME;
		function.workTask = workTask;
		// The raw start, end, repeat type and repeat list are kept so that a failed modify can
		// restore them onto workTask. The repeat list is stored in memberIds.
		function.startTime = startTime;
		function.endTime = endTime;
		function.repeatType = repeatTimeType;
		function.memberIds = repeatTimes;
		
		int hourMinuteStart = TimeUtil.convertToGmt8(startTime);
		int hourMinuteEnd = TimeUtil.convertToGmt8(endTime);
		
		// The new schedule is encoded from the converted start and end, the repeat type and the
		// repeat list. The next lines encode the task's current schedule the same way for
		// secondaryValue.
		function.primaryValue = WorkTaskRecordViewData.buildModifyStr(hourMinuteStart, hourMinuteEnd, repeatTimeType, repeatTimes);

        hourMinuteStart = TimeUtil.convertToGmt8(workTask.getStartDateValue());
        hourMinuteEnd = TimeUtil.convertToGmt8(workTask.getEndDate());
        
        function.secondaryValue = WorkTaskRecordViewData.buildModifyStr(hourMinuteStart, hourMinuteEnd, workTask.getCheckMode(), workTask.getExcludeDates());
		function.content = "";
		
		function.sendWithSub(TASK_MODIFY);

		Logger2.wtf("workCalendar~", "NsWorkTaskFunction(sendNsModifyWorkTaskTimeOrRepeatTime) : " + function.primaryValue + " , " + function.secondaryValue);
	}
	
	// 修改日程参与人.
	public static void sendNsModifyWorkTaskMembers(int digitId, ConcurrentObjectList<Integer> memberIds, WorkTask workTask) {
		NsWorkTaskProtocol function = NsWorkTaskProtocol.getInstance();

		function.digitId = digitId;
		function.modifyType = TASK_MODIFY_MEMBERS;
		function.workTask = workTask;
		function.memberIds = memberIds;

		// The new member list goes in primaryValue and the task's current members, taken from
		// getValidDates, go in secondaryValue.
		function.primaryValue = WorkTaskRecordViewData.buildMembersStr(memberIds);
        function.secondaryValue = WorkTaskRecordViewData.buildMembersStr(workTask.getValidDates());
        function.content = "";
		
		function.sendWithSub(TASK_MODIFY);
		
		Logger2.wtf("workCalendar~", "NsWorkTaskFunction(sendNsModifyWorkTaskMembers) : " + function.primaryValue + " , " + function.secondaryValue);
	}
	
	// 新增附件.
	public static void sendNsModifyWorkTaskAddAttach(int digitId, HashList<Integer,AttachData> attachMap, WorkTask workTask) {
		NsWorkTaskProtocol function = NsWorkTaskProtocol.getInstance();
		function.digitId = digitId;
		function.modifyType = TASK_MODIFY_ADD_ATTACH;
		function.workTask = workTask;
		function.attachMap = attachMap;
		
		// When attachments are added, the new set is JSON in primaryValue and the other side is
		// the empty array "[]". The delete-attachment send below mirrors this layout.
		function.primaryValue = WorkTask.attachmentsToJson(attachMap);
		function.secondaryValue = "[]";
        function.content = "";
		
		function.sendWithSub(TASK_MODIFY);
	}
	// 删除附件.
	public static void sendNsModifyWorkTaskDelAttach(int digitId, HashList<Integer,AttachData> attachMap, WorkTask workTask) {
        NsWorkTaskProtocol function = NsWorkTaskProtocol.getInstance();
        function.digitId = digitId;
        function.modifyType = TASK_MODIFY_DEL_ATTACH;
        function.workTask = workTask;
        function.attachMap = attachMap;
        
        // When attachments are removed, the sides are swapped: "[]" is primaryValue and the
        // removed set is secondaryValue.
        function.primaryValue = "[]";
        function.secondaryValue = WorkTask.attachmentsToJson(attachMap);
        function.content = "";
        
        function.sendWithSub(TASK_MODIFY);
	}
	
	// 删除单个附件.
	public static void sendNsDeleteAttach(int digitId, AttachData attach) {
        // respondModifyTask also calls this method once for each attachment when an add-attachment
        // modify fails. Each call overwrites attach and digitId before it sends.
        NsWorkTaskProtocol function = NsWorkTaskProtocol.getInstance();
        function.digitId = digitId;
        function.attach = attach;
        
        function.sendWithSub(TASK_DELETE_ATTACH);
        Logger2.wtf("workCalendar~", "NsWorkTaskFunction(sendNsDeleteAttach) : " + attach);
	}
	
	public static void sendNsGetWangPanParameter(int digitId) {
        NsWorkTaskProtocol function = NsWorkTaskProtocol.getInstance();
        function.digitId = digitId;
        
        // Two requests go out back to back. Both bodies contain only digitId, so the second send
        // changes nothing the first relies on. Their replies are handled separately by
        // respondGetWangPanKey and respondGetWangPanUrl.
        function.sendWithSub(TASK_SETTING_WEB_KEY_SEARCH);
        function.sendWithSub(TASK_SETTING_WEB_SITE_SEARCH);
        
        Logger2.wtf("workCalendar~", "NsWorkTaskFunction(sendNsGetWangPanParameter) : ");
	}
	
	// 获取某一段时间内的任务日期详情.
	public static void sendNsGetWorkTaskDateHint(int enterpriseId, int startDate, int endDate) {
		NsWorkTaskProtocol function = NsWorkTaskProtocol.getInstance();
		
		// The enterprise id travels in digitId. startDate and endDate stay on the instance so that
		// the date-hint reply can label its dates with this range.
		function.digitId = enterpriseId;
		function.startDate = startDate;
		function.endDate = endDate;
		
        Logger2.wtf("workCalendar~", "NsWorkTaskFunction(sendNsGetWorkTaskDateHint) : " + TimeUtil.formatTime(startDate, "yyyy-MM-dd HH:mm:ss") + " , " + TimeUtil.formatTime(endDate, "yyyy-MM-dd HH:mm:ss"));

        function.sendWithSub(TASK_DATE_HINT);
	}
	
	/**
	 * pageNum and pageSize hold the list-query key from sendNsGetTaskList. startDate and endDate
	 * hold the date-hint range. Later replies read all four.
	 */
	private int pageNum;
	private int pageSize;
	private int startDate;
	private int endDate;

	/**
	 * Writes the fields stored by the latest send in the layout of subCommand. It returns false
	 * only when the task or attachment that sub-command needs is null. Any other sub-command,
	 * including an unknown one, returns true, and an unknown one gets an empty body.
	 */
	@Override
	public boolean packBody(int subCommand, WriteBuffer body) {
		switch (subCommand) {
		case TASK_CREATE:
			if (this.workTask == null) {
				Logger2.wtf("workCalendar~", "NsWorkTaskFunction(onSend, TASK_CREATE, the creating task is null");
				return false;
			}
			body.writeInt(this.digitId);
			body.writeUtf8String(this.workTask.getTaskName());
			// The remind count, check mode and last-update value are narrowed to one byte each, so
			// values outside -128..127 wrap. The list parser reads them back from "calendartype",
			// "repeattype" and "order".
			body.writeByte((byte)this.workTask.getRemindCount());
			body.writeByte((byte)this.workTask.getCheckMode());
			// Combines the check mode and the excluded dates into one repeat string. The replies
			// split it back with parseRepeatDates.
			body.writeUtf8String(WorkTask.formatRepeatDates(this.workTask.getCheckMode(), this.workTask.getExcludeDates()));
			body.writeUtf8String(this.workTask.getTaskDesc());
			body.writeUtf8String(WorkTask.attachmentsToJson(this.workTask.getAttachments()));
			body.writeByte((byte)this.workTask.getLastUpdate());
			body.writeUtf8String(WorkTaskRecordViewData.buildMembersStr(this.workTask.getValidDates()));          // 企业员住那个ID
			body.writeInt(TimeUtil.convertToGmt8(this.workTask.getStartDateValue()));
			body.writeInt(TimeUtil.convertToGmt8(this.workTask.getEndDate()));
			break;
		case TASK_DELETE:
			if (this.workTask == null) {
				Logger2.wtf("workCalendar~", "NsWorkTaskFunction, TASK_DELETE, the task is null");
				return false;
			}
			body.writeInt(this.digitId);
			// The list parser stores "createdigitid" in repeatMode, so this int, and the matching
			// one in the other task bodies, carries the creator's digit id.
			body.writeInt(this.workTask.getRepeatMode());
			body.writeInt(this.workTask.getTaskId());
			body.writeUtf8String(this.content);
			break;
		case TASK_LIST_QUERY:
			body.writeInt(this.digitId);
			body.writeInt(this.pageNum);
			// pageSize is used as a time here. It is widened to the start and end of its day, and
			// each bound goes through convertToGmt8. Two zero ints follow.
			body.writeInt(TimeUtil.convertToGmt8(TimeUtil.getStartOfDay(this.pageSize))); 
			body.writeInt(TimeUtil.convertToGmt8(TimeUtil.getEndOfDay(this.pageSize)));  
			body.writeInt(0);     
			body.writeInt(0);       
			break;
		case TASK_DETAIL:
			// Unlike the other task sub-commands, this case does not check workTask for null, so a
			// detail send must always carry a task.
			body.writeInt(this.digitId);
			body.writeInt(this.workTask.getRepeatMode());
			body.writeInt(this.workTask.getTaskId());
			body.writeInt(0);
			break;
		case TASK_MODIFY:
			if (this.workTask == null) {
				Logger2.wtf("workCalendar~", "NsWorkTaskFunction, TASK_MODIFY, the task is null");
				return false;
			}
			body.writeInt(this.digitId);
			body.writeInt(this.workTask.getRepeatMode());
			body.writeInt(this.workTask.getTaskId());
			// modifyType is narrowed to one byte. Its values (2 to 11) come from the TASK_MODIFY_*
			// constants, not from the sub-command ids.
			body.writeByte((byte)this.modifyType);
			body.writeUtf8String(this.primaryValue);
			body.writeUtf8String(this.secondaryValue);
			// Whatever kind of change is sent, the body ends with the task's current members,
			// converted start and end, reason text and task name.
			body.writeUtf8String(WorkTaskRecordViewData.buildMembersStr(this.workTask.getValidDates()));
			body.writeInt(TimeUtil.convertToGmt8(this.workTask.getStartDateValue()));
			body.writeInt(TimeUtil.convertToGmt8(this.workTask.getEndDate()));
			body.writeUtf8String(this.content);
			body.writeUtf8String(this.workTask.getTaskName());
			break;
		case TASK_RECORD_QUERY:
		    if (this.workTask == null) {
		        Logger2.wtf("workCalendar~", "NsWorkTaskFunction, TASK_RECORD_QUERY, the task is null");
		        return false;
		    }
		    body.writeInt(this.digitId);
		    body.writeInt(this.workTask.getRepeatMode());
            body.writeInt(this.workTask.getTaskId());
		    // A recordType of 1 asks for 20 records and any other value asks for 10. The count
		    // passed to the send method is not written.
		    body.writeInt(this.recordType == 1 ? 20 : 10);
			body.writeInt(this.recordType);
			break;
		case TASK_REMIND_MEMBERS:
			if (this.workTask == null) {
				Logger2.wtf("workCalendar~", "NsWorkTaskFunction, TASK_REMIND_MEMBERS, the task is null");
				return false;
			}
			body.writeInt(this.digitId);
			body.writeInt(this.workTask.getRepeatMode());
			body.writeInt(this.workTask.getTaskId());
			body.writeUtf8String(this.secondaryValue);
			// Sends the start of the current day, based on getElapsedSeconds, passed through
			// convertToGmt8.
			body.writeInt(TimeUtil.convertToGmt8(TimeUtil.getStartOfDay(TimeUtil.getElapsedSeconds())));
			body.writeUtf8String(this.workTask.getTaskName());
			break;
		case TASK_SETTING_SEARCH:
		    break;
		case TASK_SETTING_WEB_KEY_SEARCH:
		// The key and URL requests share one body that holds only the enterprise digit id.
		case TASK_SETTING_WEB_SITE_SEARCH:
			body.writeInt(this.digitId);
			break;
		case TASK_SETTING_MODIFY:
			body.writeUtf8String(this.secondaryValue);
			break;
		case TASK_DELETE_ATTACH:
			if (this.attach == null)
				return false;
			
			body.writeInt(this.digitId);
			// A zero int comes before the folder id. The file id and file size are sent as decimal
			// strings, not numbers.
			body.writeInt(0);
			body.writeInt(this.attach.getHDirId());
			body.writeUtf8String(this.attach.getFileName());
			body.writeUtf8String(String.valueOf(this.attach.getFileId()));
			body.writeUtf8String(String.valueOf(this.attach.getFileSize()));
			body.writeInt(this.attach.getCreateTime());
			break;
		case TASK_DATE_HINT:
			body.writeInt(this.digitId);
			body.writeInt(TimeUtil.convertToGmt8(this.startDate));
			body.writeInt(TimeUtil.convertToGmt8(this.endDate));
			// The date-hint body ends with a constant byte of 1.
			body.writeByte((byte)1);
			break;
		default:
			break;
		}

		return true;
	}

	// =========================================================
	// Child Command Define
	// =========================================================
	private static final int TASK_LIST_QUERY = 3; // 获取任务列表.
	/**
	 * These sub-command ids must stay distinct from one another, because packBody and onRespond
	 * both switch on them.
	 */
	private static final int TASK_DETAIL = 4; // 获取单个任务详情.
	private static final int TASK_CREATE = 1; // 创建任务.
	private static final int TASK_DELETE = 2; // 删除任务.
	private static final int TASK_DELETE_ATTACH = 13; // 删除附件.
	private static final int TASK_MODIFY = 5; // 修改任务.
	/**
	 * The TASK_MODIFY_* values fill the modifyType byte inside a TASK_MODIFY body and are separate
	 * from the sub-command ids. Because of this, TASK_MODIFY_MEMBERS can equal TASK_MODIFY (5) and
	 * TASK_MODIFY_ADD_ATTACH can equal TASK_SETTING_WEB_KEY_SEARCH (11) without conflict.
	 */
	private static final int TASK_MODIFY_TITLE = 2; // 修改任务标题.
	private static final int TASK_MODIFY_CONTENT = 3; // 修改任务内容.
	private static final int TASK_MODIFY_STATE = 7; // 修改任务状态.
	private static final int TASK_MODIFY_PRIORITY = 6; // 修改任务优先级.
	private static final int TASK_MODIFY_MEMBERS = 5; // 修改任务执行者.
	private static final int TASK_MODIFY_TIME = 4; // 修改任务执行时间或循环时间
	private static final int TASK_MODIFY_ADD_ATTACH = 11; // 修改任务增加附件.
	private static final int TASK_MODIFY_DEL_ATTACH = 10; // 修改任务删除附件.
	private static final int TASK_RECORD_QUERY = 6; // 查询任务记录
	private static final int TASK_REMIND_MEMBERS = 7; // 提醒参与人
	private static final int TASK_SETTING_SEARCH = 9; // 日程小秘书配置查询.
	private static final int TASK_SETTING_WEB_KEY_SEARCH = 11; // 获取日程小秘书url key
	private static final int TASK_SETTING_WEB_SITE_SEARCH = 14; // 获取日程小秘书url地址
	private static final int TASK_SETTING_MODIFY = 8; // 日程小秘书配置修改.
	private static final int TASK_DATE_HINT = 15; // 获取某一段时间内的日程任务日期时间
	
	
	/**
	 * The state and flag from the latest state modify are kept so that respondModifyTask can call
	 * updateHandledDate with them if the server rejects the change.
	 */
	private int taskState = 0;
	private boolean stateFlag = false;
	/**
	 * Starts at -1 until a send sets it. The settings sends leave whatever value an earlier send
	 * stored.
	 */
	private int digitId = -1;       // 企业数字ID
	private int startTime = 0;
	private int endTime = 0;
	private int repeatType = 0;
	/**
	 * Set only by the modify sends. respondModifyTask reads it to decide which field of workTask
	 * to roll back.
	 */
	private int modifyType = 0;     // 修改日程的类型.
	private int priority = -1;
	/**
	 * Holds either participant ids or repeat dates, depending on which modify send ran last. The
	 * rollback for that modify type reads it back.
	 */
	private ConcurrentObjectList<Integer> memberIds = null;
	private HashList<Integer,AttachData> attachMap = null;
	private AttachData attach = null;
	/**
	 * This is the caller's own task object. The create, detail and failed-modify handlers change
	 * it in place.
	 */
	private WorkTask workTask = null;
	/**
	 * The meaning depends on the sub-command: for modifies these are the new and old encoded
	 * values, for remind and settings secondaryValue is the payload, and content is the delete
	 * type or the modify reason.
	 */
	private String primaryValue = "";
	private String secondaryValue = "";
	private String content = "";

	// =========================================================
	// Respond Function
	// =========================================================
	@Override
	public boolean onRespond(int command, ReadBuffer body) {
		// Every reply starts with the sub-command id as one byte. Each handler then reads its own
		// layout from the same buffer, in order.
		byte childCommand = body.readByte();
		Logger2.wtf("workCalendar~", "NsWorkTaskFunction(onRespond) : subId: " + childCommand);

		switch (childCommand) {
		case TASK_CREATE:
			this.respondCreateWorkTask(body);
			break;
		case TASK_DELETE_ATTACH:
			// A delete-attachment reply is only logged: its one result byte updates no data and
			// posts no message.
			byte result = body.readByte();
			Logger2.info("workCalendar~", "NsWorkTaskFunction(TASK_DELETE_ATTACH): " + result);
			break;
		case TASK_DELETE:
			this.respondDeleteWorkTask(body);
			break;
		case TASK_LIST_QUERY:
			this.respondTaskListQuery(body);
			break;
		case TASK_DETAIL:
			this.respondTaskDetail(body);
			break;
		case TASK_MODIFY:
			this.respondModifyTask(body);
			break;
		case TASK_RECORD_QUERY:
			this.respondQueryTaskRecord(body);
			break;
		case TASK_REMIND_MEMBERS:
			this.respondRemindMember(body);
			break;
		case TASK_SETTING_SEARCH:
			this.respondGetSetting(body);
			break;
		case TASK_SETTING_WEB_KEY_SEARCH:
			this.respondGetWangPanKey(body);
			break;
		case TASK_SETTING_WEB_SITE_SEARCH:
			this.respondGetWangPanUrl(body);
			break;
		case TASK_SETTING_MODIFY:
			this.respondModifySetting(body);
			break;
		case TASK_DATE_HINT:
			this.respondGetTaskDateForSomeTime(body);
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * When the result is 0, a task id follows and is written onto the stored workTask. Any other
	 * result means no id is read. In both cases the raw result code is posted in the page index of
	 * a sub-command-0 ChatCommand.
	 */
	private void respondCreateWorkTask(ReadBuffer body) {
		byte result = body.readByte();
		int taskId = -1;
		if (result == 0) {
			taskId = body.readInt();
			this.workTask.setTaskId(taskId);
		}

		ChatCommand cmd = ChatCommand.newWithSubCmd(0);
		cmd.setPageIndex(result);
		m_service.postProcessMessage(cmd);

		Logger2.info("workCalendar~", "NsWorkTaskFunction(respondCreateWorkTask) : " + result + " , " + taskId);
	}
	
	/**
	 * Posts the raw result byte in the page index of a sub-command-3 ChatCommand and changes no
	 * task data.
	 */
	private void respondDeleteWorkTask(ReadBuffer body) {
		byte result = body.readByte();
		Logger2.info("workCalendar~", "NsWorkTaskFunction(respondDeleteWorkTask), _result:" + result);
		ChatCommand cmd = ChatCommand.newWithSubCmd(3);
		cmd.setPageIndex(result);
		m_service.postProcessMessage(cmd);
	}
	
	/**
	 * Reads the enterprise id and the result first. When the result is 0, a server time int and a
	 * GBK-encoded JSON array of tasks follow.
	 */
	private void respondTaskListQuery(ReadBuffer body) {
		
		int enterpriseId = body.readInt();
		byte result = body.readByte();
		
		if (result == 0) {
		    int serverTime = body.readInt();      // 服务器时间(时间戳)
		    String content = body.readGbkString();    // 结果列表

		    WorkTaskBackground phoneData = m_service.getObjectManager().getBgC();
		    try {
		    	JSONArray jsonArray = new JSONArray(content);
		    	int taskSize = jsonArray.length();
		    	Logger2.info("workCalendar~", "NsWorkTaskFunction(respondTaskListQuery), taskSize: " + taskSize);
		    	// The cached list is chosen with pageNum and pageSize from the latest list send.
		    	// It is cleared first, so tasks missing from this reply drop out of it.
		    	HashList<Integer, WorkTask> taskList = m_service.getObjectManager().getBgC().getEnterpriseData(enterpriseId).getOrCreateTaskList(pageNum, pageSize);
                WorkTask task = null;
                taskList.clear();
                for (int i = 0; i < taskSize; i++) {
                    JSONObject jo = jsonArray.getJSONObject(i);
                    int taskId = jo.optInt("id", -1);
                    // Tasks are looked up by id in the shared background data, so each entry
                    // updates that existing object rather than creating a separate copy.
                    task = phoneData.getWorkTask(taskId);
                    task.setSortKey(enterpriseId);
                    task.setRepeatMode(jo.optInt("createdigitid", 0));          // 以repeatMode表示digitId
                    task.setTaskName(jo.optString("calendartitle", ""));
                    task.setRemindCount(jo.optInt("calendartype", 0));
                    
                    int repeatType = jo.optInt("repeattype", 0);
                    String dateStr = jo.optString("repeattime", "");
                    task.setCheckMode(repeatType);
                    task.setExcludeDates(WorkTask.parseRepeatDates(repeatType, dateStr));
                    
                    task.setLastUpdate(jo.optInt("order", 0));
                    task.setStatus(jo.optInt("createtime", 0));             // 创建时间
                    // The start and end times arrive in GMT+8 form and are converted back with
                    // convertFromGmt8 before they are stored.
                    task.setStartDate(TimeUtil.convertFromGmt8(jo.optInt("starttime", 0)));
                    task.setEndDate(TimeUtil.convertFromGmt8(jo.optInt("endtime", 0)));
                    
                    dateStr = jo.optString("members", "");
                    int loginUserId = m_service.getMsgKeyHolder().userId;
                    // Parses the "members" text into the task's getValidDates list, passing the
                    // creator id held in repeatMode and the logged-in user's id.
                    WorkTaskRecordViewData.parseMembers(dateStr, task.getRepeatMode(), loginUserId, task.getValidDates());
                    
                    dateStr = jo.optString("handleddates", "");
                    // Handled dates are interpreted relative to the server time read above. An
                    // "iscooperate" value of 1 marks the task finished.
                    task.setHandledDatesByString(serverTime, dateStr);
                    task.setFinished(jo.optInt("iscooperate", 0) == 1);
                    
                    taskList.append(taskId, task);
                }
		    } catch	(JSONException e) {
			    Logger2.error("workCalendar~", e);
		    }

		    // The refresh notice is sent even after a JSON error. In that case the list holds only
		    // the tasks parsed before the error.
		    phoneData.notifyFGRefreshWorkTaskList(enterpriseId, pageNum, pageSize);
		}else{
			Logger2.error("workCalendar~", "NsWorkTaskFunction(respondTaskListQuery),fail" + result);

				// On failure, posts sub-command 1 with the stored page key in the chat id and
				// request type, the enterprise id in value62, and flag28 set to false.
				ChatCommand cmd = ChatCommand.newWithSubCmd(1);
				cmd.setChatId(pageNum);
				cmd.setRequestType(pageSize);;
				cmd.setValue62(enterpriseId);
				cmd.setFlag28(false);
				m_service.postProcessMessage(cmd);

		}
	}
	
	/**
	 * The reply is written into this.workTask, the task from the latest detail send. When the
	 * result is 0, a GBK JSON object follows the enterprise id and result.
	 */
	private void respondTaskDetail(ReadBuffer body) {
		int enterpriseId = body.readInt();
		byte result = body.readByte();
		Logger2.info("workCalendar~", "NsWorkTaskFunction(respondTaskDetail) : " + result);

		if (result == 0) {
		    String content = body.readGbkString();
		    
		    try {
                JSONObject jo = new JSONObject(content);
                
                WorkTask task = this.workTask;
                task.setTaskName(jo.optString("calendartitle", ""));
                task.setTaskDesc(jo.optString("calendarcontent", ""));
                task.setRemindCount(jo.optInt("calendartype", 0));
                
                int repeatType = jo.optInt("repeattype", 0);
                String dateStr = jo.optString("repeattime", "");
                task.setCheckMode(repeatType);
                task.setExcludeDates(WorkTask.parseRepeatDates(repeatType, dateStr));
                
                task.setLastUpdate(jo.optInt("order", 0));
                task.setStatus(jo.optInt("createtime", 0));             // 创建时间
                task.setStartDate(TimeUtil.convertFromGmt8(jo.optInt("starttime", 0)));
                task.setEndDate(TimeUtil.convertFromGmt8(jo.optInt("endtime", 0)));
                task.setFinished(jo.optInt("iscooperate", 0) == 1);
                // 附件
                String attachStr = jo.optString("attachstr", "[]");
                JSONArray ja = new JSONArray(attachStr);
                int attachSize = ja.length();
                Logger2.wtf("workCalendar~", "NsWorkTaskFunction(respondTaskDetail), attachSize: " + attachSize + " ,startTime: " + TimeUtil.formatTime(task.getStartDateValue(), "yyyy-MM-dd HH:mm"));
                for (int i = 0; i < attachSize; i++) {
                    JSONObject attachJo = ja.getJSONObject(i);
                    int attachId = attachJo.optInt("affixId", 0);
                    AttachData attach = new AttachData(attachId);
                    attach.setHDirId(attachJo.optInt("hDirId", 0));
                    attach.setFileId(attachJo.optString("fileId", ""));
                    attach.setFileName(attachJo.optString("fileName", ""));
                    attach.setFileSize(attachJo.optInt("fileSize", 0));
                    attach.setCreateTime(attachJo.optInt("createTime", 0));
                    attach.setSendDigitId(attachJo.optString("sendId", ""));
                    attach.setSendUid(attachJo.optInt("sendUid", 0));
                    
                    task.putAttachment(attachId, attach);
                }
                
                dateStr = jo.optString("members", "");
                int loginUserId = m_service.getMsgKeyHolder().userId;
                WorkTaskRecordViewData.parseMembers(dateStr, task.getRepeatMode(), loginUserId, task.getValidDates());
                
                // The per-member handled-date map is reused and cleared, or created and attached
                // to the task, before it is refilled.
                HashList<Integer, ConcurrentObjectList<Integer>> dateMap = task.getHandledDatesMap();
                if (dateMap == null) {
                    dateMap = new HashList<Integer, ConcurrentObjectList<Integer>>();
                    task.setHandledDatesMap(dateMap);
                }else{
                    dateMap.clear();
                }
                // getJSONArray throws when "handledlist" is missing. The catch then skips the
                // rest, but the fields set above stay on the task.
                JSONArray jArray = jo.getJSONArray("handledlist");
                int size = jArray.length();
                for (int i=0; i<size; i++) {
                    JSONObject handledListObj = jArray.getJSONObject(i);
                    int time = TimeUtil.convertFromGmt8(handledListObj.optInt("completetime", 0));
                    int memberUid = handledListObj.optInt("digitid", 0);
                    Logger2.wtf("workCalendar~", "NsWorkTaskFunction(respondTaskDetail) i:" + i + " , uid:" + memberUid + " , Time:" + time +" : " + TimeUtil.formatTime(time, "yyyy-MM-dd HH:mm"));
                    
                    // Completion times are grouped by member. For example, two entries with
                    // digitid 7 produce one list for 7 that holds both converted times.
                    ConcurrentObjectList<Integer> objList = dateMap.get(memberUid);
                    if(objList == null){
                        objList = new ConcurrentObjectList<Integer>();
                        dateMap.append(memberUid, objList);
                    }
                    objList.add(time);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
		    
            WorkTaskBackground phoneData = m_service.getObjectManager().getBgC();
		    // The single-task refresh runs even when parsing threw partway, and it shows whatever
		    // was already applied.
		    phoneData.refreshOneWorkTask(enterpriseId, workTask.getTaskId(), true, false);
		    
		} else {
		    String errorMsg;
		    // Result 52 selects the "not exist" message and any other non-zero code selects the
		    // generic detail failure. Either message is posted with the task id through newCmd21.
		    switch (result) {
            case 52:
                errorMsg = m_service.getString(R.string.this_work_is_not_exist);
                break;
            default:
                errorMsg = m_service.getString(R.string.get_work_detail_fail);
                break;
            }
		    ChatCommand cmd = ChatCommand.newCmd21(workTask.getTaskId(), errorMsg);
		    m_service.postProcessMessage(cmd);
		}
	}
	
	/**
	 * A result of 0 leaves the task as it is and only refreshes it. A non-zero result picks a
	 * message and undoes the local edit named by modifyType. Code 51 also asks for a fresh detail,
	 * except for title and content changes.
	 */
	private void respondModifyTask(ReadBuffer body) {
		int enterpriseId = body.readInt();
		byte result = body.readByte();
		
		Logger2.info("workCalendar~", "NsWorkTaskFunction(respondModifyTask), result:" + result);
		
		String resultStr = "";
		boolean needRefresh = false;
		WorkTaskBackground phoneData = m_service.getObjectManager().getBgC();
		if (result != 0) {
		    switch (result) {
            case 51:
                resultStr = m_service.getString(R.string.work_is_modify_please_refresh);
                needRefresh = true;
                break;
            case 52:
                resultStr = m_service.getString(R.string.work_is_not_exist);
                break;
            case 53:
                resultStr = m_service.getString(R.string.is_not_the_work_member);
                break;
            default:
                break;
            }
		    
		    // With no task to restore, modifyType is set to 0 so that the switch falls to the
		    // default message without touching a task. This also skips the state-only step further
		    // down.
		    if (this.workTask == null) {
                Logger2.wtf("workCalendar~", "NsWorkTaskFunction(respondModifyTask) : task is null, can't restore");
                this.modifyType = 0;
            }
		    
		    switch (this.modifyType) {
            case TASK_MODIFY_TITLE:
                workTask.setTaskName(this.primaryValue);
                if (TextUtils.isEmpty(resultStr)) {
                    resultStr = m_service.getString(R.string.modify_work_title_fail);
                }
                // Title and content failures clear needRefresh, so code 51 shows its message but
                // does not start a detail fetch for these two kinds.
                needRefresh = false;
                break;
            case TASK_MODIFY_CONTENT:
                workTask.setTaskDesc(this.primaryValue);
                if (TextUtils.isEmpty(resultStr)) {
                    resultStr = m_service.getString(R.string.modify_work_content_fail);
                }
                needRefresh = false;
                break;
            case TASK_MODIFY_STATE:
                // Calls updateHandledDate for the logged-in user with the state and flag stored by
                // the state send.
                workTask.updateHandledDate(m_service.getMsgKeyHolder().userId, this.taskState, this.stateFlag);
                if (TextUtils.isEmpty(resultStr)) {
                    resultStr = m_service.getString(R.string.modify_work_state_fail);
                }
                break;
            case TASK_MODIFY_PRIORITY:
                workTask.setLastUpdate(this.priority);
                if (TextUtils.isEmpty(resultStr)) {
                    resultStr = m_service.getString(R.string.modify_priority_fail);
                }
                break;
            case TASK_MODIFY_TIME:
                // Restores the schedule from the raw start, end, repeat type and repeat list kept
                // by the time send, not from the encoded strings.
                workTask.setStartDate(this.startTime);
                workTask.setEndDate(this.endTime);
                Logger2.wtf("workCalendar~", "NsWorkTaskFunction(respondModifyTask) fail,type:" + this.repeatType + WorkTask.formatRepeatDates(this.repeatType, this.memberIds));
                workTask.setCheckMode(this.repeatType);
                workTask.setExcludeDates(this.memberIds);
                if (TextUtils.isEmpty(resultStr)) {
                    resultStr = m_service.getString(R.string.modify_time_fail);
                }
                break;
            case TASK_MODIFY_MEMBERS:
                // Sets memberIds, kept by the members send, back as the task's member list.
                workTask.setValidDates(this.memberIds);
                if (TextUtils.isEmpty(resultStr)) {
                    resultStr = m_service.getString(R.string.add_del_member_dail);
                }
                break;
            case TASK_MODIFY_DEL_ATTACH:
                workTask.putAttachments(this.attachMap);
                if (TextUtils.isEmpty(resultStr)) {
                    resultStr = m_service.getString(R.string.modify_work_delete_attach_fail);
                }
                break;
    		case TASK_MODIFY_ADD_ATTACH:
    		    // A failed add sends a delete-attachment request for each attachment in attachMap,
    		    // using the enterprise id from this reply. Each call overwrites digitId and attach
    		    // on this instance.
    		    int size = attachMap == null? 0 : attachMap.size();
    		    for (int i=0; i<size; i++) {
                    final AttachData attach = attachMap.getAt(i);
                    workTask.getAttachment(attach.getAttachId());
                    this.sendNsDeleteAttach(enterpriseId, attach);
                    
    		    }
                if(TextUtils.isEmpty(resultStr)) {
                    resultStr = m_service.getString(R.string.modify_work_delete_attach_fail);
                }
    			break;
            default:
                if (TextUtils.isEmpty(resultStr)) {
                    resultStr = m_service.getString(R.string.modify_work_fail);
                }
                break;
            }
		}
		
		// After a state modify, whether it succeeded or failed, posts sub-command 23 and refreshes
		// the list named by the latest list query's pageNum and pageSize.
		if (this.modifyType == TASK_MODIFY_STATE) {
		    m_service.postProcessMessage(ChatCommand.newWithSubCmd(23));
		    phoneData.notifyFGRefreshWorkTaskList(enterpriseId, this.pageNum, this.pageSize);
		}
		
		// 刷新修改的日程.
        if (workTask != null) {
		    // When needRefresh is set, a detail request is sent with the reply's enterprise id as
		    // digitId. This overwrites the stored digitId and workTask fields.
		    phoneData.refreshOneWorkTask(enterpriseId, workTask.getTaskId(), true, false);
		    if (needRefresh) {
		        this.sendNsGetTaskDetail(enterpriseId, workTask);
            }
		}
		// resultStr stays empty on success, so a message is posted only when the server rejected
		// the change.
		if (!TextUtils.isEmpty(resultStr)) {
		    ChatCommand cmd = ChatCommand.newCmd11(resultStr);
		    m_service.postProcessMessage(cmd);
		}
	}
	
	
	/**
	 * When the result is 0, a task id and a GBK JSON array of records follow. The command carries
	 * the task id, the count stored in pageSize and the stored recordType.
	 */
	private void respondQueryTaskRecord(ReadBuffer body) {
		byte result = body.readByte();  
		if (result == 0) {
		    int taskId = body.readInt();
		    String content = body.readGbkString();
		    try {
		    	ChatCommand cmd = ChatCommand.newCmd12(taskId, pageSize);
		    	cmd.setValue61(this.recordType);
		    	JSONArray ja = new JSONArray(content);
		    	int size = ja.length();
		    	cmd.setRecordCount(size);
		    	Logger2.wtf("workCalendar~", "NsWorkTaskFunction(respondQueryTaskRecord) : " + size);
		    	// For each record i, the operator, modify type, old text, new text and time are
		    	// stored at index i of the command's per-record arrays. The command is posted only
		    	// after every record parses.
		    	for (int i=0; i<size; i++) {
		    	    JSONObject jo = ja.getJSONObject(i);
		    	    cmd.setValueAt33(i, jo.optInt("operatorid", 0));
		    	    cmd.setValueAt34(i, jo.optInt("modifytype", 0));
		    	    cmd.setTextAt35(i, jo.optString("modifysrc", ""));
                    cmd.setTextAt36(i, jo.optString("modifydest", ""));
                    cmd.setValueAt37(i, jo.optInt("modifytime", 0));
		    	}
		    	
		    	m_service.postProcessMessage(cmd);
		    } catch (JSONException e) {
		        Logger2.error("workCalendar~", e);
		    }
		} else {
			Logger2.error("workCalendar~", "NsWorkTaskFunction(respondQueryTaskRecord),fail" + result);
		}
	}
	
	/**
	 * Uses the id of the stored workTask, which is the task from the latest send. Only a result of
	 * 0 counts as a successful reminder.
	 */
	private void respondRemindMember(ReadBuffer body) {
		byte result = body.readByte();
		Logger2.info("workCalendar~", "NsWorkTaskFunction(respondRemindMember), result:" + result);

		ChatCommand cmd = ChatCommand.newCmd14(workTask.getTaskId());
		cmd.setRemindSuccess(result==0);
		m_service.postProcessMessage(cmd);
	}
	
	private void respondModifySetting(ReadBuffer body) {
		byte result = body.readByte();
		Logger2.info("workCalendar~", "NsWorkTaskFunction(respondModifySetting), result:" + result);
		WorkTaskBackground phoneData = m_service.getObjectManager().getBgC();
		// On success, the local calendar setting takes the settings string this instance sent, not
		// data from the reply. On failure, sendCalendarSetting is called and sub-command 18 is
		// posted.
		if (result == 0) {    // 日程小秘书 修改成功
			try {
				JSONObject jo = new JSONObject(this.secondaryValue);
				phoneData.getCalendarSetting().parseJson(jo);
			} catch (JSONException e) {
				Logger2.error("workCalendar~", e);
			}
		} else {            // 日程小秘书 修改失败
			phoneData.sendCalendarSetting();
			m_service.postProcessMessage(ChatCommand.newWithSubCmd(18));
		}
	}
	
	private void respondGetSetting(ReadBuffer body) {
		byte result = body.readByte();
		Logger2.info("workCalendar~", "NsWorkTaskFunction(respondGetSetting), result:" + result);
		// When the result is 0, a GBK JSON object follows. It is parsed into the calendar setting
		// before sendCalendarSetting runs. A JSON error is only logged, and a failure result posts
		// sub-command 16.
		if (result == 0) {
			try {
				String content = body.readGbkString();
				JSONObject jo = new JSONObject(content);
				WorkTaskBackground phoneData = m_service.getObjectManager().getBgC();
				phoneData.getCalendarSetting().parseJson(jo);
				phoneData.sendCalendarSetting();
			} catch (JSONException e) {
				Logger2.error("workCalendar~", e);
			}
		} else {
			m_service.postProcessMessage(ChatCommand.newWithSubCmd(16));
		}
	}
	
	private void respondGetWangPanKey(ReadBuffer body) {
	    int enterpriseId = body.readInt();
	    byte result = body.readByte();
        Logger2.info("workCalendar~", "NsWorkTaskFunction(respondGetWangPanKey) : result: " + enterpriseId + " , " + result);
        // Only a result of 0 is followed by a UTF-8 key. The key becomes the enterprise's notify
        // title, and then the foreground is notified.
        if (result == 0) {
            EnterpriseWorkTaskData data = m_service.getObjectManager().getBgC().getEnterpriseData(enterpriseId);
            String key = body.readUtf8String();
            data.setNotifyTitle(key);
            data.notifyFg();
        }
	}
	
	private void respondGetWangPanUrl(ReadBuffer body) {
	    int enterpriseId = body.readInt();
	    byte result = body.readByte();
	    if (result == 0) {
	        EnterpriseWorkTaskData data = m_service.getObjectManager().getBgC().getEnterpriseData(enterpriseId);
	        // A one-byte count is followed by that many UTF-8 URLs and then a UTF-8 description.
	        // These are stored together as the enterprise's notify data.
	        byte size = body.readByte();
	        Logger2.info("workCalendar~", "NsWorkTaskFunction(respondGetWangPanUrl) : num: " + size);
            String[] urls = new String[size];
            String url = "";
            for (int i=0; i<size; i++) {
                url = body.readUtf8String();
                urls[i] = url;
            }
            String desc = body.readUtf8String();
            data.setNotifyData(desc, urls);
            data.notifyFg();
	    } else {
	        Logger2.error("workCalendar~", "NsWorkTaskFunction(respondGetWangPanUrl) : result: " + result);
	    }
	}
	
	private void respondGetTaskDateForSomeTime(ReadBuffer buffer){
		int enterpriseId = buffer.readInt();
		byte result = buffer.readByte();
		if(result != 0){
			Logger2.error("workCalendar~", "NsWorkTaskFunction(respondGetTaskDateForSomeTime) :result " + result);
			return;
		}

		// The UTF-8 JSON array holds GMT+8 times, and each is converted back with convertFromGmt8.
		// Any parse error discards the whole batch and leaves the hint unchanged.
		String content = buffer.readUtf8String();
		ArrayList<Integer> dates = new ArrayList<Integer>();
		try {
			JSONArray jsonArray = new JSONArray(content);
			int dateSize = jsonArray.length();
			for (int i = 0; i < dateSize; i++) {
				int time = jsonArray.getInt(i);
				time = TimeUtil.convertFromGmt8(time);
				dates.add(time);
			}
		} catch (JSONException e) {
			Logger2.error("workCalendar~", "NsWorkTaskFunction(respondGetTaskDateForSomeTime) :data error, " + content);
			return;
		}

		TaskDateHint taskDateHint = m_service.getObjectManager().getBgC().getEnterpriseData(enterpriseId).getDateHint();
		// The returned dates are labelled with startDate and endDate from the latest date-hint
		// send, not with a range read from the reply.
		taskDateHint.updateRange(startDate, endDate, dates);
		taskDateHint.sendDateHint(enterpriseId, startDate, endDate);
	}
}
