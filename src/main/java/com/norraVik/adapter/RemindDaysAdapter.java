/*
 * Shows the day names from RemindLoopTypeMenu.DAYS as a list with a checked or unchecked mark on
 * each row. Selection is a boolean array parallel to the names and indexed by position. Toggling
 * one entry or replacing the array redraws the list. getSelection returns the very array the
 * adapter uses, not a copy.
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
import com.norraVik.widget.menu.RemindLoopTypeMenu;

public class RemindDaysAdapter extends BaseAdapter{

	private BaseActivity m_act = null;
	
	private LayoutInflater m_inflater = null;
	
	private String[] m_data = null;
	
	/**
	 * Starts all false, one entry per day; a replacement must be at least as long as the day list
	 * or getView indexes past its end.
	 */
	private boolean[] m_isSelected = null;
	
	public RemindDaysAdapter(BaseActivity _act){
		
		m_act = _act;
		m_inflater = m_act.getLayoutInflater();
		
		m_data = RemindLoopTypeMenu.DAYS;
		
		m_isSelected = new boolean[m_data.length];
		
	}
	
	public void setSelection(boolean[] _data){
		// Keeps the caller's array itself, so later changes by either side are shared.
		m_isSelected = _data;
		notifyDataSetChanged();
	}
	
	public void reverseItemSelection(int _index){
		// Flips one day, for example index 2 from false to true, then redraws so its mark updates.
		m_isSelected[_index] = !m_isSelected[_index];
		notifyDataSetChanged();
	}
	
	public boolean[] getSelection(){
		return m_isSelected;
	}
	
	public boolean isAtLeastOneSelected(){
		// Returns false when no entry is true, including for an empty array.
		for(int _i = 0; _i < m_isSelected.length; _i++){
			if(m_isSelected[_i]){
				return true;
			}
		}
		
		return false;
	}

	@Override
	public int getCount() {
		return m_data.length;
	}

	@Override
	public Object getItem(int position) {
		return m_data[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DaysHolder _item;
		if(convertView == null){
	        convertView = m_inflater.inflate(R.layout.remind_day_item, null);
	        _item = new DaysHolder(convertView);
			convertView.setTag(_item);
		}else{
			_item = (DaysHolder)convertView.getTag();
		}
		
		_item.setData(m_data[position], m_isSelected[position]);
		
		return convertView;
	}
	
	public class DaysHolder{
		
		private TextView m_text = null;
		private ImageView m_select = null;
		
		public DaysHolder(View _view){
			
			m_text = (TextView) _view.findViewById(R.id.text);
			m_select = (ImageView) _view.findViewById(R.id.select);
			
		}
		
		public void setData(String _text, boolean _isSelected){
			m_text.setText(_text);
			if(_isSelected){
				m_select.setImageResource(R.drawable.photo_item_selected);
			}else{
				m_select.setImageResource(R.drawable.photo_item_unselected);
			}
		}
	}
}
