/*
 * Controls how often abnormal reports are flushed. A service message with code 40 calls
 * scheduleReport, which posts message 0 to a main-looper Handler, either at once or after the
 * Throttle's delay, and the Handler then runs flushReport. While a message 0 is queued, further
 * triggers are dropped, so a burst becomes one flush. flushReport checks the network state and
 * whether report files exist; if a ReportTask is already held it sets pending, and the task's
 * onFinish then calls scheduleReport again. cancel drops queued messages and the held task.
 */
package com.norraVik.misc.abnormalReporter.channels;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.norraVik.core.CoService;
import com.norraVik.core.FileManager;
import com.norraVik.core.NotifyDispatcher;
import com.norraVik.task.taskMgr.StateTask;

/**
 * 控制异常信息发送频率
 */
public class ReportScheduler implements Cancellable {

    private CoService service = null;

    private ReportTask task = null;
    private Handler handler = null;
    private Throttle throttle = null;

    /**
     * Set when a flush finds a task still held; ReportTask.onFinish reads it to decide whether to
     * schedule another flush.
     */
    private Boolean pending = false;

    public ReportScheduler(CoService service) {
        this.service = service;
        this.throttle = new Throttle();


        this.service.registerMsgHandler(40, new NotifyDispatcher.NotifyCallback() {
            @Override
            public void onMessage(final Message msg) {
                scheduleReport();
            }
        });

        // Bound to the main looper, so flushReport runs on the main thread whichever thread called
        // scheduleReport.
        this.handler = new Handler(service.getMainLooper()) {
            @Override
            public void handleMessage(final Message msg) {
                flushReport();
            }
        };
    }

    public void scheduleReport() {
        // Only one message 0 waits at a time; extra calls in the meantime return here without
        // touching the throttle's clock.
        if (handler.hasMessages(0)) {
            return;
        }

        final int delay = throttle.nextDelay();
        if (delay <= 0) {
            handler.sendEmptyMessage(0);
        } else {
            handler.sendEmptyMessageDelayed(0, delay);
        }
    }

    private void flushReport() {
        final FileManager manager = service.getFileManager();

        // 0. 检测设备环境适合上传日志
        final int networkStatus = service.getNetWorkStateMgr().getState();
        // The flush goes on only when the state is 2 or 0; any other state ends it without
        // rescheduling.
        if (networkStatus != 2) {
            if (networkStatus != 0) {
                return;
            }
        }

        // 1. 检测是否有报告
        if (manager.getStorage().listReportFiles(manager) == null) {
            return;
        }

        // 2. 已有任务时标记为待处理
        if (task != null) {
            pending = true;
            return;
        }
        this.pending = false;
    }

    @Override
    public void cancel() {
        // Passing null removes every pending message and callback on this handler, including a
        // delayed flush.
        handler.removeCallbacksAndMessages(null);
        if (task != null) {
            task = null;
        }

    }

    private class Throttle {

        private int intervalMillis = 30000;
        /**
         * Holds the time of the latest or next due flush; 0 means none yet, so the first call
         * returns 0 and flushes at once.
         */
        private long lastTime = 0;

        int nextDelay() {
            final long nowTime = System.currentTimeMillis();
            if (lastTime == 0) {
                lastTime = nowTime;
                return 0;
            }

            // When now is earlier than lastTime (a clock set back, or a due time still ahead),
            // lastTime is pulled to now, which gives the full 30 000 ms wait.
            if (nowTime < lastTime) {
                lastTime = nowTime;
            }

            // Example: with the last flush at 10 000 ms and now at 25 000 ms, the wait is 30 000 −
            // 15 000 = 15 000 ms. lastTime moves to the time the flush is due.
            final int timeRemaining = intervalMillis - (int) (nowTime - lastTime);
            // The interval has passed, so the flush runs now and a new window starts; e.g. last at
            // 10 000 and now at 50 000 gives −10 000, so 0 is returned.
            if (timeRemaining <= 0) {
                lastTime = nowTime;
                return 0;
            }

            lastTime = nowTime + timeRemaining;
            return timeRemaining;
        }
    }

    /**
     * On finish, clears the owner's task and, if a flush was deferred meanwhile, schedules a new
     * one through the throttle.
     */
    private class ReportTask extends StateTask {
        ReportScheduler owner;

        @Override
        public void reset() {

        }

        @Override
        public void onFinish(Context context) {
            owner.task = null;
            if (owner.pending == true) {
                owner.scheduleReport();
            }
        }
    }
}
