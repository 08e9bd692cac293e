/*
 * Shows a popup with a single view-info button for a normal group. Any tap on the popup closes it;
 * the view-info button then opens the group info screen for the group's hash key. showPhysicalMenu
 * builds the menu and shows it anchored to the activity's current view, using the stored height.
 */
package com.norraVik.widget;

import android.view.View;
import android.widget.Button;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.viewData.NormalGroupViewData;
import com.norraVik.widget.menu.CCPopupWindow;

public class NormalGroupMenu extends CCPopupWindow
{

	private NormalGroupViewData m_object = null;
	private Button m_viewInfo = null;

	public NormalGroupMenu(BaseActivity _act, NormalGroupViewData object)
	{
		super(_act, R.layout.normalgroup_long_menu);

		// Fixed height value that showPhysicalMenu passes to CCPopupWindow.show.
		m_height = 75;

		m_viewInfo = (Button)m_view.findViewById(R.id.view_info);

		m_object = object;

		View.OnClickListener listener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The popup closes on every click, before the code checks which button was hit.
				dismiss();

				if (v == m_viewInfo)
				{
					ActivitySwitcher.switchToNorGroupInfoActivity(m_act, m_object.getHashKey(), 2);
				}
			}
		};

		m_viewInfo.setOnClickListener(listener);
	}

	public static void showPhysicalMenu(BaseActivity _act, NormalGroupViewData object)
	{
		NormalGroupMenu ngMenu = new NormalGroupMenu(_act, object);
		ngMenu.show(_act.getCurrentView().getView(), ngMenu.getHeight());
	}

	private int getHeight()
	{
		return m_height;
	}

	private int m_height = 0;
	private static final int ITEM_HEIGHT_DP = 60;
}
