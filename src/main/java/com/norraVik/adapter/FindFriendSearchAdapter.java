/*
 * Shows friend search results from a FindFriendSearchListFG as rows with a head image and a name.
 * Each bind asks the entry for its head drawable and passes the row's holder as the callback; when
 * the load finishes, the holder refreshes the adapter. An entry whose data is not yet initialised
 * triggers one SUB_GET message through the activity. setActivity has to be called before the first
 * getView, because it supplies both the inflater and the activity.
 */
package com.norraVik.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.objmgr.foreground.FindFriendSearchListFG;
import com.norraVik.processPM.ObjectDataPM;
import com.norraVik.task.OnHeadLoadFinish;
import com.norraVik.viewData.CCViewData;

public class FindFriendSearchAdapter extends BaseAdapter {
	private BaseActivity m_act = null;
	private LayoutInflater m_inflater = null;
	private FindFriendSearchListFG m_list = null;

	public FindFriendSearchAdapter(FindFriendSearchListFG _list) {
		m_list = _list;
	}

	public void setActivity(BaseActivity act) {
		m_act = act;
		m_inflater = act.getLayoutInflater();

	}

	/**
	 * Swaps the source list and notifies the view, so getCount and getView read from the new list.
	 */
	public void setHashList(FindFriendSearchListFG _list) {
		m_list = _list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return m_list.getSize();
	}

	@Override
	public Object getItem(int position) {
		return m_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Row holder; as the head-load callback, it redraws the whole list when a head image arrives.
	 */
	public class FindFriendViewHolder implements OnHeadLoadFinish {
		public ImageView m_head = null;
		public TextView m_name = null;
		public ImageView m_msgHintFlag = null;

		public FindFriendViewHolder(View _view) {
			m_head = (ImageView) _view.findViewById(R.id.head);
			m_name = (TextView) _view.findViewById(R.id.name);
		}

		public void setSearchViewData(CCViewData _data) {

			Drawable _dr = _data.postLoadHeadDrawable(m_act, this);
			m_head.setImageDrawable(_dr);

			String _name = _data.getName();
			m_name.setText(_name);

			// Asks for the entry's full data once: setting the flag first means the rebinds caused
			// by head-load refreshes do not send the request again.
			if (!_data.isInit() && !_data.isSendRequest()) {
				_data.setSendRequestTrue();
				m_act.sendMessage(ObjectDataPM.genProcessMsg(ObjectDataPM.SUB_GET,
						_data.getHashKey()));
			}
		}

		@Override
		public void onHeadLoadFinish(CCViewData _viewData, Drawable _dr) {
			FindFriendSearchAdapter.this.notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View _convertView, ViewGroup _parent) {
		View _view = _convertView;
		FindFriendViewHolder _item;
		if (_view == null) {
			// Inflated without a parent; the holder is then stored in the tag so a recycled view
			// can be rebound directly.
			_view = m_inflater.inflate(R.layout.find_friend_item, null);
			_item = new FindFriendViewHolder(_view);
			_view.setTag(_item);
		} else {
			_item = (FindFriendViewHolder) _view.getTag();
		}
		_item.setSearchViewData(m_list.get(position));
		return _view;
	}

}
