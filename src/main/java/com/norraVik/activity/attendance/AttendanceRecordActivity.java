/*
 * Shows attendance records for one user on one day. Three intent extras give the enterprise id,
 * the user id and a time. The time is rounded to the start of its day, and all three are passed to
 * AttendanceRecordView.setDate. There is no head menu.
 */
package com.norraVik.activity.attendance;

import android.content.Intent;
import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.misc.TimeUtil;
import com.norraVik.view.attendance.AttendanceRecordView;

public class AttendanceRecordActivity extends BaseActivityWithToolBar {

    private AttendanceRecordView recordView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(AttendanceRecordActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);


        recordView = AttendanceRecordView.create(this);
        Intent intent = getIntent();
        // Defaults are -1 for the enterprise id and 0 for the user id.
        int enterpriseId = intent.getIntExtra("1/", -1);
        int userId = intent.getIntExtra("2/", 0);

        // When "3/" is missing, TimeUtil.getElapsedSeconds() is the fallback. In both cases
        // getStartOfDay is applied, so setDate gets that day-start value instead of the raw time.
        int time = TimeUtil.getStartOfDay(intent.getIntExtra("3/", TimeUtil.getElapsedSeconds()));


        recordView.setDate(enterpriseId,userId,time);

        showContentView(recordView);
        setTitle(R.string.recorded);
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
        // The flag is set false in onCreate and set true only here, before the previous activity
        // is resumed.
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
    }
}
