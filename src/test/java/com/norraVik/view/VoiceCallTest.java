package com.norraVik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.hardware.Camera;
import android.support.v7.widget.RecyclerView;

import com.norraVik.AppHost;
import com.norraVik.AppTabUser;
import com.norraVik.activity.realtimevoice.RTVConferenceCallingActivity;
import com.norraVik.activity.realtimevoice.RTVSingleActivity;
import com.norraVik.activity.realtimevoice.VideoCallActivity;
import com.zallarix.iminc.R;

import imserver.AttendanceCrmCalls;
import imserver.Peer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * A voice call from the recent list: refused while bob blocks alice; then the server opens the channel, alice enters it and it rings for bob.
 * Bob answers a call from alice's other client: both are in the channel; he mutes, turns the speaker on, minimises the call to the
 * floating button and comes back, hangs up and rates the call.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VoiceCallTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // the device's sound files (the ring-back tone) play for three seconds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        hosted(com.zallarix.audio.manager.MyService.class); // the device's voice engine
        org.robolectric.Shadows.shadowOf(host.app).setUnbindServiceCallsOnServiceDisconnected(false); // as on a device: a screen that goes lets the service be
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private String calls() {
        AttendanceCrmCalls.AttendanceCrmCallsState st = AttendanceCrmCalls.of(host.server.state());
        StringBuilder b = new StringBuilder();
        synchronized (st) {
            for (AttendanceCrmCalls.Call c : st.calls) {
                b.append(c.caller).append('>').append(c.callee).append(c.callerIn ? " in" : "").append(c.calleeIn ? " answered" : "")
                        .append(c.ended ? " ended" : "").append(';');
            }
        }
        return b.toString();
    }

    private String conferences() {
        AttendanceCrmCalls.AttendanceCrmCallsState st = AttendanceCrmCalls.of(host.server.state());
        StringBuilder b = new StringBuilder();
        synchronized (st) {
            for (AttendanceCrmCalls.Conference c : st.conferences) {
                c.members.forEach((uid, state) -> b.append(uid).append(':').append(state).append(' '));
                b.append(c.ended ? "ended" : "").append(';');
            }
        }
        return b.toString().replace(" ;", ";");
    }

    /** Long-presses bob's conversation and picks the voice call; returns the call screen. */
    private Activity callBob(Activity main, RecyclerView list) {
        VpRecChatViewTest.rowNamed(list, "Bob Li").performLongClick();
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
        assertTrue(host.waitFor(() -> VpRecChatViewTest.rowNamed(list, "Bob Li") != null, 15000));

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

    /** The device is on wifi (a call reports its network type to the media engine). */
    private void onWifi() {
        android.net.NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED);
        org.robolectric.util.ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        org.robolectric.Shadows.shadowOf((android.net.ConnectivityManager) host.app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(wifi);
    }

    @Test
    public void answerACallFromAnotherClient() throws Exception {
        onWifi();
        Activity main = host.loginAs("bob", "bob123");
        try (Peer alice = Peer.login(host.server, "alice", "alice123")) {
            int[] opened = alice.call(10002, 0);
            assertEquals(0, opened[0]);
            Activity call = host.await(main); // the incoming call screen
            assertEquals(RTVSingleActivity.class, call.getClass());
            android.widget.TextView state = call.findViewById(R.id.callHintTv);
            android.widget.TextView name = call.findViewById(R.id.tv_name);
            assertTrue(host.waitFor(() -> "Invites you to a voice call".contentEquals(state.getText()) && "Alice Chen".contentEquals(name.getText()), 5000));
            host.screenshot(call, "voice-call-incoming");
            try (Peer carol = Peer.login(host.server, "carol", "carol123")) {
                assertEquals(4, carol.call(10002, 0)[0]); // bob is in a call: busy
            }
            alice.enter(opened[1]);

            button(call, R.drawable.answer).performClick();
            assertTrue(host.waitFor(() -> calls().equals("10001>10002 in answered;"), 5000));

            // the media engine reaches the media server: the call runs and its time counts; mute and the speaker reach the engine
            engineReachesServer(10002);
            assertTrue(host.waitFor(() -> state.getText().toString().matches("\\d\\d:\\d\\d"), 8000));
            host.screenshot(call, "voice-call-answered");
            assertTrue(name.getHeight() > 0 && state.getHeight() > 0 && button(call, R.drawable.hangup).getWidth() > 0);
            button(call, R.drawable.mute_off).performClick();
            button(call, R.drawable.mic_off).performClick();
            com.norraVik.realTimeVoice.RealTimeAudioEngine audio = com.norraVik.core.CoService.getInstance().getRealTimeAudioEngine();
            assertTrue(host.waitFor(() -> audio.isMuted() && audio.isSpeakerOn(), 5000));

            // minimised to the floating button (the device lets it draw over other apps); a tap on it brings the call back
            org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
            com.norraVik.core.FloatButtonService floating = hosted(com.norraVik.core.FloatButtonService.class);
            call.findViewById(R.id.backIv).performClick();
            gone(call);
            android.view.View floatButton = ReflectionHelpers.getField(floating, "floatLayout");
            for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
                floatButton.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, 5, 5, 0));
            }
            Activity back = host.await(host.await(main));
            assertEquals(RTVSingleActivity.class, back.getClass());
            android.widget.TextView time = back.findViewById(R.id.callHintTv);
            assertTrue(host.waitFor(() -> time.getText().toString().matches("\\d\\d:\\d\\d") && button(back, R.drawable.mute_on) != null, 8000));

            // hung up: the call is over and its quality is rated; full marks ask nothing more
            button(back, R.drawable.hangup).performClick();
            assertTrue(host.waitFor(() -> calls().equals("10001>10002 in answered ended;"), 5000));
            Activity rate = host.await(back);
            assertEquals(com.norraVik.activity.realtimevoice.RTVFeedbackActivity.class, rate.getClass());
            android.widget.RatingBar stars = rate.findViewById(R.id.voiceRatingRb);
            stars.setRating(5);
            assertEquals(android.view.View.INVISIBLE, rate.findViewById(R.id.voiceCheckbox1Ll).getVisibility());
            stars.setRating(3);
            assertEquals(android.view.View.VISIBLE, rate.findViewById(R.id.voiceCheckbox1Ll).getVisibility());
            host.tap(rate, R.id.option1Cb);
            host.screenshot(rate, "voice-call-feedback");
            host.tap(rate, R.id.voiceCommitBtn);
            assertEquals(rate.getString(R.string.success_to_submit), ShadowToast.getTextOfLatestToast());
            assertTrue(rate.isFinishing());
        }
    }

    /** Bob refuses alice's call from her other client: the call is over on the server, his screen closes and he is free for carol's call. */
    @Test
    public void refuseACallFromAnotherClient() throws Exception {
        onWifi();
        Activity main = host.loginAs("bob", "bob123");
        try (Peer alice = Peer.login(host.server, "alice", "alice123"); Peer carol = Peer.login(host.server, "carol", "carol123")) {
            int[] opened = alice.call(10002, 0);
            alice.enter(opened[1]);
            Activity call = host.await(main);
            assertEquals(RTVSingleActivity.class, call.getClass());
            assertTrue(host.waitFor(() -> button(call, R.drawable.hanguppress).isShown(), 5000));
            button(call, R.drawable.hanguppress).performClick();
            assertTrue(calls(), host.waitFor(() -> calls().equals("10001>10002 in ended;"), 5000));
            assertTrue(host.waitFor(call::isFinishing, 5000));
            assertEquals(0, carol.call(10002, 0)[0]);
        }
    }

    /**
     * Dave creates an enterprise (which asks the server whether its staff see each other's phones: they do) and bob is moved into it; in
     * the directory bob's phone button offers a net call, a video call or his phone, which is not bound (greyed, a tap does nothing);
     * dave takes the net call.
     */
    @Test
    public void phoneOrNetCallFromTheDirectory() throws Exception {
        onWifi();
        Activity personal = host.loginAs("dave", "dave123");
        host.tap(personal, R.id.btn_create);
        Activity create = host.await(personal);
        ((android.widget.EditText) create.findViewById(R.id.et_company_name)).setText("Zhou Design Studio");
        create.findViewById(R.id.btn_operation).performClick();
        Activity enterprises = host.await(create);
        imserver.State.User dave = host.server.state().user(10004), bob = host.server.state().user(10002);
        synchronized (host.server.state()) {
            bob.enterprise = dave.enterprise;
            bob.dept = dave.dept;
            bob.mobile = ""; // no phone bound
        }
        enterprises.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        Activity main = host.await(enterprises);
        Activity directory = tapPhoneButton(main, "Bob Li");
        assertTrue(host.waitFor(() -> Screen.dialog() != null && Screen.texts(Screen.dialog()).containsAll(java.util.List.of(
                main.getString(R.string.real_time_call), main.getString(R.string.video_call), main.getString(R.string.phone_not_bind))), 5000));
        VpRecChatViewTest.clickDialogItem(main.getString(R.string.phone_not_bind)); // greyed: nothing happens, the menu stays
        assertEquals(null, org.robolectric.Shadows.shadowOf(host.app).peekNextStartedActivity());
        VpRecChatViewTest.clickDialogItem(main.getString(R.string.real_time_call));
        Activity call = host.await(directory);
        assertEquals(RTVSingleActivity.class, call.getClass());
        assertTrue(calls(), host.waitFor(() -> calls().equals("10004>10002 in;"), 8000));
    }

    /** Alice's normal login brings her enterprise's limits: bob's phone button offers his phone, dialled after the first call's hint. */
    @Test
    public void phoneOrNetCallAfterLogin() throws Exception {
        Activity main = host.loginAs("alice", "alice123");
        tapPhoneButton(main, "Bob Li");
        String phone = main.getString(R.string.call_phone) + " 13800000002";
        assertTrue(host.waitFor(() -> Screen.dialog() != null && Screen.texts(Screen.dialog()).containsAll(java.util.List.of(
                main.getString(R.string.real_time_call), main.getString(R.string.video_call), phone)), 5000));
        VpRecChatViewTest.clickDialogItem(phone);
        Screen.tapDialog(host, main.getString(R.string.continue_call));
        android.content.Intent dial = org.robolectric.Shadows.shadowOf(host.app).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:13800000002", dial.getDataString());
    }

    /** Contacts tab, the company directory, and the phone button on the named colleague's row; returns the directory. */
    private Activity tapPhoneButton(Activity main, String name) {
        main.findViewById(R.id.rlContact).performClick();
        if (!host.waitFor(() -> Screen.shows(main, "My friends"), 3000)) {
            main.findViewById(R.id.rlRecently).performClick();
            main.findViewById(R.id.rlContact).performClick();
        }
        assertTrue(Screen.texts(main).toString(), host.waitFor(() -> Screen.shows(main, "My friends"), 8000));
        main.findViewById(R.id.rl_company_contact).performClick();
        Activity directory = host.await(main);
        assertTrue(host.waitFor(() -> Screen.shows(directory, name), 8000));
        android.view.View row = Screen.text(directory.getWindow().getDecorView(), name);
        while (row.findViewById(R.id.rl_telephone) == null) {
            row = (android.view.View) row.getParent();
        }
        row.findViewById(R.id.rl_telephone).performClick();
        return directory;
    }

    /** The device's voice engine reports that it reached the media server (auth result 1). */
    private static void engineReachesServer(int uid) {
        Object engine = ReflectionHelpers.getField(ReflectionHelpers.getField(com.zallarix.audio.manager.VoiceEngineManager.getInstance(), "remoteService"), "this$0");
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(engine, "audioClient"), "fromJniOnAuthRes",
                ClassParameter.from(int.class, uid), ClassParameter.from(int.class, 1));
    }

    /** A service of the app that the system starts when the app binds it. */
    private <T extends android.app.Service> T hosted(Class<T> type) {
        T service = org.robolectric.Robolectric.buildService(type).create().get();
        android.content.Intent bind = new android.content.Intent(host.app, type);
        org.robolectric.Shadows.shadowOf(host.app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
        return service;
    }

    /** The call screen's bottom button that shows the drawable. */
    private static android.view.View button(Activity call, int drawable) {
        android.view.ViewGroup buttons = call.findViewById(R.id.bottomButtons);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            android.widget.ImageView b = (android.widget.ImageView) buttons.getChildAt(i);
            if (org.robolectric.Shadows.shadowOf(b.getDrawable()).getCreatedFromResId() == drawable) {
                return b;
            }
        }
        return null;
    }

    /** Picks the friends in the member picker and confirms; returns the screen it opens. */
    private Activity pick(Activity picker, String... names) {
        host.tap(picker, R.id.rl_friend_sp);
        android.view.View page = picker.getWindow().getDecorView();
        assertTrue(host.waitFor(() -> Screen.texts(page).contains("My friends"), 10000));
        host.clickText(page, "My friends");
        assertTrue(host.waitFor(() -> Screen.texts(page).contains(names[0]), 5000));
        for (String name : names) {
            host.clickText(page, name);
        }
        host.tap(picker, R.id.confirm_btn);
        return host.await(picker);
    }

    /** In the group chat the conference tool lists the group's other members; confirmed with none picked nothing happens; bob and carol are called. */
    @Test
    public void conferenceWithGroupMembers() throws Exception {
        onWifi();
        Activity main = Routes.contactsTab(host, "alice", "alice123");
        main.findViewById(R.id.rl_nor_group).performClick();
        Activity groups = host.await(main);
        assertTrue(host.waitFor(() -> Screen.shows(groups, "Project Alpha"), 5000));
        Screen.tap(host, groups, "Project Alpha");
        Activity chat = host.await(groups);
        Activity at = com.norraVik.widget.bar.FootBar.tool(host, chat, chat.getString(R.string.rtv_conference));
        assertEquals(com.norraVik.activity.AtActivity.class, at.getClass());
        assertTrue(Screen.texts(at).toString(), host.waitFor(() -> Screen.shows(at, "Carol Wu"), 8000));
        host.tap(at, R.id.confirm_btn); // none picked yet: nothing happens
        assertEquals(null, host.follow(at)); // no screen of the app (a system one, as the login's push binding asking for storage, is skipped)
        Screen.tap(host, at, "Bob Li");
        Screen.tap(host, at, "Carol Wu");
        host.tap(at, R.id.confirm_btn);
        Activity call = host.await(at);
        assertEquals(RTVConferenceCallingActivity.class, call.getClass());
        assertTrue(conferences(), host.waitFor(() -> conferences().matches("10001:1 (10002:0 10003:0|10003:0 10002:0);"), 8000));
    }

    /** Alice calls bob to a conference from the main menu; bob comes, alice invites dave from the call screen, records the call and leaves: bob and dave stay, her record is kept. */
    @Test
    public void conferenceFromTheMainMenu() throws Exception {
        onWifi();
        Activity main = host.loginAs("alice", "alice123");
        try (Peer bob = Peer.login(host.server, "bob", "bob123")) {
            host.waitFor(() -> false, 2000);
            AppTabUser.tapMenu(main, R.id.item_third);
            AppTabUser.tapText(AppTabUser.popup(), main.getString(R.string.rtv_conference));
            Activity call = pick(host.await(main), "Bob Li");
            assertEquals(RTVConferenceCallingActivity.class, call.getClass());
            assertTrue(conferences(), host.waitFor(() -> conferences().equals("10001:1 10002:0;"), 8000));
            bob.joinConference();
            assertTrue(conferences(), host.waitFor(() -> conferences().equals("10001:1 10002:1;"), 8000));

            // the grid's add cell opens the picker again; those in the call are not offered again
            android.widget.GridView grid = call.findViewById(R.id.gv_list);
            assertTrue(host.waitFor(() -> Screen.texts(grid).contains(call.getString(R.string.add)), 5000));
            ((android.view.View) Screen.text(grid, call.getString(R.string.add)).getParent()).findViewById(R.id.head).performClick();
            Activity again = pick(host.await(call), "Dave Zhou");
            assertEquals(RTVConferenceCallingActivity.class, again.getClass());
            assertTrue(conferences(), host.waitFor(() -> conferences().equals("10001:1 10002:1 10004:0;"), 8000));
            host.screenshot(call, "conference");

            // recorded on the device, under alice's name; the record is kept when she hangs up
            button(call, R.drawable.rtv_record).performClick();
            assertEquals(call.getString(R.string.local_record_file_will_save_in_setting), ShadowToast.getTextOfLatestToast());
            button(call, R.drawable.hangup).performClick();
            assertTrue(host.waitFor(() -> com.norraVik.core.CoService.getInstance().getDatabaseManager().getChatObjTable().queryByUser(10001).size() == 1, 5000));
            assertTrue(com.norraVik.core.CoService.getInstance().getDatabaseManager().getChatObjTable().queryByUser(10001).get(0).getFileName().matches("Ali-\\d{14}\\.mp3"));
            assertTrue(conferences(), host.waitFor(() -> conferences().equals("10001:3 10002:1 10004:0;"), 8000));
            assertTrue(call.isFinishing());
        }
    }

    /** The system stops and destroys the closed call screen (its video engine lets the camera go). */
    private void gone(Activity video) {
        assertTrue(host.waitFor(video::isFinishing, 8000));
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().callActivityOnStop(video);
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(video);
        host.waitFor(() -> true, 0);
    }

    /** From the chat with bob: the call tool, then "Video call"; returns the video call screen. */
    private Activity videoCall(Activity chat) {
        cameras();
        chat.findViewById(R.id.tool).performClick();
        host.waitFor(() -> false, 500);
        host.clickText(chat.getWindow().getDecorView(), chat.getString(R.string.real_time_call));
        VpRecChatViewTest.clickDialogItem(chat.getString(R.string.video_call));
        return preview(host.await(chat));
    }

    /** The device has a back and a front camera. */
    private static void cameras() {
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo camera = new Camera.CameraInfo();
            camera.facing = facing;
            org.robolectric.shadows.ShadowCamera.addCameraInfo(facing, camera);
        }
    }

    /** The device gives the video call screen's camera preview its surface; returns the screen. */
    private static Activity preview(Activity video) {
        assertEquals(VideoCallActivity.class, video.getClass());
        android.view.SurfaceView preview = video.findViewById(R.id.cameraView);
        org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder = org.robolectric.Shadows.shadowOf(preview).getFakeSurfaceHolder();
        for (android.view.SurfaceHolder.Callback c : holder.getCallbacks()) {
            c.surfaceCreated(holder);
            c.surfaceChanged(holder, android.graphics.PixelFormat.RGBA_8888, 480, 640);
        }
        return video;
    }

    /** Bob video-calls alice twice: she refuses the first and bob hears it; she answers the second, it starts when bob is in, and she hangs up. */
    @Test
    public void answerOrRefuseAVideoCall() throws Exception {
        onWifi();
        cameras();
        Activity main = host.loginAs("alice", "alice123");
        try (Peer bob = Peer.login(host.server, "bob", "bob123")) {
            bob.callVideo(10001);
            Activity first = preview(host.await(main));
            assertTrue(host.waitFor(() -> first.findViewById(R.id.refuseTv).isShown(), 8000));
            first.findViewById(R.id.refuseTv).performClick();
            assertTrue(calls(), host.waitFor(() -> calls().equals("10002>10001 ended;"), 5000));
            assertEquals(2, bob.videoEnded());
            gone(first);
            AppTabUser.returnTo(main);
            org.robolectric.Shadows.shadowOf(host.app).clearNextStartedActivities(); // the screen the closed call went back to

            int room = bob.callVideo(10001);
            Activity second = preview(host.await(main));
            assertTrue(host.waitFor(() -> second.findViewById(R.id.acceptTv).isShown(), 8000));
            second.findViewById(R.id.acceptTv).performClick();
            assertTrue(calls(), host.waitFor(() -> calls().equals("10002>10001 ended;10002>10001 answered;"), 8000));
            bob.enterVideo(room);
            assertTrue(host.waitFor(() -> second.findViewById(R.id.headLl).getVisibility() == android.view.View.GONE, 8000));
            second.findViewById(R.id.handUpTv).performClick();
            assertTrue(calls(), host.waitFor(() -> calls().equals("10002>10001 ended;10002>10001 in answered ended;"), 5000));
            assertEquals(3, bob.videoEnded());
        }
    }

    /** Alice video-calls bob from the chat's call tool: bob answers, the call starts on alice's screen and its time runs; minimised to the floating window and back, she hangs up and rates the video. */
    @Test
    public void videoCallFromTheChat() throws Exception {
        onWifi();
        Activity main = host.loginAs("alice", "alice123");
        try (Peer bob = Peer.login(host.server, "bob", "bob123")) {
            Activity chat = com.norraVik.widget.bar.FootBar.openChat(host, main, "0&10002");
            Activity video = videoCall(chat);
            assertTrue(calls(), host.waitFor(() -> calls().equals("10001>10002 in;"), 8000));
            host.screenshot(video, "video-call-calling");
            assertTrue(((android.widget.TextView) video.findViewById(R.id.nameTv)).getHeight() > 0 && video.findViewById(R.id.cancelTv).isShown());
            bob.answerVideo();
            // the call starts: the caller's head and name give way to the video
            assertTrue(host.waitFor(() -> video.findViewById(R.id.headLl).getVisibility() == android.view.View.GONE, 8000));
            assertTrue(calls().equals("10001>10002 in answered;"));
            engineReachesServer(10001);
            android.widget.TextView time = video.findViewById(R.id.timeTv);
            assertTrue(host.waitFor(() -> time.getText().toString().matches("\\d\\d:\\d\\d") && !"00:00".contentEquals(time.getText()), 8000));
            host.screenshot(video, "video-call");
            assertTrue(time.getHeight() > 0 && video.findViewById(R.id.handUpTv).isShown() && video.findViewById(R.id.handUpTv).getWidth() > 0);

            // minimised to the floating video window (the device lets it draw over other apps); a tap on it brings the call back
            org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
            com.norraVik.objmgr.VideoFloatService floating = hosted(com.norraVik.objmgr.VideoFloatService.class);
            video.findViewById(R.id.miniIv).performClick();
            gone(video);
            org.robolectric.Shadows.shadowOf(host.app).clearNextStartedActivities(); // the screen the closed call went back to
            android.view.View floatView = ReflectionHelpers.getField(floating, "floatView");
            assertTrue(host.waitFor(() -> floatView.isAttachedToWindow(), 5000));
            for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
                floatView.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, 5, 5, 0));
            }
            Activity back = host.await(host.await(chat));
            assertEquals(VideoCallActivity.class, back.getClass());
            android.widget.TextView backTime = back.findViewById(R.id.timeTv);
            assertTrue(host.waitFor(() -> back.findViewById(R.id.headLl).getVisibility() == android.view.View.GONE && backTime.getText().toString().matches("\\d\\d:\\d\\d"), 8000));
            assertEquals("10001>10002 in answered;", calls());
            back.findViewById(R.id.handUpTv).performClick();
            Activity rate = host.await(back);
            gone(back);
            assertTrue(host.waitFor(() -> calls().equals("10001>10002 in answered ended;"), 5000));
            assertEquals(3, bob.videoEnded()); // bob hears that alice hung up
            // the video's quality is rated on its own problem categories
            assertEquals(com.norraVik.activity.realtimevoice.RTVFeedbackActivity.class, rate.getClass());
            ((android.widget.RatingBar) rate.findViewById(R.id.voiceRatingRb)).setRating(2);
            host.clickText(rate.getWindow().getDecorView(), rate.getString(R.string.vfb_action_freeze));
            host.tap(rate, R.id.voiceCommitBtn);
            assertEquals(rate.getString(R.string.success_to_submit), ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Bob video-calls alice and cancels while it rings; alice video-calls bob from the chat and bob refuses: each time alice hears
     * it, her call screen closes and the call is over on the server. While bob is in another call, her video call hears that he is busy.
     */
    @Test
    public void videoCallRefused() throws Exception {
        onWifi();
        Activity main = host.loginAs("alice", "alice123");
        try (Peer bob = Peer.login(host.server, "bob", "bob123")) {
            Activity chat = com.norraVik.widget.bar.FootBar.openChat(host, main, "0&10002");
            // bob video-calls alice and cancels while it rings: she hears it and her call screen closes
            int room = bob.callVideo(10001);
            Activity incoming = host.await(chat);
            assertEquals(VideoCallActivity.class, incoming.getClass());
            android.widget.TextView invite = incoming.findViewById(R.id.stateTv);
            assertTrue(host.waitFor(() -> incoming.getString(R.string.invite_video).contentEquals(invite.getText()), 8000));
            bob.endVideo(room);
            String cancelled = incoming.getString(R.string.rtv_opp_stop_calling);
            assertTrue(host.waitFor(() -> cancelled.equals(ShadowToast.getTextOfLatestToast()), 8000));
            gone(incoming);
            assertEquals("10002>10001 ended;", calls());
            AppTabUser.returnTo(chat);
            org.robolectric.Shadows.shadowOf(host.app).clearNextStartedActivities(); // the screen the closed call went back to
            Activity video = videoCall(chat);
            assertTrue(calls(), host.waitFor(() -> calls().equals("10002>10001 ended;10001>10002 in;"), 8000));
            bob.refuseVideo();
            String refused = video.getString(R.string.video_cancel_hint);
            assertTrue(host.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()), 8000));
            gone(video);
            assertEquals("10002>10001 ended;10001>10002 in ended;", calls());

            // bob is in carol's call now: alice's next video call hears that he is busy, and no call is opened
            try (Peer carol = Peer.login(host.server, "carol", "carol123")) {
                assertEquals(0, carol.call(10002, 0)[0]);
                AppTabUser.returnTo(chat);
                org.robolectric.Shadows.shadowOf(host.app).clearNextStartedActivities(); // the screen the closed call went back to
                Activity again = videoCall(chat);
                assertTrue(host.waitFor(() -> "The other side is in a call".equals(ShadowToast.getTextOfLatestToast()), 8000));
                gone(again);
                assertEquals("10002>10001 ended;10001>10002 in ended;10003>10002;", calls());
            }
        }
    }

    /**
     * Conferences alice was in bring the conference records to her recent list: bob's, which she missed, and her own
     * with bob. The records screen lists both; one record shows its members, and two are too few for a discussion group. Bob's
     * record (three) calls them again, and makes them a discussion group whose chat opens.
     */
    @Test
    public void conferenceRecords() throws Exception {
        onWifi();
        try (Peer bob = Peer.login(host.server, "bob", "bob123"); Peer carol = Peer.login(host.server, "carol", "carol123")) {
            int missed = bob.openConference(10001, 10003);
            carol.joinConference();
            bob.leaveConference(missed);
            carol.leaveConference(missed);
            Activity main = host.loginAs("alice", "alice123");
            RecyclerView list = main.findViewById(R.id.rec_pull_list);
            assertTrue(host.waitFor(() -> VpRecChatViewTest.rowNamed(list, "Conference records") != null
                    && VpRecChatViewTest.text(VpRecChatViewTest.rowNamed(list, "Conference records"), R.id.last_chat).startsWith("Bob Li's conference, 3 people"), 15000));

            AppTabUser.tapMenu(main, R.id.item_third);
            AppTabUser.tapText(AppTabUser.popup(), main.getString(R.string.rtv_conference));
            Activity call = pick(host.await(main), "Bob Li");
            bob.joinConference();
            // bob is in: the call screen shows the connection
            assertTrue(conferences(), host.waitFor(() -> conferences().endsWith("10001:1 10002:1;")
                    && call.findViewById(R.id.signalIv).getVisibility() == android.view.View.VISIBLE, 8000));
            button(call, R.drawable.hangup).performClick();
            assertTrue(conferences(), host.waitFor(() -> conferences().endsWith("10001:3 10002:1 ended;"), 8000));
            AppTabUser.returnTo(main);
            // the records list what started before the app's clock, which is behind here (UI and service share its base)
            AttendanceCrmCalls.AttendanceCrmCallsState st = AttendanceCrmCalls.of(host.server.state());
            int started = st.conferences.get(st.conferences.size() - 1).created;
            assertTrue(host.waitFor(() -> com.norraVik.misc.TimeUtil.getElapsedSeconds() > started, 10000));
            VpRecChatViewTest.rowNamed(list, "Conference records").performClick();
            Activity records = host.follow(main);
            assertEquals(com.norraVik.activity.ConfRecordActivity.class, records.getClass());
            RecyclerView rows = records.findViewById(R.id.rv_content);
            // newest first: alice's own with the time she was in, then bob's that she missed
            assertTrue(host.waitFor(() -> rows.getChildCount() == 2, 8000));
            assertEquals(records.getString(R.string.my), VpRecChatViewTest.text(rows.getChildAt(0), R.id.tv_name));
            assertTrue(VpRecChatViewTest.text(rows.getChildAt(0), R.id.tv_status).matches(records.getString(R.string.conf_invited_time) + " \\d\\d:\\d\\d"));
            assertTrue(host.waitFor(() -> VpRecChatViewTest.text(rows.getChildAt(1), R.id.tv_name).equals("Bob Li"), 5000));
            assertEquals(records.getString(R.string.conf_no_connect), VpRecChatViewTest.text(rows.getChildAt(1), R.id.tv_status));
            host.screenshot(records, "conference-records");

            // alice's record: its two members; two are too few for a discussion group
            rows.getChildAt(0).performClick();
            assertTrue(host.waitFor(() -> Screen.dialog() != null && Screen.views(Screen.dialog(), android.widget.GridView.class).get(0).getCount() == 2, 8000));
            assertTrue(Screen.texts(Screen.dialog()).toString(), Screen.texts(Screen.dialog()).stream().anyMatch(t -> t.matches("会议总时长: \\d\\d:\\d\\d")));
            host.screenshot(records, "conference-record-detail");
            Screen.tapDialog(host, records.getString(R.string.create_disgroup));
            assertEquals(records.getString(R.string.metion_member_not_enough), ShadowToast.getTextOfLatestToast());

            // bob's record has three: alice calls them again, and hangs up before anyone came (the conference is closed)
            rows.getChildAt(1).performClick();
            assertTrue(host.waitFor(() -> Screen.dialog() != null && Screen.views(Screen.dialog(), android.widget.GridView.class).get(0).getCount() == 3, 8000));
            Screen.tapDialog(host, records.getString(R.string.create_conf_call));
            Activity again = host.await(records);
            assertEquals(RTVConferenceCallingActivity.class, again.getClass());
            assertTrue(conferences(), host.waitFor(() -> conferences().endsWith(";10001:1 10002:0 10003:0;"), 8000));
            button(again, R.drawable.hangup).performClick();
            assertTrue(conferences(), host.waitFor(() -> conferences().endsWith(";10001:3 10002:3 10003:3 ended;"), 8000));
            AppTabUser.returnTo(records);
            org.robolectric.Shadows.shadowOf(host.app).clearNextStartedActivities(); // the screens the closed ones went back to

            // the three become a discussion group, and its chat opens
            android.support.v4.widget.SwipeRefreshLayout loading = records.findViewById(R.id.sr_list);
            assertTrue(host.waitFor(() -> !loading.isRefreshing() && rows.getChildCount() >= 2 && rows.getAdapter().getItemCount() == rows.getChildCount()
                    && "Bob Li".equals(VpRecChatViewTest.text(rows.getChildAt(rows.getChildCount() - 1), R.id.tv_name)), 8000));
            rows.getChildAt(rows.getChildCount() - 1).performClick();
            assertTrue(host.waitFor(() -> Screen.dialog() != null && Screen.views(Screen.dialog(), android.widget.GridView.class).get(0).getCount() == 3, 8000));
            Screen.tapDialog(host, records.getString(R.string.create_disgroup));
            Activity chat = host.await(records);
            assertEquals(com.norraVik.activity.ChatActivity.class, chat.getClass());
            assertEquals("[Alice Chen, Bob Li, Carol Wu [10001, 10002, 10003]]", imserver.Groups.of(host.server.state()).disGroups.values().stream()
                    .map(d -> d.title + " " + d.members).collect(java.util.stream.Collectors.toList()).toString());
            assertTrue(Screen.texts(chat.getWindow().getDecorView()).contains("Alice Chen, Bob ..."));
        }
    }
}
