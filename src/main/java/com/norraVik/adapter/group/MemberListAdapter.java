/*
 * Lists the groups held by a DisGroupListManager as plain rows with a head icon and a title. When
 * a row is bound and its item is neither paused nor loading, the item's data is requested from the
 * activity. postUpdate passes an id string through a main-thread handler. The manager's
 * onMemberDelete turns that id into a position, and only that row is rebound if it is on screen.
 */
package com.norraVik.adapter.group;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.objmgr.list.DisGroupListManager;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.HeaderItem;

public class MemberListAdapter extends BaseAdapter {
	private BaseActivity activity = null;
	private LayoutInflater inflater = null;
	private DisGroupListManager dataManager = null;
	private ListView listView = null;
	/**
	 * The number of list rows before the first adapter row. It is added when looking up a row's
	 * view.
	 */
	private int offset = 0;
	private Handler handler = null;

	public MemberListAdapter(BaseActivity baseActivity, DisGroupListManager manager) {
		this.activity = baseActivity;
		this.inflater = this.activity.getLayoutInflater();
		this.dataManager = manager;

		handler = new Handler(activity.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				String memberId = (String) msg.obj;
				if (memberId != null) {
					// The returned position is refreshed only when it lies between 0 and
					// getCount() - 1.
					int i = dataManager.onMemberDelete(memberId);
					if (i >= 0 && i < getCount()) {
						refreshItem(i, msg.what);
					}
				}
			}
		};
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return this.dataManager.getGroupCount();
	}

	@Override
	public Object getItem(int position) {
		return this.dataManager.getGroup(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void postUpdate(String who) {
		Message msg = Message.obtain(null, 0, 0, 0, who);
		this.handler.sendMessage(msg);
	}

	private void refreshItem(int position, int what) {
		if (listView == null) {
			return;
		}

		// The position is made relative to the first visible row and shifted by offset. For
		// example, position 10 with first visible row 6 and offset 0 reads child 4. Rows above the
		// screen give a negative index and are skipped.
		int localIndex = position - listView.getFirstVisiblePosition();
		if (localIndex >= 0) {
			View view = listView.getChildAt(localIndex + this.offset);
			if (view != null) {
				MemberViewHolder holder = (MemberViewHolder) view.getTag();
				HeaderItem item = this.dataManager.getGroup(position);
				if (holder != null && item != null) {
					holder.bind(item);
				}
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MemberViewHolder holder;
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.group_item, null);
			holder = new MemberViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (MemberViewHolder) convertView.getTag();
		}

		holder.bind(this.dataManager.getGroup(position));
		return convertView;
	}

	class MemberViewHolder {
		ImageView headIcon;
		TextView nameText;

		MemberViewHolder(View parent) {
			this.headIcon = (ImageView) parent.findViewById(R.id.head);
			this.nameText = (TextView) parent.findViewById(R.id.name);
		}

		void bind(HeaderItem item) {
			activity.getMainApp().getImageEngine().showGroupHead(item.getType(), this.headIcon);
			this.nameText.setText(item.getTitle());

			// The item is marked with startLoading before the code 0 request with its key is sent
			// to the activity.
			if (!item.isPaused() && !item.isLoading()) {
				item.startLoading();
				activity.sendMessage(ItemListMessage.createWithText(0, item.getKey()));
			}
		}
	}
}
