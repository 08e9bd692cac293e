package com.norraVik.activity.memorandum;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithSearchToolbar;
import com.norraVik.view.memorandum.MemorandumIndexView;

/**
 * Memo list with search. The list view handles the menu: item 0 opens search, item 1 the label
 * page.
 */
public class MemorandumIndexActivity extends BaseActivityWithSearchToolbar {

    private MemorandumIndexView indexView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(MemorandumIndexActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);

        indexView = MemorandumIndexView.create(this);
        attachView(indexView);
        setTitle(R.string.memo);
    }

    @Override
    protected void initContent() {
        optionsMenuHelper.setMenuItem(0, true, R.drawable.btn_search);
        optionsMenuHelper.setMenuItem(1, true, R.drawable.label_normal);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps the list position for the next return to this page.
        if (indexView != null) {
            indexView.saveScrollState();
        }
    }

    @Override
    public void backAndRelease() {
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        indexView = null;
    }
}
