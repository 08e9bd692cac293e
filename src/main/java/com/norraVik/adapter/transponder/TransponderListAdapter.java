/*
 * Shows a flat, selectable list of members kept in a shared HashList, rebinding a recycled row
 * holder for each position. setActivity must be called before the first getView, because the
 * inflater and all message sending come from that activity. Each row shows a selected or
 * unselected mark, a head image loaded asynchronously, and the member's name or a loading text.
 * When a member's data is not yet loaded, one request keyed by its hash key is sent, and a flag on
 * the view data stops repeat requests.
 */
package com.norraVik.adapter.transponder;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.HashList;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.task.OnHeadLoadFinish;
import com.norraVik.viewData.CCViewData;
import com.norraVik.viewData.TransponderMemberViewData;

public class TransponderListAdapter extends BaseAdapter {

	private BaseActivity m_act = null;
	private LayoutInflater m_inflater = null;
	private HashList<String, TransponderMemberViewData> m_data = null;

	/**
	 * Keeps a reference to the list rather than a copy, so changes made to it elsewhere show at
	 * the next notifyDataSetChanged.
	 */
	public TransponderListAdapter(HashList<String, TransponderMemberViewData> _data) {
		m_data = _data;
	}

	public void setActivity(BaseActivity _act) {
		m_act = _act;
		m_inflater = _act.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return m_data.size();
	}

	@Override
	public Object getItem(int position) {
		return m_data.getAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemHolder _holder = null;

		if (convertView == null) {
			convertView = m_inflater.inflate(R.layout.transponder_member_item, null);
			_holder = new ListItemHolder(convertView);
			convertView.setTag(_holder);
		} else {
			_holder = (ListItemHolder)convertView.getTag();
		}

		_holder.setViewData(m_data.getAt(position));
		return convertView;
	}

	public class ListItemHolder {
		private ImageView m_ivSelect = null;
		private ImageView m_ivHead = null;
		private TextView m_tvName = null;

		public ListItemHolder(View _view) {
			m_ivSelect = (ImageView)_view.findViewById(R.id.check);
			m_ivHead = (ImageView)_view.findViewById(R.id.head);
			m_tvName = (TextView)_view.findViewById(R.id.name);
		}

		public void setViewData(final TransponderMemberViewData _viewData) {
			m_ivSelect.setImageResource(_viewData.isSelected() ? R.drawable.photo_item_selected : R.drawable.photo_item_unselected);

			// The drawable returned now is shown at once. When loading finishes, the callback
			// redraws the whole list, so this method runs again and fetches the drawable again.
			Drawable _dr = _viewData.postLoadHeadDrawable(m_act, new OnHeadLoadFinish() {

				@Override
				public void onHeadLoadFinish(CCViewData _viewData, Drawable _dr) {
					notifyDataSetChanged();
				}
			});
			m_ivHead.setImageDrawable(_dr);

			String _name = _viewData.getName();
			// Both a null and an empty name show the loading text until the member's data arrives.
			if (_name == null || _name.length() == 0) {
				m_tvName.setText(m_act.getStringRes(R.string.loading));
			} else {
				m_tvName.setText(_name);
			}

			//已经在发送请求了，就不在发送请求了
			if (!_viewData.isInit() && !_viewData.isSendRequest()) {
				_viewData.setSendRequestTrue();
				m_act.sendMessage(ItemListMessage.createWithText(5, _viewData.getHashKey()));
			}
		}

	}

}
