package com.norraVik.task;

import android.os.AsyncTask;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * AsyncTask for decoding images off the main thread. IMAGE_EXECUTOR is a small pool kept apart
 * from AsyncTask's shared executors, so image decodes do not queue behind other background work
 * (and the other way round). THREAD_POOL_EXECUTOR is AsyncTask's own pool.
 */
public abstract class CCImageAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    private static final ExecutorService IMAGE_POOL = Executors.newFixedThreadPool(2);

    public static final Executor IMAGE_EXECUTOR = IMAGE_POOL;
}
