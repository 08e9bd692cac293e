/*
 * Timer loop that calls onTick at most every 500 ms and, once fewer than 10 s of the 60 s limit
 * remain, onCountdown with the whole seconds left. Past 60 s it calls onTimeout. onThreadStart
 * resets the start time.
 */
package com.norraVik.misc;

import com.norraVik.core.TimerCallback;

public class AudioTimerLoopThread extends LoopThread {

    private TimerCallback listener = null;
    private long startTime = 0;
    private long lastTickTime = 0;

    public AudioTimerLoopThread(TimerCallback listener) {
        super(true);
        this.listener = listener;
    }

    @Override
    protected boolean runTask() {
        long now = System.currentTimeMillis();
        if ((now - lastTickTime) > 500) {
            lastTickTime = now;
            long maxRecordingTimeMs = 60000;
            // At 52.3 s elapsed, 52300 + 10000 > 60000, so onCountdown receives (60000 - 52300) /
            // 1000 = 7.
            if ((now - startTime) + 10000 > maxRecordingTimeMs) {

                long millis = maxRecordingTimeMs - (now - startTime);
                this.listener.onCountdown((int) (millis / 1000));
            }
            listener.onTick();
        }

        // onTimeout fires on every pass after 60 s, since runTask keeps returning true.
        if ((now - startTime) > 60000) {
            listener.onTimeout();
        }

        return true;
    }

    @Override
    protected void onThreadStart() {
        startTime = System.currentTimeMillis();
        lastTickTime = startTime;
    }

    @Override
    protected void onThreadFinish() {

    }
}
