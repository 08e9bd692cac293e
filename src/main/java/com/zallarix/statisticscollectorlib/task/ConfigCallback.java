package com.zallarix.statisticscollectorlib.task;

import java.util.ArrayList;

/**
 * Called from GetConfigTask.release with whatever reset obtained. After a failed request that is a
 * gap of 0 and an empty list.
 */
public interface ConfigCallback {
    /**
     * 获取配置结果
     * @param sendGap：发送时间间隔
     * @param urls：收集服务器地址
     */
    void onConfigReceived(long sendGap, ArrayList<String> urls);
}
