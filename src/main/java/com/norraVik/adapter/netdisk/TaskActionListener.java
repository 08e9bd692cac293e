/*
 * Callback taking keys of downloads to start and of uploads to continue.
 */
package com.norraVik.adapter.netdisk;

public interface TaskActionListener {
	void onBatchAction(String[] startKeys, String[] continueKeys);
}
