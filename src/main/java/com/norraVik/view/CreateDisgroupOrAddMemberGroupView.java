/*
 * Backs the member picker used to create a discussion group or to add members by group. The
 * activity's group type, 1, 2 or 3, picks the header title, the list manager that feeds the
 * MemberGroupAdapter, and the contacts request onRefresh sends. Selection state lives in the app's
 * select member manager, which is given the selected-members strip and the done button. Replies
 * come through the handler registered for event code 13.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.CreateDisgroupOrAddMemberGroupActivity;
import com.norraVik.adapter.member.MemberGroupAdapter;
import com.norraVik.adapter.member.SelectedMemberAdapter;
import com.norraVik.objmgr.manager.MemberListHolder;
import com.norraVik.objmgr.manager.MemberManager;
import com.norraVik.objmgr.manager.group.GroupInfoHolder;
import com.norraVik.processPM.ContactsPM;
import com.norraVik.widget.HorizontalListView;
import com.norraVik.widget.SearchHead;
import com.norraVik.widget.bar.PageHeadBar;

public class CreateDisgroupOrAddMemberGroupView extends BaseView {
	CreateDisgroupOrAddMemberGroupActivity activity = null;
	
	private PageHeadBar headBar = null;
	private ListView contactList = null;
	private MemberListHolder contactStore = null;
	private SearchHead searchHeader = null;
	MemberGroupAdapter memberAdapter = null;
	private GroupInfoHolder groupStore = null;	
	private Button doneButton = null;
	private HorizontalListView selectedList = null;
	
	MemberManager selectManager = null;
	private SelectedMemberAdapter selectedAdapter = null;
	
	public CreateDisgroupOrAddMemberGroupView() {
		setLayoutResId(R.layout.create_disgroup_or_add_member_group);
	}
	
	//创建CreateDisgroupView对象
	public static CreateDisgroupOrAddMemberGroupView create(CreateDisgroupOrAddMemberGroupActivity activity) {
		// Returns a view with no activity attached, so the caller must call attachActivity before
		// onCreateView, which reads activity and the adapters built there.
		return new CreateDisgroupOrAddMemberGroupView();
	}
	
	//绑定activity
	@Override
	public void attachActivity(BaseActivity activity) {
		super.attachActivity(activity);
		
		this.activity = (CreateDisgroupOrAddMemberGroupActivity)activity;
		
		//初始化selectManager
		selectManager = this.activity.getMainApp().getSelectMemberManager();
		selectManager.bindActivity(this.activity);
		
		memberAdapter = new MemberGroupAdapter(this.activity, this.activity.getGroupType());
		selectedAdapter = new SelectedMemberAdapter(this.activity);
		
		groupStore = selectManager.getGroupInfoHolder();
		groupStore.bindActivity(this.activity);
	}

	//创建创建讨论组主界面
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container,
				savedInstanceState);
		
		headBar = (PageHeadBar) rootView.findViewById(R.id.page_head_bar);

		doneButton = (Button) rootView.findViewById(R.id.btn_done);
		contactList = (ListView) rootView.findViewById(R.id.lv_friend_sp);
		
		// 创建查询界面
		searchHeader = new SearchHead(inflater);
		searchHeader.setHint(activity.getStringRes(R.string.search_linkman));
		// The search header is added before bindAdapters calls setAdapter, matching the ListView
		// rule that header views come before the adapter.
		contactList.addHeaderView(searchHeader.getView());
		
		selectedList = (HorizontalListView)rootView.findViewById(R.id.listview_selected_member_items);		
		
		//绑定adapter
		bindAdapters();
		
		// 监听器设置
		bindListeners();
		
		return rootView;
	}
	
	//更新头栏标题
	private void updateTitle() {
		if (headBar != null) {
			String title = "";
			// An unknown group type leaves the title empty.
			switch (activity.getGroupType()) {
			case 1:
				title = activity.getStringRes(R.string.cogroup);
				break;
			case 2:
				title = activity.getStringRes(R.string.discuss_group);
				break;
			case 3:
				title = activity.getStringRes(R.string.department_group);
				break;
			}	
			headBar.setTitle(title);
		}
	}

	//刷新联系人列表信息到界面
	@Override
	public void onRefresh() {
		super.onRefresh();
		
		updateTitle();
		
		// Types 1 and 3 send codes 12 and 1 only while their list manager is empty, so a filled
		// list is not reloaded; type 2 sends code 13 on every refresh.
		switch (this.activity.getGroupType()) {
		case 1:
			if(activity.getMainApp().getCoGroupListManager().getCount() <= 0) {
				//获取联系人请求
				ContactsPM request = ContactsPM.create(12);
				activity.sendMessage(request);
			}
			break;
		case 2: {
			ContactsPM request = ContactsPM.create(13);
			activity.sendMessage(request);
			break;
		}
		case 3:
			if(activity.getMainApp().getDepartmentListManager().getCount() <= 0) {
				//获取联系人请求
				ContactsPM request = ContactsPM.create(1);
				activity.sendMessage(request);
			}
			break;
		}
		
		// The done button state is refreshed on every refresh, after any request has been sent.
		selectManager.refreshDoneButton(doneButton);
	}

	/**
	 * selectedAdapter goes to both the strip and the select manager, and memberAdapter goes to
	 * both the contact list and the list manager for the current type, so manager updates reach
	 * the lists on screen; an unknown type binds no list manager.
	 */
	private void bindAdapters() {
		//设置已选择成员列表适配器
		selectedList.setAdapter(selectedAdapter);
		selectManager.setSelectedAdapter(selectedAdapter);
		
		//设置联系人列表适配器
		selectManager.setSelectedListView(selectedList);
		contactList.setAdapter(memberAdapter);
		
		switch (activity.getGroupType()) {
		case 1:
			activity.getMainApp().getCoGroupListManager().setAdapter(memberAdapter);
			break;
		case 2:
			activity.getMainApp().getDisGroupListManager().setAdapter(memberAdapter);
			break;
		case 3:
			activity.getMainApp().getDepartmentListManager().setAdapter(memberAdapter);
			break;
		}
		
	}
	
	private void bindListeners() {
		// 点击标题栏返回
		headBar.setLeftBtnOnClickListener(new CreateDisgroupBackListener(this));
		searchHeader.setOnClickListener(new CreateDisgroupSearchListener(this));
		
		// 完成按钮
		doneButton.setOnClickListener(new CreateDisgroupDoneListener(this));
		contactList.setOnItemClickListener(new CreateDisgroupItemClickListener(this));	
		// The select manager also gets the strip and the done button so it can attach its own
		// listeners to them.
		selectManager.bindSelectedListener(selectedList, doneButton);
	}

	//注册事件处理
	@Override
	protected void initEvents() {
		registerHandler(13, new CreateDisgroupResultHandler(this));
	}
}
