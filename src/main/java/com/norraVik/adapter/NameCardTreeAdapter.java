/*
 * Feeds an expandable list of name-card groups, each a NameCardSpViewData holding member entries,
 * all read by index from a shared HashList. The list widget calls getGroupView and getChildView,
 * which reuse row views through holder objects kept in each view's tag and bind the view data into
 * them. Binding also starts loading: member heads load in the background and redraw the list when
 * done, and a group or member that is not yet initialised sends one request message through the
 * activity. setActivity must run before any row is built, because it supplies the inflater and the
 * activity the holders use.
 */
package com.norraVik.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.HashList;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.task.OnHeadLoadFinish;
import com.norraVik.viewData.CCViewData;
import com.norraVik.viewData.NameCardMemberViewData;
import com.norraVik.viewData.NameCardSpViewData;

public class NameCardTreeAdapter extends BaseExpandableListAdapter{

	private BaseActivity m_act = null;
	
	private LayoutInflater m_inflater = null;
	
	/**
	 * Group list owned by the caller and read by index through getAt; after changing it the caller
	 * must call notifyDataSetChanged to redraw.
	 */
	private HashList<String, NameCardSpViewData> m_data = null;
	
	public NameCardTreeAdapter(HashList<String, NameCardSpViewData> _data){
		m_data = _data;
	}
	
	public void setActivity(BaseActivity _act){
		m_act = _act;
		m_inflater = m_act.getLayoutInflater();
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return m_data.getAt(groupPosition).getViewDataByPos(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which is why hasStableIds reports false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		TreeMemberHolder _holder;
		// A null convertView means no recycled row exists, so a new one is inflated and its holder
		// stored in the tag; otherwise the tag already holds the holder built for that layout.
		if(convertView == null){
	        convertView = m_inflater.inflate(R.layout.get_name_card_member_item, null);
			_holder = new TreeMemberHolder(convertView);
			convertView.setTag(_holder);
		}else{
			_holder = (TreeMemberHolder)convertView.getTag();
		}
		_holder.setViewData(m_data.getAt(groupPosition).getViewDataByPos(childPosition));
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return m_data.getAt(groupPosition).getViewDataSize();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return m_data.getAt(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return m_data.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		TreeGroupHolder _holder;
		if(convertView == null){
	        convertView = m_inflater.inflate(R.layout.get_name_card_group_item, null);
			_holder = new TreeGroupHolder(convertView);
			convertView.setTag(_holder);
		}else{
			_holder = (TreeGroupHolder)convertView.getTag();
		}
		
		NameCardSpViewData _viewData = m_data.getAt(groupPosition);
		// Stores the expanded state the widget passes in, so the group holder can pick the down or
		// right arrow from the view data.
		_viewData.setIsExpanded(isExpanded);
		
		_holder.setViewData(_viewData);
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	public class TreeMemberHolder{
		
		private ImageView m_ivSelect = null;
		private ImageView m_ivHead = null;
		private TextView m_tvName = null;
		
		public TreeMemberHolder(View _view){
			m_ivSelect = (ImageView) _view.findViewById(R.id.check);
			m_ivHead = (ImageView) _view.findViewById(R.id.head);
			m_tvName = (TextView) _view.findViewById(R.id.name);
		}
		
		public void setViewData(NameCardMemberViewData _viewData){
			
			m_ivSelect.setImageResource(_viewData.isSelected() ? 
					R.drawable.photo_item_selected : R.drawable.photo_item_unselected);
			
			// Whatever drawable this call returns is shown now; the callback redraws the whole
			// list when the head finishes loading, so this row is bound again.
			Drawable _dr = _viewData.postLoadHeadDrawable(m_act, new OnHeadLoadFinish() {
				
				@Override
				public void onHeadLoadFinish(CCViewData _viewData, Drawable _dr) {
					notifyDataSetChanged();
				}
			});
			m_ivHead.setImageDrawable(_dr);
			
			String _name = _viewData.getName();
			// A null or empty name shows the loading text until the data arrives.
			if(_name != null && _name.length() != 0){
				m_tvName.setText(_name);
				
			}else{
				m_tvName.setText(m_act.getStringRes(R.string.loading));
			}
			
			// The request is sent only while the data is not initialised, and the flag is set
			// before sending so rebinding the same row while scrolling does not send it again.
			if(_viewData.isInit() == false && _viewData.isSendRequest() == false){
				_viewData.setSendRequestTrue();
				m_act.sendMessage(ItemListMessage.createWithText(5, _viewData.getHashKey()));
			}
		}
	}
	
	
	public class TreeGroupHolder{

		private ImageView m_ivExpanded = null;
		private TextView m_tvName = null;
		
		public TreeGroupHolder(View _view){
			m_ivExpanded = (ImageView) _view.findViewById(R.id.expand);
			m_tvName = (TextView) _view.findViewById(R.id.name);
		}
		
		public void setViewData(NameCardSpViewData _data){
			
			m_ivExpanded.setImageResource(_data.isExpanded() ? 
					R.drawable.login_input_arrow_down : R.drawable.login_input_arrow_right);
			
			String _name = _data.getName();
			if(_name != null && _name.length() != 0){
				m_tvName.setText(_name);

			}else{
				m_tvName.setText(m_act.getStringRes(R.string.loading));
			}
			
			// Same one-time request as for members, keyed by the group's hash key.
			if(_data.isInit() == false && _data.isSendRequest() == false){
				_data.setSendRequestTrue();
				m_act.sendMessage(ItemListMessage.createWithText(5, _data.getHashKey()));
			}
		}
	}
}
