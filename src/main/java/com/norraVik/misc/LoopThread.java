/*
 * Runs runTask over and over on one background thread, with onThreadStart before the loop and
 * onThreadFinish after it. After a call returns true, the thread sleeps loopDelay ms and resets an
 * idle allowance of 80 polls of 50 ms, about 4 s. When that allowance runs out, the loop exits if
 * it was built with exit true, and otherwise keeps polling every 50 ms. stop ends the loop and
 * waits through WorkerThread's join, while stopDetached only forgets the thread.
 */
package com.norraVik.misc;

import android.os.SystemClock;

public abstract class LoopThread extends WorkerThread {
    private volatile boolean running = false;

    private int sleepCounter = 0;

    private int loopDelay = 50;

    private boolean exitWhenIdle = false;

    public LoopThread(boolean exit) {
        exitWhenIdle = exit;
    }

    @Override
    public boolean start() {
        boolean isstart = false;
        if (!running) {
            thread = new Thread() {
                public void run() {
                    onThreadStart();
                    while (running) {
                        // 防止冒牌空线程
                        if (this != thread) {
                            Logger2.error("protocol_info", "BaseLoopThread,run, not current thread, return");
                            return;
                        }
                        if (runTask()) {
                            sleepCounter = 80;// 约80次空闲轮询(每次50ms)后才停止主循环。
                            if (loopDelay != 0) {
                                SystemClock.sleep(loopDelay);
                            }
                            continue;
                        }

                        if (sleepCounter > 0) {
                            sleepCounter -= 1;
                            SystemClock.sleep(50);
                            continue;
                        }
                        if (exitWhenIdle) {
                            break;
                        }
                        SystemClock.sleep(50);
                    }
                    running = false;
                    Logger2.info("protocol_info", "BaseLoopThread(run) :onThreadLoopFinish");
                    onThreadFinish();
                }
            };
            sleepCounter = 0;

            running = true;
            thread.start();
            isstart = true;
        }
        return isstart;
    }

    public boolean stop() {
        boolean isstop = false;
        if (running && thread != null) {
            running = false;
            // Calls the base join directly because this class overrides join to only log a
            // warning; it blocks until onThreadFinish has run, so it must not be called from the
            // loop thread itself.
            super.join();
            sleepCounter = 0;
            isstop = true;
        }
        return isstop;
    }

    public boolean stopDetached() {
        boolean isstop = false;
        if (running && thread != null) {
            running = false;
            super.detach();
            sleepCounter = 0;
            isstop = true;
        }
        return isstop;
    }

    public void setLoopDelay(int delay) {
        loopDelay = delay;
    }

    @Override
    public void join() {
        Logger2.warn("循环线程无法等待结束");
    }

    @Override
    protected abstract boolean runTask();

    protected abstract void onThreadStart();

    protected abstract void onThreadFinish();
}
