/*
 * Hosts the colleague-picker page: it reads two integer extras from the launching intent, hands
 * them to a SelectMemberForWorkView and shows that view. Release on switch-out is off while the
 * page is open and is turned on only when backing out to the previous activity.
 */
package com.norraVik.activity.workCalendar;

import android.content.Intent;
import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.workCalendar.SelectMemberForWorkView;

/**
 * 选择同事界面
 */
public class SelectMemberForWorkActivity extends BaseActivityWithToolBar {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.isActivityOf(SelectMemberForWorkActivity.class);

        super.onCreate(savedInstanceState);

        setReleaseOnSwitchOut(false);

        Intent intent = getIntent();
        SelectMemberForWorkView view = SelectMemberForWorkView.create(this);

        // A missing "2/" extra gives 0, while the group extra "1/" below falls back to -1.
        int memberID = intent.getIntExtra("2/", 0);
        view.setSelectedUid(memberID);

        int cogroup = intent.getIntExtra("1/", -1);
        view.createPage(cogroup);

        showContentView(view);
        setTitle(R.string.select_staff); // 选择同事界面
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
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
    }
}
