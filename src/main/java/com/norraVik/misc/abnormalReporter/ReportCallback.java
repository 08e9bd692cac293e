/*
 * Callback that takes a time in milliseconds, an event type and optional arguments; EventTimer
 * calls it and TimedReporter implements it.
 */
package com.norraVik.misc.abnormalReporter;

public interface ReportCallback {
	public abstract void onReport(long when, int type, Object... data);
}
