/*
 * Background service that gathers statistics records from bound clients and hands them to
 * DataManager for storage and to StatisticsUploadManager for upload. onCreate builds the pieces in
 * dependency order: paths, database, data manager, upload scheduler, then the network receiver and
 * a default user record. Each binder call either changes a setting or fills a UserInfo2,
 * CountEvent or ValueEvent with the current userId and latest network status. onDestroy releases
 * the pieces and nulls the fields, which the binder methods check before use.
 */
package com.zallarix.statisticscollectorlib.core;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import com.zallarix.statisticscollectorlib.model.CountEvent;
import com.zallarix.statisticscollectorlib.model.UserInfo2;
import com.zallarix.statisticscollectorlib.model.ValueEvent;
import com.zallarix.statisticscollectorlib.broadcastreceiver.NetworkStatusListener;
import com.zallarix.statisticscollectorlib.broadcastreceiver.NetworkStatusReceiver;
import com.zallarix.statisticscollectorlib.common.FileManager;
import com.zallarix.statisticscollectorlib.database.DatabaseManager;
import com.zallarix.statisticscollectorlib.worker.task.TaskQueue;
import com.zallarix.statisticscollectorlib.util.LogUtil;

/**
 * Description:数据传输的后台服务，包括数据收集、数据缓冲区管理，以及数据的上传
 */

public class StatisticsService extends Service implements NetworkStatusListener {

    //private variable
    private final int uploadEventId = 133;
    /**
     * Registered in onCreate and unregistered in onDestroy; it calls onNetworkStatusChange on this
     * service.
     */
    private NetworkStatusReceiver networkReceiver = null;
    private FileManager fileManager = null;
    private DatabaseManager statisticsDb = null;
    private DataManager statisticsCore = null;
    private StatisticsUploadManager uploadScheduler = null;
    private TaskQueue uploadTask = null;
    /**
     * Stamped on every record the binder builds; setChannel replaces it. The default user record
     * in onCreate uses the same literal.
     */
    private String userId = "default_userId";


    //初始化用户网络状态
    private int networkStatus = -1;

    /**
     * The upload queue exists from construction, before onCreate hands it to the scheduler;
     * onDestroy stops it.
     */
    public StatisticsService() {
        uploadTask = new TaskQueue(1, "uploadData", uploadEventId);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //文件管理器
        fileManager = new FileManager(this);

        //初始化数据库
        statisticsDb = new DatabaseManager();
        // The database goes in the Data folder that FileManager just tried to create.
        statisticsDb.open(this, fileManager.getDataDir(), false);

        //数据管理核心
        statisticsCore = new DataManager(this, statisticsDb, fileManager);

        //上传逻辑管理器
        uploadScheduler = new StatisticsUploadManager(this, statisticsCore, uploadTask);

        //网络状态变化
        networkReceiver = new NetworkStatusReceiver(this);
        registerNetworkReceiver();

        // Must run after statisticsCore exists, since it adds a record and sets the upload user id
        // through it.
        initDefaultUser();

    }

    private void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter();
        // With all three actions, both connectivity and Wi-Fi state changes trigger a fresh
        // network type read.
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

        registerReceiver(networkReceiver, filter);
    }

    private void unregisterNetworkReceiver() {
        // Pairs with registerNetworkReceiver in onCreate; Android throws IllegalArgumentException
        // when unregistering a receiver that is not registered.
        unregisterReceiver(networkReceiver);
    }

    // 当网络状态发生变化的时候
    @Override
    public void onNetworkStatusChange(int netStatus) {
        LogUtil.logDebug(("StatisticsService onNetworkStatusChange : " + netStatus));
        // Only stored; events read it when they are built, and nothing is uploaded from here.
        networkStatus = netStatus;
    }

    /**
     * Records a placeholder user with zeroed fields and the current time, and points uploads at
     * default_userId until setChannel changes it.
     */
    private void initDefaultUser() {
        UserInfo2 userinfo = new UserInfo2(statisticsDb);
        userinfo.setUserId("default_userId");
        userinfo.setUserType(0);
        userinfo.setAge(0);
        userinfo.setGender(0);
        userinfo.setRegTime(0);
        userinfo.setTime(System.currentTimeMillis());
        userinfo.setProperty("");
        statisticsCore.addRecord(userinfo);
        statisticsCore.setUploadUserId("default_userId");

        LogUtil.logDebug("StatisticsService initDefaultUser processId : " + Process.myPid());
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // A new stub is created for each bind, and all stubs share this service's fields.
        return new IStatisticsManager.StatisticsManagerStub() {
            @Override
            public IBinder asBinder() {
                return super.asBinder();
            }

            //设置APPID
            @Override
            public void setPriority(int appId) {
                try {
                    // Null fields mean onDestroy has run, so the call does nothing and also skips
                    // the log line below.
                    if (statisticsCore == null || uploadScheduler == null) {
                        return;
                    }
                    // Stores the value as DataManager's app id, then asks the scheduler to request
                    // the upload gap. An exception in either step is logged, and the debug line
                    // still runs.
                    statisticsCore.setAppId(appId);
                    uploadScheduler.requestUploadGap();
                } catch (Exception e) {
                    LogUtil.logError("StatisticsService setAppId appId exception");
                }
                LogUtil.logDebug("StatisticsService setAppId appId : " + appId);
            }

            //设置用户ID
            @Override
            public void setChannel(String channelId) throws RemoteException {
                // Sets the value both as DataManager's upload user id and as userId, which every
                // later record built here carries.
                if (statisticsCore != null) {
                    statisticsCore.setUploadUserId(channelId);
                    userId = channelId;
                    LogUtil.logDebug("StatisticsService setUploadUserId userId: " + userId);
                }
            }

            //设置是否开启debug模式
            @Override
            public void setEnabled(boolean isDebug) {
                if (statisticsCore != null) {
                    statisticsCore.setDebug(isDebug);
                    LogUtil.logDebug("StatisticsService setIsDebug isDebug: " + isDebug);
                }
            }

            //设置缓存时间
            @Override
            public void setUploadGap(long gapSec) throws RemoteException {
                if (statisticsCore != null) {
                    // Passed to DataManager as its upload interval.
                    statisticsCore.setUploadInterval(gapSec);
                    LogUtil.logDebug("StatisticsService setCacheTime cacheTime: " + gapSec);
                }
            }

            //设置仅wifi上传模式
            @Override
            public void setRealtimeUpload(boolean wifiOnly) throws RemoteException {
                if (uploadScheduler != null) {
                    // Passed to the scheduler as its Wi-Fi-only flag.
                    uploadScheduler.setWifiOnly(wifiOnly);
                }
            }

            //保存用户信息
            @Override
            public void recordEvent(int userType, int age, int gender, long register, String property) throws RemoteException {
                // Copied to a local, so a field cleared by onDestroy between the check and the use
                // cannot cause a null dereference.
                DataManager core = statisticsCore;
                if (core == null || uploadScheduler == null) {
                    return;
                }

                UserInfo2 userinfo = new UserInfo2(statisticsDb);
                userinfo.setUserId(userId);
                userinfo.setUserType(userType);
                userinfo.setAge(age);
                userinfo.setGender(gender);
                userinfo.setRegTime(register);
                userinfo.setTime(System.currentTimeMillis());
                userinfo.setProperty(property);
                LogUtil.logDebugPair("StatisticsService saveUserInfoData: ", userId);

                // Unlike the two event methods below, a user record is saved right after it is
                // added.
                core.addRecord(userinfo);

                core.save();
            }

            //保存统计事件
            @Override
            public void recordError(int eventType, int eventId, String property) throws RemoteException {
                DataManager core = statisticsCore;
                if (core == null || uploadScheduler == null) {
                    return;
                }

                CountEvent mCountEvent = new CountEvent(statisticsDb);
                mCountEvent.setUserId(userId);
                // eventType goes into the event id field and eventId into the entrance id field.
                mCountEvent.setEventId(eventType);
                mCountEvent.setEntranceId(eventId);
                // networkStatus stays -1 until the first network broadcast arrives.
                mCountEvent.setNet(networkStatus);
                mCountEvent.setTime(System.currentTimeMillis());
                mCountEvent.setProperty(property);
                LogUtil.logDebug("StatisticsService saveCountEventData: " + eventType);
                core.addRecord(mCountEvent);
            }

            //保存性能统计事件
            @Override
            public void recordPerformance(int eventType, int eventId, long begin, long end, double value, int status, String property) throws RemoteException {
                DataManager core = statisticsCore;
                if (core == null || uploadScheduler == null) {
                    return;
                }

                ValueEvent mValueEvent = new ValueEvent(statisticsDb);
                mValueEvent.setUserId(userId);
                mValueEvent.setEventId(eventType);
                mValueEvent.setEntranceId(eventId);
                mValueEvent.setNet(networkStatus);
                mValueEvent.setValue(value);
                mValueEvent.setStatus(status);
                mValueEvent.setProperty(property);
                // If either bound is 0, both are dropped: start time becomes now and no end time
                // is set. For begin=5000 and end=0, the event gets the current time as its start,
                // not 5000.
                if (begin == 0 || end == 0) {
                    mValueEvent.setStartTime(System.currentTimeMillis());
                } else {
                    mValueEvent.setStartTime(begin);
                    mValueEvent.setEndTime(end);
                }
                LogUtil.logDebug("StatisticsService saveValueEventData : " + eventType);
                core.addRecord(mValueEvent);
            }

            //获取上传间隔
            @Override
            public void flushData() throws RemoteException {
                if (uploadScheduler != null) {
                    // Only asks the scheduler to request the upload gap; nothing is saved or
                    // uploaded here.
                    uploadScheduler.requestUploadGap();
                    LogUtil.logDebug("StatisticsService getUploadGap");
                }
            }

            //开始上传统计数据
            @Override
            public void clearData() throws RemoteException {
                DataManager core = statisticsCore;
                StatisticsUploadManager scheduler = uploadScheduler;
                if (core == null || scheduler == null) {
                    return;
                }
                // Saves pending records first, so the upload runs after they are stored.
                core.save();
                scheduler.uploadData();
                LogUtil.logDebug("StatisticsService startUpload");
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops network callbacks before the components are released.
        unregisterNetworkReceiver();

        // The scheduler is released before the DataManager it was built with. Nulling the fields
        // makes later binder calls return early.
        if (uploadScheduler != null) {
            uploadScheduler.release();
        }
        uploadScheduler = null;

        if (statisticsCore != null) {
            statisticsCore.release();
        }
        statisticsCore = null;

        if (uploadTask != null) {
            // Stops the upload queue created in the constructor.
            uploadTask.stop();
        }

        statisticsDb = null;
        fileManager = null;
    }
}
