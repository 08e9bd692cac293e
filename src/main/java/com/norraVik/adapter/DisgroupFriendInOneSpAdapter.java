/*
 * Lists friends from a DisGroupFriendInOneSPListFG, with each row showing a head, a name, a
 * selection icon and an in-group label. setActivity must be called before rows are drawn, and
 * setHashList swaps the backing list and rebinds. Binding a row starts a head load with the holder
 * as listener. For an item not yet initialised, binding also sends one data request through the
 * activity.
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
import com.norraVik.objmgr.foreground.DisGroupFriendInOneSPListFG;
import com.norraVik.processPM.ObjectDataPM;
import com.norraVik.task.OnHeadLoadFinish;
import com.norraVik.viewData.CCViewData;
import com.norraVik.viewData.DisgroupMemberViewData;

public class DisgroupFriendInOneSpAdapter extends BaseAdapter{
	
	private BaseActivity m_act = null;
	private LayoutInflater m_inflater = null;
	private DisGroupFriendInOneSPListFG m_listFG = null;
	
	public DisgroupFriendInOneSpAdapter(DisGroupFriendInOneSPListFG _list){
		m_listFG = _list;
	}
	
	public void setActivity(BaseActivity _act){
		m_act = _act;
		m_inflater = _act.getLayoutInflater();
	}
	
	public void setHashList(DisGroupFriendInOneSPListFG _list){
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DisgroupFriendInOneSpViewHolder _item = null;
		if(convertView == null){
			convertView = m_inflater.inflate(R.layout.disgroup_friend_in_sp_item, null);
			_item = new DisgroupFriendInOneSpViewHolder(convertView);
			convertView.setTag(_item);
		}else{
			_item = (DisgroupFriendInOneSpViewHolder) convertView.getTag();
		}
		
		// Each item is cast to DisgroupMemberViewData, so the list must hold only that type.
		_item.setDisgroupFriendInOneSpViewData((DisgroupMemberViewData)m_listFG.get(position));
		
		return convertView;
	}
	
	public class DisgroupFriendInOneSpViewHolder  implements OnHeadLoadFinish{
		private TextView m_name = null;
		private ImageView m_chooseBox = null;
		private TextView m_isIntv = null;
		private ImageView m_headiv = null;
		
		public DisgroupFriendInOneSpViewHolder(View _view) {
			m_name = (TextView)_view.findViewById(R.id.name);
			m_chooseBox = (ImageView)_view.findViewById(R.id.checkbox_select_item);
			m_isIntv = (TextView)_view.findViewById(R.id.is_add);
			m_headiv = (ImageView)_view.findViewById(R.id.head);
		}
		
		public void setDisgroupFriendInOneSpViewData(DisgroupMemberViewData _data){
			String _name= _data.getName();
			boolean _isInGroup = _data.getIsInDisgroup();
			boolean _isAddToGroup = _data.getIsAddToDisgroup();
			Drawable _dr = _data.postLoadHeadDrawable(m_act, this);
			m_headiv.setImageDrawable(_dr);
			m_name.setText(_name);
			// Being in the group wins over being marked for adding, so an item with both flags
			// shows the already-selected icon, not the selected one.
			if(_isInGroup){
				m_chooseBox.setImageResource(R.drawable.item_already_select);
			}else if(_isAddToGroup){
				m_chooseBox.setImageResource(R.drawable.photo_item_selected);
			}else {
				m_chooseBox.setImageResource(R.drawable.photo_item_unselected);
			} 
			// INVISIBLE rather than GONE keeps the label's space, so rows keep the same layout
			// whether or not the member is in the group.
			m_isIntv.setVisibility(_isInGroup?View.VISIBLE:View.INVISIBLE);

			if (!_data.isInit() && !_data.isSendRequest()) {
				// Setting the flag before sending keeps rebinds, such as those caused by
				// onHeadLoadFinish, from sending the same request twice.
				_data.setSendRequestTrue();
				m_act.sendMessage(ObjectDataPM
						.genProcessMsg(0,
								_data.getHashKey()));
			}
		}

		@Override
		public void onHeadLoadFinish(CCViewData _viewData, Drawable _dr) {
			// Refreshes every row, not just this one, so all holders rebind through
			// postLoadHeadDrawable.
			DisgroupFriendInOneSpAdapter.this.notifyDataSetChanged();
		}
		
	}

}
