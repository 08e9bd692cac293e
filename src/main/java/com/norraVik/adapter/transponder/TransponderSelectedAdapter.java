/*
 * Feeds a horizontal strip of head images for the members in a shared HashList. Rows are rebound
 * through a recycled holder, loading heads asynchronously and requesting each unloaded member's
 * data once, as the flat member list does. setActivity must be called before views are built, and
 * setListView before the scroll helpers do anything, since both helpers do nothing while no list
 * view is set. jumpToDisplayFirstItem scrolls to 0, and jumpToDisplayLastItem scrolls by an offset
 * worked out from the item count and the view width.
 */
package com.norraVik.adapter.transponder;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.HashList;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.task.OnHeadLoadFinish;
import com.norraVik.viewData.CCViewData;
import com.norraVik.viewData.TransponderMemberViewData;
import com.norraVik.widget.HorizontalListView;

public class TransponderSelectedAdapter extends BaseAdapter {

	private BaseActivity m_act = null;
	private LayoutInflater m_inflater = null;
	private HashList<String, TransponderMemberViewData> m_list = null;
	private HorizontalListView m_listView = null;

	public TransponderSelectedAdapter(HashList<String, TransponderMemberViewData> _list) {
		m_list = _list;
	}

	public void setActivity(BaseActivity _act) {
		m_act = _act;
		m_inflater = _act.getLayoutInflater();
	}

	public void setListView(HorizontalListView _listView) {
		m_listView = _listView;
	}

	/**
	 * Offset is (count − 1) × list width, clamped to between 0 and childCount × width. For
	 * example, 4 items in a 300-pixel-wide view with 2 children give 900, which is clamped to 600.
	 */
	public void jumpToDisplayLastItem() {
		if (m_listView != null) {
			// An empty list returns early, so it never scrolls to a negative offset.
			if (getCount() == 0) {
				return;
			}

			int _pos = getCount() - 1;
			//用列表控件的宽度乘以下标得到位移
			_pos = _pos * m_listView.getWidth();
			//计算最大能移动的地方
			int _maxWidth = m_listView.getChildCount() * m_listView.getWidth();

			//防止越界
			if (_pos < 0) {
				_pos = 0;
			}
			if (_pos > _maxWidth) {
				_pos = _maxWidth;
			}
			m_listView.scrollTo(_pos);
		}
	}

	/**
	 * Does nothing when no list view is set or the list is empty; otherwise scrolls back to offset
	 * 0.
	 */
	public void jumpToDisplayFirstItem() {
		if (m_listView != null) {
			if (getCount() == 0) {
				return;
			}

			m_listView.scrollTo(0);
		}
	}

	@Override
	public int getCount() {
		return m_list.size();
	}

	@Override
	public Object getItem(int position) {
		return m_list.getAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TransponderSelectedHolder _holder = null;

		if (convertView == null) {
			convertView = m_inflater.inflate(R.layout.transponder_selected_item, null);
			_holder = new TransponderSelectedHolder(convertView);
			convertView.setTag(_holder);
		} else {
			_holder = (TransponderSelectedHolder)convertView.getTag();
		}

		_holder.setViewData(m_list.getAt(position));
		return convertView;
	}

	public class TransponderSelectedHolder {
		private ImageView m_header = null;

		public TransponderSelectedHolder(View _view) {
			m_header = (ImageView)_view.findViewById(R.id.selected_item);
		}

		public void setViewData(final TransponderMemberViewData _viewData) {

			// The callback redraws every item in the strip, not just this one, so the loaded image
			// replaces the one shown now.
			Drawable _dr = _viewData.postLoadHeadDrawable(m_act, new OnHeadLoadFinish() {

				@Override
				public void onHeadLoadFinish(CCViewData _viewData, Drawable _dr) {
					notifyDataSetChanged();
				}
			});
			m_header.setImageDrawable(_dr);

			//已经在发送请求了，就不在发送请求了
			if (!_viewData.isInit() && !_viewData.isSendRequest()) {
				_viewData.setSendRequestTrue();
				m_act.sendMessage(ItemListMessage.createWithText(5, _viewData.getHashKey()));
			}
		}


	}
}
