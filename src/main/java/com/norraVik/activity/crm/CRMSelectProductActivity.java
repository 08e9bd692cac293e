/*
 * Product picker in a search toolbar activity titled with the product list string. initContent
 * fills options item 0 with search and item 2 with a menu button, makes both visible, and leaves
 * index 1 untouched. backAndRelease marks the activity for release, switches to the last activity
 * and runs onBackPressed.
 */
package com.norraVik.activity.crm;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithSearchToolbar;
import com.norraVik.view.crm.CRMSelectProductView;

public class CRMSelectProductActivity extends BaseActivityWithSearchToolbar {

    private CRMSelectProductView productView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setReleaseOnSwitchOut(false);

        productView = CRMSelectProductView.create(this);
        attachView(productView);
        setTitle(R.string.product_list);
    }

    @Override
    public void initContent() {
        optionsMenuHelper.setMenuItem(0, true, R.drawable.btn_search);
        // The menu button sits at index 2 here, not at 1 as on the product list screen.
        optionsMenuHelper.setMenuItem(2, true, R.drawable.btn_menu);
        optionsMenuHelper.setItemVisible(0, true);
        optionsMenuHelper.setItemVisible(2, true);
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void backAndRelease() {
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
        onBackPressed();
    }
}
