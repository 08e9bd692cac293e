package com.zallarix.sdk.contact.task;

import org.xutils.common.task.Priority;

/**
 * A BackgroundTask that only touches the local database. The screen waits on it, so it runs
 * ahead of queued network work.
 */
public abstract class LocalTask<ResultType> extends BackgroundTask<ResultType> {

    @Override
    public Priority getPriority() {
        return Priority.UI_TOP;
    }
}
