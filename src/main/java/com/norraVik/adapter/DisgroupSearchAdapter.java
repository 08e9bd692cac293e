/*
 * Shows search results from a DisGroupSearchListFG as rows with a head image, a name and a
 * selection icon. The icon tells whether the member is already in the group or is chosen to be
 * added. Binding a row starts a head load that calls back into the row's holder, which then
 * refreshes the adapter. An entry whose data is not yet initialised makes the row send a SUB_GET
 * message through the activity, and a flag on the entry stops the request from repeating.
 * setActivity must be called before rows are drawn, because it provides the inflater and also the
 * activity used for loading and messaging.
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
import com.norraVik.objmgr.foreground.DisGroupSearchListFG;
import com.norraVik.processPM.ObjectDataPM;
import com.norraVik.task.OnHeadLoadFinish;
import com.norraVik.viewData.CCViewData;
import com.norraVik.viewData.DisgroupMemberViewData;

public class DisgroupSearchAdapter extends BaseAdapter {
	private BaseActivity m_act = null;
	private LayoutInflater m_inflater = null;
	private DisGroupSearchListFG m_listFG = null;

	public DisgroupSearchAdapter(DisGroupSearchListFG _list) {
		m_listFG = _list;
	}

	public void setActivity(BaseActivity _act) {
		m_act = _act;
		m_inflater = _act.getLayoutInflater();
	}

	public void setHashList(DisGroupSearchListFG _list) {
		m_listFG = _list;
		this.notifyDataSetChanged();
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

	public class DisgroupFriendInOneSpViewHolder implements OnHeadLoadFinish {
		private TextView m_name = null;
		private ImageView m_chooseBox = null;
		private TextView m_isIntv = null;
		private ImageView m_headiv = null;

		public DisgroupFriendInOneSpViewHolder(View _view) {
			m_name = (TextView) _view.findViewById(R.id.name);
			m_chooseBox = (ImageView) _view.findViewById(R.id.checkbox_select_item);
			m_isIntv = (TextView) _view.findViewById(R.id.is_add);
			m_headiv = (ImageView) _view.findViewById(R.id.head);
		}

		public void setDisgroupFriendInOneSpViewData(DisgroupMemberViewData _data) {
			String _name = _data.getName();
			boolean _isInGroup = _data.getIsInDisgroup();
			boolean _isAddToGroup = _data.getIsAddToDisgroup();

			// The holder is passed as the callback, so a finished load reaches onHeadLoadFinish;
			// the drawable returned now is shown straight away.
			Drawable _dr = _data.postLoadHeadDrawable(m_act, this);
			m_headiv.setImageDrawable(_dr);

			m_name.setText(_name);
			// Membership wins over selection: an entry already in the group gets
			// item_already_select even if it is also flagged to add. Otherwise the add flag picks
			// the selected or unselected icon.
			if (_isInGroup) {
				m_chooseBox.setImageResource(R.drawable.item_already_select);
			} else if (_isAddToGroup) {
				m_chooseBox.setImageResource(R.drawable.photo_item_selected);
			} else {
				m_chooseBox.setImageResource(R.drawable.photo_item_unselected);
			}

			// INVISIBLE rather than GONE keeps the label's space in the layout, so names stay
			// aligned whether or not the label shows.
			m_isIntv.setVisibility(_isInGroup ? View.VISIBLE : View.INVISIBLE);

			// The flag is set before sending, so later rebinds of this entry do not send another
			// SUB_GET while the flag stays set. Rebinds happen on every notifyDataSetChanged.
			if (!_data.isInit() && !_data.isSendRequest()) {
				_data.setSendRequestTrue();
				m_act.sendMessage(ObjectDataPM.genProcessMsg(ObjectDataPM.SUB_GET,
						_data.getHashKey()));
			}
		}

		@Override
		public void onHeadLoadFinish(CCViewData _viewData, Drawable _dr) {
			// Refreshing the adapter rebinds the visible rows, and each rebind asks its entry
			// again for its current head drawable.
			DisgroupSearchAdapter.this.notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View _convertView, ViewGroup _parent) {
		View _view = _convertView;
		DisgroupFriendInOneSpViewHolder _item;
		if (_view == null) {
			_view = m_inflater.inflate(R.layout.disgroup_friend_in_sp_item, null);
			_item = new DisgroupFriendInOneSpViewHolder(_view);
			_view.setTag(_item);
		} else {
			_item = (DisgroupFriendInOneSpViewHolder) _view.getTag();
		}
		_item.setDisgroupFriendInOneSpViewData(m_listFG.get(position));
		return _view;
	}
}
