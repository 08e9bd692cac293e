/*
 * Reports the device model, the OS release with its build display string, the screen density and
 * the screen resolution to the server as one string. The string is built fresh in onSend each
 * time, and any response simply triggers another send of the same report.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.CCScreenInfo;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;

public class NsMobileDeviceInfo extends CCBaseProtocol {
	public static final int CMD = 0x649;
	
	private CoService m_service = null;
	private float m_ppi =  0f;
	
	public NsMobileDeviceInfo(CoService _service) {
		super(CMD, _service);
		// Density is a scale factor, so multiplying it by 160 gives dots per inch; for example,
		// density 2.0 yields 320.
		m_ppi = _service.getResources().getDisplayMetrics().density * 160f; //DisplayMetrics.DENSITY_DEFAULT (160)   屏幕参数
		m_service = _service;
	}
	
	@Override
	public boolean onSend(SendBuffer _sendbuf){		
		
		// Keys and values are single-quoted, except ppi, which is written unquoted as a float such
		// as 320.0; the resolution is written as width*height, for example 1080*1920.
		String str = "{'hardware':'" + android.os.Build.MODEL + "',"
					 + "'version':'" + android.os.Build.VERSION.RELEASE + "system display " + android.os.Build.DISPLAY + "',"
					 + "'ppi':" + m_ppi + ","
					 + "'reso':'" + CCScreenInfo.getScreenWidth() + "*" + CCScreenInfo.getScreenHeight() + "'"
					 + "}";
		
		_sendbuf.setstring(str);
		return true;
	}
	
	@Override
	public void onRespond(ReadBuffer _readbuf){
		send();
	}
}
