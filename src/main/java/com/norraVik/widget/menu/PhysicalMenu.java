/*
 * Builds the popup for the hardware menu key, whose one action is leaving the app. The constructor
 * inflates the layout through the base popup and wires the exit button. The static helper creates
 * the popup and shows it on the activity's current view. Exit dismisses the popup, stops
 * background login, asks for updates to close, then closes the app.
 */
package com.norraVik.widget.menu;

import android.view.View;
import android.widget.Button;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.objmgr.HistoryLoginUserData;
import com.norraVik.processPM.UpdateFlagPM;

/**
 * 实体键菜单的显示
 * @menu
 */
public class PhysicalMenu extends CCPopupWindow
{
	private static final int HEIGHT_DP = 82;// 菜单高度
	private Button m_btnExit = null;// 退出按钮

	/**
	 * PhysicalMenu：构造函数
	 * @param _act
	 */
	public PhysicalMenu(BaseActivity _act)
	{
		super(_act, R.layout.physical_menu);

		m_btnExit = (Button) m_view.findViewById(R.id.exit_cc);
		// 退出CC时，取消后台登录
		m_btnExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0)
			{
				dismiss();
				HistoryLoginUserData _data = m_act.getMainApp().getHistoryUserData();
				// The cleared flag is saved straight away so the next start does not log in in the
				// background; this is skipped when there is no history data.
				if (_data != null)
				{
					_data.setNeedBGLogin(false);
					m_act.getMainApp().saveHistoryLoginUserData();
				}
				
				UpdateFlagPM _pm = UpdateFlagPM.genProcessMsg(UpdateFlagPM.SUB_REQUEST_CLOSE_UPDATE);
			    m_act.sendMessage(_pm);
				
				m_act.closeApp();
			}
		});
	}

	// static fun
	public static void showPhysicalMenu(BaseActivity _act)
	{
		PhysicalMenu _menu = new PhysicalMenu(_act);
		_menu.show(_act.getCurrentView().getView(), HEIGHT_DP);
	}

}
