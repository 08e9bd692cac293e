/*
 * Shows friends in an expandable tree under a search header, lets the user tick contacts, and
 * mirrors the ticks in a horizontal strip of selected members. The selection itself lives in the
 * app-wide TransponderParams object. attachActivity must run before onCreateView, because it
 * builds the object manager, both adapters and the main-looper Handler that the listeners use.
 * Tree taps flip an item and go through selectItem, which checks the limit in canSelect and then
 * commits either at once or when a fly animation ends; strip taps remove through toggleItem.
 * refreshDoneButton recomputes the bottom button after every change, and handleDone acts on the
 * selection according to the manager's mode before resetting it.
 */
package com.norraVik.view.transponder;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivityNavigator;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.transponder.TransponderFriendActivity;
import com.norraVik.activity.transponder.TransponderMainActivity;
import com.norraVik.adapter.transponder.FriendTreeAdapter;
import com.norraVik.adapter.transponder.SelectedMemberAdapter;
import com.norraVik.misc.AnimationHelper;
import com.norraVik.misc.CC2Runnable;
import com.norraVik.objmgr.view.transponder.FriendTransponderObjMgr;
import com.norraVik.objmgr.view.transponder.TransponderParams;
import com.norraVik.processPM.MessageDef;
import com.norraVik.processPM.ProcessMessage;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.ContactViewData;
import com.norraVik.widget.HorizontalListView;
import com.norraVik.widget.SearchHead;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

public class TransponderFriendView extends BaseView {
    /**
     * Cast from attachActivity's argument, so passing any other BaseActivity subclass throws
     * ClassCastException there.
     */
    TransponderFriendActivity activity = null;
    boolean isLoaded = false;
    /**
     * Taken from the main app rather than created here, so picks made in this view are stored
     * outside it; its selected list feeds the strip and its mode drives both the button label and
     * handleDone.
     */
    TransponderParams transponderManager = null;

    private SearchHead searchBar = null;
    private PullToRefreshExpandableListView pullRefreshList = null;
    private ExpandableListView listView = null;
    FriendTransponderObjMgr friendObjMgr = null;
    private FriendTreeAdapter friendAdapter = null;

    private View selectedLayout = null;
    private HorizontalListView selectedListView = null;
    private SelectedMemberAdapter selectedAdapter = null;
    Button doneButton = null;
    private ImageView animateView = null;

    /**
     * Built on the activity's main looper; selectItem empties its queue before posting each
     * delayed fly animation.
     */
    private Handler handler = null;
    /**
     * Item whose flag is already flipped but whose add or remove in the manager waits for the
     * animation to end; non-null means a commit is still outstanding.
     */
    ContactViewData pendingItem = null;

    private int maxSelectMode = 0;                      // 最大选择项模式, 0: 过多时, 不响应用户点击, 1: 过多时, 表现为单选
    /**
     * Kept at 0 or above by setSelectMode; 1 gives the button a plain done label, and only values
     * above 1 make selectItem animate.
     */
    private int selectMode = 0;

    public TransponderFriendView() {
        super();
        setLayoutResource(R.layout.transponder_treeview_new);
    }

    /**
     * Attaches at once so that everything attachActivity builds exists before onCreateView runs.
     */
    public static TransponderFriendView newInstance(BaseActivity activity) {
        TransponderFriendView view = new TransponderFriendView();
        view.attachActivity(activity);

        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);

        this.activity = (TransponderFriendActivity) activity;

        // The tree adapter reads the object manager's data list, and setAdapter links the manager
        // back to that adapter.
        friendObjMgr = new FriendTransponderObjMgr(this.activity.getMainApp());
        friendAdapter = new FriendTreeAdapter(friendObjMgr.getDataList());
        friendAdapter.setActivity(this.activity);
        friendObjMgr.setAdapter(friendAdapter);
        transponderManager = this.activity.getMainApp().getTransponderMgr();
        // The strip adapter reads the manager's selected list directly, so keys added or removed
        // in the manager appear in the strip once it is notified.
        selectedAdapter = new SelectedMemberAdapter(transponderManager.getSelectedList());
        selectedAdapter.setActivity(this.activity);
        transponderManager.bindAdapter(selectedAdapter);

        friendObjMgr.registerActivity(this.activity);
        transponderManager.registerActivity(this.activity);

        // 其他
        handler = new Handler(this.activity.getMainLooper());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        searchBar = new SearchHead(inflater);
        searchBar.setHint(activity.getStringRes(R.string.search_friend_norgroup_cogroup_disgroup));
        // A tap does not filter here: it sends a message carrying the wrapped source key, which
        // starts a separate search screen.
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProcessMessage processMsg = ProcessMessage.obtain(MessageDef.MSG_TYPE_INTERNAL_START_SEARCH_TRANSPONDER_FRIEND_ACTIVITY);
                processMsg.setKeyData(com.norraVik.objects.ObjectKeyHelper.wrapKey(transponderManager.getSourceKey()));
                activity.sendMessage(processMsg);
            }
        });
        pullRefreshList = (PullToRefreshExpandableListView) rootView.findViewById(R.id.treeview);
        // Pull to refresh is fully off; the widget only hosts its ExpandableListView.
        pullRefreshList.setPullToRefreshOverScrollEnabled(false);
        pullRefreshList.setShowIndicator(false);
        pullRefreshList.setMode(Mode.DISABLED);

        listView = pullRefreshList.getRefreshableView();
        listView.setGroupIndicator(null);
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The flag is flipped before selectItem runs, so canSelect sees the requested
                // state and can flip it back if the limit blocks it. Returning true marks the
                // click as handled.
                ContactViewData item = (ContactViewData) friendAdapter.getChild(groupPosition, childPosition);
                if (item != null) {
                    item.setSelected(!item.isSelected());
                }
                selectItem(item);

                return true;
            }
        });

        // The header is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(searchBar.getView());
        listView.setAdapter(friendAdapter);

        selectedLayout = rootView.findViewById(R.id.layout_selected_item);

        selectedListView = (HorizontalListView) rootView.findViewById(R.id.listview_selected_member_items);
        selectedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on a chip always means removal: the flag is cleared first, so toggleItem
                // passes canSelect and removes the key without animation.
                ContactViewData item = (ContactViewData) selectedAdapter.getItem(position);
                if (item != null) {
                    item.setSelected(false);
                }
                toggleItem(item);
            }
        });
        selectedListView.setAdapter(selectedAdapter);
        selectedAdapter.bindListView(selectedListView);

        doneButton = (Button) rootView.findViewById(R.id.btn_done);
        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleDone();
            }
        });

        animateView = (ImageView) rootView.findViewById(R.id.iv_animate);
        // The fly image stays hidden until playSelectAnimation uses it.
        animateView.setVisibility(View.GONE);

        // Sizes the strip and labels the button for any selection the manager already holds when
        // the view is created.
        refreshDoneButton();

        return rootView;
    }

    /**
     * 确定选择
     */
    public void handleDone() {
        // Mode 7 returns before the final reset and keeps the selection. Mode 4 returns early
        // while the network state is 0 or the data is not ready, so the user can retry. Modes 6
        // and 9 reset inside their branch and again at the end. Any unlisted mode goes to the main
        // activity.
        if (transponderManager.getMode() == 3) {
            ActivityNavigator.switchToReminderResult(activity, transponderManager.getSelectedKeys());
        } else if (transponderManager.getMode() == 4) {
            // 检查网络状态
            if (activity.getMainApp().getNetworkState().getState() == 0) {
                activity.showToast(activity.getString(R.string.net_error_please_check));
                return;
            }
            // 检查初始化数据是否完成
            if (!transponderManager.isDataReady()) {
                activity.showToast(activity.getStringRes(R.string.data_is_initing));
                return;
            }

            // The edit screen is opened first and this screen is popped afterwards.
            ActivityNavigator.switchToEditActivity(activity, 9, true, transponderManager.getSourceKey(), 2, -1, -1, -1);
            activity.onBackPressed();
        } else if (transponderManager.getMode() == 5) {
            activity.getMainApp().getForwardMgr().setReturnActivity(TransponderMainActivity.class.getName());
            activity.getMainApp().getForwardMgr().sendAll();
            activity.backAndRelease();
        } else if (transponderManager.getMode() == 0 || transponderManager.getMode() == 1) {
            activity.getMainApp().getForwardMgr().setReturnActivity(TransponderMainActivity.class.getName());
            activity.getMainApp().getForwardMgr().sendAll();
            activity.showToast(activity.getStringRes(R.string.transmit_finish));
            activity.backAndRelease();
        } else if (transponderManager.getMode() == 6) {
            activity.getMainApp().getForwardMgr().setReturnActivity(TransponderMainActivity.class.getName());
            activity.getMainApp().getSdkShareMgr().shareToApp(activity, "com.zallarix.yunsdk.contacts", 2, transponderManager.getSelectedList());

            transponderManager.reset();
            activity.finish();
        } else if (transponderManager.getMode() == 9) {
            activity.getMainApp().getForwardMgr().setReturnActivity(TransponderMainActivity.class.getName());

            transponderManager.reset();
            activity.finish();
        } else if (transponderManager.getMode() == 7) {
            return;

        } else if (transponderManager.getMode() == 8) {
            activity.showToast(activity.getStringRes(R.string.errcode_success));
            ActivityNavigator.switchToSource(activity, transponderManager.getSourceKey(), 2);
        } else {
            ActivityNavigator.switchToMainActivity(activity, 2);
        }

        transponderManager.reset();
    }

    @Override
    public void onViewResume() {
        // Runs on every resume, so the rebinding and the data reload repeat each time, before the
        // base class's own resume.
        transponderManager.bindAdapter(friendAdapter);
        friendObjMgr.refreshData(activity);

        super.onViewResume();
    }

    @Override
    protected void registerMessageHandler() {
        // Message 0 triggers a full redraw of tree, strip and button, whatever posted it.
        registerHandler(0, new CC2Runnable() {

            @Override
            public void run() {
                friendAdapter.notifyDataSetChanged();
                selectedAdapter.notifyDataSetChanged();

                refreshDoneButton();
            }
        });
    }

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
        if (this.selectMode <= 0) {
            this.selectMode = 0;
        }
    }

    /**
     * 底部确定按钮状态刷新
     */
    final void refreshDoneButton() {
        // 是否显示已选栏
        boolean needSelectedHeadLayout = (transponderManager.getMaxSelectCount() > 1);
        // The strip and the button are managed only when more than one pick is allowed; with a
        // maximum of 1 the strip is hidden and the button text is left untouched.
        selectedLayout.setVisibility(needSelectedHeadLayout ? View.VISIBLE : View.GONE);
        if (needSelectedHeadLayout) {
            String buttonText = "";
            int selectedCount = transponderManager.getSelectedList().size();
            // selectMode 1 disables and greys the button at 0 picks, enables it otherwise, and
            // never shows a count.
            if (selectMode == 1) {
                if (selectedCount == 0) {
                    doneButton.setEnabled(false);
                    doneButton.setBackgroundResource(R.drawable.cc_btn_lightblue_enabled_false);
                    buttonText = activity.getStringRes(R.string.done);
                } else {
                    doneButton.setEnabled(true);
                    doneButton.setBackgroundResource(R.drawable.cc_btn_light_blue);
                    buttonText = activity.getStringRes(R.string.done);
                }
            } else {
                switch (transponderManager.getMode()) {
                    // Mode 3 keeps the button enabled even with nothing picked and counts one more
                    // than the list holds: 2 picks give the done label followed by "(3)".
                    case 3:
                        doneButton.setEnabled(true);
                        doneButton.setBackgroundResource(R.drawable.cc_btn_light_blue);
                        buttonText = activity.getStringRes(R.string.done) + "(" + (selectedCount + 1) + ")";
                        break;
                    case 4:
                        if (selectedCount == 0) {
                            doneButton.setEnabled(false);
                            doneButton.setBackgroundResource(R.drawable.cc_btn_lightblue_enabled_false);
                            buttonText = activity.getStringRes(R.string.done);
                        } else {
                            doneButton.setEnabled(true);
                            doneButton.setBackgroundResource(R.drawable.cc_btn_light_blue);
                            buttonText = activity.getStringRes(R.string.done) + "(" + selectedCount + ")";
                        }
                        break;
                    case 6:
                        if (selectedCount == 0) {
                            doneButton.setEnabled(false);
                            doneButton.setBackgroundResource(R.drawable.cc_btn_lightblue_enabled_false);
                            buttonText = activity.getStringRes(R.string.share);
                        } else {
                            doneButton.setEnabled(true);
                            doneButton.setBackgroundResource(R.drawable.cc_btn_light_blue);
                            buttonText = activity.getStringRes(R.string.share) + "(" + selectedCount + ")";
                        }
                        break;
                    // Other modes use the send label: 0 picks give a disabled send, 4 picks give
                    // send followed by "(4)".
                    default:
                        if (selectedCount == 0) {
                            doneButton.setEnabled(false);
                            doneButton.setBackgroundResource(R.drawable.cc_btn_lightblue_enabled_false);
                            buttonText = activity.getStringRes(R.string.send);
                        } else {
                            doneButton.setEnabled(true);
                            doneButton.setBackgroundResource(R.drawable.cc_btn_light_blue);
                            buttonText = activity.getStringRes(R.string.send) + "(" + selectedCount + ")";
                        }
                        break;
                }
            }

            doneButton.setText(buttonText);
        }
    }

    /**
     * 点击选择备选框, 切换选择项状态
     *
     * @param item 选项
     */
    public void toggleItem(ContactViewData item) {
        // Commits at once, with no animation and no pending-item handling; the caller must already
        // have set the flag it wants.
        if (!canSelect(item)) {
            return;
        }

        if (item.isSelected()) {
            transponderManager.addSelected(item.getHashKey());
        } else {
            transponderManager.removeSelected(item.getHashKey());
        }
        transponderManager.notifyChanged();
        refreshDoneButton();
    }

    /**
     * 点击选项, 选中该项
     *
     * @param item 选项
     */
    public void selectItem(ContactViewData item) {
        // Stops any running animation first, so the strip views and the fly image start clean.
        clearAnimations();

        boolean hasPrevious = (pendingItem != null);
        // A tap that arrives while an earlier item is still pending commits that item now, so fast
        // taps never lose a pick whose animation was cut short.
        if (hasPrevious) {
            updateSelection(pendingItem);
        }

        if (!canSelect(item)) {
            // The earlier pending item is already committed, so the queued fly animation is
            // cancelled and the animating flag is cleared so the screen settles. With no pending
            // item nothing changed, and nothing is redrawn.
            if (hasPrevious) {
                pendingItem = null;
                handler.removeCallbacksAndMessages(null);
                transponderManager.setAnimating(false);
                transponderManager.notifyChanged();
                refreshDoneButton();
            }
            return;
        }

        boolean needAni = selectMode > 1;
        if (!needAni) {
            updateSelection(item);
            transponderManager.notifyChanged();
            refreshDoneButton();
        } else {
            // The manager is not changed yet; the button is refreshed against the old list while
            // the animation runs.
            pendingItem = item;
            transponderManager.setAnimating(true);
            refreshDoneButton();

            // Clearing the queue leaves at most one fly animation waiting; it starts 80 ms after
            // the tap.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    flyItemToSelected(item);
                }
            }, 80);
        }
    }

    /**
     * 选中的item的动画
     *
     * @param item 选择项
     */
    final void flyItemToSelected(ContactViewData item) {
        // The listener performs the commit. A removal therefore stays in the manager's list until
        // the animation finishes, and the listener commits whatever is pending at that moment.
        AnimationHelper.OnAnimationEndListener listener = new AnimationHelper.OnAnimationEndListener() {
            public void onAnimationEnd() {
                if (pendingItem != null) {
                    updateSelection(pendingItem);
                }
                pendingItem = null;
                transponderManager.setAnimating(false);
                transponderManager.notifyChanged();
                refreshDoneButton();
            }
        };

        // A newly selected item shifts every chip from position 0 and flies the image in. An
        // unselected item shifts the chips after its own position; e.g. removing the third of five
        // chips plays the removal at index 2 and shifts from index 3.
        if (item.isSelected()) {
            // 已选
            AnimationHelper.shiftItems(activity.getMainApp(), selectedListView, 0, false, null);
            AnimationHelper.playSelectAnimation(activity, animateView, item, listener);
        } else {
            // 未选
            int selectedPosition = transponderManager.indexOfSelected(item.getHashKey());
            AnimationHelper.shiftItems(activity.getMainApp(), selectedListView, selectedPosition + 1, true, null);
            AnimationHelper.playRemoveAnimation(activity.getMainApp(), selectedListView, selectedPosition, listener);
        }
    }

    /**
     * 判断是否可选, 并且在当前可选的状态下, 处理一些相关操作
     *
     * @param item 选择项
     * @return 返回是否成功选择
     */
    private boolean canSelect(ContactViewData item) {
        // Only a tick is checked against the limit, counted before the item is added; unticking
        // always passes. With a maximum of 3 and 3 stored, a fourth tick under maxSelectMode 0
        // clears the item's flag, toasts the limit and returns false. Under 1 it unticks and
        // removes the last stored item to make room, then returns true.
        if (item == null) {
            return false;

        } else if (item.isSelected()) {
            if (transponderManager.getSelectedList().size() >= transponderManager.getMaxSelectCount()) {
                // 到达最大数量限制时的处理
                switch (maxSelectMode) {
                    case 1:
                        // 单选
                        ContactViewData preSelectedItem = (ContactViewData) transponderManager.getSelectedList().getLast();
                        preSelectedItem.setSelected(false);
                        transponderManager.removeSelected(preSelectedItem.getHashKey());
                        break;
                    case 0:
                        item.setSelected(false);
                        activity.showToast(activity.getStringRes(R.string.max_selected_description_prefix) + transponderManager.getMaxSelectCount() + activity.getStringRes(R.string.max_selected_description_postfix));
                        return false;
                    default:
                        return false;
                }
            }
        }

        return true;
    }

    /**
     * Writes the item's current flag into the manager; callers must notify and refresh the button
     * themselves.
     */
    final void updateSelection(ContactViewData item) {
        if (item.isSelected()) {
            transponderManager.addSelected(item.getHashKey());
        } else {
            transponderManager.removeSelected(item.getHashKey());
        }
    }

    /**
     * 去掉所有加头像的动画, 对可能出现的动画做预处理
     */
    public void clearAnimations() {
        // The null checks let this run before onCreateView has looked the views up.
        if (selectedListView != null) {
            for (int i = 0; i < selectedListView.getChildCount(); ++i) {
                View v = selectedListView.getChildAt(i);
                v.clearAnimation();
            }
        }
        if (animateView != null) {
            animateView.clearAnimation();
            animateView.setVisibility(View.GONE);
        }
    }
}
