package com.norraVik.activity.memorandum;

import android.content.Intent;
import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.memorandum.MemorandumFilterView;

/**
 * Memos carrying one label. The label id comes in the "label_id" extra; the title is set from the
 * label's name when the view learns it.
 */
public class MemorandumFilterActivity extends BaseActivityWithToolBar {

    private MemorandumFilterView filterView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(MemorandumFilterActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);

        filterView = MemorandumFilterView.create(this);
        applyLabelId(getIntent());
        showContentView(filterView);
        setTitle(R.string.memo);
    }

    private void applyLabelId(Intent intent) {
        if (filterView != null && intent != null) {
            filterView.setLabelId(intent.getIntExtra("label_id", 0));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        applyLabelId(intent);
    }

    @Override
    protected boolean hasHeadMenu() {
        return false;
    }

    @Override
    protected void setupHeadMenuButtons() {
    }

    @Override
    protected void initViews() {
    }

    @Override
    public void backAndRelease() {
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        filterView = null;
    }
}
