/*
 * Hosts a pager with two pages inside MainEnterpriseActivity. onCreateView builds an adapter from
 * the page ids "0" and "1", and createView turns each id into a child view; onShow is forwarded
 * only to the page currently shown. The currentTab field keeps the chosen page across pauses:
 * onPause stores the visible page, the listener 41 handler can overwrite it, and onResume moves
 * the pager to it. onResume may also post the enterprise-status guide bubble, unless the
 * manage-member guide is still pending. Toolbar items lead to back navigation, enterprise search
 * or company creation.
 */
package com.norraVik.view.businessManagement;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.businessManagement.MainEnterpriseActivity;
import com.norraVik.adapter.ViewPagerAdapter;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.CollectionUtil;
import com.norraVik.misc.ScreenInfo;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.processPM.EnterpriseInfoRequest;
import com.norraVik.view.BaseView;
import com.norraVik.widget.TabViewPager;
import com.norraVik.widget.bubble.BubblePopup;

import java.util.LinkedList;
import java.util.List;

public class MainEnterpriseView extends BaseView implements ViewPagerAdapter.ItemViewFactory {
    private MainEnterpriseActivity activity = null;

    /**
     * The page the pager should show on the next resume. buildPageIds lists "0" first and "1"
     * second, so 0 maps to EnterpriseStatusView and 1 to ApplyingEnterpriseView through
     * createView.
     */
    private int currentTab = 0;
    private TabViewPager tabViewPager = null;
    private ViewPagerAdapter viewPagerAdapter = null;

    // ====================lifecycle====================
    public MainEnterpriseView() {
        super();

        setLayoutResId(R.layout.act_main_enterprise);
    }

    /**
     * Attaches the activity right after construction, so the typed activity field is set before
     * any lifecycle callback uses it.
     */
    public static MainEnterpriseView create(BaseActivity activity) {
        MainEnterpriseView view = new MainEnterpriseView();
        view.attachActivity(activity);

        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);

        // Because of this cast, the view can only be attached to a MainEnterpriseActivity; any
        // other BaseActivity throws ClassCastException.
        this.activity = (MainEnterpriseActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        this.tabViewPager = (TabViewPager) this.rootView.findViewById(R.id.tab_viewpager);

        this.viewPagerAdapter = new ViewPagerAdapter();
        // Passing this view as the ItemViewFactory makes the adapter call createView to build each
        // page from its id.
        this.viewPagerAdapter.setData(buildPageIds(), this);
        this.tabViewPager.setAdapter(this.viewPagerAdapter);
        // The titles are given in the same order as the page ids: the first title labels page "0"
        // and the second labels page "1".
        this.tabViewPager.setTabTitles(CollectionUtil.toList(activity.getStringRes(R.string.has_been_in_enterprise), activity.getStringRes(R.string.apply_ing)));

        return this.rootView;
    }

    @Override
    public void onShow() {
        // No adapter exists before onCreateView, so nothing is forwarded then. After that, only
        // the page at the current position receives onShow; the hidden page does not.
        if (this.viewPagerAdapter != null) {
            int currentPosition = this.viewPagerAdapter.getCurrentPosition();
            BaseView currentView = this.viewPagerAdapter.getViewAt(currentPosition);
            if (currentView != null) {
                currentView.onShow();
            }
        }
    }

    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
    }

    // ====================business logic====================
    private void showEnterpriseGuide() {
        if (activity == null) {
            return;
        }

        Toolbar toolbar = activity.getToolbar();
        if (toolbar == null) {
            return;
        }
        // The guide is marked as shown before the popup is created and shown.
        activity.getMainApp().getAccountMgr().setGuideShown(activity, "guide_enterprise_status");

        BubblePopup.createFromResource(activity, R.string.enter_or_create_enterprise, toolbar, new BubblePopup.PositionCallback() {
            @Override
            public void fillArrowPoint(Rect areaRect, Point arrowPoint) {
                // The arrow tip sits 24dp left of and 16dp above the bottom-right corner of the
                // toolbar area. If 24dp converts to 72px, x = areaRect.right - 72.
                arrowPoint.x = areaRect.right - ScreenInfo.dipToPx(24.0F, activity);
                arrowPoint.y = areaRect.bottom - ScreenInfo.dipToPx(16.0F, activity);
            }
        }).setArrowDirection(0).setArrowMarginRight(ScreenInfo.dipToPx(8.0F, activity)).show();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The pager moves only when the stored tab differs from the visible one. This is how a tab
        // set by the message handler while paused takes effect.
        if (this.currentTab != this.viewPagerAdapter.getCurrentPosition()) {
            this.tabViewPager.setCurrentItem(this.currentTab);
        }

        // All three checks must hold for the early return. getEnterpriseData is null-checked
        // before hasAnyEnabled is called on it.
        if (activity.getMainApp().getEnterpriseData() != null && activity.getMainApp().getEnterpriseData().hasAnyEnabled() && activity.getMainApp().getAccountMgr().isNeedShowGuide(activity, "guide_manage_member")) {
            // 打开企业管理引导时，关闭企业状态引导
            return;
        }
        if (activity.getMainApp().getAccountMgr().isNeedShowGuide(activity, "guide_enterprise_status")) {
            View containerView = getView();
            if (containerView != null) {
                // showEnterpriseGuide is deferred by 50 ms on the root view's queue, so it runs
                // after onResume returns. If getView is null, no guide is posted.
                containerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showEnterpriseGuide();
                    }
                }, 50L);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stores the visible page so onResume can restore it. This overwrites whatever the message
        // handler set earlier.
        this.currentTab = this.viewPagerAdapter.getCurrentPosition();
    }

    // ====================helper====================
    private static List<String> buildPageIds() {
        // The ids are strings because createView parses the view type back with Integer.valueOf.
        List<String> result = new LinkedList<String>();
        result.add(String.valueOf(0));
        result.add(String.valueOf(1));
        return result;
    }

    // ====================operation listener====================
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.activity.backAndRelease();
                break;

            case R.id.item_first:
                StatisticsHelper.recordEvent(10023, 0);
                ActivitySwitcher.openSearchEnterprise(this.activity, 1);
                break;
            case R.id.item_second:
                // 创建公司
                StatisticsHelper.recordEvent(10022, 0);
                ActivitySwitcher.openCreateCompany(this.activity);
                break;
        }
        // Returns true for every item, including ids not listed, so the menu event is always
        // reported as consumed.
        return true;
    }

    // ====================BaseView override====================
    @Override
    public BaseView createView(int position, Object viewType) {
        BaseView baseView;
        // The view type is the page id string; for example, "1" parses to 1 and yields
        // ApplyingEnterpriseView. Any other number falls to the default case and gets a
        // transparent placeholder view.
        switch (Integer.valueOf((String) viewType)) {
            case 0:
                baseView = EnterpriseStatusView.create(this.activity);
                break;

            case 1:
                baseView = ApplyingEnterpriseView.create(this.activity);
                break;

            default:
                baseView = BaseView.create(this.activity, R.layout.act_transparent);
                break;
        }

        return baseView;
    }

    @Override
    protected void registerMessageHandler() {
        // The handler only changes currentTab; the pager itself moves the next time onResume runs.
        registerListener(41, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                EnterpriseInfoRequest message = EnterpriseInfoRequest.fromBundle(msg.getData());
                switch (message.getSubCMD()) {
                    case 1:

                        // Within sub-command 1, only slot-16 value 0 selects page 1; any other
                        // value leaves currentTab unchanged.
                        switch (message.getIntSlot16()) {
                            case 0:
                                MainEnterpriseView.this.currentTab = 1; // 切换到我的申请tab
                                break;
                        }
                        break;

                    case 5:
                        // Within sub-command 5, the tab returns to page 0 only when bool slot 17
                        // is true.
                        if (message.isBoolSlot17()) {
                            MainEnterpriseView.this.currentTab = 0; // 切换到我的企业tab
                        }
                        break;
                }
            }
        });
    }
}
