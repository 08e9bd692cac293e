/*
 * Binds each entry of a DisGroupFriendSPListFG to a row that shows a name and a bracketed total
 * size. A holder is stored in each row's tag, so recycled rows are reused without looking their
 * views up again. The list is given at construction and can be swapped later with setHashList.
 * setActivity must run before the first getView, because it supplies the inflater.
 */
package com.norraVik.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.objmgr.foreground.DisGroupFriendSPListFG;
import com.norraVik.task.OnHeadLoadFinish;
import com.norraVik.viewData.CCFriendSpViewData;
import com.norraVik.viewData.CCViewData;

public class DisgroupFriendSpAdapter extends BaseAdapter {

	private BaseActivity m_act = null;
	private LayoutInflater m_inflater = null;
	private DisGroupFriendSPListFG m_listFG = null;

	public DisgroupFriendSpAdapter(DisGroupFriendSPListFG _list) {
		m_listFG = _list;
	}

	/**
	 * Swaps the backing list, then calls notifyDataSetChanged so the attached view asks again for
	 * getCount and redraws its rows.
	 */
	public void setHashList(DisGroupFriendSPListFG _list) {
		m_listFG = _list;
		this.notifyDataSetChanged();
	}

	public void setActivity(BaseActivity _act) {
		m_act = _act;
		m_inflater = m_act.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return m_listFG.getSize();
	}

	@Override
	public Object getItem(int position) {
		return m_listFG.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds a row's text views; as an OnHeadLoadFinish callback, it refreshes the whole adapter
	 * when called.
	 */
	public class DisgroupFriendSpViewHolder implements OnHeadLoadFinish {
		public TextView m_name = null;
		public TextView m_onlineNumAndAllSize = null;

		public DisgroupFriendSpViewHolder(View _view) {
			m_name = (TextView) _view.findViewById(R.id.name);
			m_onlineNumAndAllSize = (TextView) _view.findViewById(R.id.online_num_and_all_size);
		}

		public void setDisgroupMemberViewData(CCFriendSpViewData _data) {
			m_name.setText(_data.getName());
			// Only getAllSize is written here, so a total of 12 shows as "(12)".
			m_onlineNumAndAllSize.setText("(" + _data.getAllSize() + ")");
		}

		@Override
		public void onHeadLoadFinish(CCViewData _viewData, Drawable _dr) {
			DisgroupFriendSpAdapter.this.notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View _convertView, ViewGroup _parent) {
		View _view = _convertView;
		DisgroupFriendSpViewHolder _item;
		if (null == _view) {
			// A new row is inflated only when the list view has none to recycle, and its holder is
			// kept in the tag for later reuse.
			_view = m_inflater.inflate(R.layout.disgroup_sp, null);
			_item = new DisgroupFriendSpViewHolder(_view);
			_view.setTag(_item);
		} else {
			_item = (DisgroupFriendSpViewHolder) _view.getTag();
		}
		_item.setDisgroupMemberViewData(m_listFG.get(position));
		return _view;
	}

}
