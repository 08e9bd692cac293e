/*
 * Requests either a download URL for one file or a directory listing, on top of the query that
 * setOptType packs in the constructor. The send methods append file parameters to that query.
 * response() reads the JSON reply, and response2() parses the listing from an in-memory binary
 * buffer. response3() writes the body to a temp file, picks a Ver1 or Ver2 parser from the version
 * in its header, and deletes the file. Each response method drains the body of the last send.
 */
package com.norraVik.offlinefile.operate;

import com.norraVik.core.CoService;
import com.norraVik.core.FileMgr;
import com.norraVik.misc.CCClock;
import com.norraVik.misc.CCFileSizeParser;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.net.ReadBuffer;
import com.norraVik.offlinefile.OfflineFileMgr;
import com.norraVik.offlinefile.parser.folderContentParser.FileItemHolder;
import com.norraVik.offlinefile.parser.folderContentParser.FolderContentParserVer1;
import com.norraVik.offlinefile.parser.folderContentParser.FolderContentParserVer2;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.LinkedList;

import org.json.JSONObject;

// 获取下载地址和拉取目录下的文件列表
public class WPDownloadOpt extends WPBaseOpt
{
	public static final int DEFAULT_WEBFILE_DIR_ID = 10000;
	public WPDownloadOpt(CoService service, OfflineFileMgr _mgr)
	{
		super(service, _mgr);
		setOptType("ImDownLoadFile");
	}
	
	public boolean sendDownloadOpt(String _fileId, String _fileName, String _createTime, String _sendId, String _fileSize, String _nsID)
	{
		// No startPackParam here: these pairs extend the query packed by the constructor's
		// setOptType, and endPackParam then trims the last "&".
		setParam("hDirID", String.valueOf(DEFAULT_WEBFILE_DIR_ID));
		setParam("fileId", _fileId);
		setParam("fileName", _fileName);
		setParam("createTime", _createTime);
		setParam("sendId", _sendId);
		setParam("fileSize", _fileSize);
		setParam("nsFileId", _nsID);
		
		endPackParam();
		return super.baseSendCmd(DEFAULT_TIME_OUT);
	}
	
	/**
	 * Builds the same query as sendDownloadOpt without sending it, so getDownloadUrl can return
	 * it.
	 */
	public void createDownUrl(String _fileId, String _fileName, String _createTime, String _sendId, String _fileSize, String _nsID)
	{
		setParam("hDirID", String.valueOf(DEFAULT_WEBFILE_DIR_ID));
		setParam("fileId", _fileId);
		setParam("fileName", _fileName);
		setParam("createTime", _createTime);
		setParam("sendId", _sendId);
		setParam("fileSize", _fileSize);
		setParam("nsFileId", _nsID);
		
		endPackParam();
	}
	
	public String getDownloadUrl()
	{
		return m_urlstr;
	}
	
	public Object[] response()
	{
		Object[] objArr = null;
		
		JSONObject obj = null;
		String code = null;
		String url = null;
		
		obj = super.baseResponse();
		if (obj == null)
		{
			objArr = null;
		}
		else
		{
			// optString gives "" for a missing field, so a reply without downUrl still yields a
			// two-element array; null only means no JSON object was read.
			code = obj.optString("code");
			url = obj.optString("downUrl");
			
			objArr = new Object[] {code, url};
		}
		return objArr;
	}
	
	public LinkedList<FileItemHolder> response2()
	{
		LinkedList<FileItemHolder> m_data = null;
		
		ReadBuffer _buf = null;
		int _useless = 0;
		int _ver = 0;
		long _fileSize = 0;
		int _fileTime = 0;
		int _fileNum1 = 0;
		int _fileNum2 = 0;
		
		int _tlen = 0;
		String _fileName = null;
		String _fileID = null;
		byte[] _fileSizeInB = null;
		
		do
		{
			_buf = super.baseResponse2();
			if (_buf == null)
			{
				m_data = null;
				break;
			}
			m_data = new LinkedList<FileItemHolder>();
						
			// Read in this order, all integers little-endian: an int logged as useless, a version
			// int, an entry count, and per entry a short, a GBK id, an 8-byte size and an int
			// time. Then comes a second count of UTF-8 names.
			_useless = _buf.readIntLE();
			_ver = _buf.readIntLE();
			_fileNum1 = _buf.readIntLE();
			
			for (int i = 0; i < _fileNum1; ++i)
			{
				// The short is doubled and handed to setPosition before the id is read.
				_tlen = _buf.readShortLE();
				_tlen *= 2;
				_buf.setPosition(_tlen);
				_fileID = _buf.readGbkStringWithWidth(false);
				
				_fileSizeInB = _buf.readBytes(8);
				_fileSize = CCFileSizeParser.parseBytesSizeToLong(_fileSizeInB);
				_fileTime = _buf.readIntLE();
				m_data.add(new FileItemHolder("", "", _fileID, _fileSize, _fileTime));
			}
			_fileNum2 = _buf.readIntLE();
			CCLog.d("WPDownOpt, parse-------" + _fileNum2 + "---------");
			CCLog.d("WPDownOpt, uselessint = "+_useless);
			CCLog.d("WPDownOpt, ver = "+_ver);
			for (int i = 0; i < _fileNum2; ++i)
			{
				_fileName = _buf.readUtf8StringWithWidth(false);
				// Names are matched to entries by position. Names beyond the entry count are still
				// read, which advances the buffer, but they are otherwise ignored.
				if (i<m_data.size())
				{
					m_data.get(i).m_filePath = _fileName;
					CCLog.d("WPDownOpt, filename="+_fileName+ " " + "id=" + m_data.get(i).m_fileID
							+ " size=" + m_data.get(i).m_fileSize + " time=" +m_data.get(i).m_uploadTime);
				}
			}
			CCLog.d("WPDownOpt, parse end -----------------");
			
		}while(false);
		
		return m_data;
	}
	
	public LinkedList<FileItemHolder> response3()
	{
		LinkedList<FileItemHolder> m_data = null;
		String _filePath = null;
		
		do
		{
			// The body is streamed to a temp file, which parseFolderContentFile reads back by
			// path.
			_filePath = super.baseResponse3();
			if (_filePath == null)
			{
				m_data = null;
				break;
			}
			else
			{
				File _file = new File(_filePath);
				if (_file.exists())
				{
					long _sttime = CCClock.getCurrentTimeLong();
					m_data = parseFolderContentFile(_filePath);
					long _edtime = CCClock.getCurrentTimeLong();
					CCLog.d("hmh, WP, parse file time = "+(_edtime-_sttime)+"ms");
					
					// The temp file is deleted right after parsing, whether or not parsing
					// succeeded.
					FileMgr.deleteFileOrDir(_filePath);
					
					if (m_data==null){
						CCLog.d("hmh, response3, null data");
					}else{
						CCLog.d("hmh, WPDownOpt, parse *-------" + m_data.size()+"---------");
						for (int i=0; i<m_data.size();i++)
						{
							CCLog.d("hmh, WPname = "+m_data.get(i).m_filePath + " id=" + m_data.get(i).m_fileID + " format="+m_data.get(i).m_filePathFormat);
						}
						CCLog.d("hmh, WPDownOpt, parse end *----------------");
					}
					break;
				}
				else
				{
					m_data = null;
					break;
				}
			}
		}while(false);
		
		return m_data;
	}
	
	/**
	 * Returns null for an empty path, a missing file, fewer than 8 header bytes, a false parse
	 * result or any exception.
	 */
	private LinkedList<FileItemHolder> parseFolderContentFile(String _filePath) {
		LinkedList<FileItemHolder> data = null;
		
		do {
			if (_filePath == null || _filePath.length() == 0) {
				data = null;
				break;
			}
			
			File _file = new File(_filePath);
			if (!_file.exists()) {
				data = null;
				break;
			}
			
			BufferedInputStream _in = null;
			try {
				_in = new BufferedInputStream(new FileInputStream(_file));
				
				byte[] _rec = new byte[8];
				// A single read must return all 8 header bytes; fewer gives null.
				int _realLen = _in.read(_rec, 0, 8);
				if (_realLen != 8) {
					data = null;
					break;
				}
				
				// 第4到第7字节为小端序的版本号
				int _version = _rec[4] & 0xFF;
				_version += (_rec[5] & 0xFF) << 8;
				_version += (_rec[6] & 0xFF) << 16;
				_version += (_rec[7] & 0xFF) << 24;
				
				// Closed before the parser reopens the file by path; the finally block closes it
				// again.
				_in.close();
				boolean result = false;
				// Every value of 1 or less uses Ver1, including 0 and a negative value from a set
				// top bit; anything above uses Ver2.
				if (_version <= 1)
				{
					FolderContentParserVer1 _parser = new FolderContentParserVer1();
					result = _parser.parseFile(_filePath);
					data = _parser.getListData();
				}
				else
				{
					FolderContentParserVer2 _parser = new FolderContentParserVer2();
					result = _parser.parseFile(_filePath);
					data = _parser.getListData();
				}
				
				CCLog.i("WPDownloadOpt, parseResult="+result+", version="+_version+", data="+(data==null?"null":""+data.size()));
				// A false parse result discards whatever list the parser built.
				if (!result) {
					data = null;
				}
				break;
				
			} catch (Exception _exception) {
				_exception.printStackTrace();
				CCLog.e("WPDownloadOpt, parseError="+_exception.getClass().getName()+": "+_exception.getMessage());
				data = null;
			} finally {
				if (_in != null) {
					try {
						_in.close();
					} catch (Exception _closeException) {
						_closeException.printStackTrace();
					}
				}
			}
		} while (false);
		
		return data;
	}
	
 }
