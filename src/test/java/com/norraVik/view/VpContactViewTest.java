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
        System.out.println("FRAME1 " + Screen.frameState(main));
        // the group opens with a tap when it is shut
        if (!host.waitFor(() -> Screen.shows(main, "Bob Li"), 2000)) {
            System.out.println("FRAME2 " + Screen.frameState(main));
            Screen.tap(host, main, "My friends");
            System.out.println("FRAME3 " + Screen.frameState(main));
            for (int i = 0; i < 5; i++) {
                long t0 = android.os.SystemClock.uptimeMillis();
                long r0 = System.nanoTime();
                Exception err = null;
                try {
                    org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                } catch (Exception e) {
                    err = e;
                }
                System.out.println("IDLE2 " + i + " clock+" + (android.os.SystemClock.uptimeMillis() - t0) + " real+" + (System.nanoTime() - r0) / 1000000 + " err=" + err + " " + Screen.frameState(main));
            }
        }
        boolean both = host.waitFor(() -> Screen.shows(main, "Bob Li") && Screen.shows(main, "Dave Zhou"), 5000);
        android.widget.ExpandableListView lv = main.findViewById(com.zallarix.iminc.R.id.friend_pull_rec);
        assertTrue(Screen.frameState(main) + " groups=" + lv.getExpandableListAdapter().getGroupCount() + " children1=" + lv.getExpandableListAdapter().getChildrenCount(1)
                + " expanded1=" + lv.isGroupExpanded(1) + " childViews=" + lv.getChildCount() + Screen.dump(lv), both);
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
