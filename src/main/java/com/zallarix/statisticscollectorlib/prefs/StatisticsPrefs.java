/*
 * Keeps the send interval in the "statistics_info" preferences file; getSendGap returns -1 until
 * one is saved.
 */
package com.zallarix.statisticscollectorlib.prefs;

import android.content.Context;

/**
  统计应用信息
 */
public class StatisticsPrefs extends PrefsStore{

    /**
     * Each call wraps the same file in a new object, so a value saved through one instance is read
     * through another.
     */
    public static StatisticsPrefs getInstance(Context context) {
        return new StatisticsPrefs(context);
    }

    public StatisticsPrefs(Context context) {
        super(context, "statistics_info");
    }

    /**
     * 保存发送时间间隔
     */
    public void setSendGap(long gap){putLong("send_gap",gap);}

    /**
     * 读取发送时间间隔
     */
    public long getSendGap(){ return getLong("send_gap");}
}
