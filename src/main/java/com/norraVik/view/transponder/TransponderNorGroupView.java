/*
 * Drives a contact-picking screen for group members, with a searchable member list on top and a
 * horizontal strip of chosen members and a done button below. attachActivity must run first,
 * because it builds the list manager, the two adapters and the main-thread handler that
 * onCreateView and the click paths use. Selection state lives in the TransponderParams taken from
 * the app object, which supplies the chosen list, the limit and the from-type that picks the
 * button title and the next screen. A click is checked by canSelect, then either applied at once
 * or, when selectType is above 1, deferred behind an 80 ms posted animation whose pending item is
 * held in currentItem.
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
import com.norraVik.activity.transponder.TransponderMainActivity;
import com.norraVik.activity.transponder.TransponderNorGroupActivity;
import com.norraVik.adapter.transponder.CoGroupMemberAdapter;
import com.norraVik.adapter.transponder.SelectedMemberAdapter;
import com.norraVik.misc.AnimationHelper;
import com.norraVik.objmgr.selector.transponder.NorGroupListManager;
import com.norraVik.objmgr.selector.transponder.TransponderParams;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.ContactViewData;
import com.norraVik.widget.HorizontalListView;
import com.norraVik.widget.SearchHead;

public class TransponderNorGroupView extends BaseView {
    /**
     * Typed copy of the attached activity, so that transmit-specific calls such as finishTransmit
     * can be reached.
     */
    TransponderNorGroupActivity activity = null;

    boolean isLoading = false;

    /**
     * Selection state taken from the app object; it holds the chosen list, the limit and the
     * from-type that are read throughout this view.
     */
    TransponderParams selectionManager = null;

    private SearchHead headerView = null;
    private ListView memberListView = null;
    NorGroupListManager memberManager = null;
    private CoGroupMemberAdapter memberAdapter = null;

    private View selectedItemLayout = null;
    private HorizontalListView selectedListView = null;
    private SelectedMemberAdapter selectedAdapter = null;

    Button doneButton = null;
    private ImageView animateImage = null;

    private Handler handler = null;
    /**
     * Item whose selection change is waiting on an animation; onItemClick commits it before it
     * handles the next click.
     */
    ContactViewData currentItem = null;

    /**
     * Chooses what canSelect does at the limit: 0 rejects with a toast and 1 drops the last chosen
     * member; any other value rejects without resetting the flag.
     */
    private int maxReachedMode = 0;
    /**
     * Kept at 0 or above by setSelectType; 1 gives the plain done title, and values above 1 turn
     * on the animated click path.
     */
    private int selectType = 0;

    public TransponderNorGroupView() {
        super.setLayoutId(R.layout.transponder_listview_new);
    }

    /**
     * Pairs construction with attachActivity, so the returned view already has its managers and
     * adapters when onCreateView runs.
     */
    public static TransponderNorGroupView create(BaseActivity activity) {
        TransponderNorGroupView instance = new TransponderNorGroupView();
        instance.attachActivity(activity);
        return instance;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        this.activity = (TransponderNorGroupActivity) activity;

        // The member adapter wraps the manager's own list and is handed back to the manager, so
        // refreshes of that list show up through this adapter.
        this.memberManager = new NorGroupListManager(this.activity.getMainApp());
        this.memberAdapter = new CoGroupMemberAdapter(this.memberManager.getList());
        this.memberAdapter.setActivity(this.activity);
        this.memberManager.setAdapter(this.memberAdapter);

        // 初始化选中人的Adapter
        this.selectionManager = this.activity.getMainApp().getTransponderParams();
        // The chosen strip follows the same pattern: its adapter wraps the selected list and is
        // registered with the params, so selection changes redraw the strip.
        this.selectedAdapter = new SelectedMemberAdapter(this.selectionManager.getSelectedList());
        this.selectedAdapter.setActivity(this.activity);
        this.selectionManager.setSelectedAdapter(this.selectedAdapter);

        this.memberManager.bindActivity(this.activity);
        this.selectionManager.bindActivity(this.activity);

        // The handler is bound to the main looper, so the delayed animation runnable posted in
        // onItemClick runs on the UI thread.
        this.handler = new Handler(this.activity.getMainLooper());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call must come first, because every lookup below reads rootView.
        super.onCreateView(inflater, container, savedInstanceState);

        // headerView
        this.headerView = new SearchHead(inflater);
        this.headerView.setHint(this.activity.getStringRes(R.string.search_friend_norgroup_cogroup_disgroup));
        this.headerView.setOnClickListener(new NorGroupHeaderListener(this));

        // 组成员列表
        this.memberListView = (ListView) this.rootView.findViewById(R.id.listview_display_member);
        // The search header is added before setAdapter, so the ListView counts it as an extra row
        // ahead of the members.
        this.memberListView.addHeaderView(this.headerView.getView());
        this.memberListView.setAdapter(this.memberAdapter);
        this.memberListView.setOnItemClickListener(new NorGroupMemberItemClickListener(this));

        // 选中成员列表
        this.selectedItemLayout = this.rootView.findViewById(R.id.layout_selected_item);
        this.selectedListView = (HorizontalListView) this.rootView.findViewById(R.id.listview_selected_member_items);
        this.selectedListView.setOnItemClickListener(new NorGroupSelectedItemClickListener(this));
        this.selectedListView.setAdapter(this.selectedAdapter);
        this.selectedAdapter.setListView(this.selectedListView);

        // 完成按钮
        this.doneButton = (Button) this.rootView.findViewById(R.id.btn_done);
        this.doneButton.setOnClickListener(new NorGroupDoneClickListener(this));

        this.animateImage = (ImageView) this.rootView.findViewById(R.id.iv_animate);
        // The overlay image starts hidden, and clearAnimations also returns it to this state.
        this.animateImage.setVisibility(View.GONE);

        // Sets the strip's visibility and the button's state from the current selection before the
        // view is first shown.
        this.updateDoneButton();
        return this.rootView;
    }

    /**
     * 处理下一步要进行的操作
     */
    public void handleNextAction() {
        // The from-type read from the shared params decides where to go after done. Every type
        // except 7 reaches clearSelection at the end, apart from the two early exits under type 4;
        // type 7 returns and keeps the selection.
        if (selectionManager.getFromType() == 3) {
            ActivityNavigator.openChatActivity(activity, selectionManager.getChatKey());
        } else if (this.selectionManager.getFromType() == 4) {
            // A network state of 0 stops here with a toast, and so does isDataReady returning
            // false; in both cases the chosen members stay selected for a retry.
            if (activity.getMainApp().getNetworkState().getState() == 0) {
                this.activity.showToast(this.activity.getString(R.string.net_error_please_check));
                return;
            } else {
                if (!this.selectionManager.isDataReady()) {
                    this.activity.showToast(this.activity.getStringRes(R.string.data_is_initing));
                    return;
                }

                ActivityNavigator.openGroupMemberActivity(this.activity, 9, true,
                    this.selectionManager.getTargetKey(), 2, -1, -1, -1);
                this.activity.onBackPressed();
            }
        } else if (this.selectionManager.getFromType() == 5) {
            // Types 5, 0 and 1 finish the main transponder activity by class name and clear the
            // tracked stack before finishTransmit; only types 0 and 1 also show the finished
            // toast.
            activity.getMainApp().getActivityTracker().finishByName(TransponderMainActivity.class.getName());
            activity.getMainApp().getActivityTracker().clearStack();
            this.activity.finishTransmit();
        } else if (this.selectionManager.getFromType() == 0 || this.selectionManager.getFromType() == 1) {
            activity.getMainApp().getActivityTracker().finishByName(TransponderMainActivity.class.getName());
            activity.getMainApp().getActivityTracker().clearStack();
            this.activity.showToast(this.activity.getStringRes(R.string.transmit_finish));
            this.activity.finishTransmit();
        } else if (this.selectionManager.getFromType() == 6) {
            activity.getMainApp().getActivityTracker().finishByName(TransponderMainActivity.class.getName());
            // The selected list is passed to the share call before clearSelection runs at the end
            // of this method.
            activity.getMainApp().getThirdAppShareManager().sendContacts(activity, "com.zallarix.yunsdk.contacts", 2, this.selectionManager.getSelectedList());
            activity.finish();
        } else if (this.selectionManager.getFromType() == 9) {
            activity.getMainApp().getActivityTracker().finishByName(TransponderMainActivity.class.getName());
            activity.finish();
        } else if (this.selectionManager.getFromType() == 8) {
            activity.showToast(activity.getStringRes(R.string.errcode_success));
            ActivityNavigator.returnToThirdPlatform(activity, selectionManager.getTargetKey(), 2);
        } else if (this.selectionManager.getFromType() == 7) {
            return;
        } else {
            ActivityNavigator.openMainActivity(activity, 2);
        }

        this.selectionManager.clearSelection();
    }

    @Override
    // overrides BaseView
    public void onShow() {
        // Points the shared params at this view's member adapter before the refresh, so selection
        // changes made while this view is showing notify its list; the search view does the same
        // with its own adapter.
        this.selectionManager.setListAdapter(this.memberAdapter);
        this.memberManager.refresh(this.activity);

        super.onShow();
    }

    /**
     * ==================重载的父类方法======================
     */

    @Override
    protected void initNotifications() {
        // Registers the group notification handler under id 0 through the base view's
        // registration.
        registerNotification(0, new NorGroupNotificationHandler(this));
    }

    /**
     * 设置选择类型
     * @param selectType 选择类型
     */
    public void setSelectType(int selectType) {
        this.selectType = selectType;
        // Negative values are clamped to 0, so the checks against 1 and above 1 only ever see 0 or
        // larger.
        if (selectType <= 0) this.selectType = 0;
    }

    /**
     * 更新界面
     */
    final void updateDoneButton() {
        // With a limit of 1 or less, the chosen strip is hidden and the button is left as it is.
        // Otherwise the title depends first on selectType and then on the from-type.
        boolean enable = (this.selectionManager.getMaxCount() > 1);

        this.selectedItemLayout.setVisibility(enable ? View.VISIBLE : View.GONE);

        if (enable) {
            int count = this.selectionManager.getSelectedList().getCount();
            String title;

            // selectType 1 always shows the plain done title and only switches the enabled state:
            // disabled and greyed when nothing is chosen.
            if (this.selectType == 1) {
                if (count == 0) {
                    this.doneButton.setEnabled(false);
                    this.doneButton.setBackgroundResource(R.drawable.cc_btn_lightblue_enabled_false);
                    title = this.activity.getStringRes(R.string.done);
                } else {
                    this.doneButton.setEnabled(true);
                    this.doneButton.setBackgroundResource(R.drawable.cc_btn_light_blue);
                    title = this.activity.getStringRes(R.string.done);
                }
            } else {
                switch (this.selectionManager.getFromType()) {
                    case 3:
                        {
                        this.doneButton.setEnabled(true);
                        this.doneButton.setBackgroundResource(R.drawable.cc_btn_light_blue);
                        // From-type 3 keeps the button enabled even at zero and shows one more
                        // than the chosen count; with 2 chosen, the title is the done string
                        // followed by (3).
                        count++;
                        title = this.activity.getStringRes(R.string.done) + "(" + count + ")";
                        }
                        break;
                    case 4:
                        {
                        // This case and the two below disable the button at zero and leave out the
                        // count. They differ only in the title string; for example, with 4 chosen
                        // the default case reads the send string followed by (4).
                        boolean dark = (count == 0);
                        this.doneButton.setEnabled(!dark);
                        this.doneButton.setBackgroundResource(dark ? R.drawable.cc_btn_lightblue_enabled_false : R.drawable.cc_btn_light_blue);
                        title = this.activity.getStringRes(R.string.done);
                        if (!dark) title += "(" + count + ")";
                        }
                        break;
                    case 6: // 分享
                        {
                        boolean dark = (count == 0);
                        this.doneButton.setEnabled(!dark);
                        this.doneButton.setBackgroundResource(dark ? R.drawable.cc_btn_lightblue_enabled_false : R.drawable.cc_btn_light_blue);
                        title = this.activity.getStringRes(R.string.share);
                        if (!dark) title += "(" + count + ")";
                        }
                        break;
                    default: 
                        {
                        boolean dark = (count == 0);
                        this.doneButton.setEnabled(!dark);
                        this.doneButton.setBackgroundResource(dark ? R.drawable.cc_btn_lightblue_enabled_false : R.drawable.cc_btn_light_blue);
                        title = this.activity.getStringRes(R.string.send);
                        if (!dark) title += "(" + count + ")";
                        }
                        break;
                }

            }

            this.doneButton.setText(title);
        }
    }

    /**
     * 勾选或取消勾选某项(不带动画)
     * @param contactViewData 数据
     */
    public void toggleSelection(ContactViewData contactViewData) {
        // The item's selected flag is read as the wanted state: true adds its hash key and false
        // removes it. canSelect may first reset the flag or drop another member; if it refuses,
        // nothing is applied or redrawn.
        if (this.canSelect(contactViewData)) {
            if (contactViewData.isSelected()) {
                this.selectionManager.addSelected(contactViewData.getHashKey());
            } else {
                this.selectionManager.removeSelected(contactViewData.getHashKey());
            }
            this.selectionManager.notifySelectionChanged();
            this.updateDoneButton();
        }
    }

    /**
     * 点击某项时触发事件
     * 如果已被选中, 则取消选中
     * 如果未被选中, 则添加选中
     * @param contactViewData 数据
     */
    public void onItemClick(ContactViewData contactViewData) {
        // Stops any strip or overlay animation that is still running before acting on the new
        // click.
        clearAnimations();
        // 先应用上一次等待动画的成员
        boolean beforeState = (this.currentItem != null);
        // A member still waiting on an earlier animation is committed first, so its change isn't
        // lost when the pending runnable is cancelled below.
        if (beforeState) this.applySelection(currentItem);

        if (!this.canSelect(contactViewData)) {
            return;
        }

        // selectType above 1 animates; 0 and 1 apply the change, notify and redraw at once.
        boolean animate = (this.selectType > 1);
        if (!animate) {
            this.applySelection(contactViewData);
            this.selectionManager.notifySelectionChanged();
            this.updateDoneButton();
        } else {
            this.currentItem = contactViewData;
            // On this path the selection itself isn't applied here; it stays pending in
            // currentItem while only the animating flag and the button are updated.
            this.selectionManager.setAnimating(true);
            this.updateDoneButton();

            // Dropping every callback and message on the handler first leaves at most one pending
            // animation, the one for the latest click, posted 80 ms out.
            this.handler.removeCallbacksAndMessages(null);
            this.handler.postDelayed(new NorGroupAnimateRunnable(this, contactViewData), 80L);
        }
    }

    /**
     # 動作
     */

    final void animateToItem(ContactViewData contactViewData) {
        NorGroupAnimationListener callback = new NorGroupAnimationListener(this);

        // When adding, the existing chips shift from index 0 and the select animation plays on the
        // overlay image. When removing, the member's index is looked up, the chips after it shift
        // from index + 1 and the remove animation plays at that index; for example, the third chip
        // shifts from 3 and is removed at 2.
        if (contactViewData.isSelected()) {
            AnimationHelper.shiftItems(this.activity.getMainApp(), this.selectedListView, 0, false, null);
            AnimationHelper.playSelectAnimation(this.activity, this.animateImage, contactViewData, callback);
        } else {
            int position = this.selectionManager.indexOfSelected(contactViewData.getHashKey());
            AnimationHelper.shiftItems(this.activity.getMainApp(), this.selectedListView, position + 1, true, null);
            AnimationHelper.playRemoveAnimation(this.activity.getMainApp(), this.selectedListView, position, callback);
        }
    }

    /**
     # 方法
     */

    /**
     * 是否可以进行勾选
     * 如果当前项未被选中, 则返回true(即使达到最大人数上限)
     * 达到最大人数上限处理:
     * (1) 停止并报告; (2) 重置重选
     */
    private boolean canSelect(ContactViewData contactViewData) {
        // Starts false, so a null item, or an unknown maxReachedMode at the limit, is rejected.
        boolean can = false;

        if (null == contactViewData) { // do nothing
        } else if (contactViewData.isSelected()) { // 增加
            // 如果已选中人数未超过总上限人数，则可以选中
            if (this.selectionManager.getSelectedList().getCount() < this.selectionManager.getMaxCount()) {
                can = true;
            } else {
                // At the limit, for example a limit of 3 with 3 chosen, mode 0 resets the new
                // item's flag, shows prefix, 3 and postfix as a toast, and rejects. Mode 1
                // unselects and removes the last chosen member, so the new one takes the freed
                // place.
                switch (this.maxReachedMode) {
                    case 0:
                        // 手动关闭, 弹出提示

                        contactViewData.setSelected(false);
                        this.activity.showToast(this.activity.getStringRes(R.string.max_selected_description_prefix)
                                + this.selectionManager.getMaxCount()
                                + this.activity.getStringRes(R.string.max_selected_description_postfix));

                        can = false;
                        break;

                    case 1:
                        // 获取最后一个人, 将其关闭后重选

                        // 将最后一个取消选中
                        ContactViewData lastContactViewData = ((ContactViewData) this.selectionManager.getSelectedList().getLastItem());
                        lastContactViewData.setSelected(false);
                        this.selectionManager.removeSelected(lastContactViewData.getHashKey());

                        can = true;
                        break;
                }
            }
        } else { // 取消
            // 核心数据直接取消即可
            can = true;
        }

        return can;
    }

    /**
     * 应用选中!!!
     * @param contactViewData 数据
     */
    final void applySelection(ContactViewData contactViewData) {
        // Only updates the selection by hash key; onItemClick's immediate path follows it with
        // notify and redraw, but the pending-item path does not.
        if (contactViewData.isSelected()) {
            this.selectionManager.addSelected(contactViewData.getHashKey());
        } else {
            this.selectionManager.removeSelected(contactViewData.getHashKey());
        }
    }

    /**
     # 清理
     */

    public void clearAnimations() {
        // The null checks let this run before onCreateView has found the views; only the strip's
        // currently attached child views are cleared.
        if (null != this.selectedListView) {
            for (int p = 0; p < this.selectedListView.getChildCount(); p++) {
                View child = this.selectedListView.getChildAt(p);
                child.clearAnimation();
            }
        }

        if (null != this.animateImage) {
            this.animateImage.clearAnimation();
            this.animateImage.setVisibility(View.GONE);
        }
    }
}
