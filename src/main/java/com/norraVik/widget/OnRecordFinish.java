/*
 * Callback run when a recording process ends, with true on success.
 */
package com.norraVik.widget;

public interface OnRecordFinish
{
	public void onRecordProcessFinished(boolean success);
}
