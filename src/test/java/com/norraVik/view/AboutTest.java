package com.norraVik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norraVik.AppHost;
import com.norraVik.activity.OpenSourceDescriptionActivity;
import com.norraVik.core.MainApp;
import com.norraVik.widget.CommonViewRL;
import com.zallarix.iminc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Settings → About: the version, the update row after the start-up check (the update servers the code names are out of
 * reach, so no update is offered) and the open-source licences.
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
        host.tap(main, R.id.cvSetting);
        Activity setting = host.await(main);
        setting.findViewById(R.id.cvAboutZallaRixYun).performClick();
        Activity about = host.await(setting);
        assertEquals("1.0", ((TextView) about.findViewById(R.id.textView_version_code)).getText().toString());

        // no update was found: the row offers nothing and a tap starts nothing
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
