/*
 * Produces two cached facts about the device: an MD5 identifier built from telephony, build,
 * settings, Wi-Fi and Bluetooth values, and a verdict on whether the app runs in an emulator.
 * isAndroidEmulator parses a "|"-separated list of check numbers and runs the matching probes in
 * order until one fires. The verdict is kept in static state until resetEmulatorState is called.
 * Every probe that finds evidence sends an exception report through SendChatProtocol, tagged with
 * its check number, the APN name and the current account's draft text and digit id.
 */
package com.norraVik.misc;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.core.CoService;
import com.norraVik.exceptiondata.SubmissionExceptionData;
import com.norraVik.net.NetWorkStateMgr;
import com.norraVik.objects.GroupObject;
import com.norraVik.protocol.SendChatProtocol;
import com.norraVik.widget.ccenum.BooleanExtended;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 获取唯一的device信息
 */
public class EmulatorDetector {

    /**
     * Check 1 counts the mere existence of any of these paths as evidence, and the first one found
     * ends the scan.
     */
    private static final String[] qemuPipePaths = {
            "/dev/socket/qemud",
            "/dev/qemu_pipe"};

    /**
     * Check 2 searches the start of /proc/tty/drivers for each of these substrings.
     */
    private static final String[] goldfishHardwareNames = {
            "goldfish"
    };

    private static final String[] qemuFilePaths = {
            "/system/lib/libc_malloc_debug_qemu.so",
            "/sys/qemu_trace",
            "/system/bin/qemu-props"
    };
    /**
     * Check 5 compares each of these case-insensitively with TelephonyManager.getDeviceId().
     */
    private static final String[] knownDeviceIds = {
            "000000000000000",
            "e21833235b6eef10",
            "012345678912345"
    };

    /**
     * Check 6 compares each of these case-insensitively with getSubscriberId().
     */
    private static String[] knownImsiIds = {
            "310260000000000"
    };

    /**
     * An empty value means not yet computed. Once it is set, getDeviceUniqueId returns it without
     * rereading any source, so later changes in the underlying values go unseen while the class
     * stays loaded.
     */
    private static String cachedDeviceId = "";
    /**
     * UNDEFINE makes the next isAndroidEmulator call run its checks. TRUE or FALSE is returned as
     * is.
     */
    private static BooleanExtended emulatorState = BooleanExtended.UNDEFINE;

    public static String getDeviceUniqueId(CoService coService) {
        if (!"".equals(cachedDeviceId)) {
            return cachedDeviceId;
        }

        // Each reader returns null on failure, and string concatenation turns null into the text
        // "null", so a missing source still gives a fixed input. Reordering the parts changes the
        // hash.
        String hash = readTelephonyDeviceId(coService)
                + buildHardwareFingerprint()
                + readAndroidId(coService)
                + readWifiMacAddress(coService)
                + readBluetoothAddress();

        // Callers receive the digest of the joined parts, never the raw concatenation.
        cachedDeviceId = DigestUtil.md5String(hash);
        return cachedDeviceId;
    }

    @SuppressLint("HardwareIds")
    private static String readTelephonyDeviceId(CoService coService) {
        try {
            TelephonyManager tm = (TelephonyManager) coService.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                return tm.getDeviceId();
            }
        } catch (Exception e) {
        }

        return null;
    }

    private static String buildHardwareFingerprint() {
        // Because the left operand is a String, each length digit is appended rather than added.
        // Each of the 13 Build fields contributes the last digit of its length: a 12-character
        // MODEL adds "2" and a 7-character BRAND adds "7". The result is "pd" followed by 13
        // digits.
        return "pd"
                + Build.BOARD.length() % 10
                + Build.BRAND.length() % 10
                + Build.CPU_ABI.length() % 10
                + Build.DEVICE.length() % 10
                + Build.DISPLAY.length() % 10
                + Build.HOST.length() % 10
                + Build.ID.length() % 10
                + Build.MANUFACTURER.length() % 10
                + Build.MODEL.length() % 10
                + Build.PRODUCT.length() % 10
                + Build.TAGS.length() % 10
                + Build.TYPE.length() % 10
                + Build.USER.length() % 10;
    }

    private static String readAndroidId(CoService coService) {
        try {
            // Gives ANDROID_ID, or null if the lookup throws.
            return Settings.Secure.getString(
                    coService.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }

        return null;
    }

    private static String readWifiMacAddress(CoService coService) {
        try {
            // A null manager or null connection info throws inside the try block, and the method
            // then returns null.
            WifiManager wm = (WifiManager) coService.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wm.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Returns null when the device has no Bluetooth adapter or its address cannot be read.
     */
    private static String readBluetoothAddress() {
        try {
            BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
            if (ba == null) {
                return null;
            }

            return ba.getAddress();
        } catch (Exception ignored) {
        }

        return null;
    }

    /**
     * 主动调此方法， 重新判定模拟器状态。
     */
    public static void resetEmulatorState() {
        emulatorState = BooleanExtended.UNDEFINE;
    }

    /**
     * 判断设备是否模拟器，首次判断后缓存状态并返回。
     *
     * @param isDebug 是否输出调试日志
     * @param logicOp 以“|”分隔的检测项编号
     * @return 如果设备是模拟器返回true，否则返回false。
     */
    public static boolean isAndroidEmulator(boolean isDebug, String logicOp) {
        final CoService coService = CoService.getInstance();

        // With no checks requested it returns false and neither reads nor sets the cached verdict.
        if (TextUtils.isEmpty(logicOp)) {
            Logger2.debug("debugTest", "DeviceUniqueInfo(isAndroidEmulator)no need check");
            return false;
        }

        // The cached verdict ignores logicOp, so a later call with a different list gets the first
        // answer until resetEmulatorState runs.
        if (emulatorState == BooleanExtended.UNDEFINE) { // 未判断时， 先判断一次

            boolean isEmulator = false;

            // Example: "1|4|x|3" runs checks 1 and 4. "x" fails to parse and stays -1, so it is
            // skipped, and 3 has no case, so the default branch skips it.
            String[] operations = logicOp.split("\\|");
            for (String op : operations) {
                int flag = -1;
                try {
                    flag = Integer.parseInt(op);
                } catch (Exception e) {
                    // ignore
                }

                if (flag == -1) {
                    continue;
                }

                // It is fetched for every listed number, though only checks 5 to 7 use it.
                TelephonyManager telephonyManager = (TelephonyManager) coService.getSystemService(Context.TELEPHONY_SERVICE);

                // Each case overwrites isEmulator, and the loop stops at the first true, so the
                // final value is true exactly when some check that ran fired.
                switch (flag) {
                    case 1:
                        isEmulator = checkQemuPipes(isDebug);
                        break;
                    case 2:
                        isEmulator = checkQemuDriverFile(isDebug);
                        break;

                    case 4:
                        isEmulator = checkEmulatorBuild(isDebug);
                        break;
                    case 5:
                        isEmulator = checkDeviceIds(telephonyManager, isDebug);
                        break;
                    case 6:
                        isEmulator = checkImsiIds(telephonyManager, isDebug);
                        break;
                    case 7:
                        isEmulator = checkOperatorNameAndroid(telephonyManager, isDebug);
                        break;
                    // Unknown numbers skip the log line and the break test below.
                    default:
                        continue;
                }

                Logger2.debug("debugTest", "DeviceUniqueInfo(isAndroidEmulator):" + op + " , " + flag + " , " + isEmulator);
                if (isEmulator) {
                    break;
                }
            }

            // The verdict is cached even when no listed number was valid, so a list such as "abc"
            // fixes it at false.
            emulatorState = isEmulator ? BooleanExtended.TRUE : BooleanExtended.FALSE;
            return isEmulator;
        } else {
            return emulatorState == BooleanExtended.TRUE;
        }
    }

    /**
     * Sends one report for a positive check: logicId is the check number and evidence the matched
     * value. It calls methods on the account returned for the current user id, so it expects that
     * account to exist.
     */
    private static void reportEmulatorEvidence(int logicId, String evidence) {
        SubmissionExceptionData exceptionData = new SubmissionExceptionData();
        exceptionData.setNetName(NetWorkStateMgr.getApnName(CoService.getInstance()));
        exceptionData.setExceptionPosition("check android emulator");
        // The string resource is used as a format pattern and receives the check number first and
        // the evidence second.
        exceptionData.setExtraData(String.format(CoService.getInstance().getStringResource(R.string.checked_android_emulator_info), logicId, evidence));

        GroupObject selfObject = CoService.getInstance().getObjectManager().getAccount(CoService.getInstance().getMsgKeyHolder().userId);
        exceptionData.setUserName(selfObject.getDraftText());
        exceptionData.setDigitId(selfObject.getDigitId());
        SendChatProtocol.sendExceptionDetail(exceptionData);
    }

    /**
     * 通过模拟器特有的管道文件判断
     */
    private static boolean checkQemuPipes(boolean isDebug) {
        for (String pipePath : EmulatorDetector.qemuPipePaths) {
            File qemuSocket = new File(pipePath);
            if (qemuSocket.exists()) {
                if (isDebug) {
                    Logger2.debug("debugTest", "DeviceUniqueInfo(checkPipes) : " + pipePath);
                }
                reportEmulatorEvidence(1, "pipes=" + pipePath);
                return true;
            }
        }

        return false;
    }

    /**
     * 通过模拟器特有的驱动判断
     */
    private static boolean checkQemuDriverFile(boolean ddebug) {
        // A missing or unreadable file counts as no evidence.
        File driverFile = new File("/proc/tty/drivers");
        if (driverFile.exists() == false || driverFile.canRead() == false) {
            return false;
        }

        // Only one read of at most 1024 bytes is examined, so a name that appears only later in a
        // longer file is not seen.
        byte[] data = new byte[1024];
        int count = -1;
        try {
            InputStream inputStream = new FileInputStream(driverFile);
            // If opening or reading throws, count stays -1 and content stays empty, and an empty
            // content matches no name.
            count = inputStream.read(data);
            inputStream.close();
        } catch (Exception e) {
        }

        String content = "";
        if (count > 0) {
            content = new String(data, 0, count);
        }

        if (ddebug) {
            Logger2.debug("debugTest", "DeviceUniqueInfo(checkQEmuDriverFile) : " + content);
        }

        for (String hardwareName : EmulatorDetector.goldfishHardwareNames) {
            if (content.contains(hardwareName)) {
                // The whole scanned text is sent as the evidence.
                reportEmulatorEvidence(2, content);
                return true;
            }
        }

        return false;
    }


    private static boolean checkEmulatorBuild(boolean isDebug) {
        // Tests run in a fixed order, and only the first match is reported, always under check
        // number 4.
        if (Build.FINGERPRINT.startsWith("generic")) {
            if (isDebug) {
                Logger2.wtf("debugTest", "DeviceUniqueInfo(CheckEmulatorBuild) 1:true, " + Build.FINGERPRINT);
            }
            reportEmulatorEvidence(4, "Build.FINGERPRINT=" + Build.FINGERPRINT);
            return true;
        }

        String model = Build.MODEL.toLowerCase();
        // The first three tests lowercase the model first, and the last three compare
        // case-sensitively against the raw MODEL.
        if (model.contains("google_sdk") || model.contains("mumu") || model.contains("droid4x") ||
                Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for x86") || "sdk".equals(Build.MODEL)) {
            if (isDebug) {
                Logger2.wtf("debugTest", "DeviceUniqueInfo(CheckEmulatorBuild) 2:true, " + Build.MODEL);
            }
            reportEmulatorEvidence(4, "Build.MODEL=" + Build.MODEL);
            return true;
        }
        if (Build.MANUFACTURER.contains("Genymotion")) {
            if (isDebug) {
                Logger2.wtf("debugTest", "DeviceUniqueInfo(CheckEmulatorBuild) 3:true, " + Build.MANUFACTURER);
            }
            reportEmulatorEvidence(4, "Build.MANUFACTURER=" + Build.MANUFACTURER);
            return true;
        }
        // HARDWARE must equal the first two names exactly, while "nox" matches in any casing.
        if (Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("vbox86")
                || Build.HARDWARE.toLowerCase().contains("nox")) {
            if (isDebug) {
                Logger2.wtf("debugTest", "DeviceUniqueInfo(CheckEmulatorBuild) 4:true, " + Build.HARDWARE);
            }
            reportEmulatorEvidence(4, "Build.HARDWARE=" + Build.HARDWARE);
            return true;
        }
        if (Build.PRODUCT.equals("sdk") || Build.PRODUCT.equals("google_sdk")
                || Build.PRODUCT.equals("sdk_x86") || Build.PRODUCT.equals("vbox86p") || Build.PRODUCT.toLowerCase().contains("nox")) {
            if (isDebug) {
                Logger2.wtf("debugTest", "DeviceUniqueInfo(CheckEmulatorBuild) 5:true, " + Build.PRODUCT);
            }
            reportEmulatorEvidence(4, "Build.PRODUCT=" + Build.PRODUCT);
            return true;
        }
        if (Build.BOARD.toLowerCase().contains("nox")) {
            if (isDebug) {
                Logger2.wtf("debugTest", "DeviceUniqueInfo(CheckEmulatorBuild) 6:true, " + Build.BOARD);
            }
            reportEmulatorEvidence(4, "Build.BOARD=" + Build.BOARD);
            return true;
        }
        if (Build.SERIAL.toLowerCase().contains("nox")) {
            if (isDebug) {
                Logger2.wtf("debugTest", "DeviceUniqueInfo(CheckEmulatorBuild) 7:true, " + Build.SERIAL);
            }
            reportEmulatorEvidence(4, "Build.SERIAL=" + Build.SERIAL);
            return true;
        }
        if (Build.BRAND.startsWith("generic")) {
            if (isDebug) {
                Logger2.wtf("debugTest", "DeviceUniqueInfo(CheckEmulatorBuild) 8:true, " + Build.BRAND);
            }
            reportEmulatorEvidence(4, "Build.BRAND=" + Build.BRAND);
            return true;
        }

        if (Build.DEVICE.startsWith("generic")) {
            if (isDebug) {
                Logger2.wtf("debugTest", "DeviceUniqueInfo(CheckEmulatorBuild) 9:true, " + Build.DEVICE);
            }
            reportEmulatorEvidence(4, "Build.DEVICE=" + Build.DEVICE);
            return true;
        }

        // It logs a negative result only after every Build test has failed.
        if (isDebug) {
            Logger2.wtf("debugTest", "DeviceUniqueInfo(CheckEmulatorBuild) :false ");
        }
        return false;
    }

    /**
     * 通过基带设备的id判断
     */
    private static Boolean checkDeviceIds(TelephonyManager telephonyManager, boolean isDebug) {
        String deviceId = null;
        try {
            // If this throws, deviceId stays null, and equalsIgnoreCase(null) is false, so no
            // known id matches.
            deviceId = telephonyManager.getDeviceId();
        } catch (Exception e) {

        }
        if (isDebug) {
            Logger2.debug("debugTest", "DeviceUniqueInfo(CheckDeviceIDS) : " + deviceId);
        }
        for (String knownDeviceId : knownDeviceIds) {
            if (knownDeviceId.equalsIgnoreCase(deviceId)) {
                reportEmulatorEvidence(5, "DeviceId=" + deviceId);
                return true;
            }
        }

        return false;
    }

    /**
     * 通过用户识别模块的id
     */
    private static Boolean checkImsiIds(TelephonyManager telephonyManager, boolean isDebug) {
        // Any failure, such as a missing permission, is swallowed and leaves imsi null.
        String imsi = null;
        try {
            imsi = telephonyManager.getSubscriberId();
        } catch (Exception e) {
        }
        if (isDebug) {
            Logger2.debug("debugTest", "DeviceUniqueInfo(CheckIMsiIDS) : " + imsi);
        }
        for (String knownImsi : knownImsiIds) {
            // As in checkDeviceIds, a null imsi matches nothing.
            if (knownImsi.equalsIgnoreCase(imsi)) {
                reportEmulatorEvidence(6, "iMsiIds=" + imsi);
                return true;
            }
        }

        return false;
    }

    /**
     * 运营商名称
     */
    private static boolean checkOperatorNameAndroid(TelephonyManager telephonyManager, boolean isDebug) {
        // There is no try/catch here, so an exception leaves isAndroidEmulator before any verdict
        // is cached.
        String szOperatorName = telephonyManager.getNetworkOperatorName();
        if (isDebug) {
            Logger2.debug("debugTest", "DeviceUniqueInfo(checkOperatorNameAndroid) : " + szOperatorName);
        }
        // Matches "android" in any casing, such as "Android". An empty or null name gives false.
        boolean result = !TextUtils.isEmpty(szOperatorName) && "android".equals(szOperatorName.toLowerCase());
        if (result) {
            reportEmulatorEvidence(7, "szOperatorName=" + szOperatorName);
        }
        return result;
    }
}
