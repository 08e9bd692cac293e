/*
 * Downloads a voice clip into the user audio directory on the background step, then on finish
 * pushes chat-update messages for each chat message waiting on that file. The constructor
 * URL-encodes the source URL and builds the target path from the file-manager directory plus the
 * file name. onHandle checks that the path stays inside that directory, skips the download when
 * the file already exists, and records one of three result codes. onTaskFinishNotify reads that
 * result, so it must run after onHandle.
 */
package com.norraVik.task;

import android.content.Context;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.core.CoService;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.CCURLEncoder;
import com.norraVik.net.CCHttp;
import com.norraVik.processPM.ChatMsgPM;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;

public class CCDownloadAudioTask extends CCTask
{
	private final int RESULT_FAIL = 0;
	private final int RESULT_SUCCESS = 1;
	private final int RESULT_EXIST = 2;

	/**
	 * Hash key of the chat object the update messages are addressed to; the task key itself is the
	 * file name.
	 */
	private String m_hashKey = null;
	private String m_fileName = null;
	private String m_url = null;
	private String m_fullPath = null;
	private String m_dirPath = null;
	private int m_result = RESULT_FAIL;

	public CCDownloadAudioTask(CoService _service, String _hashKey, String _url, String _fileName)
	{
		super(_fileName);
		m_hashKey = _hashKey;
		m_url = CCURLEncoder.encode(_url);
		m_fileName = _fileName;
		m_dirPath = _service.getFileManager().getPath("U_AUD");
		m_fullPath = m_dirPath + _fileName;
	}

	/**
	 * Resolves both paths canonically and checks that the target begins with the base plus a
	 * separator, so names using .. or a symlink that leads out of the directory fail. For example,
	 * base /data/aud with target /data/aud/../x resolves to /data/x, which does not start with
	 * /data/aud/. The added separator also stops /data/audio2/f from matching base /data/aud. Any
	 * IOException counts as outside.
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
		// A path that escapes the audio directory is treated as a failed download, and nothing is
		// written.
		if (!isInsideFolder(m_dirPath, m_fullPath))
		{
			m_result = RESULT_FAIL;
			return;
		}
		File _file = new File(m_fullPath);
		// An existing file is reused and reported as RESULT_EXIST, which the finish step handles
		// like a success.
		if (_file.exists())
		{
			m_result = RESULT_EXIST;
		}
		else
		{
			boolean _ret = CCHttp.downLoad(m_url, m_fullPath);
			m_result = (_ret) ? RESULT_SUCCESS : RESULT_FAIL;
		}
	}

	@Override
	public void onTaskFinishNotify(Context _context)
	{
		CoService _service = (CoService) _context;
		if (m_result == RESULT_FAIL)
		{
			CCLog.e("语音下载失败 fileName: " + m_fileName + " url: " + m_url);
		}
		else
		{
			// A null list means no message is waiting on this file, so the method returns before
			// the map cleanup below.
			LinkedList<ChatMsg> _ret = _service.getChatMsgManager().getMsgResourceMap(m_fileName);
			if (_ret == null)
			{
				return;
			}
			for (ChatMsg _msg : _ret)
			{
				// Each waiting message gets its own update, carrying a group of one message at
				// index 0.
				ChatMsgPM _pm = ChatMsgPM.genProcessMsg(ChatMsgPM.SUB_UPDATE_CHAT);
				_pm.setChatObjectHashKey(m_hashKey);
				_pm.startSetGroup(0, _msg.getGroupKey());
				_pm.setCurrentGroupMsgNum(1);
				_pm.setChatMsg(0, _msg);
				_pm.endGroup();
				_service.sendMessageToActivityProcess(_pm);
			}
		}

		// Runs on failure and after a successful notification, so those waiting messages are not
		// notified again.
		_service.getChatMsgManager().removeMsgResourceMap(m_fileName);
	}
}
