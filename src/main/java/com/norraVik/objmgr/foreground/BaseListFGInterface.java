/*
 * List holders register activity message handlers and clear their cached state.
 */
package com.norraVik.objmgr.foreground;

import com.norraVik.activity.BaseActivity;

public abstract interface BaseListFGInterface {

	public abstract void registerBackGroundMsgHandlers(BaseActivity _activity);
	
	public abstract void clean();
}
