/*
 * Builds a three-page onboarding pager whose last page offers login and registration buttons. A
 * row of dot indicators is kept in step with the selected page, and a skip link routes the user
 * onward. onCreateView inflates the pages first, sizes the indicator array from them and only then
 * adds the dots, so the page list must be complete before addIndicators runs.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.GuidePageActivity;
import com.norraVik.adapter.GuidePageAdapter;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ServerUrls;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.objmgr.HistoryLoginUser;

import java.util.ArrayList;

public class GuidePageView extends BaseView
{
	private GuidePageActivity activity = null;
	private ViewGroup indicatorGroup;
	/**
	 * Scratch reference reused for each new dot in addIndicators; the dots themselves are kept in
	 * indicators.
	 */
	private ImageView indicatorTemp;
	private ArrayList<View> pageViews;
	private GuidePageAdapter pagerAdapter = null;
	/**
	 * One dot per page, in page order; sized in onCreateView from pageViews.
	 */
	private ImageView[] indicators;
	private ViewPager viewPager;

	public GuidePageView()
	{
		super();
		setLayoutResId(R.layout.guide_page);
	}

	public static GuidePageView create(BaseActivity pActivity)
	{
		GuidePageView view = new GuidePageView();
		view.attachActivity(pActivity);
		return view;
	}

	@Override
	public void attachActivity(BaseActivity pActivity)
	{
		if (this.activity != pActivity)
		{
			super.attachActivity(pActivity);
			this.activity = (GuidePageActivity) pActivity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		this.rootView = super.onCreateView(inflater, container, savedInstanceState);
		this.pageViews = new ArrayList<>();

		// Pages are added in display order; the pager and the indicator dots both follow this
		// list's indexes.
		this.pageViews.add(inflater.inflate(R.layout.guidepager_teampage, null));
		this.pageViews.add(inflater.inflate(R.layout.guidepager_contactspage, null));

		View cloudPage = inflater.inflate(R.layout.guidepager_cloudpage, null);
		((ImageView) cloudPage.findViewById(R.id.guidepager_login)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Logger2.verbose("testMessageChecking, GuidePageView, onLoginClick");
				// Login opens with empty credential strings.
				ActivitySwitcher.openLoginWithCredentials(GuidePageView.this.activity, 4, "", "");
			}
		});
		((ImageView) cloudPage.findViewById(R.id.guidepager_register)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				StatisticsHelper.recordEvent(10256, 0);
				Logger2.verbose("testMessageChecking, GuidePageView, onRegisterClick");
				ActivitySwitcher.openWebBrowser(GuidePageView.this.activity, ServerUrls.getRegisterUrl(GuidePageView.this.activity), GuidePageView.this.activity.getStringRes(R.string.duoyiyun_inc_reg), 14, true, false);
			}
		});
		this.pageViews.add(cloudPage);

		// Must follow the last page being added, since the array length comes from the page count;
		// with three pages it holds three dots.
		this.indicators = new ImageView[this.pageViews.size()];
		this.indicatorGroup = ((ViewGroup) this.rootView.findViewById(R.id.guide_pages_viewgroup));
		this.viewPager = ((ViewPager) this.rootView.findViewById(R.id.guide_pages));
		addIndicators();

		((TextView) this.rootView.findViewById(R.id.guide_page_skip)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				HistoryLoginUser historyUser = GuidePageView.this.activity.getMainApp().getHistoryUserData();
				// A saved user flagged by isNeedFGLogin goes straight to the main screen; a
				// missing user, or one without that flag, is sent to login and the skip is
				// recorded as a statistics event.
				if ((historyUser != null) && (historyUser.isNeedFGLogin()))
				{
					ActivitySwitcher.openMainDefault(GuidePageView.this.activity);
				}
				else
				{
					StatisticsHelper.recordEvent(10257, 0);
					ActivitySwitcher.openLoginWithCredentials(GuidePageView.this.activity, 4, "", "");
				}
			}
		});
		this.pagerAdapter = new GuidePageAdapter(this.activity, this.pageViews);
		this.viewPager.setAdapter(this.pagerAdapter);
		this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrollStateChanged(int state) {}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageSelected(int position)
			{
				// Marks the selected dot focused and every other dot plain; selecting page 2 of 3
				// leaves dots 0 and 1 plain and dot 2 focused.
				for (int i = 0; i < GuidePageView.this.indicators.length; i++)
				{
					GuidePageView.this.indicators[position].setBackgroundResource(R.drawable.guidepager_indicator_focused);
					if (position != i)
					{
						GuidePageView.this.indicators[i].setBackgroundResource(R.drawable.guidepager_indicator);
					}
				}
			}
		});
		return this.rootView;
	}

	private void addIndicators()
	{
		for (int i = 0; i < this.pageViews.size(); i++)
		{
			this.indicatorTemp = new ImageView(this.activity);
			// -2 is LayoutParams.WRAP_CONTENT for width and height; the left and right margins of
			// 5 are pixels that space the dots apart.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
			layoutParams.setMargins(5, 0, 5, 0);
			this.indicatorTemp.setLayoutParams(layoutParams);
			this.indicators[i] = this.indicatorTemp;
			// Only the first dot starts focused, matching the pager's initial page 0.
			if (i == 0)
			{
				this.indicators[i].setBackgroundResource(R.drawable.guidepager_indicator_focused);
			}
			else
			{
				this.indicators[i].setBackgroundResource(R.drawable.guidepager_indicator);
			}
			this.indicatorGroup.addView(this.indicators[i]);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}
}
