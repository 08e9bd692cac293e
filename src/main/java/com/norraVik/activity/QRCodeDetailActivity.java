/*
 * Shows the details of one QR-code info item passed in the intent's "item" extra. The item
 * supplies the title, as a resource id when it has a positive one and as plain text otherwise.
 * Release-on-switch-out is on from creation.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.objects.other.QRCode.QRCodeInfo.QRCodeInfoBaseItem;
import com.norraVik.view.QRCodeDetailView;

public class QRCodeDetailActivity extends BaseActivityWithToolBar {
    private QRCodeDetailView detailView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(QRCodeDetailActivity.class);
        super.onCreate(savedInstanceState);
        // Already on, so backAndRelease does not need to set it.
        setReleaseOnSwitchOut(true);
        QRCodeInfoBaseItem item = (QRCodeInfoBaseItem) getIntent().getSerializableExtra("item");
        // Without the item, no content view is shown and no title is set.
        if (item != null) {
            this.detailView = QRCodeDetailView.create(this, item);
            showContentView(this.detailView);
            // A positive resource id wins; 0 or below uses the item's text title.
            if (item.getTitleRes() > 0) {
                setTitle(item.getTitleRes());
            } else {
                setToolbarTitle(item.getTitle());
            }
        }
    }

    @Override
    protected void initViews() {
    }

    @Override
    public boolean hasHeadMenu() {
        return false;
    }

    @Override
    public void setupHeadMenuButtons() {
    }

    @Override
    public void backAndRelease() {
        // Only switches; unlike most sibling screens, no onBackPressed follows.
        switchToLastActivity();
    }
}
