/*
 * Runs runTask once on a new background thread and ignores its result; join waits for that thread
 * and then forgets it, and detach forgets it without waiting, through a package-visible field that
 * LoopThread shares.
 */
package com.norraVik.misc;

abstract class WorkerThread {
    Thread thread = null;

    public boolean start() {
        thread = new Thread() {
            public void run() {
                runTask();
            }
        };
        thread.start();
        return true;
    }

    void join() {
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            thread = null;
        }
    }

    void detach() {
        if (thread != null) {
            thread = null;
        }
    }

    protected abstract boolean runTask();
}
