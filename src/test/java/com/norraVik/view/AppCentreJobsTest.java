package com.norraVik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.norraVik.AppHost;
import com.norraVik.AppTabUser;
import com.zallarix.iminc.R;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The App tab: the enterprise's apps from the server, each with the count of office-assistant
 * requests waiting for the user (seed: bob's leave request, carol's purchase, both for alice).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppCentreJobsTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Each app row as the list shows it: name -> the unread badge ("" when hidden). */
    private static Map<String, String> rows(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        Map<String, String> rows = new LinkedHashMap<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View row = adapter.getChildView(g, c, false, null, list);
                TextView badge = row.findViewById(R.id.total_not_read_num);
                rows.put(((TextView) row.findViewById(R.id.tv_web_app_item)).getText().toString(),
                        badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "");
            }
        }
        return rows;
    }

    @Test
    public void appGridWithWaitingCounts() throws Exception {
        Activity main = host.loginAs("alice", "alice123");
        ExpandableListView list = new AppTabUser(host).openAppTab(main, "Leave");
        assertTrue(host.waitFor(() -> "1".equals(rows(list).get("Leave")) && "1".equals(rows(list).get("Approval")), 5000));
        host.screenshot(main, "app-centre");
        Map<String, String> rows = rows(list);
        assertEquals("", rows.get("Work reminders"));
        assertEquals("", rows.get("Announcement"));
        assertTrue(rows.keySet().containsAll(java.util.List.of("Attendance", "Memorandum", "Work calendar", "Approval")));
    }
}
