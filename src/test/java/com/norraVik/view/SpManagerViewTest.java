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
        assertEquals(List.of("My friends", "Clients", "Family"), serverGroups());

        Screen.tap(host, sp, "Family");
        enter("Relatives");
        assertTrue(host.waitFor(() -> Screen.shows(sp, "Relatives"), 5000));

        View clientsRow = Screen.text(sp.getWindow().getDecorView(), "Clients");
        ((View) clientsRow.getParent()).findViewById(R.id.sp_del).performClick();
        Screen.dialog().findViewById(R.id.tvPositive).performClick();
        assertTrue(host.waitFor(() -> !Screen.shows(sp, "Clients"), 5000));
        host.screenshot(sp, "sp-manager");
        assertEquals(List.of("My friends", "Relatives"), serverGroups());
        assertFalse(Screen.shows(sp, "Family"));
    }
}
