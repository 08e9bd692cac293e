/*
 * Holds one file-bearing chat record tied to a CoService: message id, content, file path,
 * timestamps, state codes and display text. parseBaseInfo rebuilds it from a ChatMsg whose content
 * title packs the fields, derives accountName from the receiver or sender id, marks the record
 * loaded and persists it through saveToDb. register queues the record for batched refresh, and
 * removeFromService deletes its row by msgId. createBaseMessage finds the originating ChatMsg
 * again from accountName and fileMd5. setFilePath and setFileScale both run updateScale, so a
 * fileScale of 100 is replaced by the path's category once a path is set.
 */
package com.norraVik.chatMsg;

import android.text.TextUtils;

import com.norraVik.chatMsg.parser.WebFileParser;
import com.norraVik.core.CoService;
import com.norraVik.objects.BaseChatObject;

public class ChatMessageBase
{
	/**
	 * Every persistence and lookup method dereferences this, so those calls throw
	 * NullPointerException if the constructor received null.
	 */
	CoService service = null;

	private int msgId = 0;

	private int chatType = -1;
	private String content = "";
	private int state = -1;
	private int sourceType = -1;
	private int fileType = -1;
	private int status = -1;
	private int progress = 0;
	private String filePath = "";
	private String extra = "";
	private long createTime = 0;
	private long readTime = 0;
	private long lastUpdateTime = 0;
	private int contentType = 0;
	private int downloadState = -1;
	private int retryCount = 0; // 重试次数
	/**
	 * Both parse methods fill this from ChatMsg.getFingerprint(). createBaseMessage returns null
	 * while it is empty, as it is after construction.
	 */
	private String fileMd5 = "";
	private int viewType = -1;
	private String accountName = ""; // 所属对话, BaseChatObject.makeHashKey()
	private int fileSize = 0; // 文件大小
	private boolean isSent = false;
	/**
	 * updateScale treats 100 as unset; any other value survives later setFilePath calls.
	 */
	private int fileScale = 100;
	private boolean isRead = false;
	private boolean isLoaded = false;
	private String caption = "";
	private String summary = "";
	private int extraFlag = 0;
	private boolean isShown = true;
	private int priority = 0; // 优先级
	private String remark = "";
	private boolean isTop = false;
	private int oldState = -1;
	private boolean isEnabled = true;
	private int ownerType = -1;
	private int groupId = -1;


	public ChatMessageBase(CoService service, int msgId, int chatType, int fileType, int status)
	{
		this.service = service;

		this.msgId = msgId;
		this.chatType = chatType;
		this.fileType = fileType;
		this.status = status;
	}

	public int getMsgId()
	{
		return msgId;
	}

	public void setChatType(int chatType)
	{
		this.chatType = chatType;
	}

	public void setFileType(int fileType)
	{
		this.fileType = fileType;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public void setFileMd5(String fileMd5)
	{
		this.fileMd5 = fileMd5;
	}

	public String getFileMd5()
	{
		return this.fileMd5;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public String getContent()
	{
		return this.content;
	}

	public int getChatType()
	{
		return this.chatType;
	}

	public void setState(int state)
	{
		this.state = state;
	}

	public int getState()
	{
		return this.state;
	}

	public void setSourceType(int sourceType)
	{
		this.sourceType = sourceType;
	}

	public int getSourceType()
	{
		return this.sourceType;
	}

	public int getFileType()
	{
		return this.fileType;
	}

	public int getStatus()
	{
		return this.status;
	}

	public void setProgress(int progress)
	{
		this.progress = progress;
	}

	public int getProgress()
	{
		return this.progress;
	}

	public void setFilePath(String filePath)
	{
		this.filePath = filePath;
		this.updateScale();
	}

	public String getFilePath()
	{
		return this.filePath;
	}

	/**
	 * Strips one trailing separator only: "a/b/" gives "a/b", "a/b//" gives "a/b/", "/" gives "",
	 * and null is returned unchanged.
	 */
	public String getDirPath()
	{
		if (this.filePath == null)
		{
			return this.filePath;
		}
		if (this.filePath.endsWith("/") || this.filePath.endsWith("\\"))
		{
			return this.filePath.substring(0, this.filePath.length() - 1);
		}
		return this.filePath;

	}

	// 仅在 fileScale 仍为默认值 100 时根据路径计算
	private void updateScale()
	{
		// A null or empty path leaves fileScale as it is, even while it is still 100.
		if (!TextUtils.isEmpty(this.filePath))
		{
			if (this.fileScale == 100)
			{
				this.fileScale = WebFileParser.getFileCategory(this.filePath);
			}

		}

	}

	/**
	 * Passing 100 while filePath is non-empty is immediately replaced by
	 * WebFileParser.getFileCategory(filePath), so 100 only sticks when there is no path.
	 */
	public void setFileScale(int scale)
	{
		this.fileScale = scale;
		this.updateScale();
	}

	public int getFileScale()
	{
		return this.fileScale;
	}

	public void setExtra(String extra)
	{
		this.extra = extra;
	}

	public String getExtra()
	{
		return this.extra;
	}

	public void setCreateTime(long createTime)
	{
		this.createTime = createTime;
	}

	public long getCreateTime()
	{
		return this.createTime;
	}

	public void setReadTime(long readTime)
	{
		this.readTime = readTime;
	}

	public long getReadTime()
	{
		return this.readTime;
	}

	public void setLastUpdateTime(long lastUpdateTime)
	{
		this.lastUpdateTime = lastUpdateTime;
	}

	public long getLastUpdateTime()
	{
		return this.lastUpdateTime;
	}

	public void setContentType(int contentType)
	{
		this.contentType = contentType;
	}

	public int getContentType()
	{
		return this.contentType;
	}

	public void setDownloadState(int downloadState)
	{
		this.downloadState = downloadState;
	}

	public int getDownloadState()
	{
		return this.downloadState;
	}

	public void setRetryCount(int retryCount)
	{
		this.retryCount = retryCount;
	}

	public int getRetryCount()
	{
		return this.retryCount;
	}

	public void setAccountName(String accountName)
	{
		this.accountName = accountName;
	}

	public String getAccountName()
	{
		return this.accountName;
	}

	public void setFileSize(int size)
	{
		this.fileSize = size;
	}

	public int getFileSize()
	{
		return this.fileSize;
	}

	/**
	 * Integer-divides by the 86400 seconds in a day and adds 1, so datetime 0 to 86399 gives 1 and
	 * 86400 gives 2. Division truncates toward zero, so -1 also gives 1.
	 */
	public static int toDayIndex(int datetime)
	{
		return datetime / (24 * 60 * 60) + 1;
	}

	public void setSent(boolean isSent)
	{
		this.isSent = isSent;
	}

	public boolean isSent()
	{
		return this.isSent;
	}

	public void setRead(boolean isRead)
	{
		this.isRead = isRead;
	}

	void setLoaded(boolean isLoaded)
	{
		this.isLoaded = isLoaded;
	}

	public boolean isLoaded()
	{
		return this.isLoaded;
	}

	public void setCaption(String caption)
	{
		this.caption = caption;
	}

	public String getCaption()
	{
		return this.caption;
	}

	public void setSummary(String summary)
	{
		this.summary = summary;
	}

	public String getSummary()
	{
		return this.summary;
	}

	void setViewType(int viewType)
	{
		this.viewType = viewType;
	}

	public int getViewType()
	{
		return this.viewType;
	}

	public void setShown(boolean isShown)
	{
		this.isShown = isShown;
	}

	public boolean isShown()
	{
		return this.isShown;
	}

	public void setPriority(int priority)
	{
		this.priority = priority;
	}

	public int getPriority()
	{
		return this.priority;
	}

	public void setRemark(String remark)
	{
		this.remark = remark;
	}

	public String getRemark()
	{
		return this.remark;
	}

	public void setTop(boolean isTop)
	{
		this.isTop = isTop;
	}

	public void setEnabled(boolean isEnabled)
	{
		this.isEnabled = isEnabled;
	}

	public boolean isEnabled()
	{
		return this.isEnabled;
	}

	public void setOldState(int oldState)
	{
		this.oldState = oldState;
	}

	public int getOldState()
	{
		return this.oldState;
	}

	public void setOwnerType(int ownerType)
	{
		this.ownerType = ownerType;
	}

	public int getOwnerType()
	{
		return this.ownerType;
	}

	public int getGroupId()
	{
		return this.groupId;
	}

	public void setGroupId(int groupId)
	{
		this.groupId = groupId;
	}

	/**
	 * True only for the six contentType codes listed. The default 0, which resetDisplayInfo also
	 * sets, gives false.
	 */
	public boolean isMediaType()
	{
		return this.contentType == 10
				|| this.contentType == 7
				|| this.contentType == 6
				|| this.contentType == 12
				|| this.contentType == 13
				|| this.contentType == 9;
	}

	/**
	 * File path, ids, states and every timestamp other than lastUpdateTime keep their values.
	 */
	public void resetDisplayInfo()
	{
		this.caption = "";
		this.summary = "";
		this.retryCount = 0;
		this.contentType = 0;
		this.lastUpdateTime = 0;
	}

	public void parseBaseInfo(ChatMsg msg)
	{
		// Returns without touching any field when the message, its content or the title is
		// missing.
		if ((msg == null) || (msg.getContent() == null) || (msg.getContent().getTitle() == null))
		{
			return;
		}

		String info = msg.getContent().getTitle();

		String[] infoSet = WebFileParser.splitFileInfo(info);

		// Only field 8 is checked before fields start changing. The other numeric fields are
		// parsed as they come, so a non-numeric one throws NumberFormatException after the earlier
		// setters have run, and fewer than 11 entries throws ArrayIndexOutOfBoundsException at the
		// first missing index.
		if (infoSet == null || infoSet[8] == null || !TextUtils.isDigitsOnly(infoSet[8]))
		{
			return;
		}

		this.setFileMd5(msg.getFingerprint());
		// Runs before the fields below are assigned, so at this point the object carries the new
		// fileMd5 but its previous content, path and times.
		this.service.getObjectManager().getBgY().putPathIndex(this);
		this.setContent(infoSet[0]);
		// Must precede setFileScale. With fileScale still 100, this first stores the path's
		// category, which the parsed field 6 then overwrites; only a field-6 value of 100 triggers
		// the category lookup again.
		this.setFilePath(infoSet[2]);
		this.setExtra(infoSet[3]);
		this.setCreateTime(Long.parseLong(infoSet[4]));
		this.setReadTime(Long.parseLong(infoSet[5]));
		this.setFileScale(Integer.valueOf(infoSet[6]));
		this.setProgress(Integer.parseInt(infoSet[7]));
		this.setSourceType(Integer.parseInt(infoSet[8]));
		this.setPriority(Integer.parseInt(infoSet[9]));
		this.setOldState(Integer.parseInt(infoSet[10]));

		// The state takes the message's receiver type, the same value that is used for the hash
		// key below.
		this.setState(msg.getRecType());

		// If the receiver is the local user, the sender id is used instead: recID 42 equal to
		// userId 42 with sendID 7 keys the record by makeHashKey(recType, 7).
		int hashId = msg.getRecID();
		if (hashId == this.service.getMsgKeyHolder().userId)
		{
			hashId = msg.getSendID();
		}

		this.setAccountName(BaseChatObject.makeHashKey(msg.getRecType(), hashId));

		this.setViewType(msg.getGroupKey());

		// Marked loaded before saving, so the persisted record already reports it.
		this.setLoaded(true);
		this.saveToDb();
	}

	public void register()
	{
		// The file list's RefreshBatcher writes queued files to the web-file table in one batch
		// per 500 ms (CCObjectManager.replaceChatMsg/replaceChatMsgs).
		this.service.getObjectManager().getBgY().getRefresher().queueRefresh(this);
	}


	/**
	 * Deletes only the stored row keyed by msgId; the in-memory fields stay as they are.
	 */
	public void removeFromService()
	{
		this.service.getObjectManager().deleteWebFileDb(this.msgId);
	}

	/**
	 * Returns null until both accountName and fileMd5 are non-empty, which a parse method
	 * provides. Otherwise the result is whatever the chat's message table returns for that
	 * fingerprint.
	 */
	public ChatMsg createBaseMessage()
	{
		if (TextUtils.isEmpty(this.accountName) || TextUtils.isEmpty(this.fileMd5))
		{
			return null;
		}

		// accountName is the chat hash key; fileMd5 holds the chat message's fingerprint.
		return this.service.getDatabaseManager().getMsgTable(this.accountName).getMsgByFingerprint(this.service, this.fileMd5);
	}

	/**
	 * VideoMsg overrides this, so a VideoMsg persists through replaceShortVideoFile instead, even
	 * when parseBaseInfo is the caller.
	 */
	void saveToDb()
	{
		this.service.getObjectManager().replaceChatMsg(this);
	}

	/**
	 * Joins the three ints with "&": buildKey(1, 42, 7) gives "1&42&7".
	 */
	public static String buildKey(int chatType, int sendID, int msgID)
	{
		return chatType + "&" + sendID + "&" + msgID;
	}
}
