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
        host.waitFor(() -> Screen.shows(main, "My friends"), 10000);
        main.findViewById(R.id.rl_company_contact).performClick();
        Activity cc = host.await(main);
        host.waitFor(() -> Screen.shows(cc, "Bob Li"), 5000);
        System.out.println("DUMP1\n" + Screen.dump(cc.getWindow().getDecorView()));
        host.screenshot(cc, "x-cc");
        Screen.click(cc, "Bob Li");
        Activity fd = host.await(cc);
        host.waitFor(() -> Screen.shows(fd, "Remark info"), 5000);
        Screen.click(fd, "Remark info");
        Activity rm = host.await(fd);
        host.waitFor(() -> false, 500);
        ((EditText) rm.findViewById(R.id.modifyRemarkNameEt)).setText("Bobby");
        ((EditText) rm.findViewById(R.id.modifyRemarkInfoEt)).setText("Met at the fair");
        rm.findViewById(R.id.item_first).performClick();
        host.waitFor(() -> false, 2000);
        System.out.println("DUMP2\n" + Screen.texts(fd) + " finishing=" + rm.isFinishing());
        Screen.click(fd, "Friend group");
        Activity ch = host.await(fd);
        host.waitFor(() -> false, 1000);
        System.out.println("DUMP3\n" + Screen.dump(ch.getWindow().getDecorView()));
        ch.findViewById(R.id.item_first).performClick();
        ((EditText) Screen.dialog().findViewById(R.id.et_content)).setText("Clients");
        Screen.dialog().findViewById(R.id.tvPositive).performClick();
        host.waitFor(() -> Screen.shows(ch, "Clients"), 5000);
        host.waitFor(() -> false, 1000);
        Screen.click(ch, "Clients");
        host.waitFor(() -> false, 3000);
        System.out.println("DUMP4\n" + Screen.texts(ch) + " finishing=" + ch.isFinishing());
        System.out.println("DUMP5\n" + Screen.texts(fd));
        synchronized (host.server.state()) {
            imserver.Contacts.ContactsState cs = imserver.Contacts.of(host.server.state());
            System.out.println("STATE " + cs.groupOf(host.server.state(), 10001, 10002) + " " + java.util.Arrays.toString(cs.remark(10001, 10002)));
        }
    }
}
