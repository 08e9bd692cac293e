/*
 * Downloads one web file, or every entry of a web folder, to local storage as a stoppable task,
 * persisting progress on the WebFile record so an interrupted run can resume. onHandle repeatedly
 * calls processDownload, which builds the entry list (web server first, NS server as fallback),
 * locates the resume point from the saved done size, then handles each entry in turn. Empty
 * entries are created directly, and entries over 50 KB are first copied from a local copy recorded
 * in the resource DB. Everything else is fetched over HTTP into a ".ccTMP" path and renamed to a
 * non-colliding real name. onTaskFinishNotify then turns m_result into notifications, chat
 * messages and the stored state. Progress counts each entry as its size plus ONE_FILE_NAME_SIZE
 * bytes.
 */
package com.norraVik.task;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.WebFile;
import com.norraVik.core.CoService;
import com.norraVik.core.FileMgr;
import com.norraVik.db.WebFileResourceDB;
import com.norraVik.misc.FileUtil3;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.OnCopyFileProcess;
import com.norraVik.net.CCHttp;
import com.norraVik.net.OnHttpProcess;
import com.norraVik.objects.CCobject;
import com.norraVik.objmgr.CCNotificationMgr;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.objmgr.background.WebFileListBG;
import com.norraVik.offlinefile.OfflineFileMgr;
import com.norraVik.offlinefile.parser.folderContentParser.FileItemHolder;
import com.norraVik.protocol.NsSendChat;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;

public class CCDownloadWebFileTask extends CCStopableTask
{
	/**
	 * Retries after the first attempt: onHandle starts its counter at -1, so processDownload runs
	 * at most four times.
	 */
	public static final int RETRY_TIMES = 3;
	/**
	 * Bytes credited per entry in progress and breakpoint arithmetic, so that empty files and
	 * folders still advance the done size.
	 */
	public static final long ONE_FILE_NAME_SIZE = 10L;
	/**
	 * Entries larger than this many bytes, or of size zero, go through processUnDownloadStep
	 * before any network request.
	 */
	public static final long MIN_LEVEL_TO_RUN_BETTER_PROCESS = 50L * 1024;
	public static class FileNameUtil
	{
		public static final String TMP = ".ccTMP";
		/**
		 * Compares canonical paths and adds a trailing separator to the base, so "/a/bc" is not
		 * treated as inside "/a/b". It also rejects names that climb out with "..". An IOException
		 * counts as outside.
		 */
		private static boolean isInsideFolder(String _folder, String _path)
		{
			try
			{
				String base = new File(_folder).getCanonicalPath();
				String target = new File(_path).getCanonicalPath();
				if(!base.endsWith(File.separator))base += File.separator;
				return target.startsWith(base);
			}
			catch (IOException e)
			{
				return false;
			}
		}
		/**
		 * Splits at the last dot or a trailing slash: "a.txt" gives {"a", ".txt"}, "dir/" gives
		 * {"dir", "/"}, "readme" gives {"readme", ""}, and "x.tar.gz" gives {"x.tar", ".gz"}.
		 * Returns null for null or empty input.
		 */
		public static String[] parseFileName(String _fileName)
		{
			if(_fileName == null || _fileName.equals(""))return null;
			boolean isFolder = _fileName.endsWith("/") || _fileName.endsWith("\\");
			boolean hasPostfix = _fileName.lastIndexOf(".") != -1;
			String prefixName = null;	//前缀
			String postFixName = null;	//后缀
			if(isFolder) 
			{
				prefixName = _fileName.substring(0, _fileName.length() - 1);
				postFixName = "/";
			}
			else if(hasPostfix) 
			{
				prefixName = _fileName.substring(0, _fileName.lastIndexOf("."));
				postFixName = _fileName.substring(_fileName.lastIndexOf("."));
			}
			else 
			{
				prefixName = _fileName;
				postFixName = "";
			}
			return new String[]{prefixName ,postFixName};
		}
		/**
		 * Builds prefix + fileID + "_" + name, adding ".ccTMP" only for non-folder names. Returns
		 * null if the result escapes _filePath.
		 */
		public static String getTmpFullFilePath(String _filePath, String _fileName, String _fileID)
		{
			if(_filePath == null || _fileName == null || _fileID == null)return null;
			String fullPath = null;
			_fileName = _fileName.replaceAll("\\\\", "/");
			if(_fileName.endsWith("/"))
			{
				fullPath = _filePath + _fileID + "_" + _fileName;
			}
			else
			{
				fullPath = _filePath + _fileID + "_" + _fileName + FileNameUtil.TMP;
			}
			if(!isInsideFolder(_filePath, fullPath))return null;
			return fullPath;
		}
		/**
		 * Same layout as the three-argument temp path, but without the ".ccTMP" suffix; both
		 * branches produce the same string.
		 */
		public static String getRealFullFilePath(String _filePath, String _fileName, String _fileID)
		{
			if(_filePath == null || _fileName == null || _fileID == null)return null;
			String fullPath = null;
			_fileName = _fileName.replaceAll("\\\\", "/");
			if(_fileName.endsWith("/"))
			{
				fullPath = _filePath + _fileID + "_" + _fileName;
			}
			else
			{
				fullPath = _filePath + _fileID + "_" + _fileName;
			}
			if(!isInsideFolder(_filePath, fullPath))return null;
			return fullPath;
		}
		/**
		 * Picks a temp path that does not exist yet by numbering the base name. If "a.txt.ccTMP"
		 * exists, it tries "a(1).txt.ccTMP", then "a(2).txt.ccTMP", and so on. Only the unnumbered
		 * path is checked against the folder bound.
		 */
		public static String getTmpFullFilePath(String _filePath, String _fileName)
		{
			if(_filePath == null || _fileName == null)return null;
			_filePath = _filePath.replaceAll("\\\\", "/");
			_fileName = _fileName.replaceAll("\\\\", "/");
			boolean isFolder = false;
			if(_fileName.endsWith("/")) isFolder = true;
			int curNum = 1;
			String[] nameData = FileNameUtil.parseFileName(_fileName);
			String tmpFullPath = "";
			tmpFullPath = _filePath + _fileName;
			if(!isInsideFolder(_filePath, tmpFullPath))return null;
			CCLog.d("hmh, task, getTmpFullPath, fileName=" + _fileName + " tmpPath=" + tmpFullPath);
			// Folder names (trailing "/") keep their plain path so the directory itself can be
			// created.
			if(!_fileName.endsWith("/"))
				tmpFullPath +=  FileNameUtil.TMP;
			File tmpFile = new File(tmpFullPath);
			if (tmpFile.exists())
			{			
				while(true)
				{
					tmpFullPath = _filePath + nameData[0] + "(" + curNum + ")" + nameData[1];
					if (!isFolder)
						tmpFullPath += FileNameUtil.TMP;
					tmpFile = new File(tmpFullPath);
					if (!tmpFile.exists()) break;
					curNum ++;
				}
			}
			return tmpFullPath;
		}
		/**
		 * Chooses the final name for a finished download the same way, without the ".ccTMP"
		 * suffix, so an existing "a.txt" leads to "a(1).txt" rather than being overwritten.
		 */
		public static String getRealFullFilePath(String _filePath, String _fileName)
		{
			if(_filePath == null || _fileName == null)return null;
			_filePath = _filePath.replaceAll("\\\\", "/");
			_fileName = _fileName.replaceAll("\\\\", "/");
			int curNum = 1;
			String tmpFullPath = "";
			tmpFullPath = _filePath + _fileName;
			if(!isInsideFolder(_filePath, tmpFullPath))return null;
			File tmpFile = new File(tmpFullPath);
			if (tmpFile.exists())
			{
				String[] nameData = FileNameUtil.parseFileName(_fileName);
				while(true)
				{
					tmpFullPath = _filePath + nameData[0] + "(" + curNum + ")" + nameData[1];
					tmpFile = new File(tmpFullPath);
					if (!tmpFile.exists()) break;
					curNum ++;
				}
			}
			return tmpFullPath;
		}
	}
	public CCDownloadWebFileTask(CoService _service, OfflineFileMgr _webFileMgr, WebFile _file)
	{
		super(_service,"" + _file.getNsID());
        // Sets a JVM-wide system property, so it affects every HTTP connection in the process, not
        // only this task.
        System.setProperty("http.keepAlive", "false");
		m_objMgr = m_service.getObjectManager();
		m_webFileBG = m_service.getObjectManager().getWebFileListBG();
		m_resDB = m_service.getDatabaseManager().getWebFileResourceDB();
		m_webFileMgr = _webFileMgr;
		m_webFile = _file;
		// File type 2 marks a folder; this flag decides the list source, the destination prefix
		// and whether m_mainFilePath is rewritten after success.
		if(m_webFile.getFileType() == 2)m_isFolder = true;	//文件夹
	}
	public void onHandle()
	{
		super.onHandle();
		// Clearing the list forces each run to fetch it again. Retries inside the loop reuse it,
		// because both list builders return early when it is set.
		m_downList = null;
		boolean result = false;
		int times = -1;
		// Stops on success, on a task state other than 0, after four attempts, or once a progress
		// callback has reported low space.
		while(!result && m_taskState == 0 && times < RETRY_TIMES && !m_isNotEnoughSpace)
		{
			times += 1;
			result = this.processDownload();
			CCLog.d("hmh, WPDownTask, result=" + result + " state=" + m_taskState);
		}
		if(result)m_result = 1;
		else
		{
			// Maps the task state to m_result: state 0 gives 3, 1 gives 4, and 3 gives 2. Any
			// other state leaves m_result at its previous value, -1 on a fresh task.
			switch(m_taskState)
			{
			case 0: 
				m_result = 3;
				break;
			case 1: 
				m_result = 4;
				break;
			case 3:
				m_result = 2;
				break;
			default:
				break;
			}
		}
	}
	//返回true：下载成功，可以返回；返回false：否则直接返回。
	private boolean processDownload()
	{
		boolean result = this.initDownFileListByWebServer();
		// The NS list is only tried when the web-server builder reset m_downList to null on
		// failure.
		if(!result) result = this.initDownFileListByNSServer();
		if(!result)return false;
		long[] breakData = this.parseBreakpoint();
		int startPos = (int)breakData[0];
		m_startedDoneFileSize = breakData[1];
		long startedPos = breakData[2];
		// Denominator for every percent value. For entries of 100 and 200 bytes it is 300 + 2 * 10
		// = 320.
		m_fileSizeWithName = m_webFile.getFileSizeInB() + ONE_FILE_NAME_SIZE * m_downList.size();
		String filePath = null;
		String fileTmpPath = null;
		String prefixPath = null;
		initMainFilePath();
		// A folder cannot proceed without a main directory, because every child path is built
		// under it.
		if(m_isFolder && (m_mainFilePath == null || m_mainFilePath.equals("")))return false;
		if(m_isFolder)prefixPath = m_mainFilePath;
		else prefixPath = m_service.getFileManager().getPath("U_DOWNLOAD");
		String realFilePath = "";
		this.initOnHttpProcess();
		for(int i = startPos; i < m_downList.size(); i ++)
		{
			DownFileInfo data = m_downList.get(i);
			CCHttp.DownloadInfo info = new CCHttp.DownloadInfo();
			info.setFileSize(data.m_fileSize);
			// Only the first resumed entry gets a nonzero offset; startedPos is set to 0 after
			// each finished entry.
			info.setDone(startedPos);
			// Reuses the temp path saved on m_webFile when one exists, so a resumed entry
			// continues in the same partial file.
			filePath = this.initChildFilePath(data.m_fileName, prefixPath);
			fileTmpPath = filePath;
			CCLog.d("hmh, task, path, tmpPath=" + fileTmpPath);
			if(data.m_fileSize == 0 || data.m_fileSize > MIN_LEVEL_TO_RUN_BETTER_PROCESS)	//空文件或较大文件才进行下面的高级过程
			{
				boolean[] repeatInfo = this.processUnDownloadStep(data, fileTmpPath);
				// The entry is already done, either created empty or copied from a local
				// duplicate, so only the rename and the progress base update are needed.
				if(repeatInfo[0] == true)	//处理成功
				{
					startedPos = 0;
					m_startedDoneFileSize = m_webFile.getDoneSize();
					realFilePath = this.parseTmpFilePath(data.m_fileName, prefixPath, fileTmpPath);
					CCLog.d("hmh, task, path, realPathC=" + realFilePath);
					continue;
				}
				// The copy failed. A stop or low space ends this attempt; otherwise the entry is
				// skipped without downloading.
				if(repeatInfo[1] == false)
				{
					if(m_taskState != 0 || m_isNotEnoughSpace)
						return false;
					continue;
				}
			}
			// Asks the manager to prepare the download for this entry; getDownloadUrl is read
			// right after, and an empty URL fails the attempt so onHandle can retry.
			m_webFileMgr.webDiskDownload(data.m_fileID, data.m_fileNameFormat, data.m_createTime + "", "" + m_webFile.getDigitID(), data.m_fileSize + "", m_webFile.getNsID() + "");
			String url = m_webFileMgr.getDownloadUrl();
			if(url == null || url.equals(""))return false;
			try
			{
				CCLog.d("hmh, WPDownTask, startDown");
				boolean hasDownload = CCHttp.download(url, fileTmpPath, info, m_process);
				if(!hasDownload)
				{
					return false;
				}
				realFilePath = this.parseTmpFilePath(data.m_fileName, prefixPath, fileTmpPath);
				CCLog.d("hmh, task, path, realPathD=" + realFilePath);
				startedPos = 0;
    			m_startedDoneFileSize = m_webFile.getDoneSize();
    			// Records fileID to final path in the resource DB so later downloads of the same
    			// ID can copy this file instead of fetching it.
    			m_objMgr.insertWebFileResource(data.m_fileID, realFilePath);
    			// Clearing the saved temp path makes initChildFilePath build a fresh path for the
    			// next entry.
    			m_webFile.setTmpFilePath("");
    			m_webFile.saveToDB();
    			Thread.sleep(300);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				return false;
			}
		}
		// For a single file, the main path becomes the renamed final file so the stored record
		// points at it instead of the ".ccTMP" path.
		if(!m_isFolder)
		{
			m_mainFilePath = realFilePath;
			m_webFile.setFilePath(m_mainFilePath);
			m_webFile.saveToDB();
		}
		return true;
	}
	//返回true：文件列表初始化成功；返回false：初始化失败。
	private boolean initDownFileListByNSServer()
	{
		if(m_downList != null)
			return true;
		m_downList = new LinkedList<DownFileInfo>();						
		if(!m_isFolder)
		{
			DownFileInfo info = new DownFileInfo(m_webFile.getFileID(), m_webFile.getFileName(), m_webFile.getCreateTime(), m_webFile.getFileSizeInB(), m_webFile.getFileName());
			m_downList.add(info);
		}
		else
		{
			LinkedList<FileItemHolder> data = m_webFileMgr.getDirFileInfo(m_webFile.getFileID(), m_webFile.getFolderFileName(), m_webFile.getCreateTime() + "", "" + m_webFile.getDigitID(), m_webFile.getFolderFileSize() + "", "" + m_webFile.getNsID());
			if(data == null)
			{
				m_downList = null;
				return false;
			}
			for(int i = 0; i < data.size(); i ++)
			{
				FileItemHolder holder = data.get(i);
				DownFileInfo info = new DownFileInfo(holder.m_fileID, holder.m_filePath, holder.m_uploadTime, holder.m_fileSize, holder.m_filePathFormat);
				m_downList.add(info);
			}
		}
		return true;
	}
	//返回true：文件列表初始化成功；返回false：初始化失败。
	private boolean initDownFileListByWebServer()
	{
		if(m_downList != null)
			return true;
		m_downList = new LinkedList<DownFileInfo>();						
		if(!m_isFolder)
		{
			DownFileInfo info = new DownFileInfo(m_webFile.getFileID(), m_webFile.getFileName(), m_webFile.getCreateTime(), m_webFile.getFileSizeInB(), m_webFile.getFileName());
			m_downList.add(info);
		}
		else
		{
			if(!m_webFile.getFileID().startsWith("DIR-"))
			{
				m_downList = null;
				return false;
			}
			else 
			{
				LinkedList<FileItemHolder> data = m_webFileMgr.getAllDirInfo(m_webFile.getFileID().substring(4));
				if(data == null)
				{
					m_downList = null;
					return false;
				}
				for(int i = 0; i < data.size(); i ++)
				{
					FileItemHolder holder = data.get(i);
					DownFileInfo info = new DownFileInfo(holder.m_fileID, holder.m_filePath, holder.m_uploadTime, holder.m_fileSize, holder.m_filePathFormat);
					m_downList.add(info);
				}
			}
		}
		return true;
	}
	//断点续传断点解析
	private long[] parseBreakpoint()
	{
		long[] result = new long[]{0,0,0};	//起始点下标，之前文件已完成大小，当前文件已完成大小
		long doneSize = m_webFile.getDoneSize();
		if(doneSize == 0)return result;
		DownFileInfo data = null;
		long curDoneSize = 0;
		for(int i = 0; i < m_downList.size(); i ++)
		{
			long oldDoneSize = curDoneSize;
			data = m_downList.get(i);
			long curFileSize = ONE_FILE_NAME_SIZE + data.m_fileSize;
			curDoneSize += curFileSize;
			if(curDoneSize >= doneSize)
			{
				result[0] = i;
				result[1] = oldDoneSize;
				result[2] = doneSize - oldDoneSize;
				if(result[2] >= ONE_FILE_NAME_SIZE)result[2] -= ONE_FILE_NAME_SIZE;
				return result;
			}
		}
		// A done size beyond every entry yields {0,0,0}, restarting from the first entry.
		return result;
	}
	//初始化主文件保存目录
	private void initMainFilePath()
	{
		if(m_mainFilePath != null && !m_mainFilePath.equals(""))return;
		m_mainFilePath = m_webFile.getFilePath();
		if(m_mainFilePath == null || m_mainFilePath.equals(""))
		{
			m_mainFilePath = packTmpFilePath(m_webFile.getFileName(), null);
			m_webFile.setFilePath(m_mainFilePath);
			if(m_webFile.getFileType() != 2)m_webFile.setTmpFilePath(m_mainFilePath);
			m_webFile.saveToDB();
		}
	}
	//初始化OnHttpProcess接口
	private void initOnHttpProcess()
	{
		// One callback is built per task and shared by all entries and retries; its timer starts
		// when it is built.
		if(m_process != null)return;
		m_process = new OnHttpProcess()
		{
			private long m_stTime = System.currentTimeMillis();
			public boolean onProcess(long _currentsize, long _totalsize)
			{
				// Progress, percent and the space check run at most once per second. The stop
				// check below runs on every call, so a state change interrupts the download
				// promptly.
				if(resetTimer())
				{
					// Adds this entry's name bytes to the earlier entries' total. With a base of
					// 110, 30 bytes received and a total of 320, that gives 150 done and 46
					// percent.
					long curDoneFileSize = m_startedDoneFileSize + ONE_FILE_NAME_SIZE + _currentsize;
					int curPercent = (int)((curDoneFileSize * 100) / m_fileSizeWithName);
					m_webFile.setDoneSize(curDoneFileSize);
					m_webFile.setPercent(curPercent);
					m_webFile.saveToDB();
					m_webFileBG.notifyFGUpdateWebFile(m_webFile);
					// Returning false stops the current download. The flag also ends the retry
					// loop in onHandle and selects code 0 in the final foreground notification.
					if(!isEnoughSpace())
					{
						m_isNotEnoughSpace = true;
						return false;
					}
				}
				if(m_taskState != 0)return false;
				return true;
			}
			public boolean resetTimer()
			{
				long m_edTime = System.currentTimeMillis();
				if((m_edTime-m_stTime) < 1000)return false;
				else m_stTime = m_edTime;
				return true;
			}
		};
	}
	/**
	 * Resolves a numbered temp path under the prefix, the download directory by default, and
	 * creates its parent directories. When the name ends with "/", the last slash is the trailing
	 * one, so the folder itself is created. Returns "" when the name is empty or escapes the
	 * prefix.
	 */
	private String packTmpFilePath(String _fileName, String _prefixPath)
	{
		String curTmpPath;
		if (_fileName == null || _fileName.equals(""))
			curTmpPath = "";
		else
		{
			if(_prefixPath == null)_prefixPath = m_service.getFileManager().getPath("U_DOWNLOAD");
			curTmpPath = FileNameUtil.getTmpFullFilePath(_prefixPath, _fileName);
			if(curTmpPath == null)
				curTmpPath = "";
			else
			{
				File tmpFile = new File(curTmpPath.substring(0, curTmpPath.lastIndexOf("/")));
				tmpFile.mkdirs();
			}
		}
		return curTmpPath;
	}
	private String initChildFilePath(String _fileName, String _prefixPath)
	{
		if(_fileName == null || _prefixPath == null)return "";
		CCLog.d("hmh, task, initChildPath, prefixPath=" + _prefixPath + " name=" + _fileName + " wfTmpFile=" + m_webFile.getTmpFilePath());
		String tmpFilePath = m_webFile.getTmpFilePath();
		if(tmpFilePath == null || tmpFilePath.equals(""))
		{
			tmpFilePath = packTmpFilePath(_fileName, _prefixPath);
			m_webFile.setTmpFilePath(tmpFilePath);
		}
		return tmpFilePath;
	}
	//返回值[0]为true表示该文件已处理完成无需下载，[1]为false表示不继续下载该文件
	private boolean[] processUnDownloadStep(DownFileInfo _info, String _filePath)
	{
		boolean[] result = new boolean[]{false, true};	//是否已处理完成，是否继续下载
		if(_info.m_fileSize == 0)
		{
			this.processFolderFileForEmpty(_filePath);
			m_webFile.setDoneSize(m_webFile.getDoneSize() + ONE_FILE_NAME_SIZE);
			m_webFile.setPercent((int)((m_webFile.getDoneSize() * 100) / m_fileSizeWithName));
			m_webFile.setTmpFilePath("");
			m_webFile.saveToDB();
			m_webFileBG.notifyFGUpdateWebFile(m_webFile);
			result[0] = true;
			result[1] = false;
		}
		else
		{
			result[0] = this.processFileForDumplicate(_info.m_fileID, _filePath, m_startedDoneFileSize, m_fileSizeWithName, m_webFile.getPercent());
			if(!result[0])
				result[1] = !m_isNotEnoughSpace && m_taskState == 0;
		}
		return result;
	}
	//处理断点处的.ccTMP文件
	private String parseTmpFilePath(String _fileName, String _prefixPath, String _tmpFilePath)
	{
		String curFilePath = "";
		if (_fileName == null || _fileName.equals("") || _tmpFilePath == null)
			curFilePath = "";
		else
		{
			File tmpFile = new File(_tmpFilePath);
			if(tmpFile.exists() && !tmpFile.isDirectory())
			{
				if(_prefixPath == null)_prefixPath = m_service.getFileManager().getPath("U_DOWNLOAD");
				curFilePath = FileNameUtil.getRealFullFilePath(_prefixPath, _fileName);
				if(curFilePath == null)curFilePath = _tmpFilePath;
				else tmpFile.renameTo(new File(curFilePath));
			}
			else curFilePath = _tmpFilePath;
		}
		return curFilePath;
	}
	//处理空文件或空文件夹
	private void processFolderFileForEmpty(String _filePath)
	{
		CCLog.d("hmh, task, processEmpty, path=" + _filePath);
		if(_filePath == null)return;
		File desFile = new File(_filePath);
		try
		{
			// A trailing "/" marks an empty folder; any other path becomes an empty file. Errors
			// are only printed, so the entry still counts as done.
			if(_filePath.endsWith("/"))desFile.mkdirs();
			else desFile.createNewFile();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	//去重算法
	private boolean processFileForDumplicate(String _fileID, String _filePath, final long _startedFileSize, final long _totalFileSize, final int _startedPercent)
	{
		// Copies the file recorded for this ID instead of downloading it. A missing or directory
		// source drops the stale DB record and returns false. A failed or interrupted copy deletes
		// the partial target and restores the saved size, percent and empty temp path, so the
		// download path starts clean.
		if(_fileID == null || _filePath == null)return false;
		String localSrcFile = m_resDB.get(_fileID);
		if(localSrcFile == null || localSrcFile.equals(""))
		{
			return false;
		}
		else 
		{
			File sFile = new File(localSrcFile);
			if(sFile.exists() && !sFile.isDirectory())
			{
				boolean result = CCFileUtil.fileCopy(localSrcFile, _filePath, new OnCopyFileProcess()
				{
					private int _oldPercent = -1;
					public boolean onProcess(long _copyedSize,
							long _totalSize)
					{
						long _currentSize = _startedFileSize + ONE_FILE_NAME_SIZE + _copyedSize;
						int _curPercent = (int)((_currentSize * 100) / _totalFileSize);
						m_webFile.setDoneSize(_currentSize);
						// The done size is saved on every chunk, but the foreground is notified
						// only when the integer percent changes.
						if(_oldPercent != _curPercent)
						{
							_oldPercent = _curPercent;
							m_webFile.setPercent(_curPercent);
							m_webFileBG.notifyFGUpdateWebFile(m_webFile);
						}
						m_webFile.saveToDB();
						if(!isEnoughSpace())
						{
							m_isNotEnoughSpace = true;
							return false;
						}
						else
						{
							if(m_taskState != 0)
								return false;
							return true;
						}
					}
				});
				if(!result)
				{
					new File(_filePath).delete();
					m_webFile.setDoneSize(_startedFileSize);
					m_webFile.setPercent(_startedPercent);
					m_webFile.setTmpFilePath("");
					m_webFile.saveToDB();
				}
                return result;
			}
			else 
			{
				m_objMgr.deleteWebFileResource(_fileID);
				return false;
			}
		}
	}
	//下载结束的通知过程
	public void onTaskFinishNotify(Context _service)
	{
		if(m_result == 1)
		{
			CCNotificationMgr.showDownloadWebFileNotify(m_service, m_webFile);
			if(m_webFile.getSendID() != m_service.getLSParser().m_userID && CCobject.parseHashKeyType(m_webFile.getHashkey()) == 0)
			{
				ChatMsg msg = m_service.getChatMsgManager().createMsgForFinishReceivingWebFile(m_webFile);
				if(msg != null)
				{
					m_service.getChatMsgManager().receiveMsg(msg);
					NsSendChat.sendNsSendChat(m_service, m_webFile.getHashkey(), msg);
					m_service.getSendingMsgManager().addSendMsg(m_webFile.getHashkey(), msg);
				}
			}
			if (m_webFile.getFileType() == 1) 
			{
				// File type 1 triggers media-scanner broadcasts for the file and for the external
				// storage root.
				m_service.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.parse("file://" + m_webFile.getFilePath())));
				m_service.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.parse("file://"+ Environment.getExternalStorageDirectory())));
			}
		}
		else if(m_result == 3)
		{
			m_webFile.setPercent(0);
			if(m_mainFilePath != null && !m_mainFilePath.equals(""))FileMgr.deleteFileOrDir(m_mainFilePath);
			m_webFile.setFilePath("");
			CCNotificationMgr.showDownloadWebFileFailNotify(m_service, m_webFile);
		}
		m_webFile.setWebFileState(m_result);
		m_webFile.saveToDB();
		if(m_taskState != 3)
		{
			m_webFileBG.notifyFGUpdateWebFile(m_webFile);
			m_webFileBG.notifyFGTaskRunningResult(m_webFile, true, m_isNotEnoughSpace? 0 : 3);
		}
		CCLog.d("WPDownTask, notify, webfile=" + m_webFile.getFileName() + " downState=" + m_result);
	}
	public long getNeededSpace()
	{
		// Remaining bytes of the record's size, floored at zero when the done size (which includes
		// name bytes) exceeds it.
		long neededSpace = m_webFile.getFileSizeInB() - m_webFile.getDoneSize();
		if(neededSpace < 0)neededSpace = 0;
		return neededSpace;
	}
	public boolean isEnoughSpace()
	{
		// Keeps 20 MB in reserve. With 100 MB free, 80 MB is usable, and the need must be strictly
		// less than that.
		long curSpace = m_service.getFileManager().getAvailableSize() - 20L * 1024 * 1024;	//保留20M空间
		if(curSpace < 0)return false;
		if(curSpace <= getNeededSpace())return false;
		return true;
	}
	/**
	 * One entry to fetch. For folders m_fileName is the item's relative path, which is joined to
	 * the folder prefix. m_fileNameFormat is the name form sent in the download request.
	 */
	private static class DownFileInfo	
	{
		public String m_fileID;
		public String m_fileName;
		public String m_fileNameFormat;
		public int m_createTime;
		public long m_fileSize;
		public DownFileInfo(String _id, String _name, int _time, long _size, String _fileNameFormat)
		{
			m_fileID = _id;
			m_fileName = _name;
			m_createTime = _time;
			m_fileSize = _size;
			this.m_fileNameFormat = _fileNameFormat;
		}
	}
	
	private CCObjectManager m_objMgr = null;
	private WebFileListBG m_webFileBG = null;
	private WebFileResourceDB m_resDB = null;
	private OfflineFileMgr m_webFileMgr = null;
	private WebFile m_webFile = null;
	private boolean m_isFolder =false;
	/**
	 * Built once per onHandle run and shared by the retries inside it.
	 */
	private LinkedList<DownFileInfo> m_downList = null;
	private String m_mainFilePath = null;
	private OnHttpProcess m_process = null;
	/**
	 * Done size of all entries before the current one, name bytes included; it is the base for the
	 * progress and copy callbacks.
	 */
	private long m_startedDoneFileSize = 0;
	private long m_fileSizeWithName = 0;
	/**
	 * Set by a progress or copy callback when isEnoughSpace fails; it stops every further attempt
	 * for this run.
	 */
	private boolean m_isNotEnoughSpace = false;
	/**
	 * -1 until onHandle assigns 1, 2, 3 or 4; onTaskFinishNotify stores it as the web file state.
	 */
	private int m_result = -1;
}
