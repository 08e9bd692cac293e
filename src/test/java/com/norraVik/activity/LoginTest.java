package com.norraVik.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norraVik.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Logging in from the login screen against the stand-in IM server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginTest {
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
    public void loginReachesMainScreen() throws Exception {
        Activity main = host.loginAs("alice", "alice123");
        host.screenshot(main, "10-main");
        assertTrue(main instanceof MainActivity);
    }
}
