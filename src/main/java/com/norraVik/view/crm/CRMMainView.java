/*
 * Hosts the CRM pages (activity list, customers, business and statistics) in a ViewPager driven by
 * a CrmTabBar. Their positions are stored in static fields that initTabOrder rewrites from the
 * privilege flag before the page adapter is built, and createPage uses them to decide which view
 * to build. When the page changes, the previous cached page is hidden, the new one is shown, and
 * the toolbar menu and title are rebuilt for it. Toolbar actions read currentPage to decide what
 * to open.
 */
package com.norraVik.view.crm;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.base.BaseActivityWithRightFilter;
import com.norraVik.activity.crm.CRMMainActivity;
import com.norraVik.adapter.crm.CRMPageAdapter;
import com.norraVik.annotation.ViewLayoutId;
import com.norraVik.misc.Logger2;
import com.norraVik.view.BaseView;
import com.norraVik.widget.HeadMenuHelper;
import com.norraVik.widget.IntValueCallback;
import com.norraVik.widget.bar.CrmTabBar;
import com.norraVik.widget.menu.expandmenu.TargetProductMenu;

@ViewLayoutId(R.layout.act_crm_main)
public class CRMMainView extends BaseView implements CRMPageAdapter.PageProvider, IntValueCallback {

    /**
     * These are static, so every instance shares them and the last initTabOrder call decides the
     * mapping.
     */
    public static int dynamicTab = 0;
    public static int customTab = 1;
    public static int businessTab = 2;
    public static int statisticsTab = 3;

    private ViewPager viewPager = null;
    private CrmTabBar titleBar = null;
    private CRMPageAdapter pageAdapter;

    /**
     * Holds the ViewPager position of the visible page and is compared with the static tab
     * indexes.
     */
    private int currentPage = 0;


    private static void setTabIndexes(int dynamicTab, int customTab, int businessTab, int statisticsTab) {
        CRMMainView.dynamicTab = dynamicTab;
        CRMMainView.customTab = customTab;
        CRMMainView.businessTab = businessTab;
        CRMMainView.statisticsTab = statisticsTab;
    }

    public static CRMMainView create(BaseActivity activity) {
        CRMMainView view = new CRMMainView();
        view.attachActivity(activity);
        return view;
    }

    /**
     * With privilege flag 1 the order is activity 0, customers 1, business 2, statistics 3.
     * Otherwise business is 0, customers 1, statistics 2 and activity 3.
     */
    private void initTabOrder(){
        int privFlag = activity.getMainApp().getCrmManager().getPriFlag();
        if (privFlag == 1) {
            setTabIndexes(0,1,2,3);
        } else {
            setTabIndexes(3,1,0,2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.viewPager = (ViewPager) this.rootView.findViewById(R.id.vpMain);
        // Must run before the page adapter is created, because createPage compares indexes against
        // these fields.
        this.initTabOrder();
        this.titleBar = new CrmTabBar(this.rootView);
        this.titleBar.setTabListener(this);

        this.pageAdapter = new CRMPageAdapter(this);
        this.viewPager.setAdapter(this.pageAdapter);
        this.initPageListeners();
        return this.rootView;
    }

    private void initPageListeners() {
        this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Blends the tab highlight while the user drags between pages.
                titleBar.blendTabs(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                titleBar.selectTab(position);
                onPageChanged(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        ((BaseActivityWithRightFilter)this.activity).setTitleHintClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the title hint acts only on the statistics page, and only if that page
                // has already been created.
                if (currentPage == statisticsTab) {
                    BaseView page = pageAdapter.getCachedPage(statisticsTab);
                    if (page != null) {
                        ((CRMStatisticsMainView)page).showTimeSelectDialog();
                    }
                }
            }
        });
    }

    @Override
    public void onValue(int position) {
        // Called with a tab position; the jump is not animated.
        this.viewPager.setCurrentItem(position, false);
    }

    @Override
    public boolean onKeyEvent(int enterpriseId) {
        // Returns true only when the given enterprise ID is the one currently selected in the CRM
        // manager.
        return activity.getMainApp().getCrmManager().getSelectedId() == enterpriseId;
    }

    /************************************
     * Event
     ************************************/

    private void onPageChanged(int page) {
        Logger2.wtf("crm~", "CRMMainView,pageChange, " + page);
        // The old position is kept so its cached view can be hidden after currentPage moves.
        int lastPage = this.currentPage;
        this.currentPage = page;
        this.updateHeader();
        // Every page except statistics calls queryFlag(false) on the activity.
        if (this.currentPage != statisticsTab) {
            ((CRMMainActivity)this.activity).queryFlag(false);
        }
        if (this.pageAdapter != null) {
            BaseView lastView = this.pageAdapter.getCachedPage(lastPage);
            if (lastView != null) {
                lastView.onHide();
            }
            BaseView thisView = this.pageAdapter.getCachedPage(this.currentPage);
            if (thisView != null) {
                // The statistics page updates its title bar before onShow is called.
                if (this.currentPage == statisticsTab) {
                    ((CRMStatisticsMainView)thisView).updateTitleBar(false);
                } else if (this.currentPage == businessTab) {
                }
                thisView.onShow();
            }
        }
    }

    private void updateHeader() {
        // Stays 0 for an unknown page, which leaves the current title unchanged.
        int titleId = 0;
        CRMMainActivity crmActivity = ((CRMMainActivity) this.activity);
        HeadMenuHelper headMenu = crmActivity.getOptionsMenuHelper();
        Logger2.wtf("crm~", "CRMMainView,updateHead, " + this.currentPage);

        // Header slots are 0 = search, 1 = menu and 2 = more. Slot 2 shows only on statistics with
        // privilege flag 1, which matches the check in onAddClicked.
        if (this.currentPage == customTab) {
            headMenu.setMenuItem(0, true, R.drawable.btn_search);
            headMenu.setMenuItem(1, true, R.drawable.btn_menu);
            headMenu.setItemVisible(2, false);
            titleId = R.string.custom_list;
        } else if (this.currentPage == businessTab) {
            headMenu.setItemVisible(2, false);
            headMenu.setMenuItem(0, true, R.drawable.btn_search);
            headMenu.setMenuItem(1, true, R.drawable.btn_menu);
            titleId = R.string.business_list;
        } else if (this.currentPage == statisticsTab) {
            headMenu.setItemVisible(0, false);
            headMenu.setItemVisible(1, false);


            int privFlag = this.activity.getMainApp().getCrmManager().getPriFlag();
            if(privFlag == 1){
                headMenu.setMenuItem(2, true, R.drawable.bar_btn_more);
            }else{
                headMenu.setItemVisible(2, false);
            }
            titleId = R.string.statistics;
        } else if (this.currentPage == dynamicTab) {
            headMenu.setItemVisible(0, false);
            headMenu.setItemVisible(1, false);
            headMenu.setItemVisible(2, false);
            titleId = R.string.dynamic;
        } else {
            headMenu.setItemVisible(0, false);
            headMenu.setItemVisible(1, false);
            headMenu.setItemVisible(2, false);
        }
        if (titleId != 0) {
            crmActivity.setTitle(titleId);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Always reports the item as handled, even for ids not listed.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.activity.backAndRelease();
                break;
            case R.id.item_first:
                ((CRMMainActivity)this.activity).enterSearch();
                break;
            case R.id.item_second:
                this.showExpandMenu();
                break;
            case R.id.item_third:

                this.onAddClicked();

                break;
            default:
                break;
        }
        return true;
    }

    private void onAddClicked(){
        // Opens the target product menu only on the statistics page and only with privilege flag
        // 1.
        if(this.currentPage == statisticsTab){
            if ( this.activity.getMainApp().getCrmManager().getPriFlag() == 1){
                TargetProductMenu.create(this.activity, ((CRMMainActivity)this.activity).getToolbar());
            }
        }
    }

    private void showExpandMenu() {
        // The customer and activity pages both open create mode 1, business opens mode 2, and
        // statistics does nothing.
        if (this.currentPage == customTab) {
            ActivitySwitcher.openCRMCreateOrEdit(this.activity, 1, 0, null);
        } else if (this.currentPage == businessTab) {
            ActivitySwitcher.openCRMCreateOrEdit(this.activity, 2, 0, null);
        } else if (this.currentPage == dynamicTab){
            ActivitySwitcher.openCRMCreateOrEdit(this.activity, 1, 0, null);
        }
    }

    @Override
    public BaseView createPage(int index) {
        Logger2.wtf("crm~", "CRMMainView,getView, " + index);
        BaseView view;
        // An index that matches no tab gets a transparent placeholder page; every created page is
        // shown at once.
        if (index == dynamicTab) {
            view = CRMDynamicMainView.create(this.activity);
        } else if (index == customTab) {
            view = CRMCustomMainView.create(this.activity);
        } else if (index == businessTab) {
            view = CRMBusinessMainView.create(this.activity);
        } else if (index == statisticsTab) {
            view = CRMStatisticsMainView.create(this.activity);
        } else {
            view = BaseView.create(this.activity, R.layout.act_transparent);
        }
        view.onShow();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On resume, only the current page's cached view is shown again.
        if (this.pageAdapter != null) {
            BaseView thisView = this.pageAdapter.getCachedPage(currentPage);
            if (thisView != null) {
                thisView.onShow();
            }
        }
    }

    @Override
    public void onShow() {
        // The header is rebuilt only while this view is visible.
        if (this.isVisibleState()) {
            this.updateHeader();
        }
    }
}
