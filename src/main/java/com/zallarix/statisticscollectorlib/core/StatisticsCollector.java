/*
 * Singleton that binds to StatisticsService and forwards statistics calls over the
 * IStatisticsManager binder interface. Each public call is sent only while the binder is
 * connected, is dropped otherwise, and has its exceptions logged instead of thrown. The latest
 * type-1 event is the exception: it is remembered and sent again each time the connection is made,
 * after the app id has been passed to the service.
 */
package com.zallarix.statisticscollectorlib.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.zallarix.statisticscollectorlib.util.LogUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsCollector {

    /**
     * Created once by getInstance and shared by every later caller.
     */
    private static StatisticsCollector instance = null;
    private IStatisticsManager service = null;
    private int appId = -1;
    private HashMap<Integer, Long> timestamps = null;

    // 缓存最近一次类型为1的事件，待绑定服务后重新上报一次
    private int pendingEventType = -1;
    private int pendingEventId = -1;
    private String pendingEventProperties = "";


    /**
     * With BIND_AUTO_CREATE the service is started if needed. The connection callback arrives
     * later, so calls made right after getInstance are dropped until it does.
     */
    private StatisticsCollector(Context context, int appId) {
        this.appId = appId;
        timestamps = new HashMap<>();

        context.bindService(new Intent(context, StatisticsService.class),
                new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name,
                                                   IBinder service) {
                        StatisticsCollector.this.service = IStatisticsManager.StatisticsManagerStub
                                .asInterface(service);
                        try {
                            try {
                                // The app id goes to the service through setPriority. An
                                // IllegalArgumentException is only logged, and the cached event is
                                // still replayed.
                                StatisticsCollector.this.service.setPriority(StatisticsCollector.this.appId);
                            } catch (IllegalArgumentException e) {
                                LogUtil.logError("not set appId");
                            }
                            // 绑定服务后重新上报缓存的事件
                            if (pendingEventType == 1) {
                                StatisticsCollector.this.service.recordError(pendingEventType, pendingEventId, pendingEventProperties);
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        // Clearing the binder makes later calls skip sending until the service
                        // connects again.
                        service = null;
                    }
                }, Context.BIND_AUTO_CREATE);
    }

    public static StatisticsCollector getInstance(Context context, int appId) {
        // Later calls return the existing instance and ignore their context and appId. If the
        // constructor throws, null is returned and the next call tries again.
        if (instance == null) {
            try {
                instance = new StatisticsCollector(context, appId);
            } catch (Exception e) {
                LogUtil.logError("StatisticsCollector initialize exception");
            }
        }
        return instance;
    }

    private boolean isServiceBound() {
        return service != null;
    }

    /**
     * 通知服务开始上传数据
     */

    public void startUpload() {
        try {
            if (isServiceBound()) {
                LogUtil.logDebug("StatisticsCollector startUpload");
                service.clearData();
            }
        } catch (Exception e) {
            LogUtil.logError("StatisticsCollector startUpload exception: " + e.toString());
        }
    }

    /**
     * 设置用户id
     */

    public void setUserId(String userId) {
        try {
            if (isServiceBound()) {
                LogUtil.logDebug("StatisticsCollector setUserId");
                service.setChannel(userId);
            }
        } catch (Exception e) {
            LogUtil.logError("StatisticsCollector setUserId exception: " + e.toString());
        }
    }

    /**
     * 设置是否为调试模式
     */

    public void setDebug(boolean isDebug) {
        try {
            if (isServiceBound()) {
                LogUtil.logDebug("StatisticsCollector setIsDebug");
                service.setEnabled(isDebug);
            }
        } catch (Exception e) {
            LogUtil.logError("StatisticsCollector setIsDebug exception: " + e.toString());
        }
    }

    /**
     * 保存用户信息，附加属性转为JSON字符串
     */

    public void saveUserInfo(int userId, int age, int sex, long regTime, HashMap<String, String> property) {
        // A null or empty map gives an empty string; otherwise each entry becomes a string field
        // of one JSON object.
        String propertyStr = "";
        if (property != null && !property.isEmpty()) {
            JSONObject propertyJson = new JSONObject();
            for (String key : property.keySet()) {
                String value = property.get(key);
                try {
                    propertyJson.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            propertyStr = propertyJson.toString();
        }

        try {
            if (isServiceBound()) {
                LogUtil.logDebug("StatisticsCollector saveUserInfo");
                service.recordEvent(userId, age, sex, regTime, propertyStr);
            }
        } catch (Exception e) {
            LogUtil.logError("StatisticsCollector saveUserInfo exception: " + e.toString());
        }
    }

    /** 记录一次类型为1、id为0的事件 */
    public void sendCountEvent() {
        // The null property becomes an empty string, and as a type-1 event it is cached for
        // replay.
        onCountEvent(1, 0, null);
    }

    /**
     * 记录事件；类型为1的事件会被缓存，待绑定服务后重新上报一次
     */

    public void onCountEvent(int eventType, int infoId, HashMap<String, String> property) {
        // Properties are converted the same way as in saveUserInfo: empty string for a null or
        // empty map.
        String propertyStr = "";
        if (property != null && !property.isEmpty()) {
            JSONObject propertyJson = new JSONObject();
            for (String key : property.keySet()) {
                String value = property.get(key);
                try {
                    propertyJson.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            propertyStr = propertyJson.toString();
        }

        // 缓存类型为1的事件，待绑定服务后重传
        if (eventType == 1) {
            pendingEventType = eventType;
            pendingEventId = infoId;
            pendingEventProperties = propertyStr;
        }

        try {
            if (isServiceBound()) {
                LogUtil.logDebug("StatisticsCollector onCountEvent");
                service.recordError(eventType, infoId, propertyStr);
            }
        } catch (Exception e) {
            LogUtil.logError("StatisticsCollector onCountEvent exception: " + e.toString());
        }
    }
}
