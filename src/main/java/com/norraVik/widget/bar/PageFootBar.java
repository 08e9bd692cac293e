/*
 * Drives a four-tab footer, indexes 0 to 3 for recently, friend, cogroup and more, and keeps one
 * tab drawn as selected. A tap is mapped to its index, reported to the optional listener and then
 * selected. setCurrentSelect redraws the old and new tabs through setBtnStat. While the cogroup
 * tab is hidden, a request for index 2 goes to the more tab. The footer also shows a total-unread
 * badge and an update marker.
 */
package com.norraVik.widget.bar;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.widget.OnPageFootBtnClickListener;

public class PageFootBar {
	private OnPageFootBtnClickListener m_btnlsr = null;
	private RelativeLayout[] m_relativearr= null;
	private ImageView[] m_imgarr = null;
	private TextView[] m_tvarr = null;
	private int m_currentID = 0; // 当前默认选择为0 最近
	private TextView m_totalUnread = null;
	private boolean m_isshowCogroup = true;
	private ImageView m_updateShowLabel = null;
	
	public PageFootBar(View _parent){
		View.OnClickListener _ler = new View.OnClickListener() {	
			public void onClick(View _view) {
				// A view that matches none of the four tabs falls through as index 0.
				int _id = 0;
				if(m_relativearr[0] == _view){
					_id = 0;
				}else if(m_relativearr[1] == _view){
					_id = 1;
				}else if(m_relativearr[2] == _view){
					_id = 2;
				}else if(m_relativearr[3] == _view){
					_id = 3;
				}
				// The listener sees the tap before the highlight moves; with no listener set, the
				// tap still selects the tab.
				if(m_btnlsr != null){
					m_btnlsr.onClick(_id);
				}
				setCurrentSelect(_id);
			}
		};
		
		m_relativearr = new RelativeLayout[4];
		m_relativearr[0]  = (RelativeLayout)_parent.findViewById(R.id.recently);
		m_relativearr[1]  = (RelativeLayout)_parent.findViewById(R.id.friend);
		m_relativearr[2]  = (RelativeLayout)_parent.findViewById(R.id.cogroup);
		m_relativearr[3]  = (RelativeLayout)_parent.findViewById(R.id.more);
		for(int i = 0; i < m_relativearr.length; i++){
			m_relativearr[i].setOnClickListener(_ler);
		}
		
		m_imgarr = new ImageView[4];
		m_imgarr[0] = (ImageView)_parent.findViewById(R.id.fbrecently);
		m_imgarr[1] = (ImageView)_parent.findViewById(R.id.fbfriend);
		m_imgarr[2] = (ImageView)_parent.findViewById(R.id.fbcogroup);
		m_imgarr[3] = (ImageView)_parent.findViewById(R.id.fbmore);
		
		m_tvarr = new TextView[4];
		m_tvarr[0] = (TextView)_parent.findViewById(R.id.tvrecently);
		m_tvarr[1] = (TextView)_parent.findViewById(R.id.tvfriend);
		m_tvarr[2] = (TextView)_parent.findViewById(R.id.tvcogroup);
		m_tvarr[3] = (TextView)_parent.findViewById(R.id.tvmore);
		
		m_totalUnread = (TextView) _parent.findViewById(R.id.total_not_read_num);
		m_updateShowLabel = (ImageView) _parent.findViewById(R.id.main_foot_update_label);
		
		setCurrentSelect(m_currentID);
	}
	
	/**
	 * _index must be 0 to 3, or the array reads throw; the text color and the drawable pair both
	 * switch on _ispressed.
	 */
	private void setBtnStat(int _index, boolean _ispressed){
		ImageView _img = m_imgarr[_index];
		TextView _tv = m_tvarr[_index];
		
		_tv.setTextColor(_ispressed?_tv.getContext().getResources().getColor(R.color.blue_btn_selected):_tv.getContext().getResources().getColor(R.color.black));
		
		switch (_index) {
		case 0:
			_img.setBackgroundResource( _ispressed?R.drawable.btn_recently_pressed:R.drawable.btn_recently );
			break;
		case 1:
			_img.setBackgroundResource(_ispressed?R.drawable.btn_friend_pressed:R.drawable.btn_friend);
			break;
		case 2:
			_img.setBackgroundResource(_ispressed?R.drawable.btn_cogroup_press:R.drawable.btn_cogroup);
			break;
		case 3:
			_img.setBackgroundResource(_ispressed?R.drawable.btn_more_pressed:R.drawable.btn_more);
			break;
		}
	}
	
	public void setFootOnClickListener(OnPageFootBtnClickListener _ler){
		m_btnlsr = _ler;
	}
	
	public void setCurrentSelect(int _id ){
		// The old highlight is cleared first; in the constructor both calls hit tab 0, which ends
		// up pressed. With cogroup hidden, setCurrentSelect(2) highlights index 3, the more tab.
		setBtnStat(m_currentID, false);
		if( !m_isshowCogroup && _id == 2 )
			m_currentID = _id + 1;
		else
			m_currentID = _id;
		setBtnStat(m_currentID, true);
	}
	
	public void setIsshowCogroup(boolean _isshow){
		m_isshowCogroup = _isshow; 
		// GONE lets the other tabs take the freed space; this does not move a selection already on
		// index 2.
		if(_isshow){
			m_relativearr[2].setVisibility(View.VISIBLE);
		}else{
			m_relativearr[2].setVisibility(View.GONE);
		}
	}
	
	public void setIsShowUpdateFlag(boolean _isShow){
		if(_isShow){
			m_updateShowLabel.setVisibility(View.VISIBLE);
		}
		else{
			m_updateShowLabel.setVisibility(View.GONE);
		}
	}
	
	public void setTotalUnreadNum(int _unreadNum) {
		String showStr;
		// Uses the same badge rule as the chat header: 100 shows "99+", and counts of 0 or less
		// hide the badge with INVISIBLE.
		if (_unreadNum > 99) {
			showStr = "99+";
		} else {
			showStr = "" + _unreadNum;
		}
		m_totalUnread.setText(showStr);
		m_totalUnread.setVisibility(_unreadNum > 0 ? View.VISIBLE : View.INVISIBLE);
	}
}
