/*
 * Runs doWork once on a new background thread for each call to start. join waits for that thread
 * and then drops it. The boolean that doWork returns is ignored here.
 */
package com.zallarix.statisticscollectorlib.worker.task;

public abstract class BaseWorker {
    protected Thread thread = null;

    public boolean start() {
        thread = new Thread() {
            public void run() {
                BaseWorker.this.doWork();
            }
        };

        thread.start();

        return true;
    }

    public void join() {
        if (this.thread != null) {
            try {
                this.thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Cleared even after an interrupted wait, so a later join does nothing until start
            // runs again.
            this.thread = null;
        }
    }

    protected abstract boolean doWork();
}
