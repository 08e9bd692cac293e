/*
 * Keeps the background service's attendance state in three in-memory tables (records, one rule
 * manager per enterprise, and appeals) and answers front-end requests sent under message code 44.
 * onMessage decodes each request into an AttendancePM and switches on its sub-command. Several
 * cases first post whatever the cache already holds to the front end through postProcessMessage,
 * then send the matching AttendanceProtocol request to the server. The refresh and filter methods
 * all look up the enterprise's AttendanceRuleManager, ask it for a list of IDs, resolve each ID in
 * records or appeals, and pack the hits into an outgoing message with a count. Entries are created
 * on demand by the getOrCreate methods and dropped only by clean.
 */
package com.norraVik.objmgr.background;

import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.norraVik.core.CoService;
import com.norraVik.core.NotifyDispatcher;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ValueUtil;
import com.norraVik.objects.attendance.AttendanceDayData;
import com.norraVik.objects.attendance.AttendancePlaceData;
import com.norraVik.objects.attendance.AttendanceRuleManager;
import com.norraVik.processPM.AttendancePM;
import com.norraVik.protocol.AttendanceProtocol;
import com.norraVik.protocol.WebTimeProtocol;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class AttendanceBackground extends BaseBackground implements NotifyDispatcher.NotifyCallback {
    /**
     * Attendance records keyed by serial number; getOrCreateRecord fills it, and
     * refreshAttendanceRecord and refreshAttendanceRecordDetail resolve IDs from a rule manager or
     * a request against it.
     */
    private Hashtable<Integer, AttendancePlaceData> records;    // 考勤记录

    /**
     * One AttendanceRuleManager per enterprise ID; it supplies the ID lists that the refresh and
     * filter methods resolve, so a missing entry here makes those methods log and return without
     * posting anything.
     */
    private Hashtable<Integer, AttendanceRuleManager> groups;

    /**
     * Appeal entries keyed by serial number, resolved from the ID lists a group returns in the
     * appeal refresh and filter methods.
     */
    private Hashtable<Integer, AttendanceDayData> appeals;      // 考勤申诉

    public AttendanceBackground(CoService service) {
        super(service);

        this.records = new Hashtable<>();
        this.groups = new Hashtable<>();
        this.appeals = new Hashtable<>();
    }

    /**
     * 通过组的 ID 获取到它对应的管理者，如果该组管理者不存在，那么创建一个
     * @param enterpriseId 组 ID
     * @return 管理者
     */
    @NonNull
    public AttendanceRuleManager getOrCreateGroup(int enterpriseId) {
        AttendanceRuleManager result = groups.get(enterpriseId);
        // A miss creates and stores a new manager, so after this call the group is visible to
        // getGroup and to the refresh methods until clean runs.
        if (null == result) {
            result = new AttendanceRuleManager(enterpriseId);
            groups.put(enterpriseId, result);
        }
        return result;
    }

    /**
     * 通过组 ID 拿到组对应的管理者，有可能什么都拿不到
     * @param enterprisesId 组 ID
     * @return 管理者，可能为空
     */
    @Nullable
    public AttendanceRuleManager getGroup(int enterprisesId) {
        // Unlike getOrCreateGroup this never adds an entry; the refresh and filter methods also
        // read groups directly, so they only see groups already created elsewhere.
        return groups.get(enterprisesId);
    }

    // ********************  record  *********************
    /**
     * 获取或创建一条考勤记录
     * @param serialNo 记录的唯一值
     * @return 考勤记录
     */
    @NonNull
    public AttendancePlaceData getOrCreateRecord(int serialNo) {
        AttendancePlaceData record = records.get(serialNo);
        // The first request for a serial number creates an empty AttendancePlaceData and caches
        // it; later calls return that same object, so changes a caller makes to it are seen by
        // later lookups.
        if (record == null) {
            record = new AttendancePlaceData(serialNo);
            this.records.put(serialNo, record);
        }

        return record;
    }

    /**
     * Plain lookup: returns null for an unknown serial number and never adds an entry.
     */
    @Nullable
    public AttendancePlaceData getRecord(int serialNo) {
        return records.get(serialNo);
    }

    // ********************  appeals  *********************
    @NonNull
    public AttendanceDayData getOrCreateAppeal(int serialNo) {
        // Goes through getAppeal so a cached appeal is reused; only a miss allocates and stores a
        // new AttendanceDayData under serialNo.
        AttendanceDayData item = getAppeal(serialNo);
        if (item == null) {
            item = new AttendanceDayData(serialNo);
            this.appeals.put(serialNo, item);
        }

        return item;
    }

    @Nullable
    public AttendanceDayData getAppeal(int serialNo) {
        return appeals.get(serialNo);
    }


    /**
     * Empties all three tables; afterwards the refresh and filter calls, and admin checks that are
     * not sent at once, log and return until groups are created again through getOrCreateGroup.
     */
    @Override
    public void clean() {
        this.records.clear();
        this.appeals.clear();
        this.groups.clear();
    }

    @Override
    public void registerActivityMsgHandlers() {
        // Registers this object as the handler for message code 44, which makes onMessage the
        // entry point for requests sent under that code.
        this.m_service.registerMsgHandler(44, this);
    }

    @Override
    public void onMessage(Message msg) {
        // The sub-command picks the action, and values without a case fall to default and are
        // ignored. Each case reads only the parameters it needs from the decoded message.
        AttendancePM dataMessage = AttendancePM.fromBundle(msg.getData());
        switch (dataMessage.getSubCMD()) {
            case 1:
                // Asks for server time through the service's protocol handler; no cache is
                // involved.
                WebTimeProtocol.requestWebTime(this.m_service.getProtocolHandler());
                break;

            case 2:
                submitAttendance(dataMessage);
                break;

            case 5:
                int enterpriseId = dataMessage.getParam15();
                int start = dataMessage.getParam3();
                // Start comes from param3 and end from param2; both go unchanged to the local
                // refresh and to the server request.
                int end = dataMessage.getParam2();
                // Cached records in the range go to the front end first with the Wi-Fi flag false,
                // then the server is asked for the same range.
                refreshAttendanceRecord(enterpriseId,start, end, false);
                AttendanceProtocol.getRecord(enterpriseId, start, end);
                break;

            case 6:
                int mEnterpriseId = dataMessage.getParam15();
                int mUserId = dataMessage.getParam3();
                // Cached appeals for this user are posted first, then the same list is requested
                // from the server.
                refreshAppealsList(mEnterpriseId, mUserId);
                AttendanceProtocol.getAppealsList(mEnterpriseId, mUserId);
                break;

            case 7:
                int processId = dataMessage.getParam15();
                boolean isProcess = dataMessage.isFlag26();
                // processId is used as the key into the groups table, the same table that
                // enterprise IDs key.
                refreshProcessAppealsList(processId, isProcess);
                AttendanceProtocol.getProcessAppealsList(processId, isProcess);
                break;

            case 8:    // 根据考勤记录的 ID 获取打卡记录详情
                // Only the first indexed param5 value is used as the record serial; the cached
                // detail is posted if present, and the server request also carries param15 and
                // param3.
                int serialNo = dataMessage.getIndexedParam5(0);
                refreshAttendanceRecordDetail(serialNo);
                AttendanceProtocol.getAttendanceRecordDetail(dataMessage.getParam15(), dataMessage.getParam3(), serialNo);
                break;

            case 9:    // 获取我的考勤记录
                int indexS = dataMessage.getIndexedParam5(0);
                refreshAttendanceRecordDetail(indexS);
                // Same as case 8 except that the user ID comes from the service's key holder
                // instead of the message.
                AttendanceProtocol.getAttendanceRecordDetail(dataMessage.getParam15(), this.m_service.getMsgKeyHolder().userId, indexS);
                break;

            case 10:     // 提交考勤申诉
                int enterpriseID = dataMessage.getParam15();
                int recordId = dataMessage.getIndexedParam5(0);
                int reason = dataMessage.getIndexedParam24(0);
                String reDesc = dataMessage.getText28();
                String[] imageName = dataMessage.getNames29();
                // Sends the appeal straight to the server; nothing is cached or posted locally
                // here.
                AttendanceProtocol.submitAttendanceAppeals(enterpriseID, recordId, reason, reDesc, imageName);
                break;

            case 11:
                int id = dataMessage.getIndexedParam22(0);
                // The cached appeal, looked up by the first indexed param22 value, is sent to the
                // front end before the server is asked for its details.
                AttendancePM.sendFgAttendanceAppealsDetail(getAppeal(id));
                AttendanceProtocol.getDetailAppeals(dataMessage.getParam15(), id);
                break;

            case 12:
                AttendanceProtocol.cancelAppeals(dataMessage.getParam15(), dataMessage.getIndexedParam22(0));
                break;
                
            case 13:
                AttendanceProtocol.dealAppeals(dataMessage.getParam15(), dataMessage.getIndexedParam22(0), dataMessage.isFlag35());
                break;

            case 14:
                // Filtering by param38 and param37 runs entirely on cached appeals; no server
                // request follows.
                filterMyAppeals(dataMessage.getParam15(), dataMessage.getParam38(), dataMessage.getParam37());
                break;

            case 15:
                filterProcessAppeals(dataMessage.getParam15(), dataMessage.isFlag26(), dataMessage.getParam37());
                break;

            case 16:
                // isFlag19 becomes the sendNow argument: true skips the cached duty flags and asks
                // the server directly.
                notifyFGIsAdmitOfAttendanceGroup(dataMessage.getParam15(), dataMessage.isFlag19());
                break;

            case 17:
                AttendanceProtocol.setAttendanceRule(dataMessage.getParam15(), dataMessage.getRuleData());
                break;

            case 18:
                AttendanceProtocol.deleteAttendanceRule(dataMessage.getParam15(), dataMessage.getParam42());
                break;

            case 19:
                // Creates the group if needed and has it send its rules for param42, passing true
                // through to sendRules.
                getOrCreateGroup(dataMessage.getParam15()).sendRules(dataMessage.getParam42(), true);
                break;

            case 20:
                // enterpriseId is the variable declared under case 5; all cases share one switch
                // scope, so each later case assigns it before reading it.
                enterpriseId = dataMessage.getParam15();
                int timeStamp = dataMessage.getIndexedParam5(0);
                AttendanceProtocol.queryLocalImageLimit(enterpriseId, timeStamp);
                break;

            case 21:
                enterpriseId = dataMessage.getParam15();
                AttendanceProtocol.getAttendanceSetting(enterpriseId);
                break;

            case 22:
                enterpriseId = dataMessage.getParam15();
                int workTime = dataMessage.getParam46();
                int closeTime = dataMessage.getParam47();
                AttendanceProtocol.setAttendanceTime(enterpriseId, workTime, closeTime);
                break;

            case 23:
                // The user list takes its count from param48 and reads values by index from
                // param50; the department list below does the same with param49 and param51. A
                // count of zero gives an empty list.
                List<Integer> userList = new ArrayList<>();
                for (int i = 0; i < dataMessage.getParam48(); i++) {
                    userList.add(dataMessage.getIndexedParam50(i));
                }

                List<Integer> departList = new ArrayList<>();
                for (int i = 0; i < dataMessage.getParam49(); ++i) {
                    departList.add(dataMessage.getIndexedParam51(i));
                }

                AttendanceProtocol.queryIsInRule(dataMessage.getParam15(), dataMessage.getParam42(), userList, departList);
                break;

            case 24:
                AttendanceProtocol.getStartTimeOneDay(dataMessage.getParam15());
                break;

            case 25:
                AttendanceProtocol.getTodayRecord(dataMessage.getParam15());
                break;

            case 26:
                enterpriseId = dataMessage.getParam15();
                AttendanceRuleManager theGroup = getOrCreateGroup(enterpriseId);
                // When trySendLocation returns false, the simple rule data is requested from the
                // server instead.
                if (!theGroup.trySendLocation()) {
                    AttendanceProtocol.getSimpleRuleData(enterpriseId);
                }
                break;

            case 27:
                enterpriseId = dataMessage.getParam15();
                // theGroup is the variable declared under case 26, reassigned here.
                theGroup = getOrCreateGroup(enterpriseId);
                int latitude = dataMessage.getRecordedParam20();
                int longitude = dataMessage.getParam31();

                boolean isReset = dataMessage.isFlag59();
                // A reset clears the rule checker and always goes on to the server. Without a
                // reset, a true result from checkRule ends the case with no request, while false
                // falls through to the server query.
                if (isReset) {
                    theGroup.resetRuleChecker();
                } else if (theGroup.checkRule(latitude, longitude)) {
                    break;
                }

                AttendanceProtocol.getRecordStatusHint(enterpriseId, latitude, longitude);
                break;

            default:
                break;
        }
    }


    /**
     * 提交考勤记录
     * @param dataMessage 消息内容
     */
    private void submitAttendance(AttendancePM dataMessage) {
        // Serial -1 is a fixed working slot: each submission reuses the same cached
        // AttendancePlaceData and overwrites its work-end and address instead of adding a new
        // record.
        AttendancePlaceData data = getOrCreateRecord(-1);

        // Only index 0 of the work-end and address values is used.
        data.setWorkEnd(dataMessage.getIndexedParam17(0));
        data.setAddressData(dataMessage.getAddress(0));

        // param15, flag19 and flag60 are passed through to the protocol together with the updated
        // record.
        AttendanceProtocol.submitAttendanceData(
                dataMessage.getParam15(),
                dataMessage.isFlag19(),
                dataMessage.isFlag60(),
                data);
    }



    /************************** 一级刷新缓存数据到前端  ***************************/
    /**
     * 刷新考勤记录，在本地根据时间进行筛选，并发送记录给前端
     */
    public void refreshAttendanceRecord(final int enterpriseId,
                                        final int start,
                                        final int end,
                                        final boolean isWifi) {
        // Reads groups directly, so an enterprise never seen by getOrCreateGroup only logs and
        // posts nothing.
        AttendanceRuleManager group = this.groups.get(enterpriseId);
        if (group == null) {
            Logger2.info("attendance~", "AttendanceBG(refreshAttendanceRecord) : enterpriseId error: " + enterpriseId);
            return;
        }

        // The manager maps the time range to record IDs; a null list posts nothing, while an empty
        // list still posts a message with a count of zero.
        ArrayList<Integer> ruleArray = group.findRuleIds(start, end);
        if (ruleArray == null) {
            Logger2.info("attendance~", "AttendanceBG(refreshAttendanceRecord) : no data: " + start + " , " + end);
            return;
        }

        AttendancePM outDataMessage = AttendancePM.createInitLocalData(enterpriseId, start, end);
        outDataMessage.setFlag53(isWifi);
        final int arraySize = ruleArray.size();
        int filled = 0;
        // filled counts only the records found in the cache, so output slots stay contiguous: for
        // IDs [3, 7, 9] with 7 missing, records 3 and 9 land in slots 0 and 1 and param4 becomes
        // 2.
        for (int i = 0; i < arraySize; i++) {
            final int arrayIndex = ruleArray.get(i);

            AttendancePlaceData data = this.records.get(arrayIndex);
            if (data == null) {
                Logger2.error("attendance~", "AttendanceBG(refreshAttendanceRecord) no record data: " + enterpriseId + " , " + arrayIndex);
                continue;
            }

            outDataMessage.setAttendanceRecord(filled, data);
            filled++;
        }
        // The count is set after the loop so the front end reads exactly the slots that were
        // written.
        outDataMessage.setParam4(filled);

        this.m_service.postProcessMessage(outDataMessage);
    }

    /**
     * 刷新某用户的申诉列表并发送给前端
     * @param enterpriseId 组 ID
     * @param userId       用户 ID
     */
    public void refreshAppealsList(int enterpriseId, int userId) {
        AttendanceRuleManager group = this.groups.get(enterpriseId);
        if (group == null) {
            Logger2.info("attendance~", "AttendanceBG(refreshAppealsList) : enterpriseId error: " + enterpriseId);
            return;
        }

        // Appeal IDs are looked up with the user ID as key; null means nothing is cached for that
        // user and nothing is posted.
        ArrayList<Integer> ruleArray = group.findRuleIdsByKey(userId);
        if (ruleArray == null) {
            Logger2.info("attendance~", "AttendanceBG(refreshAppealsList) :no appeals data " + enterpriseId + " , " + userId);
            return;
        }

        AttendancePM outDataMessage = AttendancePM.createSimple(enterpriseId, userId);
        // Compacts the same way as refreshAttendanceRecord: missing appeals are skipped and
        // param21 carries the number actually written.
        int i = 0;
        for (int arrayIndex : ruleArray) {
            AttendanceDayData data = this.getAppeal(arrayIndex);
            if (data == null) {
                Logger2.error("attendance~", "AttendanceBG(refreshAttendanceRecord) no record data: " + enterpriseId + " , " + arrayIndex);
                continue;
            }

            outDataMessage.setAttendanceAppeals(i, data);
            i++;
        }
        outDataMessage.setParam21(i);

        this.m_service.postProcessMessage(outDataMessage);
    }

    /**
     * 刷新待处理申诉列表并发送给前端
     * @param processId     请求的 processId
     */
    public void refreshProcessAppealsList(int processId, boolean isProcess) {

        // processId keys the groups table just like an enterprise ID.
        AttendanceRuleManager group = this.groups.get(processId);
        if (group == null) {
            Logger2.info("attendance~", "AttendanceBG(refreshProcessAppealsList) : enterpriseId error: " + processId);
            return;
        }

        // 检查组是否有对应的申诉列表数据，否则认为组错误
        ArrayList<Integer> ruleArray = group.getIdList(isProcess);
        if (ruleArray == null) {
            Logger2.info("attendance~", "AttendanceBG(refreshProcessAppealsList) : no data error: " + processId);
            return;
        }

        // isProcess chooses which of the group's ID lists is read and is also passed to
        // createChatMsg.
        AttendancePM outDataMessage = AttendancePM.createChatMsg(processId, isProcess);
        final int arraySize = ruleArray.size();
        int filled = 0;
        for (int i = 0; i < arraySize; i++) {
            final int arrayIndex = ruleArray.get(i);
            AttendanceDayData data = this.getAppeal(arrayIndex);
            if (data == null) {
                Logger2.error("attendance~", "AttendanceBG(refreshAttendanceRecord) no record data: " + processId + " , " + arrayIndex);
                continue;
            }

            outDataMessage.setAttendanceAppeals(filled, data);
            filled++;
        }
        outDataMessage.setParam21(filled);

        this.m_service.postProcessMessage(outDataMessage);
    }

    /**
     * 刷新打卡记录详细信息，给前端做准备
     *
     * @param recordId 记录 ID
     */
    public void refreshAttendanceRecordDetail(int recordId) {
        // The message is built before the lookup but posted only when the record exists; the reply
        // always holds exactly one record, hence param4 is 1.
        AttendancePM outDataMessage = AttendancePM.createMyInformation(recordId);

        AttendancePlaceData data = records.get(recordId);
        if (data == null) {
            Logger2.error("attendance~", "AttendanceBG(refreshAttendanceRecordDetail) no record data: " + recordId);
            return;
        }

        outDataMessage.setParam4(1);
        outDataMessage.setAttendanceRecord(0, data);
        this.m_service.postProcessMessage(outDataMessage);
    }

    /**
     * 过滤用户保存的申诉记录
     *
     * @param day  day 的值是 -1 的时候表示要所有 day 的数据
     */
    private void filterMyAppeals(int enterpriseId, int day, int type) {
        // With both filters at -1 the request equals the unfiltered list, so it defers to
        // refreshAppealsList; that path leaves param38 and param37 unset in the reply.
        if (-1 == day && -1 == type) {
            this.refreshAppealsList(enterpriseId, this.m_service.getMsgKeyHolder().userId);
            return;
        }

        AttendanceRuleManager group = this.groups.get(enterpriseId);
        if (group == null) {
            Logger2.error("attendance~", "AttendanceBG(filterMyAppeals) : enterpriseId error: " + enterpriseId);
            return;
        }

        ArrayList<Integer> ruleArray = group.findRuleIdsByKey(this.m_service.getMsgKeyHolder().userId);
        if (ruleArray == null) {
            Logger2.error("attendance~", "AttendanceBG(filterMyAppeals) :no my appeals data " + enterpriseId);
            return;
        }

        AttendancePM outDataMessage = AttendancePM.createSimple(enterpriseId, this.m_service.getMsgKeyHolder().userId);

        // The filter values are echoed in the reply alongside the matching appeals.
        outDataMessage.setParam38(day);
        outDataMessage.setParam37(type);

        int i = 0;
        for (int arrayIndex : ruleArray) {         // 按条件来过滤数据，如果符合条件，那么发送到前端
            AttendanceDayData data = this.getAppeal(arrayIndex);
            if (data == null) {
                Logger2.error("attendance~", "AttendanceBG(filterMyAppeals) no record data: " + enterpriseId + " , " + arrayIndex);
                continue;
            }

            // A day of -1 matches every day; otherwise the appeal's day must equal it exactly. A
            // type of -1 likewise skips the type check below.
            if (day != -1 && data.getDay() != day) {
                continue;
            }

            if (type != -1) {
                if (!matchesFilter(type, data.getType())) {
                    continue;
                }
            }

            outDataMessage.setAttendanceAppeals(i, data);
            i++;
        }

        outDataMessage.setParam21(i);
        this.m_service.postProcessMessage(outDataMessage);
    }

    private void filterProcessAppeals(int enterpriseId, boolean isSelf, int type) {
        // 如果 type == -1 的话，取出所有的数据，不做过滤
        if (type == -1) {
            this.refreshProcessAppealsList(enterpriseId, isSelf);
            return;
        }

        AttendanceRuleManager group = this.groups.get(enterpriseId);
        if (group == null) {
            Logger2.info("attendance~", "AttendanceBG(filterProcessAppeals) : enterpriseId error: " + enterpriseId);
            return;
        }

        // 检查组是否有对应的申诉列表数据，否则认为组错误
        ArrayList<Integer> ruleArray = group.getIdList(isSelf);
        if (ruleArray == null) {
            Logger2.info("attendance~", "AttendanceBG(filterProcessAppeals) : no data error: " + enterpriseId);
            return;
        }

        AttendancePM outDataMessage = AttendancePM.createChatMsg(enterpriseId, isSelf);
        // Only the type filter applies here; isSelf chooses the ID list rather than filtering
        // entries.
        outDataMessage.setParam37(type);

        int i = 0;
        for (int arrayIndex : ruleArray) {
            AttendanceDayData data = this.getAppeal(arrayIndex);
            if (data == null) {
                Logger2.error("attendance~", "AttendanceBG(refreshAttendanceRecord) no record data: " + enterpriseId + " , " + arrayIndex);
                continue;
            }

            // An appeal is kept only when matchesFilter accepts its type; kept entries are packed
            // from slot 0 and counted into param21.
            if (!matchesFilter(type, data.getType())) {
                continue;
            }

            outDataMessage.setAttendanceAppeals(i, data);
            ++i;
        }

        outDataMessage.setParam21(i);
        this.m_service.postProcessMessage(outDataMessage);
    }

    // 过滤类型 4 和 5 各自对应一组状态值，其余类型要求完全相等
    private boolean matchesFilter(int filterType, int value) {
        // Example: filter 2 keeps only type 2, while filters 4 and 5 defer to ValueUtil.contains
        // with the listed values 4, 8 and 5, 6, 7 respectively.
        switch (filterType) {
            case 4:
                return ValueUtil.contains(value, 4, 8);
            case 5:
                return ValueUtil.contains(value, 5, 6, 7);
            default:
                return filterType == value;
        }
    }

    /**
     * 处理该群是否为管理员的请求，如果能在本地处理就在本地处理，否则需要向服务器求证
     */
    public void notifyFGIsAdmitOfAttendanceGroup(int enterpriseId, boolean sendNow) {
        if (sendNow) {      // 立即发送的不需要通过本地数据来响应
            AttendanceProtocol.getIsAdminOfGroup(enterpriseId);
            return;
        }

        // Without a cached group the method logs and returns, and no server query is made in that
        // case.
        AttendanceRuleManager group = this.groups.get(enterpriseId);
        if (group == null) {
            Logger2.info("attendance~", "AttendanceBG(notifyFGIsAdmitOfAttendanceGroup) : enterpriseId error: " + enterpriseId);
            return;
        }

        byte onDutyFlag = group.getOnDutyFlag();
        byte offDutyFlag = group.getOffDutyFlag();
        // A -1 in either duty flag means it is not cached yet. Only when both are known is the
        // answer built locally, reading 1 as true and any other value as false; otherwise the
        // server is asked.
        if (onDutyFlag != -1 && offDutyFlag != -1) {       // 在本地有考勤信息可以供缓存
            AttendancePM outDataMessage = AttendancePM.createRemind(enterpriseId);

            outDataMessage.setFlag40(onDutyFlag == 1);
            outDataMessage.setFlag41(offDutyFlag == 1);

            this.m_service.postProcessMessage(outDataMessage);
            return;
        }

        AttendanceProtocol.getIsAdminOfGroup(enterpriseId);
    }
}
