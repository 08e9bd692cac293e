/*
 * Buffers records in memory and flushes them to the database after a delay, groups stored count
 * and value events per user into JSON packages with a device header, and wraps a stored package
 * for upload with an RSA-encrypted AES key. addRecord arms a Handler message whose callback runs
 * save(), so records added during one interval are written in one transaction. packData reads
 * batches of events per user, builds packages through packHeadData and packEventData, stores them
 * in the statistics table and then deletes the source events. getUploadRecords returns stored
 * packages, packUploadingData encrypts one, and deleteRecord removes it by its id.
 */
package com.zallarix.statisticscollectorlib.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zallarix.statisticscollectorlib.model.BaseRecord;
import com.zallarix.statisticscollectorlib.model.CountEvent;
import com.zallarix.statisticscollectorlib.model.StatisticsContent;
import com.zallarix.statisticscollectorlib.model.StatisticsData;
import com.zallarix.statisticscollectorlib.model.UserInfo2;
import com.zallarix.statisticscollectorlib.model.ValueEvent;
import com.zallarix.statisticscollectorlib.common.DeviceInfo;
import com.zallarix.statisticscollectorlib.common.DeviceUniqueId;
import com.zallarix.statisticscollectorlib.common.FileManager;
import com.zallarix.statisticscollectorlib.database.DatabaseManager;
import com.zallarix.statisticscollectorlib.util.Base64Util;
import com.zallarix.statisticscollectorlib.util.CryptoUtil;
import com.zallarix.statisticscollectorlib.util.GzipUtil;
import com.zallarix.statisticscollectorlib.util.LogUtil;
import com.zallarix.statisticscollectorlib.util.RsaUtil;

import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  处理数据
 */
public class DataManager {
    /**
     * Delay before pending records are flushed. addRecord multiplies it by 1000, so the default 30
     * gives a 30000 ms delay.
     */
    private long uploadInterval = 30; //单位：s
    /**
     * Sent as uploadUserId in every upload package; setUploadUserId also uses it to decide which
     * stored users survive pruning.
     */
    private String uploadUserId = null;
    /**
     * Stays -1 until setAppId is called; it is copied into the head of every package built after
     * that.
     */
    private int appId = -1;
    private String version = null;
    private int platformId = -1;
    private String deviceId = null;
    private String source = null;
    private int sdkVersion = -1;
    private String deviceModel = null;
    private String manufacturer = null;
    private String osVersion = null;
    /**
     * init sets this to false during construction, so after that only setDebug changes the isDebug
     * value written into the head.
     */
    private boolean isDebug = true;
    private String screenRatio = null;

    private DatabaseManager database = null; //操作数据库
    private Handler handler = null;
    /**
     * Records waiting for save(); addRecord appends to it and save() empties it one element at a
     * time.
     */
    private ArrayList<BaseRecord> pendingRecords = null; //存储数据库对象

    public DataManager(Context context, DatabaseManager db, FileManager fileMgr) {
        database = db;
        pendingRecords = new ArrayList<>();
        // Any message on this handler runs save(); only message 0 is ever sent. Created without a
        // Looper argument, so it binds to the constructing thread's Looper, and save() runs on
        // that thread.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                save();
                return true;
            }
        });
        // Runs after database and handler are set, filling the head fields once for the lifetime
        // of this manager.
        init(context,fileMgr);
    }

    /** 初始化顶层信息字段内容 */
    private void init(Context context, FileManager fileMgr) {
        version = DeviceInfo.getAppVersionName(context);
        // Fixed platform code written into every package head.
        platformId = 2;
        deviceId = DeviceUniqueId.getDeviceId(context, fileMgr);
        source = DeviceInfo.getChannelId(context);
        sdkVersion = android.os.Build.VERSION.SDK_INT;
        deviceModel = android.os.Build.MODEL;
        manufacturer = android.os.Build.MANUFACTURER;
        osVersion = android.os.Build.VERSION.RELEASE;
        isDebug = false;
        screenRatio = DeviceInfo.getScreenResolution(context);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getVersion() {
        return version;
    }

    public int getAppId() {
        return appId;
    }

    /**
     * If message 0 is already queued, the record just joins the current batch, so the delay counts
     * from the first record of a batch and is not restarted by later ones.
     */
    public void addRecord(BaseRecord record) {
        pendingRecords.add(record);
        if (!handler.hasMessages(0)) {
            handler.sendEmptyMessageDelayed(0, uploadInterval * 1000);
        }
    }

    /**
     * Writes every pending record between one beginTransaction and endTransaction pair, so a batch
     * of records costs a single transaction.
     */
    public void save() {
        Iterator<BaseRecord> it = pendingRecords.iterator();
        database.beginTransaction(true);
        while (it.hasNext()) {
            // 将缓存的数据对象存入到数据库
            it.next().save();
            // Removing through the iterator lets the list be walked and emptied in one pass;
            // removing from the list directly inside this loop would throw
            // ConcurrentModificationException.
            it.remove();
        }
        // The logged size is the number still pending, 0 after a full pass.
        LogUtil.logDebug("DataMgr realSave over: "+pendingRecords.size());
        database.endTransaction();
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setUploadInterval(long uploadInterval) {
        this.uploadInterval = uploadInterval;
    }

    public void setDebug(boolean isDebug) {
        this.isDebug = isDebug;
    }

    /**  设置上传用户id，并删除其它没有待处理事件的用户id */
    public void setUploadUserId(String userId) {
        this.uploadUserId = userId;

        ArrayList<UserInfo2> userInfos = database.getUserInfoDb().queryAll();
        // A null user list leaves nothing to prune, but the new upload user id has already been
        // stored above.
        if (userInfos == null) {
            return;
        }

        for (UserInfo2 userInfo : userInfos) {
            String userId2 = userInfo.getUserId();
            LogUtil.logDebug("DataMgr setUploadUserId userId: "+userId2);
            // Stored users other than the upload user and default_userId are deleted when a query
            // for 1 recent count event and 1 recent value event finds neither, so only users with
            // events still waiting are kept.
            if (!userId2.equals(uploadUserId) && !userId2.equals("default_userId")) {
                ArrayList<CountEvent> countEvents = database.getCountEventDb().queryRecentByUser(userId2, 1);
                ArrayList<ValueEvent> valueEvents = database.getValueEventDb().queryRecentByUser(userId2, 1);
                if (countEvents.isEmpty() && valueEvents.isEmpty()) {
                    LogUtil.logDebug("DataMgr setUploadUserId deleteEmptyId: "+userId2);
                    database.getUserInfoDb().deleteByUserId(userId2);
                }
            }
        }
    }

    /**  获取待上传记录 */
    public ArrayList<StatisticsData> getUploadRecords() {
        // The argument 1 is passed to queryRecent; the caller passes each returned item to
        // packUploadingData and deleteRecord.
        return database.getStatisticsDb().queryRecent(1);
    }

    /** 对已经包装好的上传数据打包处理 */
    public StatisticsContent packUploadingData(StatisticsData data, String token, RSAPublicKey keyRSA) {
        // Builds {token, uploadUserId, data} around the stored JSON, gzips it, AES-encrypts it
        // with a random hex key, and RSA-encrypts that key, giving {key, content} as the content
        // of a result with the same id. Returns null when key generation, RSA or Base64 fails;
        // when the stored text is not valid JSON the row is deleted and an empty StatisticsContent
        // is returned instead, so callers can tell the two cases apart.
        long id = data.getId();
        String dataString = data.getContent();
        // JSON解析失败时返回的空内容
        StatisticsContent emptyResult = new StatisticsContent();

        StatisticsContent result = null;
        try {
            JSONObject dataJSON = new JSONObject(dataString);

            JSONObject jRoot = new JSONObject();
            JSONObject jData = new JSONObject();

            jRoot.put("token", token);

            jRoot.put("uploadUserId", uploadUserId);
            jRoot.put("data", dataJSON);

            // 获取AES密钥
            String aesKey = CryptoUtil.randomHex();
            if (aesKey == null) {
                LogUtil.logError("DataMgr packUploadingData generateAesKey error");
                // result is still null at this point, so this path returns null.
                return result;
            }

            // AES密钥加密,base64转码,得到key字段内容
            String encryptedKey = null;
            try {
                // The hex key travels as its UTF-8 bytes, and the Base64 text of the RSA output
                // becomes the key field.
                byte[] encrypted = RsaUtil.encrypt(keyRSA, aesKey.getBytes("UTF-8"));
                encryptedKey = Base64Util.encode(encrypted);
            } catch (Exception e) {
                LogUtil.logError("DataMgr packUploadingData Base64Encoder error");
                return result;
            }

            // 获取content字段内容
            byte[] rootJSONBytes = GzipUtil.gzip(jRoot.toString());
            // The first 16 characters of the key are passed as the second argument, so the key
            // must be at least 16 characters long; a shorter one throws
            // StringIndexOutOfBoundsException, which the JSONException handler does not catch.
            String encryptedContent = CryptoUtil.encryptAes(aesKey, aesKey.substring(0, 16), rootJSONBytes);

            // 拼接key字段和content字段
            jData.put("key", encryptedKey);
            jData.put("content", encryptedContent);
            dataString = jData.toString();

            result = new StatisticsContent();
            result.setId(id);
            result.setContent(dataString);
        } catch (JSONException e) {
            result = emptyResult;
            // The stored text can never be parsed, so its row is removed and getUploadRecords
            // stops returning it.
            database.getStatisticsDb().deleteById(id);
            e.printStackTrace();
        }
        return result;
    }

    /** 对未处理的事件数据打包处理，用户表为null时返回0，否则返回1 */
    public int packData() {
        // For each user, loads up to 2000 count events and 2000 value events, turns them into
        // packages, stores the packages and deletes the loaded events, then queries again for the
        // next batch. Returns 0 only when the user query yields null, otherwise 1.
        ArrayList<String> tempData = new ArrayList<>();
        ArrayList<UserInfo2> userInfos = database.getUserInfoDb().queryAll();
        // 若用户ID表中数据为null，则不处理
        if (userInfos == null) {
            return 0;
        }
        ArrayList<ArrayList<CountEvent>> sortedCountEventList = null;
        for (UserInfo2 userInfo : userInfos) {
            boolean hasNext = true;
            while (hasNext) {// 按用户id 循环读数据
                sortedCountEventList = null;
                ArrayList<CountEvent> countEvents = database.getCountEventDb().queryRecentByUser(userInfo.getUserId(),
                        2000);
                ArrayList<ValueEvent> valueEvents = database.getValueEventDb().queryRecentByUser(userInfo.getUserId(),
                        2000);
                // When both queries come back empty, the break ends this user's loop and moves on
                // to the next user.
                if (countEvents.isEmpty() && valueEvents.isEmpty()) {
                    break;
                }

                // 发生次数的事件用Id数组，为数据库删除做准备
                ArrayList<Long> countEventsId = null;
                // Count events are later deleted by time and value events by start time, so those
                // values act as their ids here.
                if (countEvents != null && !countEvents.isEmpty()) {
                    countEventsId = new ArrayList<>();
                    for (CountEvent evt : countEvents) {
                        countEventsId.add(evt.getTime());// id:countEventId
                    }

                    // 发生次数的事件按事件id、入口id、网络、属性排序后按相同事件分组
                    sortEvents(countEvents);
                    sortedCountEventList = new ArrayList<>();
                    ArrayList<CountEvent> sameEventList = new ArrayList<>();
                    // countEvents is non-empty here, so get(0) cannot fail, and the first group
                    // always exists.
                    sameEventList.add(countEvents.get(0));
                    sortedCountEventList.add(sameEventList);
                    for (int i = 1, size = countEvents.size(); i < size; ++i) {
                        CountEvent previousEvt = countEvents.get(i - 1);
                        CountEvent thisEvt = countEvents.get(i);
                        if (thisEvt.equals(previousEvt)) {
                            sameEventList.add(thisEvt);
                        } else {
                            sameEventList = new ArrayList<>();
                            sameEventList.add(thisEvt);
                            sortedCountEventList.add(sameEventList);
                        }
                    }
                }


                // 发生时长的事件用id数组，为数据库删除做准备
                ArrayList<Long> tValEvtsId = null;
                if (valueEvents != null && !valueEvents.isEmpty()) {
                    tValEvtsId = new ArrayList<>();
                    for (ValueEvent evt : valueEvents) {
                        tValEvtsId.add(evt.getStartTime());// id:valueEventId
                    }
                }

                // One head is built per batch and shared by every package made from it.
                JSONObject head = packHeadData();
                // packEventData returns more than one myEvents object when the arrays pass 1 MiB;
                // each becomes its own package carrying the same user fields.
                ArrayList<JSONObject> everyItems = packEventData(sortedCountEventList, valueEvents);
                for (JSONObject everyItem : everyItems) {
                    JSONObject myevents = everyItem;
                    JSONObject data = new JSONObject();
                    try {
                        data.put("userId", userInfo.getUserId());
                        data.put("userType", userInfo.getUserType());
                        data.put("age", userInfo.getAge());
                        data.put("sex", userInfo.getGender());
                        data.put("regTime", userInfo.getRegTime());
                        String property = userInfo.getProperty();
                        if (!TextUtils.isEmpty(property)) {
                            // A malformed user property is left out and the package is still
                            // built. The error is logged.
                            data.put("property", parseProperty(property));
                        }
                        data.put("myEvents", myevents);

                        JSONArray body = new JSONArray();
                        body.put(data);

                        JSONObject mainPack = new JSONObject();
                        mainPack.put("head", head);
                        mainPack.put("body", body);
                        // Each package is kept as a JSON string until the insert below.
                        tempData.add(mainPack.toString());
                    } catch (JSONException e) {
                        LogUtil.logError("DataMgr packData pack body or data error");
                    }
                }

                try {
                    // tempData is cleared only after a successful insert. If the insert throws,
                    // its strings stay in the list and are inserted again together with the next
                    // batch's packages.
                    database.beginTransaction(true);
                    for (String item : tempData) {
                        database.getStatisticsDb().insertContent(item);
                        LogUtil.logDebug("DataMgr packData length: "+item.getBytes().length);
                    }
                    database.endTransaction();
                    tempData.clear();
                } catch (Exception e) {
                    LogUtil.logError("DataMgr packData StatisticsDB replace error");
                }

                // The loaded events are deleted in a separate transaction, whether or not the
                // insert above succeeded.
                database.beginTransaction(true);
                if (countEventsId != null) {
                    for (Long tId : countEventsId) {
                        database.getCountEventDb().deleteByTime(tId);
                    }
                }
                if (tValEvtsId != null) {
                    for (Long tId : tValEvtsId) {
                        database.getValueEventDb().deleteByStartTime(tId);
                    }
                }
                database.endTransaction();

                // The loop goes on to a fresh query and ends through the break above once both
                // queries are empty.
                hasNext = !countEvents.isEmpty() || !valueEvents.isEmpty();
            }
        }
        return 1;
    }

    /** 组装头文件内容 */
    private JSONObject packHeadData() {
        // Builds app and device identity plus a nested deviceInfo object from the fields filled by
        // init. On JSONException the partly filled head is still returned.
        JSONObject device = new JSONObject();
        JSONObject head = new JSONObject();
        try {
            // data中head
            device.put("sdk", sdkVersion);
            device.put("deviceVersion", deviceModel);
            device.put("manufacturer", manufacturer);
            device.put("os", osVersion);
            device.put("isDebug", isDebug);
            device.put("ratio", screenRatio);

            head.put("appId", appId);
            head.put("version", version);
            head.put("platformId", platformId);
            head.put("deviceId", deviceId);
            head.put("source", source);
            head.put("deviceInfo", device);
        } catch (JSONException e) {
            LogUtil.logError("DataMgr packHeadData error");
        }

        return head;
    }

    /** 组装数据文件内容,超过1M时分包 */
    private ArrayList<JSONObject> packEventData(ArrayList<ArrayList<CountEvent>> countEvents,
                                                ArrayList<ValueEvent> valueEvents) {
        // Turns each group of equal count events into one entry, then each value event into its
        // own entry, appending to running arrays. After every append, if the two arrays' JSON text
        // passes 1048576 bytes, the pair is closed into a myEvents object and new arrays start.
        // The remaining pair is always added at the end, so the list has at least one element
        // unless a JSONException stops it first.
        ArrayList<JSONObject> moreMyevents = new ArrayList<>();
        JSONObject myevents = new JSONObject();
        try {
            // myevents中信息
            JSONArray countEventArr = new JSONArray();
            JSONArray valueEventArr = new JSONArray();
            JSONArray tmpArr;

            if (countEvents != null) {
                for (int i = 0, cntEvtArraySize = countEvents.size(); i < cntEvtArraySize; ++i) {
                    ArrayList<CountEvent> cntList = countEvents.get(i);
                    // The group's first event supplies the shared fields; the group size becomes
                    // count and every member's time goes into the time array.
                    CountEvent ce = cntList.get(0);

                    JSONObject evt = new JSONObject();
                    evt.put("eventId", ce.getEventId());
                    evt.put("entranceId", ce.getEntranceId());
                    evt.put("net", ce.getNet());
                    evt.put("count", cntList.size());
                    tmpArr = new JSONArray();
                    for (CountEvent cntEvtForTime : cntList) {
                        tmpArr.put(cntEvtForTime.getTime());
                    }
                    evt.put("time", tmpArr);
                    String property = ce.getProperty();
                    if (!TextUtils.isEmpty(property)) {
                        // A stored property that is not valid JSON is left out of the event.
                        evt.put("property", parseProperty(property));
                    }

                    countEventArr.put(evt);

                    // 每次添加进数组检查下大小是否超过
                    if (isOverSize(countEventArr, valueEventArr)) {
                        myevents.put("countEvent", countEventArr);
                        myevents.put("valueEvent", valueEventArr);
                        moreMyevents.add(myevents);

                        myevents = new JSONObject();
                        countEventArr = new JSONArray();
                        valueEventArr = new JSONArray();
                        LogUtil.logDebug("DataMgr packEventData new countEventArr");
                    }
                }
            }

            if (valueEvents != null) {
                for (int i = 0, cntEvtArraySize = valueEvents.size(); i < cntEvtArraySize; ++i) {
                    ValueEvent ve = valueEvents.get(i);

                    JSONObject evt = new JSONObject();
                    evt.put("eventId", ve.getEventId());
                    evt.put("entranceId", ve.getEntranceId());
                    evt.put("net", ve.getNet());
                    tmpArr = new JSONArray();
                    tmpArr.put(ve.getStartTime());
                    // An end time of 0 is left out, so time is either [start] or [start, end].
                    if (ve.getEndTime() != 0) {
                        tmpArr.put(ve.getEndTime());
                    }
                    evt.put("time", tmpArr);

                    // A value of 0 and a status of -1 are treated as absent and omitted from the
                    // entry.
                    if (ve.getValue() != 0) {
                        evt.put("value", ve.getValue());
                    }
                    if (ve.getStatus() != -1) {
                        evt.put("status", ve.getStatus());
                    }
                    String property = ve.getProperty();
                    if (!TextUtils.isEmpty(property)) {
                        evt.put("property", parseProperty(property));
                    }

                    valueEventArr.put(evt);

                    // 每次添加进数组检查下大小是否超过
                    if (isOverSize(countEventArr, valueEventArr)) {
                        myevents.put("countEvent", countEventArr);
                        myevents.put("valueEvent", valueEventArr);
                        moreMyevents.add(myevents);

                        myevents = new JSONObject();
                        countEventArr = new JSONArray();
                        valueEventArr = new JSONArray();
                        LogUtil.logDebug("DataMgr packEventData new valueEventArr");
                    }
                }
            }

            // This last object can hold empty arrays when the final append had just closed a
            // package.
            myevents = new JSONObject();
            myevents.put("countEvent", countEventArr);
            myevents.put("valueEvent", valueEventArr);
            moreMyevents.add(myevents);
        } catch (JSONException e) {
            LogUtil.logError("DataMgr packEventData error");
            e.printStackTrace();
        }

        return moreMyevents;
    }

    /** 从数据库删除内容 */
    public void deleteRecord(long id) {
        // Removes a stored package by the id that getUploadRecords and packUploadingData carry.
        database.getStatisticsDb().deleteById(id);
    }

    /**
     * Orders by eventId, then entranceId, then net, then property; packData relies on this order
     * to group equal neighbours in one pass.
     */
    private void sortEvents(ArrayList<CountEvent> events) {
        Collections.sort(events, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareEvents((CountEvent) lhs, (CountEvent) rhs);
            }

            public int compareEvents(CountEvent ce1, CountEvent ce2) {
                // 按事件/入口/网络/属性排序
                int i1 = ce1.getEventId();
                int i2 = ce2.getEventId();
                int i3 = i1 - i2;
                if (i3 == 0) {
                    i1 = ce1.getEntranceId();
                    i2 = ce2.getEntranceId();
                    i3 = i1 - i2;
                    if (i3 == 0) {
                        i1 = ce1.getNet();
                        i2 = ce2.getNet();
                        i3 = i1 - i2;
                        if (i3 == 0) {
                            String propertyStr1 = ce1.getProperty();
                            String propertyStr2 = ce2.getProperty();
                            // A null property sorts before any non-null one, and two nulls compare
                            // equal; for example, null against "x" gives 0 - 1 = -1.
                            if (propertyStr1 == null || propertyStr2 == null) {
                                i3 = (propertyStr1 == null ? 0 : 1) - (propertyStr2 == null ? 0 : 1);
                            } else {
                                i3 = propertyStr1.compareTo(propertyStr2);
                            }
                        }
                    }
                }
                return i3;
            }
        });
    }

    /**
     * Returns null after logging when the text is not valid JSON; callers pass that null on to
     * put.
     */
    private JSONObject parseProperty(String property) {
        try {
            return new JSONObject(property);
        } catch (JSONException e) {
            LogUtil.logError("DataMgr parseProperty error");
            return null;
        }
    }

    /**
     * Compares the byte length of both arrays' JSON text, in the platform default charset, against
     * 1048576 = 1024 * 1024.
     */
    private boolean isOverSize(JSONArray countEventArr, JSONArray valueEventArr) {
        int cntArrayLen = countEventArr.toString().getBytes().length;
        int valArrayLen = valueEventArr.toString().getBytes().length;
        return cntArrayLen + valArrayLen > 1048576;
    }

    /**
     * Pending records are discarded without being saved, and the list, handler and database
     * references are set to null.
     */
    public void release() {
        if (pendingRecords != null) pendingRecords.clear();
        pendingRecords = null;
        handler = null;
        database = null;
    }
}
