package com.norraVik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.norraVik.AppHost;
import com.norraVik.activity.GroupsMsgSettingActivity;
import com.norraVik.activity.MsgReceiveSettingActivity;
import com.zallarix.iminc.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import imserver.Recent;

/** Per-group message settings: My, Settings, New message notification, Group message setting. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupsMsgSettingViewTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    static void tap(Activity activity, int id) {
        View v = clickable(activity.getWindow().getDecorView(), id);
        if (v == null) {
            throw new AssertionError("nothing to click: " + activity.getResources().getResourceEntryName(id));
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View clickable(View v, int id) {
        if (v.getId() == id && v.hasOnClickListeners()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = clickable(((ViewGroup) v).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The section title above the row that shows the text, or null. */
    static String sectionOf(ExpandableListView list, String text) {
        String section = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            long pos = list.getExpandableListPosition(list.getFirstVisiblePosition() + i);
            List<String> shown = texts(row);
            if (ExpandableListView.getPackedPositionType(pos) == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                section = shown.isEmpty() ? null : shown.get(0);
            } else if (shown.contains(text)) {
                return section;
            }
        }
        return null;
    }

    static void clickRow(ExpandableListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(text)) {
                int flat = list.getFirstVisiblePosition() + i;
                list.performItemClick(row, flat, list.getItemIdAtPosition(flat));
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** From the main screen: Me, Settings, New message notification, Group message setting; returns that screen. */
    private Activity groupMsgSetting(Activity main) {
        tap(main, R.id.rlMy);
        tap(main, R.id.cvSetting);
        Activity settings = host.await(main);
        tap(settings, R.id.cvNewMsgNotify);
        Activity prompts = host.await(settings);
        tap(prompts, R.id.cvGroupMsgSetting);
        return host.await(prompts);
    }

    /** The group list's row that shows the group's name shows its mute mark. */
    private static boolean marked(Activity groups, String group) {
        View row = Screen.text(groups.getWindow().getDecorView(), group);
        while (row != null && row.findViewById(R.id.banChatIv) == null) {
            row = (View) row.getParent();
        }
        return row != null && row.findViewById(R.id.banChatIv).isShown();
    }

    /** Alice sets Project Alpha to receive nothing; the server keeps it, and after a new login her group list marks that group and not Design review. */
    @Test
    public void setGroupReceiveMode() throws Exception {
        host.server.state().addGroup("Design review", 1001, 10002).members.addAll(List.of(10001, 10002));
        Activity main = host.loginAs("alice", "alice123");
        host.waitFor(() -> false, 2000);
        Activity groups = groupMsgSetting(main);
        assertTrue(groups instanceof GroupsMsgSettingActivity);
        ExpandableListView list = groups.findViewById(android.R.id.list);
        assertTrue(host.waitFor(() -> sectionOf(list, "Project Alpha") != null, 5000));
        assertEquals(groups.getString(R.string.receive_and_remind), sectionOf(list, "Project Alpha"));

        clickRow(list, "Project Alpha");
        Activity receive = host.await(groups);
        assertTrue(receive instanceof MsgReceiveSettingActivity);
        assertEquals(View.VISIBLE, receive.findViewById(R.id.iv_receive_and_remind).getVisibility());
        tap(receive, R.id.rl_not_receive_not_remind);
        assertTrue(host.waitFor(() -> Recent.of(host.server.state()).receiveMode(10001, "1:3001") == 2, 5000));
        assertEquals(View.VISIBLE, receive.findViewById(R.id.iv_not_receive_not_remind).getVisibility());
        assertEquals(View.GONE, receive.findViewById(R.id.iv_receive_and_remind).getVisibility());
        host.screenshot(receive, "groups-02-mode");

        receive.finish();
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().callActivityOnPause(groups);
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().callActivityOnResume(groups);
        assertTrue(host.waitFor(() -> groups.getString(R.string.not_receive_not_remind).equals(sectionOf(list, "Project Alpha")), 5000));
        host.screenshot(groups, "groups-01");

        host.logOut(main);
        Activity again = Routes.contactsTab(host, "alice", "alice123");
        again.findViewById(R.id.rl_nor_group).performClick();
        Activity mine = host.await(again);
        // each row shows the mark until its group's flags come, Design review's first: a moment after that one clears, Project Alpha's has come
        assertTrue(Screen.texts(mine).toString(), host.waitFor(() -> Screen.shows(mine, "Project Alpha") && !marked(mine, "Design review"), 8000));
        host.waitFor(() -> false, 1500);
        assertTrue(marked(mine, "Project Alpha"));
        assertFalse(marked(mine, "Design review"));
        host.screenshot(mine, "groups-04-not-receiving-marked");
    }

    /**
     * Bob's department group Engineering, whose mode the server holds as "more attention": the settings' Department tab
     * lists it by name under that mode; he sets it to receive without a reminder, the server keeps it and the reopened
     * list moves it.
     */
    @Test
    public void setDepartmentGroupReceiveMode() throws Exception {
        Recent.RecentState rs = Recent.of(host.server.state());
        rs.receiveModes.computeIfAbsent(10002, k -> new java.util.HashMap<>()).put("3:2003", 1);
        Activity main = host.loginAs("bob", "bob123");
        assertTrue(host.waitFor(() -> ((com.norraVik.activity.BaseActivity) main).getMainApp().getGroupListManager().getViewCount() > 0, 5000));
        Activity groups = groupMsgSetting(main);
        tap(groups, R.id.rl_department);
        ExpandableListView list = groups.findViewById(android.R.id.list);
        assertTrue(host.waitFor(() -> groups.getString(R.string.more_attention).equals(sectionOf(list, "Engineering")), 5000));

        clickRow(list, "Engineering");
        Activity receive = host.await(groups);
        assertEquals(View.VISIBLE, receive.findViewById(R.id.iv_more_attention).getVisibility());
        tap(receive, R.id.rl_receive_not_remind);
        assertTrue(host.waitFor(() -> rs.receiveMode(10002, "3:2003") == 4, 5000));
        receive.finish();
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().callActivityOnPause(groups);
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().callActivityOnResume(groups);
        assertTrue(host.waitFor(() -> groups.getString(R.string.receive_not_remind).equals(sectionOf(list, "Engineering")), 5000));
        host.screenshot(groups, "groups-03-department");
    }
}
