/*
 * Runs a member-picking screen inside TransponderCoGroupActivity: a list of members under a search
 * header, a horizontal strip of chosen contacts and a done button. attachActivity builds a
 * CoGroupDataManager and its member adapter, and ties a selected-member adapter to the app-wide
 * TransponderParams, which holds the selection, mode, max count and target key. onCreateView reads
 * those adapters and the activity, so it must come after attachActivity, which create does first.
 * Clicks go through clickMember or toggleMember; both gate the choice with canSelect, write it
 * into TransponderParams and refresh the done button, and with selectMode above 1 clickMember
 * delays the write by 80 ms on a main-looper handler. handleDoneAction then navigates by mode and
 * usually resets the shared parameters.
 */
package com.norraVik.view.transponder;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivityNavigator;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.transponder.TransponderCoGroupActivity;
import com.norraVik.activity.transponder.TransponderMainActivity;
import com.norraVik.adapter.transponder.CoGroupMemberAdapter;
import com.norraVik.adapter.transponder.SelectedMemberAdapter;
import com.norraVik.misc.AnimationHelper;
import com.norraVik.objmgr.foreground.transponder.CoGroupDataManager;
import com.norraVik.objmgr.foreground.transponder.TransponderParams;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.ContactViewData;
import com.norraVik.widget.HorizontalListView;
import com.norraVik.widget.SearchHead;

public class TransponderCoGroupView extends BaseView {
	TransponderCoGroupActivity activity;
    boolean isInitialized;
    /**
     * Taken from the app object rather than created here, so its selection, mode and max count are
     * shared with every other user of getTransponderParams(); handleDoneAction resets it except on
     * its early returns.
     */
    TransponderParams selectionManager;

    //Header
    private SearchHead headerView;

    // Member ListView
    private ListView memberList;

    /**
     * Owns the member list that memberAdapter renders; a new one is built on each attachActivity.
     */
    CoGroupDataManager dataManager;
    private CoGroupMemberAdapter memberAdapter;

    // Selected Item
    private View selectedLayout;
    /**
     * Strip of chosen contacts; its adapter wraps the selected list held by TransponderParams.
     */
    private HorizontalListView selectedList;
    private SelectedMemberAdapter selectedAdapter;

    // Done Button
    Button doneButton;

    // Animate Image
    private ImageView animateImage;

    // Handler
    private Handler handler;

    
    // Last Clicked Member
    ContactViewData lastClickedItem;

    // limit mode
    private int limitMode;

    // select mode
    private int selectMode;

    /**
     * Leaves every collaborator null, so no other method may run until attachActivity has filled
     * them in.
     */
    public TransponderCoGroupView () {
        this.activity = null;
        this.isInitialized = false;
        this.selectionManager = null;

        this.headerView = null;
        this.memberList = null;

        this.dataManager = null;
        this.memberAdapter = null;

        this.selectedLayout = null;
        this.selectedList = null;
        this.selectedAdapter = null;

        this.doneButton = null;

        this.animateImage = null;
        this.handler = null;

        this.lastClickedItem = null;

        this.limitMode = 0;
        this.selectMode = 0;

        setLayoutResId(R.layout.transponder_listview_new);
    }

    /**
     * Constructs and attaches in one step, so callers never hold an instance whose managers and
     * adapters are still null.
     */
    public static TransponderCoGroupView create(BaseActivity activity) {
        TransponderCoGroupView view = new TransponderCoGroupView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);

        // The cast throws ClassCastException unless the host is a TransponderCoGroupActivity.
        this.activity = (TransponderCoGroupActivity) activity;

        this.dataManager = new CoGroupDataManager(this.activity.getMainApp());
        // The adapter wraps the manager's member list and is then handed to the manager, so the
        // manager can reach the adapter that shows its data.
        this.memberAdapter = new CoGroupMemberAdapter(this.dataManager.getMemberList());
        this.memberAdapter.setActivity(this.activity);
        this.dataManager.setAdapter(this.memberAdapter);

        this.selectionManager = this.activity.getMainApp().getTransponderParams();
        // Same pairing for the selection: the strip adapter wraps the shared selected list and is
        // registered back on TransponderParams.
        this.selectedAdapter = new SelectedMemberAdapter(this.selectionManager.getSelectedList());
        this.selectedAdapter.setActivity(this.activity);
        this.selectionManager.setSelectedAdapter(this.selectedAdapter);

        this.dataManager.registerHandler(this.activity);
        this.selectionManager.registerHandler(this.activity);

        // Bound to the main looper so the delayed select runnable posted by clickMember runs on
        // the UI thread and may touch views.
        this.handler = new Handler(this.activity.getMainLooper());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        headerView = new SearchHead(inflater);
        headerView.setHint(activity.getStringRes(R.string.search_friend_norgroup_cogroup_disgroup));
        headerView.setOnClickListener(new CoGroupHeaderListener(this));

        this.memberList = (ListView) rootView.findViewById(R.id.listview_display_member);
        // The header becomes list position 0, so positions passed to the item click listener are
        // one above the matching memberAdapter index; it is added before setAdapter, as older
        // ListView versions require.
        this.memberList.addHeaderView(headerView.getView());
        this.memberList.setAdapter(memberAdapter);
        this.memberList.setOnItemClickListener(new CoGroupItemClickListener(this));

        this.selectedLayout = rootView.findViewById(R.id.layout_selected_item);
        this.selectedList = (HorizontalListView) rootView.findViewById(R.id.listview_selected_member_items);
        this.selectedList.setOnItemClickListener(new CoGroupSelectedClickListener(this));
        this.selectedList.setAdapter(selectedAdapter);
        this.selectedAdapter.setListView(this.selectedList);

        this.doneButton = (Button) rootView.findViewById(R.id.btn_done);
        this.doneButton.setOnClickListener(new CoGroupDoneListener(this));

        this.animateImage = (ImageView) rootView.findViewById(R.id.iv_animate);
        // Hidden until a select animation needs it; clearAnimations hides it again.
        this.animateImage.setVisibility(View.GONE);

        // Brings the strip and button in line with whatever selection TransponderParams already
        // holds when the view is built.
        updateDoneButton();

        return rootView;
    }

    /**
     * Dispatches on the shared mode. Mode 4 without network (state 0) or with data not ready, and
     * mode 7, return before reset and keep the selection; every other path ends in reset. Modes 0
     * and 1 reach the final branch.
     */
    public void handleDoneAction() {
        if (selectionManager.getMode() == 3) {
            ActivityNavigator.toChatActivity(activity, selectionManager.getTargetKey());
        } else if (selectionManager.getMode() == 4) {
            // Both guards only toast and return, so the user can press done again with the same
            // selection once the condition clears.
            if (activity.getMainApp().getNetworkState().getState() == 0) {
                activity.showToast(activity.getString(R.string.net_error_please_check));
                return;
            } else if (!selectionManager.isDataReady()) {
                activity.showToast(activity.getStringRes(R.string.data_is_initing));
                return;
            } else {
                // Passes the selected hash keys on to group creation, then backs out of this
                // screen.
                ActivityNavigator.toGroupCreateActivity(activity, 9, true, selectionManager.getSelectedHashKeys(), 2, -1, -1, -1);
                activity.onBackPressed();
            }
        } else if (selectionManager.getMode() == 5) {
            // Finishes TransponderMainActivity by class name and any pending activities before
            // closing this one, unwinding the whole flow.
            activity.getMainApp().getActivityTracker().finishByName(TransponderMainActivity.class.getName());
            activity.getMainApp().getActivityTracker().finishPendingActivities();

            activity.closeActivity();
        }
        else if (selectionManager.getMode() != 0
                && selectionManager.getMode() != 1
                ) {
        	if(selectionManager.getMode() == 6) {
        	    activity.getMainApp().getActivityTracker().finishByName(TransponderMainActivity.class.getName());
                // Shares the selected contacts, not just their keys, after TransponderMainActivity
                // is finished, then finishes this activity.
                activity.getMainApp().getShareManager().shareToApp(activity, "com.zallarix.yunsdk.contacts", 2, selectionManager.getSelectedList());
                activity.finish();
            } else if (selectionManager.getMode() == 9) {
            	activity.getMainApp().getActivityTracker().finishByName(TransponderMainActivity.class.getName());
            	activity.finish();
            } else if (selectionManager.getMode() == 7) {
                // Leaves without reset, so the selection survives.
                return;
            } else if (selectionManager.getMode() == 8) {
                activity.showToast(activity.getStringRes(R.string.errcode_success));
                ActivityNavigator.toTargetActivity(activity, selectionManager.getSelectedHashKeys(), 2);
            } else {

                // Reached by mode 2, negative modes and modes above 9.
                ActivityNavigator.toMainActivity(activity, 2);
            }

        } else {

            // Reached only for modes 0 and 1; shows the finished toast after unwinding.
            activity.getMainApp().getActivityTracker().finishByName(TransponderMainActivity.class.getName());
            activity.getMainApp().getActivityTracker().finishPendingActivities();

            activity.showToast(activity.getStringRes(R.string.transmit_finish));

            activity.closeActivity();
        }

        selectionManager.reset();
    }

    @Override
    public void onResume() {
        // TransponderParams is app-wide and TransponderDisGroupView also sets its adapter on it,
        // so this view re-registers its own member adapter each time it resumes, before asking for
        // fresh data.
        this.selectionManager.setMemberAdapter(memberAdapter);

        this.dataManager.requestRefresh(activity);

        super.onResume();
    }

	@Override
	protected void registerPendingCallback() {
		registerCallback(0, new CoGroupCallback(this));
	}

    //-----------------------------Hanlde Click Event----------------------------------
    public void setSelectMode(int selectMode) {
        // Negative input clamps to 0.
        this.selectMode = selectMode;
        if (selectMode <= 0) {
            this.selectMode = 0;
        }
    }

    /**
     * Only a max count above 1 shows the strip and relabels the button; with a max of 1 the
     * button's enabled state and text are left as they were. selectMode 1 overrides the mode
     * switch with the plain done label, enabled once anything is selected.
     */
    final void updateDoneButton() {
        // toggle the visibility of the selectedLayout
        boolean show = (selectionManager.getMaxCount() > 1);
        selectedLayout.setVisibility(show ? View.VISIBLE : View.GONE);

        if (show) {
            String doneString = "";
            int selectCount = selectionManager.getSelectedList().size();
            if (selectMode == 1) {
                if (selectCount == 0) {
                    doneButton.setEnabled(false);
                    doneButton.setBackgroundResource(R.drawable.cc_btn_lightblue_enabled_false);
                    doneString = activity.getStringRes(R.string.done);
                } else {
                    doneButton.setEnabled(true);
                    doneButton.setBackgroundResource(R.drawable.cc_btn_light_blue);
                    doneString = activity.getStringRes(R.string.done);
                }
            } else {
                switch (selectionManager.getMode()) {
                    case 3:
                        doneButton.setEnabled(true);
                        doneButton.setBackgroundResource(R.drawable.cc_btn_light_blue);
                        // Counts one beyond the selection and stays enabled even when nothing is
                        // chosen: 2 selected shows the done text followed by (3).
                        doneString = activity.getStringRes(R.string.done) + "(" + (selectCount+1) +")";
                        break;
                    
                    case 4:
                        if (selectCount == 0) {
                            doneButton.setEnabled(false);
                            doneButton.setBackgroundResource(R.drawable.cc_btn_lightblue_enabled_false);
                            doneString = activity.getStringRes(R.string.done);
                        } else {
                            doneButton.setEnabled(true);
                            doneButton.setBackgroundResource(R.drawable.cc_btn_light_blue);
                            doneString = activity.getStringRes(R.string.done) + "(" + selectCount +")";
                        }
                        break;
                        
                    case 6:
                        if (selectCount == 0) {
                            doneButton.setEnabled(false);
                            doneButton.setBackgroundResource(R.drawable.cc_btn_lightblue_enabled_false);
                            doneString = activity.getStringRes(R.string.share);
                        } else {
                            doneButton.setEnabled(true);
                            doneButton.setBackgroundResource(R.drawable.cc_btn_light_blue);
                            doneString = activity.getStringRes(R.string.share) + "(" + selectCount +")";
                        }
                        break;
                        
                    // Every mode other than 3, 4 and 6 uses the send label: 0 selected disables it
                    // with the bare label, 2 selected shows send followed by (2).
                    default:
                        if(selectCount == 0){
                            doneButton.setEnabled(false);
                            doneButton.setBackgroundResource(R.drawable.cc_btn_lightblue_enabled_false);
                            doneString = activity.getStringRes(R.string.send);
                        }else{
                            doneButton.setEnabled(true);
                            doneButton.setBackgroundResource(R.drawable.cc_btn_light_blue);
                            doneString = activity.getStringRes(R.string.send) + "(" + selectCount +")";
                        }
                        break;
                }
            }
            doneButton.setText(doneString);
        }
    }

    /**
     * Expects the caller to have flipped the contact's checked flag to the wanted state already;
     * canSelect may veto and uncheck it or evict the first selection, then the flag picks add or
     * remove. This path never defers or animates.
     */
    public void toggleMember(ContactViewData selectedContact) {
        if (canSelect(selectedContact)) {
            if (selectedContact.isChecked()) {
                selectionManager.addSelected(selectedContact.getHashKey());
            } else {
                selectionManager.removeSelected(selectedContact.getHashKey());
            }

            selectionManager.notifyChanged();
            updateDoneButton();
        }
    }

    public void clickMember(ContactViewData clickedContact) {
        // Stops any running strip or fly-in animation and hides the image before the new click
        // changes the selection.
        clearAnimations();

        // apply the selection still pending from the previous click
        if (lastClickedItem != null) {
            updateSelection(lastClickedItem);
        }

        if (canSelect(clickedContact)) {
            // selectMode 0 and 1 write the selection immediately.
            if (selectMode <= 1) {
                updateSelection(clickedContact);
                selectionManager.notifyChanged();
                updateDoneButton();
            } else {
                // select after a short delay so the animation can run first
                lastClickedItem = clickedContact;
                selectionManager.setAnimating(true);
                updateDoneButton();
                // Drops any earlier delayed select still queued, so only this click's runnable
                // fires; the earlier contact was already written above through lastClickedItem.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new CoGroupDelayedSelectRunnable(this, clickedContact), 80L);
            }
        }
    }

    /**
     * Runs with the contact's new checked state. A checked contact shifts the strip from index 0
     * and flies animateImage in; an unchecked one looks up its index in the selected list, so it
     * must still be there, and plays the removal animation at that index. Both report to a
     * CoGroupAnimationCallback.
     */
    void animateSelection(ContactViewData selectedContact) {
        CoGroupAnimationCallback callback = new CoGroupAnimationCallback(this);

        if (selectedContact.isChecked()) {
            AnimationHelper.shiftItems(activity.getMainApp(), selectedList, 0, false, null);
            AnimationHelper.playSelectAnimation(activity, animateImage, selectedContact, callback);
        } else {
            int position = selectionManager.indexOfSelected(selectedContact.getHashKey());
            AnimationHelper.shiftItems(activity.getMainApp(), selectedList, position + 1, true, null);
            AnimationHelper.playRemoveAnimation(activity.getMainApp(), selectedList, position, callback);
        }
    }

    /**
     * Null is refused and unchecking is always allowed. Checking below the max count passes.
     * Example: max 3, three selected, limitMode 1: the first contact is unchecked and removed,
     * leaving 2, and the caller's add brings the count back to 3.
     */
    private boolean canSelect(ContactViewData selectedContact) {
        if (selectedContact == null) {
            return false;
        }

        if (selectedContact.isChecked()) {
            if (selectionManager.getSelectedList().size() < selectionManager.getMaxCount()) {
                ;// do nothing
            } else {
                switch (limitMode) {
                    case 0:
                        // reset isChecked to false
                        selectedContact.setChecked(false);
                        String alert = activity.getStringRes(R.string.max_selected_description_prefix) + selectionManager.getMaxCount() + activity.getStringRes(R.string.max_selected_description_postfix);
                        activity.showToast(alert);
                        return false;

                    case 1:
                        // The first entry in the selected list is the one evicted.
                        ContactViewData removeContact = (ContactViewData)selectionManager.getSelectedList().getFirst();
                        removeContact.setChecked(false);
                        selectionManager.removeSelected(removeContact.getHashKey());
                        return true;

                    default:
                        return false;
                }
            }
        }

        return true;
    }

    /**
     * Writes the checked flag into the selection with no limit check and no notify; callers do
     * both.
     */
    final void updateSelection(ContactViewData selectedContact) {
        if (selectedContact.isChecked()) {
            selectionManager.addSelected(selectedContact.getHashKey());
        } else {
            selectionManager.removeSelected(selectedContact.getHashKey());
        }
    }

    /**
     * The null checks let this run before onCreateView has bound the views.
     */
    public void clearAnimations() {
        if (selectedList != null) {
            for (int i = 0; i < selectedList.getChildCount(); i++) {
                selectedList.getChildAt(i).clearAnimation();
            }
        }

        if (animateImage != null) {
            animateImage.clearAnimation();
            animateImage.setVisibility(View.GONE);
        }
    }
}
