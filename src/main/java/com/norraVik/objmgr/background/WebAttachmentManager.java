package com.norraVik.objmgr.background;

import android.os.Message;
import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.core.NotifyDispatcher;
import com.norraVik.misc.FileTypeUtil;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.other.WebAttachment;
import com.norraVik.objects.other.WebDataHolder;
import com.norraVik.processPM.WebFileMessage;
import com.norraVik.task.AttachPreviewUrlTask;
import com.norraVik.task.UploadWebAttachTask;
import com.norraVik.task.WebAttachDownloadTask;
import com.norraVik.task.callback.Filter;
import com.norraVik.task.taskMgr.StatefulTask;

import java.util.HashMap;
import java.util.List;

/**
 * CoService的组成部分，保存网页附件(WebAttachment)的上传下载状态，并处理前端发来的网页附件消息(37)
 */
public class WebAttachmentManager extends BaseBackground
{
	// key为fileID
	private HashMap<String, WebAttachment> attachments = new HashMap<String, WebAttachment>();
	// 文件md5 -> 上传得到的fdID，同一内容再次上传时从该id续传
	private HashMap<String, Long> fdIds = new HashMap<String, Long>();
	// fdID -> fileID
	private HashMap<Long, String> fileIds = new HashMap<Long, String>();
	// 当前批次尚未结束的上传任务数
	private int uploadCount = 0;

	public WebAttachmentManager(CoService service)
	{
		super(service);
	}

	@Override
	public void clean()
	{
		synchronized (this)
		{
			this.attachments.clear();
			this.fdIds.clear();
			this.fileIds.clear();
			this.uploadCount = 0;
		}
	}

	@Override
	public void registerActivityMsgHandlers()
	{
		this.m_service.registerMsgHandler(37, new NotifyDispatcher.NotifyCallback()
		{
			@Override
			public void onMessage(Message msg)
			{
				WebFileMessage pm = WebFileMessage.fromBundle(msg.getData());
				Logger2.trace("测试", "WebAttachmentManager, onActivityMsg, sub=" + pm.getSubCMD());
				switch (pm.getSubCMD())
				{
				case 0:		// 上传所选文件
					startUpload(pm.getPathList(), pm.getWebData());
					break;

				case 1:		// 下载附件
					startDownload(pm.getWebData());
					break;

				case 2:		// 取消上传
					cancelUpload();
					break;

				case 3:		// 停止下载
					stopDownload(pm.getId());
					break;

				case 5:		// 查询附件
					queryAttachment(pm.getId(), pm.getWebData());
					break;

				case 6:		// 查询已下载附件的本地路径
					notifyAttachPaths();
					break;

				case 7:		// 前端保存的附件图片
					for (int i = 0; i < pm.getSize(); i++)
					{
						saveLocalPath(pm.getFileId(i), pm.getPath(i));
					}
					break;
				}
			}
		});
	}

	/**
	 * 取出附件，不存在则新建一个
	 */
	public synchronized WebAttachment getAttachment(String fileID)
	{
		WebAttachment attachment = this.attachments.get(fileID);
		if (attachment == null)
		{
			attachment = new WebAttachment(fileID);
			this.attachments.put(fileID, attachment);
		}
		return attachment;
	}

	/**
	 * 保存附件到数据库
	 */
	public void postAttachmentUpdate(WebAttachment attachment)
	{
		synchronized (this)
		{
			this.attachments.put(attachment.getFileID(), attachment);
		}
		this.m_service.getDatabaseManager().getTagTable().saveAttachment(attachment);
	}

	/**
	 * 把附件当前的状态发给前端
	 */
	public void notifyAttachmentState(WebAttachment attachment)
	{
		WebFileMessage pm = WebFileMessage.createWithSubCmd(5);
		pm.setId(attachment.getFileID());
		pm.setAttachment(attachment);
		this.m_service.postProcessMessage(pm);
	}

	public synchronized long getCachedFdId(String md5)
	{
		Long fdId = this.fdIds.get(md5);
		return (fdId == null) ? 0 : fdId;
	}

	public synchronized void saveFdId(String md5, long fdId)
	{
		this.fdIds.put(md5, fdId);
	}

	public synchronized void bindFileId(long fdId, String fileID)
	{
		this.fileIds.put(fdId, fileID);
	}

	public synchronized String getFileId(long fdId)
	{
		return this.fileIds.get(fdId);
	}

	public void updateUploadProgress(int notifyId, int percent)
	{
		WebFileMessage pm = WebFileMessage.createWithSubCmd(8);
		pm.setCurIndex(notifyId);
		pm.setProgress(percent);
		this.m_service.postProcessMessage(pm);
	}

	public synchronized void finishUpload()
	{
		if (this.uploadCount > 0)
		{
			this.uploadCount--;
		}
	}

	public void notifyUploadResult(String path, int ret, WebDataHolder holder, int notifyId)
	{
		WebFileMessage pm = WebFileMessage.createWithSinglePath(path);
		pm.setRet(ret);
		pm.setWebData(holder);
		pm.setCurIndex(notifyId);
		this.m_service.postProcessMessage(pm);
	}

	public void notifyDownloadResult(int result, String fileId)
	{
		Logger2.info("webAttach, download finished, ret=" + result + ", fileID=" + fileId);
	}

	public void notifyPreviewUrl(String fileId, String url)
	{
		WebFileMessage pm = WebFileMessage.createWithSubCmd(9);
		pm.setId(fileId);
		pm.setPreviewUrl(url);
		this.m_service.postProcessMessage(pm);
	}

	private void startUpload(List<String> paths, WebDataHolder holder)
	{
		if (paths == null || paths.isEmpty() || holder == null)
		{
			return;
		}

		// 前端据此显示上传进度框
		this.m_service.postProcessMessage(WebFileMessage.createWithPaths(paths));

		synchronized (this)
		{
			this.uploadCount += paths.size();
		}
		for (int i = 0; i < paths.size(); i++)
		{
			this.m_service.getWebAttachTaskMgr().addTask(new UploadWebAttachTask(this.m_service, i, holder, paths.get(i)));
		}
	}

	private void cancelUpload()
	{
		this.m_service.getWebAttachTaskMgr().setStateForMatching(3, new Filter<StatefulTask>()
		{
			@Override
			public boolean accept(StatefulTask task)
			{
				return UploadWebAttachTask.isUploadTaskName(task.getTaskKey());
			}
		});
		synchronized (this)
		{
			this.uploadCount = 0;
		}
	}

	private void startDownload(WebDataHolder holder)
	{
		if (holder == null || TextUtils.isEmpty(holder.m_fileID))
		{
			return;
		}

		WebAttachment attachment = getAttachment(holder.m_fileID);
		if (attachment.getState() == WebAttachment.STATE_DOWNLOADING)
		{
			return;
		}
		if (!TextUtils.isEmpty(holder.m_fileName))
		{
			attachment.setFileName(holder.m_fileName);
			attachment.setFileSize(holder.m_fileSize);
			attachment.setCreateTime(holder.m_createTime);
		}
		attachment.setSendID(holder.m_sendID);
		attachment.setHdirID(holder.m_hDirID);

		this.m_service.getWebAttachTaskMgr().addTask(new WebAttachDownloadTask(this.m_service, attachment, holder));
	}

	private void stopDownload(String fileID)
	{
		if (TextUtils.isEmpty(fileID))
		{
			return;
		}
		this.m_service.getWebAttachTaskMgr().setTaskState(3, fileID);
	}

	private void queryAttachment(String fileID, WebDataHolder holder)
	{
		if (TextUtils.isEmpty(fileID))
		{
			return;
		}

		WebAttachment attachment = getAttachment(fileID);
		// 下载完成的文件已被删除时，回到未下载状态
		if (attachment.getState() == WebAttachment.STATE_DOWNLOADED && !attachment.checkFileExist())
		{
			attachment.resetState();
			postAttachmentUpdate(attachment);
		}
		if (holder != null && !TextUtils.isEmpty(holder.m_fileName) && TextUtils.isEmpty(attachment.getFileName()))
		{
			attachment.setFileName(holder.m_fileName);
			attachment.setFileSize(holder.m_fileSize);
			attachment.setCreateTime(holder.m_createTime);
		}
		notifyAttachmentState(attachment);

		if (holder != null && holder.m_hosts != null && FileTypeUtil.isPreviewable(attachment.getFileName()))
		{
			this.m_service.getHttpDownloadTaskMgr().addTask(new AttachPreviewUrlTask(this.m_service, holder));
		}
	}

	private void notifyAttachPaths()
	{
		WebFileMessage pm = WebFileMessage.createWithSubCmd(6);
		int size = 0;
		synchronized (this)
		{
			for (WebAttachment attachment : this.attachments.values())
			{
				if (attachment.checkFileExist())
				{
					pm.setFileId(size, attachment.getFileID());
					pm.setPath(size, attachment.getFilePath());
					size++;
				}
			}
		}
		pm.setSize(size);
		this.m_service.postProcessMessage(pm);
	}

	private void saveLocalPath(String fileID, String path)
	{
		if (TextUtils.isEmpty(fileID) || TextUtils.isEmpty(path))
		{
			return;
		}
		WebAttachment attachment = getAttachment(fileID);
		attachment.setFilePath(path);
		attachment.setState(WebAttachment.STATE_DOWNLOADED);
		postAttachmentUpdate(attachment);
	}
}
