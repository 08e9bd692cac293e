/*
 * Progress callback that receives the bytes done and the total data size.
 */
package com.norraVik.net;

public interface OnDownLoadProcess {
	public boolean onProcess(int _doneSize, int _dataSize);
}
