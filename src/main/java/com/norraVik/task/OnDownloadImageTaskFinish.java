/*
 * Callback for a finished image download, given a string-to-integer HashList and the selected key.
 */
package com.norraVik.task;

import android.content.Context;

import com.norraVik.misc.HashList;

public interface OnDownloadImageTaskFinish
{
	public void onDownloadImageTaskFinish(Context _service, HashList<String, Integer> _data, String _selectedKey);
}
