/*
 * Stores a unique device id per app id in the "sp_device_info" preferences file; getInstance
 * returns a new wrapper on each call, all backed by that file.
 */
package com.zallarix.statisticscollectorlib.prefs;

import android.content.Context;

/**
 * 设备信息保存
 */
public class DeviceInfoPrefs extends PrefsStore{

    public static DeviceInfoPrefs getInstance(Context context) {
        return new DeviceInfoPrefs(context);
    }

    private DeviceInfoPrefs(Context env) {
        super(env, "sp_device_info");
    }

    /**
     * 保存设备唯一id
     */
    public void saveUniqueDeviceId(String uid, int appId){
        // The key carries the app id, so appId 7 gives "unique_device_id&7" and ids for different
        // apps stay separate.
        putString("unique_device_id&"+appId,uid);
    }

    /**
     * 获取设备唯一id
     * @return
     */
    public String getUniqueDeviceId(int appId){
        return getString("unique_device_id&"+appId, "");
    }
}
