/*
 * Lists logged-in client sessions stored in an ordered hash list, showing each session's name,
 * device note and login time. The first row is labelled as the user's own device in black, and
 * every other row is labelled for deletion in red. setActivity must run before any row is drawn,
 * because it supplies the inflater and the string and colour lookups. setListView must run before
 * notifyDataSetChanged, which measures every row and sets the list view's height to their sum.
 */
package com.norraVik.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.HashList;
import com.norraVik.misc.TimeUtil;
import com.norraVik.viewData.NamedItem;

/**
 * 
 * 登录客户端管理适配器
 */
public class LoginClientMemberAdapter extends BaseAdapter {

	private BaseActivity activity = null;
	private LayoutInflater inflater = null;
	private ListView listView = null;
	private HashList<String, NamedItem> data = null;
	
	public LoginClientMemberAdapter(HashList<String, NamedItem> data) {
		this.data = data;
	}
	
	/**
	 * The inflater is taken from the activity here, so getView fails until this has been called.
	 */
	public void setActivity(BaseActivity activity) {
		this.activity = activity;
		this.inflater = activity.getLayoutInflater();
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	@Override
	public int getCount() {
		
		
		// data must be non-null; there is no empty fallback.
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.getAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {

		MemberViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.login_client_member_item, null);
			holder = new MemberViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (MemberViewHolder) convertView.getTag();
		}

		// Position 0 is treated as the current device, so the order of the hash list decides which
		// entry is "mine".
		holder.bind(data.getAt(position), position == 0);

		return convertView;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// The height is recomputed before super, so the list is resized for the new rows before it
		// redraws.
		updateListHeight();
		super.notifyDataSetChanged();
	}
	private void updateListHeight() {
		int length = getCount();
		int totalLength = 0;

		for (int i = 0; i < length; i++) {
			// Passing a null convertView inflates and binds a fresh row for each item, only so
			// that it can be measured.
			View group = getView(i, null, listView);

			// measure(0, 0) uses UNSPECIFIED for both sides, so each row reports its natural
			// height; for example three rows of 60 px give a list height of 180 px.
			group.measure(0, 0);
			totalLength += group.getMeasuredHeight();
		}

		ViewGroup.LayoutParams par = listView.getLayoutParams();
		par.height = totalLength;
		listView.setLayoutParams(par);
	}

	class MemberViewHolder{
		
		TextView nameText = null;// 成员名字
		TextView typeText = null;// 登陆设备
		TextView timeText = null;// 登录时间
		TextView actionText = null;// 表示为我的设备或者删除
		
		MemberViewHolder(View itemView) {
			nameText = (TextView) itemView.findViewById(R.id.login_client_member_name);
			typeText = (TextView) itemView.findViewById(R.id.client_login_type);
			timeText = (TextView) itemView.findViewById(R.id.client_login_time);
			actionText = (TextView) itemView.findViewById(R.id.client_of_mine);
		}
		
		void bind(NamedItem item,boolean isMine) {
			if(isMine){
				actionText.setText(activity.getStringRes(R.string.my_equipment));
				actionText.setTextColor(activity.getColorRes(R.color.black));
			}else{
				actionText.setText(activity.getStringRes(R.string.delete));	
				actionText.setTextColor(activity.getColorRes(R.color.red));
			}
			
			nameText.setText(item.getSubtitle());
			// The item's count value is used as the login time and formatted to minutes.
			timeText.setText(TimeUtil.formatTime(item.getCount(), "yyyy-MM-dd HH:mm"));
			typeText.setText(item.getNote());
		}
		
	}
}
