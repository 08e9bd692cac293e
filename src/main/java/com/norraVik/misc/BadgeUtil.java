package com.norraVik.misc;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * 桌面图标角标：把未读数写入通知，并广播给支持角标的桌面
 */
public class BadgeUtil {

    /**
     * @param badgeCount 桌面图标上显示的数字，0 清除角标
     * @param notification 随角标一起显示的通知，可以为 null
     * @param number 通知上的数字
     */
    public static void setBadge(Context context, int badgeCount, Notification notification, int number) {
        if (notification != null) {
            notification.number = number;
        }

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName launcher = (launch == null) ? null : launch.getComponent();
        if (launcher == null) {
            Logger2.debug("BadgeUtil, setBadge, no launcher activity, count=" + badgeCount);
            return;
        }

        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", Math.max(badgeCount, 0));
        intent.putExtra("badge_count_package_name", launcher.getPackageName());
        intent.putExtra("badge_count_class_name", launcher.getClassName());
        context.sendBroadcast(intent);
    }
}
