package com.norraVik.widget.emoticon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.norraVik.AppHost;
import com.norraVik.widget.bar.FootBar;
import com.zallarix.iminc.R;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import imserver.State;

/** Alice sends bob faces from the emoticon panel, then turns the emoji set on in the manager and sends an emoji. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmoticonPanelTest {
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
    public void sendsFacesAndAnEmojiTurnedOnInTheManager() throws Exception {
        Activity chat = FootBar.openChat(host, host.loginAs("alice", "alice123"), "0&10002");
        EditText input = chat.findViewById(R.id.edit_msg);
        chat.findViewById(R.id.face).performClick();
        host.waitFor(() -> false, 500);
        assertEquals(1, ((ViewPager) chat.findViewById(R.id.vp_emoticon)).getAdapter().getCount());
        RecyclerView faces = chat.findViewById(R.id.recycler_emoticon);
        faces.getChildAt(0).performClick();
        faces.getChildAt(2).performClick(); // the wrong one: taken back
        chat.findViewById(R.id.icon_delete).performClick();
        faces.getChildAt(4).performClick(); // #03 is left out of the panel: the fifth face is #06
        host.screenshot(chat, "emoticon-1-faces");
        chat.findViewById(R.id.record_button).performClick();
        assertTrue(host.waitFor(() -> host.server.state().messages().size() == 1, 10000));
        assertEquals(List.of("#01.gif", "#06.gif"), faces(host.server.state().messages().get(0)));

        // the manager: the emoji set is switched on, and the panel shows it as a second page
        if (chat.findViewById(R.id.rl_image) == null) {
            chat.findViewById(R.id.face).performClick();
            host.waitFor(() -> false, 300);
        }
        chat.findViewById(R.id.rl_image).performClick();
        assertEquals(android.view.View.GONE, chat.findViewById(R.id.iv_red_dot).getVisibility()); // the guide's dot goes once used
        Activity manager = host.await(chat);
        RecyclerView sets = manager.findViewById(R.id.recycler_emoticon_list);
        host.waitFor(() -> sets.getChildCount() == 2, 3000);
        sets.getChildAt(1).findViewById(R.id.switch_emoticon).performClick();
        host.screenshot(manager, "emoticon-2-manager");
        manager.onBackPressed();
        host.comeBack(chat);

        chat.findViewById(R.id.face).performClick(); // the face button opens and closes the panel in turn
        if (chat.findViewById(R.id.vp_emoticon) == null) {
            chat.findViewById(R.id.face).performClick();
        }
        host.waitFor(() -> false, 500);
        ViewPager pages = chat.findViewById(R.id.vp_emoticon);
        assertEquals(2, pages.getAdapter().getCount());
        pages.setCurrentItem(1);
        host.waitFor(() -> false, 500);
        RecyclerView emoji = (RecyclerView) pages.getChildAt(pages.getChildCount() - 1).findViewById(R.id.recycler_emoticon);
        emoji.getChildAt(0).performClick();
        assertTrue(input.getText().length() > 0);
        host.screenshot(chat, "emoticon-3-emoji");
        chat.findViewById(R.id.record_button).performClick();
        assertTrue(host.waitFor(() -> host.server.state().messages().size() == 2, 10000));
        String body = new String(host.server.state().messages().get(1).raw, StandardCharsets.UTF_8);
        assertTrue(body, body.contains(new String(Character.toChars(0x1f601)))); // the first emoji, 1f601.png
    }

    /** The face files a message body names ({"name":"image\\EMOTION\\...\\#01.gif"}). */
    static List<String> faces(State.Message m) {
        String body = new String(m.raw, StandardCharsets.UTF_8);
        java.util.ArrayList<String> names = new java.util.ArrayList<>();
        java.util.regex.Matcher found = java.util.regex.Pattern.compile("\\\\\\\\(#\\d+\\.gif)").matcher(body);
        while (found.find()) {
            names.add(found.group(1));
        }
        return names;
    }
}
