package com.norraVik.widget.bar;

import android.app.Activity;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.norraVik.AppHost;
import com.norraVik.viewData.ImageViewData;
import com.zallarix.iminc.R;

import org.robolectric.shadows.ShadowDialog;

/** The way a user reaches the chat foot bar: the contacts tab, a friend's row, then the bar's buttons. */
public final class FootBar {
    private FootBar() {
    }

    /** From the main screen: the contacts tab, then the row of the friend whose chat key is {@code key}; returns the chat. */
    public static Activity openChat(AppHost host, Activity main, String key) {
        boolean clicked = false;
        // A list still empty after a while is asked again, as a user does by leaving the tab and coming back.
        for (int tries = 0; tries < 3 && !clicked; tries++) {
            main.findViewById(R.id.rlRecently).performClick();
            main.findViewById(R.id.rlContact).performClick();
            ExpandableListView list = main.findViewById(R.id.friend_pull_rec);
            clicked = host.waitFor(() -> {
                long row = rowOf(list, key);
                try {
                    return row != -1 && list.expandGroup(ExpandableListView.getPackedPositionGroup(row))
                            | list.performItemClick(null, list.getFlatListPosition(row), 0);
                } catch (RuntimeException stillFilling) {
                    return false;
                }
            }, 8000);
        }
        if (!clicked) {
            throw new AssertionError("no contact row " + key);
        }
        Activity chat = host.await(main);
        host.waitFor(() -> false, 1000);
        return chat;
    }

    /** Opens the tool panel and taps the tool labelled {@code label}; returns the screen it opens. */
    public static Activity tool(AppHost host, Activity chat, String label) throws Exception {
        chat.findViewById(R.id.tool).performClick();
        host.waitFor(() -> false, 500);
        host.screenshot(chat, "chat-tools");
        host.clickText(chat.getWindow().getDecorView(), label);
        return host.await(chat);
    }

    /** On the album screen: the "Camera" folder, once its {@code count} photos are listed; returns the photo grid (its context is the screen). */
    public static GridView cameraFolder(AppHost host, Activity album, int count) {
        host.clickText(album.getWindow().getDecorView(), "Camera");
        Activity select = host.await(album);
        GridView grid = ((PullToRefreshGridView) select.findViewById(R.id.photo_select_pull)).getRefreshableView();
        if (!host.waitFor(() -> grid.getCount() == count && grid.getChildCount() > 0, 5000)) {
            throw new AssertionError(grid.getCount() + " photos listed, not " + count);
        }
        return grid;
    }

    /** The user of the main screen logs out (Me, Settings, log out keeping the account), so that another can log in. */
    public static void signOut(AppHost host, Activity main) {
        host.tap(main, R.id.rlMy);
        host.tap(main, R.id.cvSetting);
        Activity settings = host.await(main);
        settings.findViewById(R.id.btn_exit_login).performClick();
        host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 3000);
        host.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), settings.getString(R.string.logout_current_account_without_deleting));
        host.await(settings);
    }

    private static long rowOf(ExpandableListView list, String key) {
        android.widget.ExpandableListAdapter a = list.getExpandableListAdapter();
        try {
            for (int g = 0; g < a.getGroupCount(); g++) {
                for (int c = 0; c < a.getChildrenCount(g); c++) {
                    if (key.equals(((ImageViewData) a.getChild(g, c)).getKey())) {
                        return ExpandableListView.getPackedPositionForChild(g, c);
                    }
                }
            }
        } catch (RuntimeException stillFilling) {
            return -1;
        }
        return -1;
    }
}
