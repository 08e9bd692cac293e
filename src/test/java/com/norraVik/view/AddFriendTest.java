package com.norraVik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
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
import org.robolectric.shadows.ShadowToast;

/** Bob finds Dave by his account, asks him to be his friend with a message; Dave agrees on the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class AddFriendTest {
    static final int BOB = 10002, DAVE = 10004;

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
    public void searchRequestAndTheOtherSideAgrees() throws Exception {
        Activity main = Routes.contactsTab(host, "bob", "bob123");
        main.findViewById(R.id.item_third).performClick();
        Activity add = host.await(main);
        host.screenshot(add, "add-contacts");
        add.findViewById(R.id.cvAddContactsBySearch).performClick();
        Activity find = host.await(add);

        EditText keyword = find.findViewById(R.id.et_text);
        keyword.setText("d");
        find.findViewById(R.id.tv_search).performClick();
        assertEquals(find.getString(R.string.input_too_short), ShadowToast.getTextOfLatestToast());
        keyword.setText("13800000004"); // by his phone, then by his name
        find.findViewById(R.id.tv_search).performClick();
        assertTrue(Screen.texts(find).toString(), host.waitFor(() -> Screen.shows(find, "Dave Zhou"), 5000));
        keyword.setText("dave");
        find.findViewById(R.id.tv_search).performClick();
        assertTrue(Screen.texts(find).toString(), host.waitFor(() -> Screen.shows(find, "Dave Zhou"), 5000));
        View row = (View) Screen.text(find.getWindow().getDecorView(), "Dave Zhou").getParent();
        row.findViewById(R.id.tv_state).performClick();

        // the friend group he goes in: a new one, Traders, made in the group chooser
        Activity first = host.await(find);
        first.findViewById(R.id.rl_contact_sp).performClick();
        Activity groups = host.await(first);
        host.waitFor(() -> false, 500);
        groups.findViewById(R.id.item_first).performClick();
        ((EditText) Screen.dialog().findViewById(R.id.et_content)).setText("Traders");
        Screen.dialog().findViewById(R.id.tvPositive).performClick();
        // the "adding" notice stays up for its 5 s
        assertTrue(host.waitFor(() -> Screen.shows(groups, "Traders") && Screen.dialog() == null, 8000));
        host.screenshot(groups, "friend-apply-groups");
        Screen.tap(host, groups, "Traders");
        Activity apply = host.await(groups);
        assertTrue(Screen.texts(apply).toString(), host.waitFor(() -> Screen.shows(apply, "Traders >"), 5000));
        ((EditText) apply.findViewById(R.id.et_input_apply_msg)).setText("Bob from the trade fair");
        host.screenshot(apply, "friend-apply");
        apply.findViewById(R.id.item_first).performClick();
        State st = host.server.state();
        assertTrue(host.waitFor(() -> {
            synchronized (st) {
                Contacts.Request r = Contacts.of(st).request(BOB, DAVE);
                return r != null && r.message.equals("Bob from the trade fair");
            }
        }, 5000));

        assertTrue(Contacts.accept(host.server, DAVE, BOB));
        assertTrue(st.user(BOB).friends.contains(DAVE) && st.user(DAVE).friends.contains(BOB));
        synchronized (st) {
            int in = Contacts.of(st).groupOf(st, BOB, DAVE);
            assertTrue(Contacts.of(st).groupsOf(st, BOB).stream().anyMatch(g -> g.id == in && g.name.equals("Traders")));
        }
        // back on the contacts tab, Dave is under Traders
        find.finish();
        add.finish();
        if (!host.waitFor(() -> Screen.shows(main, "Dave Zhou"), 2000)) {
            Screen.tap(host, main, "Traders");
        }
        assertTrue(Screen.texts(main).toString(), host.waitFor(() -> Screen.shows(main, "Dave Zhou"), 8000));
        host.screenshot(main, "add-friend");
    }

    /** Carol hears of Dave's request on her recent list, opens the requests and accepts Dave's (he is in her contacts at once); Alice's she refuses from its detail. She logs out and Bob, logged in, finds only his own request there and accepts it. */
    @Test
    public void incomingRequestIsAcceptedInTheApp() throws Exception {
        int carol = 10003;
        Activity main = host.loginAs("carol", "carol123");
        assertTrue(host.waitFor(() -> host.server.isOnline(carol), 5000));
        Contacts.ask(host.server, 10001, carol, 0, "Alice from sales");
        Contacts.ask(host.server, DAVE, carol, 0, "Dave from the fair");
        if (!host.waitFor(() -> Screen.shows(main, "Dave Zhou: Dave from the fair"), 3000)) {
            // the recent list shown before the notice came: another tab and back asks again
            main.findViewById(R.id.rlContact).performClick();
            main.findViewById(R.id.rlRecently).performClick();
        }
        assertTrue(Screen.texts(main).toString(), host.waitFor(() -> Screen.shows(main, "Dave Zhou: Dave from the fair"), 8000));
        Screen.tap(host, main, "Dave Zhou: Dave from the fair");
        Activity requests = host.await(main);
        assertTrue(Screen.texts(requests).toString(), host.waitFor(() -> Screen.shows(requests, "Dave Zhou"), 10000));
        View row = (View) Screen.text(requests.getWindow().getDecorView(), "Dave Zhou").getParent();
        View accept = row.findViewById(R.id.btn_operation);
        // what the row shows after each answer the screen hears, as the next frame draws it
        android.widget.ListView list = requests.findViewById(R.id.lv_verify);
        int position = list.getPositionForView(row);
        java.util.List<String> shown = new java.util.ArrayList<>();
        ((com.norraVik.activity.BaseActivity) requests).addMessageHandler(26, m -> shown.add(((android.widget.TextView) list.getAdapter()
                .getView(position, null, list).findViewById(R.id.btn_operation)).getText().toString()));
        accept.performClick();
        State st = host.server.state();
        assertTrue(host.waitFor(() -> st.user(carol).friends.contains(DAVE), 5000));
        assertTrue(st.user(DAVE).friends.contains(carol));
        synchronized (st) {
            assertEquals(null, Contacts.of(st).request(DAVE, carol));
        }
        // the row's button no longer offers to accept: it reads added, and Dave is in her contacts at once
        assertTrue(host.waitFor(() -> !accept.isEnabled()
                && requests.getString(R.string.already_add).equals(((android.widget.TextView) accept).getText().toString()), 5000));
        assertFalse(shown.toString(), shown.contains(requests.getString(R.string.refused))); // not even for a moment
        host.screenshot(requests, "friend-request-accepted");
        // the row's name and its button stand side by side
        assertTrue(accept.getWidth() > 0 && row.findViewById(R.id.name).getRight() <= accept.getLeft());
        main.findViewById(R.id.rlContact).performClick();
        if (!host.waitFor(() -> Screen.shows(main, "Bob Li"), 3000)) {
            Screen.tap(host, main, "My friends");
        }
        assertTrue(Screen.texts(main).toString(), host.waitFor(() -> Screen.shows(main, "Dave Zhou"), 5000));

        Screen.tap(host, requests, "Alice Chen");
        Activity detail = host.await(requests);
        assertTrue(Screen.texts(detail).toString(), host.waitFor(() -> Screen.shows(detail, "Alice from sales"), 5000));
        detail.findViewById(R.id.reject).performClick();
        assertTrue(host.waitFor(() -> {
            synchronized (st) {
                return Contacts.of(st).request(10001, carol) == null;
            }
        }, 5000));
        assertFalse(st.user(carol).friends.contains(10001));
        View refused = ((View) Screen.text(requests.getWindow().getDecorView(), "Alice Chen").getParent()).findViewById(R.id.btn_operation);
        assertTrue(host.waitFor(() -> requests.getString(R.string.refused).equals(((android.widget.TextView) refused).getText().toString()), 5000));
        host.await(detail); // the detail closes back to the requests

        // carol logs out, bob logs in: his requests list only his own, Dave's, and accepting it works
        host.logOut(main);
        Activity bobs = host.loginAs("bob", "bob123");
        assertTrue(host.waitFor(() -> host.server.isOnline(BOB), 5000));
        Contacts.ask(host.server, DAVE, BOB, 0, "Dave for the kiln");
        assertTrue(Screen.texts(bobs).toString(), host.waitFor(() -> Screen.shows(bobs, "Dave Zhou: Dave for the kiln"), 8000));
        Screen.tap(host, bobs, "Dave Zhou: Dave for the kiln");
        Activity own = host.await(bobs);
        assertTrue(Screen.texts(own).toString(), host.waitFor(() -> Screen.shows(own, "Dave Zhou"), 5000));
        host.screenshot(own, "friend-requests-next-user");
        assertFalse(Screen.texts(own).toString(), Screen.shows(own, "Alice Chen"));
        rowOf(own, "Dave Zhou").findViewById(R.id.btn_operation).performClick();
        assertTrue(host.waitFor(() -> st.user(BOB).friends.contains(DAVE), 5000));
    }

    /** Bob sets who may add him in Privacy and opens his black list from there: back on the page, and after he leaves it, the row and the server keep nobody, and Dave's request is refused; all agree, sent as he leaves, makes them friends at once. */
    @Test
    public void privacyWhoMayAddMe() throws Exception {
        Activity main = Routes.contactsTab(host, "bob", "bob123");
        host.tap(main, R.id.rlMy);
        host.tap(main, R.id.cvSetting);
        Activity privacy = open(host.await(main), R.id.cvPrivacy);
        State st = host.server.state();
        try (imserver.Peer dave = imserver.Peer.login(host.server, "dave", "dave123")) {
            choose(privacy, "Don't allow anyone to add me");
            Activity black = open(privacy, R.id.cvBlackList);
            assertTrue(host.waitFor(() -> black.findViewById(R.id.tvNullHint).isShown() && Screen.shows(black, "Your black list is empty"), 5000));
            host.screenshot(black, "privacy-black-list-empty");
            Activity back = leave(black);
            host.screenshot(back, "privacy-settings");
            assertTrue(shows(back, "Don't allow anyone to add me") && Screen.shows(back, "Verify mode") && Screen.shows(back, "Black list"));
            Activity again = open(leave(back), R.id.cvPrivacy);
            assertTrue(shows(again, "Don't allow anyone to add me"));
            assertTrue(host.waitFor(() -> Integer.valueOf(3).equals(Contacts.of(st).verifyModes.get(BOB)), 5000));
            assertEquals(4, dave.askFriend(BOB, "Dave here"));
            assertFalse(st.user(BOB).friends.contains(DAVE));
            choose(again, "Accept everyone");
            leave(again);
            assertTrue(host.waitFor(() -> Integer.valueOf(0).equals(Contacts.of(st).verifyModes.get(BOB)), 5000));
            assertEquals(0, dave.askFriend(BOB, "Dave again"));
            assertTrue(host.waitFor(() -> st.user(BOB).friends.contains(DAVE), 5000));
        }
    }

    /** Dave and Carol (who left the enterprise) apply to join it; Alice, its admin, opens the staff applications from her recent list, admits Dave and rejects Carol. */
    @Test
    public void adminReviewsStaffApplications() throws Exception {
        State st = host.server.state();
        State.User carol = st.user(10003);
        carol.enterprise = 0;
        carol.dept = 0;
        try (imserver.Peer c = imserver.Peer.login(host.server, "carol", "carol123");
                imserver.Peer d = imserver.Peer.login(host.server, "dave", "dave123")) {
            assertEquals(0, c.applyToJoin(1001, "Carol, back from leave"));
            assertEquals(0, d.applyToJoin(1001, "Dave, new in sales"));
        }
        Activity main = host.loginAs("alice", "alice123");
        Screen.tap(host, main, "Staff applications");
        Activity verify = host.await(main);
        assertTrue(Screen.texts(verify).toString(), host.waitFor(() -> Screen.shows(verify, "Dave, new in sales")
                && Screen.shows(verify, "Carol, back from leave"), 10000));
        rowOf(verify, "Dave Zhou").findViewById(R.id.btn_operation).performClick();
        assertTrue(host.waitFor(() -> st.user(DAVE).enterprise == 1001, 5000));
        assertEquals(2001, st.user(DAVE).dept);
        assertTrue(host.waitFor(() -> Screen.shows(verify, verify.getString(R.string.already_add)), 5000));
        rowOf(verify, "Carol Wu").findViewById(R.id.btn_operation_negative).performClick();
        assertTrue(host.waitFor(() -> Screen.shows(verify, verify.getString(R.string.refused)), 5000));
        assertEquals(0, carol.enterprise);
    }

    /** The list row that shows text. */
    private static View rowOf(Activity a, String text) {
        View v = Screen.text(a.getWindow().getDecorView(), text);
        while (v.findViewById(R.id.btn_operation) == null) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Picks the mode in the privacy screen's dialog: the row shows it. */
    private void choose(Activity privacy, String mode) {
        privacy.findViewById(R.id.cvPrivacyMode).performClick();
        Screen.views(Screen.dialog(), android.support.v7.widget.RecyclerView.class).get(0).scrollToPosition(3);
        Screen.tapDialog(host, mode);
        assertTrue(host.waitFor(() -> shows(privacy, mode), 5000));
    }

    /** The who-may-add-me row shows the mode. */
    private static boolean shows(Activity privacy, String mode) {
        return Screen.views(privacy.findViewById(R.id.cvPrivacyMode), android.widget.TextView.class).stream()
                .anyMatch(t -> mode.equals(String.valueOf(t.getHint())));
    }

    /** Taps the row that opens a page. */
    private Activity open(Activity from, int row) {
        from.findViewById(row).performClick();
        return behind(from);
    }

    /** Back (the device key) from the page. */
    private Activity leave(Activity page) {
        page.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        return behind(page);
    }

    /** As a device does: pauses the page, starts the next one, stops the page. */
    private Activity behind(Activity from) {
        android.app.Instrumentation system = org.robolectric.shadows.ShadowInstrumentation.getInstrumentation();
        system.callActivityOnPause(from);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        Activity next = host.await(from);
        system.callActivityOnStop(from);
        return next;
    }
}
