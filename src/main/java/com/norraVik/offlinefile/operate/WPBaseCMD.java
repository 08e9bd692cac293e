/*
 * Adds no behaviour of its own; it only forwards the service to WPBaseCMD2.
 */
package com.norraVik.offlinefile.operate;

import com.norraVik.core.CoService;

public class WPBaseCMD extends WPBaseCMD2
{
	public WPBaseCMD(CoService service)
	{
		super(service);
	}
}
