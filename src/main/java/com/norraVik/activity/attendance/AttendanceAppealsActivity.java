/*
 * Shows the attendance appeals list. It uses the base class's two-stage creation hooks rather than
 * onCreate. canCreate always lets creation go on. canFinishCreate builds and shows the view only
 * when the app holds enterprise user data. The head menu offers a single icon item.
 */
package com.norraVik.activity.attendance;

import android.content.Intent;
import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.attendance.AttendanceAppealsView;
import com.norraVik.viewData.UserViewData;

public class AttendanceAppealsActivity extends BaseActivityWithToolBar {


    @Override
    protected boolean canCreate(Bundle savedInstanceState) {
        isActivityOf(AttendanceAppealsActivity.class);
        return true;
    }

    @Override
    protected boolean canFinishCreate(Bundle savedInstanceState) {
        boolean flag = false;
        // The view needs the current user's index, so the enterprise data is read before anything
        // is built.
        UserViewData user = getMainApp().getEnterpriseData();

        // When the data is null, the method returns false without building or showing a view. The
        // release flag is also left untouched in that case.
        if(user != null) {
            setReleaseOnSwitchOut(false);

            AttendanceAppealsView view = AttendanceAppealsView.create(this);
            Intent intent = getIntent();
            int companyId = intent.getIntExtra("1/", -1);
            // The company id comes from the "1/" extra and is -1 when absent. It is passed
            // together with the user's index.
            view.init(companyId,user.getIndex());

            showContentView(view);
            flag = true;
        }
        return flag;
    }

    @Override
    protected void initViews() {

    }

    @Override
    public boolean hasHeadMenu() {
        return true;
    }

    @Override
    public void setupHeadMenuButtons() {
        // In these screens, a true second argument comes with a drawable and false with a string
        // resource. Here item 0 is the filter icon.
        headMenu.setMenuItem(0, true, R.drawable.bar_btn_oa_filter);

    }

    @Override
    public void backAndRelease() {
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
    }
}
