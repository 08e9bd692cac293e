/*
 * Lists products in a search toolbar activity titled with the product list string. Options item 0
 * is a search button and item 1 a menu button. The activity is kept while switched out and
 * released only through backAndRelease, which then switches to the last activity.
 */
package com.norraVik.activity.crm;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithSearchToolbar;
import com.norraVik.view.crm.CRMProductListView;

/**
 * the type CRM product list activity
 */
public class CRMProductListActivity extends BaseActivityWithSearchToolbar {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setReleaseOnSwitchOut(false);
        CRMProductListView productListView = CRMProductListView.create(this);
        this.attachView(productListView);
        this.setTitle(R.string.product_list);
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void initContent() {

        optionsMenuHelper.setMenuItem(0, true, R.drawable.btn_search);

        optionsMenuHelper.setMenuItem(1, true, R.drawable.btn_menu);
    }

    @Override
    public void backAndRelease() {
        this.setReleaseOnSwitchOut(true);
        this.switchToLastActivity();
    }
}
