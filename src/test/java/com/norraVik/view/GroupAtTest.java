package com.norraVik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.norraVik.AppHost;
import com.zallarix.iminc.R;

import imserver.Chat;
import imserver.State;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Alice opens group 3001 from her contacts, @-mentions Bob and sends; the server keeps it for Bob. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class GroupAtTest {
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
    public void mentionInGroupChatReachesTheMember() throws Exception {
        Activity main = Routes.contactsTab(host, "alice", "alice123");
        main.findViewById(R.id.rl_nor_group).performClick();
        Activity groups = host.await(main);
        assertTrue(Screen.texts(groups).toString(), host.waitFor(() -> Screen.shows(groups, "Project Alpha"), 5000));
        Screen.tap(host, groups, "Project Alpha");
        Activity chat = host.await(groups);

        EditText input = chat.findViewById(R.id.edit_msg);
        input.append("@");
        Activity at = host.await(chat);
        assertTrue(Screen.texts(at).toString(), host.waitFor(() -> Screen.shows(at, "Bob Li"), 5000));
        Screen.tap(host, at, "Bob Li");
        // the picker brings the group chat to the front again, the mention in its input
        Activity back = host.await(at);
        EditText again = back.findViewById(R.id.edit_msg);
        assertTrue(input.getText() + " / " + again.getText(), host.waitFor(() -> again.getText().toString().contains("Bob Li"), 5000));
        again.append("please check the plan");
        back.findViewById(R.id.record_button).performClick();

        State st = host.server.state();
        assertTrue(host.waitFor(() -> st.messages().stream()
                .anyMatch(m -> m.to == 3001 && Chat.textOf(m.raw).contains("please check the plan")), 5000));
        // Bob is not logged in: the server keeps the message, with the mention of him, for his next login
        State.Message kept = st.takeUndelivered(10002).get(0);
        assertEquals("please check the plan", Chat.textOf(kept.raw));
        assertTrue(new String(kept.raw, StandardCharsets.UTF_8).contains("@\u202cBob Li;\u2007"));
        host.screenshot(back, "group-at");
    }
}
