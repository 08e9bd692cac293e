package com.norraVik.objmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.norraVik.AppHost;
import com.norraVik.core.CoService;
import com.norraVik.prefs.NotificationObjPrefs;
import com.zallarix.iminc.R;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import imserver.ImServer;
import imserver.State;

/** System notifications for new messages while the user is away from the recent list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationMgrTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Sends a text from one user to another through the server's relay, as a logged-in peer's 0x420 does. */
    static void relay(ImServer server, int from, int to, String text) throws Exception {
        byte[] t = text.getBytes(StandardCharsets.UTF_8);
        byte[] raw = new byte[12 + t.length];
        System.arraycopy(new byte[]{0x07, 0x42, 0x06, 0x00, 0x0A, 0x00, 0x00, 0x00, 0x00, 0x12, 0x42, (byte) t.length}, 0, raw, 0, 12);
        System.arraycopy(t, 0, raw, 12, t.length);
        State.Message m = server.state().addMessage(0, from, to, State.now(), raw, 0);
        Method deliver = Class.forName("imserver.Chat").getDeclaredMethod("deliver", ImServer.class, int.class, State.Message.class);
        deliver.setAccessible(true);
        deliver.invoke(null, server, to, m);
    }

    static void tap(Activity activity, int id) {
        View v = clickable(activity.getWindow().getDecorView(), id);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View clickable(View v, int id) {
        if (v.getId() == id && v.hasOnClickListeners()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = clickable(((ViewGroup) v).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Logs alice in and goes to the Me tab, away from the recent list. */
    private Activity awayFromChats() {
        Activity main = host.loginAs("alice", "alice123");
        host.waitFor(() -> false, 2000);
        tap(main, R.id.rlMy);
        return main;
    }

    /** The notification whose title is the text, or null. */
    private Notification titled(NotificationManager nm, String title) {
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                return n;
            }
        }
        return null;
    }

    /**
     * A message shows as a notification with its sender and text; with details switched off only that a message came;
     * a dismissed notification is recorded for its chat.
     */
    @Test
    public void newMessagesNotify() throws Exception {
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        Activity main = awayFromChats();

        relay(host.server, 10002, 10001, "are you free?");
        assertTrue(host.waitFor(() -> titled(nm, "Bob Li") != null, 10000));
        Notification bob = titled(nm, "Bob Li");
        assertEquals("are you free?", String.valueOf(bob.extras.getCharSequence(Notification.EXTRA_TEXT)));

        tap(main, R.id.cvSetting);
        Activity settings = host.await(main);
        tap(settings, R.id.cvNewMsgNotify);
        Activity prompts = host.await(settings);
        tap(prompts, R.id.cvMsgDetail);
        relay(host.server, 10004, 10001, "lunch?");
        assertTrue(host.waitFor(() -> titled(nm, "Dave Zhou") != null, 10000));
        assertEquals(main.getString(R.string.receive_new_msg),
                String.valueOf(titled(nm, "Dave Zhou").extras.getCharSequence(Notification.EXTRA_TEXT)));

        bob.deleteIntent.send();
        assertTrue(host.waitFor(() -> NotificationObjPrefs.getObjValue(CoService.getInstance(), "0&10002") > 0, 5000));
    }

    /** Carol is on the Me tab; alice and bob write in Project Alpha: its notification names the last sender before the text. */
    @Test
    public void groupMessagesNameTheSender() throws Exception {
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        Activity main = host.loginAs("carol", "carol123");
        host.waitFor(() -> false, 2000);
        tap(main, R.id.rlMy);
        imserver.Chat.inject(host.server, 1, 10001, 3001, "Kiln booked for Friday");
        imserver.Chat.inject(host.server, 1, 10002, 3001, "Kiln test passed");
        assertTrue(host.waitFor(() -> titled(nm, "Project Alpha") != null
                && "[2条] Bob Li: Kiln test passed".equals(String.valueOf(titled(nm, "Project Alpha").extras.getCharSequence(Notification.EXTRA_TEXT))), 10000));
        assertEquals("[Project Alpha]:Bob Li:Kiln test passed", String.valueOf(titled(nm, "Project Alpha").tickerText));
    }

    /**
     * On the Chats tab with the app open, bob's message raises no notification; after Home from that tab dave's and
     * bob's next do, and they go when the app comes back, whose list shows each row's last message and unread count.
     */
    @Test
    public void leavingTheAppFromTheChatsTabNotifies() throws Exception {
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        Activity main = host.loginAs("alice", "alice123");
        host.waitFor(() -> false, 2000);
        relay(host.server, 10002, 10001, "are you free?");
        assertTrue(host.waitFor(() -> com.norraVik.view.Screen.shows(main, "are you free?"), 10000));
        host.waitFor(() -> false, 1000);
        host.screenshot(main, "notify-1-chats-tab-open");
        assertEquals(null, titled(nm, "Bob Li"));

        android.app.Instrumentation system = org.robolectric.shadows.ShadowInstrumentation.getInstrumentation();
        system.callActivityOnPause(main);
        system.callActivityOnStop(main);
        relay(host.server, 10004, 10001, "lunch?");
        assertTrue(host.waitFor(() -> titled(nm, "Dave Zhou") != null, 10000));
        relay(host.server, 10002, 10001, "call me back");
        assertTrue(host.waitFor(() -> titled(nm, "Bob Li") != null, 10000));
        system.callActivityOnRestart(main);
        system.callActivityOnStart(main);
        system.callActivityOnResume(main);
        assertTrue(host.waitFor(() -> titled(nm, "Dave Zhou") == null, 5000));
        // the rows took what came while she was away: bob's newer message and both of his unread, dave's new row
        android.support.v7.widget.RecyclerView list = main.findViewById(R.id.rec_pull_list);
        host.waitFor(() -> false, 1000);
        host.screenshot(main, "notify-2-back-on-chats");
        View bob = com.norraVik.view.VpRecChatViewTest.rowNamed(list, "Bob Li"), dave = com.norraVik.view.VpRecChatViewTest.rowNamed(list, "Dave Zhou");
        assertEquals("call me back", com.norraVik.view.VpRecChatViewTest.text(bob, R.id.last_chat));
        assertEquals("2", com.norraVik.view.VpRecChatViewTest.text(bob, R.id.not_read_num));
        assertEquals("lunch?", com.norraVik.view.VpRecChatViewTest.text(dave, R.id.last_chat));
        assertEquals("1", com.norraVik.view.VpRecChatViewTest.text(dave, R.id.not_read_num));
    }

    /** Bob's message notified; the app's screens close and its service dies; a tap on the notification goes through the start screens and ends in bob's chat. */
    @Test
    public void aTappedNotificationWithNoScreenUpOpensItsChat() throws Exception {
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        new com.norraVik.prefs.AppInfoPrefs(host.app).setGuidePageVersion(0); // the guides were seen on an earlier run
        new com.norraVik.prefs.AppInfoPrefs(host.app).setFirstGuideDone();
        Activity main = awayFromChats();
        relay(host.server, 10002, 10001, "are you free?");
        assertTrue(host.waitFor(() -> titled(nm, "Bob Li") != null, 10000));
        android.content.Intent tap = shadowOf(titled(nm, "Bob Li").contentIntent).getSavedIntent();
        host.restartService();
        assertTrue(host.waitFor(main::isFinishing, 5000));
        shadowOf(host.app).clearNextStartedActivities(); // an ended process starts nothing

        Activity start = org.robolectric.Robolectric.buildActivity(com.norraVik.activity.StartActivity.class, tap).setup().get();
        Activity init = host.follow(start);
        assertEquals(com.norraVik.activity.InitializeActivity.class, init.getClass());
        Activity again = host.await(init);
        assertEquals(com.norraVik.activity.MainActivity.class, again.getClass());
        Activity chat = host.await(again);
        assertEquals(com.norraVik.activity.ChatActivity.class, chat.getClass());
        assertTrue(host.waitFor(() -> com.norraVik.view.Screen.shows(chat, "are you free?"), 8000));
    }

    /** Files bob sends show in his chat's notification with their count; his call shows as an incoming call. */
    @Test
    public void filesAndCallsNotify() throws Exception {
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        android.net.NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED);
        org.robolectric.util.ReflectionHelpers.setField(wifi, "mTypeName", "WIFI"); // a call reports the network to its engine
        shadowOf((android.net.ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        Activity main = awayFromChats();

        imserver.Files.offer(host.server, 10002, 0, 10001, "minutes.txt", "meeting minutes".getBytes());
        imserver.Files.offer(host.server, 10002, 0, 10001, "budget.xls", "budget 2027".getBytes());
        assertTrue(host.waitFor(() -> titled(nm, "Bob Li") != null && "[2条] [File] budget.xls".equals(
                String.valueOf(titled(nm, "Bob Li").extras.getCharSequence(Notification.EXTRA_TEXT))), 10000));

        try (imserver.Peer bob = imserver.Peer.login(host.server, "bob", "bob123")) {
            assertEquals(0, bob.call(10001, 0)[0]);
            host.await(main); // the incoming call screen
            String ringing = main.getString(R.string.rtv_in_realtime_voice);
            assertTrue(host.waitFor(() -> shadowOf(nm).getAllNotifications().stream().anyMatch(n -> ringing.equals(String.valueOf(n.tickerText))
                    && "Bob Li".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))), 10000));
        }
    }
}
