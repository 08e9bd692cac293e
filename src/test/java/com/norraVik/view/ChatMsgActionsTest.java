package com.norraVik.view;

import static com.norraVik.view.ChatTest.ALICE;
import static com.norraVik.view.ChatTest.BOB;
import static com.norraVik.view.ChatTest.choose;
import static com.norraVik.view.ChatTest.newestTexts;
import static com.norraVik.view.ChatTest.openChat;
import static com.norraVik.view.ChatTest.rowText;
import static com.norraVik.view.ChatTest.serverTexts;
import static com.norraVik.view.ChatTest.type;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norraVik.AppHost;
import com.zallarix.iminc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import imserver.Chat;
import imserver.ChatJobs;
import imserver.State;

/** What a long press on a message offers: recall, delete, read state, copy, quote. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatMsgActionsTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    static int serverId(AppHost host, int from, String text) {
        for (State.Message m : host.server.state().messages()) {
            if (m.from == from && Chat.textOf(m.raw).equals(text)) {
                return m.id;
            }
        }
        return -1;
    }

    @Test
    public void recallOwnMessageAndSeeRecallNotices() throws Exception {
        Activity chat = openChat(host, BOB);
        type(chat, "meeting moved to 3pm");
        assertTrue(host.waitFor(() -> serverTexts(host, ALICE, BOB).contains("meeting moved to 3pm"), 10000));
        assertTrue(host.waitFor(() -> rowText(chat, "meeting moved to 3pm") != null, 5000));

        rowText(chat, "meeting moved to 3pm").performLongClick();
        choose(host, chat.getString(R.string.recall));
        int id = serverId(host, ALICE, "meeting moved to 3pm");
        assertTrue(host.waitFor(() -> ChatJobs.chatState(host.server.state()).recalled.contains(id), 5000));
        assertTrue(host.waitFor(() -> !newestTexts(chat).contains("meeting moved to 3pm"), 5000));
        host.screenshot(chat, "actions-1-recalled");

        // bob recalls what he wrote a moment ago
        State.Message fromBob = Chat.inject(host.server, 0, BOB, ALICE, "ignore the last invoice");
        assertTrue(host.waitFor(() -> newestTexts(chat).contains("ignore the last invoice"), 10000));
        assertTrue(ChatJobs.recallAs(host.server, BOB, fromBob.id));
        assertTrue(host.waitFor(() -> !newestTexts(chat).contains("ignore the last invoice"), 5000));
        host.screenshot(chat, "actions-2-recall-notices");

        // a message from yesterday can no longer be recalled: the menu offers no recall for it
        rowText(chat, "Sure, see you at noon").performLongClick();
        android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertFalse(ChatTest.texts(menu.getWindow().getDecorView()).contains(chat.getString(R.string.recall)));
        menu.dismiss();
    }
}
