/*
 * Long-press menu for a group with a single view-info button. A click closes the menu and opens
 * the group info activity for the group's hash key. The menu height is one row plus a quarter row.
 */
package com.norraVik.widget.menu;

import android.view.View;
import android.widget.Button;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.viewData.CoGroupViewData;

public class CoGroupMenu extends CCPopupWindow {

	private final static int ITEM_HEIGHT_DP = 60;

	private Button m_viewInfo = null;
	private int m_height = 0;
	private CoGroupViewData m_coGroupViewData = null;
	
	public CoGroupMenu(BaseActivity _act, int _coGroupSpType, CoGroupViewData _coGroupViewData) {
		super(_act, R.layout.cogroup_long_menu);
		// 60 + 15 = 75 dp.
		m_height = ITEM_HEIGHT_DP + (ITEM_HEIGHT_DP / 4);
		m_coGroupViewData = _coGroupViewData;
		m_viewInfo = (Button) m_view.findViewById(R.id.view_info);
		m_coGroupViewData = _coGroupViewData;
		
		View.OnClickListener _clser = new View.OnClickListener() {
			public void onClick(View v) {
				// The menu closes before the activity switch, so the dimmed background is restored
				// first.
				dismiss();
				if (v == m_viewInfo) {
					ActivitySwitcher.switchToCoGroupInfoActivity(m_act, m_coGroupViewData.getHashKey(), 2);
				}
			}

		};
		
		m_viewInfo.setOnClickListener(_clser);
	}
	
	/**
	 * 显示物理群组信息菜单
	 * 
	 * @param _act 		
	 * @param _coGruopSpType
	 * @param _coGroupViewData 
	 */
	public static void showPhysicalMenu(BaseActivity _act ,int _coGruopSpType, Object _coGroupViewData) {
		// The data object is cast here, so any object other than a CoGroupViewData throws a
		// ClassCastException.
		CoGroupMenu _menu = new CoGroupMenu(_act, _coGruopSpType, (CoGroupViewData)_coGroupViewData);
		_menu.show(_act.getCurrentView().getView(), _menu.getHeight());
	}

	/**
	 * 获取菜单高度
	 * 
	 * @return int	
	 */
	public int getHeight() {
		return m_height;
	}

}
