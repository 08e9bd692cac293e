package com.norraVik.widget.RecordTranslate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.baidu.speech.EventManagerFactory;
import com.norraVik.AppHost;
import com.norraVik.DeviceAnimator;
import com.norraVik.DeviceRecorder;
import com.norraVik.view.Screen;
import com.norraVik.widget.CommonViewRL;
import com.norraVik.widget.bar.FootBar;
import com.zallarix.iminc.R;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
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
        assertTrue(body, body.contains(".amr") && body.endsWith("see you at noon"));
        State.StoredFile clip = host.server.state().files().get(0);
        assertTrue(new String(clip.data, 0, 6, StandardCharsets.US_ASCII).equals("#!AMR\n"));

        // in My → Settings → Common she has her recordings sent as text only: bob gets her words, no recording
        host.tap(main, R.id.rlMy);
        host.tap(main, R.id.cvSetting);
        Activity setting = host.await(main);
        setting.findViewById(R.id.cvCommon).performClick();
        Activity common = host.await(setting);
        CommonViewRL mode = common.findViewById(R.id.recordingCVRL);
        mode.performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        android.support.v7.widget.RecyclerView rows = dialog.findViewById(R.id.rv_content);
        rows.scrollToPosition(2); // the dialog shows a row at a time on this screen; text only is the third
        assertTrue(host.waitFor(() -> {
            rows.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 300, 600);
            return Screen.text(rows, "Only send text") != null;
        }, 5000));
        Screen.click(rows, "Only send text");
        dialog.findViewById(R.id.tvPositive).performClick();
        assertTrue(Screen.views(mode, TextView.class).stream().anyMatch(t -> "Only send text".equals(String.valueOf(t.getHint()))));
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(common); // leaving the screen keeps it

        speakAndSend(FootBar.openChat(host, main, "0&10002"), "running late");
        assertTrue(host.waitFor(() -> host.server.state().messages().size() == 2, 15000));
        body = new String(host.server.state().messages().get(1).raw, StandardCharsets.UTF_8);
        assertTrue(body, body.endsWith("running late") && !body.contains(".amr"));
        assertEquals(1, host.server.state().files().size());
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
