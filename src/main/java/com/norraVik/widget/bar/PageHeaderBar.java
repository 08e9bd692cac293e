/*
 * Binds the common page header found in a parent view; it is used directly and as the base for the
 * chat, group-info and friend-detail headers. The left and right buttons are made non-clickable so
 * that taps reach their enclosing rl_left_btn and rl_right_btn layouts, which take the listeners.
 * Those layouts and the left divider may be absent, so each use checks for null. The head, title
 * and buttons must exist.
 */
package com.norraVik.widget.bar;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;

public class PageHeaderBar {
	private RelativeLayout m_mainHead = null;
	private RelativeLayout m_rlLeftBtn = null;
	private RelativeLayout m_rlRightBtn = null;
	private RelativeLayout m_rlDivLeft = null;
	private RelativeLayout m_rlDivRight = null;
	private Button m_leftBtn = null;
	private Button m_rightBtn = null;
	private TextView m_title = null;
	
	public PageHeaderBar(View _parent){
		m_mainHead = (RelativeLayout)_parent.findViewById(R.id.main_head);
		m_rlLeftBtn = (RelativeLayout)_parent.findViewById(R.id.rl_left_btn);
		m_rlRightBtn = (RelativeLayout)_parent.findViewById(R.id.rl_right_btn);
		m_rlDivLeft = (RelativeLayout)_parent.findViewById(R.id.rl_div_left_btn);
		m_rlDivRight = (RelativeLayout)_parent.findViewById(R.id.rl_div_right_btn);
		m_leftBtn = (Button)_parent.findViewById(R.id.left_btn);
		m_rightBtn = (Button)_parent.findViewById(R.id.right_btn);
		m_title = (TextView) _parent.findViewById(R.id.title);
		
		// A clickable Button would consume the tap itself, and the listener set on the wrapping
		// layout would not fire.
		m_leftBtn.setClickable(false);
		m_rightBtn.setClickable(false);
	}
	
	public boolean isHeadVisible(){
		return (m_mainHead.getVisibility() == View.VISIBLE);
	}
	
	public void setHeadVisibility(boolean _is){
		m_mainHead.setVisibility(_is ? View.VISIBLE : View.INVISIBLE);
	}
	
	public void setTitle(String _title){
		m_title.setText(_title);
	}
	
	public void setLeftClickListener(View.OnClickListener _ler){
		if(m_rlLeftBtn != null)
			m_rlLeftBtn.setOnClickListener(_ler);
	}
	
	public void setLeftBtnVisibility(boolean _is){
		// Hides the button, its wrapper and the left divider together, using INVISIBLE so their
		// space is kept.
		m_leftBtn.setVisibility(_is ? View.VISIBLE : View.INVISIBLE);
		if(m_rlLeftBtn != null)
			m_rlLeftBtn.setVisibility(_is ? View.VISIBLE : View.INVISIBLE);
		if(m_rlDivLeft != null)
			m_rlDivLeft.setVisibility(_is ? View.VISIBLE : View.INVISIBLE);
	}
	
	public void setRightBtnVisibility(boolean _is){
		// The right side toggles only the button and its wrapper, not a divider.
		m_rightBtn.setVisibility(_is ? View.VISIBLE : View.INVISIBLE);
		if(m_rlRightBtn != null)
			m_rlRightBtn.setVisibility(_is ? View.VISIBLE : View.INVISIBLE);
	}
	
	public void setRightClickListener(View.OnClickListener _ler){
		if(m_rlRightBtn != null)
			m_rlRightBtn.setOnClickListener(_ler);
	}
	
	public void setLeftBtnBackGroundResWithoutChange(int _res){
		m_leftBtn.setBackgroundResource(_res);
		// Re-applies the current measured size so the new background does not resize the button;
		// before layout both sizes are 0.
		m_leftBtn.setHeight(m_leftBtn.getHeight());
		m_leftBtn.setWidth(m_leftBtn.getWidth());
	}
	
	public void setLeftBtnBackGroundRest(int _res){
		m_leftBtn.setBackgroundResource(_res);
	}
	
	public void setRightBtnBackGroundResWithoutChange(int _res){
		m_rightBtn.setBackgroundResource(_res);
		m_rightBtn.setHeight(m_rightBtn.getHeight());
		m_rightBtn.setWidth(m_rightBtn.getWidth());
	}
	
	public void setRightBtnBackGroundRes(int _res){
		m_rightBtn.setBackgroundResource(_res);
	}
	
	public void setLeftBtnText(String _text){
		m_leftBtn.setText(_text);
	}
	public void setRightBtnText(String _text){
		m_rightBtn.setText(_text);
	}
	public void setRightBtnEnabled(boolean _enabled) {
		// The wrapper is enabled or disabled too, since it is the view that holds the click
		// listener.
		m_rightBtn.setEnabled(_enabled);
		if(m_rlRightBtn != null)
			m_rlRightBtn.setEnabled(_enabled);
	}
}
