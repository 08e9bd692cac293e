package com.norraVik.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.norraVik.AppHost;
import com.zallarix.iminc.R;

import imserver.Contacts;
import imserver.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A friend's profile from the company directory: remark, friend group and blacklist; the server keeps them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class FriendDetailTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void remarkMoveToNewGroupAndBlacklist() throws Exception {
        Activity main = Routes.contactsTab(host, "alice", "alice123");
        Activity detail = Routes.colleague(host, main, "Bob Li");

        Screen.click(detail, "Remark info");
        Activity remark = host.await(detail);
        host.waitFor(() -> false, 500);
        ((EditText) remark.findViewById(R.id.modifyRemarkNameEt)).setText("Bobby");
        ((EditText) remark.findViewById(R.id.modifyRemarkInfoEt)).setText("Met at the fair");
        remark.findViewById(R.id.item_first).performClick();
        assertTrue(Screen.texts(detail).toString(), host.waitFor(() -> Screen.shows(detail, "Bobby"), 5000));

        Screen.click(detail, "Friend group");
        Activity groups = host.await(detail);
        host.waitFor(() -> false, 500);
        groups.findViewById(R.id.item_first).performClick();
        ((EditText) Screen.dialog().findViewById(R.id.et_content)).setText("Clients");
        Screen.dialog().findViewById(R.id.tvPositive).performClick();
        assertTrue(host.waitFor(() -> Screen.shows(groups, "Clients"), 5000));
        Screen.tap(host, groups, "Clients");
        State st = host.server.state();
        assertTrue(host.waitFor(() -> {
            synchronized (st) {
                Contacts.ContactsState cs = Contacts.of(st);
                int id = cs.groupOf(st, 10001, 10002);
                return cs.groupsOf(st, 10001).stream().anyMatch(g -> g.id == id && g.name.equals("Clients"));
            }
        }, 5000));
        synchronized (st) {
            assertArrayEquals(new String[]{"Bobby", "Met at the fair", ""}, Contacts.of(st).remark(10001, 10002));
        }

        detail.findViewById(R.id.item_first).performClick();
        Activity more = host.await(detail);
        // the "adding" notice of the new group stays up for its 5 s
        assertTrue(host.waitFor(() -> Screen.dialog() == null, 8000));
        more.findViewById(R.id.cvAddToBlackList).performClick();
        Screen.dialog().findViewById(R.id.tvPositive).performClick();
        assertTrue(host.waitFor(() -> st.user(10001).blacklist.contains(10002), 5000));
        host.screenshot(more, "friend-detail-more");
        assertEquals(1, st.user(10001).blacklist.size());
    }

    /** Alice deletes Bob from his profile; both lose the other as a friend, Dave stays hers. */
    @Test
    public void deleteFriend() throws Exception {
        Activity main = Routes.contactsTab(host, "alice", "alice123");
        Activity detail = Routes.colleague(host, main, "Bob Li");
        detail.findViewById(R.id.cvDelete).performClick();
        Screen.dialog().findViewById(R.id.tvPositive).performClick();
        State st = host.server.state();
        assertTrue(host.waitFor(() -> !st.user(10001).friends.contains(10002), 5000));
        assertTrue(!st.user(10002).friends.contains(10001) && st.user(10001).friends.contains(10004));
    }
}
