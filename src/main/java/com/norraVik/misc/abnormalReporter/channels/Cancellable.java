package com.norraVik.misc.abnormalReporter.channels;

/**
 * 可取消的上报渠道
 */
public interface Cancellable {

    /**
     * 取消调度
     */
    void cancel();
}
