package com.norraVik.activity.webdisk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.norraVik.AppHost;
import com.norraVik.AppTabUser;
import com.norraVik.activity.netdisk.NetdiskActivity;
import com.zallarix.iminc.R;

import imserver.Files;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The net disk from the App tab: alice uploads a file she picks, sees it listed, and the server holds its bytes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NetdiskUploadTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The names the shown list of the net disk holds, each row bound as the list binds it. */
    private static List<String> listed(Activity disk) {
        List<String> names = new ArrayList<>();
        collect(disk.getWindow().getDecorView(), names);
        return names;
    }

    private static void collect(View v, List<String> names) {
        if (v instanceof ListView && v.isShown()) {
            ListView list = (ListView) v;
            for (int i = 0; i < list.getCount(); i++) {
                TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.tv_name);
                if (name != null) {
                    names.add(name.getText().toString());
                }
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), names);
            }
        }
    }

    @Test
    public void uploadsAPickedFileAndListsIt() throws Exception {
        FileJobs.storageHasRoom();
        // the phone is on Wi-Fi
        android.net.NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED);
        org.robolectric.util.ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        org.robolectric.Shadows.shadowOf((android.net.ConnectivityManager) host.app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(wifi);
        byte[] notes = "net disk notes\n".repeat(500).getBytes(StandardCharsets.UTF_8);
        FileJobs.deviceFile("notes.txt", notes);
        byte[] plan = "plan: one, two".getBytes(StandardCharsets.UTF_8);
        FileJobs.deviceFile("plan.doc", plan);
        Activity main = host.loginAs("alice", "alice123");
        Activity disk = new AppTabUser(host).tapApp(main, "Network disk");
        assertTrue(disk instanceof NetdiskActivity);
        assertTrue(host.waitFor(() -> listed(disk).contains("My computer"), 5000));

        // the upload button, the phone's storage, the picker
        AppTabUser.tapMenu(disk, R.id.item_first);
        Activity local = host.await(disk);
        local.findViewById(R.id.layout_inernal_storage).performClick();
        Activity picker = host.await(local);
        Button send = picker.findViewById(R.id.btn_send);
        // a file picked twice is unpicked: nothing to upload
        FileJobs.tapFile(picker, "notes.txt");
        FileJobs.tapFile(picker, "notes.txt");
        assertFalse(send.isEnabled());
        FileJobs.tapFile(picker, "notes.txt");
        FileJobs.tapFile(picker, "plan.doc");
        send.performClick();
        Activity shown = host.await(picker);
        assertTrue(shown instanceof NetdiskActivity);

        int alice = host.server.state().userByLogin("alice").uid;
        assertTrue(host.waitFor(() -> Files.diskFiles(host.server.state(), alice).size() == 2
                && listed(shown).containsAll(List.of("notes.txt", "plan.doc")), 10000));
        assertArrayEquals(notes, Files.diskFiles(host.server.state(), alice).get("0/notes.txt"));
        assertArrayEquals(plan, Files.diskFiles(host.server.state(), alice).get("0/plan.doc"));
        host.screenshot(shown, "netdisk-01-uploaded");
    }
}
