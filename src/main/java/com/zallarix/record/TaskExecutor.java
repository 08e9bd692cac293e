package com.zallarix.record;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * One worker thread shared by the whole module. Tasks run one after another in the order they
 * are posted, so work on the camera, codec and sockets never overlaps. start() must run before
 * the first task; it does nothing when the thread is already running.
 */
public class TaskExecutor {
    private static TaskExecutor instance;

    private HandlerThread thread;
    private Handler handler;

    public static synchronized TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    private TaskExecutor() {
    }

    public synchronized void start() {
        if (thread == null || !thread.isAlive()) {
            thread = new HandlerThread("TaskExecutor");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
    }

    public synchronized void execute(Runnable task) {
        if (handler != null) {
            handler.post(task);
        }
    }

    public synchronized void executeDelayed(Runnable task, long delayMillis) {
        if (handler != null) {
            handler.postDelayed(task, delayMillis);
        }
    }
}
