/*
 * Implements the cancellable reporter contract with a cancel that does nothing; the stored service
 * is never read here.
 */
package com.norraVik.misc.abnormalReporter.channels;

import com.norraVik.core.MainApp;

/**
 * 空上报器
 */
public class NoopReporter implements Cancellable {

    private MainApp service = null;

    public NoopReporter(MainApp service) {
        this.service = service;
    }

    @Override
    public void cancel() {
        // no-operation reporter
    }
}
