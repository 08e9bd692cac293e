/*
 * Static front to a StatisticsCollector instance. init must run first; until then every other
 * method does nothing, since each checks that the collector is set.
 */
package com.norraVik.misc;

import android.content.Context;

import com.zallarix.statisticscollectorlib.core.StatisticsCollector;
import com.zallarix.statisticscollectorlib.util.LogUtil;

public class StatisticsHelper {
    private static StatisticsCollector collector;

    /**
     * Calling init again replaces the collector with whatever getInstance returns for the new
     * context and app id.
     */
    public static void init(Context context, int appId) {
        collector = StatisticsCollector.getInstance(context, appId);
    }

    private static boolean isReady() {
        return collector != null;
    }

    public static void setUserId(String userId) {
        LogUtil.logDebug("StatisticsHelper setUserId userId1 : " + userId);

        if (isReady()) {
            LogUtil.logDebug("StatisticsHelper setUserId userId2 : " + userId);

            collector.setUserId(userId);
        }
    }

    /**
     * Toggles the collector's debug setting rather than turning collection on or off.
     */
    public static void setEnabled(boolean isEnable) {
        if (isReady()) {
            collector.setDebug(isEnable);
        }
    }

    public static void start() {
        if (isReady()) {
            collector.startUpload();
        }
    }

    public static void recordEvent(int occasion, int subOccasion, int value, long time) {
        if (isReady()) {
            collector.saveUserInfo(occasion, subOccasion, value, time, null);
        }
    }

    /**
     * Sends accumulated count events via sendCountEvent; nothing is torn down and the collector
     * stays set.
     */
    public static void stop() {
        if (isReady()) {
            collector.sendCountEvent();
        }
    }

    /**
     * Counts an event by key pair, unlike the four-argument overload, which saves a timed value.
     */
    public static void recordEvent(int keyValue, int subKeyValue) {
        if (isReady()) {
            collector.onCountEvent(keyValue, subKeyValue, null);
        }
    }
}
