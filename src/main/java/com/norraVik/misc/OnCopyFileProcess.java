/*
 * Callback taking a current and a total length.
 */
package com.norraVik.misc;

public interface OnCopyFileProcess {
	public boolean onProcess(long _curLen, long _totalLen);
}
