/*
 * Lists repeat-type names and marks as chosen the row whose position equals m_currentSelect.
 * setCurrentSelect moves the mark and redraws the list. The last row never shows the mark image.
 */
package com.norraVik.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;

public class RemindRepeatTypeListAdapter extends BaseAdapter {

	private String[] m_list = null;
	
	/**
	 * Defaults to 0, so the first row is marked until setCurrentSelect is called.
	 */
	private int m_currentSelect = 0;
	
	private LayoutInflater m_inflater = null;
	
	private BaseActivity m_act = null;
	
	public RemindRepeatTypeListAdapter(BaseActivity _act, String[] _data){
		m_act = _act;
		m_inflater = m_act.getLayoutInflater();
		m_list = _data;
	}
	
	public void setCurrentSelect(int _newSelect){
		m_currentSelect = _newSelect;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return m_list.length;
	}

	@Override
	public Object getItem(int position) {
		return m_list[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RepeatTypeHolder _item;
		if(convertView == null){
	        convertView = m_inflater.inflate(R.layout.remind_detail_repeat_item, null);
	        _item = new RepeatTypeHolder(convertView);
			convertView.setTag(_item);
		}else{
			_item = (RepeatTypeHolder)convertView.getTag();
		}
		
		// The position is passed as the type so the holder can spot the last row and remember
		// which row it shows.
		_item.setViewData(m_list[position], position, (position == m_currentSelect));
		
		return convertView;
	}
	
	public class RepeatTypeHolder{

		private TextView m_repeatType = null;
		private ImageView m_isChoose = null;
		private int m_type = 0;
		
		public RepeatTypeHolder(View _view){
			m_repeatType = (TextView) _view.findViewById(R.id.repeat_name);
			m_isChoose = (ImageView) _view.findViewById(R.id.is_selected);
		}
		
		public void setViewData(String _viewData, int _type, boolean isSelected){
			m_repeatType.setText(_viewData);
			if(isSelected){
				m_isChoose.setImageResource(R.drawable.photo_item_selected);
			}else{
				m_isChoose.setImageResource(R.drawable.photo_item_unselected);
			}
			
			// With four names, position 3 is the last and its mark is set to GONE; every other row
			// sets VISIBLE again, because a recycled view may come from the last row.
			if(_type == m_list.length-1){
				m_isChoose.setVisibility(View.GONE);
			}else{
				m_isChoose.setVisibility(View.VISIBLE);
			}
			
			// Read back by getType, giving the position this holder was last bound to.
			m_type = _type;
		}
		
		public int getType(){
			return m_type;
		}
		
	}

}
