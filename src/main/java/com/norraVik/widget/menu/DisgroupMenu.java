/*
 * Long-press menu for a discussion group with a single view-members button. A click closes the
 * menu and opens the group detail activity for the group's hash key. The height is 60 + 15 = 75
 * dp.
 */
package com.norraVik.widget.menu;

import android.view.View;
import android.widget.Button;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.viewData.DisGroupViewData;

/**
 * 临时组操作菜单
 */
public class DisgroupMenu extends CCPopupWindow {

	private final static int ITEM_HEIGHT_DP = 60;

	private DisGroupViewData m_object = null;
	private Button m_viewMember = null;
	private int m_height = 0;

	public DisgroupMenu(BaseActivity _act, DisGroupViewData _object) {
		super(_act, R.layout.disgroup_long_menu);
		m_height = ITEM_HEIGHT_DP + (ITEM_HEIGHT_DP / 4);
		m_viewMember = (Button) m_view.findViewById(R.id.view_mem);
		m_object = _object;
		View.OnClickListener _listener = new View.OnClickListener() {
			public void onClick(View v) {
				// Dismissing first restores the dimmed window before the new activity opens.
				dismiss();
				if (v == m_viewMember) {
					ActivitySwitcher.switchToDisGroupDetailActivity(m_act, m_object.getHashKey(), 2);
				}
			}

		};
		
		m_viewMember.setOnClickListener(_listener);
	}

	public static void showPhysicalMenu(BaseActivity _act , DisGroupViewData _object) {
		DisgroupMenu _menu = new DisgroupMenu(_act, _object);
		_menu.show(_act.getCurrentView().getView(), _menu.getHeight());
	}

	private int getHeight() {
		return m_height;
	}
}
