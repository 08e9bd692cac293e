/*
 * Moves one offline file or folder into the current user's web disk, then updates the file and
 * tells the UI. onHandle makes the move call for a folder or a file and stores whether it
 * succeeded. onTaskFinishNotify reads that flag and, on success, sends the save notice and marks
 * the file as in the web disk.
 */
package com.norraVik.task;

import android.content.Context;

import com.norraVik.chatMsg.WebFile;
import com.norraVik.core.CoService;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.objmgr.background.WebFileListBG;
import com.norraVik.offlinefile.OfflineFileMgr;
import com.norraVik.protocol.NsOfflineFileList;

/**
 * 网盘移动任务
 */
public class CCWPMoveFileTask extends CCTask
{
	private CoService m_service = null;
	private WebFileListBG m_webFileBG = null;
	private OfflineFileMgr m_webFileMgr = null;
	private WebFile m_webFile = null;
	
	private boolean m_result = false;	// 为真则当成功了
	/**
	 * 创建任务
	 */
	public CCWPMoveFileTask(CoService _service, OfflineFileMgr _webFileMgr, 
		WebFile _file)
	{
		super("WPmove" + _file.getFileID());
		m_service = _service;
		m_webFileBG = m_service.getObjectManager().getBgY();
		m_webFileMgr = _webFileMgr;
		m_webFile = _file;
		m_result = false;
	}
	
	/**
	 * 将文件或文件夹移动到网盘
	 */
	@Override
	public void onHandle() 
	{
		int _uid = m_service.getMsgKeyHolder().userId;
		String _digitID = m_service.getObjectManager().getUser(_uid).getDigid();
		boolean _isFolder;
		// File type 2 marks a folder, and folders go through moveDirToDisk with a trimmed name.
		if(m_webFile.getFileType() == 2)	// 文件夹
		{
			_isFolder = true;
		}
		else
		{
			_isFolder = false;
		}
		if(_isFolder == true)
		{
			// 文件夹名去掉末尾一个字符
			String _newFileName = m_webFile.getFileName().substring(0, m_webFile.getFileName().length() - 1);
			// Each numeric field is turned into a string by concatenating it with "".
			m_result = m_webFileMgr.moveDirToDisk(_digitID, "" + m_webFile.getDigitID(), 
				"" + m_webFile.getFileID(), "" + m_webFile.getFileSizeInB(), _newFileName, "" + m_webFile.getCreateTime());
		}
		else
		{
			m_result = m_webFileMgr.moveFileToDisk(_digitID, "" + m_webFile.getDigitID(), 
				"" + m_webFile.getFileID(), "" + m_webFile.getFileSizeInB(), m_webFile.getFileName(), "" + m_webFile.getCreateTime());
		}
	}


	@Override
	public void onTaskFinishNotify(Context app)
	{
		if(m_result == true)
		{
			NsOfflineFileList.sendNsSaveInWebDisk(m_service, m_webFile);
			if(m_webFile.isInWebDisk() == false)
			{
				m_webFile.setIsInWebDisk(true);
			}
		}
		// Moving is allowed again whether or not the move worked, so the user can retry after a
		// failure.
		m_webFile.setIsMoveDiskAllowed(true);	// 恢复允许操作
		
		CCLog.d("WPmoveTask, notify, name=" + m_webFile.getFileName() + " result=" + m_result);
		
		m_webFileBG.notifyFGSaveInWebDisk(m_webFile, m_result, 3);
	}
}
