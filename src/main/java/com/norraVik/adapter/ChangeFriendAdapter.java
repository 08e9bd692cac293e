/*
 * Supplies a list view with one row per entry of a ChangeFriendSpManager, reading the count and
 * each row's data straight from the manager, so the list shows whatever the manager holds when it
 * is next redrawn. Rows are recycled through a FriendHolder kept as the row view's tag, and each
 * bind sets the name, shows the checkbox icon only for selectable entries and shows the progress
 * bar only for entries whose isExpanded is true.
 */
package com.norraVik.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.objmgr.list.ChangeFriendSpManager;
import com.norraVik.viewData.RecordListViewData;

public class ChangeFriendAdapter extends BaseAdapter {

	private BaseActivity activity = null;
	private LayoutInflater inflater = null;
	private ChangeFriendSpManager friendList = null;

	public ChangeFriendAdapter(ChangeFriendSpManager friendList) {
		this.friendList = friendList;
	}

	/**
	 * Must run before the first getView, since the inflater used to create rows is only taken from
	 * the activity here.
	 */
	public void setActivity(BaseActivity activity) {
		this.activity = activity;
		this.inflater = this.activity.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return this.friendList.getSpCount();
	}

	@Override
	public Object getItem(int position) {
		return this.friendList.getSpAt(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an id follows the row's place rather than the entry it
		// shows.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		FriendHolder holder = null;
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.change_friend_sp_item, null);
			holder = new FriendHolder(convertView);
			// Keeping the holder in the tag lets a recycled row skip its findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (FriendHolder) convertView.getTag();
		}

		holder.bind(this.friendList.getSpAt(position));

		return convertView;
	}

	/**
	 * list中每个条目的显示
	 */
	public class FriendHolder {

		TextView nameTv = null;
		ImageView checkIcon = null;
		ProgressBar sendingBar = null;

		FriendHolder(View view) {
			this.nameTv = (TextView) view.findViewById(R.id.tv_sp_name);
			this.checkIcon = (ImageView) view.findViewById(R.id.iv_checkbox);
			this.sendingBar = (ProgressBar) view.findViewById(R.id.pb_sending);

		}

		/**
		 * 绑定数据
		 */
		void bind(RecordListViewData viewdata) {
			// 名字
			String title = viewdata.getTitle();
			this.nameTv.setText(title);

			if (viewdata.isSelectable()) {
				this.checkIcon.setVisibility(View.VISIBLE);
			} else {
				this.checkIcon.setVisibility(View.GONE);
			}

			if (viewdata.isExpanded()) {
				this.sendingBar.setVisibility(View.VISIBLE);
			} else {
				this.sendingBar.setVisibility(View.GONE);
			}
		}

	}
}
