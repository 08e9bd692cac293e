/*
 * Drives a two-tab foot bar in which each tab is a layout, an icon and a label that share one
 * index. A tap on a layout maps to index 0 or 1, notifies the registered listener and then moves
 * the highlight through setCurrentSelect. setCurrentSelect un-highlights the previous index before
 * highlighting the new one. Tab 0 is selected at construction.
 */
package com.norraVik.widget.bar;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.widget.OnPageFootBtnClickListener;

public class RemindPageFootBar {
	private OnPageFootBtnClickListener m_btnlsr = null;
	private RelativeLayout[] m_relativearr=null;
	private ImageView[] m_imgarr = null;
	private TextView[] m_tvarr = null;
	/**
	 * Index of the highlighted tab, used for all three arrays.
	 */
	private int m_currentID = 0;
	
	public RemindPageFootBar(View _parent){
		
		View.OnClickListener _ler = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Defaults to 0, so a view that matches neither layout counts as the first tab.
				int _id = 0;
				if(m_relativearr[0] == v){
					_id = 0;
				}else if(m_relativearr[1] == v){
					_id = 1;
				}
				// The listener runs before the highlight moves, and taps are still highlighted
				// when no listener is set.
				if(m_btnlsr != null){
					m_btnlsr.onClick(_id);
				}
				setCurrentSelect(_id);				
			}
		};
		
		m_relativearr = new RelativeLayout[2];
		m_relativearr[0] = (RelativeLayout)_parent.findViewById(R.id.timing_send);
		m_relativearr[1] = (RelativeLayout)_parent.findViewById(R.id.finished);
		for(int i = 0; i < m_relativearr.length; i++){
			m_relativearr[i].setOnClickListener(_ler);
		}
		
		m_imgarr = new ImageView[2];
		m_imgarr[0] = (ImageView)_parent.findViewById(R.id.fbtiming_send);
		m_imgarr[1] = (ImageView)_parent.findViewById(R.id.fbfinished);
		
		m_tvarr = new TextView[2];
		m_tvarr[0] = (TextView)_parent.findViewById(R.id.tvtiming_send);
		m_tvarr[1] = (TextView)_parent.findViewById(R.id.tvfinished);
		
		// m_currentID is 0 here, so tab 0 is first set unpressed and then pressed.
		setCurrentSelect(m_currentID);
	}
	
	private void setBtnStat(int _index, boolean _ispressed){
		ImageView _img = m_imgarr[_index];
		TextView _tv = m_tvarr[_index];
		// The pressed tab gets a coloured shadow; the unpressed one gets a colour with alpha 0,
		// which leaves no visible shadow.
		_tv.setShadowLayer(3.5f, 0f, 2f, _ispressed ? 0xff48d0ca : 0x00ffffff);
		
		switch (_index) {
			case 0:
				_img.setBackgroundResource(_ispressed ? R.drawable.remind_list_clicked : R.drawable.remind_list);
				break;
	
			case 1:
				_img.setBackgroundResource(_ispressed ? R.drawable.remind_done_list_clicked : R.drawable.remind_done_list);
				break;
			default:
				break;
		}
	}
	
	public void setFootOnClickListener(OnPageFootBtnClickListener _ler){
		m_btnlsr = _ler;
	}
	
	/**
	 * There is no check for the same index, and _id must be 0 or 1, otherwise setBtnStat indexes
	 * past the arrays.
	 */
	public void setCurrentSelect(int _id){
		setBtnStat(m_currentID, false);
		m_currentID  = _id;
		setBtnStat(m_currentID, true);
	}

}
