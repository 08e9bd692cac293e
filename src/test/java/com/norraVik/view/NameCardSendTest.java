package com.norraVik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.norraVik.AppHost;
import com.norraVik.viewData.ImageViewData;
import com.norraVik.widget.bar.FootBar;
import com.zallarix.iminc.R;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import imserver.State;

/** Alice sends bob the name cards of her two friends from the chat's card picker; a closed group is refused. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NameCardSendTest {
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
    public void sendsFriendsCards() throws Exception {
        Activity main = Routes.contactsTab(host, "alice", "alice123");
        Activity chat = FootBar.openChat(host, main, "0&10002");
        Activity picker = FootBar.tool(host, chat, "Name card");
        ExpandableListView people = ((PullToRefreshExpandableListView) picker.findViewById(R.id.treeview)).getRefreshableView();
        assertTrue(host.waitFor(() -> people.getExpandableListAdapter().getGroupCount() == 1, 5000));
        people.performItemClick(null, 0, 0); // the section "My friends" opens
        // the rows ask for their friends' names when they are drawn
        assertTrue(host.waitFor(() -> people.getChildCount() == 3
                && !((ImageViewData) people.getExpandableListAdapter().getChild(0, 1)).getTitle().isEmpty(), 5000));
        people.performItemClick(null, 1, 0);
        people.performItemClick(null, 2, 0);
        host.screenshot(picker, "namecard-1-people");

        // Project Alpha is not an open group: its card can't be sent
        host.clickText(picker.getWindow().getDecorView(), "Groups");
        ListView groups = picker.findViewById(R.id.listview);
        assertTrue(host.waitFor(() -> groups.getCount() == 1, 5000));
        groups.performItemClick(null, 0, 0);
        assertEquals("This group is not public", ShadowToast.getTextOfLatestToast());
        Button done = picker.findViewById(R.id.confirm_btn);
        assertEquals("Done(2)", done.getText().toString());

        done.performClick();
        assertTrue(host.waitFor(() -> host.server.state().messages().size() == 1, 5000));
        State.Message m = host.server.state().messages().get(0);
        assertEquals(List.of(10001, 10002), List.of(m.from, m.to));
        assertTrue(contains(m.raw, "Dave Zhou") && contains(m.raw, "Bob Li"));
        host.waitFor(() -> false, 1000);
        host.screenshot(chat, "namecard-2-sent");

        // a tap on the first card (dave's) opens his profile
        android.widget.TextView[] row = new android.widget.TextView[1];
        assertTrue(host.waitFor(() -> (row[0] = cardRow(chat.getWindow().getDecorView(), com.norraVik.chatMsg.span.UserCardSpan.class)) != null, 5000));
        // each card draws its person's name (and dave's ID) beside the default head picture the server names ({0,0})
        android.graphics.Bitmap head = android.graphics.BitmapFactory.decodeStream(chat.getAssets().open("Head/userHead/-1/000.jpg"));
        List<String> drawn = new java.util.ArrayList<>();
        android.graphics.Bitmap card = android.graphics.Bitmap.createBitmap(row[0].getWidth(), row[0].getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        row[0].draw(new android.graphics.Canvas(card) {
            @Override
            public void drawText(String text, float x, float y, android.graphics.Paint paint) {
                drawn.add(text);
                super.drawText(text, x, y, paint);
            }
        });
        assertTrue(drawn.toString(), drawn.containsAll(List.of("Dave Zhou", "Bob Li", "ID： 80010004")));
        int[] px = new int[card.getWidth() * card.getHeight()];
        card.getPixels(px, 0, card.getWidth(), 0, 0, card.getWidth(), card.getHeight());
        assertTrue(Arrays.stream(px).filter(c -> c == head.getPixel(20, 20)).count() > 100);
        ((android.text.Spanned) row[0].getText()).getSpans(0, row[0].length(), com.norraVik.chatMsg.span.UserCardSpan.class)[0].onClick(row[0]);
        Activity profile = host.await(chat);
        assertTrue(profile instanceof com.norraVik.activity.FriendDetailActivity);
        assertTrue(host.waitFor(() -> ChatTest.texts(profile.getWindow().getDecorView()).contains("Dave Zhou"), 5000));
        host.screenshot(profile, "namecard-3-profile");
    }

    /** Bob sends alice the card of his open group; she taps it in his chat and asks to join: the server holds her application. */
    @Test
    public void joinsGroupFromItsCard() throws Exception {
        imserver.State.Group club = host.server.state().addGroup("Book club", 1001, 10002);
        club.members.add(10002);
        imserver.Groups.of(host.server.state()).settings.put(club.id, new java.util.HashMap<>(java.util.Map.of("public", 3)));
        Activity main = host.loginAs("bob", "bob123");
        Activity picker = FootBar.tool(host, FootBar.openChat(host, main, "0&10001"), "Name card");
        host.clickText(picker.getWindow().getDecorView(), "Groups");
        ListView groups = picker.findViewById(R.id.listview);
        assertTrue(host.waitFor(() -> groups.getCount() == 2, 5000));
        Button done = picker.findViewById(R.id.confirm_btn);
        // the book club is taken once the server has told the picker it is open
        assertTrue(host.waitFor(() -> {
            for (int i = 0; i < 2; i++) {
                if ("Book club".equals(((ImageViewData) groups.getItemAtPosition(i)).getTitle())) {
                    groups.performItemClick(null, i, 0);
                }
            }
            return "Done(1)".equals(done.getText().toString());
        }, 5000));
        done.performClick();
        assertTrue(host.waitFor(() -> host.server.state().messages().size() == 1, 5000));
        host.await(picker); // back in the chat
        FootBar.signOut(host, main);

        Activity chat = FootBar.openChat(host, host.loginAs("alice", "alice123"), "0&10002");
        android.widget.TextView[] row = new android.widget.TextView[1];
        assertTrue(host.waitFor(() -> (row[0] = cardRow(chat.getWindow().getDecorView(), com.norraVik.chatMsg.span.NetErrorClickableSpan.class)) != null, 10000));
        host.screenshot(chat, "namecard-4-group");
        ((android.text.Spanned) row[0].getText()).getSpans(0, row[0].length(), com.norraVik.chatMsg.span.NetErrorClickableSpan.class)[0].onClick(row[0]);
        Activity verify = host.await(chat);
        ((android.widget.EditText) verify.findViewById(R.id.et_vertify_info)).setText("Bob sent me");
        org.robolectric.Shadows.shadowOf(verify).clickMenuItem(R.id.item_second);
        imserver.Groups.GroupsState gs = imserver.Groups.of(host.server.state());
        assertTrue(host.waitFor(() -> gs.applications.size() == 1, 5000));
        assertEquals(List.of(club.id, 10001, "Bob sent me"), List.of(gs.applications.get(0).gid, gs.applications.get(0).uid, gs.applications.get(0).message));
    }

    /** The chat row whose text carries a card (its span class). */
    private static android.widget.TextView cardRow(android.view.View v, Class<?> span) {
        if (v instanceof android.widget.TextView && v.isShown() && ((android.widget.TextView) v).getText() instanceof android.text.Spanned
                && ((android.text.Spanned) ((android.widget.TextView) v).getText()).getSpans(0, ((android.widget.TextView) v).length(), span).length > 0) {
            return (android.widget.TextView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.widget.TextView found = cardRow(((android.view.ViewGroup) v).getChildAt(i), span);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether the message body holds the name (cards carry it in UTF-16LE). */
    static boolean contains(byte[] raw, String name) {
        byte[] n = name.getBytes(StandardCharsets.UTF_16LE);
        for (int i = 0; i + n.length <= raw.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(raw, i, i + n.length), n)) {
                return true;
            }
        }
        return false;
    }
}
