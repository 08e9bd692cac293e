package com.norraVik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norraVik.AppHost;
import com.zallarix.iminc.R;

import imserver.Contacts;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Managing friend groups from the contacts tab: add, rename, delete; the server keeps them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class SpManagerViewTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private List<String> serverGroups() {
        List<String> names = new ArrayList<>();
        synchronized (host.server.state()) {
            for (Contacts.FriendGroup g : Contacts.of(host.server.state()).groupsOf(host.server.state(), 10001)) {
                names.add(g.name);
            }
        }
        return names;
    }

    /** Types a name into the dialog on top and confirms it. */
    private void enter(String name) {
        ((EditText) Screen.dialog().findViewById(R.id.et_content)).setText(name);
        Screen.dialog().findViewById(R.id.tvPositive).performClick();
    }

    /** The names the list's rows show, top first. */
    private static List<String> rows(android.widget.ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.sp_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /** Presses the move handle of the row showing from, moves the finger over the rows showing each of over, and lifts it. */
    private void drag(android.widget.ListView list, String from, String... over) {
        View handle = row(list, from).findViewById(R.id.sp_move);
        int[] at = new int[2];
        int[] origin = new int[2];
        handle.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        float x = at[0] - origin[0] + handle.getWidth() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, at[1] - origin[1] + handle.getHeight() / 2f, 0));
        float y = 0;
        for (String name : over) {
            View r = row(list, name);
            y = r.getTop() + r.getHeight() / 2f;
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        }
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    private static View row(android.widget.ListView list, String name) {
        View v = Screen.text(list, name);
        while (v.getParent() != list) {
            v = (View) v.getParent();
        }
        return v;
    }

    @Test
    public void addRenameAndDeleteFriendGroups() throws Exception {
        Activity main = host.loginAs("alice", "alice123");
        main.findViewById(R.id.rlContact).performClick();
        assertTrue(Screen.texts(main).toString(), host.waitFor(() -> Screen.shows(main, "My friends"), 10000));
        Screen.longClick(main.getWindow().getDecorView(), "My friends");
        Screen.tapDialog(host, "Manage friend groups");
        Activity sp = host.await(main);

        sp.findViewById(R.id.add_sp_group).performClick();
        enter("Clients");
        assertTrue(host.waitFor(() -> Screen.shows(sp, "Clients"), 5000));
        // the "adding" notice stays up for its 5 s, then the next group can be added
        assertTrue(host.waitFor(() -> Screen.dialog() == null, 8000));
        sp.findViewById(R.id.add_sp_group).performClick();
        enter("Family");
        assertTrue(host.waitFor(() -> Screen.shows(sp, "Family"), 5000));
        assertTrue(host.waitFor(() -> Screen.dialog() == null, 8000));
        // a name already in the list is refused in the dialog, and nothing is sent
        sp.findViewById(R.id.add_sp_group).performClick();
        enter("Clients");
        TextView hint = Screen.dialog().findViewById(R.id.tv_hint);
        assertEquals(sp.getString(R.string.sp_already_have), hint.getText().toString());
        Screen.dialog().findViewById(R.id.tvNegative).performClick();
        // so is that name with a space after it
        sp.findViewById(R.id.add_sp_group).performClick();
        enter("Clients ");
        assertEquals(sp.getString(R.string.sp_already_have), ((TextView) Screen.dialog().findViewById(R.id.tv_hint)).getText().toString());
        Screen.dialog().findViewById(R.id.tvNegative).performClick();
        assertEquals(List.of("My friends", "Clients", "Family"), serverGroups());

        Screen.tap(host, sp, "Family");
        enter("Relatives");
        assertTrue(host.waitFor(() -> Screen.shows(sp, "Relatives"), 5000));

        // Relatives dragged by its handle over Clients and on up to My friends, which stays first
        android.widget.ListView list = sp.findViewById(R.id.draggable_list_view);
        // online, the adapter lets a group be dragged
        assertTrue(((com.norraVik.adapter.SpManagerDragAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).isDragEnabled());
        drag(list, "Relatives", "Clients", "My friends");
        assertTrue(host.waitFor(() -> serverGroups().equals(List.of("My friends", "Relatives", "Clients")), 5000));
        assertEquals(List.of("My friends", "Relatives", "Clients", "Service account"), rows(list));
        // the contacts tab follows the new order
        assertTrue(host.waitFor(() -> {
            List<String> tab = Screen.texts(main);
            return tab.contains("Relatives") && tab.indexOf("Relatives") < tab.indexOf("Clients");
        }, 5000));

        View clientsRow = Screen.text(sp.getWindow().getDecorView(), "Clients");
        ((View) clientsRow.getParent()).findViewById(R.id.sp_del).performClick();
        Screen.dialog().findViewById(R.id.tvPositive).performClick();
        assertTrue(host.waitFor(() -> !Screen.shows(sp, "Clients"), 5000));
        host.screenshot(sp, "sp-manager");
        assertEquals(List.of("My friends", "Relatives"), serverGroups());
        assertFalse(Screen.shows(sp, "Family"));
    }
}
