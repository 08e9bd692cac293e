/*
 * Feeds group member rows from an AtMemberListFG to a list widget. Each row holder shows a head
 * image, a name and a checkbox, and reports check changes to the AtView. When a member is not
 * initialised, the holder asks once for its data with a SUB_GET message. setActivity must run
 * before the first getView, because it supplies the inflater and the activity used for head
 * loading and message sending. A finished head load refreshes the whole list.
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
import com.norraVik.objmgr.foreground.AtMemberListFG;
import com.norraVik.processPM.ObjectDataPM;
import com.norraVik.task.OnHeadLoadFinish;
import com.norraVik.view.AtView;
import com.norraVik.viewData.CCViewData;
import com.norraVik.viewData.CoGroupMemberViewData;
import com.norraVik.widget.checkbox.BaseImageCheckBox;
import com.norraVik.widget.checkbox.OnCheckChangeListener;

public class AtAdapter extends BaseAdapter {
	private BaseActivity m_activity = null;
	private AtMemberListFG m_listMemberFG = null;
	private LayoutInflater m_inflater = null;
	private AtView m_atView = null;
	public AtAdapter(AtMemberListFG _listFG, AtView _atView) {
		m_listMemberFG = _listFG;
		m_atView = _atView;
	}
	@Override
	public int getCount() {
		return m_listMemberFG.size();
	}

	@Override
	public Object getItem(int _position) {
		return m_listMemberFG.get(_position);
	}

	@Override
	public long getItemId(int _position) {
		return _position;
	}
	
	@Override
	public View getView(int _position, View _convertView, ViewGroup _parent) {
		View rowView = _convertView;
		AtMemberViewHolder vhMember;
		final CoGroupMemberViewData vd;
		
		if (rowView == null) {
			// Only a new row gets a holder. Recycled rows reuse the one stored in their tag, so
			// setAtMemberViewData must reset every widget it touches.
			rowView = m_inflater.inflate(R.layout.at_cogroup_member_item, null);
			vhMember = new AtMemberViewHolder(rowView);
			rowView.setTag(vhMember);

		}else{
			vhMember = (AtMemberViewHolder)rowView.getTag();
		}
		
		vd = m_listMemberFG.get(_position);
		// The loading flag is read on every bind, so the checkbox is hidden while the view is
		// still loading members.
		vhMember.setAtMemberViewData(vd, m_atView.isLoadingCoGroupMember());
		return rowView;
	}

	public void setActivity(BaseActivity _act){
		this.m_activity = _act;
		this.m_inflater = m_activity.getLayoutInflater();
	}

	private class AtMemberViewHolder implements OnHeadLoadFinish {
		private BaseImageCheckBox cb = null;
		private ImageView ivHead = null;
		private TextView tvName = null;
		
		public AtMemberViewHolder(View _view) {
			cb = (BaseImageCheckBox) _view.findViewById(R.id.imageCheckBox);
			ivHead = (ImageView) _view.findViewById(R.id.head);
			tvName = (TextView) _view.findViewById(R.id.name);
		}
		
		private void setAtMemberViewData(final CoGroupMemberViewData _viewData, boolean _isLoadingCoGroupMember) { // 为了复用ViewHolder..
			// This holder is passed as the callback, so onHeadLoadFinish fires when the drawable
			// finishes loading.
			Drawable dr = _viewData.postLoadHeadDrawable(m_activity, this);
			ivHead.setImageDrawable(dr);
			String name = _viewData.getName();
			// An empty name marks the entry uninitialised, so the request below fetches its data;
			// getName must not return null.
			if(name.equals("")){
				_viewData.setIsInit(false);
			}
			tvName.setText(name);
			if(_isLoadingCoGroupMember){
				cb.setVisibility(View.INVISIBLE);
			}else{
				cb.setVisibility(View.VISIBLE);
			}
			cb.setChecked(_viewData.isChecked()); 

			// A new listener is set on every bind, so a recycled checkbox reports to the member
			// now shown, not the earlier one.
			cb.setOnCheckChangeListener(new OnCheckChangeListener(){
				@Override
				public void onCheckChanged(BaseImageCheckBox _imageCheckBox, boolean _isChecked) {
					m_atView.checkMemberAtFunc(_viewData, _isChecked);
				}
			});

			// The sent flag stops repeated binds of the same row from sending duplicate requests.
			if(!_viewData.isInit() && !_viewData.isSendRequest()){
				_viewData.setSendRequestTrue();
				String hashKey = _viewData.getHashKey();
				m_activity.sendMessage(ObjectDataPM.genProcessMsg(ObjectDataPM.SUB_GET, hashKey));
			}
		}
		
		@Override
		public void onHeadLoadFinish(CCViewData _viewData, Drawable _dr) {

			// Refreshes the whole list rather than one row, because this holder may already be
			// bound to a different member.
			AtAdapter.this.notifyDataSetChanged();
		}
	}
	
}
