/*
 * Lists work tasks from a WorkTaskListManager for the manager's year, showing each task's state,
 * title, date range, priority and repeat markers. refresh notifies the listener and then the list;
 * a plain notifyDataSetChanged skips the listener. Binding also finishes tasks that are no longer
 * active and sends a command reporting it.
 */
package com.norraVik.adapter.work;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.TimeUtil;
import com.norraVik.processPM.ChatCommand;
import com.norraVik.viewData.RepeatRemindData;
import com.norraVik.objmgr.workcalendar.WorkTaskListManager;

public class WorkTaskAdapter extends BaseAdapter {
	private BaseActivity activity = null;
	private LayoutInflater inflater = null;
	private WorkTaskListManager taskData = null;
	private OnStateChangeListener listener = null;
	
	public WorkTaskAdapter(BaseActivity activity, WorkTaskListManager taskData) {
		this.activity = activity;
		this.inflater = this.activity.getLayoutInflater();
		this.taskData = taskData;
	}
	
	
	public void setListener(OnStateChangeListener listener) {
		this.listener = listener;
	}
	
	/**
	 * isFull reaches the listener unchanged, and the listener runs before the list redraws.
	 */
	public void refresh(boolean isFull) {
		notifyListener(isFull);
		super.notifyDataSetChanged();
	}
	
	private void notifyListener(boolean isFull) {
		if (this.listener != null) {
			this.listener.onChanged(isFull);
		}
	}
	
	
	@Override
	public int getCount() {
		return this.taskData.getCurrentCount();
	}

	@Override
	public Object getItem(int position) {
		return this.taskData.getTaskAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TaskViewHolder holder = null;
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.work_task_item, null);
			holder = new TaskViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (TaskViewHolder) convertView.getTag();
		}
		holder.bind(this.taskData.getYear(), this.taskData.getTaskAt(position));
		return convertView;
	}
	
	
	public interface OnStateChangeListener {
		void onChanged(boolean isFull);
	}
	
	private class TaskViewHolder {
		private ImageView stateImage = null;
		private TextView titleText = null;
		private TextView startDateText = null;
		private TextView endDateText = null;
		private View priorityView = null;
		private RelativeLayout repeatLayout = null;
		
		TaskViewHolder(View convertView) {
			this.stateImage = (ImageView) convertView.findViewById(R.id.iv_task_state);
			this.titleText = (TextView) convertView.findViewById(R.id.tv_task_title);
			this.startDateText = (TextView) convertView.findViewById(R.id.tv_task_start_date);
			this.endDateText = (TextView) convertView.findViewById(R.id.tv_task_end_date);
			this.priorityView = convertView.findViewById(R.id.rl_task_priority);
			this.repeatLayout = (RelativeLayout) convertView.findViewById(R.id.rl_task_repeat);
		}
		
		
		void bind(int year, RepeatRemindData task) {
			if (task != null) {
				int stateImgRes = R.drawable.task_state_doing;
				// The done icon shows when matchesRepeatDay holds for the manager's user id and
				// year. Otherwise the doing icon stays.
				if (task.matchesRepeatDay(WorkTaskAdapter.this.taskData.getUserId(), year)) {
					stateImgRes = R.drawable.task_state_done;
				}
				this.stateImage.setImageResource(stateImgRes);
				
				this.titleText.setText(task.getDisplayText());
		
				// A zero date means none: no start shows "..." and no end shows the no_end_date
				// string. Other values format as yyyy.MM.dd.
				this.startDateText.setText(task.getStartDate() == 0 ? "..." : TimeUtil.formatTime(task.getStartDate(), "yyyy.MM.dd"));
				this.endDateText.setText(task.getEndDate() == 0 ? WorkTaskAdapter.this.activity.getStringRes(R.string.no_end_date) : TimeUtil.formatTime(task.getEndDate(), "yyyy.MM.dd"));
				
				// Priority uses INVISIBLE, so the row keeps its space when the marker is hidden.
				// The repeat marker uses GONE and shows for any repeat type other than 0.
				this.priorityView.setVisibility(task.getRemindCount() == 1 ? View.VISIBLE : View.INVISIBLE);
				this.repeatLayout.setVisibility(task.getRepeatType() == 0 ? View.GONE : View.VISIBLE);
				
				// The command goes out from inside getView, only for a task neither active nor
				// finished, and finish is called on it first.
				if (!task.getActive() && !task.isFinished()) {
					task.finish();
					ChatCommand cmd = ChatCommand.newCmd2(task.getRemindTime(), task.getSourceId());
					WorkTaskAdapter.this.activity.sendMessage(cmd);
				}
			}
		}
	}
	
}
