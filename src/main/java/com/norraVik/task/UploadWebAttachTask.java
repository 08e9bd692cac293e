/*
 * Uploads one local file as a web attachment and reports progress to the web attachment manager
 * under notifyId. reset clears progress, checks that the file exists, and repeats uploadFile while
 * the task state stays 0. uploadFile waits up to three seconds for login, uploads through the
 * offline file manager with a callback that throttles progress and stops on a state change or file
 * deletion, and for images builds a data URI from a compressed copy. setState wakes a waiting
 * uploadFile. onFinish publishes the attachment on success and notifies the result.
 */
package com.norraVik.task;

import android.content.Context;
import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.misc.FileUtil3;
import com.norraVik.misc.FileUtils;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.other.WebDataHolder;
import com.norraVik.offlinefile.OfflineFileMgr;
import com.norraVik.task.taskMgr.StatefulTask;

import java.io.File;

public class UploadWebAttachTask extends StatefulTask
{
	private CoService service = null;
	private WebDataHolder dataHolder = null;
	private String filePath = null;
	private int notifyId = 0;
	private long fileId = -1;
	private String uploadKey = null;
	private String resultUrl = null;
	private int resultCode = -1;
	
	public UploadWebAttachTask(CoService coservice, int notifyId, WebDataHolder dataHolder, String path)
	{
		super(UploadWebAttachTask.makeTaskName(path));
		// This sets a JVM-wide system property, so it affects every HTTP connection the process
		// opens afterwards, not only this upload.
		System.setProperty("http.keepAlive", "false");
		this.service = coservice;
		this.notifyId = notifyId;
		this.dataHolder = dataHolder;
		this.filePath = path;
	}
	
	private static String makeTaskName(String path)
	{
		// For example, "/sdcard/a.png" gives "uploadTask_/sdcard/a.png", which isUploadTaskName
		// recognises by its prefix.
		return "uploadTask_" + path;
	}
	
	public static boolean isUploadTaskName(String taskName)
	{
		return !TextUtils.isEmpty(taskName) && taskName.startsWith("uploadTask_");
	}
	
	@Override
	public void reset()
	{
		this.service.getWebAttachmentManager().updateUploadProgress(notifyId, 0);
		state = 0;
		
		// 1: the file to upload is missing
		if(TextUtils.isEmpty(this.filePath) || !(new File(this.filePath)).exists())
		{
			resultCode = 1;
			return;
		}
		
		// retryCount starts at -1 and is raised before each call, so counts 0 to 3 allow at most
		// four attempts. The loop stops early on success or when the state leaves 0.
		int retryCount = -1;
		while(resultCode != 0 && state == 0 && retryCount < 3)
		{
			retryCount += 1;
			resultCode = uploadFile();
		}
		
		// 3: no upload attempt was made
		if(resultCode == -1)
		{
			resultCode = 3;
		}
	}
	
	private int uploadFile()
	{
		// This method returns only 0 or 2, so after any attempt resultCode is never left at -1.
		int errCode = 2;
		if(!service.getProtocolHandler().isFinishLogin())
		{
			synchronized(this)
			{
				try
				{
					// wait needs this object's monitor, hence the synchronized block. setState's
					// notify ends the wait early when the state leaves 0.
					this.wait(3000);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			
			if(!service.getProtocolHandler().isFinishLogin())
			{
				return errCode;
			}
		}
		
		final File file = new File(this.filePath);
		OfflineFileMgr.UploadRequest request = new OfflineFileMgr.UploadRequest();
		request.setStartOffset(0);
		request.setDataSize(file.length());
		
		com.norraVik.net.DownloadCallback callback = new com.norraVik.net.DownloadCallback()
		{
			private long lastReportTime = System.currentTimeMillis();
			
			@Override
			public boolean shouldContinue(long finish, long all)
			{
				if(shouldReport())
				{
					// For example, 512 of 2048 bytes gives 25. Reports go out at most once a
					// second, so short uploads may show no progress before the final 100.
					int percent = (int) (finish * 100 / all);
					UploadWebAttachTask.this.service.getWebAttachmentManager().updateUploadProgress(notifyId, percent);
					Logger2.trace("测试", "CCUploadWebAttachTask, onProcess, " + finish + " / " + all + ", " + percent + "%");
				}
				
				// Returning false stops the transfer once the task state changes or the local file
				// is deleted.
				return state == 0 && file.exists();
			}
			
			// progress is reported at most once a second
			boolean shouldReport()
			{
				long now = System.currentTimeMillis();
				if(now - lastReportTime < 1000)
				{
					return false;
				}
				lastReportTime = now;
				
				return true;
			}
		};
		
		Object[] result = service.getOfflineFileMgr().uploadAttachment(dataHolder, filePath, request, callback, this.cancelFlag);
		// result[0] is the Integer error code; on success result[1] is the Long file id and
		// result[2] the String upload key.
		errCode = (Integer) result[0];
		if(errCode == 0)
		{
			this.fileId = (Long) result[1];
			this.uploadKey = (String) result[2];
			
			if(TextUtils.isEmpty(this.uploadKey))
			{
				// An empty upload key is treated as a failure, and any nonzero code is returned as
				// 2 below, so the loop in reset retries.
				errCode = Integer.MIN_VALUE;
			}
		}
		
		if(errCode == 0)
		{
			String[] fileNames = FileUtils.splitExtension(this.filePath);
			String suffix = fileNames[1];
			if(FileUtils.isImageFileIncludingGif(suffix))
			{
				File tmpFile = new File(this.service.getFileManager().getPath("U_IMG"), DownloadThumImageTask.getCompressFileName(file.getName()));
				String fullPath = tmpFile.getAbsolutePath();
				FileUtil3.compressImageFile(this.filePath, fullPath);
				// The suffix loses its first character before being passed as the type. resultUrl
				// stays null for non-image files.
				this.resultUrl = FileUtil3.toBase64DataUri(suffix.substring(1), fullPath);
			}
		}
		
		return errCode == 0 ? 0 : 2;
	}
	
	@Override
	public void setState(int state)
	{
		super.setState(state);
		// Only a nonzero state wakes the login wait in uploadFile; setting state 0 notifies
		// nobody.
		if(state != 0)
		{
			synchronized(this)
			{
				this.notify();
			}
		}
	}
	
	@Override
	public void onFinish(Context context)
	{
		WebDataHolder resultHolder = null;
		if(resultCode == 0)
		{
			this.service.getWebAttachmentManager().updateUploadProgress(this.notifyId, 100);
			// On success the holder has type 1 and carries file id, attachment and data URI; on
			// failure it stays null.
			resultHolder = new WebDataHolder(1, new Object[] {this.fileId, this.service.getWebAttachmentManager().getAttachment(this.uploadKey), this.resultUrl});
			this.service.getWebAttachmentManager().postAttachmentUpdate(this.service.getWebAttachmentManager().getAttachment(uploadKey));
		}
		
		// finishUpload runs on every outcome. The result itself is delivered only on success or
		// while the state is still 0, so a failure after the state changed is not reported.
		this.service.getWebAttachmentManager().finishUpload();
		
		Logger2.trace("测试", "CCUploadWebAttachTask, onTaskFinishNotify, path=" + this.filePath + ", ret=" + this.resultCode + ", info=" + resultHolder);
		
		if(this.resultCode == 0 || this.state == 0)
		{
			this.service.getWebAttachmentManager().notifyUploadResult(this.filePath, this.resultCode, resultHolder, this.notifyId);
		}
	}
}
