/*
 * Runs the service controller's realSendMessageToActivityProcess on a task-loop thread; nothing
 * happens when the task finishes.
 */
package com.norraVik.task;

import android.content.Context;

import com.norraVik.core.CCServiceController;
import com.norraVik.core.CoService;

public class CCNotifyFGTask extends CCTask
{

	CCServiceController m_serviceController = null;
	
	
	public CCNotifyFGTask(String _id, CoService _service)
	{
		super(_id);
		
		m_serviceController = _service.getCCServiceController();
	}
	
	
	
	
	@Override
	public void onHandle()
	{
		m_serviceController.realSendMessageToActivityProcess();
		
	}

	@Override
	public void onTaskFinishNotify(Context _context)
	{
		
	}

}
