/*
 * Tracks one web attachment and its download. It holds the file ID, name, type, create time, total
 * and downloaded bytes, final and temp paths, sender and directory IDs, and a STATE_ value. Most
 * members are plain accessors. resetState deletes both files on disk and returns the attachment to
 * not-downloaded. isDownloadable needs a name and a nonzero create time, and checkFileExist checks
 * the final path on disk.
 */
package com.norraVik.objects.other;

import android.text.TextUtils;

import com.norraVik.core.FileManager;

import java.io.File;
import java.io.Serializable;

public class WebAttachment implements Serializable
{
	public static final int STATE_NOT_DOWNLOAD 		= 0;
	public static final int STATE_DOWNLOADED 		= 1;
	public static final int STATE_DOWNLOADING 		= 2;
	public static final int STATE_STOP_DOWNLOAD 	= 3;
	public static final int STATE_DOWNLOAD_FAIL		= 4;
	
	private String m_fileID = null;
	private String m_fileName = null;
	private int m_type = 0;
	private int m_createTime = 0;
	private long m_fileSize = 0;
	private long m_doneSize = 0;
	private String m_filePath = null;
	private String m_tmpFilePath = null;
	private int m_sendID = 0;
	private int m_hDirID = 0;
	/**
	 * 0 equals STATE_NOT_DOWNLOAD; setState stores any int without checking it against the
	 * constants.
	 */
	private int m_state = 0;

	public WebAttachment(String fileID)
	{
		m_fileID = fileID;
	}

	public String getFileID()
	{
		return m_fileID;
	}

	public boolean isDownloadable()
	{
		// For example, the name "a.pdf" with create time 0 gives false, since both conditions must
		// hold.
		return !TextUtils.isEmpty(m_fileName) && m_createTime != 0;
	}
	
	public String getFileName()
	{
		return m_fileName;
	}

	public void setFileName(String fileName)
	{
		m_fileName = fileName;
	}

	public int getType()
	{
		return m_type;
	}

	public void setType(int type)
	{
		m_type = type;
	}

	public int getCreateTime()
	{
		return m_createTime;
	}

	public void setCreateTime(int createTime)
	{
		m_createTime = createTime;
	}

	public long getFileSize()
	{
		return m_fileSize;
	}

	public void setFileSize(long fileSize)
	{
		m_fileSize = fileSize;
	}

	public long getDoneSize()
	{
		return m_doneSize;
	}

	public void setDoneSize(long doneSize)
	{
		m_doneSize = doneSize;
	}

	public String getFilePath()
	{
		return m_filePath;
	}

	public void setFilePath(String filePath)
	{
		m_filePath = filePath;
	}

	public String getTmpFilePath()
	{
		return m_tmpFilePath;
	}

	public void setTmpFilePath(String tmpFilePath)
	{
		m_tmpFilePath = tmpFilePath;
	}

	public int getState()
	{
		return m_state;
	}

	public void setState(int state)
	{
		m_state = state;
	}

	public void setSendID(int fromID)
	{
		m_sendID = fromID;
	}
	
	public int getSendID()
	{
		return m_sendID;
	}

	public void setHdirID(int hDirID)
	{
		m_hDirID = hDirID;
	}
	
	public int getHdirID()
	{
		return m_hDirID;
	}

	/**
	 * 重置为初始状态
	 */
	public void resetState()
	{
		// Each path is deleted only when non-empty, and both are nulled afterwards. The done size
		// goes to 0 but the file size is kept, so a new download restarts from zero of a known
		// total.
		m_state = STATE_NOT_DOWNLOAD;

		if (!TextUtils.isEmpty(m_filePath)) {
			FileManager.deleteFile(m_filePath);
		}
		m_filePath = null;

		if (!TextUtils.isEmpty(m_tmpFilePath)) {
			FileManager.deleteFile(m_tmpFilePath);
		}
		m_tmpFilePath = null;

		m_doneSize = 0;
	}

	/**
	 * 该文件逻辑文件，实际文件是否存在
	 */
	public boolean checkFileExist()
	{
		// An empty path returns false without touching the file system.
		return !TextUtils.isEmpty(m_filePath) && new File(m_filePath).exists();
	}



	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();

		builder.append("[");
		builder.append(m_fileID + ", ");
		builder.append(m_fileName + ", ");
		builder.append(m_state);
		builder.append("]");

		return builder.toString();
	}
}
