package com.norraVik.view;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.norraVik.AppHost;
import com.zallarix.iminc.R;

import imserver.Chat;
import imserver.State;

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
        assertTrue(input.getText().toString(), host.waitFor(() -> input.getText().toString().contains("Bob Li"), 5000));
        input.append("please check the plan");
        chat.findViewById(R.id.record_button).performClick();

        State st = host.server.state();
        assertTrue(host.waitFor(() -> st.messages().stream()
                .anyMatch(m -> m.to == 3001 && Chat.textOf(m.raw).contains("please check the plan")), 5000));
        // Bob is not logged in: the server keeps the message for his next login
        State.Message kept = st.takeUndelivered(10002).get(0);
        System.out.println("MENTION " + Chat.textOf(kept.raw) + " " + java.util.Arrays.toString(kept.raw));
    }
}
