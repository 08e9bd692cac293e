package com.norraVik.adapter;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.objmgr.list.AppViewDataManager;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.AttendanceDayMapViewData;
import com.norraVik.viewData.PictureViewData;
import com.norraVik.viewData.SettingItem;
import com.norraVik.viewData.ViewDataList;

import java.lang.ref.WeakReference;

/**
 * An expandable list of apps grouped by the data manager, with every group kept expanded.
 */
public class WebAppExpandableAdapter extends BaseExpandableListAdapter {

	private BaseActivity activity = null;
	private LayoutInflater inflater = null;
	private AppViewDataManager dataManager = null;
	private HashList<Integer, ViewDataList> groupCache = null;
	private ExpandableListView listView = null;

	private RefreshHandler refreshHandler = null;

	public WebAppExpandableAdapter(BaseActivity activity, AppViewDataManager dataManager) {
		this.activity = activity;
		this.inflater = activity.getLayoutInflater();
		this.dataManager = dataManager;
		// The collection returned here is used for all later lookups and is never fetched again.
		this.groupCache = dataManager.getGroups();

		// The Handler is created on the constructing thread's looper, so requestRefresh from any
		// thread is handled there.
		this.refreshHandler = new RefreshHandler(this);
	}

	/**
	 * Rebinds one visible child in place instead of redrawing the whole list. listPos is the flat
	 * list position, so a row above the screen gives a negative viewPos and is skipped. A row
	 * below the screen makes getChildAt return null.
	 */
	private void refreshChildView(int groupPosition, int childPosition, int listPos) {
		if (this.listView != null) {
			int viewPos = listPos - this.listView.getFirstVisiblePosition();
			if (viewPos < 0) {
				return;
			}

			// 该方法查询view项,包括groupview
			View itemView = this.listView.getChildAt(viewPos + this.listView.getHeaderViewsCount());
			if (itemView != null) {
				// Group rows carry no tag, so the holder is null for them and nothing is bound.
				// Any failure is printed and the refresh is skipped.
				try {
					WebAppChildHolder holder = (WebAppChildHolder) itemView.getTag();
					PictureViewData viewData = this.groupCache.getAt(groupPosition).getAt(childPosition);
					if (holder != null && viewData != null) {
						holder.bind(viewData);
					}
				} catch (Exception exp) {
					exp.printStackTrace();
				}
			}
		}
	}

	public void setListView(ExpandableListView listView) {
		this.listView = listView;
	}

	// 数据刷新后展开所有group
	private void expandAllGroups() {
		if (this.listView != null) {
			// Runs after super.notifyDataSetChanged(), so the group count is already current.
			for (int count = 0; count < this.groupCache.size(); count++) {
				this.listView.expandGroup(count);
			}
		}
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		expandAllGroups();
	}

	public void requestRefresh(String key) {
		// 根据key刷新指定child
		Message msg = Message.obtain(null, 0, 0, 0, key);
		this.refreshHandler.sendMessage(msg);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return this.groupCache.getAt(groupPosition).getAt(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, so they are not stable.
		return false;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		WebAppChildHolder holder = null;
		if (convertView == null) {
			// The null parent means the layout's root params are ignored.
			convertView = this.inflater.inflate(R.layout.web_app_item, null);
			holder = new WebAppChildHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (WebAppChildHolder) convertView.getTag();
		}
		// Missing data is only logged and no bind happens.
		if (this.groupCache == null || this.groupCache.getAt(groupPosition) == null
				|| this.groupCache.getAt(groupPosition).getAt(childPosition) == null) {
			Logger2.debug("ysz: CCWebAppAdapter getChildView "
					+ (this.groupCache == null ? "m_list null"
							: ((this.groupCache.getAt(groupPosition) == null) ? "group null" : "child null")));
		} else {
			holder.bind(this.groupCache.getAt(groupPosition).getAt(childPosition));
			// The divider is hidden only on a group's last child; with three children, children 0
			// and 1 show it.
			holder.setDividerVisible(childPosition != this.groupCache.getAt(groupPosition).size() - 1);
		}

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return this.groupCache.getAt(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.groupCache.getAt(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this.groupCache.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.app_sp_item, null);
		}
		return convertView;
	}

	/**
	 * Static, with a weak reference, so queued messages do not keep the adapter alive. Once the
	 * adapter is gone, pending messages are dropped.
	 */
	static class RefreshHandler extends Handler {
		private WeakReference<WebAppExpandableAdapter> adapterRef = null;

		RefreshHandler(WebAppExpandableAdapter adapter) {
			super();

			this.adapterRef = new WeakReference<WebAppExpandableAdapter>(adapter);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			WebAppExpandableAdapter adapter = this.adapterRef.get();
			if (adapter != null) {
				// Holds the group index, the child index and the flat list position, in that
				// order. null means the key was not located and nothing is refreshed.
				int[] pos = adapter.dataManager.locateApp((String) msg.obj);
				if (pos != null) {
					adapter.refreshChildView(pos[0], pos[1], pos[2]);
				}
			} else {
				removeCallbacksAndMessages(null);
			}
		}
	}

	public class WebAppChildHolder {

		private View divider;

		private ImageView headIv;
		private RelativeLayout newMsgLayout;
		private TextView nameTv;
		private ImageView iconIv;
		private TextView unreadTv;

		WebAppChildHolder(View view) {
			this.divider = view.findViewById(R.id.line);
			this.headIv = (ImageView) view.findViewById(R.id.headIv);
			this.newMsgLayout = (RelativeLayout) view.findViewById(R.id.newMsgRl);
			this.nameTv = (TextView) view.findViewById(R.id.tv_web_app_item);
			this.iconIv = (ImageView) view.findViewById(R.id.iv_web_app_item);
			this.unreadTv = (TextView) view.findViewById(R.id.total_not_read_num);
		}

		void setDividerVisible(boolean visible) {
			this.divider.setVisibility(visible ? View.VISIBLE : View.GONE);
		}

		void bind(PictureViewData viewData) {
			// 左侧图标
			viewData.loadInto(WebAppExpandableAdapter.this.activity, this.iconIv);

			// 中间头像与名字
			if (viewData.getPosition() > 0 && viewData.getHeight() == 0) {
				this.newMsgLayout.setVisibility(View.VISIBLE);

				// The position holds the id of the user who sent the latest message.
				AttendanceDayMapViewData headItem = WebAppExpandableAdapter.this.activity.getMainApp().getChatMsgMgr().getChatData(viewData.getPosition());
				headItem.loadInto(WebAppExpandableAdapter.this.activity, this.headIv);

			} else {
				this.newMsgLayout.setVisibility(View.GONE);
			}

			String title = viewData.getTitle();
			// Unpausing lets the request block at the end of bind fire for this item.
			if (title.equals("")) {
				// 没有获取到标题, 尝试重新获取
				viewData.setPaused(false);
			} else {
				this.nameTv.setText(title);
			}

			// 右侧未读消息数量
			int unread = viewData.getHeight();
			if (unread > 0) {
				this.unreadTv.setVisibility(View.VISIBLE);
				String unreadStr = (unread > 99) ? "99+" : String.valueOf(unread);

				// A smaller text size is used for the three-character "99+".
				this.unreadTv.setTextSize((unread > 99) ? 10 : 12);
				this.unreadTv.setText(unreadStr);
			} else {
				// 未读数量为0的时候不显示
				this.unreadTv.setVisibility(View.GONE);
			}

			// startLoading() runs before sending, so rebinds during loading do not resend the
			// request.
			if (!viewData.isPaused() && !viewData.isLoading()) {
				// 需要自动请求
				viewData.startLoading();
				String appID = viewData.getKey();
				WebAppExpandableAdapter.this.activity.sendMessage(ItemListMessage
						.createWithText(0, appID));
			}
		}
	}
}
