/*
 * Shows the contact import view under a toolbar whose single head item is "next step". The
 * enterprise id comes from the "enterprise_id" extra, defaulting to 2, and is read before the view
 * is built so the view can query it. Back returns to the previous activity.
 */
package com.norraVik.activity.addStaff;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.addStaff.AddStaffByImportView;

/**
 * 电话导入
 */
public class AddStaffByImportActivity extends BaseActivityWithToolBar {

    private AddStaffByImportView addStaffByImportView;
    private int enterpriseId = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(AddStaffByImportActivity.class);
        super.onCreate(savedInstanceState);
        // Set to true here, while the other add-staff screens set it to false.
        this.setReleaseOnSwitchOut(true);
        this.enterpriseId = this.getIntent().getIntExtra("enterprise_id", 2);
        this.addStaffByImportView = AddStaffByImportView.newInstance(this);
        this.showContentView(this.addStaffByImportView);
        this.setTitle(R.string.select_contacts);
    }

    @Override
    public boolean hasHeadMenu() {
        return true;
    }

    @Override
    public void setupHeadMenuButtons() {
        this.headMenu.setTextItem(0, this.getString(R.string.next_step));
        // Item 0 starts disabled, and nothing in this class enables it.
        this.headMenu.setItemEnabled(0, false);
    }

    public int getEnterpriseId(){
        return this.enterpriseId;
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void backAndRelease() {
        this.switchToLastActivity();
    }
}
