/*
 * Fetches a directory's contents: sendGetDirInfo adds the dirId to the query packed in the
 * constructor and sends it. response() then returns the server code with the rows DataParser
 * builds from the reply, or null when no JSON object was read.
 */
package com.norraVik.offlinefile.operate;

import com.norraVik.core.CoService;
import com.norraVik.offlinefile.OfflineFileMgr;
import com.norraVik.offlinefile.entity.RowItemData;
import com.norraVik.offlinefile.parser.DataParser;

import java.util.List;

import org.json.JSONObject;

public class WPGetdirInfo extends WPBaseOpt
{
	public WPGetdirInfo(CoService service, OfflineFileMgr _mgr)
	{
		super(service, _mgr);
		setOptType("ImGetdirInfo");
	}
	
	public boolean sendGetDirInfo(String _dirId)
	{
		setParam("dirId", _dirId);
		
		return super.baseSendCmd(DEFAULT_TIME_OUT);
	}
	
	public Object[] response()
	{
		Object[] objArr = null;
		
		JSONObject obj = null;
		String code = "";
		List<RowItemData> data = null;
		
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
				
				data = DataParser.parseToRowData(obj);
				
				objArr = new Object[] {code, data};
			}
		} while (false);
		return objArr;
	}

}
