package com.norraVik.activity.location;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.serialization.location.DetailLocationItemBase;
import com.norraVik.view.location.DetailLocationView;

/**
 * Shows one place on the map (ActivitySwitcher.openDetailLocation, "location_data" extra). When
 * the item allows forwarding, toolbar item 0 (R.id.item_first) forwards the location.
 */
public class DetailLocationActivity extends BaseActivityWithToolBar {
    private DetailLocationView detailView = null;
    private DetailLocationItemBase locationItem = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setReleaseOnSwitchOut(false);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.locationItem = (DetailLocationItemBase) extras.getSerializable("location_data");
        }

        this.detailView = DetailLocationView.newInstance(this);
        // DetailLocationView reads the item while its view is created.
        this.detailView.setLocationItem(this.locationItem);
        showContentView(this.detailView);
        this.setTitle(R.string.location);
    }

    @Override
    protected boolean hasHeadMenu() {
        return this.locationItem != null && this.locationItem.transLocation();
    }

    @Override
    protected void setupHeadMenuButtons() {
        this.headMenu.setMenuItem(0, true, R.drawable.bar_btn_more);
    }

    @Override
    protected void initViews() {
    }

    @Override
    public void backAndRelease() {
        this.setReleaseOnSwitchOut(true);
        if (this.locationItem != null) {
            this.locationItem.onBackActivity(this);
        } else {
            this.switchToLastActivity();
        }
        this.onBackPressed();
    }
}
