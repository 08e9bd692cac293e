/*
 * Builds the four-tab bottom bar of the CRM screen from an inflated root view, where each tab is a
 * container holding an overlaid normal and pressed TextView pair. The constructor looks up the
 * views, sets the text and top icon on both layers, hands the pairs to TabBarBase and shows tab 0
 * as selected. A tap maps the container id to a tab index, reports it to the listener, then
 * cross-fades the layers through TabBarBase.selectTab using the colours from colorFor.
 */
package com.norraVik.widget.bar;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.view.crm.CRMMainView;
import com.norraVik.widget.IntValueCallback;

public class CrmTabBar extends TabBarBase
{
	/**
	 * Clickable containers in tab order 0 to 3; a container's position here is the index passed to
	 * the listener and to selectTab.
	 */
	private RelativeLayout[] tabContainers;
	private IntValueCallback tabListener   = null;
	private int              selectedIndex = 0;

	public CrmTabBar(View root)
	{
		View.OnClickListener tabClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Any id not matched below keeps index 0, so an unexpected view selects the first
				// tab.
				int index = 0;
				switch (v.getId())
				{
				case R.id.rlFirst:
					index = 0;
					break;
				case R.id.rlSecond:
					index = 1;
					break;
				case R.id.rlThird:
					index = 2;
					break;
				case R.id.rlFourth:
					index = 3;
					break;
				}
				// The listener is told before the visuals change and is optional; with none set
				// the tab still switches.
				if (tabListener != null)
				{
					tabListener.onValue(index);
				}
				selectTab(index);
			}
		};

		// 底部tab文字图标
		tabContainers = new RelativeLayout[4];
		tabContainers[0] = (RelativeLayout) root.findViewById(R.id.rlFirst);
		tabContainers[1] = (RelativeLayout) root.findViewById(R.id.rlSecond);
		tabContainers[2] = (RelativeLayout) root.findViewById(R.id.rlThird);
		tabContainers[3] = (RelativeLayout) root.findViewById(R.id.rlFourth);
		// 设置监听
		for (RelativeLayout tab : tabContainers)
		{
			// One shared listener serves all four containers; the switch on v.getId() tells them
			// apart.
			tab.setOnClickListener(tabClickListener);
		}

		// normal
		TextView[] normal = new TextView[4];
		normal[0] = (TextView) root.findViewById(R.id.tvFirstNormal);
		normal[1] = (TextView) root.findViewById(R.id.tvSecondNormal);
		normal[2] = (TextView) root.findViewById(R.id.tvThirdNormal);
		normal[3] = (TextView) root.findViewById(R.id.tvFourthNormal);

		// pressed
		TextView[] pressd = new TextView[4];
		pressd[0] = (TextView) root.findViewById(R.id.tvFirstPressed);
		pressd[1] = (TextView) root.findViewById(R.id.tvSecondPressed);
		pressd[2] = (TextView) root.findViewById(R.id.tvThirdPressed);
		pressd[3] = (TextView) root.findViewById(R.id.tvFourthPressed);

		// Must run before selectTab below, because selectTab fades the top compound drawable of
		// every view and those drawables are only set here.
		applyTabIcons(root.getContext(), normal, pressd);
		setViews(normal, pressd);

		selectTab(selectedIndex);
	}

	// 动态，客户，商机，统计
	private void applyTabIcons(Context c, TextView[] normal, TextView[] pressed)
	{
		// 动态
		normal[CRMMainView.dynamicTab].setText(R.string.dynamic);
		// Both arrays are indexed by the CRMMainView tab constants, so those constants must lie
		// within 0 to 3 and match the container order above. The drawable goes in the top slot,
		// the one TabBarBase reads with getCompoundDrawables()[1].
		normal[CRMMainView.dynamicTab]
				.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(c, R.drawable.tab_dynamic_pressed), null, null);
		pressed[CRMMainView.dynamicTab].setText(R.string.dynamic);
		pressed[CRMMainView.dynamicTab].setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(c, R.drawable.tab_dynamic_normal),
				null, null);

		// 客户
		normal[CRMMainView.customTab].setText(R.string.custom);
		normal[CRMMainView.customTab]
				.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(c, R.drawable.tab_client_pressed), null, null);
		pressed[CRMMainView.customTab].setText(R.string.custom);
		pressed[CRMMainView.customTab].setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(c, R.drawable.tab_client_normal), null,
				null);

		// 商机
		normal[CRMMainView.businessTab].setText(R.string.business);
		normal[CRMMainView.businessTab].setCompoundDrawablesWithIntrinsicBounds(null,
				ContextCompat.getDrawable(c, R.drawable.tab_business_pressed), null, null);
		pressed[CRMMainView.businessTab].setText(R.string.business);
		pressed[CRMMainView.businessTab].setCompoundDrawablesWithIntrinsicBounds(null,
				ContextCompat.getDrawable(c, R.drawable.tab_business_normal), null, null);

		// 统计
		normal[CRMMainView.statisticsTab].setText(R.string.statistics);
		normal[CRMMainView.statisticsTab].setCompoundDrawablesWithIntrinsicBounds(null,
				ContextCompat.getDrawable(c, R.drawable.tab_statistics_pressed), null, null);
		pressed[CRMMainView.statisticsTab].setText(R.string.statistics);
		pressed[CRMMainView.statisticsTab].setCompoundDrawablesWithIntrinsicBounds(null,
				ContextCompat.getDrawable(c, R.drawable.tab_statistics_normal), null, null);
	}

	/**
	 * Replaces any previous listener; passing null stops notifications but clicks still switch
	 * tabs.
	 */
	public void setTabListener(IntValueCallback listener)
	{
		tabListener = listener;
	}

	@Override
	protected int colorFor(int alpha, boolean pressed)
	{
		// The alpha comes from TabBarBase, for example 255 for a fully shown layer and 0 for a
		// hidden one; the RGB parts stay fixed, (13,144,255) for the pressed layer and grey
		// (83,83,83) for the normal one.
		return pressed ?
				Color.argb(alpha, 13, 144, 255) :
				Color.argb(alpha, 83, 83, 83);
	}

}
