/*
 * Progress callback that reports the done and overall amounts as long values.
 */
package com.norraVik.net;

public interface OnHttpProcess {
	public boolean onProcess(long _done, long _allDone);
}
