/*
 * Address picker built on the search-toolbar base class. It attaches an
 * AttendanceSelectAddressView instead of calling showContentView, and sets a no-result text for
 * empty searches. initContent adds a search icon at slot 0 and a done text item at slot 1. onPause
 * is forwarded to the view while it exists, and onDestroy drops the view reference.
 */
package com.norraVik.activity.attendance;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithSearchToolbar;
import com.norraVik.view.attendance.AttendanceSelectAddressView;

/**
 * 选择地址
 */
public class AttendanceSelectAddressActivity extends BaseActivityWithSearchToolbar {

    private AttendanceSelectAddressView selectAddressView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(AttendanceSelectAddressActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);

        // The view is kept in a field because onPause needs to reach it after creation.
        selectAddressView = AttendanceSelectAddressView.create(this);
        // attachView is this base class's way of showing content.
        attachView(selectAddressView);
        setTitle(R.string.attendance_address);
        setNoResultText(R.string.no_find_your_search_location);
    }

    @Override
    public void initContent() {
        // Slot 0 holds an icon (true plus a drawable) and slot 1 a text item (false plus a
        // string).
        optionsMenuHelper.setMenuItem(0, true,R.drawable.btn_search);
        optionsMenuHelper.setMenuItem(1, false,R.string.done);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The view is null after onDestroy, so the check keeps a late onPause from calling into
        // it.
        if(selectAddressView != null){
            selectAddressView.onPause();
        }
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
        selectAddressView = null;
    }


}
