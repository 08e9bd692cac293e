/*
 * Shows a task's attachments in a list driven by a TaskAttachAdapter that reads the
 * WorkTaskMemberList shared with the parent WorkTaskView and the task data. The constructor
 * registers a listener on that list, so a toggle there redraws the attachment list. setActivity
 * must run before createView, because inflation and the adapter both use the activity.
 */
package com.norraVik.view.workCalendar;

import android.view.View;
import android.widget.ListView;

import com.zallarix.iminc.R;
import com.norraVik.activity.workCalendar.WorkTaskActivity;
import com.norraVik.adapter.work.TaskAttachAdapter;
import com.norraVik.objmgr.workcalendar.WorkTaskMemberList;
import com.norraVik.viewData.RepeatRemindData;
import com.norraVik.widget.list.JsEventListener;

class WorkTaskAttachView
{
	private WorkTaskActivity activity = null;
	private View attachView = null;
	
	private TaskAttachAdapter adapter = null;
	
	
	public WorkTaskAttachView(WorkTaskView taskView, RepeatRemindData taskData)
	{
		WorkTaskMemberList memberList = taskView.getTaskManager();
		adapter = new TaskAttachAdapter(memberList, taskData);
		
		// Registering under this key lets the member list call back into this view; only onToggle
		// reacts, by redrawing the list, while onEvent ignores every event.
		memberList.putItem("2/", new JsEventListener()
		{
			@Override
			public void onToggle(boolean singleView)
			{
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void onEvent(int taskID, int arg1, String arg2)
			{
			}
		});
	}
	
	public void setActivity(WorkTaskActivity activity)
	{
		this.activity = activity;
		adapter.setActivity(this.activity);
	}
	
	public void createView()
	{
		attachView = View.inflate(activity, R.layout.act_work_task_attach, null);
		
		ListView attachList = (ListView) attachView.findViewById(R.id.lv_attach);
		attachList.setAdapter(adapter);
	}
	
	public void onResume()
	{
	}
	
	public View getView()
	{
		// Returns null until createView has inflated the layout.
		return attachView;
	}
	
	public void notifyDataChanged()
	{
		if (adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
	}
}
