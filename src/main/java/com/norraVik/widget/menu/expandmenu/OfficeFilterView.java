/*
 * Hosts a filter panel with enterprise, state and application groups. initFilterPanel inflates the
 * layout and waits for the items container's pre-draw. onPreDraw cancels that draw and posts a
 * message to a handler. The handler removes the listener and builds the ExpandMenu once, restoring
 * any selection set earlier through setSelectedFilters. releaseFilterPanel releases the panel and
 * clears the reference.
 */
package com.norraVik.widget.menu.expandmenu;

import android.os.Handler;
import android.os.Message;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.HashList;
import com.norraVik.view.BaseView;

import java.util.LinkedList;

/**
 * 应用助手筛选面板
 *
 */
public class OfficeFilterView extends BaseView implements ViewTreeObserver.OnPreDrawListener {
	private LinearLayout itemsContainer;	// 筛选项（企业｜应用）的容器

	private Handler preDrawHandler = null;
	private ExpandMenu filterPanel = null;
	private HashList<Integer, LinkedList<Integer>> selectedFilters = null;   // 暂时保存的所选项（在initFilterPanel之前，selectedFilters保存着应当选中的项），在initFilterPanel中用于恢复UI状态

	public OfficeFilterView(){
		this.setLayoutResId(R.layout.office_assistant_filter_menu);
		this.preDrawHandler = null;
		this.filterPanel = null;
		this.selectedFilters = null;
	}

	public static OfficeFilterView create(BaseActivity activity){
		OfficeFilterView instance = new OfficeFilterView();
		instance.attachActivity(activity);
		return instance;
	}

	public void initFilterPanel(){
		this.createView();

		this.itemsContainer = (LinearLayout)rootView.findViewById(R.id.fl_items);
		// The Handler binds to the Looper of the thread calling initFilterPanel, so that thread
		// must have one. Building the panel in handleMessage keeps the work out of the draw pass.
		preDrawHandler = new Handler(new Handler.Callback(){
			@Override
			public boolean handleMessage(Message msg){
				// The listener is removed first so later draws post no more messages; the
				// filterPanel null check also stops a second build.
				itemsContainer.getViewTreeObserver().removeOnPreDrawListener(OfficeFilterView.this);

				if(filterPanel == null){
					ExpandMenu.MenuSizes menuSizes = new ExpandMenu.MenuSizes(
							R.dimen.oa_helper_margin_space,
							R.dimen.oa_helper_margin_space,
							R.dimen.oa_helper_margin_space,
							R.dimen.oa_helper_item_height);
					HashList<Integer, String> states = new HashList<Integer, String>();
					states.append(2, activity.getStringRes(R.string.already_processed));
					states.append(1, activity.getStringRes(R.string.pending));
					// 获取企业和应用，以生成筛选面板用于筛选
					filterPanel = ExpandMenu.getInstance(activity, itemsContainer, menuSizes)
							.addItem(0, 1, R.string.enterprise, activity.getMainApp().getEnterpriseData().getDayTextMap())
							.addItem(1, 2, R.string.state, states)
							.addItem(2, 2, R.string.application, activity.getMainApp().getMemberMgr().getApplicationNames())
							.setSelectedItems(selectedFilters)
							.initViews();
				}

				return false;
			}
		});
		itemsContainer.getViewTreeObserver().addOnPreDrawListener(this);
	}

	@Override
	public boolean onPreDraw(){
		int width = itemsContainer.getWidth();
		// Posting defers panel creation until after this pass. Returning false cancels the current
		// draw so it runs again.
		preDrawHandler.sendEmptyMessage(width);

		return false;
	}

	/**
	 * Takes effect only if called before the panel is built, since setSelectedItems reads it only
	 * at build time.
	 */
	public void setSelectedFilters(HashList<Integer, LinkedList<Integer>> oldFilters){
		this.selectedFilters = oldFilters;
	}

	public ExpandMenu getFilterPanel(){
		return this.filterPanel;
	}

	public void releaseFilterPanel(){
		if(this.filterPanel != null){
			this.filterPanel.release();
		}
		// Cleared so getFilterPanel returns null afterwards, and a later handler message would
		// build a new panel.
		this.filterPanel = null;
	}
}
