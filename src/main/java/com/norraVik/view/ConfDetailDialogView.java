/*
 * Detail panel for one conference, showing the start time, the total duration, the current user's
 * own attendance time, and a grid of participants with online or offline icons. newInstance
 * attaches the activity and builds the view straight away. showConfTimes must then be called to
 * fill in the texts and to create the adapter over conf.getConferenceDetails(). A listener
 * registered on conf under "notify_conf_detail" refreshes the grid when it toggles, and it calls
 * the adapter, which exists only after showConfTimes has run.
 */
package com.norraVik.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.ConfRecordActivity;
import com.norraVik.misc.HashList;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objects.ViewCountItem;
import com.norraVik.objmgr.list.ConferenceManager;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.widget.list.JsEventListener;

@SuppressLint("ValidFragment")
public class ConfDetailDialogView extends BaseView {
	private ConferenceManager conf;
	private GridView gridView;
	private ConfUserAdapter adapter;
	private TextView startTimeView;
	private TextView totalTimeView;
	private TextView inviteTimeView;
	private ConfRecordActivity confActivity;

	public static ConfDetailDialogView newInstance(BaseActivity act, ConferenceManager conf){
		ConfDetailDialogView view = new ConfDetailDialogView(conf);
		view.attachActivity(act);
		view.createView();
		return view;
	}
	
	private ConfDetailDialogView(ConferenceManager conf) {
		super();
		this.conf = conf;
		setLayoutResId(R.layout.dialog_conf_detail);
	}
	
	@Override
	public void attachActivity(BaseActivity act) {
		// confActivity is set before the base class's attach steps and afterAttach run.
		confActivity = (ConfRecordActivity) act;
		super.attachActivity(act);
		afterAttach();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		gridView = (GridView) rootView.findViewById(R.id.gv_list);

		startTimeView = (TextView) rootView.findViewById(R.id.tv_start_time);
		totalTimeView = (TextView) rootView.findViewById(R.id.tv_total_time);
		inviteTimeView = (TextView) rootView.findViewById(R.id.tv_invite_time);
		
		conf.putItem("notify_conf_detail", new JsEventListener() {
			@Override
			public void onToggle(boolean isOn) {
				adapter.notifyDataSetChanged();
			}
			@Override
			public void onEvent(int result,int occurType,String occurDescription) {}
		});
		return rootView;
	}
	
	public void showConfTimes(int startTime, int totalTime){
		// The start time is shown as month-day hour:minute, and both values are passed to TimeUtil
		// unchanged.
		startTimeView.setText("会议开始于: " + TimeUtil.formatTime(startTime, "MM-dd HH:mm"));
		totalTimeView.setText("会议总时长: " + TimeUtil.formatDuration(totalTime));
		// Looks up the current user's entry by the enterprise data index; a missing entry shows a
		// duration of 0.
		ViewCountItem selfItem = conf.getConferenceDetails().get(confActivity.getMainApp().getEnterpriseData().getIndex());
		inviteTimeView.setText("参与总时长: " + TimeUtil.formatDuration(selfItem!=null?selfItem.getTotalCount():0));
		
		// A new adapter is created on each call over the conference's details list.
		adapter = new ConfUserAdapter(confActivity, conf.getConferenceDetails());
		gridView.setAdapter(adapter);
	}

	class ConfUserAdapter extends BaseAdapter {
		private ConfRecordActivity activity;
		private HashList<Integer, ViewCountItem> users;

		ConfUserAdapter(BaseActivity act, HashList<Integer, ViewCountItem> users) {
			activity = (ConfRecordActivity) act;
			this.users = users;
		}

		@Override
		public int getCount() {
			return users.size();
		}

		@Override
		public Object getItem(int position) {
			return users.getAt(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as item IDs, since the rows have no stable ID of their own.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ConfUserViewHolder holder = null;

			if (convertView == null) {
				// A row is inflated and tagged with a holder only when no recycled view is passed
				// in; recycled rows reuse their holder.
				convertView = activity.getLayoutInflater().inflate(R.layout.item_conf_user_status, null);
				holder = new ConfUserViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ConfUserViewHolder) convertView.getTag();
			}

			holder.bindUser(users.getAt(position));
			return convertView;
		}

		private class ConfUserViewHolder {
			private ImageView objIv;
			private ImageView stateIv;

			ConfUserViewHolder(View convertView) {
				objIv = (ImageView) convertView.findViewById(R.id.obj_iv);
				stateIv = (ImageView) convertView.findViewById(R.id.state_iv);
			}

			void bindUser(ViewCountItem user) {
				// Every bind loads the avatar, and a data request is sent only for users that are
				// neither paused nor already loading.
				user.loadInto(confActivity, objIv);
				// request the user's data once if it is neither loaded nor already requested
				if (!user.isPaused() && !user.isLoading()) {
					user.startLoading();
					confActivity.sendMessage(ItemListMessage.createWithText(0, user.getKey()));
				}
				// Shows online when the badge count is 2 or the total count is positive; for
				// example, a badge of 0 with a total of 30 still shows online.
				if (user.getBadgeCount() == 2 || user.getTotalCount() > 0)
						stateIv.setImageResource(R.drawable.rtv_online);
				else     stateIv.setImageResource(R.drawable.rtv_offline);
			}
		}
	}
}
