/*
 * Feeds a horizontal strip of selected name-card members' head images from a HashList. setActivity
 * must be called before the first getView, because it supplies the inflater and the activity used
 * for head loading and request messages. Each bind shows the drawable returned at once and rebinds
 * the list when the asynchronous load finishes. A member that is not yet initialised triggers a
 * single request message.
 */
package com.norraVik.adapter;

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
import com.norraVik.viewData.NameCardMemberViewData;
import com.norraVik.widget.HorizontalListView;

public class NameCardSelectedAdapter extends BaseAdapter {

	private BaseActivity m_act = null;
	private HashList<String, NameCardMemberViewData> m_list = null;
	private LayoutInflater m_inflater = null;
	private HorizontalListView m_listView = null;

	public NameCardSelectedAdapter(HashList<String, NameCardMemberViewData> _list) {
		m_act = null;
		m_list = null;
		m_inflater = null;
		this.m_listView = null;

		m_list = _list;
	}

	public void setActivity(BaseActivity _act) {
		m_act = _act;
		m_inflater = m_act.getLayoutInflater();
	}
	
	public void setListView(HorizontalListView _listView) {
		m_listView = _listView;
	}
	
	/**
	 * Scrolls to the last item by treating each item as one list-view width wide, so the offset is
	 * the last position times that width. Returns early when no list view is set or the list is
	 * empty.
	 */
	public void jumpToDisplayLastItem() {
		if ((m_listView == null) || (getCount() == 0)) {
			return;
		}
		
		int _pos = getCount() - 1;
		int _posX = _pos * m_listView.getWidth();
		int _maxWidth = getCount() * m_listView.getWidth();
		if (_posX < 0) {
			_posX = 0;
		}
		// With 5 items the limit is 5 * 300 = 1500, so 1200 is kept.
		if (_posX > _maxWidth) {
			_posX = _maxWidth;
		}
		m_listView.scrollTo(_posX);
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
		// The position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GetNameCardSelectedHolder _holder = null;

		if (convertView == null) {
			convertView = m_inflater.inflate(R.layout.transponder_selected_item, null);
			_holder = new GetNameCardSelectedHolder(convertView);
			convertView.setTag(_holder);
		} else {
			_holder = (GetNameCardSelectedHolder) convertView.getTag();
		}

		_holder.setViewData(m_list.getAt(position));
		return convertView;
	}

	public class GetNameCardSelectedHolder {
		private ImageView m_header = null;

		public GetNameCardSelectedHolder(View _view) {
			m_header = null;
			m_header = (ImageView) _view.findViewById(R.id.selected_item);
		}

		public void setViewData(NameCardMemberViewData _viewData) {
			Drawable _dr = _viewData.postLoadHeadDrawable(m_act, new OnHeadLoadFinish() {
				@Override
				public void onHeadLoadFinish(CCViewData _viewData, Drawable _dr) {
					// Rebinding every visible cell lets each one pick up its loaded drawable on
					// the next postLoadHeadDrawable call.
					notifyDataSetChanged();
				}
			});
			m_header.setImageDrawable(_dr);

			// The flag is set before sending, so binds that happen before the member is
			// initialised do not send the request again.
			if ((!_viewData.isInit()) && (!_viewData.isSendRequest())) {
				_viewData.setSendRequestTrue();
				// The request carries the member's hash key.
				m_act.sendMessage(ItemListMessage.createWithText(5, _viewData.getHashKey()));
			}
		}
	}
}
