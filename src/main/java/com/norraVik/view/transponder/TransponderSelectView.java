/*
 * Picker for forwarding targets. The constructor builds one TransponderDataManager and four pages
 * (recent, group, contact and search) over its data sets, then registers each page's adapter and
 * the selected-members adapter back with the manager. attachActivity passes the activity to every
 * page, the selected adapter and the manager. onCreateView inflates the pages, shows page 0, and
 * wires the header, the search bar and the horizontal strip of selected members. Selection changes
 * go through the manager and then refresh the right header button. Results leave as messages: a
 * TranspondPM with code 18, filled from the stored setters and the manager, and a TextPM with code
 * 5.
 */
package com.norraVik.view.transponder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.TransponderSelectActivity;
import com.norraVik.adapter.transponder.SelectedMemberAdapter;
import com.norraVik.misc.Logger2;
import com.norraVik.objmgr.data.transponder.TransponderDataManager;
import com.norraVik.processPM.TextPM;
import com.norraVik.processPM.TranspondPM;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.SelectItemViewData;
import com.norraVik.widget.ContactListPage;
import com.norraVik.widget.GroupListPage;
import com.norraVik.widget.HorizontalListView;
import com.norraVik.widget.SearchListPage;
import com.norraVik.widget.bar.PageHeaderBar;
import com.norraVik.widget.bar.SearchBar;

/**
 * 转发选择界面
 */
public class TransponderSelectView extends BaseView {
	TransponderSelectActivity activity = null;

	private String fileName = null;
	private String sessionKey = null;

	/**
	 * Set together with imageUrl. Both go to the activity on a left-header click and into the
	 * forward message.
	 */
	private boolean flag = false;
	private String imageUrl = null;

	boolean isLoading = false;
	/**
	 * 0 is recent, 1 is group and 2 is contact; -1 means no page, so the next switchPage cannot
	 * return early.
	 */
	private int curPage = 0;
	private boolean isSearchMode = false;

	// 标题栏
	private PageHeaderBar titleBar = null;
	SearchBar searchBar = null;

	// 页面
	private ContactListPage recentPage = null;
	private ContactListPage contactPage = null;
	private GroupListPage groupPage = null;
	private SearchListPage selectedPage = null;

	// 其他
	private EditText searchInput = null; // 搜索框

	// 界面布局
	private RelativeLayout rootLayout = null; // 根布局
	private RelativeLayout mainRoot = null; // 与searchRoot 互斥
	private RelativeLayout searchRoot = null; // 用于显示搜索结果

	private HorizontalListView selectedMembersList = null;

	TransponderDataManager dataManager = null;
	private SelectedMemberAdapter selectedAdapter = null;

	public TransponderSelectView() {
		super();
		this.setLayoutResId(R.layout.transponder_select);

		// The manager and pages are built in the constructor, so each view owns its own manager
		// and the pages exist before attachActivity uses them.
		this.dataManager = new TransponderDataManager();
		recentPage = new ContactListPage(this, dataManager.getRecentData());
		groupPage = new GroupListPage(this, dataManager.getGroupData());
		contactPage = new ContactListPage(this, dataManager.getContactData());
		selectedPage = new SearchListPage(this, dataManager.getSearchData());

		selectedAdapter = new SelectedMemberAdapter(dataManager.getSelectedData());

		// With the adapters registered, the manager can refresh each list when its data changes.
		dataManager.setRecentAdapter(recentPage.getAdapter());
		dataManager.setGroupAdapter(groupPage.getAdapter());
		dataManager.setContactAdapter(contactPage.getAdapter());
		dataManager.setSearchAdapter(selectedPage.getAdapter());

		dataManager.setSelectedAdapter(selectedAdapter);

	}

	public static TransponderSelectView create(BaseActivity activity) {
		TransponderSelectView view = new TransponderSelectView();
		view.attachActivity(activity);
		return view;
	}

	@Override
	public void attachActivity(BaseActivity activity) {
		super.attachActivity(activity);
		this.activity = (TransponderSelectActivity) activity;

		recentPage.setActivity(this.activity); // 最近联系人
		groupPage.setActivity(this.activity);
		contactPage.setActivity(this.activity); // 全部联系人
		selectedPage.setActivity(this.activity); // 选择联系人页面

		selectedAdapter.setActivity(this.activity);
		dataManager.setActivity(this.activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Each page is inflated before switchPage, which adds a page's view to rootLayout.
		this.recentPage.initView(inflater);
		this.groupPage.initView(inflater);
		this.contactPage.initView(inflater);
		this.selectedPage.initView(inflater);

		this.mainRoot = (RelativeLayout) this.rootView.findViewById(R.id.layout_main_root1);
		this.searchRoot = (RelativeLayout) this.rootView.findViewById(R.id.layout_main_root2);
		this.rootLayout = (RelativeLayout) this.rootView.findViewById(R.id.layout_root);

		// Resetting to -1 gets switchPage(0) past its equality guard, e.g. when curPage is still 0
		// from an earlier inflation.
		curPage = -1;
		isSearchMode = false; // 默认显示
		switchPage(0);

		// 标题栏
		this.titleBar = new PageHeaderBar(rootView);
		this.titleBar.setLeftClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The left button sends the image through the activity first and then the selected
				// contacts.
				activity.sendImageByFlow(flag, imageUrl);
				activity.sendSelectContacts();
			}
		});
		// This background is overwritten at the end of onCreateView by updateConfirmButton, which
		// uses the selection count.
		this.titleBar.setRightBtnBackGroundRes(R.drawable.cc_btn_light_blue);
		this.titleBar.setRightBtnVisibility(true);
		this.titleBar.setRightClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The right button opens search mode; updateConfirmButton enables it only while
				// something is selected.
				setSearchMode(true);
			}
		});

		this.searchInput = (EditText) this.rootView.findViewById(R.id.searchbar);
		this.searchInput.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) { // 搜索页面不接受任何点击动作
			}
		});

		this.searchBar = new SearchBar(rootView);
		this.searchBar.setCancelClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setSearchMode(false);
			}
		});

		this.selectedMembersList = (HorizontalListView) this.rootView.findViewById(R.id.listview_selected_member_items);

		this.selectedMembersList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping a chip deselects it by key; items that are not SelectItemViewData are
				// ignored.
				Object item = selectedAdapter.getItem(position);
				if (item instanceof SelectItemViewData) {
					dataManager.removeSelected(((SelectItemViewData) item).getKey());
					dataManager.notifySelectedChanged();
					updateConfirmButton();
				}
			}
		});
		this.selectedMembersList.setAdapter(this.selectedAdapter);
		this.selectedAdapter.setListView(this.selectedMembersList);

		this.updateConfirmButton();
		return rootView;
	}

	@Override
	public void onPageShow() {
		super.onPageShow();
		// Refreshes whichever of pages 0–2 is current each time the view is shown.
		showCurrentPage(); // 刷新当前页面
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFlagAndImage(boolean flag, String imageUrl) {
		this.flag = flag;
		this.imageUrl = imageUrl;
	}

	@Override
	protected void registerMessageHandler() {
		this.registerHandler(0, new Runnable() {
			@Override
			public void run() {
				// 本view不需要处理
			}
		});
	}

	private void switchPage(int dst) {
		if (curPage == dst) {
			return;
		}
		curPage = dst;
		// The manager learns the new page before the views are swapped.
		dataManager.setCurPage(curPage);

		// The previous page's view is removed first; a value outside 0–2 leaves rootLayout empty.
		rootLayout.removeAllViews();
		switch (curPage) {
		case 0:
			rootLayout.addView(this.recentPage.getView());
			break;
		case 1:
			rootLayout.addView(this.groupPage.getView());
			break;
		case 2:
			rootLayout.addView(this.contactPage.getView());
			break;
		}
		this.showCurrentPage();
	}

	public void setSearchMode(boolean isSeachMode) {
		// Repeated calls with the same mode return early, so the manager and views are only
		// updated on a real change.
		if (this.isSearchMode == isSeachMode) {
			return;
		}
		this.isSearchMode = isSeachMode;
		this.dataManager.setSearchMode(isSeachMode); // 设置数据中的改动，以要求更新adapter数据

		if (this.isSearchMode == false) {
			this.searchRoot.setVisibility(View.GONE);
			this.mainRoot.setVisibility(View.VISIBLE);
			// Leaving search re-adds the page view. Example: curPage 2 becomes tmp 2, curPage -1,
			// then switchPage(2) adds the contact page again and calls its onShow.
			int tmp = this.curPage;
			this.curPage = -1;
			this.switchPage(tmp);
		} else {
			this.mainRoot.setVisibility(View.GONE);
			this.searchRoot.setVisibility(View.VISIBLE);
			// The search page is added to searchRoot only on the first entry; later entries reuse
			// it and only call onShow.
			boolean isOK = this.searchRoot.getChildCount() != 0;
			if (!isOK) {
				this.searchRoot.addView(selectedPage.getView());
			}
			selectedPage.onShow();
		}
	}

	private void showCurrentPage() {
		Logger2.debug("转发测试 ： tsView childViewOnShow curPage=" + curPage);
		switch (curPage) {
		case 0:
			recentPage.onShow();
			break;
		case 1:
			groupPage.onShow();
			break;
		case 2:
			contactPage.onShow();
			break;
		}
	}

	public void syncAdapter() {
		// Passes the current activity to the manager; this uses the activity set in
		// attachActivity.
		dataManager.syncAdapter(activity);
	}

	public void notifyBgTranspond() {
		// Built with code 18. Fields not given through the setters go in as null, and flag goes in
		// as false.
		TranspondPM msg = TranspondPM.create(18);
		msg.setHashKey(sessionKey);
		msg.setFileName(fileName);
		msg.setFlag(flag);
		msg.setImageUrl(imageUrl);
		// The manager adds its own data to the message before it is sent through the activity.
		this.dataManager.fillTranspondMsg(msg);
		this.activity.sendMessage(msg);

		Logger2.debug("转发测试 ： tsView, notifyBGTranspondMsg, hk=" + sessionKey + " fn=" + fileName + " flag=" + flag + " imageUrl=" + imageUrl + " size=" + msg.getSize());
	}

	public void sendStringMsg(String string) {
		// Built with code 5 and carrying the given text, sent through the activity.
		TextPM msg = TextPM.create(5);
		msg.setText(string);

		this.activity.sendMessage(msg);
	}

	private void updateConfirmButton() {
		// Example: with 0 selected items the right button is disabled and gets the enabled_false
		// background; with 1 or more it is enabled and light blue.
		boolean isOK = this.dataManager.getSelectedData().getCount() != 0;
		this.titleBar.setRightBtnEnabled(isOK);
		this.titleBar.setRightBtnBackGroundRes(isOK ? R.drawable.cc_btn_light_blue : R.drawable.cc_btn_lightblue_enabled_false);
	}

	public void onSelectionChanged(SelectItemViewData item) {
		// The item's own selected state decides whether its key is added or removed, and the
		// change is then passed to the manager and the header button.
		if (item.isSelected()) {
			this.dataManager.addSelected(item.getKey());
		} else {
			this.dataManager.removeSelected(item.getKey());
		}

		this.dataManager.notifySelectedChanged();
		this.updateConfirmButton();
	}

	public TransponderDataManager getDataManager() {
		return this.dataManager;
	}
}
