package com.norraVik.widget.RecordTranslate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.baidu.speech.EventManagerFactory;
import com.norraVik.AppHost;
import com.norraVik.DeviceAnimator;
import com.norraVik.DeviceRecorder;
import com.norraVik.chatMsg.span.ForwardSpan;
import com.norraVik.view.Screen;
import com.norraVik.widget.CommonViewRL;
import com.norraVik.widget.bar.FootBar;
import com.zallarix.iminc.R;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import imserver.State;

/** Alice records a voice message for bob: its words are recognised and go with it; a recording she cancels is not sent; set to text only, her words go alone. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {DeviceRecorder.class, DeviceAnimator.class})
public class RecordingLayoutTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        DeviceAnimator.install();
        // the phone has room for recordings
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void recordsAVoiceMessageWithItsWords() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((p, shadow) -> players.add(shadow));
        Activity main = host.loginAs("alice", "alice123");
        Activity chat = FootBar.openChat(host, main, "0&10002");
        EventManagerFactory.spoken = "never mind";
        chat.findViewById(R.id.record_button).performClick();
        host.waitFor(() -> false, 1500);
        chat.findViewById(R.id.cancelTv).performClick();
        View panel = chat.findViewById(R.id.recordLayout);
        assertTrue(host.waitFor(() -> panel.getVisibility() != View.VISIBLE, 3000));

        speakAndSend(chat, "see you at noon");

        assertTrue(host.waitFor(() -> host.server.state().messages().size() == 1, 15000));
        State.Message m = host.server.state().messages().get(0);
        assertEquals(10002, m.to);
        String body = new String(m.raw, StandardCharsets.UTF_8);
        assertTrue(body, body.contains(".dya") && body.endsWith("see you at noon"));
        State.StoredFile clip = host.server.state().files().get(0);
        // the recording goes encrypted (.dya), as the app keeps it: decrypted, it is the AMR file
        java.io.File dya = java.io.File.createTempFile("clip", ".dya");
        java.nio.file.Files.write(dya.toPath(), clip.data);
        byte[] amr = java.nio.file.Files.readAllBytes(com.norraVik.misc.AudioEncryptUtil.decryptToAmrFile(dya.getPath(), dya.getParentFile()).toPath());
        assertEquals("#!AMR\n", new String(amr, 0, 6, StandardCharsets.US_ASCII));

        // in the chat her message shows its words and a play button; tapping it plays the recording
        View list = chat.findViewById(R.id.rec_pull_list);
        assertTrue(host.waitFor(() -> Screen.texts(list).stream().anyMatch(t -> t.contains("see you at noon"))
                && Screen.views(list, AudioPlayingView.class).stream().anyMatch(View::isShown), 10000));
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(10000, 0));
        Screen.views(list, AudioPlayingView.class).stream().filter(View::isShown).findFirst().get().performClick();
        // the player took her recording (a failed start would have dropped the playing message at once)
        assertTrue(com.norraVik.core.MainApp.getInstance().getMiscCache().getPlayingMessage().getDisplayText().toString().contains("see you at noon"));

        // in My → Settings → Common she has her recordings sent as text only: bob gets her words, no recording
        recordMode(main, 2, "Only send text");

        speakAndSend(FootBar.openChat(host, main, "0&10002"), "running late");
        assertTrue(host.waitFor(() -> host.server.state().messages().size() == 2, 15000));
        body = new String(host.server.state().messages().get(1).raw, StandardCharsets.UTF_8);
        assertTrue(body, body.endsWith("running late") && !body.contains(".dya"));
        assertEquals(1, host.server.state().files().size());

        // recordings only: she plays hers on the speaker; held to her ear it goes on in the earpiece, taken away on the speaker
        android.hardware.Sensor proximity = org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_PROXIMITY);
        shadowOf(proximity).setMaximumRange(5f);
        android.hardware.SensorManager sensors = (android.hardware.SensorManager) host.app.getSystemService(android.content.Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(proximity);
        android.media.AudioManager audio = (android.media.AudioManager) host.app.getSystemService(android.content.Context.AUDIO_SERVICE);
        recordMode(main, 1, "Only send recording");
        Activity chat2 = FootBar.openChat(host, main, "0&10002");
        chat2.findViewById(R.id.record_button).performClick();
        host.waitFor(() -> false, 1500);
        chat2.findViewById(R.id.sendTv).performClick();
        assertTrue(host.waitFor(() -> host.server.state().messages().size() == 3 && !Screen.views(chat2.findViewById(R.id.rec_pull_list), TextView.class).stream()
                .filter(t -> t.isShown() && t.getText() instanceof Spanned && ((Spanned) t.getText()).getSpans(0, t.length(), ForwardSpan.class).length > 0).toList().isEmpty(), 15000));
        TextView voice = Screen.views(chat2.findViewById(R.id.rec_pull_list), TextView.class).stream()
                .filter(t -> t.isShown() && t.getText() instanceof Spanned && ((Spanned) t.getText()).getSpans(0, t.length(), ForwardSpan.class).length > 0).findFirst().get();
        ((Spanned) voice.getText()).getSpans(0, voice.length(), ForwardSpan.class)[0].onClick(voice);
        assertTrue(host.waitFor(() -> audio.isSpeakerphoneOn() && shadowOf(sensors).hasListener(com.norraVik.core.MainApp.getInstance().getProximitySensor()), 5000));
        for (float distance : new float[] {0f, 5f}) {
            shadowOf(sensors).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder(proximity, new float[] {distance}).build());
            assertTrue(host.waitFor(() -> audio.isSpeakerphoneOn() == (distance > 0), 5000));
            assertEquals(android.media.AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        }
        // from its menu she plays it in the earpiece: started again, it says so and keeps off the speaker
        com.norraVik.misc.voice.VoicePlayManager player = com.norraVik.core.MainApp.getInstance().getMiscCache();
        ForwardSpan play = ((Spanned) voice.getText()).getSpans(0, voice.length(), ForwardSpan.class)[0];
        if (player.isPlaying()) {
            play.onClick(voice);
        }
        assertTrue(host.waitFor(() -> !player.isPlaying(), 15000));
        voice.performLongClick();
        Screen.tapDialog(host, chat2.getString(R.string.play_mic_mode));
        play.onClick(voice);
        TextView hint = chat2.findViewById(R.id.hint_ear_mode);
        assertTrue(host.waitFor(() -> player.isPlaying() && !audio.isSpeakerphoneOn()
                && hint.getText().toString().equals(chat2.getString(R.string.earphone_mode_toast)), 5000));
        // the item now offers the other mode: chosen, her recording plays on the speaker again
        play.onClick(voice);
        assertTrue(host.waitFor(() -> !player.isPlaying(), 15000));
        // the menu reads the mode from the app's settings, which the service's answer sets
        assertTrue(host.waitFor(() -> com.norraVik.core.MainApp.getInstance().isEarphoneMode(), 5000));
        voice.performLongClick();
        Screen.tapDialog(host, chat2.getString(R.string.play_earphone_mode));
        play.onClick(voice);
        assertTrue(host.waitFor(() -> player.isPlaying() && audio.isSpeakerphoneOn()
                && hint.getText().toString().equals(chat2.getString(R.string.mic_mode_toast)), 5000));
        // left to play to its end, the recording stops; as on a device, the player takes no call its state does not allow
        players.forEach(p -> p.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        assertTrue(host.waitFor(() -> !player.isPlaying(), 15000));
    }

    /** My → Settings → Common: her recordings are sent as {@code mode}, the mode dialog's row {@code row}; leaving the screen keeps it. */
    private void recordMode(Activity main, int row, String mode) {
        host.tap(main, R.id.rlMy);
        host.tap(main, R.id.cvSetting);
        Activity setting = host.await(main);
        setting.findViewById(R.id.cvCommon).performClick();
        Activity common = host.await(setting);
        CommonViewRL modeRow = common.findViewById(R.id.recordingCVRL);
        modeRow.performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        android.support.v7.widget.RecyclerView rows = dialog.findViewById(R.id.rv_content);
        rows.scrollToPosition(row);
        Runnable layOut = () -> { // the dialog's window has no size on this screen
            rows.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 300, 600);
        };
        assertTrue(host.waitFor(() -> {
            layOut.run();
            return Screen.text(rows, mode) != null;
        }, 5000));
        layOut.run();
        Screen.click(rows, mode);
        dialog.findViewById(R.id.tvPositive).performClick();
        assertTrue(Screen.views(modeRow, TextView.class).stream().anyMatch(t -> mode.equals(String.valueOf(t.getHint()))));
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(common);
    }

    /** Alice holds the record button and says {@code spoken}; once her words show, she sends. */
    private void speakAndSend(Activity chat, String spoken) throws Exception {
        TextView words = chat.findViewById(R.id.hintTv);
        TextView send = chat.findViewById(R.id.sendTv);
        EventManagerFactory.spoken = spoken;
        chat.findViewById(R.id.record_button).performClick();
        // she speaks for a while (a recording stops by itself at a minute)
        host.waitFor(() -> "Send".contentEquals(send.getText()), 1500);
        host.screenshot(chat, "voice-1-recording");
        if (!"Send".contentEquals(send.getText())) {
            send.performClick(); // done speaking
        }
        assertTrue(host.waitFor(() -> "Send".contentEquals(send.getText()), 5000));
        assertEquals(spoken, words.getText().toString());
        host.screenshot(chat, "voice-2-recognised");
        send.performClick();
    }
}
