package com.norraVik.widget.bar;

import android.app.Activity;
import android.view.View;

import com.norraVik.AppHost;
import com.zallarix.iminc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {com.norraVik.DeviceRecorder.class, com.norraVik.DeviceAnimator.class})
public class Explore3Test {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        com.norraVik.DeviceAnimator.install();
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void explore() throws Exception {
        com.baidu.speech.EventManagerFactory.spoken = "see you at noon";
        Activity main = host.loginAs("alice", "alice123");
        Activity chat = FootBar.openChat(host, main, "0&10002");
        chat.findViewById(R.id.record_button).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        host.screenshot(chat, "x-voice-rec");
        Object rv = chat.findViewById(R.id.recordingLayout);
        java.lang.reflect.Field fi = rv.getClass().getDeclaredField("currentIndex"); fi.setAccessible(true);
        java.lang.reflect.Field fa = rv.getClass().getDeclaredField("animator"); fa.setAccessible(true);
        android.animation.ValueAnimator va = (android.animation.ValueAnimator) fa.get(rv);
        System.out.println("REC index=" + fi.get(rv) + " clock=" + android.os.SystemClock.uptimeMillis());
        System.out.println("REC running=" + va.isRunning() + " started=" + va.isStarted() + " playtime=" + va.getCurrentPlayTime() + " value=" + va.getAnimatedValue() + " scale=" + android.animation.ValueAnimator.getDurationScale());
        chat.findViewById(R.id.sendTv).performClick();
        host.waitFor(() -> false, 2000);
        host.screenshot(chat, "x-voice-recognized");
        System.out.println("HINT " + ((android.widget.TextView) chat.findViewById(R.id.hintTv)).getText());
        chat.findViewById(R.id.sendTv).performClick();
        host.waitFor(() -> false, 4000);
        host.screenshot(chat, "x-voice-sent");
        for (imserver.State.StoredFile f : host.server.state().files()) System.out.println("FILE " + f.id + " " + f.kind + " " + f.name + " " + f.data.length);
        for (imserver.State.Message m : host.server.state().messages()) System.out.println("MSG " + m.id + " " + m.from + "->" + m.to + " " + new String(m.raw, java.nio.charset.StandardCharsets.ISO_8859_1));
    }
}
