/*
 * Shows one category of a business opportunity's details by inflating a BaseDetailItem into a
 * RelativeLayout, chosen by an integer key. newInstance attaches the activity, which also runs
 * createView, and CRMBusinessDetailView calls createPage right after newInstance. createPage
 * depends on contentLayout, which onCreateView sets, and it clears the container first so only the
 * newest item is shown.
 */
package com.norraVik.view.crm;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.crm.CRMBusinessDetailActivity;
import com.norraVik.objects.crm.businessdetail.BaseDetailItem;
import com.norraVik.objects.crm.businessdetail.BasicInfoItem;
import com.norraVik.objects.crm.businessdetail.ContractDetailItem;
import com.norraVik.objects.crm.businessdetail.DeliveryDetailItem;
import com.norraVik.objects.crm.businessdetail.DynamicDetailItem;
import com.norraVik.objects.crm.businessdetail.PaybackDetailItem;
import com.norraVik.objects.crm.businessdetail.VisitRecordDetailItem;
import com.norraVik.view.BaseView;

/**
 * CRMBusinessDetailSubListView 商机详情某个分类的列表view
 */
@SuppressLint("ValidFragment")
public class CRMBusinessDetailSubListView extends BaseView {
    private RelativeLayout contentLayout = null;

    public CRMBusinessDetailSubListView() {
        setLayoutResId(R.layout.crm_business_detail_list_view);
    }

    public static CRMBusinessDetailSubListView newInstance(CRMBusinessDetailActivity activity) {
        CRMBusinessDetailSubListView strangerSearchView = new CRMBusinessDetailSubListView();
        strangerSearchView.attachActivity(activity);
        return strangerSearchView;
    }

    @Override
    public void attachActivity(BaseActivity act) {
        // Only a different activity triggers super.attachActivity and createView, so attaching the
        // same activity again does not rebuild the view.
        if (this.activity != act) {
            super.attachActivity(act);
            createView();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.contentLl);
        return rootView;
    }

    /**
     * Keys 0 to 5 create the basic info, visit record, contract, delivery, payback and dynamic
     * items, and any other key falls back to basic info. The returned item is what
     * CRMBusinessDetailView keeps in order to push data into the page later.
     */
    public BaseDetailItem createPage(int key) {
        // Clearing first means a second createPage call replaces the earlier item's views instead
        // of stacking new ones on top of them.
        contentLayout.removeAllViews();
        BaseDetailItem baseDetailItem;
        switch (key) {
            case 0: {
                baseDetailItem = new BasicInfoItem(activity);
                break;
            }
            case 1: {
                baseDetailItem = new VisitRecordDetailItem(activity);
                break;
            }
            case 2: {
                baseDetailItem = new ContractDetailItem(activity);
                break;
            }
            case 3: {
                baseDetailItem = new DeliveryDetailItem(activity);
                break;
            }
            case 4: {
                baseDetailItem = new PaybackDetailItem(activity);
                break;
            }
            case 5: {
                baseDetailItem = new DynamicDetailItem(activity);
                break;
            }
            default: {
                baseDetailItem = new BasicInfoItem(activity);
                break;
            }
        }
        baseDetailItem.inflateInto(contentLayout);
        return baseDetailItem;
    }

    @Override
    protected void registerMessageHandler() {
        super.registerMessageHandler();
    }
}
