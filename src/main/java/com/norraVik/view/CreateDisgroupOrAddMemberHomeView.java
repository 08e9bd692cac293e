/*
 * Builds the home page for starting a group or adding members. It shows three group-type rows, a
 * friend list, a horizontal strip of selected members, a done button and a search field. Selection
 * state is kept in the MemberManager taken from the app object, and the selected strip and done
 * button are handed to it. Call attachActivity first (create does this), because onCreateView and
 * its helpers read the activity and manager it sets. Each show sends UI command 11 and redraws the
 * done button, and message 13 is routed to HomeMemberUpdateHandler.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.CreateDisgroupOrAddMemberHomeActivity;
import com.norraVik.adapter.HeaderAdapter;
import com.norraVik.adapter.member.SelectedMemberAdapter;
import com.norraVik.objmgr.member.MemberListHolder;
import com.norraVik.objmgr.member.MemberManager;
import com.norraVik.objmgr.member.info.GroupInfoHolder;
import com.norraVik.processPM.UiCommandPM;
import com.norraVik.widget.HorizontalListView;
import com.norraVik.widget.ListViewForSv;
import com.norraVik.widget.bar.PageHeadBar;

public class CreateDisgroupOrAddMemberHomeView extends BaseView{
	/**
	 * Typed reference set by attachActivity; the cast throws ClassCastException if the view is
	 * attached to any other activity class.
	 */
	CreateDisgroupOrAddMemberHomeActivity activity;
	RelativeLayout norGroupLayout;
	RelativeLayout coGroupLayout;
	RelativeLayout disGroupLayout;
	private HorizontalListView selectedList = null;
	MemberManager memberManager = null;
	private SelectedMemberAdapter selectedAdapter = null;
	private ListViewForSv friendList = null;
	MemberListHolder memberData = null;
	private HeaderAdapter listAdapter = null;
	private PageHeadBar headBar = null;
	private GroupInfoHolder groupInfo = null;
	private Button doneButton = null;
	private EditText searchEdit;
	
	public CreateDisgroupOrAddMemberHomeView() {
		setLayoutResId(R.layout.disgroup_create_or_add_memeber_page);

		// Created in the constructor rather than in attachActivity because attachActivity calls
		// memberData.setActivity, which would fail on a null holder.
		memberData = new MemberListHolder();
		listAdapter = new HeaderAdapter(memberData);
    }
	
	/**
	 * Use this factory rather than the bare constructor: it attaches the activity, which
	 * onCreateView needs for the hint text and bindAdapters needs for the adapter.
	 */
	public static CreateDisgroupOrAddMemberHomeView create(BaseActivity p_activity) {
		CreateDisgroupOrAddMemberHomeView view = new CreateDisgroupOrAddMemberHomeView();
		view.attachActivity(p_activity);
		return view;
	}
	
	@Override
	public void attachActivity(BaseActivity p_activity) {
		super.attachActivity(p_activity);
		activity = (CreateDisgroupOrAddMemberHomeActivity) p_activity;
		// The manager comes from the app object; the list and search views fetch their manager the
		// same way and hand it their own selected strip and done button.
		memberManager = activity.getMainApp().getMemberManager();
        memberManager.setActivity(activity);

        memberData.setActivity(activity);

        selectedAdapter = new SelectedMemberAdapter(activity);
        groupInfo = memberManager.getGroupInfoHolder();
        groupInfo.setActivity(activity);
	}

	@Override
	public View onCreateView(LayoutInflater p_inflater, ViewGroup p_container, Bundle p_savedInstanceState) {
		super.onCreateView(p_inflater, p_container, p_savedInstanceState);
		headBar = (PageHeadBar) rootView.findViewById(R.id.page_head_bar);
		
		norGroupLayout = (RelativeLayout) rootView.findViewById(R.id.layout_norgroup);
		coGroupLayout = (RelativeLayout) rootView.findViewById(R.id.layout_cogroup);
		disGroupLayout = (RelativeLayout) rootView.findViewById(R.id.layout_disgroup);

        selectedList = (HorizontalListView) rootView.findViewById(R.id.listview_selected_member_items);
        
        friendList = (ListViewForSv) rootView.findViewById(R.id.lv_friend_sp);
        
        doneButton = (Button) rootView.findViewById(R.id.btn_done);
        
        searchEdit = (EditText) rootView.findViewById(R.id.search_edit);
        searchEdit.setHint(activity.getStringRes(R.string.search_linkman));
        
        // Both helpers dereference the views found above, so they must run after every
        // findViewById call.
        bindListeners();
        bindAdapters();
        
		return rootView;
	}

	private void bindAdapters() {
		listAdapter.setActivity(activity);
		// One HeaderAdapter instance is both registered with memberData and shown by friendList.
		memberData.setAdapter(listAdapter);
		  friendList.setAdapter(listAdapter);
		  selectedList.setAdapter(selectedAdapter);
		  memberManager.setSelectedAdapter(selectedAdapter);
		  memberManager.setSelectedListView(selectedList);
	}
	
	@Override
	public void onShow() {
		super.onShow();
        // Runs on every show, not just the first, so command 11 is sent again whenever the page
        // comes back into view.
        UiCommandPM pm = UiCommandPM.create(11);
        activity.sendMessage(pm);
        
        memberManager.refreshDoneButton(doneButton);
	}
	
	  private void bindListeners() {
		  doneButton.setOnClickListener(new HomeDoneClickListener(this));
      
		  headBar.setLeftBtnOnClickListener(new HomeBackClickListener(this));
		  
		 // One shared listener instance handles clicks on all three group-type rows.
		 HomeGroupTypeClickListener clickListener = new HomeGroupTypeClickListener(this);
      
		  norGroupLayout.setOnClickListener(clickListener);
		  coGroupLayout.setOnClickListener(clickListener);
		  disGroupLayout.setOnClickListener(clickListener);
		  
		  friendList.setOnItemClickListener(new HomeFriendItemClickListener(this));
		  
		  searchEdit.setOnClickListener(new HomeSearchClickListener(this));

		  // Gives the manager this page's strip and done button.
		  memberManager.bindSelectedViews(selectedList, doneButton);
	}

	  /**
	    * 一次性重置数据
	    */
	   public void resetMembers() {
		   memberManager.reset();
	   }

	   @Override
	   protected void registerMessageHandler() {
	       // Message code 13 goes to HomeMemberUpdateHandler, which receives this view.
	       addHandler(13, new HomeMemberUpdateHandler(this));
	   }
	
}
