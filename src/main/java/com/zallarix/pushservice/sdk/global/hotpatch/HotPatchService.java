/*
 * Base Android service that schedules hot-patch checks. It starts a check when created, when
 * started and, if the metadata enables it, when the network changes, handing the work to
 * checkHotPatch. It also stores the interval until the next check in SharedPreferences, which
 * DownHotPatchThread adjusts after each query through updateCheckTimeOffset.
 */
package com.zallarix.pushservice.sdk.global.hotpatch;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.zallarix.pushservice.sdk.shared.LogProxy;
import com.zallarix.pushservice.sdk.shared.data.HotPatchMetaData;

import org.slf4j.Logger;

//
//  需要覆盖 checkHotPatch 方法进行定时/远程调用启动下载线程
//  需要AndroidManifest.xml里增加HotPatchService节点
//
public class HotPatchService extends Service implements NetWorkStateMgr.NetworkStateMgrChangeCallBack {

    static final Logger mLogger = LogProxy.getLogger(HotPatchService.class);
   
    private AlarmReceiver m_alarm = null;
    
    /**
     * DownHotPatchThread passes these values as the plain numbers 1 to 3, so they must not be
     * renumbered on their own.
     */
    private final static int PERIOD_INIT = 0;
    private final static int PERIOD_SHORT = 1;      //  失败情况下短期重试
    private final static int PERIOD_NORMAL = 2;
    private final static int PERIOD_LONG = 3;       //  正常sleep
    
    /**
     * Current check interval. 60 * 60 is both the default and the fallback for any non-positive
     * value.
     */
    private int m_maxTimeOffset = 60 * 60;
    private long m_lastStartTime = 0;
    
    HotPatchMetaData m_metaData = null;
    
    private DownHotPatchThread m_thread = null;
    private NetWorkStateMgr m_netMgr = null;
    
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        
        m_metaData = new HotPatchMetaData(this);
        mLogger.debug("HotPatchService, metaData=" + m_metaData);
        
        m_alarm = new AlarmReceiver(this);
        m_netMgr = new NetWorkStateMgr(this);
        if (m_metaData.isNetworkChangeListened()) {
        	m_netMgr.setNetworkChangeCallBack(this);
            m_netMgr.registerReceiver(this);
        }
        
        // Each new service instance starts from the default interval and a zero retry count before
        // its first check.
        resetCheckTime();
        checkHotPatch();
    }

    @Override
    public void onDestroy() {
        m_alarm.unregister();
        m_netMgr.unregisterReceiver(this);
        super.onDestroy();
    }
    
    @Override
	public void onNetWorkStateMgrChange(int lastType, int curType) {
    	// A current type of -1 triggers no check. Other changes reset the schedule and check at
    	// once if the network check passes.
    	if (curType == -1) {
    		return;
    	}
    	
    	if (m_metaData != null && m_metaData.isNetCheckOK(this)) {
    		mLogger.info("HotPatchService, onNetWorkStateMgrChange, " + lastType + " -> " + curType);
    		resetCheckTime();
    		checkHotPatch();
    	}
	}
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        
        checkHotPatch();
        mLogger.info("HotPatchService onStartCommand");
        
        // START_STICKY asks Android to recreate the service after it is killed, which runs
        // onCreate and its check again.
        return START_STICKY;
    }
    
    //  由子类覆盖，启动 DownHotPatchThread 下载热补丁
    public void checkHotPatch() {
    }
    
    //  根据周期类型更新检查间隔，并保存到 SharedPreferences
    final void updateCheckTimeOffset(int periodType) {
        final int oldMaxTimeOffset = m_maxTimeOffset;
        SharedPreferences sp = getSharedPreferences("hot_patch_update_time", 0);
        // A zero interval is reloaded from preferences before it is compared and updated.
        if (m_maxTimeOffset == 0) {
            m_maxTimeOffset = sp.getInt("hotPatchCheckTimeOffset", 60 * 60);
        }
        
        if (periodType == PERIOD_LONG || periodType == PERIOD_NORMAL || periodType == PERIOD_SHORT) {
            if (periodType == PERIOD_LONG || periodType == PERIOD_NORMAL) {
                sp.edit().putInt("hotPatchRetryCount", 0).commit();
            }
            else {   
                // Consecutive short retries store 1, 2, 3, 4 and then alternate between 3 and 4.
                // Whenever the stored count is 4, the long interval is used instead.
                int retryCount = sp.getInt("hotPatchRetryCount", 0);
                retryCount = (retryCount > 3) ? 3 : retryCount + 1;
                sp.edit().putInt("hotPatchRetryCount", retryCount).commit();
                periodType = (retryCount > 3) ? PERIOD_LONG : periodType;
            }
            
            if (periodType == PERIOD_LONG || periodType == PERIOD_NORMAL) {
                m_maxTimeOffset = (m_metaData != null) ? m_metaData.getCheckTimeOffset() : (60 * 60);
            }
            else {
                m_maxTimeOffset = (m_metaData != null) ? m_metaData.getRetryCheckTimeOffset() : (5 * 60);
            }
        }
        m_maxTimeOffset = (m_maxTimeOffset > 0) ? m_maxTimeOffset : (60 * 60);
        
        // Preferences are written only when the interval changed. The log shows the final period
        // type, which may have been switched to long.
        if (m_maxTimeOffset != oldMaxTimeOffset) {
            sp.edit().putInt("hotPatchCheckTimeOffset", m_maxTimeOffset).commit();
            mLogger.debug("HotPatchService, updateCheckTimeOffset, periodType="
                                    + periodType + ", time=" + oldMaxTimeOffset + " -> " + m_maxTimeOffset);
        }
    }
    
    //  重置检查时间、重试次数和检查间隔
    public void resetCheckTime() {
        // Clears the last start time, the retry count and the interval, both in memory and in
        // preferences, each with its own synchronous commit.
        m_lastStartTime = 0;
        m_maxTimeOffset = 60 * 60;
        SharedPreferences sp = getSharedPreferences("hot_patch_update_time", 0);
        sp.edit().putLong("hotPatchTime", m_lastStartTime).commit();
        sp.edit().putInt("hotPatchRetryCount", 0).commit();
        sp.edit().putInt("hotPatchCheckTimeOffset", m_maxTimeOffset).commit();
    }
}
