/*
 * Hosts one pager of netdisk file lists, one page per file type, with a row of type tags, a
 * sliding indicator line and a folder navigation bar. The static factories attach the activity and
 * store the owning view and type array before building the view. onCreateView then creates the
 * three inner controllers and the pager adapter, binds listeners and applies the initial state in
 * that order, since the last two steps use all of them. currentTag holds the selected type and is
 * the key passed to pagerAdapter.getListView; tag clicks and page swipes both update it and keep
 * tags, indicator and pager in step. The manager's key-change callback and message 39 rebuild the
 * navigation bar from the current list's key history.
 */
package com.norraVik.view.netdisk;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.netdisk.NetdiskActivity;
import com.norraVik.adapter.netdisk.NetdiskListAdapter;
import com.norraVik.adapter.netdisk.NetdiskPagerAdapter;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.objmgr.list.NetdiskFileListFG;
import com.norraVik.processPM.MemberListPM;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.FileItemData;
import com.norraVik.widget.NavigationBar;

import java.util.LinkedList;
import java.util.List;

public class SubNetdiskView extends BaseView {
    /**
     * Type codes for the multi-tab pager. Each value is also the key TagController uses for its
     * tag views, and the order here is the page order.
     */
    private static final int[] ALL_TYPES = new int[] { 0, 1, 2, 3, 4, 5 };
    /**
     * Single-type array for createForTags. With one entry the tag row and indicator stay hidden
     * and refreshTagState disables swiping; TagController registers no tag view under this code.
     */
    private static final int[] OTHER_TYPES = new int[] { 6 };

    private NetdiskActivity activity = null; // 所属Activity
    private NetdiskFileListFG objManager = null; // 管理器
    private NetdiskView netdiskView = null; // 所属控件
    /**
     * Ordered type codes, one per pager page: page index i shows type tagTypes[i].
     */
    private int[] tagTypes = null;// 标签类型 状态参数

    /** 成员变量 */
    private int currentTag = -1; // 当前标签 ,比较重要，用来区分现在点击的是Tag哪个
    // 控件实例
    private NetdiskPagerAdapter pagerAdapter = null;// 视图适配器
    /**
     * Key history that setCheckedItems received before the current page's list view existed;
     * refreshTagState applies it once the list is available and then clears it.
     */
    private ConcurrentObjectList<String> pendingKeys = null;// 待定关键字(用在缓存list中)
    private TagController tagController = null; // 标签控制器
    private TabIndicator tabIndicator = null; // 标签线
    private NavigationController navigationController = null;// 导航控制器
    private ViewPager viewPager = null;// 滑动容器
    private NetdiskFileListFG.KeyChangeListener keyChangeListener = null;// 注册到管理器的监听，销毁时注销

    /** 构造 */

    public SubNetdiskView() {
        super();

        setLayoutResId(R.layout.netdisk_sub_netdisk_layout);
    }

    /**
     * Factory for the full pager over ALL_TYPES; the returned view has already had createView
     * called.
     */
    public static SubNetdiskView create(NetdiskActivity activity, NetdiskView netdiskView) {
        return createWithTypes(activity, netdiskView, ALL_TYPES);
    }

    public static SubNetdiskView createForTags(NetdiskActivity activity, NetdiskView netdiskView) {
        return createWithTypes(activity, netdiskView, OTHER_TYPES);
    }

    /**
     * The activity (and with it objManager) and tagTypes are set before createView, because
     * onCreateView, TabIndicator and the adapter all read them.
     */
    private static SubNetdiskView createWithTypes(NetdiskActivity activity, NetdiskView netdiskView, int[] types) {
        SubNetdiskView fragment = new SubNetdiskView();
        fragment.attachActivity(activity);
        fragment.setNetdiskView(netdiskView);
        fragment.setTagTypes(types);
        fragment.createView();
        return fragment;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        // Re-attaching the same activity does nothing. A new one is cast to NetdiskActivity (a
        // ClassCastException otherwise), and the file manager is cached from its app; every
        // request and listener registration in this view goes through that manager.
        if (this.activity != activity) {
            super.attachActivity(activity);
            this.activity = (NetdiskActivity) activity;
            this.objManager = this.activity.getMainApp().getFileSyncMgr();
        }
    }

    // 初始化参数
    private void setNetdiskView(NetdiskView netdiskView) {
        this.netdiskView = netdiskView;
    }

    private void setTagTypes(int[] tagTypes) {
        this.tagTypes = tagTypes;
    }

    public NetdiskView getNetdiskView() {
        return this.netdiskView;
    }

    @Override
    public void refreshData() {
        // Only the list for the selected type is refreshed; the other pages are left as they are.
        if (pagerAdapter != null) {
            NetdiskListView listView = pagerAdapter.getListView(currentTag);
            if (listView != null) {
                listView.refreshData();
            }
        }
    }

    /** 基类接口 */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // 控件实例
        this.tagController = new TagController();
        // TabIndicator's constructor reads activity and tagTypes to size the line, so both must
        // already be set here.
        this.tabIndicator = new TabIndicator();
        this.navigationController = new NavigationController();

        this.viewPager = (ViewPager) this.rootView.findViewById(R.id.vpager);
        // onPageSelected maps a page index back through tagTypes[index], so the adapter's page i
        // must correspond to tagTypes[i].
        this.pagerAdapter = new NetdiskPagerAdapter(this.activity, this, this.tagTypes);
        this.viewPager.setAdapter(this.pagerAdapter);

        // 注册界面
        this.bindListeners();

        // 初始化
        this.applyInitialState();

        return this.rootView;
    }

    private void applyInitialState() {
        // Starts on the first configured type, e.g. 0 for ALL_TYPES or 6 for OTHER_TYPES; a null
        // or empty array falls back to 0.
        this.currentTag = (this.tagTypes != null && this.tagTypes.length > 0) ? this.tagTypes[0] : 0;

        this.tagController.selectTag(this.currentTag);

        // Passing null hides the navigation bar, since updateNavigation shows it only for
        // histories longer than one entry.
        this.navigationController.updateNavigation(null);

        // The tags and indicator appear only when there is more than one type to switch between.
        boolean visible = (this.tagTypes != null && this.tagTypes.length > 1);
        this.tagController.setVisible(visible);
        this.tabIndicator.setVisible(visible);

        this.activity.getMainApp().getFileSyncMgr().notifyWpLogin(this.activity);
    }

    private void bindListeners() {
        this.tagController.setOnTagSelectedListener(new OnTagSelectedListener() {
            @Override
            public void onTagSelected(int fileType) {
                if (SubNetdiskView.this.currentTag != fileType) // 不重复选择当前标签
                {

                    Logger2.debug("netDiskInfo", "SubNDView_tagClick, " + SubNetdiskView.this.currentTag + " -> " + fileType);

                    SubNetdiskView.this.currentTag = fileType;

                    // Maps the clicked type back to its page index by linear search. A type absent
                    // from tagTypes leaves index at -1, so neither the indicator nor the pager
                    // moves, although currentTag has already changed.
                    int index = -1;
                    for (int i = 0; i < SubNetdiskView.this.tagTypes.length; i++) {
                        if (SubNetdiskView.this.tagTypes[i] == SubNetdiskView.this.currentTag) {
                            index = i;
                            break;
                        }
                    }

                    if (index != -1) {
                        if (SubNetdiskView.this.tabIndicator != null) {
                            SubNetdiskView.this.tabIndicator.setCurrentIndex(index);
                        }
                        // smoothScroll false jumps straight to the page. onPageSelected then finds
                        // currentTag already equal to the type and does nothing, so the two
                        // listeners do not trigger each other in a loop.
                        SubNetdiskView.this.viewPager.setCurrentItem(index, false);// 设置当前View，
                    }
                }
            }
        });
        this.navigationController.setNavigationListener(new NavigationBar.OnNavigationBarClickListener() {
            @Override
            public void onItemClick(int index, String title) {
                // Navigation clicks act only on the list of the visible type; index is the clicked
                // position in the bar.
                NetdiskListView listView = SubNetdiskView.this.pagerAdapter.getListView(SubNetdiskView.this.currentTag);
                if (listView != null) {
                    listView.jumpToHistory(index);
                }
            }
        });
        this.keyChangeListener = new NetdiskFileListFG.KeyChangeListener() {
            @Override
            public void onKeyChanged(String oldKey, String newKey) {
                NetdiskListView listView = SubNetdiskView.this.pagerAdapter.getListView(SubNetdiskView.this.currentTag);
                if (listView != null) {
                    // The current key is appended after the history, so the bar shows the
                    // ancestors plus the current folder. For example, history [root, a] with
                    // current b gives a three-entry bar.
                    ConcurrentObjectList<String> keyHistory = listView.getKeyHistory().copy();
                    keyHistory.add(listView.getCurrentKeyId());
                    SubNetdiskView.this.navigationController.updateNavigation(keyHistory);
                }
            }
        };
        // Registered under a key built from the tagTypes array reference; onDestroyView builds the
        // same string from the same array to unregister.
        this.objManager.registerListener("subNetdiskView" + this.tagTypes, this.keyChangeListener);
        this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // 无需处理
            }

            @Override
            public void onPageScrolled(int currentIndex, float offset, int offsetPix) {
                if (SubNetdiskView.this.tabIndicator != null) {
                    // Called repeatedly while swiping; offset is the 0 to 1 fraction of the way
                    // toward the page to the right.
                    SubNetdiskView.this.tabIndicator.updateIndicator(currentIndex, offset);// 根据滚动改变Tab
                }
            }

            @Override
            public void onPageSelected(int index) {
                // Pages and tagTypes share indices, so a page index must be within tagTypes.
                int fileType = SubNetdiskView.this.tagTypes[index]; // Tag与界面对应

                // This is skipped after a tag click, which sets currentTag before calling
                // setCurrentItem.
                if (SubNetdiskView.this.currentTag != fileType) {

                    Logger2.debug("netDiskInfo", "SubNDView_pageSelected, " + SubNetdiskView.this.currentTag + " -> " + fileType);

                    SubNetdiskView.this.currentTag = fileType;
                    SubNetdiskView.this.tagController.selectTag(SubNetdiskView.this.currentTag);
                    if (SubNetdiskView.this.tabIndicator != null) {
                        SubNetdiskView.this.tabIndicator.setCurrentIndex(index);// 移动Tab
                    }
                }
            }
        });
    }

    @Override
    protected void registerMessageHandler() {
        // For message 39 with subcommand 0, if any reported key is one the navigation bar showed
        // with an empty name, the bar is rebuilt so those names are read again.
        registerListener(39, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                // Messages that arrive after onDestroyView has cleared activity are ignored.
                if (SubNetdiskView.this.activity == null) {
                    return;
                }

                MemberListPM pm = MemberListPM.fromBundle(msg.getData());
                switch (pm.getSubCMD()) {
                case 0:
                    if (SubNetdiskView.this.navigationController != null) {
                        List<String> keyList = SubNetdiskView.this.navigationController.getEmptyKeyIds();

                        if (keyList != null && keyList.size() != 0) {

                            boolean flagIn = false;

                            // Stops at the first reported key that is in the empty list; one match
                            // is enough to rebuild.
                            for (int i = 0; i < pm.getCount(); i++) {
                                String keyID = pm.getStringAt(i);
                                if (keyList.contains(keyID)) {
                                    flagIn = true;
                                    break;
                                }
                            }

                            if (flagIn) {
                                NetdiskListView listView = SubNetdiskView.this.pagerAdapter.getListView(SubNetdiskView.this.currentTag);
                                ConcurrentObjectList<String> keyList2 = listView.getKeyHistory().copy();
                                keyList2.add(listView.getCurrentKeyId());
                                SubNetdiskView.this.navigationController.updateNavigation(keyList2);
                            }
                        }
                    }
                    break;
                default:
                    break;
                }
            }
        });
    }

    /**
     * Returns getKeyHistory() of the current list directly, without the copy() used elsewhere in
     * this view; null when no list exists for currentTag.
     */
    public ConcurrentObjectList<String> getCheckedItems() {
        if (this.hasCurrentView()) {
            return this.pagerAdapter.getListView(this.currentTag).getKeyHistory();
        }
        return null;
    }

    /**
     * Falls back to the string "-1" when there is no current list.
     */
    public String getCurrentPath() {
        if (this.hasCurrentView()) {
            return this.pagerAdapter.getListView(this.currentTag).getRootKeyId();
        }
        return "-1";
    }

    /**
     * Restores a folder path. If the current list view does not exist yet, the history is parked
     * in pendingKeys for refreshTagState. Otherwise, the keys are requested from the manager and
     * the list restores the history right away.
     */
    public void setCheckedItems(ConcurrentObjectList<String> keyHistory) {
        // 历史关键字，用于ListView中的path显示
        if (keyHistory != null) {
            NetdiskListView listView = this.pagerAdapter.getListView(this.currentTag);
            if (listView == null) {
                this.pendingKeys = keyHistory;
            } else {
                this.pendingKeys = null;
                // Copies the keys into an array because requestFilesByIds takes a String[].
                String[] keyList = new String[keyHistory.size()];
                for (int i = 0; i < keyHistory.size(); i++) {
                    keyList[i] = keyHistory.get(i);
                }
                this.objManager.requestFilesByIds(activity, keyList, false);
                listView.restoreHistory(keyHistory);
            }
        }
    }

    /**
     * Passes the keyword to the current list's enterRoot; does nothing when there is no current
     * list.
     */
    public void setKeyword(String keyword) {
        if (this.hasCurrentView()) {
            this.pagerAdapter.getListView(this.currentTag).enterRoot(keyword);
        }
    }

    /**
     * True only when the adapter is built, the tag controller exists, and the adapter has a list
     * for currentTag; the accessors below check this before using the list.
     */
    public boolean hasCurrentView() {
        return (this.pagerAdapter != null && this.tagController != null && this.pagerAdapter.getListView(this.currentTag) != null);
    }

    /**
     * Answers by calling backToParent on the current list and returning its result, or false when
     * there is no list.
     */
    public boolean isEditing() {
        return this.hasCurrentView() ? this.pagerAdapter.getListView(this.currentTag).backToParent() : false;
    }

    /**
     * Tags show only for a multi-type pager whose current list has an empty key history. For
     * example, with ALL_TYPES a history of size 0 shows the tags, while size 1 hides them and
     * locks swiping.
     */
    public void refreshTagState() {
        if (this.pagerAdapter != null) {
            NetdiskListView listView = this.pagerAdapter.getListView(this.currentTag);
            int historySize = (listView == null) ? 0 : listView.getKeyHistory().size();

            // 标签是否可见
            boolean visible = (this.tagTypes != null && this.tagTypes.length > 1 && historySize < 1);
            this.tagController.setVisible(visible);
            this.tabIndicator.setVisible(visible);

            // 标签与导航栏互斥，标签隐藏，则无法滑动，反之亦然
            this.viewPager.setEnabled(visible);

            if (listView != null) {
                if (this.pendingKeys != null) {
                    // 加载待定关键字(主要用于进入目录时使用)
                    listView.restoreHistory(this.pendingKeys);
                    this.pendingKeys = null;
                }
                // Refreshed last, so the list redraws after any pending history has been restored.
                listView.refreshView();
            }
        }
    }

    public NetdiskListAdapter getCurrentAdapter() {
        return this.hasCurrentView() ? this.pagerAdapter.getListView(this.currentTag).getAdapter() : null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The key-change listener leaves the app-wide manager first, as it reads pagerAdapter,
        // which is released below. A newer view's listener under the same key stays.
        if (this.keyChangeListener != null) {
            this.objManager.unregisterListener("subNetdiskView" + this.tagTypes, this.keyChangeListener);
            this.keyChangeListener = null;
        }

        // The adapter is detached from the pager before it is released, so the pager no longer
        // calls into a released adapter.
        if (this.viewPager != null) {
            this.viewPager.setAdapter(null);
            this.viewPager = null;
        }

        if (this.pagerAdapter != null) {
            this.pagerAdapter.release();
            this.pagerAdapter = null;
        }

        if (this.tagController != null) {
            this.tagController.release();
            this.tagController = null;
        }

        if (this.navigationController != null) {
            this.navigationController.release();
            this.navigationController = null;
        }

        // TabIndicator registers no listeners, so the reference is only dropped.
        this.tabIndicator = null;
        this.activity = null;
        this.netdiskView = null;
    }

    /** 公有方法 */
    @Override
    public View getView() {
        return super.getView();
    }

    /**
     * Does nothing if the view has not been created. GONE also removes the view from the layout
     * instead of only hiding it.
     */
    public void setVisible(boolean isVisible) {
        View view = this.getView();
        if (view != null) {
            view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the folder path bar and tracks folders without a name. emptyKeyIds is rebuilt on each
     * update and read by the message handler, while requestedKeys keeps growing, so a nameless
     * folder is not requested again in later updates.
     */
    private class NavigationController {
        private List<String> requestedKeys = null; // 已经请求过的目录
        private List<String> emptyKeyIds = null; // 为空的目录
        private RelativeLayout navLayout = null;
        private NavigationBar navigationBar = null;

        /** 构造 */
        NavigationController()
        {
            this.navLayout = (RelativeLayout) SubNetdiskView.this.rootView.findViewById(R.id.rl_navigation);
            this.navigationBar = (NavigationBar) SubNetdiskView.this.rootView.findViewById(R.id.navigation_bar);
        }

        /** 公开方法 */
        void setNavigationListener(NavigationBar.OnNavigationBarClickListener clickListener) {
            this.navigationBar.setOnNavigationBarClickListener(clickListener);
        }

        /**
         * A history of one entry (root only) or null hides the bar; each entry's title comes from
         * the manager's item for that key.
         */
        void updateNavigation(ConcurrentObjectList<String> keyHistory) // 更新目录
        {
            if (this.emptyKeyIds != null) {
                this.emptyKeyIds.clear();
            }

            boolean isVisible = (keyHistory != null && keyHistory.size() > 1);
            this.navLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);

            if (isVisible) {
                LinkedList<String> titleList = new LinkedList<String>();
                List<String> requestKeys = null;
                for (int i = 0; i < keyHistory.size(); i++) // 导航路径
                {
                    // The item that objManager.onMemberDelete returns for the key supplies the
                    // title; it is used without a null check.
                    FileItemData item = SubNetdiskView.this.objManager.onMemberDelete(keyHistory.get(i));
                    titleList.add(item.getFileName());
                    if (TextUtils.isEmpty(item.getFileName())) // 该目录下的文件列表未加载
                    {
                        // 主要用于接收主动更新操作
                        if (this.emptyKeyIds == null) {
                            this.emptyKeyIds = new LinkedList<String>();
                        }
                        this.emptyKeyIds.add(item.getKey());

                        // Keys requested in an earlier update are recorded as empty but not
                        // requested again; updating twice with the same unnamed folder sends one
                        // request.
                        if (this.requestedKeys == null || !this.requestedKeys.contains(item.getKey())) {
                            if (requestKeys == null) {
                                requestKeys = new LinkedList<String>();
                            }
                            requestKeys.add(item.getKey());
                        }
                    }
                }
                this.navigationBar.setData(titleList);

                if (requestKeys != null && requestKeys.size() > 0) {
                    if (this.requestedKeys == null) {
                        this.requestedKeys = new LinkedList<String>();
                    }
                    // All new keys from this update go out in a single request.
                    String[] newRequestKeys = requestKeys.toArray(new String[requestKeys.size()]);
                    this.requestedKeys.addAll(requestKeys);
                    SubNetdiskView.this.objManager.requestFilesByIds(SubNetdiskView.this.activity, newRequestKeys, false);// 请求目录内部文件列表
                }
            }
        }

        List<String> getEmptyKeyIds() {
            return this.emptyKeyIds;
        }

        /**
         * Clears the layout reference and releases the bar; the navigationBar field itself stays
         * set.
         */
        void release() {
            this.navLayout = null;
            this.navigationBar.release();
        }
    }

    /**
     * Moves a line under the tags as the pager scrolls. The line is one tag wide: the screen width
     * divided by the number of types.
     */
    private class TabIndicator {
        private float tabWidth = 0; // Tab宽度
        private int currentIndex = 0; // 当前页索引
        private ImageView indicatorView = null;// 标签动画线

        /** 构造 */
        TabIndicator() {
            this.indicatorView = (ImageView) SubNetdiskView.this.rootView.findViewById(R.id.iv_tab_anime_line);

            DisplayMetrics displayMetrics = new DisplayMetrics();
            SubNetdiskView.this.activity.getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics); // 获取分辨率

            ViewGroup.LayoutParams layoutParams = this.indicatorView.getLayoutParams();
            // For example, a 1080 px wide screen with six types gives 180 px per tab.
            this.tabWidth = (((float) displayMetrics.widthPixels) / SubNetdiskView.this.tagTypes.length);
            layoutParams.width = (int) (this.tabWidth); // 根据Tab长度设置动画线长短

            this.indicatorView.setLayoutParams(layoutParams);
        }

        /** 公开方法 */
        void setCurrentIndex(int currentIndex) {
            this.currentIndex = currentIndex;
        }

        /**
         * currentIndex is the left page of the scroll. If it equals the stored page, the drag goes
         * right, toward the next page. Otherwise it goes back toward the page one lower, hence the
         * minus tabWidth. With stored index 2 and tabWidth 180, a half drag right gives
         * 360+90=450, and a half drag left (index 1, offset 0.5) gives 360+90-180=270. The cast
         * requires the line's parent to be a LinearLayout.
         */
        void updateIndicator(int currentIndex, float offset) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.indicatorView.getLayoutParams();
            float variance = offset * this.tabWidth;
            float offsetParam = (currentIndex == this.currentIndex) ? variance : (variance - this.tabWidth); // 计算偏移量
            layoutParams.leftMargin = (int) (this.currentIndex * this.tabWidth + offsetParam);// 设置动画线位置

            this.indicatorView.setLayoutParams(layoutParams);
        }

        void setVisible(boolean visible) {
            this.indicatorView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private interface OnTagSelectedListener {
        void onTagSelected(int tagType);
    }

    /**
     * Maps type codes 0 to 5 to their tag view and label. A click highlights the tag first and
     * then notifies the listener, which moves the pager.
     */
    private class TagController {
        // 标签类型
        private int selectedTag = -1; // 当前选中标签
        private OnTagSelectedListener onTagSelectedListener = null; // 标签点击回调，与pager滚动互斥
        // 控件实例
        private View tagLayout = null; // 标签视图
        private HashList<Integer, RelativeLayout> tagViews = null; // 标签视图
        private HashList<Integer, TextView> tagTextViews = null; // 标签文本

        /** 构造 */
        TagController() {
            // 标签视图
            this.tagLayout = SubNetdiskView.this.rootView.findViewById(R.id.rl_tag);

            this.tagViews = new HashList<Integer, RelativeLayout>();
            this.tagViews.append(0, (RelativeLayout) SubNetdiskView.this.rootView.findViewById(R.id.tag_main)); // 类型、数据源
            this.tagViews.append(1, (RelativeLayout) SubNetdiskView.this.rootView.findViewById(R.id.tag_doc));
            this.tagViews.append(2, (RelativeLayout) SubNetdiskView.this.rootView.findViewById(R.id.tag_img));
            this.tagViews.append(3, (RelativeLayout) SubNetdiskView.this.rootView.findViewById(R.id.tag_video));
            this.tagViews.append(4, (RelativeLayout) SubNetdiskView.this.rootView.findViewById(R.id.tag_music));
            this.tagViews.append(5, (RelativeLayout) SubNetdiskView.this.rootView.findViewById(R.id.tag_other));

            // 标签文本
            this.tagTextViews = new HashList<Integer, TextView>();
            this.tagTextViews.append(0, (TextView) SubNetdiskView.this.rootView.findViewById(R.id.tv_tag_main)); // 类型、数据源
            this.tagTextViews.append(1, (TextView) SubNetdiskView.this.rootView.findViewById(R.id.tv_tag_doc));
            this.tagTextViews.append(2, (TextView) SubNetdiskView.this.rootView.findViewById(R.id.tv_tag_img));
            this.tagTextViews.append(3, (TextView) SubNetdiskView.this.rootView.findViewById(R.id.tv_tag_video));
            this.tagTextViews.append(4, (TextView) SubNetdiskView.this.rootView.findViewById(R.id.tv_tag_music));
            this.tagTextViews.append(5, (TextView) SubNetdiskView.this.rootView.findViewById(R.id.tv_tag_other));

            // fileType is final per iteration, so each click handler keeps its own tag's code.
            for (int i = 0; i < this.tagViews.size(); i++) {
                final int fileType = this.tagViews.keyAt(i).intValue();
                this.tagViews.getAt(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TagController.this.selectTag(fileType);// 选中当前标签
                        if (TagController.this.onTagSelectedListener != null) {
                            TagController.this.onTagSelectedListener.onTagSelected(fileType);
                        }
                    }
                });
            }
        }

        /** 公开方法 */
        void release() {
            // Only the two maps are cleared; tagLayout and the click listeners on the tag views
            // stay in place.
            this.tagViews.clear();
            this.tagTextViews.clear();
            this.tagViews = null;
            this.tagTextViews = null;
        }

        void selectTag(int fileType) // 选中标签
        {
            // Repaints only when the tag changes: the old label goes back to black and the new one
            // turns blue. A null label is skipped, but the code still becomes selectedTag.
            if (this.selectedTag != fileType) {
                // 取消原选中效果
                TextView oldTagTextView = this.tagTextViews.get(this.selectedTag);
                if (oldTagTextView != null) {
                    oldTagTextView.setTextColor(SubNetdiskView.this.activity.getColorRes(R.color.black));
                }

                // 选中新标签
                this.selectedTag = fileType;
                TextView newTagTextView = this.tagTextViews.get(this.selectedTag);
                if (newTagTextView != null) {
                    newTagTextView.setTextColor(SubNetdiskView.this.activity.getColorRes(R.color.dodgerblue));
                }
            }
        }

        void setOnTagSelectedListener(OnTagSelectedListener listener) {
            this.onTagSelectedListener = listener;
        }

        void setVisible(boolean isVisible) {
            this.tagLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

}
