package com.norraVik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.norraVik.AppHost;
import com.norraVik.AppTabUser;
import com.norraVik.activity.realtimevoice.RTVSingleActivity;
import com.zallarix.iminc.R;

import imserver.Office;
import imserver.Peer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** A voice call from the recent list: refused while bob blocks alice; then the server opens the channel, alice enters it and it rings for bob. Bob answers a call from alice's other client: both are in the channel. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VoiceCallTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // the device's sound files (the ring-back tone) play for three seconds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private String calls() {
        Office.OfficeState st = Office.of(host.server.state());
        StringBuilder b = new StringBuilder();
        synchronized (st) {
            for (Office.Call c : st.calls) {
                b.append(c.caller).append('>').append(c.callee).append(c.callerIn ? " in" : "").append(c.calleeIn ? " answered" : "")
                        .append(c.ended ? " ended" : "").append(';');
            }
        }
        return b.toString();
    }

    private static android.view.View bobRow(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            android.view.View row = VpRecChatViewTest.row(list, i);
            if (row != null && VpRecChatViewTest.text(row, R.id.name).equals("Bob Li")) {
                return row;
            }
        }
        return null;
    }

    /** Long-presses bob's conversation and picks the voice call; returns the call screen. */
    private Activity callBob(Activity main, RecyclerView list) {
        bobRow(list).performLongClick();
        VpRecChatViewTest.clickDialogItem(main.getString(R.string.real_time_call));
        Activity call = host.follow(main);
        assertEquals(RTVSingleActivity.class, call.getClass());
        return call;
    }

    @Test
    public void callFromTheRecentList() throws Exception {
        VpRecChatViewTest.hold(host.server.state(), 10002, 10001, "call me");
        host.server.state().user(10002).blacklist.add(10001); // bob has blocked alice
        Activity main = host.loginAs("alice", "alice123");
        RecyclerView list = main.findViewById(R.id.rec_pull_list);
        assertTrue(host.waitFor(() -> bobRow(list) != null, 15000));

        callBob(main, list);
        String blocked = main.getString(R.string.rtv_other_in_black_list);
        assertTrue(host.waitFor(() -> blocked.equals(ShadowToast.getTextOfLatestToast()), 8000));
        assertEquals("", calls());
        host.waitFor(() -> false, 2000); // the refused call ends

        host.server.state().user(10002).blacklist.remove(10001);
        AppTabUser.returnTo(main);
        Activity call = callBob(main, list);
        assertTrue(host.waitFor(() -> calls().equals("10001>10002 in;"), 8000));
        host.screenshot(call, "voice-call-ringing");
    }

    @Test
    public void answerACallFromAnotherClient() throws Exception {
        // the device is on wifi (the call reports its network type to the media engine)
        android.net.NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED);
        org.robolectric.util.ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        org.robolectric.Shadows.shadowOf((android.net.ConnectivityManager) host.app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(wifi);
        Activity main = host.loginAs("bob", "bob123");
        try (Peer alice = Peer.login(host.server, "alice", "alice123")) {
            int[] opened = alice.call(10002, 0);
            assertEquals(0, opened[0]);
            Activity call = host.await(main); // the incoming call screen
            assertEquals(RTVSingleActivity.class, call.getClass());
            android.widget.TextView state = call.findViewById(R.id.callHintTv);
            assertTrue(host.waitFor(() -> call.getString(R.string.rtv_name).contentEquals(state.getText()), 5000));
            assertEquals("Alice Chen", ((android.widget.TextView) call.findViewById(R.id.tv_name)).getText().toString());
            try (Peer carol = Peer.login(host.server, "carol", "carol123")) {
                assertEquals(4, carol.call(10002, 0)[0]); // bob is in a call: busy
            }
            alice.enter(opened[1]);

            android.view.ViewGroup buttons = call.findViewById(R.id.bottomButtons);
            for (int i = 0; i < buttons.getChildCount(); i++) {
                android.widget.ImageView b = (android.widget.ImageView) buttons.getChildAt(i);
                if (org.robolectric.Shadows.shadowOf(b.getDrawable()).getCreatedFromResId() == R.drawable.answer) {
                    b.performClick();
                }
            }
            assertTrue(host.waitFor(() -> calls().equals("10001>10002 in answered;"), 5000));
            host.screenshot(call, "voice-call-answered");
        }
    }
}
