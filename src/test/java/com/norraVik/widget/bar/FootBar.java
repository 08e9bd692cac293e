package com.norraVik.widget.bar;

import android.app.Activity;
import android.widget.ExpandableListView;

import com.norraVik.AppHost;
import com.norraVik.viewData.ImageViewData;
import com.zallarix.iminc.R;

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
    public static Activity tool(AppHost host, Activity chat, String label) {
        chat.findViewById(R.id.tool).performClick();
        host.waitFor(() -> false, 500);
        host.clickText(chat.getWindow().getDecorView(), label);
        return host.await(chat);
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
