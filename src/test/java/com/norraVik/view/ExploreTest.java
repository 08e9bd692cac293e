package com.norraVik.view;

import android.app.Activity;
import android.widget.EditText;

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
@Config(qualifiers = "w360dp-h800dp")
public class ExploreTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    static String vri(Activity a) {
        Object vri = a.getWindow().getDecorView().getParent();
        String st = "";
        try {
            java.lang.reflect.Field fld = vri.getClass().getDeclaredField("mTraversalScheduled");
            fld.setAccessible(true);
            st += "trav=" + fld.get(vri);
        } catch (Exception e) {
            st += "?";
        }
        org.robolectric.shadows.ShadowLooper sl = org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper());
        return st + " idle=" + sl.isIdle() + " next=" + sl.getNextScheduledTaskTime().toMillis() + " now=" + android.os.SystemClock.uptimeMillis();
    }

    @Test
    public void explore() throws Exception {
        Activity main = host.loginAs("alice", "alice123");
        main.findViewById(R.id.rlContact).performClick();
        host.waitFor(() -> Screen.shows(main, "My friends"), 10000);
        System.out.println("S0 " + Screen.frameState(main));
        Screen.click(main, "My friends");
        for (int i = 0; i < 15; i++) {
            long t0 = android.os.SystemClock.uptimeMillis();
            long r0 = System.nanoTime();
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            System.out.println("S " + i + " clock+" + (android.os.SystemClock.uptimeMillis() - t0) + " real+" + (System.nanoTime() - r0) / 1000000 + " bob=" + Screen.shows(main, "Bob Li") + " " + Screen.frameState(main));
            Thread.sleep(20);
        }
    }
}
