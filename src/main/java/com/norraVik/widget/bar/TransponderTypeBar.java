/*
 * Turns taps on four layouts (friend, normal group, co-group, discussion group) into a TYPE_ value
 * passed to a listener. A layout's array position does not equal its type constant: position 1
 * maps to TYPE_NORGROUP and position 2 to TYPE_COGROUP, so the click handler converts explicitly.
 * No selection state is kept.
 */
package com.norraVik.widget.bar;

import android.view.View;
import android.widget.RelativeLayout;

import com.zallarix.iminc.R;
import com.norraVik.widget.OnPageFootBtnClickListener;

public class TransponderTypeBar {
	public final static int TYPE_FRIEND = 0;
	public final static int TYPE_COGROUP = 1;
	public final static int TYPE_NORGROUP = 2;
	public final static int TYPE_DISGROUP = 3;

	private OnPageFootBtnClickListener m_lser = null;
	private RelativeLayout[] m_rlArr = null; 
		
	public TransponderTypeBar(View _parent) {
		m_rlArr = new RelativeLayout[4];
		m_rlArr[0] = (RelativeLayout)_parent.findViewById(R.id.friend);
		m_rlArr[1] = (RelativeLayout)_parent.findViewById(R.id.norgroup);
		m_rlArr[2] = (RelativeLayout)_parent.findViewById(R.id.cogroup);
		m_rlArr[3] = (RelativeLayout)_parent.findViewById(R.id.disgroup);
			
		View.OnClickListener _lser = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Stays -1 when the view is none of the four layouts.
				int _id = -1;
				if(v == m_rlArr[0]){
					_id = TYPE_FRIEND;
				}else if(v == m_rlArr[1]){
					_id = TYPE_NORGROUP;
				}else if(v == m_rlArr[2]){
					_id = TYPE_COGROUP;
				}else if(v == m_rlArr[3]){
					_id = TYPE_DISGROUP;
				}
				// Taps before a listener is set are dropped.
				if(m_lser != null){
					m_lser.onClick(_id);
				}				
			}
		};
		
		for(int _i = 0; _i < m_rlArr.length; _i++){
			m_rlArr[_i].setOnClickListener(_lser);
		}
	}
	
	public void setOnTypeClickListener(OnPageFootBtnClickListener _lser){
		m_lser = _lser;
	}
}
