/*
 * Extends the upload record with short-video fields taken from a VideoMsg. The constructor and the
 * video setters are private, so buildShortVideoTask is the only way to create one. It builds the
 * message data the same way ordinary files do, creates the instance directly, and copies the file,
 * message and video fields onto it. Unlike createUploadInfo, it uses the file name as the local
 * path without appending a separator for directories.
 */
package com.norraVik.task;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.VideoMsg;
import com.norraVik.misc.Logger2;
import com.norraVik.offlinefile.model.FileItem;

public class UploadShortVideoTask extends UploadMsgInfo
{
	private int videoType;
	private String videoTitle;
	private String videoUrl;
	private int durationSec;
	private int frameCount;
	private long videoTime;
	
	public static UploadShortVideoTask buildShortVideoTask(ChatMsg chatMsg, FileItem fileItem, VideoMsg videoMsg)
	{
		String msgData = buildMsgData(chatMsg, fileItem, videoMsg);
		Logger2.debug("shortVideo", "CCUploadShortVideoTask, msgData= " + msgData);
		
		UploadShortVideoTask uploadInfo = new UploadShortVideoTask(msgData);
		uploadInfo.setLocalPath(fileItem.getName());
		uploadInfo.setFileId(fileItem.getPath());
		uploadInfo.setUploadResult(fileItem.getDuration());
		uploadInfo.setFileSize(fileItem.getFileSize());
		uploadInfo.setChatMsg(chatMsg);
		uploadInfo.setSrcNick(videoMsg.getAccountName());
		uploadInfo.setSessionKey(chatMsg.getFingerprint());
		
		// The getter pairs are videoType from getMsgId, videoTitle from getVideoUrl, videoUrl from
		// getThumbUrl, durationSec from getVideoLength, frameCount from getVideoSize and videoTime
		// from getVideoTime. Any reader of these fields gets the values of those getters.
		uploadInfo.setVideoType(videoMsg.getMsgId());
		uploadInfo.setPendingState(videoMsg.getOwnerType());
		uploadInfo.setVideoTitle(videoMsg.getVideoUrl());
		uploadInfo.setVideoUrl(videoMsg.getThumbUrl());
		uploadInfo.setDurationSec(videoMsg.getVideoLength());
		uploadInfo.setFrameCount(videoMsg.getVideoSize());
		uploadInfo.setVideoTime(videoMsg.getVideoTime());
		
		return uploadInfo;
	}
	
	private UploadShortVideoTask(String data)
	{
		super(data);
	}
	
	private void setVideoType(int videoType)
	{
		this.videoType = videoType;
	}
	
	public int getVideoType()
	{
		return videoType;
	}
	
	public String getVideoTitle()
	{
		return videoTitle;
	}
	
	private void setVideoTitle(String videoTitle)
	{
		this.videoTitle = videoTitle;
	}
	
	public String getVideoUrl()
	{
		return videoUrl;
	}
	
	private void setVideoUrl(String videoUrl)
	{
		this.videoUrl = videoUrl;
	}
	
	public int getDurationSec()
	{
		return durationSec;
	}
	
	private void setDurationSec(int durationSec)
	{
		this.durationSec = durationSec;
	}
	
	public int getFrameCount()
	{
		return frameCount;
	}
	
	private void setFrameCount(int frameCount)
	{
		this.frameCount = frameCount;
	}

	public long getVideoTime()
	{
		return videoTime;
	}

	private void setVideoTime(long videoTime)
	{
		this.videoTime = videoTime;
	}
}
