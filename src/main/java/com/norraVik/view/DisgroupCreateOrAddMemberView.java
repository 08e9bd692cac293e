/*
 * One page that swaps among a create panel, an invite panel and a search panel inside rootLayout,
 * with currentPanel recording which one is attached. The selection is kept by this view's own
 * MemberSelectionManager, whose InviteMemberAdapter fills the selected strip; the done button
 * label shows the selected count. setCreateMode and setGroupId decide what onShow requests and
 * what submit sends. In create mode submit sends request 7 with numeric member ids plus the
 * current user and waits on a timed dialog; otherwise it sends request 3 with hash keys and closes
 * the page.
 */
package com.norraVik.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.DisGroupCreateOrAddMemeberActivity;
import com.norraVik.adapter.InviteMemberAdapter;
import com.norraVik.objects.ChatTypeHelper;
import com.norraVik.objmgr.member.MemberSelectionManager;
import com.norraVik.processPM.GroupMemberPM;
import com.norraVik.widget.CreatePanel;
import com.norraVik.widget.HorizontalListView;
import com.norraVik.widget.InvitePanel;
import com.norraVik.widget.dialog.WaitDialog;
import com.norraVik.widget.SearchPanel;

import java.util.ArrayList;

/**
 * Lint's ValidFragment check is suppressed because the only constructor takes an argument.
 */
@SuppressLint("ValidFragment")
public class DisgroupCreateOrAddMemberView extends BaseView{

	DisGroupCreateOrAddMemeberActivity activity = null;
	
	private HorizontalListView selectedList = null;
	private Button doneButton = null;
	
	public RelativeLayout rootLayout = null;
	private CreatePanel createPanel = null;
	InvitePanel invitePanel = null;
	SearchPanel searchPanel = null;
	
	/**
	 * Holds one of the three panels; compared by class with isInstance in refreshPanel, goBack and
	 * isInviteShowing.
	 */
	private Object currentPanel = null;
	/**
	 * Cleared by onShow unless it is in edit mode with a group id; isSelected reads it.
	 */
	ArrayList<String> selectedIds = null;
	
	MemberSelectionManager memberManager = null;
    private InviteMemberAdapter memberAdapter = null;
    
    /**
     * With createMode false and a non-null groupId, onShow requests the group's members.
     */
    String groupId;
    boolean createMode;
    
    WaitDialog progressDialog = null;
    Thread worker = null;
    boolean loaded;
	
	/**
	 * The manager and adapter are linked both ways here; the panels exist but have no views until
	 * onCreateView inflates them.
	 */
	public DisgroupCreateOrAddMemberView(BaseActivity p_activity) {
		setLayoutResId(R.layout.disgroup_create_or_add_memeber_page);
		selectedIds = new ArrayList<String>();
		
		memberManager = new MemberSelectionManager(this);
		memberAdapter = new InviteMemberAdapter(memberManager);
		memberManager.setAdapter(memberAdapter);
		
		createPanel = new CreatePanel();
		invitePanel = new InvitePanel();
		searchPanel = new SearchPanel();
		
		loaded = false;
    }
	
	public static DisgroupCreateOrAddMemberView create(BaseActivity p_activity) {
		DisgroupCreateOrAddMemberView view = new DisgroupCreateOrAddMemberView(p_activity);
		view.attachActivity(p_activity);
		return view;
	}
	
	@Override
	public void attachActivity(BaseActivity p_activity) {
		// Keep this assignment first: registerMessageHandler passes activity to the panels and the
		// manager, so it must be set before handler registration runs.
		activity = (DisGroupCreateOrAddMemeberActivity)p_activity;
		createPanel.setActivity(activity);
		invitePanel.setActivity(activity);
		searchPanel.setActivity(activity);
		
		// The invite and search panels' data holders get this view as host, so they can call back
		// into it.
		invitePanel.getDataHolder().setHostView(this);
		searchPanel.getDataHolder().setHostView(this);
		
		super.attachActivity(p_activity);
		
		memberAdapter.setActivity(activity);
	}

	@Override
	public View onCreateView(LayoutInflater p_inflater, ViewGroup p_container, Bundle p_savedInstanceState) {
		super.onCreateView(p_inflater, p_container, p_savedInstanceState);
		
		// Every panel inflates its own view, but only one is attached to rootLayout at a time.
		createPanel.inflate(p_inflater);
		invitePanel.inflate(p_inflater);
		searchPanel.inflate(p_inflater);
		
		rootLayout = (RelativeLayout) rootView.findViewById(R.id.layout_main_view_root);
		currentPanel = createPanel;
		// Any existing children are removed first, so the create panel is the only one shown at
		// start.
		rootLayout.removeAllViews();
		rootLayout.addView(createPanel.getView());
		
		selectedList = (HorizontalListView) rootView.findViewById(R.id.listview_selected_member_items);
        doneButton = (Button) rootView.findViewById(R.id.btn_done);
        // Needs doneButton found just above; with nothing selected the label has no count and
        // clicks are off.
        updateDoneButton();
        
        selectedList.setAdapter(memberAdapter);
        selectedList.setOnItemClickListener(new SelectedMemberItemClickListener(this));
        doneButton.setOnClickListener(new DisgroupDoneClickListener(this));
		return rootView;
	}

	@Override
    public void onShow() {

		super.onShow();
		
		// Edit mode with a group id asks for the group's members with request 6; create mode, or a
		// null groupId, clears selectedIds instead.
		if(!createMode && groupId != null) {
			GroupMemberPM pm = GroupMemberPM.create(6, groupId);
			activity.sendMessage(pm);
		}
		else {
			selectedIds.clear();
		}
		refreshPanel();
    }
	
	private void refreshPanel() {

		// Refreshes only the panel that is currently attached.
		if(CreatePanel.class.isInstance(currentPanel)){
			createPanel.refresh();
		}
		else if(InvitePanel.class.isInstance(currentPanel)){
			invitePanel.refresh();
		}
		else if(SearchPanel.class.isInstance(currentPanel)){
			searchPanel.refresh();
		}
       
    }
	
	public boolean isInviteShowing() {
		return InvitePanel.class.isInstance(currentPanel);
    }
	
	/**
	 * Same swap pattern as the other show methods: clear rootLayout, attach the panel's view,
	 * refresh it, then record it as current.
	 */
	public void showInviteView(String p_headerText,String p_selectedId){
		invitePanel.setHeaderText(p_headerText);
		invitePanel.setSelectedId(p_selectedId);
		rootLayout.removeAllViews();
		rootLayout.addView(invitePanel.getView());
		invitePanel.refresh();
		currentPanel = invitePanel;
	}
	
	/**
	 * On the create panel, back hands the result to the activity; the other panels handle back
	 * themselves.
	 */
	public void goBack(){
		if(CreatePanel.class.isInstance(currentPanel)){
			activity.submitResult();
		}
		else if(InvitePanel.class.isInstance(currentPanel)){
			invitePanel.goBack();
		}
		else if(SearchPanel.class.isInstance(currentPanel)){
			searchPanel.goBack();
		}
	}
	
	public void showCreatePanel(){
		rootLayout.removeAllViews();
		rootLayout.addView(createPanel.getView());
		createPanel.refresh();
		currentPanel = createPanel;
	}
	
	/**
	 * Search mode on means the search panel is used for entering a query; showSearchResult below
	 * switches it off and sets a header and selected id.
	 */
	public void showSearchPanel(){
		searchPanel.setSearchMode(true);
		rootLayout.removeAllViews();
		rootLayout.addView(searchPanel.getView());
		searchPanel.refresh();
		currentPanel = searchPanel;
	}
	
	public void showSearchResult(String p_headerText,String p_selectedId){
		searchPanel.setSearchMode(false);
		searchPanel.setHeaderText(p_headerText);
		searchPanel.setSelectedId(p_selectedId);
		
		rootLayout.removeAllViews();
		rootLayout.addView(searchPanel.getView());
		searchPanel.refresh();
		currentPanel = searchPanel;
	}
	
	/**
	 * 提交成员
	 */
	final void submit(){
		// Create mode needs at least 2 picked members before the user's own key is appended, so
		// e.g. 2 picks send 3 members. Keys are turned into numeric ids with ChatTypeHelper.getId.
		// The page stays open behind a wait dialog limited to 5000 ms, with CreateTimeoutListener
		// attached.
		if(createMode){
			
			if(memberManager.getCount()<2){
				activity.showToast(activity.getResString(R.string.metion_member_not_enough));
				return;
			}
			
			GroupMemberPM pm = GroupMemberPM.create(7, groupId);
			
			ArrayList<String> as = memberManager.getSelectedList();
			as.add(activity.getMainApp().getUserInfo().getHashKey());
			pm.setCount(as.size());
			for(int i=0;i<as.size();i++){
				pm.setMemberId(i, ChatTypeHelper.getId(as.get(i)));
			}
			activity.sendMessage(pm);
			
			progressDialog = new WaitDialog(activity);
			progressDialog.showTiming("正在创建讨论组", 5000, new CreateTimeoutListener(this));
			
		}else{
			// Add mode needs at least one pick, sends raw hash keys under code 3, then hides the
			// keyboard and closes the page without waiting.
			if(memberManager.getCount()<1){
				activity.showToast("未添加成员");
				return;
			}
			GroupMemberPM pm = GroupMemberPM.create(3, groupId);
			
			ArrayList<String> as = memberManager.getSelectedList();
			pm.setCount(as.size());
			for(int i=0;i<as.size();i++){
				pm.setMemberHashKey(i,as.get(i));
			}
			
			activity.sendMessage(pm);
			
			activity.hideKeyboard();
			activity.closePage(0);
		}
	}
	
	public boolean isSelected(String p_hashkey) {
		// Returns false while selectedIds is null.
		if(selectedIds == null) {
			return false;
			
		}
		return selectedIds.contains(p_hashkey);
	}
	
	public boolean isMember(String p_hashkey) {
		return memberManager.contains(p_hashkey);
	}
	
	public void addMember(String p_hashkey) {
		memberManager.add(p_hashkey);
	}
	
	public void removeMember(String p_hashkey) {
		memberManager.remove(p_hashkey);
	}
	
	 @Override
	   protected void registerMessageHandler() {

		 addHandler(13, new DisgroupMemberUpdateHandler(this));
		   
		   // Each panel registers its own handlers with the activity, and the manager receives the
		   // activity here.
		   createPanel.registerHandlers((BaseActivity)activity);
		   invitePanel.registerHandlers((BaseActivity)activity);
		   searchPanel.registerHandlers((BaseActivity)activity);
		   memberManager.setActivity(activity);
	 }

	public void setCreateMode(boolean p_createMode) {
		this.createMode = p_createMode;
	}

	/**
	 * The id also goes to the manager and to the invite and search panels.
	 */
	public void setGroupId(String p_groupId) {
		this.groupId = p_groupId;
		memberManager.setGroupId(p_groupId);
		invitePanel.setGroupId(p_groupId);
		searchPanel.setGroupId(p_groupId);
	}
	
	/**
	 * Example: 0 selected shows the label with no count and turns clicks off; 3 selected shows the
	 * label followed by "(3)" and turns clicks on.
	 */
	public void updateDoneButton() {
		int size = memberManager.getCount();
		if(size == 0) {
			doneButton.setText("完成");
			doneButton.setClickable(false);
		}
		else {
			doneButton.setText("完成(" + size + ")");
			doneButton.setClickable(true);
		}
	}

}
