/*
 * Hosts two tabs, pending checks and own applications, in a TabViewPager whose pages come from
 * createView. attachActivity takes the shared NoGroupApplyManager and registers its listeners on
 * the activity. onCreateView builds the tabs and sets a ListChangeListener that closes the loading
 * dialog on the page matching the changed type. onDestroyState clears the manager and drops the
 * references.
 */
package com.norraVik.view.verifyNorgroup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.verifyNorgroup.VerifyNorgroupActivity;
import com.norraVik.adapter.ViewPagerAdapter;
import com.norraVik.misc.HashList;
import com.norraVik.objmgr.list.NoGroupApplyManager;
import com.norraVik.view.BaseView;
import com.norraVik.widget.TabViewPager;

public class VerifyNorgroupView extends BaseView implements ViewPagerAdapter.ItemViewFactory {

    private VerifyNorgroupActivity activity;
    private NoGroupApplyManager dataManager;

    /**
     * Read only in onCreateView, so setInitialTab must be called before the view is created to
     * take effect.
     */
    private int initialTab = 0;
    private ViewPagerAdapter pagerAdapter = null;

    public VerifyNorgroupView() {
        super();
        setLayoutResId(R.layout.verify_nogroup);
    }

    public static VerifyNorgroupView newInstance(BaseActivity baseActivity) {
        VerifyNorgroupView f = new VerifyNorgroupView();
        f.attachActivity(baseActivity);
        return f;
    }

    @Override
    public void attachActivity(BaseActivity baseActivity) {
        super.attachActivity(baseActivity);
        activity = (VerifyNorgroupActivity) baseActivity;
        dataManager = activity.getMainApp().getNoGroupApplyManager();
        dataManager.registerListeners(activity);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        rootView = super.onCreateView(layoutInflater, viewGroup, bundle);

        TabViewPager tabViewPager = (TabViewPager) rootView.findViewById(R.id.tabViewPager);
        pagerAdapter = new ViewPagerAdapter();
        HashList<Integer, String> header = new HashList<>();
        // Keys 0 and 1 give both the tab order and the type each page is created with; values are
        // the tab titles.
        header.append(0, activity.getStringRes(R.string.check_apply));
        header.append(1, activity.getStringRes(R.string.my_application));

        // The pager keys are handed to createView as its obj argument.
        pagerAdapter.setData(header.keys(), this);

        tabViewPager.setAdapter(pagerAdapter);
        tabViewPager.setTabTitles(header.values());
        tabViewPager.setCurrentItem(initialTab);
        registerListener();

        return rootView;
    }

    public void setInitialTab(int initialTab) {
        this.initialTab = initialTab;
    }

    private void registerListener() {
        dataManager.setListener(new NoGroupApplyManager.ListChangeListener() {
            @Override
            public void onTypeChanged(int changeType) {
                // changeType is used as the pager item, which lines up with keys 0 and 1, so a
                // change of type 1 closes the dialog on the second page.
                BaseView baseView = pagerAdapter.getViewForItem(changeType);
                if (baseView != null && baseView instanceof SubVerifyNorgroupView) {
                    ((SubVerifyNorgroupView) baseView).dismissLoading();
                }
            }
        });
    }

    //implement ViewPagerAdapter.ItemViewFactory
    @Override
    public BaseView createView(int _type, Object obj) {   // SubVerifyNorgroupView 的type 字段 ，  0 为验证的 ，1 为申请的
        // obj is a header key; any key other than 0 or 1 gets a transparent placeholder page.
        int key = (Integer) obj;
        BaseView view;
        switch (key) {
            case 0:
                view = SubVerifyNorgroupView.newInstance(activity, 0);
                break;
            case 1:
                view = SubVerifyNorgroupView.newInstance(activity, 1);
                break;
            default:
                view = BaseView.create(activity, R.layout.act_transparent);
                break;
        }
        return view;
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void onDestroyState() {
        super.onDestroyState();
        // The null check means a second call skips clearing; the manager is cleared because it is
        // shared through the main app.
        if (dataManager != null) {
            dataManager.clear();
            dataManager = null;
        }
        activity = null;
    }
}
