/*
 * Shows the user's normal groups in a RecyclerView and drives group search, chat opening and the
 * add/create group menu for a NormalGroupActivity. attachActivity must run before onCreateView,
 * because it fetches the NormalGroupManager and builds the two GroupAdapter instances that the
 * view and every listener use. Data moves through the manager. onShow sends a GroupInfoRequest,
 * and the reply on listener 4 toggles the empty hint. Search text sends a SearchRequest, and the
 * manager reports the results through the "notify_normal_search" listener, while list changes
 * arrive through "notify_normal" and repaint the main adapter.
 */
package com.norraVik.view.group;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.NormalGroupActivity;
import com.norraVik.activity.base.BaseActivityWithSearchToolbar;
import com.norraVik.adapter.base.BaseListAdapter;
import com.norraVik.adapter.group.GroupAdapter;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.objmgr.list.NormalGroupManager;
import com.norraVik.processPM.GroupInfoRequest;
import com.norraVik.processPM.SearchRequest;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.ImageViewData;
import com.norraVik.viewData.ListItemData;
import com.norraVik.widget.LoadingDialog;
import com.norraVik.widget.list.JsEventListener;
import com.norraVik.widget.menu.expandmenu.SelectListMenu;

import java.util.ArrayList;

public class NormalGroupView extends BaseView
{
    private NormalGroupActivity normalGroupActivity = null;
    private RecyclerView listView;
    private LoadingDialog searchToolbar = null;
    private RelativeLayout emptyHintLayout = null;

    /**
     * Static, so every instance inflates the same layout; the constructor hands it to BaseView
     * through setLayoutResId.
     */
    private static int layoutResId = R.layout.normal_group_layout;

    /**
     * Adapter over the manager's normal-group list, shown in listView; its click, header and
     * refresh hooks are wired in bindListeners.
     */
    private GroupAdapter groupAdapter = null;
    /**
     * Adapter over the manager's search results; it is never attached to listView but handed to
     * the activity in onCreateView.
     */
    private GroupAdapter searchAdapter = null;
    private NormalGroupManager groupDataManager = null;

    /**
     * Last text seen by the search listener; an empty value means no search request is sent.
     */
    private String searchKeyword = "";
    private int unusedCounter = 0;


    public NormalGroupView()
    {
        // 设置布局
        this.setLayoutResId(NormalGroupView.layoutResId);
    }

    /**
     * Pairs construction with attachActivity, so the manager and both adapters exist before the
     * view is created.
     */
    public static NormalGroupView newInstance(BaseActivity activity)
    {
        NormalGroupView groupListView = new NormalGroupView();
        groupListView.attachActivity(activity);
        return groupListView;
    }

    @Override
    public void attachActivity(BaseActivity activity)
    {
        super.attachActivity(activity);
        // The activity must be a NormalGroupActivity; the cast fails for any other type.
        this.normalGroupActivity = (NormalGroupActivity)activity;

        this.groupDataManager = this.normalGroupActivity.getMainApp().getNormalGroupManager();
        // Each adapter is built over a list taken from the shared manager; the notify listeners
        // registered in bindListeners tell them when to redraw.
        this.groupAdapter = new GroupAdapter(this.normalGroupActivity, this.groupDataManager.getNormalGroups());
        this.searchAdapter = new GroupAdapter(this.normalGroupActivity, this.groupDataManager.getSearchGroups());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // 获取布局rootView，实例化各个UI部件
        this.rootView = super.onCreateView(inflater, container, savedInstanceState);
        this.listView = (RecyclerView)this.rootView.findViewById(R.id.normal_group_listview);
        this.listView.setLayoutManager(new LinearLayoutManager(this.normalGroupActivity));
        this.listView.setAdapter(this.groupAdapter);
        // With no item animator, refreshChildAt updates redraw in place instead of running the
        // default change animation.
        this.listView.setItemAnimator(null);
        // The search adapter is displayed by the activity's search UI, not by this view's
        // RecyclerView.
        this.normalGroupActivity.setSearchAdapter(this.searchAdapter);
        this.emptyHintLayout = (RelativeLayout)this.rootView.findViewById(R.id.rl_hint_of_null);

        // 绑定监听器
        this.bindListeners();

        // 返回rootView
        return this.rootView;
    }

    @Override
    public void onShow()
    {
        super.onShow();

        // Requests group info each time the view is shown; the reply carrying the same sub-command
        // 12 is handled in registerMessageHandler to decide whether the empty hint shows.
        GroupInfoRequest request = GroupInfoRequest.ofSubCmd(12);
        this.normalGroupActivity.sendMessage(request);
    }

    @Override
    public View getView()
    {
        return this.rootView;
    }

    private void bindListeners()
    {
        // 监听搜索
        this.normalGroupActivity.setSearchTextListener(new BaseActivityWithSearchToolbar.SearchTextListener()
        {
            @Override
            public void onSearchTextChanged(CharSequence s, int start, int before, int count)
            {
                // Every text change replaces the keyword; an empty string sends nothing, so
                // earlier results stay in the manager until the next non-empty search.
                searchKeyword = s.toString();
                if (!TextUtils.isEmpty(searchKeyword))
                {
                    SearchRequest sr = SearchRequest.create(11);
                    sr.setSearchString(searchKeyword);
                    normalGroupActivity.sendMessage(sr);
                }
            }

            @Override
            public void onSearchReset()
            {
            }
        });

        // 点击组
        this.groupAdapter.setOnChildClickListener(new BaseListAdapter.OnChildClickListener()
        {
            @Override
            public void onChildClick(View view, int groupPosition, int childPosition, Object object)
            {
                // 打开普通群
                if (object instanceof ListItemData)
                {
                    // A statistics event is recorded only for taps in the main list; taps on
                    // search results open the chat without it.
                    StatisticsHelper.recordEvent(10128, 0);
                    ActivitySwitcher.openChatWithViewData(normalGroupActivity, (ImageViewData)object);
                }
            }

            @Override
            public boolean onChildLongClick(View view, int groupPosition, int childPosition, Object object)
            {
                // 不响应
                return false;
            }
        });
        // Header clicks in the main list are not handled.
        this.groupAdapter.setOnHeaderClickListener(null);

        // 点击搜索结果的子项
        this.searchAdapter.setOnChildClickListener(new BaseListAdapter.OnChildClickListener()
        {
            @Override
            public void onChildClick(View view, int groupPosition, int childPosition, Object object)
            {
                if (object instanceof ListItemData)
                {
                    ActivitySwitcher.openChatWithViewData(normalGroupActivity, (ImageViewData)object);
                }
            }

            @Override
            public boolean onChildLongClick(View view, int groupPosition, int childPosition, Object object)
            {
                return false;
            }
        });


        // 监听普通群列表更新
        this.groupDataManager.putItem("notify_normal", new JsEventListener()
        {

            @Override
            public void onToggle(boolean isVisible)
            {
                // The flag is ignored: the header is always hidden, then refreshData redraws the
                // whole normal-group list.
                groupAdapter.setHeaderVisible(false);

                // 刷新整个普通群界面
                groupAdapter.refreshData();
            }

            // Forwards its first two ints to refreshChildAt, so only that one item is redrawn.
            @Override
            public void onEvent(int arg1, int arg2, String arg3)
            {
                // 刷新某一项
                groupAdapter.refreshChildAt(arg1, arg2);
            }
        });

        // 监听普通群搜索列表更新
        this.groupDataManager.putItem("notify_normal_search", new JsEventListener()
        {

            // When the manager reports new search results, the activity shows the search list with
            // the current result count, 0 for an empty search, and the search header is hidden.
            @Override
            public void onToggle(boolean arg1)
            {
                // 更新搜索结果
                normalGroupActivity.showListWithAnimation(groupDataManager.getSearchGroups().size());

                searchAdapter.setHeaderVisible(false);
            }

            @Override
            public void onEvent(int arg1, int arg2, String arg3)
            {
            }
        });
    }

    @Override
    protected void registerMessageHandler()
    {
        // Messages under id 4 carry a GroupInfoRequest bundle; only sub-command 12, the reply to
        // the onShow request, is acted on.
        this.registerListener(4, new ListenerDispatcher.ListenerCallback()
        {
            @Override
            public void onMessage(Message msg)
            {
                GroupInfoRequest request = GroupInfoRequest.fromBundle(msg.getData());
                int subCmd = request.getSubCMD();

                if ((subCmd == 12))
                {
                    boolean hasSubGroup = false;
                    int size = request.getNorGroupSpSize();
                    // Stops at the first group that has sub-groups: sizes 0, 0, 3 stop at the
                    // third and hide the hint, while no groups or only empty ones leave
                    // hasSubGroup false and show it.
                    for (int i = 0; i < size; i++)
                    {
                        if (request.getSubGroupSize(i) > 0)
                        {
                            hasSubGroup = true;
                            break;
                        }
                    }

                    NormalGroupView.this.emptyHintLayout.setVisibility(hasSubGroup ? View.GONE : View.VISIBLE);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // 处理item的点击事件
        switch(item.getItemId())
        {
            case android.R.id.home:
                // The search list is refreshed before the activity is left.
                searchAdapter.refreshData();
                this.normalGroupActivity.backAndRelease();
                break;

            case R.id.item_first:
                StatisticsHelper.recordEvent(10131, 0);
                this.normalGroupActivity.enterSearch();

                break;

            case R.id.item_second:

                // Titles and icons are parallel lists: index 0 is select group and index 1 is
                // create group, and the menu passes that index to onItemClick as pos.
                ArrayList<Integer> title = new ArrayList<Integer>();
                ArrayList<Integer> icon = new ArrayList<Integer>();
                title.add(R.string.select_group);
                title.add(R.string.create_group);
                icon.add(R.drawable.menu_add_group);
                icon.add(R.drawable.menu_create_group);

                new SelectListMenu.SelectListMenuBuilder().setTitleIds(title).setIconIds(icon)
                .setClickListener(new SelectListMenu.ItemClickListener()
                {
                    @Override
                    public boolean onItemClick(int pos)
                    {
                        // Until the network state reads 3, either choice only shows a please-wait
                        // toast and opens nothing.
                        if (NormalGroupView.this.normalGroupActivity.getMainApp().getNetworkState().getState() != 3)
                        {
                            // 登录未完成，提示稍候
                            NormalGroupView.this.normalGroupActivity.showToastRes(R.string.msg_loading_please_hold_on);
                        }
                        else
                        {
                            if (pos == 0)
                            {
                                // 点击选择群
                                StatisticsHelper.recordEvent(10129, 0);
                                ActivitySwitcher.openAddNorGroup(NormalGroupView.this.normalGroupActivity, "");
                            }
                            else if (pos == 1)
                            {
                                // 点击创建群
                                StatisticsHelper.recordEvent(10130, 0);
                                ActivitySwitcher.openCreateNormalGroup(NormalGroupView.this.normalGroupActivity);
                            }
                        }
                        // The click is reported as handled whatever the state or position.
                        return true;
                    }
                }).build(this.normalGroupActivity, this.normalGroupActivity.getToolbar());

                break;
        }

        // Every menu item, including ids the switch does not match, is reported as handled.
        return true;
    }

    @Override
    public void onDestroyState()
    {
        super.onDestroyState();

        // The manager is null only if attachActivity never ran; the two keys are the ones
        // registered in bindListeners.
        if (this.groupDataManager != null)
        {
            this.groupDataManager.getItemByKey("notify_normal");
            this.groupDataManager.getItemByKey("notify_normal_search");
        }
    }
}
