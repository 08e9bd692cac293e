/*
 * Extends ChatMessageBase with a video id, length, size, URL, time, thumbnail URL and local path.
 * parseVideoInfo splits a field string with ChatMsgParser.splitFields and fills base and video
 * fields from fixed indexes 1 to 11. It then builds local paths under the "U_VIDEO" directory for
 * names without a ".." segment, keys the record to the chat and persists it. saveToDb and register
 * both write through replaceShortVideoFile.
 */
package com.norraVik.chatMsg;

import android.text.TextUtils;

import com.norraVik.chatMsg.pack.ChatMsgParser;
import com.norraVik.core.CoService;
import com.norraVik.objects.BaseChatObject;

public class VideoMsg extends ChatMessageBase
{
	private long videoId = 0;
	private int videoLength = 0;
	private int videoSize = 0;
	private String videoUrl = null;
	private long videoTime = 0;
	private String thumbUrl = null;
	private String localPath = null;


	public VideoMsg(CoService service, int msgId, int chatType, int fileType, int status)
	{
		super(service, msgId, chatType, fileType, status);
	}

	public long getVideoId()
	{
		return this.videoId;
	}

	public void setVideoId(long videoId)
	{
		this.videoId = videoId;
	}

	public int getVideoLength()
	{
		return videoLength;
	}

	public void setVideoLength(int videoLength)
	{
		this.videoLength = videoLength;
	}

	public int getVideoSize()
	{
		return videoSize;
	}

	public void setVideoSize(int videoSize)
	{
		this.videoSize = videoSize;
	}

	public String getVideoUrl()
	{
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl)
	{
		this.videoUrl = videoUrl;
	}

	public long getVideoTime()
	{
		return videoTime;
	}

	public void setVideoTime(long videoTime)
	{
		this.videoTime = videoTime;
	}

	public String getThumbUrl()
	{
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl)
	{
		this.thumbUrl = thumbUrl;
	}

	public void setLocalPath(String localPath)
	{
		this.localPath = localPath;
	}

	public String getLocalPath()
	{
		return this.localPath;
	}

	public void parseVideoInfo(ChatMsg msg, String videoInfo)
	{
		// Returns without changes on a missing message or content, or on an empty info string. A
		// short array or a non-numeric value in a numeric field throws after the earlier setters
		// have run.
		if ((msg == null) || (msg.getContent() == null) || TextUtils.isEmpty(videoInfo))
		{
			return;
		}

		String[] infoSet = ChatMsgParser.splitFields(videoInfo);
		if (infoSet == null)
		{
			return;
		}

		this.setFileMd5(msg.getFingerprint());
		this.setVideoUrl(infoSet[1]);
		this.setThumbUrl(infoSet[2]);
		this.setFileType(Integer.parseInt(infoSet[3]));
		this.setSourceType(Integer.parseInt(infoSet[4]));
		this.setFilePath(infoSet[5]);
		this.setCreateTime(Long.parseLong(infoSet[6]));
		this.setVideoLength(Integer.parseInt(infoSet[7]));
		this.setVideoSize(Integer.parseInt(infoSet[8]));
		this.setVideoId(Long.parseLong(infoSet[9]));
		this.setProgress(Integer.parseInt(infoSet[10]));
		this.setContent(infoSet[11]);

		this.setState(msg.getRecType());
		this.setFileType(msg.getSendID());

		// The directory is joined to the name as plain text, so any separator has to come from the
		// returned path or from the name.
		String path = service.getFileManager().getPath("U_VIDEO");
		// A name with a ".." segment gets no new localPath or caption, so those keep their earlier
		// values.
		if (staysInDir(videoUrl))
		{
			this.setLocalPath(path + videoUrl);
		}
		if (staysInDir(this.getFilePath()))
		{
			this.setCaption(path + this.getFilePath());
		}

		int hashId = msg.getRecID();

		// 目标id是自己时，改用发送者的id
		if (hashId == service.getMsgKeyHolder().userId)
		{
			hashId = msg.getSendID();
		}

		this.setAccountName(BaseChatObject.makeHashKey(msg.getRecType(), hashId));
		this.setViewType(msg.getGroupKey());

		this.setLoaded(true);
		this.saveToDb();
	}
	
	/**
	 * Splits on '/' and '\': "a/../b" and "..\x" fail, while "a/..b" and "..." pass. Null counts
	 * as staying in the directory.
	 */
	private static boolean staysInDir(String name)
	{
		if (name == null)
		{
			return true;
		}
		for (String segment : name.split("[/\\\\]"))
		{
			if ("..".equals(segment))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Replaces the base method, so parseBaseInfo on a VideoMsg also persists through
	 * replaceShortVideoFile.
	 */
	@Override
	public void saveToDb()
	{
		// Web-file row plus the short-video row.
		this.service.getObjectManager().replaceShortVideoFile(this);
	}

	/**
	 * Queues the batched refresh through the base class, then writes the short-video record right
	 * away.
	 */
	@Override
	public void register()
	{
		super.register();
		this.service.getObjectManager().replaceShortVideoFile(this);
	}
}
