/*
 * Keeps the current user's nickname, id and app version in static fields and formats them into
 * plain-text crash and error reports. Either initFromApp or initFromService fills the fields, and
 * fields never filled print as "null" in a report.
 */
package com.norraVik.misc;

import android.os.Build;

import com.norraVik.core.CoService;
import com.norraVik.core.MainApp;
import com.norraVik.objects.GroupObject;
import com.norraVik.viewData.UserViewData;

public class CrashInfo {
    private static String nickname = null;
    private static String deviceUserName = null;
    private static String userId = null;
    public static String lastCrashTime = null;
    private static String appVersion = null;

    /**
     * The version is always refreshed, but the user fields keep their earlier values when there is
     * no enterprise data.
     */
    public static void initFromApp(MainApp app) {
        appVersion = VersionUtils.getVersionName(app);
        UserViewData user = app.getEnterpriseData();
        if (user == null) {
            return;
        }
        nickname = user.getTitle();
        deviceUserName = user.getRemark();
        userId = String.valueOf(user.getIndex());

    }

    public static void initFromService(CoService service) {
        appVersion = VersionUtils.getVersionName(service);
        int groupId = service.getMsgKeyHolder().userId;
        // -1 means no account is set, so the user fields keep their earlier values.
        if (groupId == -1) {
            return;
        }
        GroupObject group = service.getObjectManager().getAccount(groupId);
        nickname = group.getDraftText();
        deviceUserName = group.getNickname();
        userId = String.valueOf(group.getId());
    }

    /**
     * The time shown is taken when the report is built, and the reason section is left empty
     * before a fixed closing line.
     */
    public static String buildReport() {
        StringBuilder sb = new StringBuilder();
        sb.append("用户昵称：").append(nickname).append("\n")
                .append("用户id：").append(userId).append("\n")
                .append("软件版本：").append(appVersion).append("\n")
                .append("崩溃时间：").append(
                        TimeUtil.formatMillisTime(System.currentTimeMillis(), "yyyy_MM_dd_HH_mm_ss")).append("\n").append("崩溃原因：")
                .append("\n\n日志上传测试");

        return sb.toString();
    }

    /**
     * Adds the device brand, model and OS release to the user lines, then puts the given error
     * text after a blank line.
     */
    public static String buildErrorReport(String error) {
        StringBuilder sb = new StringBuilder();
        sb.append("异常报告：\n")
                .append("用户昵称：").append(nickname).append("\n")
                .append("用户id：").append(userId).append("\n")
                .append("软件版本：").append(appVersion).append("\n")
                .append("设备：").append(Build.BRAND + " " + Build.MODEL + " " + Build.VERSION.RELEASE + "\n").append("\n")
                .append("崩溃时间：").append(
                        TimeUtil.formatMillisTime(System.currentTimeMillis(), "yyyy_MM_dd_HH_mm_ss")).append("\n").append("崩溃原因：")
                .append("\n").append("\n").append(error);
        return sb.toString();
    }
}
