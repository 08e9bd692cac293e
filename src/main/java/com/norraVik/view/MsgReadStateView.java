package com.norraVik.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.adapter.ViewPagerAdapter;
import com.norraVik.misc.CollectionUtil;
import com.norraVik.objmgr.list.ReadStateManager;
import com.norraVik.widget.TabViewPager;
import com.norraVik.widget.list.JsEventListener;

import java.util.LinkedList;
import java.util.List;

/**
 * Container with two tabs, "unread" and "read". Each page is a MsgReadStateListView that uses that
 * string as its key.
 */
@SuppressLint("ValidFragment")
public class MsgReadStateView extends BaseView implements ViewPagerAdapter.ItemViewFactory
{
    private ReadStateManager stateManager = null;

    private TabViewPager viewPager = null;
    private ViewPagerAdapter pagerAdapter = null;

    public MsgReadStateView()
    {
        this.setLayoutResId(R.layout.layout_msg_read_state);
    }

    public static MsgReadStateView create(BaseActivity activity)
    {
        MsgReadStateView view = new MsgReadStateView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity)
    {
        super.attachActivity(activity);

        this.stateManager = this.activity.getMainApp().getChatMsgMgr().getMessageLoader();
    }

    public void requestStates(String msgContent, String msgId)
    {
        // stateManager is set in attachActivity, so this must be called after attaching.
        this.stateManager.requestReadState(this.activity, msgContent, msgId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        this.viewPager = (TabViewPager) this.rootView.findViewById(R.id.tab_viewpager);

        this.pagerAdapter = new ViewPagerAdapter();
        List<Object> datas = new LinkedList<Object>();
        // This order fixes the tab positions: 0 is "unread", 1 is "read". updateTabTitles builds
        // its titles in the same order.
        datas.add("unread");
        datas.add("read");

        this.pagerAdapter.setData(datas, this);
        this.viewPager.setAdapter(this.pagerAdapter);

        this.loadStates();
        this.updateTitle();

        return this.rootView;
    }

    private void loadStates()
    {
        // Registered under "all" and removed under the same key in onDestroyState.
        this.stateManager.putItem("all", new JsEventListener()
        {
            @Override
            public void onToggle(boolean loadEnd)
            {
                updateTabTitles();
            }

            @Override
            public void onEvent(int eventType, int index, String extra)
            {
            }
        });
    }

    private void updateTitle()
    {
        if (this.activity != null)
        {
            // The activity must be a BaseActivityWithToolBar, or this cast throws.
            BaseActivityWithToolBar toolBarActivity = (BaseActivityWithToolBar) this.activity;
            toolBarActivity.setToolbarTitle(this.activity.getStringRes(R.string.msg_read_state));

            this.updateTabTitles();
        }
    }

    private void updateTabTitles()
    {
        if (this.activity != null)
        {
            int unreadCount = this.stateManager.onMemberDelete("unread").size();

            String firstTitle = this.activity.getStringRes(R.string.unread);
            // The count is added only when positive, for example 3 gives the unread label plus "
            // (3)".
            if (unreadCount > 0)
            {
                firstTitle += " (" + unreadCount + ")";
            }
            List<String> titles = CollectionUtil.toList(firstTitle, this.activity.getStringRes(R.string.has_read));
            this.viewPager.setTabTitles(titles);
        }
    }

    @Override
    public BaseView createView(int position, Object data)
    {
        // The page data is the tab key string, passed to the page as its msgId.
        String msgId = (String) data;
        return MsgReadStateListView.create(this.activity, msgId);
    }

    @Override
    public void onShow()
    {
        // Only the current page is forwarded onShow, so only the visible tab starts loading.
        if (this.pagerAdapter != null && this.viewPager != null)
        {
            int pos = this.viewPager.getCurrentItem();
            BaseView v = this.pagerAdapter.getViewAt(pos);
            if (v != null)
            {
                v.onShow();
            }
        }
    }

    @Override
    protected void registerMessageHandler()
    {
    }

    @Override
    public void onDestroyState()
    {
        if (this.stateManager != null)
        {
            // The callback is unregistered before reset clears the shared manager. The pages are
            // released after that.
            this.stateManager.getItemByKey("all");
            this.stateManager.reset();
            this.stateManager = null;
        }

        if (this.pagerAdapter != null)
        {
            this.pagerAdapter.releaseAll();
            this.pagerAdapter = null;
        }

        this.viewPager = null;

        super.onDestroyState();
    }
}
