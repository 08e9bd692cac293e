/*
 * Pops up a drop-down list of users anchored under a given view. show() returns null and displays
 * nothing when the adapter is empty; otherwise it builds the menu, shows it and returns it. A row
 * tap reports its position to the listener, then dismisses the menu. The height grows with the row
 * count but stops at three rows.
 */
package com.norraVik.widget;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.UserListAdapter;
import com.norraVik.misc.ScreenInfo;
import com.norraVik.widget.menu.BasePopupMenu;

public class UserPopupMenu extends BasePopupMenu {

    public static UserPopupMenu show(BaseActivity arg_activity, View arg_parent, UserListAdapter arg_adapter, OnUserSelectedListener arg_listener, PopupWindow.OnDismissListener arg_dismissLis) {
        if (arg_adapter.getCount() == 0) {
            return null;
        } else {
            final UserPopupMenu popupMenu = new UserPopupMenu(arg_activity, arg_adapter, arg_listener);
            popupMenu.showAtLocation(arg_parent, popupMenu.getPopupHeight(), arg_dismissLis);
            return popupMenu;
        }
    }

    private OnUserSelectedListener selectedListener = null;
    private int popupHeight = 0;

    private UserPopupMenu(BaseActivity arg_activity, UserListAdapter arg_adapter, OnUserSelectedListener arg_listener) {
        super(arg_activity, R.layout.user_popup);
        this.selectedListener = arg_listener;
        ListView userList = (ListView) this.contentView.findViewById(R.id.user_list);
        userList.setAdapter(arg_adapter);
        userList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg_adapterView, View arg_view, int arg_index, long arg_id) {
                if (selectedListener != null) {
                    selectedListener.onUserSelected(arg_index);
                }
                // Dismissal follows the callback, so the listener runs while the popup is still
                // showing.
                dismiss();
            }
        });
        // Rows are capped at three at 42dp each: 5 users give 126dp and 2 users give 84dp. The
        // value is in dp; showAtLocation converts it to pixels.
        int memberSize = arg_adapter.getCount() < 3 ? arg_adapter.getCount() : 3;
        this.popupHeight = memberSize * 42;
    }

    private int getPopupHeight() {
        return this.popupHeight;
    }

    @Override
    public void showAtLocation(View parent, int height, PopupWindow.OnDismissListener listener) {
        // Passes the anchor's width plus one pixel and the height converted from dp to
        // BasePopupMenu.showPopup.
        showPopup(parent.getWidth() + 1, ScreenInfo.dipToPx(height, this.activity), 0);
        // The dismiss listener is attached before showAsDropDown, so it is in place before the
        // window appears.
        this.popupWindow.setOnDismissListener(listener);
        this.popupWindow.showAsDropDown(parent);
    }
}
