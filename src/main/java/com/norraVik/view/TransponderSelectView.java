/*
 * Drives the screen for choosing forward targets. Three member pages (two MemberListPage and one
 * MemberGroupPage) share a container, and a search overlay can replace them. Selection changes
 * reported to updateSelection go through TranspondSelectManager, which shares its adapter with the
 * horizontal strip of selected members. attachActivity hands the activity to every page, the
 * adapter and the manager, and onCreateView builds the page views before showing page 0. When the
 * user confirms, sendBackgroundTranspond builds a TranspondPM from the stored file name, hash key,
 * flag and image URL, lets the manager add the chosen targets and sends it through the activity.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.TransponderSelectActivity;
import com.norraVik.adapter.SelectedMemberAdapter;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.objmgr.select.TranspondSelectManager;
import com.norraVik.processPM.TranspondPM;
import com.norraVik.viewData.SelectableViewData;
import com.norraVik.widget.HorizontalListView;
import com.norraVik.widget.MemberGroupPage;
import com.norraVik.widget.MemberListPage;
import com.norraVik.widget.SearchResultPage;
import com.norraVik.widget.bar.PageHeaderBar;
import com.norraVik.widget.bar.SearchHeadBar;

/**
 * 选择转发对象 ， 发起转发
 */
public class TransponderSelectView extends BaseView {

	TransponderSelectActivity activity = null;
	private String fileName = null;
	private String hashKey = null;
	private boolean flag = false;
	private String imageUrl = null;

	boolean isVisible = false; // 可见
	private int currentPage = 0; // 页面1  页面2  页面3
	private boolean mainFlag = false; // 是否显示搜索结果页

	private PageHeaderBar titleBar = null; //标题栏
	SearchHeadBar searchBar = null; //搜索内容标题栏
	private MemberListPage firstPage = null; 
	private MemberListPage thirdPage = null;
	private MemberGroupPage secondPage = null; 
	private SearchResultPage overlayPage = null; // 搜索结果页
	private EditText searchEdit = null;
	private RelativeLayout pageContainer = null;
	private RelativeLayout normalLayout = null; 
	private RelativeLayout overlayLayout = null; 
	private HorizontalListView selectedMembersList = null; //选中项
	
	TranspondSelectManager dataManager = null; // 负责人员选择工作

	private SelectedMemberAdapter selectedAdapter = null; //选中项的适配器

	public TransponderSelectView()
	{
		this.setLayoutResId(R.layout.transponder_select);
		this.firstPage = new MemberListPage();
		this.secondPage = new MemberGroupPage();
		this.thirdPage = new MemberListPage();
		this.overlayPage = new SearchResultPage();
		this.selectedAdapter = new SelectedMemberAdapter();
		this.dataManager = new TranspondSelectManager();
		// The manager holds the same adapter that onCreateView later binds to the selected-members
		// strip.
		this.dataManager.setSelectedAdapter(selectedAdapter);
	}

	@Override
	public void attachActivity(BaseActivity activity)
	{
		super.attachActivity(activity);
		this.activity = (TransponderSelectActivity) activity;

		this.firstPage.setActivity(this.activity);
		this.secondPage.setActivity(this.activity);
		this.thirdPage.setActivity(this.activity);
		this.overlayPage.setActivity(this.activity);
		this.selectedAdapter.setActivity(this.activity);
		this.dataManager.setActivity(this.activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		// Page views are created before setCurrentPage, which adds firstPage.getView() to the
		// container.
		this.firstPage.createView(inflater);
		this.secondPage.createView(inflater);
		this.thirdPage.createView(inflater);
		this.overlayPage.createView(inflater);

		this.normalLayout = (RelativeLayout) this.rootView.findViewById(R.id.layout_main_root1);
		this.overlayLayout = (RelativeLayout) this.rootView.findViewById(R.id.layout_main_root2);
		this.pageContainer = (RelativeLayout) this.rootView.findViewById(R.id.layout_root);

		// Setting currentPage to -1 makes setCurrentPage(0) pass its inequality check, so page 0
		// is added and notified on each view creation, and search mode starts off.
		this.currentPage = -1;
		this.mainFlag = false;
		setCurrentPage(0);
		

		// 标题栏
		this.titleBar = new PageHeaderBar(this.rootView);
		this.titleBar.setLeftClickListener(new TransponderBackClickListener(this));
		this.titleBar.setRightBtnBackGroundRes(R.drawable.cc_btn_light_blue);
		this.titleBar.setRightBtnVisibility(true);
		this.titleBar.setRightClickListener(new TransponderSendClickListener(this));
		
		// 进入搜索页面
		this.searchEdit = ((EditText)this.rootView.findViewById(R.id.searchbar));
		this.searchEdit.setOnClickListener(new TransponderSearchClickListener(this));

		// 搜索页面标题栏
		this.searchBar = new SearchHeadBar(this.rootView);
		// 退出搜索状态
		this.searchBar.setCancelBtnOnClickListener(new TransponderCancelSearchClickListener(this));

		// 选中项
		this.selectedMembersList = ((HorizontalListView)this.rootView.findViewById(R.id.listview_selected_member_items));
		this.selectedMembersList.setOnItemClickListener(new TransponderSelectedItemClickListener(this));
		this.selectedMembersList.setAdapter(this.selectedAdapter);

		this.selectedAdapter.setListView(this.selectedMembersList);


		// Runs last because it needs titleBar; with nothing selected, the send button starts
		// disabled with the disabled background.
		updateSendButton();

		return this.rootView;
	}


	@Override
	public void onShow()
	{
		super.onShow();
		notifyPageShown(); // 通知展示子页面，刷新页面
	}


	@Override
	protected void registerMessageHandler()
	{
		registerHandler(0, new TransponderMsgHandler(this));
	}

	/**添加三个页面
	 * 将页面展示到Container内部
	 * @param page
	 */
	private void setCurrentPage(int page)
	{
		CCLog.d("转发测试 ： tsView setCurrentView curPage=" + this.currentPage + " newPage=" + page);
		// Nothing happens when the page is already current. A value outside 0 to 2 still clears
		// the container and tells the manager, but adds no page.
		if (this.currentPage != page)
		{
			this.currentPage = page;
			this.dataManager.setCurrentPage(this.currentPage);
			// Clearing first keeps at most one page in the container and detaches the old page
			// before another is added.
			this.pageContainer.removeAllViews(); // 全部去除
			switch (page)
			{
			case 0:
				this.pageContainer.addView(this.firstPage.getView());
				break;
			case 1:
				this.pageContainer.addView(this.secondPage.getView());
				break;
			case 2:
				this.pageContainer.addView(this.thirdPage.getView());
				break;
			}

			notifyPageShown();
		}
	}

	/**
	 * 搜索用
	 * @param main
	 */
	public void setMainView(boolean main)
	{
		CCLog.d("转发测试 ： tsView setCurrentMainView curFlag=" + this.mainFlag + " newFlag=" + main);
		if (this.mainFlag != main)
		{
			this.mainFlag = main;
			this.dataManager.setSearchMode(this.mainFlag);
			if (!this.mainFlag)// 显示正常页面
			{
				// 8 and 0 are View.GONE and View.VISIBLE.
				this.overlayLayout.setVisibility(8);
				this.normalLayout.setVisibility(0);

				int page = this.currentPage;

				// Resetting to -1 forces setCurrentPage to re-add the page that was showing before
				// the search and call its onShow again.
				this.currentPage = (-1);

				setCurrentPage(page);
			}
			else // 显示搜索结果页
			{
				this.normalLayout.setVisibility(8);
				this.overlayLayout.setVisibility(0);

				// The overlay page is added only on the first switch into search; later switches
				// reuse the child already there and just call onShow.
				int count = this.overlayLayout.getChildCount();
				boolean hasChild = count != 0;
				if (!hasChild)
				{
					this.overlayLayout.addView(this.overlayPage.getView());
				}

				this.overlayPage.onShow();
			}
		}
	}

	/**
	 * 通知 显示子页面
	 */
	private void notifyPageShown()
	{
		CCLog.d("转发测试 ： tsView childViewOnShow curPage=" + this.currentPage);
		// Only pages 0 to 2 are notified; any other value notifies none.
		switch (this.currentPage)
		{
		case 0:
			this.firstPage.onShow();
			break;
		case 1:
			this.secondPage.onShow();
			break;
		case 2:
			this.thirdPage.onShow();
			break;
		}
	}


	/**
	 * 通知后台发送转发
	 */
	public void sendBackgroundTranspond()
	{
		TranspondPM msg = TranspondPM.genProcessMsg(18);
		msg.setHashKey(this.hashKey);
		msg.setFileName(this.fileName);
		msg.setFlag(this.flag);
		msg.setImageUrl(this.imageUrl);
		
		// The manager fills in the targets after the file fields are set, and the log reports the
		// resulting size from msg.getSize().
		this.dataManager.fillTranspondMsg(msg);
		this.activity.sendProcessMsg(msg);
		
		
		CCLog.d("转发测试 ： tsView, notifyBGTranspondMsg, hk=" + this.hashKey +  " fn=" + this.fileName + " flag=" + this.flag + " imageUrl=" + this.imageUrl +" size=" + msg.getSize());
	}

	/**
	 * 更新发送按钮
	 */
	private void updateSendButton()
	{
		// The button is enabled only when at least one member is selected; for example,
		// deselecting the only selected member makes the list size 0 and disables it.
		boolean hasSelected = this.dataManager.getSelectedList().size() != 0;

		this.titleBar.setRightBtnEnabled(hasSelected);
		this.titleBar.setRightBtnBackGroundRes(hasSelected ? R.drawable.cc_btn_light_blue : R.drawable.cc_btn_lightblue_enabled_false);
	}

	/**
	 * 点击事件，处理所有选中项
	 */
	public void updateSelection(SelectableViewData itemData)
	{
		// The item's own selected state decides the direction: selected items are added by hash
		// key and others removed, then the manager refreshes and the send button follows.
		if (itemData.isSelected())
		{
			this.dataManager.addSelected(itemData.getHashKey());
		}
		else
		{
			this.dataManager.removeSelected(itemData.getHashKey());
		}

		this.dataManager.refreshSelected();

		updateSendButton();
	}

}
