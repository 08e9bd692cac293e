/*
 * Displays one business opportunity's detail under a toolbar with a menu button. The view is built
 * once in onCreate, but its data is reloaded from the launching intent on every onResume: the
 * serialized business item, plus an index that picks the page to create.
 */
package com.norraVik.activity.crm;

import android.content.Intent;
import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.objects.crm.createOrEdit.CRMBusinessItemData;
import com.norraVik.view.crm.CRMBusinessDetailView;

/**
 * The type Crm business detail activity.
 */
public class CRMBusinessDetailActivity extends BaseActivityWithToolBar {
    /**
     * Built in onCreate and reused by registerMessageHandlers on each resume, so it has to exist
     * before onResume runs.
     */
    private CRMBusinessDetailView detailView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setReleaseOnSwitchOut(false);
        detailView = CRMBusinessDetailView.newInstance(CRMBusinessDetailActivity.this);
        showContentView(detailView);
        setTitle(R.string.business_detail);
    }

    /*
     * （非 Javadoc）
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the view is refilled from the intent each time the page returns
        // to the front.
        this.registerMessageHandlers();
    }

    /**
     * 从Intent读取商机数据与索引
     */
    private void registerMessageHandlers() {
        Intent intent = getIntent();
        detailView.setBusinessItem((CRMBusinessItemData) intent.getSerializableExtra("business_data"));
        // A missing index extra reaches createPage as -1.
        detailView.createPage(intent.getIntExtra("CRMBusinessDetailActivity_index", -1));
        // 清除待处理Intent中的索引
        intent = this.getLastIntent();
        if (null != intent) {
            intent.removeExtra("CRMBusinessDetailActivity_index");
        }
    }

    @Override
    public boolean hasHeadMenu() {
        return true;
    }

    @Override
    public void setupHeadMenuButtons() {
        // Item 0 gets the menu drawable and is made visible right after.
        headMenu.setMenuItem(0, true, R.drawable.btn_menu);
        headMenu.setItemVisible(0, true);
    }

    @Override
    protected void initViews() {
    }

    @Override
    public void backAndRelease() {
        this.setReleaseOnSwitchOut(true);
        CRMBusinessDetailActivity.this.switchToLastActivity();
    }
}
