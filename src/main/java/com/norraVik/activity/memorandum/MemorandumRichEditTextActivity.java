package com.norraVik.activity.memorandum;

import android.content.Intent;
import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.memorandum.MemorandumRichEditTextView;

/**
 * Creates (from_type 0) or shows and edits (any other from_type) the memorandum manager's
 * current memo. Menu item 0 toggles between reading and editing; the view handles it.
 */
public class MemorandumRichEditTextActivity extends BaseActivityWithToolBar {

    private MemorandumRichEditTextView editView = null;
    private boolean editing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(MemorandumRichEditTextActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);

        int fromType = 0;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            fromType = extras.getInt("from_type", 0);
        }
        editView = MemorandumRichEditTextView.newInstance(this, fromType);
        showContentView(editView);
        setTitle(fromType == 0 ? R.string.create_memo : R.string.memo_detail);
    }

    /**
     * The photo album and camera bring the open editor back (singleTask): the view, no longer on
     * its first show, then uploads the photos picked when it shows.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (editView != null) {
            editView.markInvisible();
        }
    }

    /**
     * Set by the view when it switches between reading (false) and editing (true).
     */
    public void setEditing(boolean editing) {
        this.editing = editing;
        setTitle(editing ? R.string.modify_memo : R.string.memo_detail);
    }

    public boolean isEditing() {
        return editing;
    }

    @Override
    protected boolean hasHeadMenu() {
        return true;
    }

    @Override
    protected void setupHeadMenuButtons() {
        headMenu.setMenuItem(0, true, R.drawable.edit);
    }

    @Override
    protected void initViews() {
    }

    /**
     * Back asks the view whether unsaved changes need a confirm dialog first.
     */
    @Override
    protected boolean handleBackKey() {
        if (editView != null && editView.shouldInterceptBack()) {
            editView.checkSaveBeforeExit();
            return true;
        }
        return super.handleBackKey();
    }

    @Override
    public void backAndRelease() {
        if (editView != null && editView.shouldInterceptBack()) {
            editView.checkSaveBeforeExit();
            return;
        }
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
    }

    @Override
    public void closeActivity() {
        setReleaseOnSwitchOut(true);
        super.closeActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        editView = null;
    }
}
