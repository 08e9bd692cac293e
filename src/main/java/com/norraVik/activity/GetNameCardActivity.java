package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithSelection;
import com.norraVik.view.GetNameCardView;
import com.norraVik.viewData.ImageViewData;

/**
 * Picks contacts (people or groups) to send as name cards into the chat whose hash key comes in
 * the "hashKey" extra (ActivitySwitcher.openGetNameCard). The page content is GetNameCardView,
 * which drives the selection strip and the confirm button of this activity.
 */
public class GetNameCardActivity extends BaseActivityWithSelection<ImageViewData> {
    private GetNameCardView nameCardView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setReleaseOnSwitchOut(false);

        this.nameCardView = GetNameCardView.newInstance(this);
        // The chat the cards are sent into.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.nameCardView.setContactId(extras.getString("hashKey"));
        }
        attachView(this.nameCardView);
        this.setTitle(R.string.transmit_namecard);
    }

    @Override
    public void initContent() {
    }

    @Override
    protected void initViews() {
    }

    @Override
    public void backAndRelease() {
        this.setReleaseOnSwitchOut(true);
        this.switchToLastActivity();
        this.onBackPressed();
    }
}
