/*
 * Static init entry for offline data that takes the service; its body does nothing.
 */
package com.norraVik.offline;

import com.norraVik.core.CoService;

/**
 * 离线数据的初始化入口
 */
public class OfflineDataUtil {
    public static void init(CoService coService) {

    }
}
