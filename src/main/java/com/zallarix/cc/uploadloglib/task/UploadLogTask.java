/*
 * A Task whose reset does the uploading. TaskManager calls reset on a worker thread once the task
 * is dequeued. For every group it builds error parameters, connects, uploads each file, deletes
 * successfully uploaded files marked uploadable, and reports each outcome through the
 * ErrorListener. The HTTP client is reset at the end.
 */
package com.zallarix.cc.uploadloglib.task;

import com.zallarix.cc.uploadloglib.upload.ErrorListener;
import com.zallarix.cc.uploadloglib.upload.HttpClient2;
import com.zallarix.cc.uploadloglib.upload.UploadFile;
import com.zallarix.cc.uploadloglib.task.framework.Task;
import com.zallarix.cc.uploadloglib.util.CodecUtil;
import com.zallarix.cc.uploadloglib.util.HashList;
import com.zallarix.cc.uploadloglib.util.LogUtil;

import java.io.File;
import java.util.List;

public class UploadLogTask extends Task {

	private HttpClient2 uploadClient = null;
	private ErrorListener callback = null;
	/**需要上传的文件列表*/
	private HashList<String, List<UploadFile>> fileGroups = null;

	public UploadLogTask(HttpClient2 client, HashList<String, List<UploadFile>> arrGroups, ErrorListener callback) {
		// The group keys' string form becomes the task key. TaskManager uses it to refuse a second
		// task with the same keys while one is queued or running.
		super(arrGroups.keys().toString());
		this.callback = callback;
		uploadClient = client;
		fileGroups = arrGroups;
	}

	@Override
	public void reset() {
		super.reset();
		/**遍历所有组，上传每个文件*/
		for (int i = 0; i < fileGroups.size(); i++) {
			List<UploadFile> group = fileGroups.getValueAt(i);
			String key = fileGroups.getKeyAt(i);
			for (UploadFile upFile : group) {
				uploadFile(key, upFile);
			}
			// Code 1 is reported after each group whatever the individual file results were.
			notifyCallback(callback, 1, key, null); //一个组上传完毕
		}
		uploadClient.reset();
	}

	private void uploadFile(String key, UploadFile upFile) {
		
		final String fileName = CodecUtil.getFileName(upFile.getPath());
		uploadClient.buildErrorParams(upFile.getType(), key, fileName);
		
		String result = uploadClient.connect();

		// Any connect result other than "success" is reported with code 9 and the result text in
		// the file-path slot. No upload or disconnect follows.
		if (!result.equals("success")) {// 连接失败
			notifyCallback(callback, 9, key, result);
		} else {	
			File file = new File(upFile.getPath());
			int errorCode = uploadClient.uploadFile(upFile.getPath());
			LogUtil.logInfo("UploadLogTask uploadFile code=" + errorCode + ",isDelete="+upFile.isUploadable());

			// The file is kept if the upload code is nonzero or the file is not marked uploadable.
			if (errorCode == 0 && upFile.isUploadable()) {
				file.delete();//上传成功就删除
			}
			// Every connected attempt reports its code, including 0 on success.
			notifyCallback(callback, errorCode, key, upFile.getPath());
			uploadClient.disconnect();
		}
		
	}

	/**
	 * The group key is passed as the listener's message argument.
	 */
	private void notifyCallback(ErrorListener callback, int errorCode, String message, String filePath) {
		if (null != callback) {
			callback.onError(errorCode, message, filePath);
		}
	}

}
