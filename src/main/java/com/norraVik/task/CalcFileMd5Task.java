/*
 * Records a size-based string for one file. reset reads the file length, which File.length gives
 * as 0 for a missing file, and formats it with md5Key through ByteSizeUtils; onFinish passes the
 * path, the length and that string to the callback only when the string is non-empty.
 */
package com.norraVik.task;

import android.content.Context;

import com.norraVik.misc.ByteSizeUtils;
import com.norraVik.task.callback.RecordCallback;
import com.norraVik.task.taskMgr.BaseTask;

import java.io.File;

public class CalcFileMd5Task extends BaseTask{
	private RecordCallback callback = null;
	private String filePath = "";
	private String md5 = "";
	private String md5Key = "";
	private long fileSize = 0;

	public CalcFileMd5Task(String filePath, String md5Key, RecordCallback callback){
		super(filePath);

		this.filePath = filePath;
		this.callback = callback;
		this.md5Key = md5Key;
	}

	@Override
	public void reset() {
		File file = new File(filePath);
		fileSize = file.length();
		md5 = ByteSizeUtils.formatSizeWithPattern(fileSize, md5Key);
	}

	@Override
	public void onFinish(Context ctx){
		if(md5 != null &&  !"".equals(md5) ) {
			callback.onRecord(filePath, fileSize, md5);
		}
	}
}
