/*
 * Base for web disk operations. Each instance targets function.aspx, and through setOptType it
 * starts its query with the operation name, the user key from OfflineFileMgr and fixed client
 * fields. It also wraps the three response readers so that a failed read, or a reply code of
 * 66009, calls mgr.webDiskLogin().
 */
package com.norraVik.offlinefile.operate;

import com.norraVik.core.CoService;
import com.norraVik.misc.Misc;
import com.norraVik.net.ReadBuffer;
import com.norraVik.offlinefile.OfflineFileMgr;

import org.json.JSONObject;

public class WPBaseOpt extends WPBaseCMD
{
	protected static int DEFAULT_TIME_OUT = 5000;
	protected static int DEFAULT_UPLOAD_TIME_OUT = 60000;
	public static int DEFAULT_UPLOAD_STOP_INCREMENT_BUFFERSIZE_TIME = 30000;
	protected static int DEFAULT_MOVE_DIR_TIME_OUT = 60000;
	protected OfflineFileMgr mgr = null;
	
	public WPBaseOpt(CoService service, OfflineFileMgr _mgr)
	{
		super(service);
		mgr = _mgr;
		setPage("function.aspx");
	}
	
	public boolean sendCmdOperate()
	{
		return baseSendCmd(DEFAULT_TIME_OUT);
	}
	
	// setOptType要在每一个继承类的构造函数中最后一个调用
	public void setOptType(String _type)
	{
		// Packing restarts here, so any setParam a subclass calls before setOptType is discarded.
		startPackParam();
		setParam("o", _type);
		setParam("key", mgr.getUserKey());
		setParam("ver", "0");
		setParam("keyver", "0");
		setParam("terminal", "android");
		setParam("v", Misc.getLocalVersionString(m_service));
	}
	
	// 对不属于ReadBuffer接口读流的格式增加登录过期判断
	@Override
	protected JSONObject baseResponse()
	{
		JSONObject result = null;
		
		result = super.baseResponse();
		if (result == null)
		{
			// 读取流错误
			result = null;
		}
		else
		{
			// The result is still returned after the login call, so callers see the server's code.
			if (result.optString("code").equals("66009"))
			{
				mgr.webDiskLogin();				
			}
		}
		
		return result;
	}
	
	// 对ReadBuffer接口读流的格式增加登录过期判断
	@Override
	protected ReadBuffer baseResponse2()
	{
		ReadBuffer _buf = null;
		_buf = super.baseResponse2();
		if (_buf == null)
		{
			// Any null result triggers a login, including the case where there was no body stream
			// at all.
			mgr.webDiskLogin();
		}
		
		return _buf;
	}
	
	// 对将结果写入文件的格式增加登录过期判断
	@Override
	protected String baseResponse3()
	{
		String _filePath = super.baseResponse3();
		if (_filePath == null)
		{
			mgr.webDiskLogin();
		}
		
		return _filePath;
	}

}
