package com.norraVik.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norraVik.AppHost;
import com.norraVik.activity.OpenSourceDescriptionActivity;
import com.norraVik.activity.StartActivity;
import com.norraVik.activity.WebBroswerActivity;
import com.norraVik.core.MainApp;
import com.norraVik.objmgr.StateHolder;
import com.norraVik.widget.CommonViewRL;
import com.zallarix.iminc.R;

import java.io.File;
import java.nio.charset.StandardCharsets;

import imserver.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * My → Help and feedback (its web page); Settings → About: the version, the update row after the start-up check (the
 * server's release is this version: already the newest, nothing offered; or a newer one: downloaded and installed) and
 * the open-source licences.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AboutTest {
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
    public void versionUpdateAndLicences() throws Exception {
        Activity main = host.loginAs("alice", "alice123");
        host.tap(main, R.id.rlMy);
        // Help and feedback: its web page, served by this machine
        host.tap(main, R.id.cvHelpCenter);
        Activity help = host.await(main);
        assertTrue(help instanceof WebBroswerActivity);
        String helpUrl = help.getIntent().getStringExtra("web_url");
        assertEquals(host.server.httpBase() + "/" + help.getString(R.string.help_and_feedback_address), helpUrl);
        assertTrue(new String(new java.net.URL(helpUrl).openStream().readAllBytes(), StandardCharsets.UTF_8).contains("<h1>Help and feedback</h1>"));
        assertEquals(help.getString(R.string.help_and_feedback), help.getIntent().getStringExtra("web_title"));
        help.finish();

        host.tap(main, R.id.cvSetting);
        Activity setting = host.await(main);
        setting.findViewById(R.id.cvAboutZallaRixYun).performClick();
        Activity about = host.await(setting);
        assertEquals("1.0", ((TextView) about.findViewById(R.id.textView_version_code)).getText().toString());

        // the server's release is this version, already the newest: the row offers nothing and a tap starts nothing
        CommonViewRL update = about.findViewById(R.id.cvVersionUpdate);
        update.performClick();
        assertEquals(0, MainApp.getInstance().getStateHolder().getState());
        assertEquals("", update.getRightContent());
        host.screenshot(about, "account-about");

        about.findViewById(R.id.cvOpenDescription).performClick();
        Activity licences = host.await(about);
        assertTrue(licences instanceof OpenSourceDescriptionActivity);
        assertTrue(textOf(licences.getWindow().getDecorView()).contains("Apache License, Version 2.0"));
    }

    /** The server has a newer release: About offers it, a tap downloads it, its notification installs it. */
    @Test
    public void newerVersionDownloadedAndInstalledFromItsNotification() throws Exception {
        byte[] apk = "apk of release 2.0.1".getBytes(StandardCharsets.UTF_8);
        Account.publish(host.server, "2.0.1", "app_android-2.0.1.apk", "Faster & smaller", apk);
        Activity main = host.loginAs("alice", "alice123");
        StateHolder state = MainApp.getInstance().getStateHolder();
        assertTrue(host.waitFor(() -> state.getState() == 2, 20000)); // the start-up check found it
        host.tap(main, R.id.rlMy);
        host.tap(main, R.id.cvSetting);
        Activity setting = host.await(main);
        setting.findViewById(R.id.cvAboutZallaRixYun).performClick();
        Activity about = host.await(setting);
        CommonViewRL update = about.findViewById(R.id.cvVersionUpdate);
        assertEquals(about.getString(R.string.new_version_click_to_download), update.getRightContent());
        View title = update.findViewById(R.id.tvTitle), point = update.findViewById(R.id.ivRedPoint);
        TextView offer = update.findViewById(R.id.tvRightText);
        // the red point beside the title, not over it; the offer whole
        assertTrue(host.waitFor(() -> point.isShown() && point.getLeft() >= title.getRight() && !offer.isLayoutRequested() && offer.getLayout().getEllipsisCount(0) == 0, 5000));
        host.screenshot(about, "account-about-new-version");

        // the download: the app keeps the file only when its md5 is the one the server told
        update.performClick();
        assertTrue(host.waitFor(() -> about.getString(R.string.new_version_click_to_update).equals(update.getRightContent()), 20000));
        File file = new File(state.getText());
        assertArrayEquals(apk, java.nio.file.Files.readAllBytes(file.toPath()));

        // the notification installs it
        NotificationManager nm = host.app.getSystemService(NotificationManager.class);
        Notification found = shadowOf(nm).getAllNotifications().stream()
                .filter(n -> about.getString(R.string.find_new_cc).equals(String.valueOf(n.tickerText))).findFirst().get();
        Activity start = Robolectric.buildActivity(StartActivity.class, shadowOf(found.contentIntent).getSavedIntent()).setup().get();
        Intent install = shadowOf(start).getNextStartedActivity(); // after it, the screen it goes on to
        while (install != null && !Intent.ACTION_VIEW.equals(install.getAction())) {
            install = shadowOf(start).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(file.getPath(), install.getData().getPath());
    }

    private static String textOf(View v) {
        StringBuilder b = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() : "");
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                b.append(textOf(((ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }
}
