/*
 * Drives the main screen's four-tab bottom bar: tab selection, two unread-count badges, an update
 * marker and a per-tab dot. As in the CRM bar, each container gets a shared click handler that
 * maps the view id to an index, notifies the listener and then selects the tab through TabBarBase;
 * here the selected index is also recorded so callers can read it back. Text and icons come from
 * the layout, so only the view pairs are handed to TabBarBase.
 */
package com.norraVik.widget.bar;

import android.graphics.Color;
import android.support.annotation.IntRange;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.widget.IntValueCallback;

/**
 * 底部切换tab
 */
public class MainTabBar extends TabBarBase
{
	private RelativeLayout[] tabContainers;

	// 显示未读消息/app消息数目的标签
	private TextView appBadge;
	private TextView recentBadge;

	// 更新提示的标签；每个tab右上角的点
	private ImageView   updateLabel;
	private ImageView[] newLabels;
	// 切换tab的监听
	private IntValueCallback tabListener = null;
	private int              selectedIndex = 0;

	public MainTabBar(View root)
	{
		View.OnClickListener tabClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Ids outside the four tab containers leave index at 0.
				int index = 0;
				switch (v.getId())
				{
				case R.id.rlRecently:
					index = 0;
					break;
				case R.id.rlContact:
					index = 1;
					break;
				case R.id.rlApp:
					index = 2;
					break;
				case R.id.rlMy:
					index = 3;
					break;
				}
				// Notified before the visuals change; with no listener, clicks only move the
				// highlight.
				if (tabListener != null)
				{
					tabListener.onValue(index);
				}
				selectTab(index);
			}
		};

		// 底部tab文本、对应位置的图标
		tabContainers = new RelativeLayout[4];
		tabContainers[0] = (RelativeLayout) root.findViewById(R.id.rlRecently);
		tabContainers[1] = (RelativeLayout) root.findViewById(R.id.rlContact);
		tabContainers[2] = (RelativeLayout) root.findViewById(R.id.rlApp);
		tabContainers[3] = (RelativeLayout) root.findViewById(R.id.rlMy);
		// 设置监听
		for (RelativeLayout tab : tabContainers)
		{
			tab.setOnClickListener(tabClickListener);
		}

		// 各位置的未读消息数目
		appBadge = (TextView) root.findViewById(R.id.total_not_read_num_of_app);
		recentBadge = (TextView) root.findViewById(R.id.total_not_read_num_of_recently);

		// 更新提示
		updateLabel = (ImageView) root.findViewById(R.id.main_foot_update_label);

		// Indexed like tabContainers, so setNewLabelVisible(true, 2) shows the dot on the rlApp
		// tab.
		newLabels = new ImageView[4];
		newLabels[0] = (ImageView) root.findViewById(R.id.newLabelRecentIv);
		newLabels[1] = (ImageView) root.findViewById(R.id.newLabelContactIv);
		newLabels[2] = (ImageView) root.findViewById(R.id.newLabelAppIv);
		newLabels[3] = (ImageView) root.findViewById(R.id.newLabelMyIv);

		// normal
		TextView[] normal = new TextView[4];
		normal[0] = (TextView) root.findViewById(R.id.tvRecentlyNormal);
		normal[1] = (TextView) root.findViewById(R.id.tvContactNormal);
		normal[2] = (TextView) root.findViewById(R.id.tvAppNormal);
		normal[3] = (TextView) root.findViewById(R.id.tvMyNormal);

		// pressed
		TextView[] pressd = new TextView[4];
		pressd[0] = (TextView) root.findViewById(R.id.tvRecentlyPressed);
		pressd[1] = (TextView) root.findViewById(R.id.tvContactPressed);
		pressd[2] = (TextView) root.findViewById(R.id.tvAppPressed);
		pressd[3] = (TextView) root.findViewById(R.id.tvMyPressed);

		// Stores the pairs first; selectTab below reads them and needs both arrays set.
		setViews(normal, pressd);

		selectTab(selectedIndex);
	}

	@Override
	public void selectTab(int index)
	{
		// Fades first, then remembers the index; blendTabs during a drag leaves selectedIndex
		// unchanged, only a call to selectTab updates it.
		super.selectTab(index);
		selectedIndex = index;
	}

	public int getSelectedIndex()
	{
		return selectedIndex;
	}

	@Override
	protected int colorFor(final int alpha, boolean pressed)
	{
		return pressed ?
				Color.argb(alpha, 13, 144, 255) :
				Color.argb(alpha, 83, 83, 83);
	}

	public void setTabListener(IntValueCallback listener)
	{
		tabListener = listener;
	}

	////////////////////////////////////////////////////////////////////////////
	//  显示以及隐藏更新提示
	////////////////////////////////////////////////////////////////////////////

	public void setUpdateLabelVisible(boolean b)
	{
		// GONE rather than INVISIBLE, so the hidden marker takes no layout space.
		if (b)
		{
			updateLabel.setVisibility(View.VISIBLE);
		}
		else
		{
			updateLabel.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the container itself so callers can anchor to it; an index outside 0 to 3 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public View getTabView(@IntRange(from = 0, to = 3) int index)
	{
		return tabContainers[index];
	}

	public void setContactLabelVisible(boolean b)
	{
		// 联系人tab的改动提示
		newLabels[1].setVisibility(b ? View.VISIBLE : View.GONE);
	}

	public void setNewLabelVisible(boolean b, @IntRange(from = 0, to = 3) int index)
	{
		newLabels[index].setVisibility(b ? View.VISIBLE : View.GONE);
	}

	public void setAppBadgeCount(int count)
	{
		// Counts above 99 are capped in the text, e.g. 150 gives "99+" and 7 gives "7". Zero or a
		// negative count still sets the text but hides the badge with INVISIBLE, which keeps its
		// layout space.
		String num = (count > 99) ? "99+" : ("" + count);
		appBadge.setText(num);
		appBadge.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Reports View.VISIBLE or View.INVISIBLE as last set by setAppBadgeCount, letting callers
	 * check whether the badge shows.
	 */
	public int getAppBadgeVisibility()
	{
		return appBadge.getVisibility();
	}

	public void setRecentBadgeCount(int count)
	{
		// Same capping and hiding rules as setAppBadgeCount, applied to recentBadge.
		String num = (count > 99) ? "99+" : ("" + count);
		recentBadge.setText(num);
		recentBadge.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
	}
}
