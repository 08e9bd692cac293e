/*
 * Holds the parameters of one file upload: user id, item id, mode, full file path and temporary
 * path. The constructor splits the full path into a directory and a file name.
 */
package com.norraVik.net;

public class HttpUpLoadInfo {
	/**
	 * Values for m_mode. The constructor does not check the mode, so any int is stored as given.
	 */
	public static final int UPLOAD_MODE_SINGLE = 0;
	public static final int UPLOAD_MODE_GROUP = 1;
	public static final int UPLOAD_MODE_HEAD = 2;

	private String m_fileFullPathAndName = null;
	private String m_filePath = null;
	private String m_fileName = null;
	private String m_tmpPath = null;
	private int m_uid = 0;
	private int m_id = 0;
	private int m_mode = UPLOAD_MODE_SINGLE; // 0 单聊(默认) 1 群聊

	public HttpUpLoadInfo(int _uid, int _id, int _mode, String _fileFullPathAndName, String _tmpPath) {
		m_uid = _uid;
		m_id = _id;
		m_mode = _mode;

		m_fileFullPathAndName = _fileFullPathAndName;
		m_tmpPath = _tmpPath;

		if (m_fileFullPathAndName != null) {
			// For example, "/a/b/c.jpg" gives the path "/a/b" and the name "c.jpg", and "/c.jpg"
			// gives an empty path. A string with no '/' leaves both fields null.
			int _index = m_fileFullPathAndName.lastIndexOf("/");
			if (_index != -1) {
				m_fileName = m_fileFullPathAndName.substring(_index + 1);
				m_filePath = m_fileFullPathAndName.substring(0, _index);
			}
		}
	}

	public int getUid() {
		return m_uid;
	}

	public int getId() {
		return m_id;
	}

	public int getMode() {
		return m_mode;
	}

	public String getFileFullPathAndName() {
		return m_fileFullPathAndName;
	}

	public String getFilePath() {
		return m_filePath;
	}

	public String getFileName() {
		return m_fileName;
	}

	public String getTmpPath() {
		return m_tmpPath;
	}

}
