package com.norraVik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

/** Alice opens group 3001 from her contacts, @-mentions Bob, then all members; Bob logs in, sees he was mentioned and searches the group's messages. */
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
        // then @all: the picker's first row, which counts the two others
        again.append("@");
        Activity atAll = host.await(back);
        assertTrue(host.waitFor(() -> Screen.shows(atAll, "All members (2 members)"), 5000));
        Screen.tap(host, atAll, "All members (2 members)");
        Activity back2 = host.await(atAll);
        EditText third = back2.findViewById(R.id.edit_msg);
        assertTrue(third.getText().toString(), host.waitFor(() -> third.getText().toString().startsWith("@\u202c"), 5000));
        third.append("meeting at 3");
        back2.findViewById(R.id.record_button).performClick();

        State st = host.server.state();
        // Bob is not logged in: the server keeps both, the mention of him in the first, for his next login
        assertTrue(host.waitFor(() -> st.messages().stream().filter(m -> m.to == 3001).count() == 2, 5000));
        State.Message kept = st.messages().stream().filter(m -> m.to == 3001).findFirst().get();
        assertEquals("please check the plan", Chat.textOf(kept.raw));
        assertTrue(new String(kept.raw, StandardCharsets.UTF_8).contains("@\u202cBob Li;\u2007"));
        host.screenshot(back2, "group-at");

        // Alice logs out (Me, Settings, Log out, keep the data); Bob logs in and sees the mention on the group's row
        back2.finish();
        main.findViewById(R.id.rlMy).performClick();
        main.findViewById(R.id.cvSetting).performClick();
        Activity settings = host.await(main);
        settings.findViewById(R.id.btn_exit_login).performClick();
        Screen.tapDialog(host, settings.getString(R.string.logout_current_account_without_deleting));
        host.await(settings);
        Activity bobMain = host.loginAs("bob", "bob123");
        assertTrue(host.waitFor(() -> Screen.shows(bobMain, "Project Alpha"), 10000));
        android.view.View row = Screen.text(bobMain.getWindow().getDecorView(), "Project Alpha");
        while (row.findViewById(R.id.someone_at_me) == null) {
            row = (android.view.View) row.getParent();
        }
        android.widget.TextView atMe = row.findViewById(R.id.someone_at_me);
        assertTrue(host.waitFor(() -> atMe.isShown(), 10000));
        assertEquals(bobMain.getString(R.string.recent_at_me), atMe.getText().toString());
        host.screenshot(bobMain, "group-at-bob");
        row.performClick();
        Activity bobChat = host.await(bobMain);
        // both mentions show in his chat: his name and all members
        assertTrue(Screen.texts(bobChat).toString(), host.waitFor(() -> Screen.shows(bobChat, "@\u202cBob Li;\u2007please check the plan")
                && Screen.shows(bobChat, "@\u202cAll members;\u2007meeting at 3"), 10000));

        // the group's info searches its messages
        bobChat.findViewById(R.id.item_second).performClick();
        Activity info = host.await(bobChat);
        info.findViewById(R.id.rl_search_chat_msg).performClick();
        Activity search = host.await(info);
        search.findViewById(R.id.tv_search).performClick();
        assertEquals(search.getString(R.string.please_enter_keyword), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.et_search_edit)).setText("meeting");
        search.findViewById(R.id.tv_search).performClick();
        assertTrue(Screen.texts(search).toString(), host.waitFor(() -> Screen.shows(search, "@\u202cAll members;\u2007meeting at 3"), 8000));
        assertFalse(Screen.shows(search, "@\u202cBob Li;\u2007please check the plan"));
    }
}
