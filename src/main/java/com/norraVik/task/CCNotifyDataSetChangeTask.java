/*
 * Delays an adapter refresh. The worker thread sleeps SLEEP_TIME milliseconds, then
 * onTaskFinishNotify calls notifyDataSetChanged on whichever adapter the constructor set.
 */
package com.norraVik.task;

import android.content.Context;
import android.os.SystemClock;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;

public class CCNotifyDataSetChangeTask extends CCTask {
	private BaseAdapter m_adapter = null;
	private BaseExpandableListAdapter m_expAdapter = null;

	public static final int SLEEP_TIME = 400;

	public CCNotifyDataSetChangeTask(String _id, BaseAdapter _adapter) {
		super(_id);
		m_adapter = _adapter;
	}

	public CCNotifyDataSetChangeTask(String _id, BaseExpandableListAdapter _adapter) {
		super(_id);
		m_expAdapter = _adapter;
	}

	@Override
	public void onHandle() {
		// While this sleeps, the task sits in the manager's running list, so a new task with the
		// same id is dropped and a burst of requests yields one refresh.
		SystemClock.sleep(SLEEP_TIME);
	}

	@Override
	public void onTaskFinishNotify(Context _context) {
		if(m_adapter != null){
			m_adapter.notifyDataSetChanged();
		}else {
			m_expAdapter.notifyDataSetChanged();
		}
	}
}
