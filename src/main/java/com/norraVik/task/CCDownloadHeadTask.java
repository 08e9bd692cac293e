/*
 * Downloads a friend's head image into the user head directory on the background step. On finish
 * it either logs a failure or asks the activity side to refresh that friend. The constructor
 * URL-encodes the URL and builds the target path from the directory and file name. onHandle
 * rejects paths that resolve outside the directory and skips the download when the file already
 * exists.
 */
package com.norraVik.task;

import android.content.Context;

import com.norraVik.core.CoService;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.CCURLEncoder;
import com.norraVik.net.CCHttp;
import com.norraVik.objects.Friend;

import java.io.File;
import java.io.IOException;

public class CCDownloadHeadTask extends CCTask
{
	private final int RESULT_FAIL = 0;
	private final int RESULT_SUCCESS = 1;
	private final int RESULT_EXIST = 2;

	private int m_fid = -1;
	private String m_url = null;
	private String m_fullPath = null;
	private String m_dirPath = null;
	private int m_result = RESULT_FAIL;

	


	public CCDownloadHeadTask(CoService _service, int _fid, String _url, String _fileName)
	{
		super(_fileName);
		m_fid = _fid;
		m_url = CCURLEncoder.encode(_url);
		m_dirPath = _service.getFileManager().getPath("U_HEAD");
		m_fullPath = m_dirPath + _fileName;
	}

	/**
	 * Uses the same canonical-path check as the audio task: the resolved target must start with
	 * the resolved directory plus a separator, and an IOException counts as outside.
	 */
	private static boolean isInsideFolder(String _dir, String _fullPath)
	{
		try
		{
			String _base = new File(_dir).getCanonicalPath();
			String _target = new File(_fullPath).getCanonicalPath();
			return _target.startsWith(_base.endsWith(File.separator) ? _base : _base + File.separator);
		}
		catch (IOException e)
		{
			return false;
		}
	}

	@Override
	public void onHandle()
	{
		if (!isInsideFolder(m_dirPath, m_fullPath))
		{
			m_result = RESULT_FAIL;
			return;
		}
		File _file = new File(m_fullPath);
		if (_file.exists())
		{
			m_result = RESULT_EXIST;
		}
		else
		{
			boolean _ret = CCHttp.downloadImage(m_url, m_fullPath);
			m_result = (_ret) ? RESULT_SUCCESS : RESULT_FAIL;
		}
	}

	@Override
	public void onTaskFinishNotify(Context _context)
	{
		CoService _service = (CoService) _context;
		// The friend is looked up by id at finish time and is used in both branches, including the
		// failure log.
		Friend _fn = _service.getObjectManager().getUser(m_fid);

		if (m_result == RESULT_FAIL)
		{
			CCLog.e("头像下载失败 name= " + _fn.getName() + " url= " + m_url);
		}
		else if (m_result == RESULT_SUCCESS)
		{
			_service.sendMsgToActivityUpdateCCObjectData(_fn);
		}
	}
}
