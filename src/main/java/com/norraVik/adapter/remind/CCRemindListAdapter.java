/*
 * Shows either the pending ("timing") or the finished reminders from the app-wide RemindListFG,
 * chosen by the type given to the constructor. getCount, getItem and getView all branch on the
 * same type test, so they stay consistent for one adapter instance. Rows are recycled through a
 * RemindViewHolder stored in the view tag. Tapping a row's done toggle either only stops the main
 * view's overtime thread, when the global state is 0, or puts the row into a waiting state,
 * records the reminder id, sends a modify message and starts that thread. isWait and getID expose
 * the waiting state and reminder id of each bound row.
 */
package com.norraVik.adapter.remind;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.remind.RemindMainActivity;
import com.norraVik.misc.CCClock;
import com.norraVik.objmgr.foreground.RemindListFG;
import com.norraVik.processPM.RemindPM;
import com.norraVik.viewData.RemindViewData;

public class CCRemindListAdapter extends BaseAdapter {

	private RemindMainActivity m_act = null;
	private LayoutInflater m_inflater = null;
	private RemindListFG m_remindListFG = null;
	private int m_remindType = 0;

	public CCRemindListAdapter(BaseActivity _act, int _type) {
		// The activity passed in must actually be a RemindMainActivity, or this cast throws a
		// ClassCastException.
		m_act = (RemindMainActivity)_act;
		m_inflater = _act.getLayoutInflater();

		//查看待办提醒，还是看已完成的提醒
		m_remindListFG = m_act.getMainApp().getRemindListFG();
		m_remindType = _type;
	}

	@Override
	public int getCount() {
		// Any type other than TYPE_REMIND_TIMING reads from the finished list.
		return (m_remindType == RemindListFG.TYPE_REMIND_TIMING) ? m_remindListFG.getTimingSize() : m_remindListFG.getFinishSize();
	}

	@Override
	public Object getItem(int position) {
		return (m_remindType == RemindListFG.TYPE_REMIND_TIMING) ? m_remindListFG.getTiming(position) : m_remindListFG.getFinish(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RemindViewHolder _item = null;

		if (convertView == null) {
			convertView = m_inflater.inflate(R.layout.remind_item, null);
			_item = new RemindViewHolder(convertView);
			convertView.setTag(_item);
		} else {
			_item = (RemindViewHolder)convertView.getTag();
		}
		_item.setRemindViewData((m_remindType == RemindListFG.TYPE_REMIND_TIMING) ? m_remindListFG.getTiming(position) : m_remindListFG.getFinish(position));
		return convertView;
	}

	public class RemindViewHolder {
		private TextView m_content = null;
		private TextView m_time = null;
		private ToggleButton m_done = null;
		private ProgressBar m_wait = null;

		private int m_id = 0;	//这个id是reminData的id
		private boolean m_isWaiting = false;

		public RemindViewHolder(View _view) {
			m_content = (TextView)_view.findViewById(R.id.content);
			m_time = (TextView)_view.findViewById(R.id.time);
			m_done = (ToggleButton)_view.findViewById(R.id.is_done);
			m_wait = (ProgressBar)_view.findViewById(R.id.is_wait);
		}

		public void setRemindViewData(final RemindViewData _data) {
			//正在输入全
			if (_data.isHasDraft()) {
				m_content.setText(m_act.getStringRes(R.string.chat_default_draft));
				m_content.setTextColor(m_act.getColorRes(R.color.red));
			} else {
				m_content.setText(_data.getDetailText());
				m_content.setTextColor(m_act.getColorRes(R.color.gray));
			}

			//内容發送时间
			if (_data.getSendingTime() == 0) {
				m_time.setText(RemindViewData.TIME_FORMAT);
				m_time.setVisibility(View.INVISIBLE);
			} else {
				m_time.setText(CCClock.getTime(_data.getSendingTime(), RemindViewData.TIME_FORMAT));
				m_time.setVisibility(View.VISIBLE);
			}

			//是否选中
			m_id = _data.getID();
			m_isWaiting = false;
			if (_data.isSelected()) {
				m_done.setVisibility(View.GONE);
				m_wait.setVisibility(View.VISIBLE);
				m_isWaiting = true;
			} else {
				m_done.setChecked(_data.isDone());
				m_done.setVisibility(View.VISIBLE);
				m_wait.setVisibility(View.GONE);
			}

			// A new listener is set on every bind so that it captures the current _data; keeping
			// an older one would act on the reminder the recycled row showed before.
			m_done.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					//全局状态为0时只停止延时线程，否则提交修改
					if (m_act.getMainApp().getCCGlobalStateFG().getCurrentState() == 0) {
						m_act.getMainView().StopOverTimeThread();
					} else {
						// The data is marked selected as well as the row, so if the row is rebound
						// while the change is pending, setRemindViewData still shows the progress
						// bar.
						m_isWaiting = true;
						m_done.setVisibility(View.GONE);
						m_wait.setVisibility(View.VISIBLE);
						_data.setSelected(true);

						//将点击的提醒id放到列表中
						m_remindListFG.putFixingDoneRemind(_data.getID());

						//_data内容已做了修改
						RemindPM _pm = RemindPM.genRemindModify(m_act, _data, m_remindType == RemindListFG.TYPE_REMIND_TIMING ? true : false);
						m_act.sendMessage(_pm);

						//点击了完成事件，開始延時線程
						m_act.getMainView().startOverTimeThread();
					}
				}
			});
		}

		/**
		 * Reports whether the bound reminder is waiting for its change to finish.
		 */
		public boolean isWait() {
			return m_isWaiting;
		}

		/**
		 * Returns the id of the reminder last bound to this row, or 0 if none has been bound yet.
		 */
		public int getID() {
			return m_id;
		}
	}
}
