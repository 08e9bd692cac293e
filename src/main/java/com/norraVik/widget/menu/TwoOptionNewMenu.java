/*
 * Yes/no popup with a title that reports which button was pressed. The static showMenu builds it,
 * applies optional button texts and the listener, then shows it at the default height. An instance
 * can be shown again with show(BaseActivity). Null strings leave the layout's text in place.
 */
package com.norraVik.widget.menu;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;

/**
 * yes-no 菜单
 */
public class TwoOptionNewMenu extends CCPopupWindow
{
	private static final int RES_ID = R.layout.two_option_menu_new;
	
	public static final int TYPE_YES = 0;
	public static final int TYPE_NO = 1;
	
	private TextView m_tvTitle = null;
	private Button m_btnYes = null;
	private Button m_btnNo = null;
	
	private OnOptionClickListener m_lser = null;
	
	/**
	 * -1 means unset; getHeight replaces it with 200 on its first call.
	 */
	private int m_height = -1;

	public TwoOptionNewMenu(BaseActivity _act, String _title)
	{
		super(_act, RES_ID);

		m_tvTitle = (TextView) m_view.findViewById(R.id.title);
		m_btnYes = (Button) m_view.findViewById(R.id.btn_yes_1);
		m_btnNo  = (Button) m_view.findViewById(R.id.btn_no);
		
		
		View.OnClickListener _lser = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Maps the pressed button to TYPE_YES (0) or TYPE_NO (1). The listener runs before
				// the popup is dismissed; with no listener set, the click only dismisses.
				int _id = -1;
				if(v == m_btnYes){
					_id = TYPE_YES;
					
				}else if(v == m_btnNo){
					_id = TYPE_NO;
				}
				
				if(m_lser != null){
					m_lser.onOptionClick(_id);
				}
				dismiss();
			}
		};
		
		m_btnYes.setOnClickListener(_lser);
		m_btnNo.setOnClickListener(_lser);
		
		setTitle(_title);
	}
	
	
	public static TwoOptionNewMenu showMenu(BaseActivity _act, String _title, OnOptionClickListener _lser){
		// Null texts keep the layout's default button labels.
		return showMenu(_act, _title, null, null, _lser);
	}

	public static TwoOptionNewMenu showMenu(BaseActivity _act, String _title, String _btnYesText,  String _btnNoText, OnOptionClickListener _lser)
	{
		// new Menu
		TwoOptionNewMenu _menu = new TwoOptionNewMenu(_act, _title);
		_menu.setBtnYesText(_btnYesText);
		_menu.setBtnNoText(_btnNoText);
		_menu.setOnOptionClickListener(_lser);
		
		_menu.show(_act.getCurrentView().getView(), _menu.getHeight());// 显示
		
		return _menu;
	}

	/**
	 * show
	 */
	public void show(BaseActivity _act){
		// A null activity means nothing is shown.
		if(_act != null){
			show(_act.getCurrentView().getView(), getHeight());
		}
	}
	
	public void setTitle(String _title){
		if(_title != null){
			m_tvTitle.setText(_title);
		}
	}
	
	public void setBtnYesText(String _text){
		if(_text != null){
			m_btnYes.setText(_text);
		}
	}
	
	public void setBtnNoText(String _text){
		if(_text != null){
			m_btnNo.setText(_text);
		}
	}
	
	public void setOnOptionClickListener(OnOptionClickListener _lser){
		m_lser = _lser;
	}
	
	public int getHeight(){
		if(m_height == -1){
			m_height = 200;
		}
		return m_height;
	}

}
