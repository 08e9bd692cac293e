/*
 * Shows one list of selectable members under a header that holds a search bar and a tab bar,
 * stores the picks in the app-wide TransponderParams selection, and mirrors them in a horizontal
 * strip. attachActivity must run before onCreateView, because it builds the object manager,
 * adapters and main-looper Handler that the listeners use. List taps flip an item and go through
 * selectItem, which checks the limit in canSelect and commits either at once or, when more than
 * one pick is allowed, after a fly animation; strip taps remove through toggleItem. Each resume
 * sets the title and tabs from the mode, handleDone acts on the selection, and onViewRelease drops
 * references and cancels queued callbacks.
 */
package com.norraVik.view.transponder;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivityNavigator;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.transponder.TransponderMainActivity;
import com.norraVik.adapter.transponder.CoGroupMemberAdapter;
import com.norraVik.adapter.transponder.SelectedMemberAdapter;
import com.norraVik.misc.AnimationHelper;
import com.norraVik.misc.CC2Runnable;
import com.norraVik.misc.Logger2;
import com.norraVik.objmgr.view.transponder.MainTransponderObjMgr;
import com.norraVik.objmgr.view.transponder.TransponderParams;
import com.norraVik.processPM.MessageDef;
import com.norraVik.processPM.ProcessMessage;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.ContactViewData;
import com.norraVik.widget.HorizontalListView;
import com.norraVik.widget.bar.TabBarView;

public class TransponderMainView extends BaseView {
    /**
     * Cast from attachActivity's argument, so passing any other BaseActivity subclass throws
     * ClassCastException there.
     */
    TransponderMainActivity activity = null;
    boolean isLoaded = false;
    /**
     * The shared selection obtained from the main app; its mode drives the title, the tabs, the
     * button label and handleDone, and onViewRelease sets this field to null.
     */
    TransponderParams transponderManager = null;

    private TabBarView tabBar = null;
    private EditText searchBar = null;
    private ListView listView = null;
    MainTransponderObjMgr mainObjMgr = null;
    /**
     * Adapter over the object manager's data list; it is also bound to the shared manager on every
     * resume.
     */
    private CoGroupMemberAdapter mainAdapter = null;

    private View selectedLayout = null;
    private HorizontalListView selectedListView = null;
    private SelectedMemberAdapter selectedAdapter = null;
    Button doneButton = null;
    private ImageView animateView = null;

    /**
     * Main-looper handler that holds at most one delayed fly animation; onViewRelease empties it.
     */
    private Handler handler = null;
    /**
     * Item whose flag is flipped but whose manager commit waits for the animation to end.
     */
    ContactViewData pendingItem = null;

    private int maxSelectMode = 0;                      // 最大选择项模式, 0: 过多时, 不响应用户点击, 1: 过多时, 表现为单选
    /**
     * Kept at 0 or above by setSelectMode and read only by refreshDoneButton, where 1 gives a
     * plain done label; animation here depends on the maximum count instead.
     */
    private int selectMode = 0;

    public TransponderMainView() {
        super();
        setLayoutResource(R.layout.transponder_select);
    }

    public static TransponderMainView newInstance(BaseActivity activity) {
        TransponderMainView view = new TransponderMainView();
        view.attachActivity(activity);

        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);

        this.activity = (TransponderMainActivity) activity;

        mainObjMgr = new MainTransponderObjMgr(this.activity.getMainApp());
        mainAdapter = new CoGroupMemberAdapter(mainObjMgr.getDataList());
        mainAdapter.setActivity(this.activity);
        mainObjMgr.setAdapter(mainAdapter);
        transponderManager = this.activity.getMainApp().getTransponderMgr();
        selectedAdapter = new SelectedMemberAdapter(transponderManager.getSelectedList());
        selectedAdapter.setActivity(this.activity);
        transponderManager.bindAdapter(selectedAdapter);

        mainObjMgr.registerActivity(this.activity);
        transponderManager.registerActivity(this.activity);

        handler = new Handler(this.activity.getMainLooper());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // One header view carries both the search bar and the tab bar and becomes the list header,
        // which shifts item positions by one.
        TransponderSearchHeader header = new TransponderSearchHeader(inflater);
        View view = header.getView();
        searchBar = (EditText) view.findViewById(R.id.searchbar);
        searchBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ProcessMessage processMsg = ProcessMessage.obtain(MessageDef.MSG_TYPE_INTERNAL_START_SEARCH_TRANSPONDER_MAIN_ACTIVITY);
                processMsg.setKeyData(com.norraVik.objects.ObjectKeyHelper.wrapKey(transponderManager.getSourceKey()));
                // The search screen receives type "3" in mode 4 and "0" in every other mode, along
                // with the wrapped source key.
                processMsg.setSearchType(transponderManager.getMode() == 4 ? "3" : "0");
                activity.sendMessage(processMsg);
            }
        });
        // The tab bar is built from the mode as it stands when the view is created.
        tabBar = new TabBarView(view, transponderManager.getMode());
        tabBar.setOnTabBarBtnClickListener(new TabBarView.OnTabBarBtnClickListener() {

            @Override
            public void onTabBarBtnClick(int index) {
                // Each listed mode opens a tab through the tab manager with the source key and the
                // tapped index; the share mode also finishes this activity.
                switch (transponderManager.getMode()) {
                    case TransponderParams.SELECTOR_MODE_REMINDER: {
                        activity.getMainApp().getTransponderTabMgr().openReminderTab(transponderManager.getSourceKey(), index);
                        break;
                    }
                    case TransponderParams.SELECTOR_MODE_TRANSPONDER: {
                        activity.getMainApp().getTransponderTabMgr().openTransponderTab(transponderManager.getSourceKey(), index);
                        break;
                    }
                    case TransponderParams.SELECTOR_MODE_WORKLOG: {
                        activity.getMainApp().getTransponderTabMgr().openWorkLogTab(transponderManager.getSourceKey(), index);
                        break;
                    }
                    case TransponderParams.SELECTOR_MODE_QUOTE: {
                        activity.getMainApp().getTransponderTabMgr().openQuoteTab(transponderManager.getSourceKey(), index);
                        break;
                    }
                    case TransponderParams.SELECTOR_MODE_MAIN: {
                        activity.getMainApp().getTransponderTabMgr().openMainTab(transponderManager.getSourceKey(), index);
                        break;
                    }
                    case TransponderParams.SELECTOR_MODE_SHARE: {
                        activity.getMainApp().getTransponderTabMgr().openShareTab(transponderManager.getSourceKey(), index);
                        activity.finish();
                        break;
                    }
                    case TransponderParams.SELECTOR_MODE_TRANSPONDER_ENTRY: {
                        activity.getMainApp().getTransponderTabMgr().openEntryTab(transponderManager.getSourceKey(), index);
                        break;
                    }
                    case TransponderParams.SELECTOR_MODE_OPEN_SDK_RECOMMENT: {
                        activity.getMainApp().getTransponderTabMgr().openSdkRecommendTab(transponderManager.getSourceKey(), index);
                        break;
                    }
                    case TransponderParams.SELECTOR_MODE_SHORTCUT_TRANSPONDER: {
                        activity.getMainApp().getTransponderTabMgr().openEntryTab(transponderManager.getSourceKey(), index);
                        break;
                    }
                }
                // Runs after the switch for every mode, including modes that no case opens a tab
                // for.
                activity.backAndRelease();
            }
        });

        listView = (ListView) rootView.findViewById(R.id.listview_display_member);
        // The header is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(view);
        listView.setAdapter(mainAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // 列表带有头部, 位置需减一
                ContactViewData item = (ContactViewData) mainAdapter.getItem(index - 1);
                // The flag is flipped before selectItem, so canSelect sees the requested state and
                // can undo it at the limit.
                if (item != null) {
                    item.setSelected(!item.isSelected());
                }
                selectItem(item);
            }
        });

        selectedLayout = rootView.findViewById(R.id.layout_selected_item);
        selectedListView = (HorizontalListView) rootView.findViewById(R.id.listview_selected_member_items);
        selectedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on a chip always unselects: toggleItem then passes canSelect and removes
                // the key without animation.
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
        // Hidden until playSelectAnimation uses it.
        animateView.setVisibility(View.GONE);

        // Sets up the strip and the button for any selection already in the manager when the view
        // is built.
        refreshDoneButton();

        return rootView;
    }

    /**
     * 确定选择
     */
    public void handleDone() {
        // Only mode 2 and unlisted modes reach the shared reset and toast at the end. Mode 7
        // returns and keeps the selection, and modes 3, 4, 5, 6 and 9 finish their own work and
        // return.
        if (transponderManager.getMode() == 2) {
            // backAndRelease is deferred until the forward manager reports that sending has
            // finished.
            activity.getMainApp().getForwardMgr().setOnSendFinished(new CC2Runnable() {

                @Override
                public void run() {
                    activity.backAndRelease();
                }
            });

            // Exactly one pick opens a chat with that contact; zero or several picks go to the
            // main activity.
            if (transponderManager.getSelectedList().size() == 1) {
                ContactViewData friend = (ContactViewData) transponderManager.getSelectedList().getFirst();
                if (friend != null) {
                    ActivityNavigator.switchToChatActivity(activity, friend);
                }
            } else {
                ActivityNavigator.switchToMainActivity(activity, 2);
            }
        } else if (transponderManager.getMode() == 7) {
            return;

        } else if (transponderManager.getMode() == 3) {
            ActivityNavigator.switchToReminderResult(activity, transponderManager.getSelectedKeys());

            transponderManager.reset();
            activity.finish();
            return;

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

            // The edit screen opens first, then this screen is popped, reset and finished.
            ActivityNavigator.switchToEditActivity(activity, 9, true, transponderManager.getSourceKey(), 2, -1, -1, -1);
            activity.onBackPressed();

            transponderManager.reset();
            activity.finish();
            return;
        } else if (transponderManager.getMode() == 5) {
            // Modes 5 and 9 release the activity first and reset afterwards.
            activity.backAndRelease();
            transponderManager.reset();
            return;
        } else if (transponderManager.getMode() == 9) {
            activity.backAndRelease();
            transponderManager.reset();
            return;
        } else if (transponderManager.getMode() == 6) {
            activity.getMainApp().getForwardMgr().setReturnActivity(TransponderMainActivity.class.getName());
            activity.getMainApp().getSdkShareMgr().shareToApp(activity, "com.zallarix.yunsdk.contacts", 2, transponderManager.getSelectedList());

            transponderManager.reset();
            activity.finish();
            return;
        } else {
            // Unlisted modes release and finish without a reset of their own; the shared tail does
            // the reset.
            activity.backAndRelease();

            activity.finish();
        }

        transponderManager.reset();

        // The mode is read after reset(), so which toast appears depends on the mode that reset
        // leaves: 8 shows success, 7 shows nothing, any other mode shows transmit finished.
        if (transponderManager.getMode() == 7 || transponderManager.getMode() == 8) {
            if (transponderManager.getMode() == 8) {
                activity.showToast(activity.getStringRes(R.string.errcode_success));
            }
        } else {
            activity.showToast(activity.getStringRes(R.string.transmit_finish));
        }
    }

    @Override
    public void onViewResume() {
        // Both adapters are rebound and redrawn on every resume, before the data reload, so lists
        // reflect the manager's current picks.
        transponderManager.bindAdapter(selectedAdapter);
        transponderManager.bindAdapter(mainAdapter);
        selectedAdapter.notifyDataSetChanged();
        mainAdapter.notifyDataSetChanged();

        mainObjMgr.refreshData(activity);

        // Needs tabBar from onCreateView, so resume must not run before the view is created.
        updateTitleAndTabs();

        // Only while the view is showing and the mode is 8, every resume sends message 18 with the
        // wrapped source key.
        if (isShowing() && transponderManager.getMode() == 8) {
            ProcessMessage pm = ProcessMessage.obtain(18);
            pm.setKeyData(com.norraVik.objects.ObjectKeyHelper.wrapKey(transponderManager.getSourceKey()));
            activity.sendMessage(pm);
        }

        refreshDoneButton();

        super.onViewResume();
    }

    @Override
    protected void registerMessageHandler() {
        // Message 0 refreshes only the button here; the lists are redrawn on resume and when the
        // manager is notified.
        registerHandler(0, new CC2Runnable() {

            @Override
            public void run() {
                refreshDoneButton();
            }
        });
    }

    public void updateTitleAndTabs() {
        // Returns quietly once onViewRelease has cleared activity.
        if (activity == null) {
            return;
        }

        // The defaults show every tab except music, and each case below sets all five flags again.
        String title = "";
        boolean contactChecked = true;
        boolean groupChecked = true;
        boolean favoriteChecked = true;
        boolean enterpriseChecked = true;
        boolean musicChecked = false;

        switch (transponderManager.getMode()) {
            case 1: {
                title = activity.getStringRes(R.string.quote);
                contactChecked = true;
                groupChecked = true;
                favoriteChecked = true;
                enterpriseChecked = true;
                musicChecked = false;
                break;
            }
            case 2: {
                title = activity.getStringRes(R.string.select_transponder);
                contactChecked = true;
                groupChecked = true;
                favoriteChecked = true;
                enterpriseChecked = false;
                musicChecked = false;
                break;
            }
            case 3: {
                title = activity.getStringRes(R.string.select_reminder);
                contactChecked = true;
                groupChecked = true;
                favoriteChecked = true;
                enterpriseChecked = false;
                musicChecked = false;
                break;
            }
            // Mode 4 takes all five flags from the manager's allow settings instead of fixed
            // values.
            case 4: {
                title = activity.getStringRes(R.string.select_object);
                contactChecked = transponderManager.isContactAllowed();
                enterpriseChecked = transponderManager.isEnterpriseAllowed();
                favoriteChecked = transponderManager.isFavoriteAllowed();
                groupChecked = transponderManager.isGroupAllowed();
                musicChecked = transponderManager.isMusicAllowed();
                break;
            }
            case 6: {
                title = activity.getStringRes(R.string.select_share_object);
                contactChecked = true;
                groupChecked = true;
                favoriteChecked = true;
                enterpriseChecked = true;
                musicChecked = false;
                break;
            }
            case 8: {
                title = activity.getStringRes(R.string.select_share_object);
                contactChecked = true;
                groupChecked = true;
                favoriteChecked = true;
                enterpriseChecked = true;
                musicChecked = false;
                break;
            }
            default: {
                title = activity.getStringRes(R.string.select_transponder);
                contactChecked = true;
                groupChecked = true;
                favoriteChecked = true;
                enterpriseChecked = true;
                musicChecked = false;
                break;
            }
        }

        activity.setTitleText(title);

        // The manager keeps all five flags, music included, though music has no tab; the tab bar
        // indices are 0 contacts, 1 groups, 2 favorites and 3 enterprise.
        transponderManager.setContactShown(contactChecked);
        transponderManager.setFavoriteShown(favoriteChecked);
        transponderManager.setEnterpriseShown(enterpriseChecked);
        transponderManager.setGroupShown(groupChecked);
        transponderManager.setMusicShown(musicChecked);

        tabBar.setTabVisible(0, contactChecked);
        tabBar.setTabVisible(2, favoriteChecked);
        tabBar.setTabVisible(3, enterpriseChecked);
        tabBar.setTabVisible(1, groupChecked);

    }

    /**
     * 底部确定按钮状态刷新
     */
    final void refreshDoneButton() {
        // 是否显示已选栏
        boolean needSelectedHeadLayout = (transponderManager.getMaxSelectCount() > 1);
        // The strip and the button are managed only when the maximum exceeds 1, the same test
        // selectItem uses to turn on animation; at a maximum of 1 the strip is hidden and the text
        // is left unchanged.
        selectedLayout.setVisibility(needSelectedHeadLayout ? View.VISIBLE : View.GONE);
        if (needSelectedHeadLayout) {
            String buttonText = "";
            int selectedCount = transponderManager.getSelectedList().size();
            // selectMode 1 toggles the button between disabled at 0 picks and enabled, without a
            // count.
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
                    // Mode 3 stays enabled at 0 picks and shows one more than the list size: 1
                    // pick gives done followed by "(2)".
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
                    // Any other mode uses the send label: 0 picks disable it, 3 picks show send
                    // followed by "(3)".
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

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
        if (this.selectMode <= 0) {
            this.selectMode = 0;
        }
    }

    /**
     * 点击选择备选框, 切换选择项状态
     *
     * @param item 选项
     */
    public void toggleItem(ContactViewData item) {
        // Commits at once with no animation; the caller sets the flag beforehand.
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
        // Stops running animations so the strip views and the fly image start from rest.
        clearAnimations();

        boolean hasPrevious = (pendingItem != null);
        // A tap during a pending animation commits the earlier item immediately, so quick
        // successive taps keep every pick.
        if (hasPrevious) {
            updateSelection(pendingItem);
        }

        if (!canSelect(item)) {
            // The earlier item is committed, so the queued animation is cancelled and the
            // animating flag cleared; without a pending item nothing changed and nothing is
            // redrawn.
            if (hasPrevious) {
                pendingItem = null;
                handler.removeCallbacksAndMessages(null);
                transponderManager.setAnimating(false);
                transponderManager.notifyChanged();
                refreshDoneButton();
            }
            return;
        }

        // Animation is used whenever more than one pick is allowed, which is also when the strip
        // is visible to fly into.
        boolean needAni = transponderManager.getMaxSelectCount() > 1;
        if (!needAni) {
            updateSelection(item);
            transponderManager.notifyChanged();
            refreshDoneButton();
        } else {
            // The commit waits; the button is refreshed against the unchanged list while the
            // animation plays.
            pendingItem = item;
            transponderManager.setAnimating(true);
            refreshDoneButton();

            // At most one fly animation stays queued, starting 80 ms after the tap.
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
        // The commit happens in this listener, so a removed item is still in the manager's list
        // while its chip animates out.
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
        // A tick shifts all chips from position 0 and flies the image in. An untick shifts the
        // chips after the item and plays the removal on its own chip; e.g. the second of four
        // chips uses index 1 and shifts from index 2.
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
        // Only a tick is limited, counted before the item is added. With a maximum of 2 and 2
        // stored, a third tick under maxSelectMode 0 clears the flag, toasts the limit and returns
        // false. Under 1 it drops the last stored item to make room and returns true.
        if (item == null) {
            return false;
        } else if (item.isSelected()) {
            // Logs the stored count and the maximum before the limit test.
            Logger2.debug("测试", "TransponderMainView, preSelectedItem, selectedSize=" + transponderManager.getSelectedList().size() + ", " + transponderManager.getMaxSelectCount());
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
     * Writes the item's flag into the manager without notifying; callers notify and refresh the
     * button.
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
        // The null checks allow calls before onCreateView or after the views are gone.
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

    /**
     * 重置选择状态
     */
    public void resetSelection() {
        // Clears the selection held by the object manager as well as the shared manager's picks
        // and mode state.
        mainObjMgr.clearSelection();
        transponderManager.reset();
    }

    @Override
    public void onViewRelease() {
        // Releases the object manager and the strip adapter before the references are dropped; the
        // null checks allow a second call.
        if (mainObjMgr != null) {
            mainObjMgr.release();
        }

        if(selectedAdapter != null){
            selectedAdapter.release();
        }

        tabBar = null;
        mainObjMgr = null;
        selectedAdapter = null;
        activity = null;
        transponderManager = null;
        mainAdapter = null;

        pendingItem = null;

        // Emptying the queue stops a delayed flyItemToSelected from running against the fields
        // just set to null.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
