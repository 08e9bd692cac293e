/*
 * Central table of server base addresses, file path mappings and URL builders. getLsPool assembles
 * the login-server list once and caches it in a static field. getLsBaseUrl and getYunBaseUrl pick
 * a base by the DebugSettings.loginServer code, and the public getters append fixed paths to it.
 * The arrays hold key/path pairs for other code to resolve, and HOST_URLS backs matchHostPrefix.
 */
package com.norraVik.misc;

import android.content.Context;
import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.debug.DebugSettings;
import com.norraVik.prefs.AppInfoPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ServerUrls {
    private static List<String> lsPoolCache;

    /**
     * These three are public and non-final, so other code can reassign them at run time.
     */
    public static String dmUrl = "http://dm.vendor.example/";
    public static String backupUrlA = "http://203.0.113.2:8085/";
    public static String backupUrlB = "http://192.168.191.155:8082/";

    /**
     * Flat array of pairs: each even index holds a key, and the following odd index holds its
     * relative directory path.
     */
    public static final String[] DIR_PATHS =
            {"USER", "user/", "LOG", "log/", "LOG_CRASH", "log/crash/", "MD5", "log/crash/md5/",
                    "LOG_NOR", "log/normal/", "LOG_REPORT", "log/report/", "LOG_ANR", "log/anr",
                    "MISC", "misc/", "PLG", "plugin/", "CONFIG", "config/", "UPDATE", "update/",
                    "UPDATE_CC", "update/cc/", "UPDATE_GAMES", "update/games/", "CACHE", "cache/",
                    "RTV_ENGINE_LOG", "log/engine/", "RTV_ENGINE_FTP_LOG", "log/engine/ftp/",
                    "RTV_ENGINE_NORMAL_LOG", "log/engine/ftp/audiolib/log/",
                    "RTV_ENGINE_CRASH_LOG", "log/engine/ftp/audiolib/crash/", "LOG_SHORT_VIDEO",
                    "log/engine/ftp/videolib/log/", "STAT", "stat/", "STAT_CLIENT_DATA",
                    "stat/client/", "STAT_EVENT_DATA", "stat/event/", "LOG_FEEDBACK",
                    "log/feedback/"};

    /**
     * Same key/path pairing as DIR_PATHS, with U_-prefixed keys.
     */
    public static final String[] UPLOAD_DIR_PATHS =
            {"U_AUD", "audio/", "U_IMG", "image/", "U_HEAD", "head/", "U_MISC", "misc/", "U_DATA",
                    "data/", "U_IMAGE", "CC_images/", "U_DOWNLOAD", "CC_download/", "U_VIDEO",
                    "video/", "U_RECORD_CALL", "record_call"};

    /**
     * matchHostPrefix searches these in array order and compares them as plain string prefixes, so
     * the trailing slash is part of each match.
     */
    public static final String[] HOST_URLS =
            {"http://s.vendor.example/", "http://192.168.191.174:8090/",
                    "http://192.168.191.155:8090/", "http://203.0.113.1:90/", "http://10.17.64.71:8090/",
                    "http://10.17.65.104:88/", "http://10.17.65.104:89"};


    public static List<String> getLsPool(Context context) {
        // The pool is built once per process. Later calls return the same list instance, and
        // context is used only on the first call, so addresses stored afterwards are not seen.
        if (lsPoolCache != null) {
            return lsPoolCache;
        }
        lsPoolCache = new ArrayList<String>();
        lsPoolCache.add("http://ls1-yun.vendor.example:5002/");

        // Stored addresses go between the fixed domain entry, which stays first, and the five
        // fixed fallbacks, which come last.
        List<String> lsSet = AppInfoPrefs.create(context).getNsLoginAddress();
        Logger2.info("debugTest", "CCMacro,getLsPool,ns login list size: "
                + (lsSet == null ? 0 : lsSet.size()));
        if (lsSet != null) {
            lsPoolCache.addAll(lsSet);
        }

        lsPoolCache.add("http://203.0.113.3:5002/");
        lsPoolCache.add("http://203.0.113.4:5002/");
        lsPoolCache.add("http://203.0.113.5:5002/");
        lsPoolCache.add("http://203.0.113.6:5002/");
        lsPoolCache.add("http://203.0.113.7:5002/");
        return lsPoolCache;
    }

    public static String getFaceDefaultPath(String filename) {
        return "default_face" + File.separator + filename;
    }

    public static String getPngFacePath(String filename) {
        return "png_face" + File.separator + filename;
    }

    public static String getPngEmojiPath(String filename) {
        return "png_emoji" + File.separator + filename;
    }

    /**
     * 检查给定地址字符串前缀，匹配上则返回对应的前缀
     * 
     * @return 匹配上的前缀地址字符串
     */
    public static String matchHostPrefix(String address) {
        if (address != null) {
            for (int i = 0; i < HOST_URLS.length; i++) {
                String prefixUrl = HOST_URLS[i];
                // An exact prefix does not count as a match: the bare host alone returns null,
                // while the host followed by a file path returns the host prefix.
                if (address.startsWith(prefixUrl) && !address.equals(prefixUrl)) {
                    return prefixUrl;
                }
            }
        }
        return null;
    }

    // 按调试设置选择登录服务器地址，5 为自定义地址
    private static String getLsBaseUrl() {
        String lsBase = null;

        // Case 1 and default give the same address. Case 5 returns the custom setting, or the
        // default address when no custom setting is stored.
        switch (DebugSettings.loginServer) {
            case 1:
                lsBase = "https://ls1-yun.vendor.example:5003/";
                break;
            case 2:
                lsBase = "http://203.0.113.8:5002/";
                break;
            case 3:
                lsBase = "http://10.161.40.51:5002/";
                break;
            case 4:
                lsBase = "http://192.168.191.112:5002/";
                break;
            case 5:
                lsBase = DebugSettings.customServerUrl;
                break;
            default:
                lsBase = "https://ls1-yun.vendor.example:5003/";
                break;
        }
        if (TextUtils.isEmpty(lsBase)) {
            lsBase = "https://ls1-yun.vendor.example:5003/";
        }
        return lsBase;
    }

    public static String getCheckLoginUrl() {
        // Bases are joined without a separator, so a custom base needs its own trailing slash.
        return getLsBaseUrl() + "check_login";
    }

    // 日志上传地址，与登录服务器同址
    public static String getUploadLogUrl() {
        return getLsBaseUrl() + "upload_log";
    }

    public static String getImageVerifyUrl() {
        return getLsBaseUrl() + "get_image_verify";
    }

    public static String getYunBaseUrl() {
        String yunBase = null;

        // Cases 2 and default share one address; case 5 is the custom setting, as for the login server.
        switch (DebugSettings.loginServer) {
            case 1:
                yunBase = "https://yun.vendor.example/";
                break;
            case 2:
                yunBase = "http://203.0.113.9:8096/";
                break;
            case 3:
                yunBase = "http://10.161.40.60:8096/";
                break;
            case 4:
                yunBase = "http://10.17.65.135:8200/";
                break;
            case 5:
                yunBase = DebugSettings.customServerUrl;
                break;
            default:
                yunBase = "http://203.0.113.9:8096/";
                break;
        }
        // An empty custom setting falls back to the case 1 address here, while the default branch
        // above uses the case 2 address.
        if (TextUtils.isEmpty(yunBase)) {
            yunBase = "https://yun.vendor.example/";
        }
        return yunBase;
    }

    public static String getFindPwdUrl(BaseActivity activity) {
        // The app's version name is inserted into the query through %s, and the #! fragment is
        // kept literally.
        return getYunBaseUrl()
                + String.format("securitycenter.html?equipment=android&ver=%s&state=0#!/findpwd",
                        VersionUtils.getVersionName(activity.getApplicationContext()));
    }

    public static String getRegisterUrl(BaseActivity activity) {
        // The resource text is concatenated directly, so it must already carry a query string for
        // &showlogin=1 to read as another parameter.
        return getYunBaseUrl() + activity.getStringRes(R.string.cc_register_address) + "&showlogin=1";
    }
}
