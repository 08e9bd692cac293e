/*
 * Drives a two-level expandable list. Each group is a TransponderSpViewData taken from a shared
 * HashList, and its children are the members it returns by position. Groups and children each use
 * their own recycled holder stored in the view tag. A group row shows an expand arrow and a name,
 * and a child row shows a selection mark, a head image and a name, like the flat member list.
 * getGroupView copies the list view's expansion state into the group data before binding, so the
 * holder reads the arrow state from the data. Any unloaded group or member triggers one request
 * keyed by its hash key, guarded by its request flag. setActivity must be called before any view
 * is built.
 */
package com.norraVik.adapter.transponder;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.HashList;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.task.OnHeadLoadFinish;
import com.norraVik.viewData.CCViewData;
import com.norraVik.viewData.TransponderMemberViewData;
import com.norraVik.viewData.TransponderSpViewData;

public class TransponderTreeAdapter extends BaseExpandableListAdapter {

	private BaseActivity m_act = null;
	private LayoutInflater m_inflater = null;
	private HashList<String, TransponderSpViewData> m_data = null;


	public TransponderTreeAdapter(HashList<String, TransponderSpViewData> _data) {
		m_data = _data;
	}

	public void setActivity(BaseActivity _act) {
		m_act = _act;
		m_inflater = _act.getLayoutInflater();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Child positions count within their group, so (1, 0) is the first member of the second
		// group.
		return m_data.getAt(groupPosition).getViewDataByPos(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// This id is only unique within a group; hasStableIds returns false, so the list view does
		// not rely on it.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		TreeMemberHolder _holder = null;

		if (convertView == null) {
			convertView = m_inflater.inflate(R.layout.transponder_member_item, null);
			_holder = new TreeMemberHolder(convertView);
			convertView.setTag(_holder);
		} else {
			_holder = (TreeMemberHolder)convertView.getTag();
		}

		_holder.setViewData(m_data.getAt(groupPosition).getViewDataByPos(childPosition));
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The child count is read from the group each time, so members added to a group show once
		// the adapter is notified.
		return m_data.getAt(groupPosition).getViewDataSize();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return m_data.getAt(groupPosition);
	}

	@Override
	public int getGroupCount() {
		// The log line is written every time the list view asks for the group count, which it does
		// often during layout.
		CCLog.d("TransponderTreeAdapter, groupCount=" + m_data.size());
		return m_data.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TreeGroupHolder _holder = null;

		if (convertView == null) {
			convertView = m_inflater.inflate(R.layout.transponder_group_item, null);
			_holder = new TreeGroupHolder(convertView);
			convertView.setTag(_holder);
		} else {
			_holder = (TreeGroupHolder)convertView.getTag();
		}

		TransponderSpViewData _viewData = m_data.getAt(groupPosition);
		// Must come before setViewData, which reads isExpanded from the data to pick the arrow;
		// reversing the order would show the previous expansion state.
		_viewData.setIsExpanded(isExpanded);
		_holder.setViewData(_viewData);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, so they change whenever groups or members are added or removed.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets a tap on a member reach the list's child click handling.
		return true;
	}

	public class TreeGroupHolder {
		private ImageView m_ivExpanded = null;
		private TextView m_tvName = null;

		public TreeGroupHolder(View _view) {
			m_ivExpanded = (ImageView)_view.findViewById(R.id.expand);
			m_tvName = (TextView)_view.findViewById(R.id.name);
		}

		public void setViewData(TransponderSpViewData _data) {
			// A down arrow marks an expanded group and a right arrow a collapsed one.
			m_ivExpanded.setImageResource(_data.isExpanded() ? R.drawable.login_input_arrow_down : R.drawable.login_input_arrow_right);

			String _name = _data.getName();
			if (_name == null || _name.length() == 0) {
				m_tvName.setText(m_act.getStringRes(R.string.loading));
			} else {
				m_tvName.setText(_name);
			}

			//已经在发送请求了，就不在发送请求了
			if (!_data.isInit() && !_data.isSendRequest()) {
				_data.setSendRequestTrue();
				m_act.sendMessage(ItemListMessage.createWithText(5, _data.getHashKey()));
			}
		}
	}

	public class TreeMemberHolder {
		private ImageView m_ivSelect = null;
		private ImageView m_ivHead = null;
		private TextView m_tvName = null;

		public TreeMemberHolder(View _view) {
			m_ivSelect = (ImageView)_view.findViewById(R.id.check);
			m_ivHead = (ImageView)_view.findViewById(R.id.head);
			m_tvName = (TextView)_view.findViewById(R.id.name);
		}

		public void setViewData(final TransponderMemberViewData _viewData) {
			m_ivSelect.setImageResource(_viewData.isSelected() ? R.drawable.photo_item_selected : R.drawable.photo_item_unselected);

			// Redraws the whole tree when any member's head finishes loading, so this holder is
			// bound again with the loaded image.
			Drawable _dr = _viewData.postLoadHeadDrawable(m_act, new OnHeadLoadFinish() {

				@Override
				public void onHeadLoadFinish(CCViewData _viewData, Drawable _dr) {
					notifyDataSetChanged();
				}
			});
			m_ivHead.setImageDrawable(_dr);

			String _name = _viewData.getName();
			// A member with a null or empty name shows the loading text until its data arrives.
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
