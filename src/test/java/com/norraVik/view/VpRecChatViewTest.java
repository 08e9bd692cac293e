package com.norraVik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norraVik.AppHost;
import com.norraVik.activity.ChatActivity;
import com.zallarix.iminc.R;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import imserver.Recent;
import imserver.State;

/** The recent conversations on the main screen's first tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VpRecChatViewTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** A text message body as the client packs it: the font header, then one UTF-8 text segment. */
    static byte[] text(String s) {
        byte[] t = s.getBytes(StandardCharsets.UTF_8);
        byte[] head = {0x07, 0x42, 0x06, 0x00, 0x0A, 0x00, 0x00, 0x00, 0x00, 0x12, 0x42, (byte) t.length};
        byte[] raw = new byte[head.length + t.length];
        System.arraycopy(head, 0, raw, 0, head.length);
        System.arraycopy(t, 0, raw, head.length, t.length);
        return raw;
    }

    /** Holds a message from one user to another, as the server does when the receiver is away. */
    static void hold(State state, int from, int to, String s) {
        state.keepUndelivered(to, state.addMessage(0, from, to, State.now(), text(s), 0));
    }

    /** The row views of the recent list, top first. */
    static View row(RecyclerView list, int i) {
        return list.getLayoutManager().findViewByPosition(i);
    }

    public static String text(View row, int id) {
        TextView v = row.findViewById(id);
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : "";
    }

    /** Clicks the item of the dialog on top that shows the text. */
    static void clickDialogItem(String label) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View item = find(d.getWindow().getDecorView(), label);
        while (!item.isClickable()) {
            item = (View) item.getParent();
        }
        item.performClick();
    }

    static View find(View v, String label) {
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Held messages show as conversations with their unread counts; pulling refreshes the list; opening one reads it;
     * a draft left there shows on its row.
     */
    @Test
    public void openConversationFromRecentList() throws Exception {
        State state = host.server.state();
        imserver.OfficeApps.of(state).requests.clear(); // no office-assistant cards: the list holds the conversations alone
        hold(state, 10002, 10001, "hi alice");
        Thread.sleep(1100);
        hold(state, 10002, 10001, "are you there?");
        Thread.sleep(1100); // dave's message is the newer one, a second later
        hold(state, 10004, 10001, "lunch?");
        Activity main = host.loginAs("alice", "alice123");
        RecyclerView list = main.findViewById(R.id.rec_pull_list);
        if (!host.waitFor(() -> list.getChildCount() == 2, 5000)) {
            // shown before the list arrived: going to another tab and back asks again (onViewResume)
            main.findViewById(R.id.rlContact).performClick();
            main.findViewById(R.id.rlRecently).performClick();
        }
        boolean listed = host.waitFor(() -> list.getChildCount() == 2 && text(row(list, 1), R.id.name).equals("Bob Li"), 10000);
        host.screenshot(main, "recent-01-list");
        assertTrue(listed);
        assertEquals("Dave Zhou", text(row(list, 0), R.id.name));
        assertEquals("lunch?", text(row(list, 0), R.id.last_chat));
        assertEquals("1", text(row(list, 0), R.id.not_read_num));
        assertEquals("are you there?", text(row(list, 1), R.id.last_chat));
        assertEquals("2", text(row(list, 1), R.id.not_read_num));

        android.support.v4.widget.SwipeRefreshLayout refresh = main.findViewById(R.id.rec_refresh_layout);
        pullDown(refresh);
        assertTrue(refresh.isRefreshing());
        host.waitFor(() -> false, 500);
        for (int i = 0; i < refresh.getChildCount(); i++) {
            if (refresh.getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) {
                endViewAnimation(refresh.getChildAt(i));
            }
        }

        assertTrue(host.waitFor(() -> !refresh.isRefreshing(), 8000));
        assertEquals(2, list.getChildCount());

        row(list, 1).performClick();
        android.content.Intent next = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(host.waitFor(() -> row(list, 1).findViewById(R.id.not_read_num).getVisibility() != View.VISIBLE, 5000));
        assertEquals("1", text(row(list, 0), R.id.not_read_num));
        host.screenshot(main, "recent-02-read");

        // a draft left in the chat shows on its row (the order also rests on the app's clock, which an earlier
        // test's server may have set)
        Activity chat = org.robolectric.Robolectric.buildActivity(ChatActivity.class, next).setup().get();
        ((android.widget.EditText) chat.findViewById(R.id.edit_msg)).setText("see you at 3");
        RecyclerView back = ChatTest.back(host, chat).findViewById(R.id.rec_pull_list);
        assertTrue(host.waitFor(() -> rowNamed(back, "Bob Li") != null && text(rowNamed(back, "Bob Li"), R.id.last_chat).equals("see you at 3"), 10000));
        assertEquals(View.VISIBLE, rowNamed(back, "Bob Li").findViewById(R.id.tv_draft_hint).getVisibility());
        assertEquals("lunch?", text(rowNamed(back, "Dave Zhou"), R.id.last_chat));
    }

    /** The shown row of the conversation with this name, or null. */
    public static View rowNamed(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = row(list, i);
            if (row != null && text(row, R.id.name).equals(name)) {
                return row;
            }
        }
        return null;
    }

    /**
     * Ends the view animation of v as a device's draw pass does: the host runs a view animation but never calls the
     * view's onAnimationEnd, which is where the pull-to-refresh spinner tells the list it was pulled.
     */
    static void endViewAnimation(View v) throws Exception {
        java.lang.reflect.Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(v);
    }

    /** Drags the finger down the list, as a user pulls it to refresh. */
    static void pullDown(View v) {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 160, 60, 0));
        for (int y = 80; y <= 400; y += 20) {
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + y, android.view.MotionEvent.ACTION_MOVE, 160, y, 0));
        }
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 420, android.view.MotionEvent.ACTION_UP, 160, 400, 0));
    }

    /**
     * Long-press a conversation: pin it on top and unpin it, call its person (a second call while one is starting is
     * refused), remove it; the server keeps pins and removals.
     */
    @Test
    public void pinAndRemoveConversation() throws Exception {
        State state = host.server.state();
        imserver.OfficeApps.of(state).requests.clear(); // no office-assistant cards: the list holds the conversations alone
        hold(state, 10002, 10001, "hi alice");
        Thread.sleep(1100);
        hold(state, 10004, 10001, "lunch?");
        Activity main = host.loginAs("alice", "alice123");
        RecyclerView list = main.findViewById(R.id.rec_pull_list);
        assertTrue(host.waitFor(() -> list.getChildCount() == 2 && text(row(list, 1), R.id.name).equals("Bob Li"), 15000));

        row(list, 1).performLongClick();
        host.waitFor(() -> false, 500);
        host.screenshot(main, "recent-04-menu");
        clickDialogItem(main.getString(R.string.setting_top));
        assertTrue(host.waitFor(() -> text(row(list, 0), R.id.name).equals("Bob Li")
                && row(list, 0).findViewById(R.id.iv_top).getVisibility() == View.VISIBLE, 5000));
        assertTrue(host.waitFor(() -> java.util.Arrays.asList("0:10002").equals(Recent.of(state).pinsOf(10001)), 5000));
        host.screenshot(main, "recent-05-pinned");

        row(list, 0).performLongClick();
        clickDialogItem(main.getString(R.string.cancel_chat_top));
        assertTrue(host.waitFor(() -> text(row(list, 1), R.id.name).equals("Bob Li")
                && row(list, 1).findViewById(R.id.iv_top).getVisibility() != View.VISIBLE, 5000));
        assertTrue(host.waitFor(() -> Recent.of(state).pinsOf(10001).isEmpty(), 5000));

        row(list, 1).performLongClick();
        clickDialogItem(main.getString(R.string.real_time_call));
        assertEquals(com.norraVik.activity.realtimevoice.RTVSingleActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        row(list, 0).performLongClick();
        clickDialogItem(main.getString(R.string.video_call));
        assertEquals(main.getString(R.string.rtv_is_busy), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(null, org.robolectric.Shadows.shadowOf(main).getNextStartedActivity());

        row(list, 0).performLongClick();
        clickDialogItem(main.getString(R.string.remove));
        assertTrue(host.waitFor(() -> list.getChildCount() == 1, 5000));
        assertEquals("Bob Li", text(row(list, 0), R.id.name));
        assertTrue(host.waitFor(() -> Recent.of(state).removed.containsKey(10001) && Recent.of(state).removed.get(10001).containsKey("0:10004"), 5000));
        TextView total = main.findViewById(R.id.total_not_read_num_of_recently);
        assertTrue(total.getText().toString(), host.waitFor(() -> total.getText().toString().equals("1"), 5000)); // dave's unread left with his row
        host.screenshot(main, "recent-06-removed");
    }

    /** The row of the recent list whose last message starts with the text, or null. */
    static View rowSaying(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.last_chat).startsWith(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Requests made by others put the system entries on the list, named by their accounts (an application without a
     * message is refused and puts none); tapping each opens its review screen.
     */
    @Test
    public void openSystemEntries() throws Exception {
        State state = host.server.state();
        imserver.OfficeApps.of(state).requests.clear();
        Activity main = host.loginAs("alice", "alice123");
        RecyclerView list = main.findViewById(R.id.rec_pull_list);
        try (imserver.Peer carol = imserver.Peer.login(host.server, "carol", "carol123");
                imserver.Peer dave = imserver.Peer.login(host.server, "dave", "dave123")) {
            assertEquals(0, carol.askFriend(10001, "Carol from engineering"));
            assertEquals(1, dave.applyToJoin(1001, ""));
            assertEquals(0, dave.applyToJoin(1001, "Dave, new in sales"));
        }
        Recent.notice(host.server, 8, 10001, "Bob Li asks to join Project Alpha");
        assertTrue(host.waitFor(() -> list.getChildCount() == 3 && rowSaying(list, "Carol Wu asks to be your friend") != null
                && rowSaying(list, "Dave Zhou applies to join Acme Trading Co.: Dave, new") != null
                && rowSaying(list, "Bob Li asks to join") != null, 10000));
        // Each entry is named by its system account's card.
        assertTrue(host.waitFor(() -> text(rowSaying(list, "Carol Wu"), R.id.name).equals("Friend requests")
                && text(rowSaying(list, "Dave Zhou"), R.id.name).equals("Staff applications")
                && text(rowSaying(list, "Bob Li"), R.id.name).equals("Group applications"), 10000));
        host.screenshot(main, "recent-07-system");

        org.robolectric.shadows.ShadowActivity shadow = org.robolectric.Shadows.shadowOf(main);
        rowSaying(list, "Carol Wu").performClick();
        android.content.Intent next = shadow.getNextStartedActivity();
        assertEquals(com.norraVik.activity.verifyMember.VerifyMemberActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getByteExtra("type", (byte) -1));
        rowSaying(list, "Dave Zhou").performClick();
        next = shadow.getNextStartedActivity();
        assertEquals(com.norraVik.activity.verifyMember.VerifyMemberActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getByteExtra("type", (byte) -1));
        rowSaying(list, "Bob Li").performClick();
        assertEquals(com.norraVik.activity.verifyNorgroup.VerifyNorgroupActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());
    }

    /** With system notifications off, the main screen asks to turn them on; "Turn on" opens the app's notification settings. */
    @Test
    public void turnOnNotifications() throws Exception {
        org.robolectric.Shadows.shadowOf((android.app.NotificationManager) host.app.getSystemService(
                android.content.Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        Activity main = host.loginAs("alice", "alice123");
        String ask = main.getString(R.string.turn_on_notification);
        assertTrue(host.waitFor(() -> {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && Screen.text(d.getWindow().getDecorView(), ask) != null;
        }, 10000));
        host.screenshot(main, "recent-09-notifications-off");
        org.robolectric.shadows.ShadowActivity shadow = org.robolectric.Shadows.shadowOf(main);
        while (shadow.getNextStartedActivity() != null) {
            continue;
        }
        clickDialogItem(main.getString(R.string.turn_on));
        android.content.Intent next = shadow.getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS, next.getAction());
        assertEquals(main.getPackageName(), next.getStringExtra(android.provider.Settings.EXTRA_APP_PACKAGE));
    }

    /** The titles of the apps the App tab lists. */
    static java.util.List<String> apps(android.widget.ExpandableListView list) {
        android.widget.ExpandableListAdapter adapter = list.getExpandableListAdapter();
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                titles.add(((com.norraVik.viewData.PictureViewData) adapter.getChild(g, c)).getTitle());
            }
        }
        return titles;
    }

    /** Carol is in two enterprises: the App tab's title switches between them (the Chats tab's does not); the menu key exits. */
    @Test
    public void switchEnterpriseAndExit() throws Exception {
        Activity main = host.loginAs("carol", "carol123");
        TextView title = ((com.norraVik.activity.base.BaseActivityWithSearchToolbar) main).getSecondTitleView();
        android.app.Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        title.performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(before == org.robolectric.shadows.ShadowDialog.getLatestDialog());
        android.widget.ExpandableListView list = new com.norraVik.AppTabUser(host).openAppTab(main, "Attendance");
        assertEquals("Acme Trading Co.", title.getText().toString());
        title.performClick();
        clickDialogItem("Beta Logis...");
        assertTrue(host.waitFor(() -> title.getText().toString().startsWith("Beta Logistics")
                && apps(list).equals(java.util.List.of("Memorandum")), 10000));
        host.screenshot(main, "recent-10-enterprise");

        main.onKeyDown(android.view.KeyEvent.KEYCODE_MENU, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_MENU));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        for (TextView t : Screen.views(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class)) {
            if (t.isClickable() && t.getText().toString().equals(main.getString(R.string.exit))) {
                t.performClick(); // the button; the message says "Exit" as well
            }
        }
        assertTrue(host.waitFor(() -> !host.server.isOnline(10003), 10000));
    }

    /**
     * Bob logs out with Project Alpha on his recent list; Alice writes in it and dismisses it: at his next login the
     * group, dropped from his groups, leaves the list and the unread count with the message kept for him.
     */
    @Test
    public void dismissedGroupLeavesTheRecentList() throws Exception {
        State state = host.server.state();
        hold(state, 10004, 10002, "lunch?");
        state.keepUndelivered(10002, state.addMessage(1, 10001, 3001, State.now(), text("kick-off at 10"), 0));
        Activity main = host.loginAs("bob", "bob123");
        RecyclerView list = main.findViewById(R.id.rec_pull_list);
        assertTrue(host.waitFor(() -> rowNamed(list, "Project Alpha") != null && rowNamed(list, "Dave Zhou") != null, 15000));
        // the normal group's status is saved with the normal groups, not as a department group of its id
        assertFalse(host.waitFor(() -> {
            try (android.database.Cursor c = com.norraVik.core.CoService.getInstance().getDatabaseManager().getReadableDb()
                    .rawQuery("select id from cogroup where id = 3001", null)) {
                return c.moveToFirst();
            }
        }, 3000));
        host.logOut(main);
        state.keepUndelivered(10002, state.addMessage(1, 10001, 3001, State.now(), text("moved to 11"), 0));
        try (imserver.Peer alice = imserver.Peer.login(host.server, "alice", "alice123")) {
            assertEquals(0, alice.dismissGroup(3001));
        }
        Activity again = host.loginAs("bob", "bob123");
        RecyclerView after = again.findViewById(R.id.rec_pull_list);
        assertTrue(host.waitFor(() -> rowNamed(after, "Dave Zhou") != null, 15000));
        host.waitFor(() -> false, 2000);
        host.screenshot(again, "recent-11-dismissed");
        assertEquals(null, rowNamed(after, "Project Alpha"));
        assertEquals("", text(again.getWindow().getDecorView(), R.id.total_not_read_num_of_recently)); // its message is not counted
    }
}
