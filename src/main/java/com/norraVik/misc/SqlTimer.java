package com.norraVik.misc;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * 数据库升级计时：start/record 记下某个对象（数据库或一批SQL）的开始时间，elapsedMs 返回从那时起的毫秒数
 */
public class SqlTimer {
    private static final SqlTimer instance = new SqlTimer();

    private final Map<Object, Long> startTimes = new IdentityHashMap<Object, Long>();

    public static SqlTimer getInstance() {
        return instance;
    }

    public synchronized void start(Object key) {
        startTimes.put(key, System.currentTimeMillis());
    }

    public void record(Object key) {
        start(key);
    }

    /**
     * 未开始计时的对象返回 0
     */
    public synchronized long elapsedMs(Object key) {
        Long start = startTimes.remove(key);
        return (start == null) ? 0 : System.currentTimeMillis() - start;
    }
}
