/*
 * Asks the server to move one file from the source user's directory (the WPDownloadOpt default,
 * 10000) to directory 10001 of the destination user, under a fixed parent name. It then reads back
 * just the result code.
 */
package com.norraVik.offlinefile.operate;

import com.norraVik.core.CoService;
import com.norraVik.offlinefile.OfflineFileMgr;

import org.json.JSONObject;

public class WPMoveDirToDisk extends WPBaseOpt
{
	public WPMoveDirToDisk(CoService service, OfflineFileMgr _mgr)
	{
		super(service, _mgr);
		setOptType("ImMoveDirToDisk");
	}
	
	public boolean sendMoveDirToDisk(String _destUid, String _srcUid, String _fileId, String _fileSize, String _filename, String _createTime)
	{
		setParam("destUid", _destUid);
		setParam("destDirID", "10001");
		
		setParam("srcUid", _srcUid);
		setParam("srcDirID", String.valueOf(WPDownloadOpt.DEFAULT_WEBFILE_DIR_ID));
		setParam("fileId", _fileId);
		setParam("fileSize", _fileSize);
		setParam("filename", _filename);
		setParam("createTime", _createTime);
		
		setParam("destParentName",  "火星文件");
		
		// Uses the 60000 ms move timeout instead of the 5000 ms default.
		return super.baseSendCmd(DEFAULT_MOVE_DIR_TIME_OUT);
	}
	
	public Object[] response()
	{
		Object[] objArr = null;
		
		JSONObject obj = null;
		String code = "";

		do 
		{
			obj = super.baseResponse();
			if (obj == null)
			{
				objArr = null;
				break;
			}
			else
			{
				code = obj.optString("code");
				// Only the code is returned; null means no JSON object could be read.
				objArr = new Object[] {code};
			}
		} while (false);
		return objArr;
	}	
}
