/*
 * Lets the user pick how a reminder repeats from a list, with weekly repeat opening a weekday
 * dialog. initStaticString must run before the constructor, because the adapter is built from
 * LOOPTYPES. showMenu loads the current type, the weekday string and a dismiss listener, then
 * shows the popup. A pick updates m_type, and for weekly also m_daysString, calls the listener
 * once, clears it and dismisses. Callers read getType and getDaysString inside that listener.
 */
package com.norraVik.widget.menu;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.RemindRepeatTypeListAdapter;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.widget.DaysDialog;
import com.norraVik.widget.OnDaysSelectEnsureListener;

public class RemindLoopTypeMenu extends CCPopupWindow {
	private static int RES_ID = R.layout.remind_detail_repeat;// 资源ID
	private static int HEIGHT_MENU = 350;// 菜单高度
	// 0 表示 不重复, 1表示 每天，2表示每周, 3表示每月, 4表示每月最后一天, 5表示每年, 6表示取消
	public static String[] LOOPTYPES = null;
	/**
	 * Full and short weekday names, Monday first, both filled by initStaticString.
	 */
	public static String[] DAYS = null;
	public static String[] DAYS_SIMPLE = null;
	private ListView m_listView = null;// 循环类型
	private RemindRepeatTypeListAdapter m_adapter = null;// 循环类型适配器
	private int m_type = 0;
	/**
	 * Weekday selection passed into DaysDialog and replaced by its result; it persists between
	 * shows of the same instance.
	 */
	private String m_daysString = "";
	private PopupWindow.OnDismissListener m_lste = null;

	/**
	 * RemindLoopTypeMenu：备忘录或提醒的循环类型的构造函数
	 * @param _act
	 */
	public RemindLoopTypeMenu(BaseActivity _act) {
		super(_act, RES_ID);

		m_listView = (ListView) m_view.findViewById(R.id.remind_repeat_list);

		m_adapter = new RemindRepeatTypeListAdapter(m_act, LOOPTYPES);
		m_listView.setAdapter(m_adapter);

		// 点击事件
		m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The type comes from the holder tag on the row view, not from the position
				// argument.
				int _type = ((RemindRepeatTypeListAdapter.RepeatTypeHolder) arg1.getTag()).getType();

				// 0 表示 不重复, 1表示 每天，2表示每周, 3表示每月, 4表示每月最后一天, 5表示每年, 6表示取消
				if (_type == 2) {
					CCLog.d("定时发送测试 ： 弹出星期选择框 type=2, m_daysStr=" + m_daysString);
					m_dialog = new DaysDialog(m_act, m_daysString, new OnDaysSelectEnsureListener(){
						@Override
						public void onDaysSelected(String _days) {
							CCLog.d("天数选择测试 ： days selected _days=" + _days);
							m_type = 2;
							m_daysString = _days;
							
							if(m_lste != null){
								m_lste.onDismiss();
							}
							// Cleared after a single call so that a later dismiss cannot notify
							// again.
							m_lste = null;
							
							dismiss();
						}
					});
					m_dialog.show();

				} else {
					// The last entry is cancel: with 7 entries, type 6 keeps the previous m_type
					// but still notifies and dismisses.
					if (_type != LOOPTYPES.length - 1) {
						m_type = _type;
					}
					if(m_lste != null){
						m_lste.onDismiss();
					}
					m_lste = null;
					
					dismiss();
				}
			}
		});
	}

	/**
	 * initStaticString：初始化循环类型
	 * @return void
	 *
	 * @param _act
	 * @menu
	 */
	public static void initStaticString(BaseActivity _act) {
		LOOPTYPES = new String[] { _act.getString(R.string.remind_looptype_never),
				_act.getString(R.string.remind_looptype_per_day), _act.getString(R.string.remind_looptype_per_week),
				_act.getString(R.string.remind_looptype_per_month),
				_act.getString(R.string.remind_looptype_last_day_per_month),
				_act.getString(R.string.remind_looptype_per_year), _act.getString(R.string.remind_looptype_cancel) };

		DAYS = new String[] { _act.getString(R.string.monday), _act.getString(R.string.tuesday),
				_act.getString(R.string.wednesday), _act.getString(R.string.thursday), _act.getString(R.string.friday),
				_act.getString(R.string.saturday), _act.getString(R.string.sunday) };

		DAYS_SIMPLE = new String[] { _act.getString(R.string.week_day_1), _act.getString(R.string.week_day_2),
				_act.getString(R.string.week_day_3), _act.getString(R.string.week_day_4),
				_act.getString(R.string.week_day_5), _act.getString(R.string.week_day_6),
				_act.getString(R.string.week_day_7) };
	}

	/**
	 * showMenu：显示循环类型菜单
	 * @return void
	 *
	 * @param _type
	 *            外围传递进来的类型
	 * @param _daysStr
	 *           默认的星期的字符串
	 * @param _lste
	 *            菜单隐藏时的监听事件
	 * @menu
	 */
	public void showMenu(int _type, String _daysStr, PopupWindow.OnDismissListener _lste) {
		m_type = _type;
		m_lste = _lste;
		m_daysString = _daysStr;
CCLog.d("定时发送测试 ： LoopTypeMenu showMenu dayStr=" + m_daysString);
		// Highlights the incoming type in the list before showing.
		m_adapter.setCurrentSelect(_type);
		show(m_act.getCurrentView().getView(), HEIGHT_MENU);
	}

	/**
	 * getType：获取循环类型
	 * @return int
	 *
	 *
	 * @menu
	 */
	public int getType() {
		return m_type;
	}
	
	DaysDialog m_dialog = null;

	/**
	 * Also closes the weekday dialog, so it does not stay open after the popup goes.
	 */
	@Override
	public void dismiss(){
		if(m_dialog != null){
			m_dialog.dismiss();
		}
		super.dismiss();
	}
	
	public String getDaysString(){
		return m_daysString;
	}
}
