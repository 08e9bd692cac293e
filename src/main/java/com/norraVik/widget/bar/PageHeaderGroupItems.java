/*
 * Keeps one of three group-type buttons in a page header highlighted and reports taps on them. The
 * constructor looks up the layout and buttons in the parent view, then selects the normal-group
 * type. Each button's click handler first updates the highlight through setCurrentGroupType and
 * then calls the listener. The type constants double as indexes into m_btns, so their values must
 * stay in step with the array order.
 */
package com.norraVik.widget.bar;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;

/**
 * 在页面头部添加选择群类型的控件组
 */

public class PageHeaderGroupItems {
	/**
	 * Values 0 to 2 index m_btns directly: the co-group button is at 0, the discussion button at 1
	 * and the normal button at 2.
	 */
	public static final int TYPE_COGROUP = 0;
	public static final int TYPE_DIS_GROUP = 1;
	public static final int TYPE_NORMAL_GROUP = 2;
	
	private RelativeLayout m_layout_groups = null;
	private Button m_btnCoGroup = null;
	private Button m_btnDisGroup = null;
	private Button m_btnNormalGroup = null;
	private Button[] m_btns = null;	
	/**
	 * -1 means no button is highlighted yet, and only the first setCurrentGroupType call sees it.
	 */
	private int m_curType = -1;
	
	private BaseActivity m_act = null;
	
	public PageHeaderGroupItems(BaseActivity _act, View _parent) {
		m_act = _act;
		
		m_layout_groups = (RelativeLayout)_parent.findViewById(R.id.relativelayout_groups);
		m_btnCoGroup = (Button)_parent.findViewById(R.id.button_cogroup);
		m_btnDisGroup = (Button)_parent.findViewById(R.id.button_discuss_group);
		m_btnNormalGroup = (Button)_parent.findViewById(R.id.button_normal_cogroup);
		
		m_btns = new Button[]{
				m_btnCoGroup, 
				m_btnDisGroup, 
				m_btnNormalGroup};
		
		
		// m_curType is still -1 here, so this call highlights the normal-group button without
		// clearing any other.
		setCurrentGroupType(TYPE_NORMAL_GROUP);
	}
	
	/**
	 * The listener is called on every tap, even when the tapped type is already selected, because
	 * the early return in setCurrentGroupType does not stop the callback; a null listener throws
	 * NullPointerException on the first tap.
	 */
	public void setGroupButtonListener(final OnGroupChangeListener _lstr){
		m_btnCoGroup.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setCurrentGroupType(TYPE_COGROUP);
				_lstr.onGroupChange(TYPE_COGROUP);
			}			
		});
		
		m_btnNormalGroup.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setCurrentGroupType(TYPE_NORMAL_GROUP);
				_lstr.onGroupChange(TYPE_NORMAL_GROUP);
			}			
		});
		
		m_btnDisGroup.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setCurrentGroupType(TYPE_DIS_GROUP);
				_lstr.onGroupChange(TYPE_DIS_GROUP);
			}			
		});
	}
	
	public void setVisibility(boolean _flag){
		// INVISIBLE keeps the row's space in the layout, unlike GONE.
		m_layout_groups.setVisibility(_flag ? View.VISIBLE : View.INVISIBLE);
	}
	
	public void setCurrentGroupType(int _type){
		// Selecting the current type again changes nothing and skips the colour lookups.
		if (m_curType == _type) return;
		int _colorSelect = m_act.getColorRes(R.color.bar_text_select);
		int _colorUnSelect = m_act.getColorRes(R.color.bar_text_unselect);
		
		// Skipped on the first call, when nothing is highlighted; background resource 0 removes
		// the highlight background.
		if (m_curType > -1){
			m_btns[m_curType].setTextColor(_colorUnSelect);		
			m_btns[m_curType].setBackgroundResource(0);
		}
		
		// A _type outside 0 to 2 throws ArrayIndexOutOfBoundsException on the next line, after
		// m_curType has already been set.
		m_curType = _type;
		m_btns[_type].setTextColor(_colorSelect);
		m_btns[_type].setBackgroundResource(R.color.bar_selected_group);
	}
	
	public int getCurrentGroupType(){
		return m_curType;
	}
	
	public void onGroupClick(View v){
		
	}
	
	public static interface OnGroupChangeListener{
		void onGroupChange(int _type);
	}
}
