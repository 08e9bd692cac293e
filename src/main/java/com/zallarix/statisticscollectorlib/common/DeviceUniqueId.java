/*
 * Produces one device id per process and persists it in shared preferences and in a file, so later
 * runs get the same value. getDeviceId caches the id in a static field. resolveDeviceId accepts a
 * stored id, from preferences first and then from the file, only if it is exactly 32 characters,
 * the length of an MD5 hex string from Md5Util. Otherwise it hashes the getImei, getMacAddress and
 * getSerialNumber values, or falls back to getRandomId, and writes the new id back to both stores.
 */
package com.zallarix.statisticscollectorlib.common;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zallarix.statisticscollectorlib.prefs.DeviceInfoPrefs;
import com.zallarix.statisticscollectorlib.util.FileUtil2;
import com.zallarix.statisticscollectorlib.util.LogUtil;

import java.io.File;

/**
 * 权限：假如需要Md5工具类，DeviceInfoPrefs工具类
 * 功能：获取设备Id
 * 获取流程为：
 * 1先从内存中取，取到则立即返回
 * 2没有则从SP中取，取到则立即返回并保存内存
 * 3一让去从文件中取，取到则返回并保存内存和SP
 * 4自行生成并返回，并保存内存、sp、文件
 */
public class DeviceUniqueId {
    /**
     * Empty means not resolved yet; an empty result from a failed resolve is stored too, so the
     * next call tries again.
     */
    private static String cachedDeviceId;

    public static String getDeviceId(Context context, FileManager dir) {
        if (TextUtils.isEmpty(cachedDeviceId)) {
            String localSdcard = "";
            // When dir is null the path stays empty, which makes both the file read and the file
            // write skip.
            if (dir != null) {
                localSdcard = dir.getMiscDir() + ".im_dui&1";
            }
            cachedDeviceId = resolveDeviceId(context, localSdcard);
        }
        return cachedDeviceId;
    }

    /**
     * 获取设备id
     *
     * @param context
     * @return deviceId
     */
    private static String resolveDeviceId(Context context, String localSdcard) {
        String deviceId = "";
        try {
            deviceId = readStoredDeviceId(context, localSdcard);
            LogUtil.logInfo("DevicesUniqueId getDeviceId = " + deviceId + ",length = " + deviceId.length());

            // A stored value of any length other than 32 is treated as invalid and replaced.
            if (TextUtils.isEmpty(deviceId) || deviceId.length() != 32) {
                String imei = DeviceIdentifiers.getImei(context);
                String androidId = DeviceIdentifiers.getMacAddress(context);
                String serialNumber = DeviceIdentifiers.getSerialNumber();
                // Uses a random id only when all three sources are empty; otherwise it hashes
                // their concatenation, where a null part becomes the text null.
                if (TextUtils.isEmpty(imei) && TextUtils.isEmpty(androidId) && TextUtils.isEmpty(serialNumber)) {
                    deviceId = DeviceIdentifiers.getRandomId();
                } else {
                    deviceId = Md5Util.md5String(imei + androidId + serialNumber);
                    LogUtil.logDebug("DevicesUniqueId getDeviceId createNew deviceId = " + imei + "&" + androidId + "&" + serialNumber + ",uniqueId = " + deviceId);
                }

                // Writes the new id to both stores, so the next process finds it in preferences.
                saveDeviceId(context, deviceId, localSdcard);
            }
        } catch (Exception e) {
            // Any exception yields an empty id, which is never persisted.
            LogUtil.logError("DevicesUniqueId getDeviceId exception " + e.getMessage());
            deviceId = "";
        }

        return deviceId;
    }

    /**
     * Never returns null: every path ends in a non-empty stored value or an empty string, so the
     * caller can call length() on the result directly.
     */
    @NonNull
    private static String readStoredDeviceId(Context context, String localSdcard) {
        String deviceId = "";

        if (context == null) {
            return deviceId;
        }

        //从SP中读取设备id
        deviceId = DeviceInfoPrefs.getInstance(context).getUniqueDeviceId(1);
        LogUtil.logInfo("DeviceUniqueId readDeviceId from Sp = " + deviceId);
        if (TextUtils.isEmpty(deviceId)) {
            //从文件中读取设备id
            if (!TextUtils.isEmpty(localSdcard) && FileUtil2.exists(localSdcard)) {
                deviceId = FileUtil2.readFileUtf8(localSdcard);
                LogUtil.logInfo("DeviceUniqueId  readDeviceId from file = " + deviceId);
                if (!TextUtils.isEmpty(deviceId)) {
                    // Copies an id found only in the file into preferences, so later reads stop at
                    // the preferences step.
                    DeviceInfoPrefs.getInstance(context).saveUniqueDeviceId(deviceId, 1);

                    return deviceId;
                }
            }

            deviceId = "";
        }

        return deviceId;
    }

    /**
     * 保存deviceId
     *
     * @param context
     * @param deviceId
     * @param localSdcard
     */
    private static void saveDeviceId(Context context, String deviceId, String localSdcard) {
        if (context == null || TextUtils.isEmpty(deviceId)) {
            return;
        }

        DeviceInfoPrefs.getInstance(context).saveUniqueDeviceId(deviceId, 1);
        saveDeviceIdToFile(deviceId, localSdcard);
    }

    /**
     * 保存deviceId到文件
     *
     * @param deviceId
     * @param filePath
     */
    private static void saveDeviceIdToFile(String deviceId, String filePath) {
        File file1;

        // Existence is only logged; createFileReturnFile is called either way, and a null return
        // skips the write.
        boolean exist = FileUtil2.exists(filePath);
        LogUtil.logInfo("DevicesUniqueId saveDeviceIdByFile exist = " + exist);

        if (!TextUtils.isEmpty(filePath) && (file1 = FileUtil2.createFileReturnFile(filePath)) != null) {
            LogUtil.logInfo("DevicesUniqueId saveDeviceIdByFile result = " + FileUtil2.writeFile(file1, deviceId));
        }
    }
}
