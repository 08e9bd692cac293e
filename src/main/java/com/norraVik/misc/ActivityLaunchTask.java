/*
 * Runnable that, when run with a non-null target, passes the target and delay given at
 * construction to ActivitySwitcher.clearPendingChat; a null target makes it do nothing.
 */
package com.norraVik.misc;

import com.norraVik.activity.ActivitySwitcher;

public class ActivityLaunchTask implements Runnable {
    private String target = null;
    private long delay = 0;

    public ActivityLaunchTask(String target, long delay) {
        this.target = target;
        this.delay = delay;
    }

    @Override
    public void run() {
        if (this.target != null) {
            ActivitySwitcher.clearPendingChat(this.target, this.delay);
        }
    }
}
