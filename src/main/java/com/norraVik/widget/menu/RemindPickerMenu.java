/*
 * Popup with a date picker and a 24-hour time picker that sets a reminder time as a single int
 * from CCClock. showMenu seeds the pickers from the given time, stores the dismiss listener and
 * resets m_isCancel. Confirm builds a six-field array, optionally rejects past times, then stores
 * m_time and clears m_isCancel before calling the listener. Cancel calls the listener with
 * m_isCancel still true. Callers check isCancel and getTime inside the listener.
 */
package com.norraVik.widget.menu;

import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TimePicker;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.CCClock;
import com.zallarix.pushservice.sdk.misc.CCLog;

/**
 * 日期选择器菜单
 * @menu
 */
public class RemindPickerMenu extends CCPopupWindow
{
	private static int RES_ID = R.layout.remind_detail_date_picker;// 资源ID
	private static int HEIGHT_MENU = 370;// 菜单高度
	private DatePicker m_datePicker = null;// 日期选择器
	private TimePicker m_timePicker = null;// 时间选择器
	private Button m_btnEnter = null;// 确认按钮
	private Button m_btnCancel = null;// 取消按钮
	private PopupWindow.OnDismissListener m_lste = null;//菜单隐藏时的监听事件
	private int m_time = 0;//返回的时间
	/**
	 * When false, confirm rejects a picked time equal to or earlier than now, shows a toast and
	 * leaves the menu open.
	 */
	private boolean m_canSelectTimeLessThanCurrent = true;///默认选择的时间比当前时间小也能选择成功  
	private boolean m_isCancel = true;//Menu的取消

	/**
	 * RemindPickerMenu：时间选择器的构造函数
	 * @param _act
	 */
	public RemindPickerMenu(BaseActivity _act)
	{
		super(_act, RES_ID);

		m_datePicker = (DatePicker)m_view.findViewById(R.id.datepicker);
		m_timePicker = (TimePicker)m_view.findViewById(R.id.timepicker);
		m_timePicker.setIs24HourView(true);
		m_btnEnter = (Button)m_view.findViewById(R.id.btn_enter);
		m_btnCancel = (Button)m_view.findViewById(R.id.btn_cancel);
		
		// 确认按钮的点击事件
		m_btnEnter.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{	
				// The field order (year, month, day, hour, minute, second) is the one showMenu
				// reads back from getTimeByArray. The month is DatePicker's zero-based value, and
				// seconds are always 0.
				int[]_timet = new int[6];
				_timet[0] = m_datePicker.getYear();
				_timet[1] = m_datePicker.getMonth();
				_timet[2] = m_datePicker.getDayOfMonth();
				_timet[3] = m_timePicker.getCurrentHour();
				_timet[4] = m_timePicker.getCurrentMinute();
				_timet[5] = 0;
				int _picked = CCClock.getTimeFromArray(_timet);
				//判断所选择的时间是否小于当前时间
				if (!m_canSelectTimeLessThanCurrent && _picked <= CCClock.getCurrentTime())
				{
					m_act.showToast("当前设定的时间小于当前时间，请重新选择");
					return;
				}
				m_time = _picked;
				m_datePicker.clearFocus();
				m_timePicker.clearFocus();
				
				// Set before the listener runs so it sees a confirmed selection.
				m_isCancel = false;
				if(m_lste!= null){
					m_lste.onDismiss();
				}else{
					CCLog.d("xyz memo pickerMenu is null");
				}
				// Cleared so that the dismiss that follows cannot notify twice.
				m_lste = null;
				dismiss();
			}
		});
		
		m_btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				// Cancel keeps the m_time given to showMenu, and m_isCancel stays true.
				if(m_lste!= null){
					m_lste.onDismiss();
					CCLog.d("xyz memo onclick cancel "+m_isCancel);
				}else{
					CCLog.d("xyz memo pickerMenu is null");
				}
				m_lste = null;
				dismiss();
			}
		});
		
	}
	
	/**
	 * showMenu：显示时间选择器
	 * @return void
	 *
	 * @param _time
	 * @param _lste 菜单隐藏时的监听事件
	 * @menu
	 */
	public void showMenu(int _time, PopupWindow.OnDismissListener _lste){
		m_lste = _lste;
		m_time = _time;
		
		m_isCancel = true;
		// A time of 0 means none is set, so the pickers start at the current time.
		int[]_timet = CCClock.getTimeByArray(m_time==0?CCClock.getCurrentTime():m_time);//时间为0时取当前的系统时间
		m_datePicker.init(_timet[0], _timet[1], _timet[2],null);//初始化DatePicker
		m_timePicker.setCurrentHour(_timet[3]);
		m_timePicker.setCurrentMinute(_timet[4]);
		
		show(m_act.getCurrentView().getView(), HEIGHT_MENU);
	}
	
	/**
	 * setCanSelectTimeLessThanCurrent：设置是否能够使所选的时间小于当前时间
	 * @return void
	 *
	 * @param _canSelectTimeLessThanCurrent
	 *             true 表示选择的时间可以比当前时间小,否则，不能
	 * @menu
	 */
	public void setCanSelectTimeLessThanCurrent(boolean _canSelectTimeLessThanCurrent){
		m_canSelectTimeLessThanCurrent = _canSelectTimeLessThanCurrent;
	}
	
	/**
	 * getTime：获取设定的时间
	 * @return int
	 *
	 * @return 所设定的时间
	 * @menu
	 */
	public int getTime(){
		return m_time;
	}
	
	/**
	 * isCancel：是否取消Menu
	 * @return boolean
	 *
	 *
	 * @menu
	 */
	public boolean isCancel(){
		return m_isCancel;
	}

}
