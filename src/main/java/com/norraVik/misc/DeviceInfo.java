/*
 * Supplies the OS release string and a per-install device code that is kept in private preferences
 * and created once, on the first request.
 */
package com.norraVik.misc;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

/**
 * 设备信息工具类
 */
public class DeviceInfo {

    /**
     * 获取系统版本
     * @return 系统版本，如 5.1.1
     */
    public static String getOsVersion(){
        return Build.VERSION.RELEASE;
    }

    /**
     * 设备编码
     * @param context 调用环境上下文
     * @return 设备编码
     */
    public static String getUuid(Context context){
        SharedPreferences pref = context.getSharedPreferences("sysCacheMap", Context.MODE_PRIVATE);
        String tag = "uuid";
        String uuid = "";
        if(pref != null){
            uuid = pref.getString(tag, "");
        }

        // An empty stored value means no code was saved yet; a random UUID is hashed and committed
        // synchronously, so later calls return the same code until the app's data is cleared.
        if("".equals(uuid)){
            // 生成uuid，保存至APP首选项
            uuid = UUID.randomUUID().toString();
            uuid = DigestUtil.md5Hex16(uuid);
            pref.edit().putString(tag, uuid).commit();
        }

        return uuid;
    }
}
