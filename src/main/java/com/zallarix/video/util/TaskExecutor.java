/*
 * Runs submitted tasks on one shared cached thread pool, which creates threads on demand and
 * reuses idle ones.
 */
package com.zallarix.video.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor   {
    private static ExecutorService exec = Executors.newCachedThreadPool();

    public static void execute(Runnable command){
        exec.execute(command);
    }

}
