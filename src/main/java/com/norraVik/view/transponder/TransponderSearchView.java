/*
 * Drives a search screen for picking contacts: a text field whose watcher feeds a result list, a
 * horizontal strip of chosen members and a done button. attachActivity builds the search manager,
 * the two adapters and a main-thread handler, and onCreateView then wires them to the layout.
 * Selection state comes from the app's TransponderParams, the same source the group view uses, but
 * the limit used for click checks and animation is this view's own maxCount from setMaxCount.
 * onShow empties the query and results each time the view shows, and handleNextAction routes by
 * from-type after done, registering a go-back callback first.
 */
package com.norraVik.view.transponder;

import android.os.Bundle;
import android.os.Handler;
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
import com.norraVik.activity.ActivityNavigator;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.transponder.TransponderMainActivity;
import com.norraVik.activity.transponder.TransponderSearchActivity;
import com.norraVik.adapter.transponder.CoGroupMemberAdapter;
import com.norraVik.adapter.transponder.SelectedMemberAdapter;
import com.norraVik.misc.AnimationHelper;
import com.norraVik.objmgr.selector.transponder.SearchResultManager;
import com.norraVik.objmgr.selector.transponder.TransponderParams;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.ContactViewData;
import com.norraVik.widget.HorizontalListView;

public class TransponderSearchView extends BaseView {
    /**
     * Static layout id that the constructor passes to the base view.
     */
    private static int layoutId = R.layout.transponder_search_new;

    TransponderParams selectionManager = null;
    TransponderSearchActivity activity = null;

    private ImageView backButton = null;
    EditText searchEdit = null;
    ImageButton deleteButton = null;
    private ListView resultList = null;
    TextView noResultText = null;
    /**
     * Owns the result list that the result adapter wraps; it is reset and cleared on every onShow.
     */
    SearchResultManager searchManager = null;
    private CoGroupMemberAdapter resultAdapter = null;

    private View selectedItemLayout = null;
    private HorizontalListView selectedListView = null;
    private SelectedMemberAdapter selectedAdapter = null;

	Button doneButton = null;
    private ImageView animateImage = null;

    private Handler handler = null;
    ContactViewData currentItem = null;

    /**
     * Chooses what canSelect does at the limit: 0 rejects with a toast and 1 drops the last chosen
     * member; any other value rejects.
     */
    private int mode = 0;
    /**
     * This view's own limit, kept at 0 or above by setMaxCount. canSelect and onItemClick compare
     * against it, while the strip's visibility follows the params' getMaxCount instead.
     */
    private int maxCount = 0;

    public TransponderSearchView() {
        super.setLayoutId(layoutId);
    }

    /**
     * Pairs construction with attachActivity, so the returned view has its managers and adapters
     * ready for onCreateView.
     */
    public static TransponderSearchView create(BaseActivity activity) {
        TransponderSearchView instance = new TransponderSearchView();
        instance.attachActivity(activity);
        return instance;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        // Cast to the search activity type, whose finishTransmit is called in handleNextAction.
        this.activity = (TransponderSearchActivity) activity;
        
        // 初始化选中人的Adapter
        this.selectionManager = this.activity.getMainApp().getTransponderParams();
        // The strip's adapter wraps the shared selected list and is registered with the params, so
        // selection changes reach it.
        this.selectedAdapter = new SelectedMemberAdapter(this.selectionManager.getSelectedList());
        this.selectedAdapter.setActivity(this.activity);
        this.selectionManager.setSelectedAdapter(this.selectedAdapter);

        this.searchManager = new SearchResultManager(this.activity.getMainApp());
        // The result adapter wraps the search manager's list and is handed back to it, so new
        // results appear through this adapter.
        this.resultAdapter = new CoGroupMemberAdapter(this.searchManager.getList());
        this.resultAdapter.setActivity(this.activity);
        this.searchManager.setAdapter(this.resultAdapter);
        this.searchManager.bindActivity(this.activity);
        this.selectionManager.bindActivity(this.activity);

        // Main-looper handler, so the 80 ms animation runnable posted in onItemClick runs on the
        // UI thread.
        this.handler = new Handler(this.activity.getMainLooper());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call must come first, because every lookup below reads rootView.
        super.onCreateView(inflater, container, savedInstanceState);

        this.backButton = (ImageView) this.rootView.findViewById(R.id.iv_back);
        this.searchEdit = (EditText) this.rootView.findViewById(R.id.et_search);
        this.deleteButton = (ImageButton) this.rootView.findViewById(R.id.search_delete);
        this.resultList = (ListView) this.rootView.findViewById(R.id.lv_result);
        this.noResultText = (TextView) this.rootView.findViewById(R.id.tv_no_result);

        this.backButton.setOnClickListener(new SearchBackClickListener(this));

        // Focus goes to the search field when the view is built, and each edit passes through
        // SearchTextWatcher.
        this.searchEdit.requestFocus();
        this.searchEdit.addTextChangedListener(new SearchTextWatcher(this));
        this.deleteButton.setOnClickListener(new SearchDeleteClickListener(this));

        // 组成员列表
        this.resultList.setOnItemClickListener(new SearchResultItemClickListener(this));
        this.resultList.setOnTouchListener(new SearchResultTouchListener(this));
        this.resultList.setAdapter(this.resultAdapter);

        // 选中成员列表
        this.selectedItemLayout = this.rootView.findViewById(R.id.layout_selected_item);
        this.selectedListView = (HorizontalListView) this.rootView.findViewById(R.id.listview_selected_member_items);
        this.selectedListView.setOnItemClickListener(new SearchSelectedItemClickListener(this));
        this.selectedListView.setAdapter(this.selectedAdapter);
        this.selectedAdapter.setListView(this.selectedListView);

        // 完成按钮
        this.doneButton = (Button) this.rootView.findViewById(R.id.btn_done);
        this.doneButton.setOnClickListener(new SearchDoneClickListener(this));

        this.animateImage = (ImageView) this.rootView.findViewById(R.id.iv_animate);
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
        // From-type 7 does nothing and keeps the selection. Every other type sets a go-back
        // callback on the activity tracker before branching, and all of them except the two early
        // exits under type 4 clear the selection at the end.
        if (this.selectionManager.getFromType() != 7) {
            activity.getMainApp().getActivityTracker().setGoBackCallback(new SearchGoBackCallback(this));
            if (this.selectionManager.getFromType() == 3) {
                ActivityNavigator.openChatActivity(this.activity, this.selectionManager.getChatKey());
            } else if (this.selectionManager.getFromType() == 4) {
                // A network state of 0, or isDataReady returning false, stops with a toast and
                // keeps the chosen members.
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
                // Unlike the group view, types 5, 0 and 1 here call finishTransmit without first
                // finishing the main transponder activity or clearing the stack.
                this.activity.finishTransmit();
            } else if (this.selectionManager.getFromType() == 0 || this.selectionManager.getFromType() == 1) {
                this.activity.showToast(this.activity.getStringRes(R.string.transmit_finish));
                this.activity.finishTransmit();
            } else if (this.selectionManager.getFromType() == 6) {
                // The selected list is passed to the share call before clearSelection runs at the
                // end of this method.
                activity.getMainApp().getThirdAppShareManager().sendContacts(activity, "com.zallarix.yunsdk.contacts", 2, this.selectionManager.getSelectedList());
                activity.finish();
            } else if (this.selectionManager.getFromType() == 9) {
                activity.getMainApp().getActivityTracker().finishByName(TransponderMainActivity.class.getName());
                activity.finish();
            } else if (this.selectionManager.getFromType() == 8) {
                this.activity.showToast(this.activity.getStringRes(R.string.errcode_success));
                ActivityNavigator.returnToThirdPlatform(activity, selectionManager.getTargetKey(), 2);
            } else {
                ActivityNavigator.openMainActivity(this.activity, 2);
            }

            this.selectionManager.clearSelection();
        }
    }

    @Override
    // overrides BaseView
    public void onShow() {
        // Each show points the shared params at the result adapter and starts a fresh search:
        // empty query, reset manager, no results and the no-result text hidden.
        selectionManager.setListAdapter(this.resultAdapter);
        searchEdit.setText("");
        searchManager.reset();
        searchManager.clearResults();
        noResultText.setVisibility(View.GONE);
    }

    @Override
    // overrides BaseView
    public View getView() {
        // Returns the root view that the base onCreateView sets up.
        return this.rootView;
    }

    /**
     * ==================重载的父类方法======================
     */

    @Override
    public void initNotifications() {
        // Registers directly on the activity under id 9, whereas the group view registers under id
        // 0 through the base class.
        this.activity.registerNotification(9, new SearchNotificationHandler(this));
    }

    /**
     * 设置最大人数
     * @param maxCount 最大人数
     */
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        // Negative limits are clamped to 0; a limit of 0 makes canSelect reject any addition,
        // because the count is never below 0.
        if (maxCount <= 0) this.maxCount = 0;
    }

    /**
     * 更新界面
     */
    final void updateDoneButton() {
        // With a params limit of 1 or less, the strip is hidden and the button is left as it is.
        // Here maxCount 1 plays the part that selectType 1 plays in the group view: plain done
        // title, disabled at zero.
        boolean enable = (this.selectionManager.getMaxCount() > 1);

        this.selectedItemLayout.setVisibility(enable ? View.VISIBLE : View.GONE);

        if (enable) {
            int count = this.selectionManager.getSelectedList().getCount();
            String title;

            if (this.maxCount == 1) {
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
                        // From-type 3 stays enabled even at zero and shows one more than the
                        // chosen count; with 2 chosen, the title reads the done string followed by
                        // (3).
                        count++;
                        title = this.activity.getStringRes(R.string.done) + "(" + count + ")";
                        }
                        break;
                    case 4:
                        {
                        // This case and the default disable the button at zero and leave out the
                        // count; for example, with 4 chosen the default reads the send string
                        // followed by (4).
                        boolean dark = (count == 0);
                        this.doneButton.setEnabled(!dark);
                        this.doneButton.setBackgroundResource(dark ? R.drawable.cc_btn_lightblue_enabled_false : R.drawable.cc_btn_light_blue);
                        title = this.activity.getStringRes(R.string.done);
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
     * 點擊某項時, 勾選或取消勾選
     * @param contactViewData 數據
     */
    public void toggleSelection(ContactViewData contactViewData) {
        // Applies the flag with no limit check, unlike onItemClick: true adds the hash key and
        // false removes it, and then the list is notified and the button redrawn.
        if (contactViewData.isSelected()) {
            this.selectionManager.addSelected(contactViewData.getHashKey());
        } else {
            this.selectionManager.removeSelected(contactViewData.getHashKey());
        }
        selectionManager.notifySelectionChanged();
        this.updateDoneButton();
    }

    /**
     * 点击某项时触发事件
     * 如果已被选中, 则取消选中
     * 如果未被选中, 则添加选中
     * @param contactViewData 数据
     */
    public void onItemClick(ContactViewData contactViewData) {
        // Stops any running strip or overlay animation before acting on the new click.
        clearAnimations();
        // 先应用上一次等待动画的成员
        boolean beforeState = (this.currentItem != null);
        // A member still waiting on an earlier animation is committed first, so its change
        // survives the runnable cancel below.
        if (beforeState) this.applySelection(currentItem);

        if (!this.canSelect(contactViewData)) {
            return;
        }

        // Animation depends on this view's maxCount being above 1; a limit of 0 or 1 applies,
        // notifies and redraws at once.
        boolean animate = (this.maxCount > 1);
        if (!animate) {
            this.applySelection(contactViewData);
            selectionManager.notifySelectionChanged();
            this.updateDoneButton();
        } else {
            // The change stays pending in currentItem; only the animating flag and the button are
            // updated here.
            this.currentItem = contactViewData;
            this.selectionManager.setAnimating(true);
            this.updateDoneButton();

            // Clearing every callback and message first leaves at most one pending animation, the
            // one for the latest click, 80 ms out.
            this.handler.removeCallbacksAndMessages(null);
            this.handler.postDelayed(new SearchAnimateRunnable(this, contactViewData), 80L);
        }
    }

    /**
     # 動作
     */

    final void animateToItem(ContactViewData contactViewData) {
        SearchAnimationListener callback = new SearchAnimationListener(this);

        // When adding, the existing chips shift from index 0 and the overlay plays the select
        // animation. When removing, the chips after the member's index shift from index + 1 and
        // the remove animation plays at that index; for example, removing the first chip shifts
        // from 1 and removes at 0.
        if (contactViewData.isSelected()) {
            AnimationHelper.shiftItems(activity.getMainApp(), selectedListView, 0, false, null);
            AnimationHelper.playSelectAnimation(this.activity, this.animateImage, contactViewData, callback);
        } else {
            int position = this.selectionManager.indexOfSelected(contactViewData.getHashKey());
            AnimationHelper.shiftItems(activity.getMainApp(), selectedListView, position + 1, true, null);
            AnimationHelper.playRemoveAnimation(activity.getMainApp(), selectedListView, position, callback);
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
     * @param contactViewData 項
     * @return 是否成功
     */
    private boolean canSelect(ContactViewData contactViewData) {
        // Starts false, so a null item, or an unknown mode at the limit, is rejected.
        boolean can = false;

        if (null == contactViewData) { // do nothing
        } else if (contactViewData.isSelected()) { // 增加
            // 如果已选中人数未超过总上限人数，则可以选中
            if (this.selectionManager.getSelectedList().getCount() < this.maxCount) {
                can = true;
            } else {
                // At the limit, for example maxCount 5 with 5 chosen, mode 0 resets the new item's
                // flag, shows prefix, 5 and postfix as a toast, and rejects. Mode 1 unselects and
                // removes the last chosen member, so the new item takes its place.
                switch (this.mode) {
                    case 0:
                        // 手动关闭, 弹出提示

                        contactViewData.setSelected(false);
                        this.activity.showToast(this.activity.getStringRes(R.string.max_selected_description_prefix)
                                + this.maxCount
                                + this.activity.getStringRes(R.string.max_selected_description_postfix));

                        can = false;
                        break;

                    case 1:
                        // 获取最后一个人, 将其关闭后重選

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
     * @param contactViewData 項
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
