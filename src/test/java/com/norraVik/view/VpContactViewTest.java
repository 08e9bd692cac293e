package com.norraVik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norraVik.AppHost;
import com.norraVik.activity.ChatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The contacts tab: friends under their friend group; a long press offers the contact's menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class VpContactViewTest {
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
    public void friendsUnderTheirGroupAndLongPressMenu() throws Exception {
        Activity main = Routes.contactsTab(host, "alice", "alice123");
        // the group opens with a tap when it is shut
        if (!host.waitFor(() -> Screen.shows(main, "Bob Li"), 2000)) {
            Screen.tap(host, main, "My friends");
        }
        assertTrue(Screen.texts(main).toString(),
                host.waitFor(() -> Screen.shows(main, "Bob Li") && Screen.shows(main, "Dave Zhou"), 5000));
        // Carol is a colleague, not a friend: she is not in the friend groups
        assertFalse(Screen.shows(main, "Carol Wu"));
        host.screenshot(main, "contacts-tab");

        Screen.longClick(main.getWindow().getDecorView(), "Dave Zhou");
        Screen.tapDialog(host, "Real time call");
        Activity chat = host.await(main);
        assertEquals(ChatActivity.class, chat.getClass());
        assertTrue(host.waitFor(() -> Screen.shows(chat, "Dave Zhou"), 5000));
    }
}
