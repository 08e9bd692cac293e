package com.norraVik.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norraVik.AppHost;
import com.norraVik.core.CoService;
import com.norraVik.core.MainApp;
import com.norraVik.DeviceCamera;
import com.norraVik.DeviceRecorder;
import com.norraVik.view.Screen;
import com.norraVik.view.ShortVideoPlayView;
import com.norraVik.chatMsg.span.ShortVideoSpan;
import com.norraVik.chatMsg.span.VideoThumbSpan;
import com.norraVik.widget.bar.FootBar;
import com.zallarix.iminc.R;
import com.zallarix.videomodule.recordViewGroup.CaptureButton;
import com.zallarix.videomodule.recorder.SystemMediaRecorder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import imserver.State;

/** Alice takes a photo (or a short video) with the chat's camera and sends it to bob; a photo she cancels is not sent. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {DeviceCamera.class, DeviceRecorder.class})
public class TakePhotoTmpActivity2Test {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        DeviceCamera.install();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void takesAPhotoAndSendsIt() throws Exception {
        Activity camera = openCamera(FootBar.openChat(host, host.loginAs("alice", "alice123"), "0&10002"));

        DeviceCamera.scene = 0xffcc3322;
        tapShutter(camera);
        host.screenshot(camera, "camera-1-taken");
        confirmRow(camera).getChildAt(0).performClick(); // cancel: back to the camera, nothing sent
        host.waitFor(() -> false, 500);
        assertEquals(0, host.server.state().messages().size());

        DeviceCamera.scene = 0xff2255cc;
        tapShutter(camera);
        confirmRow(camera).getChildAt(1).performClick();
        assertTrue(host.waitFor(() -> host.server.state().messages().size() == 1, 15000));
        State.Message m = host.server.state().messages().get(0);
        assertEquals(10001, m.from);
        assertEquals(10002, m.to);
        List<State.StoredFile> files = host.server.state().files();
        assertEquals(1, files.size());
        assertTrue(files.get(0).data.length > 1000);
        assertNotNull(host.await(camera));
    }

    @Test
    public void recordsAShortVideoAndSendsIt() throws Exception {
        Activity camera = recordAndSend(FootBar.openChat(host, host.loginAs("alice", "alice123"), "0&10002"));

        // the cover and the video reach the server, then a message whose body is one video segment (-83) naming the file
        assertTrue(host.waitFor(() -> host.server.state().messages().size() == 1, 20000));
        State.Message m = host.server.state().messages().get(0);
        assertEquals(10002, m.to);
        assertEquals((byte) -83, m.raw[0]);
        assertTrue(new String(m.raw, StandardCharsets.UTF_8).contains(".mp4"));
        // alice's chat shows it as a video row (its cover), not as text fields
        Activity back = host.await(camera);
        TextView[] shown = new TextView[1];
        assertTrue(host.waitFor(() -> (shown[0] = videoRow(back.getWindow().getDecorView())) != null, 10000));
        assertTrue(shown[0].getText().toString().contains(back.getString(R.string.netdisk_tag_video)));
        host.screenshot(back, "camera-2-video-sent");

        // she opens her clip from that row; its player's Forward sends it on to the two friends she picks, bob and dave
        ((Spanned) shown[0].getText()).getSpans(0, shown[0].length(), ShortVideoSpan.class)[0].onClick(shown[0]);
        Activity player = host.await(back);
        pressAndPick(player.findViewById(R.id.play_view), player.getString(R.string.transmit));
        Activity picker = host.await(player);
        host.tap(picker, R.id.rl_friend_sp);
        View page = picker.getWindow().getDecorView();
        assertTrue(host.waitFor(() -> Screen.texts(page).contains("My friends"), 10000));
        host.clickText(page, "My friends");
        assertTrue(host.waitFor(() -> Screen.texts(page).contains("Dave Zhou"), 5000));
        host.clickText(page, "Bob Li");
        host.clickText(page, "Dave Zhou");
        host.tap(picker, R.id.confirm_btn);
        Screen.tapDialog(host, picker.getString(R.string.confirm));
        assertTrue(host.waitFor(() -> host.server.state().messages().size() == 3, 15000));
        for (State.Message sent : host.server.state().messages()) { // the same clip, to bob again and to dave
            assertEquals(10001, sent.from);
            assertArrayEquals(m.raw, sent.raw);
        }
        assertEquals(List.of(10002, 10002, 10004), host.server.state().messages().stream().map(s -> s.to).sorted().toList());

        // the clip's server file id was kept in the short video file id table, under its entry's key (not the -1 every clip had)
        int clipId = imserver.Files.imFiles(host.server.state()).stream().filter(f -> f.name.endsWith(".mp4")).findFirst().get().id;
        try (Cursor c = CoService.getInstance().getDatabaseManager().getReadableDb()
                .rawQuery("select key_id from ShortVideoFileId where im_file_id = ?", new String[]{String.valueOf(clipId)})) {
            assertTrue("the clip's file id is kept", c.moveToFirst());
            assertTrue("under its entry's key", c.getInt(0) > 0);
        }
    }

    /** With her photos kept in the album (a setting the server holds), the clip she records is copied there and the gallery is told of that copy. */
    @Test
    public void aRecordedVideoReachesTheGallery() throws Exception {
        host.server.state().user(10001).imageBackup = true;
        Activity main = host.loginAs("alice", "alice123");
        MainApp app = (MainApp) host.app;
        assertTrue(host.waitFor(app::isSavePhotoMode, 10000));
        host.await(recordAndSend(FootBar.openChat(host, main, "0&10002")));
        File album = new File(app.getPathManager().getPath("U_IMAGE"));
        assertTrue(host.waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())
                && album.equals(new File(i.getData().getPath()).getParentFile()) && new File(i.getData().getPath()).getName().endsWith(".mp4")), 10000));
    }

    /** Bob, logging in after alice sent him a clip, sees its cover in her chat, opens it and the player fetches and plays it. */
    @Test
    public void bobOpensAReceivedShortVideo() throws Exception {
        Activity main = host.loginAs("alice", "alice123");
        host.await(recordAndSend(FootBar.openChat(host, main, "0&10002")));
        assertTrue(host.waitFor(() -> host.server.state().messages().size() == 1, 20000));
        FootBar.signOut(host, main);

        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19); // bob's phone has room for it
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        Activity chat = FootBar.openChat(host, host.loginAs("bob", "bob123"), "0&10001");
        TextView[] row = new TextView[1];
        assertTrue("the cover shows, so the clip's size came along", host.waitFor(() -> (row[0] = videoRow(chat.getWindow().getDecorView())) != null, 15000));
        // its picture is the recorded scene, fetched from the server (a black box until then)
        assertTrue(host.waitFor(() -> (row[0] = videoRow(chat.getWindow().getDecorView())) != null && showsScene(row[0]), 15000));
        host.screenshot(chat, "camera-3-video-received");
        ((Spanned) row[0].getText()).getSpans(0, row[0].length(), ShortVideoSpan.class)[0].onClick(row[0]);
        Activity player = host.await(chat);
        assertTrue(player instanceof ShortVideoPlayActivity);
        long seconds = player.getIntent().getLongExtra("video_duration", -1); // the clip's length, as its row gives it
        assertTrue(String.valueOf(seconds), seconds >= 1 && seconds < 1000); // seconds, not milliseconds
        assertTrue(host.waitFor(() -> ((ShortVideoPlayView) ((BaseActivity) player).getCurrentView()).isPlaying(), 20000));
        // bob's copy is alice's recording, byte for byte
        File got = new File(((BaseActivity) player).getMainApp().getPathManager().getPath("U_VIDEO"));
        File[] clips = got.listFiles((d, n) -> n.endsWith(".mp4"));
        assertEquals(1, clips.length);
        File recorded = new File(got.getParentFile().getParentFile(), "80010001/video/" + clips[0].getName());
        assertArrayEquals(Files.readAllBytes(recorded.toPath()), Files.readAllBytes(clips[0].toPath()));
        host.screenshot(player, "camera-3-video-played");

        // a long press on the playing clip saves it to the phone
        pressAndPick(player.findViewById(R.id.play_view), player.getString(R.string.save_to_phone));
        assertEquals(player.getString(R.string.copy_success2), ShadowToast.getTextOfLatestToast());
    }

    /** A long press on the view, then a tap on this item of the menu it opens. */
    private void pressAndPick(View v, String item) {
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        v.performLongClick();
        assertTrue(host.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing(), 3000));
        host.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
    }

    /** The chat's camera tool; its preview surface is there once the system gives it to the TextureView. */
    private Activity openCamera(Activity chat) throws Exception {
        Activity camera = FootBar.tool(host, chat, "Take photo or video");
        TextureView preview = find(camera.getWindow().getDecorView(), TextureView.class, SystemMediaRecorder.class);
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), preview.getWidth(), preview.getHeight());
        host.waitFor(() -> false, 300);
        return camera;
    }

    /** She holds the shutter down for two seconds, then sends the clip; the camera screen is returned. */
    private Activity recordAndSend(Activity chat) throws Exception {
        Activity camera = openCamera(chat);

        View recordView = camera.findViewById(R.id.camera_view);
        View shutter = find(recordView, CaptureButton.class, null);
        float x = shutter.getLeft() + shutter.getWidth() / 2f;
        float y = shutter.getTop() + shutter.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        recordView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        host.waitFor(() -> false, 2000);
        recordView.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        ViewGroup[] row = new ViewGroup[1];
        assertTrue(host.waitFor(() -> (row[0] = shownConfirmRow(camera)) != null, 10000));
        row[0].getChildAt(1).performClick();
        return camera;
    }

    /** The chat row whose text carries a video cover. */
    private static TextView videoRow(View v) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText() instanceof Spanned
                && ((Spanned) ((TextView) v).getText()).getSpans(0, ((TextView) v).length(), VideoThumbSpan.class).length > 0) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = videoRow(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether the row draws the camera's scene (the cover), over more than a few pixels. */
    private static boolean showsScene(TextView row) {
        Bitmap shot = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(shot));
        int[] px = new int[shot.getWidth() * shot.getHeight()];
        shot.getPixels(px, 0, shot.getWidth(), 0, 0, shot.getWidth(), shot.getHeight());
        int near = 0;
        for (int p : px) {
            if (Math.abs(Color.red(p) - Color.red(DeviceCamera.scene)) + Math.abs(Color.green(p) - Color.green(DeviceCamera.scene))
                    + Math.abs(Color.blue(p) - Color.blue(DeviceCamera.scene)) < 30) {
                near++;
            }
        }
        return near > px.length / 10;
    }

    /** A short press on the shutter button, as a finger gives it. */
    private void tapShutter(Activity camera) {
        View recordView = camera.findViewById(R.id.camera_view);
        View shutter = find(recordView, CaptureButton.class, null);
        float x = shutter.getLeft() + shutter.getWidth() / 2f;
        float y = shutter.getTop() + shutter.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        recordView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        recordView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        host.waitFor(() -> false, 500);
    }

    /** The cancel / confirm row the capture layout shows after a shot. */
    private static ViewGroup confirmRow(Activity camera) {
        ViewGroup row = shownConfirmRow(camera);
        if (row == null) {
            throw new AssertionError("no confirm row shown");
        }
        return row;
    }

    private static ViewGroup shownConfirmRow(Activity camera) {
        ViewGroup capture = camera.findViewById(R.id.captureLy);
        for (int i = 0; i < capture.getChildCount(); i++) {
            View child = capture.getChildAt(i);
            if (child instanceof ViewGroup && child.getVisibility() == View.VISIBLE && ((ViewGroup) child).getChildCount() == 2) {
                return (ViewGroup) child;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View v, Class<T> type, Class<?> listener) {
        if (type.isInstance(v) && v.getVisibility() == View.VISIBLE
                && (listener == null || listener.isInstance(((TextureView) v).getSurfaceTextureListener()))) {
            return (T) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type, listener);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
