/*
 * Shows transponder members from a shared HashList as rows with a selection mark, a head image and
 * a name. getView reuses rows through a holder kept in the view tag and binds the member at that
 * index. Binding starts a head load that redraws the list when it finishes. For a member not yet
 * initialised it sends one ObjectDataPM SUB_GET request keyed by the member's hash key.
 * setActivity must be called before the first row is drawn, because it provides the inflater and
 * the activity.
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
import com.norraVik.misc.HashList;
import com.norraVik.processPM.ObjectDataPM;
import com.norraVik.task.OnHeadLoadFinish;
import com.norraVik.viewData.CCViewData;
import com.norraVik.viewData.TransponderMemberViewData;

public class TransponderListAdapter extends BaseAdapter{

	private BaseActivity m_act = null;
	
	private LayoutInflater m_inflater = null;
	
	/**
	 * Read by index through getAt; the caller owns it and must call notifyDataSetChanged after
	 * changing it.
	 */
	private HashList<String, TransponderMemberViewData> m_data = null;
	
	public TransponderListAdapter(HashList<String, TransponderMemberViewData> _data){
		m_data = _data;
	}
	
	public void setActivity(BaseActivity _act){
		m_act = _act;
		m_inflater = m_act.getLayoutInflater();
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
		ListItemHolder _holder;
		// Without a recycled view a row is inflated and its holder stored in the tag for later
		// reuse.
		if(convertView == null){
	        convertView = m_inflater.inflate(R.layout.transponder_member_item, null);
			_holder = new ListItemHolder(convertView);
			convertView.setTag(_holder);
		}else{
			_holder = (ListItemHolder)convertView.getTag();
		}
		_holder.setViewData(m_data.getAt(position));
		return convertView;
	}

	public class ListItemHolder{

		private ImageView m_ivSelect = null;
		private ImageView m_ivHead = null;
		private TextView m_tvName = null;
		
		public ListItemHolder(View _view){
			m_ivSelect = (ImageView) _view.findViewById(R.id.check);
			m_ivHead = (ImageView) _view.findViewById(R.id.head);
			m_tvName = (TextView) _view.findViewById(R.id.name);
		}
		
		public void setViewData(TransponderMemberViewData _viewData){
			
			m_ivSelect.setImageResource(_viewData.isSelected() ? 
					R.drawable.photo_item_selected : R.drawable.photo_item_unselected);
			
			// Whatever drawable this call returns is shown now; the callback redraws every row
			// when the head finishes loading.
			Drawable _dr = _viewData.postLoadHeadDrawable(m_act, new OnHeadLoadFinish() {
				
				@Override
				public void onHeadLoadFinish(CCViewData _viewData, Drawable _dr) {
					notifyDataSetChanged();
				}
			});
			m_ivHead.setImageDrawable(_dr);
			
			String _name = _viewData.getName();
			// A null or empty name shows the loading text until the member data arrives.
			if(_name != null && _name.length() != 0){
				m_tvName.setText(_name);
				
			}else{
				m_tvName.setText(m_act.getStringRes(R.string.loading));
			}
			
			// Marking the request as sent before sending it keeps rebinding during scrolling from
			// repeating it.
			if(_viewData.isInit() == false && _viewData.isSendRequest() == false){
				_viewData.setSendRequestTrue();
				m_act.sendMessage(ObjectDataPM.genProcessMsg(ObjectDataPM.SUB_GET, _viewData.getHashKey()));
			}
		}
	}
}
