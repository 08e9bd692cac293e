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

    @Test
    public void explore() throws Exception {
        Activity main = host.loginAs("alice", "alice123");
        main.findViewById(R.id.rlContact).performClick();
        host.waitFor(() -> Screen.shows(main, "Bob Li"), 5000);
        System.out.println("DUMP1\n" + Screen.texts(main));
        Screen.longClick(main.getWindow().getDecorView(), "My friends");
        host.waitFor(() -> false, 500);
        System.out.println("DUMP2\n" + Screen.dump(Screen.dialog()));
        Screen.click(Screen.dialog(), "Manage friend groups");
        Activity sp = host.await(main);
        host.waitFor(() -> false, 1000);
        System.out.println("DUMP3\n" + Screen.dump(sp.getWindow().getDecorView()));
        sp.findViewById(R.id.add_sp_group).performClick();
        host.waitFor(() -> false, 300);
        ((EditText) Screen.dialog().findViewById(R.id.et_content)).setText("Clients");
        Screen.dialog().findViewById(R.id.tvPositive).performClick();
        host.waitFor(() -> false, 2000);
        System.out.println("DUMP4\n" + Screen.dump(sp.getWindow().getDecorView()));
        host.screenshot(sp, "x-sp");
    }
}
