package com.norraVik.activity.memorandum;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.memorandum.MemorandumLabelView;

/**
 * The memo labels page. Its only menu item (0) adds a label; the view handles it.
 */
public class MemorandumLabelActivity extends BaseActivityWithToolBar {

    private MemorandumLabelView labelView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(MemorandumLabelActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);

        labelView = MemorandumLabelView.create(this);
        showContentView(labelView);
        setTitle(R.string.memo);
    }

    @Override
    protected boolean hasHeadMenu() {
        return true;
    }

    @Override
    protected void setupHeadMenuButtons() {
        headMenu.setMenuItem(0, true, R.drawable.add);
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
        labelView = null;
    }
}
