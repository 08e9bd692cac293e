package com.zallarix.sdk.contact.task;

import org.xutils.common.Callback;
import org.xutils.common.task.AbsTask;

/**
 * A task for x.task().start(): doBackground runs on a worker thread, and the result goes to the
 * callback set with setCallback on the main thread. With no callback the result is dropped.
 */
public abstract class BackgroundTask<ResultType> extends AbsTask<ResultType> {
    private Callback.CommonCallback<ResultType> callback;

    public void setCallback(Callback.CommonCallback<ResultType> callback) {
        this.callback = callback;
    }

    @Override
    protected void onSuccess(ResultType result) {
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    @Override
    protected void onError(Throwable ex, boolean isCallbackError) {
        if (callback != null) {
            callback.onError(ex, isCallbackError);
        }
    }

    @Override
    protected void onCancelled(Callback.CancelledException cex) {
        if (callback != null) {
            callback.onCancelled(cex);
        }
    }

    @Override
    protected void onFinished() {
        if (callback != null) {
            callback.onFinished();
        }
    }
}
