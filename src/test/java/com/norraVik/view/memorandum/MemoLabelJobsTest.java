package com.norraVik.view.memorandum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norraVik.AppHost;
import com.norraVik.AppTabUser;
import com.norraVik.view.Screen;
import com.zallarix.iminc.R;

import imserver.OfficeApps;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Memo labels, from the memorandum's label page: add (once with no name), rename, delete; kept by the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemoLabelJobsTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private List<String> held() {
        OfficeApps.OfficeAppsState st = OfficeApps.of(host.server.state());
        List<String> names = new ArrayList<>();
        synchronized (st) {
            for (OfficeApps.Label l : st.labels.values()) {
                names.add(l.owner + " " + l.name);
            }
        }
        return names;
    }

    private static List<String> shown(Activity labels) {
        ListView list = labels.findViewById(R.id.labelLv);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.labelNameTv);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /** Types the name in the open dialog and confirms it. */
    private void answerDialog(String name) {
        host.waitFor(() -> Screen.dialog() != null && Screen.dialog().findViewById(R.id.et_content) != null, 3000);
        View dialog = AppTabUser.dialog();
        ((EditText) dialog.findViewById(R.id.et_content)).setText(name);
        dialog.findViewById(R.id.tvPositive).performClick();
    }

    @Test
    public void addRenameAndDeleteLabels() throws Exception {
        Activity main = host.loginAs("alice", "alice123");
        Activity index = new AppTabUser(host).tapApp(main, "Memorandum");
        AppTabUser.tapMenu(index, R.id.item_second);
        Activity labels = host.await(index);
        host.waitFor(() -> false, 1000);

        AppTabUser.tapMenu(labels, R.id.item_first);
        answerDialog("  ");
        assertEquals(labels.getString(R.string.label_can_not_null), ShadowToast.getTextOfLatestToast());
        answerDialog("Work");
        assertTrue(host.waitFor(() -> held().size() == 1, 5000));
        AppTabUser.tapMenu(labels, R.id.item_first);
        answerDialog("Home");
        assertTrue(host.waitFor(() -> held().size() == 2, 5000));
        assertTrue(host.waitFor(() -> shown(labels).containsAll(List.of("Work", "Home")), 3000));

        host.waitFor(() -> false, 1000); // the list takes the ids the server gave
        ListView list = labels.findViewById(R.id.labelLv);
        int home = list.getHeaderViewsCount() + shown(labels).indexOf("Home");
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(home), home, list.getItemIdAtPosition(home));
        Screen.tapDialog(host, labels.getString(R.string.edit));
        answerDialog("Family");
        assertTrue(host.waitFor(() -> held().contains("10001 Family"), 10000));

        int work = list.getHeaderViewsCount() + shown(labels).indexOf("Work");
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(work), work, list.getItemIdAtPosition(work));
        Screen.tapDialog(host, labels.getString(R.string.delete));
        assertTrue(host.waitFor(() -> held().equals(List.of("10001 Family")), 5000));
        assertTrue(host.waitFor(() -> shown(labels).equals(List.of("Family")), 3000));
        host.screenshot(labels, "memo-labels");
    }
}
