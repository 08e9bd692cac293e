/*
 * Totals the sizes of the selected web file items and shows the sum in a FileSelectView. The
 * constructor keeps selectedFiles.copy() rather than the caller's list. reset adds each item's
 * getSize, and onFinish pushes the total to the view when one was given.
 */
package com.norraVik.task;

import android.content.Context;

import com.norraVik.misc.HashList;
import com.norraVik.objmgr.list.FileSelectManager;
import com.norraVik.task.taskMgr.BaseTask;
import com.norraVik.view.webdisk.FileSelectView;

public class CountSelectedFileSizeTask extends BaseTask{
	private FileSelectView fileSelectView = null;
	private long totalSize = 0;
	private HashList<String, FileSelectManager.WebFileItem> selectedFiles = null;

	public CountSelectedFileSizeTask(HashList<String, FileSelectManager.WebFileItem> selectedFiles, FileSelectView fileSelectView) {
		super("统计选中文件大小");
		this.selectedFiles = selectedFiles.copy();
		this.fileSelectView = fileSelectView;
	}
	
	@Override
	public void reset() {
		if(null != selectedFiles) {
			totalSize = 0;
			for(int i = 0; i < selectedFiles.size(); i++) {
				totalSize += selectedFiles.getAt(i).getSize();
			}
		}
		// Dropping the list means a second reset skips the loop and keeps the earlier total
		// instead of recounting.
		selectedFiles = null;
	}

	@Override
	public void onFinish(Context context) {
		if(null != fileSelectView) {
			fileSelectView.updateSize(totalSize);
		}
	}
}
