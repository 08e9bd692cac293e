package com.norraVik.view.workCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norraVik.AppHost;
import com.norraVik.AppTabUser;
import com.zallarix.iminc.R;

import imserver.OfficeA;
import imserver.WorkTasks;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The work calendar, from the App tab: create tasks (once without a title), list them, mark one done. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorkCalendarJobsTest {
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
        OfficeA.OfficeAState st = OfficeA.of(host.server.state());
        List<String> tasks = new ArrayList<>();
        synchronized (st) {
            for (WorkTasks.Task t : st.tasks.values()) {
                tasks.add(t.title + " " + t.memberIds() + " done " + t.done.getOrDefault(10001, List.of()).size());
            }
        }
        return tasks;
    }

    private static List<String> shown(Activity calendar) {
        ListView list = calendar.findViewById(R.id.lvCalendarList);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tv_task_title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /** A new task on the day shown, with a title only (the creator is its member). */
    private void create(Activity calendar, String title, boolean forgetTitleFirst) {
        AppTabUser.tapMenu(calendar, R.id.item_first);
        Activity task = host.await(calendar);
        if (forgetTitleFirst) {
            AppTabUser.tapMenu(task, R.id.item_first);
            assertEquals(task.getString(R.string.title_should_edit), ShadowToast.getTextOfLatestToast());
        }
        AppTabUser.clickable(task.getWindow().getDecorView(), R.id.tv_task_title).performClick();
        ((EditText) task.findViewById(R.id.et_task_title)).setText(title);
        AppTabUser.tapMenu(task, R.id.item_first);
        AppTabUser.tapMenu(task, R.id.item_first);
        String created = task.getString(R.string.create_work_task_success);
        assertTrue(host.waitFor(() -> created.equals(ShadowToast.getTextOfLatestToast()), 5000));
        host.waitFor(task::isFinishing, 2000);
        AppTabUser.returnTo(calendar);
    }

    @Test
    public void createListAndFinishTasks() throws Exception {
        Activity main = host.loginAs("alice", "alice123");
        Activity calendar = new AppTabUser(host).tapApp(main, "Work calendar");

        create(calendar, "Quarterly review", true);
        ShadowToast.reset();
        create(calendar, "Visit the supplier", false);
        assertEquals(List.of("Quarterly review [10001] done 0", "Visit the supplier [10001] done 0"), held());
        assertTrue(host.waitFor(() -> shown(calendar).size() == 2, 5000));
        assertEquals(List.of("Quarterly review", "Visit the supplier"), shown(calendar).stream().sorted().toList());

        ListView list = calendar.findViewById(R.id.lvCalendarList);
        int row = list.getHeaderViewsCount() + shown(calendar).indexOf("Visit the supplier");
        list.performItemClick(list.getChildAt(row), row, row);
        Activity task = host.await(calendar);
        host.waitFor(() -> false, 1000);
        AppTabUser.clickable(task.getWindow().getDecorView(), R.id.tv_work_modify).performClick();
        assertTrue(host.waitFor(() -> held().contains("Visit the supplier [10001] done 1"), 5000));
        task.finish();
        AppTabUser.returnTo(calendar);
        host.waitFor(() -> false, 1000);
        host.screenshot(calendar, "work-calendar");
        assertEquals("Quarterly review [10001] done 0", held().get(0));
    }
}
