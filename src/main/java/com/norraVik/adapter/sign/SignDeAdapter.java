/*
 * Feeds a ListView with the AttendanceDayMapViewData entries held by a SignDeRecordManager. It
 * reads the manager's current HashList on every call, so counts and items follow whatever the
 * manager holds at that moment. Rows are inflated once and recycled through a DeViewHolder kept in
 * the view tag. Binding shows a head image and a name, or a loading placeholder, and unless the
 * adapter is read-only it marks an unloaded entry as loading and sends an ItemListMessage for its
 * key. init must run before any row is built, because it supplies the activity, the inflater and a
 * main-looper handler that rebinds a single on-screen row by its String key.
 */
package com.norraVik.adapter.sign;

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
import com.norraVik.objmgr.list.SignDeRecordManager;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.AttendanceDayMapViewData;

public class SignDeAdapter extends BaseAdapter {

	private BaseActivity activity = null;
	private LayoutInflater inflater = null;
	/**
	 * Source of every row; getCurrentSigns() is asked again by each method rather than held in a
	 * field here.
	 */
	private SignDeRecordManager userManager = null;
	private ListView listView = null;
	/**
	 * When true, bind only draws and never starts loading or sends a request; set it before rows
	 * are shown.
	 */
	private boolean readOnly = false;

	public SignDeAdapter(SignDeRecordManager userManager) {
		this.userManager = userManager;
	}

	private Handler handler = null;

	public void init(BaseActivity activity) {
		this.activity = activity;
		this.inflater = this.activity.getLayoutInflater();

		// The handler is bound to the main looper so refreshItem touches views on the UI thread;
		// msg.obj must be a String key, and msg.what is passed through to refreshItem.
		this.handler = new Handler(this.activity.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				String id = (String) msg.obj;
				HashList<String, AttendanceDayMapViewData> userList = userManager.getCurrentSigns();
				if (id != null && !"".equals(id) && userList != null) {
					int index = userList.indexOfKey(id);
					if (index >= 0 && index < userList.size()) {
						refreshItem(index, msg.what);
					}
				}
			}
		};
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	@Override
	public int getCount() {
		// No list yet means zero rows, so the ListView draws nothing instead of failing.
		return (this.userManager.getCurrentSigns() == null) ? 0 : this.userManager.getCurrentSigns().size();
	}

	@Override
	public Object getItem(int position) {
		// A negative position, a position past the end and a missing list all yield null, and bind
		// draws nothing for null.
		return ((position >= 0)
				&& (this.userManager.getCurrentSigns() != null)
				&& (position < this.userManager.getCurrentSigns().size()))
						? this.userManager.getCurrentSigns().getAt(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DeViewHolder viewHolder = null;
		if (convertView == null) {
			// The holder goes into the tag so a recycled row skips the findViewById lookups.
			convertView = this.inflater.inflate(R.layout.sign_de_item, null);
			viewHolder = new DeViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (DeViewHolder) convertView.getTag();
		}
		viewHolder.bind((AttendanceDayMapViewData) this.getItem(position));
		return convertView;
	}

	private void refreshItem(int index, int load_then_unfinish) {
		if (this.listView != null) {
			// Only visible rows exist as children, so list index 12 with first visible position 10
			// is child 2; an off-screen row gives null and is skipped, and getView rebinds it when
			// it scrolls in.
			int viewIndex = index - this.listView.getFirstVisiblePosition();
			View itemContentView = this.listView.getChildAt(viewIndex);
			if (itemContentView != null) {
				AttendanceDayMapViewData group = (AttendanceDayMapViewData) this.getItem(index);
				DeViewHolder viewHolder = (DeViewHolder) itemContentView.getTag();
				if ((group != null) && (viewHolder != null)) {
					viewHolder.bind(group);
				}
			}
		}
	}

	// 内部类
	public class DeViewHolder {

		TextView nameText = null;
		ImageView headImage = null;

		DeViewHolder(View view) {
			this.nameText = (TextView) view.findViewById(R.id.name);
			this.headImage = (ImageView) view.findViewById(R.id.head);
		}

		void bind(AttendanceDayMapViewData de) {
			if (de != null) {
				de.loadInto(activity, this.headImage);
				String name = de.getDisplayTextOrDay(userManager.getSignId());
				if ((name == null) || (name.length() == 0)) {
					this.nameText.setText(activity.getStringRes(R.string.loading));
				} else {
					this.nameText.setText(name);
				}

				// An entry that is already initialized or loading is not requested again, so
				// rebinding a recycled row does not resend the message.
				if (!readOnly && !(de.isInitialized() || de.isLoading())) {
					de.startLoading(); // 将UI层的未提取标志设为已提取, 防止多次提取
					activity.sendMessage(ItemListMessage.createWithTextFlag(
							0, de.getKey(), true));
				}
			}
		}
	}
}
