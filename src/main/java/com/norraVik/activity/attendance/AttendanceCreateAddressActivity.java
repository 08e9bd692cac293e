/*
 * Hosts the page that creates or edits an attendance address. The int extra "1/" selects the mode:
 * it is passed to createPage and also picks the title. Unlike most sibling screens, this class
 * never changes the release flag. The head menu shows a styled save item.
 */
package com.norraVik.activity.attendance;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.attendance.AttendanceCreateAddressView;

public class AttendanceCreateAddressActivity extends BaseActivityWithToolBar {

    private AttendanceCreateAddressView createAddressView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(AttendanceCreateAddressActivity.class);
        super.onCreate(savedInstanceState);

        createAddressView = AttendanceCreateAddressView.create(this);
        // The mode defaults to 0 when the caller sets no "1/" extra.
        int mode = getIntent().getIntExtra("1/", 0);
        createAddressView.createPage(mode);

        showContentView(createAddressView);
        // Only mode 1 picks the edit title. A mode of 0, the default, or any other value picks the
        // create title.
        setTitle(mode == 1 ? R.string.attendance_edit_address : R.string.attendance_create_address);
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
        // Style 2 is applied to item 0 before the item is defined.
        headMenu.setMenuItemStyle(0, 2);
        headMenu.setMenuItem(0, false, R.string.save);
    }

    @Override
    public void backAndRelease() {
        // The base handler runs before switchToLastActivity.
        super.backAndRelease();
        switchToLastActivity();
    }
}
