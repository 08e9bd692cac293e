/*
 * Prepares the files for an image chat message. reset checks whether the source is a GIF and takes
 * one of two routes. Both routes write a compressed copy to compressedPath and set resultCode to 1
 * when that step throws a RuntimeException. They differ in how they decide sendOriginal. All
 * results live in fields filled by reset and read by onFinish, which hands every one of them to
 * the callback, so onFinish must run after reset.
 */
package com.norraVik.task;

import android.content.Context;

import com.norraVik.core.CoService;
import com.norraVik.misc.FileUtil3;
import com.norraVik.misc.Logger2;
import com.norraVik.task.taskMgr.BaseTask;

import java.io.File;

public class CompressMsgImageTask extends BaseTask
{
	public interface CompressCallback 
	{
		void onCompressDone(int resultCode, String sessionId, int msgType, String originalPath, String thumFileName, String resizePath, String privateImgPathName, boolean sendOriginal, boolean isGif);
	}
	
	private CoService service;
	
	private String sessionId;
	private int msgType;
	private String originalPath;
	private String thumbName;
	private String compressedPath;
	private String resizedPath;
	private boolean sendOriginal;
	private boolean isGif = false;
	private int resultCode = 0;
	
	private CompressCallback callback;

	public CompressMsgImageTask(CoService service, String prefix, String sessionId, int msgType, String originalPath, String thumFileName, String resizePath, String privateImgPathName, boolean sendOriginal, CompressCallback callback) 
	{
		// The task key joins prefix, path and type without separators, e.g. prefix "p", path
		// "/a.jpg", type 3 gives "p/a.jpg3".
		super(prefix + originalPath + msgType);
		this.service = service;
		this.sessionId = sessionId;
		this.msgType = msgType;
		this.originalPath = originalPath;
		this.thumbName = thumFileName;
		this.compressedPath = resizePath;
		this.resizedPath = privateImgPathName; 
		this.sendOriginal = sendOriginal;
		this.callback = callback;
	}

	@Override
	public void reset()
	{
		this.isGif = (FileUtil3.isGif(new File(this.originalPath)));
		if(this.isGif)
		{
			this.compressGif();
		}
		else 
		{
			this.compressImage();
		}		
	}
	
	private void compressGif()
	{
		String thumFullPath = FileUtil3.saveGifFirstFrame(this.service.getFileManager(), this.originalPath, this.thumbName);
		// If the first frame could not be saved, the GIF itself becomes the source of the
		// compressed copy.
		if(thumFullPath == null)
		{
			thumFullPath = this.originalPath;
		}
		
		Logger2.debug("ChatMsgMgrBG, SUB_SEND_IMAGE, gif, fullpath=" + this.originalPath + " thumFullpath=" + thumFullPath);
		
		try
		{
			FileUtil3.compressImageToFile(this.service.getContentResolver(), thumFullPath, this.compressedPath);
		}
		catch(RuntimeException e)
		{
			resultCode=1;
		}

		if(!this.sendOriginal)
		{
			// A GIF whose getFileSizeMb value is 30 or less is sent as the original. A larger one
			// is resized from the compressed first-frame copy, not from the GIF, and falls back to
			// the original when no resized file appears.
			double sizeM = FileUtil3.getFileSizeMb(this.originalPath);	
			if(sizeM <= 30)
			{
				this.sendOriginal = true;
			}
			else 
			{
				FileUtil3.compressImage(this.compressedPath, this.resizedPath);			
				if(!FileUtil3.fileExists(this.resizedPath))
				{
					this.sendOriginal = true;
				}
			}	
		}
	}
	
	private void compressImage()
	{
		try
		{
			FileUtil3.compressImageToFile(this.service.getContentResolver(), this.originalPath, this.compressedPath);
		}
		catch(RuntimeException e)
		{
			resultCode=1;
		}
		
		// Unlike the GIF route, resizing starts from the original file, and it runs whatever the
		// outcome of the compression above. A missing output file switches the message to sending
		// the original.
		FileUtil3.compressImage(this.originalPath, this.resizedPath);
		if(!FileUtil3.fileExists(this.resizedPath))
		{
			this.sendOriginal = true;
			Logger2.info("debugTest", "CCCompressMsgImageTask,compressImage,compress error send original ");
		}
	}
	
	@Override
	public void onFinish(Context context)
	{		
		this.callback.onCompressDone(this.resultCode, this.sessionId, this.msgType, this.originalPath, this.thumbName, this.resizedPath, this.compressedPath, this.sendOriginal, this.isGif);		
	}
}
