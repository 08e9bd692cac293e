/*
 * Shows a disgroup's members as head-and-name cells, followed by two action cells: add member,
 * then delete member. getCount adds two to the member count, and getView picks the cell kind by
 * position. While the list object is in delete state, member cells show a delete button that
 * removes that member from m_listFG. setActivity must be called first, as it supplies the
 * inflater, resources and message sending.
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
import com.norraVik.objects.Human;
import com.norraVik.objmgr.foreground.DisGroupMemberListFG;
import com.norraVik.processPM.ObjectDataPM;
import com.norraVik.task.OnHeadLoadFinish;
import com.norraVik.viewData.CCViewData;
import com.norraVik.viewData.DisgroupMemberViewData;

public class DisgroupDetailAdapter extends BaseAdapter {

	private BaseActivity m_act = null;
	private LayoutInflater m_inflater = null;
	private DisGroupMemberListFG m_listFG = null;

	public DisgroupDetailAdapter(DisGroupMemberListFG _list) {
		m_listFG = _list;
	}

	public void setActivity(BaseActivity _act) {
		m_act = _act;
		m_inflater = _act.getLayoutInflater();
	}

	public void setHashList(DisGroupMemberListFG _list) {
		m_listFG = _list;

		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		// Example: 3 members give 5 positions, with 0 to 2 for members, 3 for the add cell and 4
		// for the delete cell.
		return m_listFG.getSize() + 2;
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
		DisgroupMemberViewHolder _item = null;
		if (convertView == null) {
			convertView = m_inflater.inflate(R.layout.disgroup_detail_item, null);
			_item = new DisgroupMemberViewHolder(convertView);
			convertView.setTag(_item);
		} else {
			_item = (DisgroupMemberViewHolder) convertView.getTag();
		}

		// The last position is the delete cell and the one before it is the add cell; both pass
		// null data, which the holder treats as an action cell.
		if (position == m_listFG.getSize() + 1) {
			_item.setDisgroupMemberViewData(null, false);
		} else if (position == m_listFG.getSize()) {
			_item.setDisgroupMemberViewData(null, true);
		} else {
			_item.setDisgroupMemberViewData(m_listFG.get(position), false);
		}

		return convertView;
	}

	public class DisgroupMemberViewHolder implements OnHeadLoadFinish {
		public ImageView m_head = null;
		public TextView m_name = null;
		public ImageView m_delMember;

		public DisgroupMemberViewHolder(View _view) {
			this.m_head = (ImageView) _view.findViewById(R.id.head);
			this.m_name = (TextView) _view.findViewById(R.id.name);
			m_delMember = (ImageView) _view.findViewById(R.id.image_del);
			// The listener reads the member from the button's tag, which is set on each bind in
			// delete state, so a recycled cell removes the member it currently shows.
			m_delMember.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DisgroupMemberViewData data = (DisgroupMemberViewData) m_delMember
							.getTag();
					m_listFG.remove(data);
				}
			});
		}

		public void setDisgroupMemberViewData(
				DisgroupMemberViewData _data, boolean _isAdd) {
			if(_data == null){
				// Visibility is set on every branch because cells are recycled and would otherwise
				// keep a previous member's delete button.
				m_delMember.setVisibility(View.GONE);
				if (_isAdd) {
					Drawable _dr = m_act.getResources().getDrawable(
							R.drawable.add_memeber);
					m_head.setImageDrawable(_dr);
					m_name.setText(m_act.getStringRes(R.string.add_member));
				} else {
					Drawable _dr = m_act.getResources().getDrawable(
							R.drawable.del_member);
					m_head.setImageDrawable(_dr);
					m_name.setText(m_act.getStringRes(R.string.del_member));
				}
			}else {
				if(m_listFG.isDelState()){
					// The member whose ID equals the enterprise data's index never gets a delete
					// button.
					if(_data.getID()==m_act.getMainApp().getEnterpriseData().getIndex()){
						m_delMember.setVisibility(View.GONE);
					}else{
						m_delMember.setTag(_data);
						m_delMember.setVisibility(View.VISIBLE);
					}
					
				}else{
					m_delMember.setVisibility(View.GONE);
				}
				
				Drawable _dr = _data.postLoadHeadDrawable(m_act, this);
				m_head.setImageDrawable(_dr);
				
				String _name = Human.getLastName(_data.getName());
				// Names longer than 8 characters are cut to their first 8 plus "..", so a
				// 10-character name shows as 8 characters and two dots.
				if(_name.length()>8){
					_name= _name.substring(0, 8)+"..";
				}

				m_name.setText(_name);
				// The sent flag is set before the message goes out, so rebinding this cell does
				// not request the same member twice.
				if (!_data.isInit() && !_data.isSendRequest()) {
					_data.setSendRequestTrue();
					m_act.sendMessage(ObjectDataPM
							.genProcessMsg(0,
									_data.getHashKey()));
				}
			}
			
		}

		@Override
		public void onHeadLoadFinish(CCViewData _viewData, Drawable _dr) {
			// Rebinds every cell, so each one calls postLoadHeadDrawable again after a head has
			// loaded.
			DisgroupDetailAdapter.this.notifyDataSetChanged();

		}

	}
}
