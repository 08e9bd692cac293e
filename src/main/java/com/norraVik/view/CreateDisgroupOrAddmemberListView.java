/*
 * Lists contacts for one source so the user can pick members for a new group or an existing one,
 * with a search header, a strip of selected members and a done button. attachActivity takes the
 * shared MemberManager and GroupInfoHolder and a main-looper Handler. setupAdapters picks the list
 * source from activity.getType(). Each onShow sends requests chosen by the chat type of the
 * activity's hash key. A list click reaches selectItem, which commits the previously clicked item
 * to the manager, checks limits, refreshes the list and done button, then schedules animateItem 80
 * ms later. Messages 13, 11, 2 and 3 each go to their own handler class.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.CreateDisgroupOrAddMemberListActivity;
import com.norraVik.adapter.HeaderAdapter;
import com.norraVik.adapter.member.MemberListAdapter;
import com.norraVik.adapter.member.SelectedMemberAdapter;
import com.norraVik.misc.AnimationUtil;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.ChatTypeHelper;
import com.norraVik.objmgr.member.ContactSource;
import com.norraVik.objmgr.member.MemberListHolder;
import com.norraVik.objmgr.member.MemberManager;
import com.norraVik.objmgr.member.RecentContactSource;
import com.norraVik.objmgr.member.info.GroupInfoHolder;
import com.norraVik.processPM.GroupCreatePM;
import com.norraVik.processPM.GroupMemberPM;
import com.norraVik.processPM.MemberPM;
import com.norraVik.processPM.UiCommandPM;
import com.norraVik.viewData.MemberItemData;
import com.norraVik.widget.HorizontalListView;
import com.norraVik.widget.SearchHead;
import com.norraVik.widget.bar.PageHeadBar;

public class CreateDisgroupOrAddmemberListView extends BaseView{
	/**
	 * Typed activity set by attachActivity; onShow and setupAdapters read its hash key, type and
	 * name.
	 */
	CreateDisgroupOrAddMemberListActivity activity;
	private HorizontalListView selectedList = null;
	SelectedMemberAdapter selectedAdapter;
	MemberManager memberManager = null;
	/**
	 * Item accepted by the last selectItem call; this view pushes its selection flag into
	 * memberManager only when the next selectItem runs.
	 */
	MemberItemData selectedItem = null;
	MemberListAdapter memberAdapter;
	private ListView listView = null;
	private SearchHead searchHeader = null;
	private MemberListHolder memberList = null;
	private HeaderAdapter headerAdapter = null;
	GroupInfoHolder groupInfo;
	private PageHeadBar headBar = null;
	Button doneButton = null;
	private ImageView animImage = null;
	/**
	 * Bound to the activity's main looper so the delayed animation runnable runs on the UI thread.
	 */
	private Handler handler = null;
	
	/**
	 * Only the layout is set here; the manager, adapters and handler wait for attachActivity.
	 */
	public CreateDisgroupOrAddmemberListView() {
	    setLayoutResId(R.layout.create_disgroup_or_addmember_list);
	    
	}
	
	public static CreateDisgroupOrAddmemberListView create(BaseActivity p_activity) {
		CreateDisgroupOrAddmemberListView view = new CreateDisgroupOrAddmemberListView();
		view.attachActivity(p_activity);
		return view;
	}
	
	@Override
	public void attachActivity(BaseActivity p_Activity){
		super.attachActivity(p_Activity);
		activity = (CreateDisgroupOrAddMemberListActivity) p_Activity;
		memberManager = activity.getMainApp().getMemberManager();
		memberManager.setActivity(activity);
		selectedAdapter = new SelectedMemberAdapter(activity);
		
		groupInfo = memberManager.getGroupInfoHolder();
		groupInfo.setActivity(activity);
		
		handler = new Handler(activity.getMainLooper());
	}

	@Override
	public View onCreateView(LayoutInflater p_inflater, ViewGroup p_container, Bundle p_savedInstanceState) {
		super.onCreateView(p_inflater, p_container, p_savedInstanceState);
		headBar = (PageHeadBar) rootView.findViewById(R.id.page_head_bar);
		String title = activity.getSpName();
		headBar.setTitle(title);
		listView = (ListView) rootView.findViewById(R.id.lv_friend_sp);
		// Added as a ListView header, so it occupies position 0 and the item positions the click
		// listener receives include it.
		searchHeader = new SearchHead(p_inflater);
		searchHeader.setHint(activity.getStringRes(R.string.search_linkman));
		listView.addHeaderView(searchHeader.getView());
		
        selectedList = (HorizontalListView) rootView.findViewById(R.id.listview_selected_member_items);
        
        doneButton = (Button) rootView.findViewById(R.id.btn_done);
        
        animImage = (ImageView) rootView.findViewById(R.id.iv_animate);
        // Hidden until animateItem uses it to fly a picked item into the strip.
        animImage.setVisibility(View.GONE);
        
        // Both helpers use listView, selectedList and doneButton, so they run after those views
        // are found.
        setupAdapters();
        bindListeners();
        return rootView;
	}
	
	@Override
	public void onShow() {
		super.onShow();
		
		memberManager.refreshDoneButton(doneButton);
		// The holder's key is set before the requests below, so the replies they trigger meet the
		// holder already pointed at this hash key.
		groupInfo.setHashKey(activity.getHashkey());
		Logger2.info("onShow hashKey = " + activity.getHashkey() + "/" + groupInfo.getInfo(activity.getHashkey()));

		
		// The chat type of the hash key chooses the requests; a type other than 1, 2, 3 or 100
		// sends nothing and loads nothing.
		int type = ChatTypeHelper.getType(activity.getHashkey());
		switch (type) {
		// Type 1 asks for the group with its member list (request code 7 via createRequest), then
		// sends member request 5 for the same hash key.
		case 1: {
			GroupCreatePM pmGroupCreate = GroupCreatePM.createRequest(7);
			pmGroupCreate.setGroupId(ChatTypeHelper.getId(activity.getHashkey()));
			pmGroupCreate.setNeedMemberList(true);
			activity.sendMessage(pmGroupCreate);
			
			MemberPM pmMember = MemberPM.create(5, activity.getHashkey());
			activity.sendMessage(pmMember);
			break;
		}
			// Type 2 sends group-member request 6, then member request 5 built empty; the count of
			// 1 is set before index 0 is filled with the hash key.
			case 2: {
				GroupMemberPM groupMemberPM = GroupMemberPM.create(6, activity.getHashkey());
				activity.sendMessage(groupMemberPM);
				
				MemberPM pmMember = MemberPM.create(5);
				pmMember.setCount(1);
				pmMember.setHashKey(0, activity.getHashkey());
				
				activity.sendMessage(pmMember);
				break;
			}
			// Same as type 1 but built with createCorpRequest.
			case 3: {
				GroupCreatePM pmGroupCreate = GroupCreatePM.createCorpRequest(7);
				pmGroupCreate.setGroupId(ChatTypeHelper.getId(activity.getHashkey()));
				pmGroupCreate.setNeedMemberList(true);
				activity.sendMessage(pmGroupCreate);
				
				MemberPM pmMember = MemberPM.create(5, activity.getHashkey());
				activity.sendMessage(pmMember);
				break;
			}
			case 100: {
				int groupId = ChatTypeHelper.getId(activity.getHashkey());
				// An id of -1991 loads members through groupInfo with no message sent; any other
				// id sends UI command 6 carrying the hash key.
				if (groupId == -1991) {
					groupInfo.loadMembers(activity);
				} else {
					UiCommandPM pm = UiCommandPM.create(6);
					pm.setHashKey(activity.getHashkey());
					activity.sendMessage(pm);
					
				}
				break;
			}
		}
	}
	
	private void setupAdapters() {
		// activity.getType() is a separate value from the chat type used in onShow; it only
		// decides which source the adapter reads.
		switch (activity.getType()) {
		// Type 0 uses the adapter without an explicit source.
		case 0:{
			memberAdapter = new MemberListAdapter(activity, activity.getHashkey());
			listView.setAdapter(memberAdapter);
		}
			break;
		// Types 1 and 3 share a ContactSource; any type other than 0 to 3 sets no list adapter.
		case 1:
		case 3: {
			ContactSource sp = new ContactSource();
			sp.setActivity(activity);
			memberAdapter = new MemberListAdapter(activity, activity.getHashkey(),sp);
			listView.setAdapter(memberAdapter);
			
		}
			break;
		case 2:{
			RecentContactSource sp = new RecentContactSource();
			memberAdapter = new MemberListAdapter(activity, activity.getHashkey(),sp);
			listView.setAdapter(memberAdapter);		
			sp.setActivity(activity);
		}
		
			break;
		}
			
		  selectedList.setAdapter(selectedAdapter);
		  memberManager.setSelectedAdapter(selectedAdapter);
		  memberManager.setSelectedListView(selectedList);
		  
		  // The holder receives the same adapter the list shows.
		  groupInfo.setAdapter(memberAdapter);
	}

	private void bindListeners() {
		headBar.setLeftBtnOnClickListener(new ListBackClickListener(this));
		searchHeader.setOnClickListener(new ListSearchClickListener(this));
		listView.setOnItemClickListener(new ListItemClickListener(this));

        doneButton.setOnClickListener(new ListDoneClickListener(this));

        memberManager.bindSelectedViews(selectedList, doneButton);
	}

    /**
     * Disabled items are skipped entirely, so they are never added to or removed from the manager;
     * otherwise the item's flag decides whether its key is added or removed.
     */
    public void updateSelectedItem(MemberItemData item) {
    	if(!item.isDisabled()){
    		boolean isSelected = item.isSelected();
            Logger2.debug("DisGroupActivity, updateSelectedItemData, isSelected=" + isSelected);
            if (isSelected) {
                memberManager.addSelected(item.getHashKey());
            } else {
                memberManager.removeSelected(item.getHashKey());
            }
    	}
        
    }
    
    /**
     * Example: click A, then B. On A nothing is pending, so A is only checked, the list redrawn
     * and A stored. On B, A is first committed to the manager, then B is checked and stored, and
     * the animation for B is queued.
     */
    public void selectItem(MemberItemData item) {
        clearAnimations();

        boolean needUpdate = selectedItem != null;
        if (needUpdate) {
            updateSelectedItem(selectedItem);
        }
        // On rejection the method returns before selectedItem is replaced, so the earlier item,
        // already committed above, stays stored and no animation runs.
        if (canSelect(item)) {
            memberAdapter.notifyDataSetChanged();
            if (needUpdate) {
                // Notifies the manager only when an earlier item was just committed.
                memberManager.notifySelectedChanged();
            }
            memberManager.refreshDoneButton(doneButton);
        } else {
            return;
        }
        selectedItem = item;

        // Clearing every pending callback means rapid clicks animate only the latest item, 80 ms
        // after its click.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new ListAnimateItemRunnable(this, item), 80);

    }
    
    /**
     * A selected item scrolls the strip to its start and flies animImage into it. Otherwise the
     * item's index in the manager's selected list is looked up, the strip is scrolled to index + 1
     * and the child at that index is animated. Both paths report to a ListAnimationFinishListener
     * for this view.
     */
    final void animateItem(MemberItemData item) {
    	ListAnimationFinishListener listener = new ListAnimationFinishListener(this);
       
        if (item.isSelected()) {
            AnimationUtil.moveListTo(activity.getMainApp(), selectedList, 0, false, null);
            AnimationUtil.animateSelectedItem(activity, animImage, item, listener);
        } else {
        	int index = memberManager.indexOfSelected(item.getHashKey());
            AnimationUtil.moveListTo(activity.getMainApp(), selectedList, index + 1, true, null);
            AnimationUtil.animateListItem(activity.getMainApp(), selectedList, index, listener);
        }
    }
    
    /**
     * 判断一个人是否可以选中
     */
    public boolean canSelect(MemberItemData item) {
    	// Null and disabled items are refused with no message. When the manager reports it is over
    	// the maximum, a toast is shown and false is returned. Only when neither case applies is
    	// the item selectable.
    	boolean canSelect = false;
        if (item == null || item.isDisabled()) {
        	return false;
        }
        	
        
        if (memberManager.isOverMaxCount()) {
            activity.showToast(activity.getString(R.string.create_group_members_greater_than_max));
        } else {
        	canSelect = true;
        }
        return canSelect;
    }
    /**
     * Stops any running animations on the strip's children and hides animImage, so a new selection
     * never starts while an older animation is still on screen.
     */
    private void clearAnimations() {
        if (selectedList != null) {
            for (int i = 0; i < selectedList.getChildCount(); i++) {
                View child = selectedList.getChildAt(i);
                child.clearAnimation();
            }
        }
        if (animImage != null) {
            animImage.clearAnimation();
            animImage.setVisibility(View.GONE);
        }
    }
	
	 @Override
	   protected void registerMessageHandler() {
	       // Each message code maps to its own handler class, each of which receives this view.
	       addHandler(13, new ListMemberUpdateHandler(this));
	       addHandler(11, new ListCoGroupUpdateHandler(this));
	       addHandler(2, new ListUiCommandHandler(this));
	       addHandler(3, new ListGroupInfoHandler(this));
	   }

}
