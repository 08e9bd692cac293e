package com.norraVik.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zallarix.iminc.R;
import com.norraVik.misc.Logger2;

import java.util.LinkedList;
import java.util.List;

/**
 * A ViewPager with a strip of tabs and a sliding indicator line. There is one tab per adapter
 * page, and the strip is shown only when there is more than one page.
 */
public class TabViewPager extends RelativeLayout implements View.OnClickListener{

	private PageSelectedListener pageSelectedCallback = null;
	/**
	 * Stays -1 until an adapter with pages is set. getCurrentItem returns this value, not the
	 * pager's own index.
	 */
	private int currentIndex = -1;
	private List<NotReadView> tabViews = null;
    private ImageView animeLine = null;
    private ViewPager viewPager = null;
	private LinearLayout lineLayout = null;
	private LinearLayout tabsLayout = null;
	private TabIndicator lineIndicator = null;
    private int tabBarColor;
	private int selectedTextColor;
	private int normalTextColor;
	private int tabTextSize;
    private int lineColor;
    private int indicatorHeight;


	public TabViewPager(Context context){
		this(context, null);
	}

	public TabViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = LayoutInflater.from(context);
		View contentView = inflater.inflate(R.layout.tab_viewpager_layout, this);
		this.viewPager = (ViewPager) contentView.findViewById(R.id.view_pager);
        this.animeLine = (ImageView) contentView.findViewById(R.id.iv_tab_anime_line);
        this.tabsLayout = (LinearLayout) contentView.findViewById(R.id.layout_tabs);
        this.lineLayout = (LinearLayout) contentView.findViewById(R.id.layout_line);

        TypedArray atArray = context.obtainStyledAttributes(attrs,
                com.zallarix.iminc.AppAttrs.StyleableAttrs.TabViewPager, defStyle, 0);
        parseAttributes(context, atArray);
        atArray.recycle();
		initTabs();
		initPageListener();
	}

    private void parseAttributes(Context context, TypedArray atArray) {
		// Attribute 0 is the tab bar height in pixels; it falls back to the dimension resource.
		this.indicatorHeight = atArray.getDimensionPixelSize(0, (int)context.getResources().getDimension(R.dimen.tag_view_pager_tag_height));
		this.tabTextSize = atArray.getColor(1, 15);
        this.normalTextColor = atArray.getColor(4, context.getResources().getColor(R.color.tab_text_color_not_select));
		this.selectedTextColor = atArray.getColor(5, context.getResources().getColor(R.color.tab_text_color_selected));
        this.tabBarColor = atArray.getColor(6, context.getResources().getColor(R.color.tag_tab_background));
        this.lineColor = atArray.getColor(3, context.getResources().getColor(R.color.white));
        int lineBgColor = atArray.getColor(2, context.getResources().getColor(R.color.tag_tab_background));

		Logger2.trace("mirror_zh", "TabViewPager:parseTypeArray:87:mTabTextSize=" + this.tabTextSize);

		LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, this.indicatorHeight);
		this.tabsLayout.setLayoutParams(rl);
		this.tabsLayout.setBackgroundColor(this.tabBarColor);

        this.animeLine.setBackgroundColor(this.lineColor);
        this.lineLayout.setBackgroundColor(lineBgColor);
    }

    private void initTabs(){
		this.tabViews = new LinkedList<NotReadView>();
		this.tabsLayout.setVisibility(View.GONE);
		this.lineIndicator = new TabIndicator();
		this.lineIndicator.resetLineWidth();
	}

	private void initPageListener() {
		this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				lineIndicator.moveLine(position, positionOffset);
			}

			@Override
			public void onPageSelected(int position) {
				Logger2.verbose("debugTest", "TabViewPager, onPageSelected, " + currentIndex + " -> " + position);
				// Only a real change recolours tabs and notifies the listener; reselecting the
				// same page does nothing.
				if(position != currentIndex){
					performTabChanged(currentIndex, position);
					currentIndex = position;
					if(pageSelectedCallback != null) {
						pageSelectedCallback.onPageSelected(currentIndex);
					}
				}
			}
		});
	}

	public void setOnPageSelectedInterface(PageSelectedListener onCallback){
		pageSelectedCallback = onCallback;
	}
	
	public void setAdapter(PagerAdapter adapter){
		this.viewPager.setAdapter(adapter);
		// Rebuilds the tabs for the new adapter. Titles must be supplied afterwards through
		// setTabTitles.
		setTabTitles(null);
	}
	
	public int getCurrentItem(){
		return currentIndex;
	}

    public void hideTabs() {
        this.tabsLayout.setVisibility(View.GONE);
        this.animeLine.setVisibility(View.GONE);
    }
	
	public void setTabTitles(List<String> titles){
		PagerAdapter adapter = this.viewPager.getAdapter();
		int pagerCount = adapter == null ? 0 : adapter.getCount();

		// Tabs are rebuilt only when the page count changes. With the same count the existing tab
		// views stay and only their text is updated.
		if(this.tabViews.size() != pagerCount){
			boolean needTab = pagerCount > 1;
			this.tabsLayout.setVisibility(needTab ? View.VISIBLE : View.GONE); 
			for (View oldView: tabViews) {
                this.tabsLayout.removeView(oldView);
            }
			this.tabViews.clear();
			
			for(int i=0; i<pagerCount; ++i){
				NotReadView ntv = new NotReadView(getContext());
				ntv.setTextSize(this.tabTextSize);
				ntv.setTextColorByColorRes(this.normalTextColor);
				ntv.setOnClickListener(this);
				LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
				this.tabsLayout.addView(ntv, rl);
				this.tabViews.add(ntv);
			}

			this.lineIndicator.resetLineWidth();

			// 改变了adapter,将当前item切换到第一个
			if(adapter != null){
				// Selection is forced to page 0 after a rebuild. A pager already on page 0 fires
				// no onPageSelected, so the tab is recoloured directly.
				if(this.viewPager.getCurrentItem() == 0)
					performTabChanged(-1, 0);
				else
					setCurrentItem(0);
                this.currentIndex = 0;
			}
		}
		
		// Titles are applied only if their count equals the tab count exactly; otherwise they are
		// ignored.
		if(titles != null && titles.size() == this.tabViews.size()){
			for(int i=0; i<titles.size(); ++i) {
                this.tabViews.get(i).setText(titles.get(i));
            }
		}
	}
	
	public void setCurrentItem(int index){
		setCurrentItemSmooth(index, true);
	}
	
	public void setCurrentItemSmooth(int index, boolean animate){
		this.viewPager.setCurrentItem(index, animate);
	}

	public void setTabNotReadNum(int index, int num){
		// index must be in [0, tab count), or List.get throws.
		NotReadView ntv = this.tabViews.get(index); 
		if(ntv != null){
			ntv.setNotReadNum(num);
		}
	}
	
	private void performTabChanged(int oldPos, int newPos){
		Logger2.wtf("crm~", "TabViewPager,performTabChanged, " + oldPos + " , " + newPos);
		if(oldPos >= 0 && oldPos < this.tabViews.size()){
			this.tabViews.get(oldPos).setTextColorByColorRes(this.normalTextColor);
		}
		if(newPos >= 0 && newPos < this.tabViews.size()){
			this.tabViews.get(newPos).setTextColorByColorRes(this.selectedTextColor);
		}
        this.animeLine.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Only tab views are registered with this listener, so indexOf maps the clicked tab to its
		// page.
		int pos = this.tabViews.indexOf(v);
		if(pos >= 0 && pos < this.tabViews.size()){
			setCurrentItem(pos);
		}
	}
	
	private class TabIndicator{
		private int lineWidth = 0;
		
		void resetLineWidth(){
			int pagerCount = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
			if(pagerCount <= 0)
				pagerCount = 1; // 避免除0
			
			// 设置分隔条的宽度
			DisplayMetrics dm = new DisplayMetrics();
			((Activity)getContext()).getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
			LinearLayout.LayoutParams rl = (LinearLayout.LayoutParams) animeLine.getLayoutParams();
			// Line width is the screen width divided by the page count; for example, 1080 px over
			// 3 pages gives 360 px. The context must be an Activity to read the display metrics.
			this.lineWidth = dm.widthPixels / pagerCount;
			rl.width = this.lineWidth;
			rl.leftMargin = 0;
			animeLine.setLayoutParams(rl);
		}
		
		void moveLine(int position, float offset){
			// Before any selection currentIndex is -1, which is treated as page 0.
			int idx = currentIndex < 0 ? 0 : currentIndex;
			LinearLayout.LayoutParams rl = (LinearLayout.LayoutParams) animeLine.getLayoutParams();
			// Scrolling from the selected page moves the line right by offset × width. Otherwise
			// position is the page to its left and the line moves left by (1 − offset) × width.
			// With width 360, selected 1, position 0 and offset 0.25: −270 + 360 = 90.
			float shiftX = position==idx ? offset * this.lineWidth : -(this.lineWidth - (offset * this.lineWidth));
			rl.leftMargin = (int)(shiftX + idx * this.lineWidth);
			animeLine.setLayoutParams(rl);
		}
	}

	/**
	 * Called only when the selected index differs from the previous one.
	 */
	public static interface PageSelectedListener{
		void onPageSelected(int position);
	}
}
