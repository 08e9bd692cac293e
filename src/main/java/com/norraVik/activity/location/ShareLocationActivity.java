package com.norraVik.activity.location;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.serialization.location.SelectLocationItemBase;
import com.norraVik.view.location.ShareLocationView;
import com.norraVik.widget.HeadMenuHelper;

/**
 * Map screen for picking a place (ActivitySwitcher.openShareLocation). The "share_location_data"
 * extra says what happens with the place. Toolbar item 0 opens the POI search, item 1 confirms.
 */
public class ShareLocationActivity extends BaseActivityWithToolBar {
    private ShareLocationView shareLocationView = null;
    private SelectLocationItemBase locationItem = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setReleaseOnSwitchOut(false);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.locationItem = (SelectLocationItemBase) extras.getSerializable("share_location_data");
        }

        this.shareLocationView = ShareLocationView.newInstance(this, this.locationItem);
        showContentView(this.shareLocationView);
        this.setTitle(this.locationItem != null ? this.locationItem.getTitleRes() : R.string.location);
    }

    @Override
    protected boolean hasHeadMenu() {
        return true;
    }

    @Override
    protected void setupHeadMenuButtons() {
        // Item 0: search (R.id.item_first). Item 1 (R.id.item_second) gets the done text from
        // ShareLocationView.
        this.headMenu.setMenuItem(0, true, R.drawable.btn_search);
    }

    @Override
    protected void initViews() {
    }

    /**
     * The toolbar items; ShareLocationView sets the done item through it.
     */
    public HeadMenuHelper getActionBarHelper() {
        return this.headMenu;
    }

    /**
     * Shows the search and done items on the map panel and hides them while searching.
     */
    public void setActionsEnabled(boolean enabled) {
        if (this.headMenu != null) {
            this.headMenu.setItemVisible(0, enabled);
            this.headMenu.setItemVisible(1, enabled);
        }
    }

    @Override
    public void backAndRelease() {
        // Back from the search panel returns to the map panel first.
        if (this.shareLocationView != null && this.shareLocationView.isSharing()) {
            this.shareLocationView.setSharing(false);
            return;
        }
        this.setReleaseOnSwitchOut(true);
        if (this.locationItem != null) {
            this.locationItem.onBackActivity(this);
        } else {
            this.switchToLastActivity();
        }
        this.onBackPressed();
    }
}
