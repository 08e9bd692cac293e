/*
 * Search page for picking members: text typed into the search field goes to SearchTextWatcher, and
 * matches are shown in a MemberListAdapter built with the fixed key "4&0", which onShow also sets
 * on the shared GroupInfoHolder. Selection follows the list page: selectItem commits the previous
 * item to the shared MemberManager, checks it with canSelect, redraws, then animates the item into
 * the selected strip. canSelect also refuses a second click within 200 ms. Messages 9 and 13 are
 * routed to their handler classes.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.createDisgroup.CreateDisgroupSearchActivity;
import com.norraVik.adapter.member.MemberListAdapter;
import com.norraVik.adapter.member.SelectedMemberAdapter;
import com.norraVik.misc.AnimationUtil;
import com.norraVik.misc.Logger2;
import com.norraVik.objmgr.member.MemberManager;
import com.norraVik.objmgr.member.info.GroupInfoHolder;
import com.norraVik.viewData.MemberItemData;
import com.norraVik.widget.HorizontalListView;

public class CreateDisgroupSearchView extends BaseView {

	private static int layoutId = R.layout.create_disgroup_searchview_layout;
	CreateDisgroupSearchActivity activity;
	private HorizontalListView selectedList = null;
	Button doneButton = null;
	MemberManager memberManager = null;
	private SelectedMemberAdapter selectedAdapter = null;
	/**
	 * Starts at 0, so the first click is far more than 200 ms from it and always passes the
	 * double-click check.
	 */
	private long lastClickTime = 0;
	/**
	 * Last accepted item; its flag is written to the manager at the start of the next selectItem
	 * call.
	 */
	MemberItemData currentItem = null;
    private ImageView animImage = null;
	
	private ImageView backIcon = null;
	EditText searchInput = null;
	ImageButton clearButton = null;
	private ListView resultList = null;
	TextView noResultText = null;
	
	MemberListAdapter resultAdapter = null;
    GroupInfoHolder headerHelper = null;
	
	public CreateDisgroupSearchView() {
        setLayoutResId(layoutId);
    }

    public static CreateDisgroupSearchView create(BaseActivity activity) {
        CreateDisgroupSearchView view = new CreateDisgroupSearchView();
        view.attachActivity(activity);
        return view;
    }
    
    @Override
	public void attachActivity(BaseActivity p_activity) {
		super.attachActivity(p_activity);
		activity = (CreateDisgroupSearchActivity) p_activity;
		
		memberManager = activity.getMainApp().getMemberManager();
		memberManager.setActivity(activity);
		
		selectedAdapter = new SelectedMemberAdapter(activity);
		
		headerHelper = memberManager.getGroupInfoHolder();
        headerHelper.setActivity(activity);

        
	}
    @Override
	public View onCreateView(LayoutInflater p_inflater, ViewGroup p_container, Bundle p_savedInstanceState) {
		super.onCreateView(p_inflater, p_container, p_savedInstanceState);
		
		backIcon = (ImageView) rootView.findViewById(R.id.iv_back);
		searchInput = (EditText) rootView.findViewById(R.id.et_search);
		clearButton = (ImageButton) rootView.findViewById(R.id.search_delete);
		resultList = (ListView) rootView.findViewById(R.id.lv_result);
		noResultText = (TextView) rootView.findViewById(R.id.tv_no_result);
		
		selectedList = (HorizontalListView) rootView.findViewById(R.id.listview_selected_member_items);
        doneButton = (Button) rootView.findViewById(R.id.btn_done);
        animImage = (ImageView) rootView.findViewById(R.id.iv_animate);
        animImage.setVisibility(View.GONE);
        
        setupAdapters();
        bindListeners();
        // Focus goes to the search field as soon as the view is built.
        searchInput.requestFocus();
		
		return rootView;
    }
    
    @Override
	public View getView() {
        return super.getView();
    }
    
    @Override
	public void onShow() {
    	// Set before super.onShow, using the same key the result adapter was built with in
    	// setupAdapters; change both together.
    	headerHelper.setHashKey("4&0");
        super.onShow();
        
        memberManager.refreshDoneButton(doneButton);
    }

    @Override
	public void onHide() {
        super.onHide();
    }
    
    private void setupAdapters() {
    	selectedList.setAdapter(selectedAdapter);
    	memberManager.setSelectedAdapter(selectedAdapter);
    	memberManager.setSelectedListView(selectedList);
    	
    	// Keep this key equal to the one onShow sets on headerHelper.
    	resultAdapter = new MemberListAdapter(activity, "4&0");
        resultList.setAdapter(resultAdapter);
        
        // headerHelper receives the adapter that shows the search results.
        headerHelper.setAdapter(resultAdapter);
    }
    
    private void bindListeners() {
    	backIcon.setOnClickListener(new SearchBackClickListener(this));
    	
    	searchInput.addTextChangedListener(new SearchTextWatcher(this));
    	
    	clearButton.setOnClickListener(new SearchClearClickListener(this));
    	resultList.setOnItemClickListener(new SearchItemClickListener(this));
    	
    	// The result list also receives a touch listener for this view, in addition to its item
    	// click listener.
    	resultList.setOnTouchListener(new SearchListTouchListener(this));
    	
    	memberManager.bindSelectedViews(selectedList, doneButton);
        doneButton = (Button) rootView.findViewById(R.id.btn_done);

        doneButton.setOnClickListener(new SearchDoneClickListener(this));
    }
    
    /**
     * Unlike the list page, the very first accepted item is animated at once; later ones are
     * handed to activity.runDelayed with an 80 ms delay.
     */
    public void selectItem(MemberItemData item) {
        clearAnimations();

        boolean needUpdate = currentItem != null;
        if (needUpdate) {
            updateSelected(currentItem);
        }
        if (canSelect(item)) {
            resultAdapter.notifyDataSetChanged();
            if (needUpdate) {
                memberManager.notifySelectedChanged();
            }
            memberManager.refreshDoneButton(doneButton);
        } else {
            // A refused item leaves currentItem unchanged, and no animation starts.
            return;
        }
        currentItem = item;

        if (needUpdate) {
            activity.runDelayed(new SearchAnimateItemRunnable(this, item), 80);
        } else {
            animateItem(item);
        }

    }
    /**
     * Selected items scroll the strip to its start and fly animImage in; unselected ones scroll to
     * their manager index + 1 and animate the strip child at that index.
     */
    final void animateItem(MemberItemData item) {
    	SearchAnimationFinishListener listener = new SearchAnimationFinishListener(this);
       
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
     * Example: an accepted click at 1000 ms stores 1000; a click at 1150 ms is 150 ms later, so
     * its flag is flipped back and false is returned with lastClickTime left at 1000; a click at
     * 1250 ms is 250 ms later and is accepted. Math.abs also lets a clock that moved backwards
     * trigger the guard.
     */
    public boolean canSelect(MemberItemData item) {
        if (item == null || item.isDisabled()) {
            return false;
        } else if (memberManager.isOverMaxCount()) {
            // Over the maximum, a toast is shown and the final return false is reached.
            activity.showToast(activity.getString(R.string.create_group_members_greater_than_max));
        } else {
            long now = System.currentTimeMillis();
            // a second click within 200 ms only flips the selection flag back
            if (Math.abs(now - lastClickTime) < 200) {
                item.setSelected(!item.isSelected());
                return false;
            }
            lastClickTime = now;
            return true;
        }
        return false;
    }
    
    /**
     * Disabled items never change the manager; otherwise the flag decides add or remove by hash
     * key.
     */
    public void updateSelected(MemberItemData item) {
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
     * Stops animations on every strip child and hides animImage before a new selection is
     * processed.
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
        // Code 9 and code 13 each go to a handler that receives this view.
        addHandler(9, new SearchMemberRefreshHandler(this));

        addHandler(13, new SearchMessageHandler(this));
    }
}
