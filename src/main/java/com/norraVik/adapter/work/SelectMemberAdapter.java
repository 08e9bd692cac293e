/*
 * Lists candidate members from a keyed HashList cache and lets other code refresh one row by key.
 * requestScrollTo posts the key to a Handler on the main looper. That handler finds the key's
 * position and, if the row is on screen, rebinds it in place without moving the list. Rows show
 * image and title, and unless auto-loading is off they request details for items neither paused
 * nor loading.
 */
package com.norraVik.adapter.work;

import android.annotation.SuppressLint;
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
import com.norraVik.misc.HashList;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.ImageViewData;

public class SelectMemberAdapter extends BaseAdapter {
	private BaseActivity activity = null;
	private LayoutInflater inflater = null;
	private HashList<String, ImageViewData> memberCache = null;

	private ListView listView = null;
	private boolean noAutoLoad = false;
	
	private Handler handler = null;
	
	
	public SelectMemberAdapter(BaseActivity activity, HashList<String, ImageViewData> memberCache) {
		this.activity = activity;
		this.inflater = this.activity.getLayoutInflater();
		this.memberCache = memberCache;
		// Because the handler is tied to the main looper, requestScrollTo may be called from any
		// thread while the row update still runs on the UI thread.
		this.handler = new Handler(this.activity.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				String key = (String) msg.obj;
				// A null or empty key, or a missing cache, ends handling with nothing done.
				if (key == null || "".equals(key) || SelectMemberAdapter.this.memberCache == null) {
					return;
				}
				
				int position = SelectMemberAdapter.this.memberCache.indexOfKey(key);
				// An index outside 0 to size minus 1 is ignored.
				if (position >= 0 && position < SelectMemberAdapter.this.memberCache.size()) {
					SelectMemberAdapter.this.scrollToPosition(position);
				}
			}
		};
	}
	
	/**
	 * Without a ListView set, scrollToPosition does nothing.
	 */
	public void setListView(ListView listView) {
		this.listView = listView;
	}
	
	public void setNoAutoLoad(boolean noAutoLoad) {
		this.noAutoLoad = noAutoLoad;
	}
	

	
	@Override
	public int getCount() {
		return this.memberCache.size();
	}

	@Override
	public Object getItem(int position) {
		return SelectMemberAdapter.this.memberCache.getAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.select_member_for_work, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.bind(this.memberCache.getAt(position));
		return convertView;
	}

	
	public void requestScrollTo(String key) {
		Message msg = Message.obtain(null, 0, 0, 0, key);
		if (this.handler != null) {
			this.handler.sendMessage(msg);
		}
	}
	
	/**
	 * Rebinds the visible row for the position instead of scrolling. With the first visible
	 * position at 10, position 12 maps to child 2. Off-screen positions give no child and are
	 * skipped.
	 */
	private void scrollToPosition(int position) {
		if (this.listView == null) {
			return;
		}
		int visibleStartPosition = this.listView.getFirstVisiblePosition();
		int index = position - visibleStartPosition;
		
		View childView = this.listView.getChildAt(index);
		if (childView != null) {
			ImageViewData data = (ImageViewData) getItem(position);
			ViewHolder viewHolder = (ViewHolder) childView.getTag();
			if (data == null || viewHolder == null) {
				return;
			}
			viewHolder.bind(data);
		}
	}
	
	public class ViewHolder {
		private ImageView headImage = null;
		private TextView nameText = null;
		
		ViewHolder(View convertView) {
			this.headImage = (ImageView) convertView.findViewById(R.id.iv_head);
			this.nameText = (TextView) convertView.findViewById(R.id.tv_name);
		}

		void bind(ImageViewData data) {
			data.loadInto(SelectMemberAdapter.this.activity, this.headImage);
			String displayText = data.getTitle();
			// A null or empty title shows the loading string.
			if (displayText == null || displayText.length() == 0) {
				this.nameText.setText(SelectMemberAdapter.this.activity.getStringRes(R.string.loading));
			} else {
				this.nameText.setText(displayText);
			}

			// 加载
			if (!noAutoLoad && !data.isPaused() && !data.isLoading()) {
				data.startLoading();
				SelectMemberAdapter.this.activity.sendMessage(ItemListMessage.createWithText(0, data.getKey()));
			}
		}
	}

}
