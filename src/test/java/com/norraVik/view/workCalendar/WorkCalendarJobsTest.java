package com.norraVik.view.workCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norraVik.AppHost;
import com.norraVik.AppTabUser;
import com.norraVik.view.Screen;
import com.norraVik.widget.DateTimePicker.WheelView;
import com.norraVik.widget.checkbox.BaseImageCheckBox;
import com.zallarix.iminc.R;

import imserver.Groups;
import imserver.OfficeApps;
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

/** The work calendar, from the App tab: create tasks (once without a title), list them, mark one done, remind members, discuss (with one other member, then with two), attach files, edit, trace and delete them; settings; a subordinate's calendar. */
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
        OfficeApps.OfficeAppsState st = OfficeApps.of(host.server.state());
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

    /** A new task on the day shown, with a title only (the creator is its member), repeated as the row of the repeat page says (0: not; weekly: on today's weekday). */
    private void create(Activity calendar, String title, boolean forgetTitleFirst, int repeat) throws Exception {
        ShadowToast.reset();
        AppTabUser.tapMenu(calendar, R.id.item_first);
        Activity task = host.await(calendar);
        if (forgetTitleFirst) {
            AppTabUser.tapMenu(task, R.id.item_first);
            assertEquals(task.getString(R.string.title_should_edit), ShadowToast.getTextOfLatestToast());
        }
        edit(task, R.id.tv_task_title, title);
        if (repeat != 0) {
            AppTabUser.clickable(task.getWindow().getDecorView(), R.id.rl_setting_repeat_type).performClick();
            Activity page = host.await(task);
            AppTabUser.clickable(page.getWindow().getDecorView(), repeat).performClick();
            int today = com.norraVik.misc.TimeUtil.getWeekDay(com.norraVik.misc.TimeUtil.getElapsedSeconds()) - 1;
            if (repeat == R.id.rl_select_repeat_every_week && today >= 5) { // Monday to Friday come chosen
                ListView days = page.findViewById(R.id.lv_select_week_type);
                days.performItemClick(days.getChildAt(today), today, today);
            }
            host.screenshot(page, "work-task-repeat");
            // the weekdays stand apart from the words before and after them
            assertTrue(repeat != R.id.rl_select_repeat_every_week || Screen.texts(page).stream().anyMatch(t -> t.matches("Task will repeat every week on Monday，.*day\\.")));
            AppTabUser.tapMenu(page, R.id.item_first);
            String shown = back(task);
            assertTrue(shown, !shown.isEmpty() && !shown.equals(task.getString(R.string.repeat_never)));
            assertTrue(shown, repeat != R.id.rl_select_repeat_every_week || shown.startsWith("Every week Monday，"));
        }
        AppTabUser.tapMenu(task, R.id.item_first);
        String created = task.getString(R.string.create_work_task_success);
        assertTrue(host.waitFor(() -> created.equals(ShadowToast.getTextOfLatestToast()), 5000));
        host.waitFor(task::isFinishing, 2000);
        AppTabUser.returnTo(calendar);
    }

    /** The task page, covered by the repeat page, comes back as the system brings it back (restarted); returns the repeat it shows. */
    private static String back(Activity task) {
        android.app.Instrumentation system = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(task);
        system.callActivityOnStop(task);
        system.callActivityOnRestart(task);
        system.callActivityOnStart(task);
        system.callActivityOnResume(task);
        return ((TextView) task.findViewById(R.id.tv_setting_repeat_type)).getText().toString();
    }

    /** The task's repeat set on the repeat page's row (every month or every year) to today (in the year's list, today's month): the hint reads the date, the task then the rule. */
    private void repeatToday(Activity task, int row, String hint, String rule) throws Exception {
        host.waitFor(() -> false, 1000); // the trace holds one change of a kind a second
        AppTabUser.clickable(task.getWindow().getDecorView(), R.id.rl_setting_repeat_type).performClick();
        Activity page = host.await(task);
        host.screenshot(page, "work-task-repeat-type"); // the header tells the repeat the task has (the second time: every year)
        String header = ((TextView) page.findViewById(R.id.tv_select_repeat_hint)).getText().toString();
        assertTrue(header, List.of("This task will not repeat", "Task will repeat every year on the dates you choose").contains(header));
        AppTabUser.clickable(page.getWindow().getDecorView(), row).performClick();
        int[] today = com.norraVik.misc.TimeUtil.toDateFields(com.norraVik.misc.TimeUtil.getElapsedSeconds());
        View days = page.getWindow().getDecorView();
        ListView months = page.findViewById(R.id.lv_select_repeat_year);
        if (months.isShown()) {
            months.setSelection(today[1]);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            days = (View) Screen.text(months, page.getString(R.string.n_month, today[1] + 1)).getParent(); // today's month's row
        }
        GridView grid = Screen.views(days, GridView.class).get(0);
        grid.performItemClick(grid.getChildAt(today[2] - 1), today[2] - 1, today[2] - 1);
        host.screenshot(page, "work-task-repeat-" + (months.isShown() ? "year" : "month"));
        assertTrue(Screen.texts(page).toString(), Screen.texts(page).contains(String.format(hint, (today[1] + 1) + "/" + today[2], today[2])));
        int type = months.isShown() ? 4 : 3;
        AppTabUser.tapMenu(page, R.id.item_first);
        OfficeApps.OfficeAppsState st = OfficeApps.of(host.server.state());
        assertTrue(host.waitFor(() -> {
            synchronized (st) {
                return st.tasks.values().iterator().next().repeatType == type;
            }
        }, 5000));
        String shown = back(task);
        assertEquals(String.format(rule, (today[1] + 1) + "/" + today[2], today[2]), shown);
    }

    private static String setting(OfficeApps.OfficeAppsState st) {
        synchronized (st) {
            return st.calendarSettings.getOrDefault(10001, "");
        }
    }

    /** Types the text on the task's title or description page and saves it. */
    private static void edit(Activity task, int field, String text) {
        AppTabUser.clickable(task.getWindow().getDecorView(), field).performClick();
        ((EditText) task.findViewById(R.id.et_task_title)).setText(text);
        AppTabUser.tapMenu(task, R.id.item_first);
    }

    private Activity open(Activity calendar, String title) {
        ListView list = calendar.findViewById(R.id.lvCalendarList);
        assertTrue(host.waitFor(() -> shown(calendar).contains(title), 5000));
        int row = list.getHeaderViewsCount() + shown(calendar).indexOf(title);
        list.performItemClick(list.getChildAt(row), row, row);
        Activity task = host.await(calendar);
        TextView shownTitle = (TextView) AppTabUser.clickable(task.getWindow().getDecorView(), R.id.tv_task_title);
        assertTrue(host.waitFor(() -> title.equals(shownTitle.getText().toString()), 5000));
        return task;
    }

    /** Deletes the task shown, with the option of a repeating task's choice list. */
    private void delete(Activity calendar, Activity task, int option) {
        AppTabUser.tapMenu(task, R.id.item_first);
        Screen.tapDialog(host, task.getString(option));
        assertTrue(host.waitFor(task::isFinishing, 5000));
        AppTabUser.returnTo(calendar);
    }

    /** Files of the device's storage picked as the task's attachments: uploaded, then added to the task on the server. */
    private void attach(Activity task, String... names) throws Exception {
        shadowOf(task).clearNextStartedActivities();
        AppTabUser.clickable(task.getWindow().getDecorView(), R.id.rl_add_annex).performClick();
        Activity picker = new AppTabUser(host).pickFiles(host.await(task), List.of(names));
        Activity again = host.await(picker); // the task's page again
        OfficeApps.OfficeAppsState st = OfficeApps.of(host.server.state());
        boolean added = host.waitFor(() -> {
            synchronized (st) {
                String held = st.tasks.values().iterator().next().attachments;
                return List.of(names).stream().allMatch(held::contains);
            }
        }, 10000);
        assertTrue(st.tasks.values().iterator().next().attachments, added);
        TextView count = again.findViewById(R.id.tv_add_annex); // the attachments row: their count and a word
        assertTrue(host.waitFor(() -> (names.length + " files").equals(count.getText().toString()), 5000));
        assertTrue(((TextView) again.findViewById(R.id.tv_task_members_size)).getText().toString().matches("\\d+ members"));
        count.requestRectangleOnScreen(new android.graphics.Rect(0, 0, count.getWidth(), count.getHeight()), true); // the page scrolled to it
        host.screenshot(again, "work-task-attach-count");
        AppTabUser.clickable(again.getWindow().getDecorView(), R.id.rl_add_annex).performClick(); // with attachments: their list
        ListView files = again.findViewById(R.id.lv_attach);
        assertTrue(host.waitFor(() -> files.isShown() && files.getChildCount() > 0, 5000));
        host.screenshot(again, "work-task-attachments");
        View row = files.getChildAt(0); // a file's name and its size ("Notes: " and the name)
        String shown = ((TextView) row.findViewById(R.id.tv_attach_name)).getText().toString();
        assertTrue(shown, List.of(names).contains(shown));
        String time = ((TextView) row.findViewById(R.id.tv_time)).getText().toString();
        assertTrue(time, time.matches("Upload at \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals(("Notes: " + shown).length() + "B", ((TextView) row.findViewById(R.id.tv_attach_size)).getText().toString());
        again.finish();
        synchronized (st) {
            assertTrue(st.tasks.values().iterator().next().attachments.contains("\"fileName\":\"agenda.txt\",\"fileSize\":17"));
            assertEquals(List.of(names), st.affixes.values().stream().map(a -> a.name).sorted().toList());
            assertEquals("Notes: agenda.txt", new String(st.affixes.values().stream().filter(a -> a.name.equals("agenda.txt")).findFirst().get().data));
        }
    }

    /** Picks the option in the list's filter; the list shows the one task, the head its count. */
    private void filter(Activity calendar, int option, String title) {
        AppTabUser.clickable(calendar.getWindow().getDecorView(), R.id.rl_filter).performClick();
        Screen.tapDialog(host, calendar.getString(option));
        String head = calendar.getString(option) + " (1)"; // the rows drawn before may already show the one task: the head tells when the filter is done
        assertTrue(host.waitFor(() -> shown(calendar).equals(List.of(title))
                && head.equals(((TextView) calendar.findViewById(R.id.tv_task_type)).getText().toString()), 5000));
    }

    @Test
    public void editTraceAndDeleteTasks() throws Exception {
        Activity main = host.loginAs("alice", "alice123");
        Activity calendar = new AppTabUser(host).tapApp(main, "Work calendar");
        create(calendar, "Plan the fair", false, 0);
        create(calendar, "Daily standup", false, R.id.rl_select_repeat_every_day);
        create(calendar, "Daily report", false, R.id.rl_select_repeat_every_day);

        OfficeApps.OfficeAppsState st = OfficeApps.of(host.server.state());
        synchronized (st) {
            WorkTasks.Task fair = st.tasks.values().iterator().next();
            fair.members = fair.members.replaceFirst(";10001", ";10001,10002"); // Bob takes part too (as the member picker sets it)
        }
        Activity task = open(calendar, "Plan the fair");
        Activity fair = task; // the detail names its creator
        assertTrue(host.waitFor(() -> Screen.shows(fair, fair.getString(R.string.creator_name, "Alice Chen")), 5000));
        // Bob has not finished it: he is reminded
        View remind = AppTabUser.clickable(task.getWindow().getDecorView(), R.id.rl_remind_members);
        assertTrue(host.waitFor(remind::isShown, 5000));
        remind.performClick();
        String reminded = task.getString(R.string.remind_success);
        assertTrue(host.waitFor(() -> reminded.equals(ShadowToast.getTextOfLatestToast()), 5000));
        // with one other member the discussion is the chat with him
        AppTabUser.clickable(task.getWindow().getDecorView(), R.id.tv_work_discuss).performClick();
        Activity chat = host.await(task);
        assertTrue(host.waitFor(() -> Screen.shows(chat, "Lunch on Friday?"), 5000));
        chat.finish();
        AppTabUser.returnTo(task);
        java.text.SimpleDateFormat clock = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm"); // the device clock, to the minute
        String before = clock.format(new java.util.Date());
        edit(task, R.id.tv_task_title, "Plan the autumn fair");
        assertTrue(host.waitFor(() -> held().get(0).startsWith("Plan the autumn fair "), 5000));
        AppTabUser.clickable(task.getWindow().getDecorView(), R.id.rl_task_record).performClick();
        Activity recordsPage = host.await(task);
        ListView records = recordsPage.findViewById(R.id.lv_work_task_record);
        assertTrue(host.waitFor(() -> records.getChildCount() > 1, 5000));
        TextView last = records.getChildAt(0).findViewById(R.id.tv_edit_content);
        assertEquals("Modify title to \"Plan the autumn fair\"", last.getText().toString());
        String when = ((TextView) records.getChildAt(0).findViewById(R.id.tv_time)).getText().toString(); // the time of the edit
        assertTrue(when + " not " + before, List.of(before, clock.format(new java.util.Date())).contains(when));
        assertTrue(host.waitFor(() -> "Alice Chen".contentEquals(((TextView) records.getChildAt(0).findViewById(R.id.tv_name)).getText()), 5000)); // who edited it
        assertEquals(task.getString(R.string.modify_work_remind_members) + " ", ((TextView) records.getChildAt(1).findViewById(R.id.tv_edit_content)).getText().toString()); // the reminder before it
        host.screenshot(recordsPage, "work-task-records-reminded");
        attach(task, "agenda.txt", "minutes.txt");
        repeatToday(task, R.id.rl_select_repeat_every_year, "Task will repeat every year on %s.", "Every year %s");
        host.waitFor(() -> false, 1000);
        endIn(task, 1);
        repeatToday(task, R.id.rl_select_repeat_every_month, "Task will repeat every month on day %2$s.", "Every month %2$s");
        // the trace: each change of dates or repeat as the start date, "onwards" or "to" the end date, then the rule with its date
        AppTabUser.clickable(task.getWindow().getDecorView(), R.id.rl_task_record).performClick();
        Activity trace = host.await(task);
        ListView changes = trace.findViewById(R.id.lv_work_task_record);
        assertTrue(host.waitFor(() -> changes.getChildCount() > 3, 5000));
        host.screenshot(trace, "work-task-records");
        List<String> rules = List.of(" to \\d{4}-\\d\\d-\\d\\d，Every month \\d+", " to \\d{4}-\\d\\d-\\d\\d，Every year \\d+/\\d+", " onwards，Every year \\d+/\\d+");
        for (int i = 0; i < 3; i++) {
            String shown = ((TextView) changes.getChildAt(i).findViewById(R.id.tv_edit_content)).getText().toString();
            assertTrue(shown, shown.matches("Changed the schedule to \"\\d{4}-\\d\\d-\\d\\d" + rules.get(i) + ".\""));
        }
        String attached = ((TextView) changes.getChildAt(3).findViewById(R.id.tv_edit_content)).getText().toString();
        assertTrue(attached, attached.matches("Uploaded attachments \"(agenda|minutes)\\.txt, (agenda|minutes)\\.txt\"") && attached.contains("agenda")); // both names
        task.finish();
        AppTabUser.returnTo(calendar);

        // with three members the discussion is a new discussion group of them, named after the task
        synchronized (st) {
            WorkTasks.Task standup = st.tasks.values().stream().filter(t -> t.title.equals("Daily standup")).findFirst().get();
            standup.members = standup.members.replaceFirst(";10001", ";10001,10002,10003");
        }
        task = open(calendar, "Daily standup");
        shadowOf(task).clearNextStartedActivities(); // pages asked for before are passed over
        GridView members = task.findViewById(R.id.gv_task_members);
        assertTrue(host.waitFor(() -> members.getAdapter().getCount() == 3 + 2, 5000)); // the three, then add and remove
        AppTabUser.clickable(task.getWindow().getDecorView(), R.id.tv_work_discuss).performClick();
        Activity group = host.await(task);
        String topic = task.getString(R.string.work_task_dis_group_title, "Daily standup");
        // the chat's title shows the group's name, shortened
        assertTrue(host.waitFor(() -> Screen.texts(group).stream()
                .anyMatch(t -> t.length() > 9 && t.endsWith("...") && topic.startsWith(t.substring(0, t.length() - 3))), 5000));
        Groups.DisGroup held = Groups.of(host.server.state()).disGroups.values().iterator().next();
        assertEquals(topic + " " + List.of(10001, 10002, 10003), held.title + " " + held.members);
        group.finish();
        AppTabUser.returnTo(task);

        // every day from today: the first day only, then the whole series
        delete(calendar, task, R.string.delete_only_today_task);
        delete(calendar, open(calendar, "Daily report"), R.string.delete_all_repeat_type_task);
        assertTrue(host.waitFor(() -> shown(calendar).equals(List.of("Plan the autumn fair")), 5000));
        assertEquals(List.of("Plan the autumn fair [10001, 10002] done 0", "Daily standup [10001, 10002, 10003] done 0"), held());

        // the task is gone from the server meanwhile: a file removed, then one added, are refused and the task keeps its two
        synchronized (st) {
            st.tasks.values().stream().filter(t -> t.title.equals("Plan the autumn fair")).forEach(t -> t.desc = "Book the hall");
        }
        Activity gone = open(calendar, "Plan the autumn fair");
        assertTrue(host.waitFor(() -> Screen.shows(gone, "Book the hall"), 5000)); // the detail is in (its refusal would close the page)
        synchronized (st) {
            st.tasks.values().removeIf(t -> t.title.equals("Plan the autumn fair"));
        }
        AppTabUser.clickable(gone.getWindow().getDecorView(), R.id.rl_add_annex).performClick();
        ListView files = gone.findViewById(R.id.lv_attach);
        assertTrue(host.waitFor(() -> files.isShown() && files.getChildCount() == 2, 5000));
        ShadowToast.reset();
        files.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        Screen.tapDialog(host, gone.getString(R.string.delete));
        String refused = gone.getString(R.string.work_is_not_exist);
        assertTrue(host.waitFor(() -> ShadowToast.showedToast(refused), 5000));
        TextView kept = gone.findViewById(R.id.tv_add_annex); // the count on the info page under the list
        assertTrue(kept.getText().toString(), host.waitFor(() -> "2 files".equals(kept.getText().toString()), 5000));
        AppTabUser.tapMenu(gone, R.id.item_first); // on the list: add files
        host.await(new AppTabUser(host).pickFiles(host.await(gone), List.of("budget.txt")));
        assertTrue(host.waitFor(() -> { synchronized (st) { return st.affixes.values().stream().anyMatch(a -> a.name.equals("budget.txt")); } }, 10000));
        host.waitFor(() -> false, 2000); // the refusal of the file added
        gone.finish();
        AppTabUser.returnTo(calendar);
        TextView reopened = open(calendar, "Plan the autumn fair").findViewById(R.id.tv_add_annex); // the task as the app holds it
        assertTrue(reopened.getText().toString(), host.waitFor(() -> "2 files".equals(reopened.getText().toString()), 5000));
    }

    /** A finger on the first task's row drags the calendar's list up (dy below 0) or down. */
    private void drag(Activity calendar, int dy) {
        View layout = calendar.findViewById(R.id.clLayout);
        ListView list = calendar.findViewById(R.id.lvCalendarList);
        View row = list.getChildAt(list.getHeaderViewsCount());
        int[] at = new int[2], from = new int[2];
        row.getLocationOnScreen(at);
        layout.getLocationOnScreen(from);
        float x = layout.getWidth() / 2f, y = at[1] - from[1] + row.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 16, android.view.MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** The calendar shows the month; its list of tasks dragged up shows the week, dragged down the month again, twice. */
    @Test
    public void monthAndWeekViews() throws Exception {
        Activity calendar = new AppTabUser(host).tapApp(host.loginAs("alice", "alice123"), "Work calendar");
        create(calendar, "Quarterly review", false, 0);
        create(calendar, "Visit the supplier", false, 0);
        assertTrue(host.waitFor(() -> shown(calendar).size() == 2, 5000));
        View month = calendar.findViewById(R.id.mcvCalendar), week = calendar.findViewById(R.id.wcvCalendar);
        for (int i = 1; i <= 2; i++) {
            assertTrue(host.waitFor(() -> month.isShown() && !week.isShown(), 5000));
            drag(calendar, -400);
            assertTrue(host.waitFor(() -> week.isShown() && !month.isShown(), 5000));
            host.screenshot(calendar, "work-calendar-week-" + i);
            drag(calendar, 400);
            assertTrue(host.waitFor(() -> month.isShown() && !week.isShown(), 5000));
            host.screenshot(calendar, "work-calendar-month-" + i);
        }
    }

    /** Picks the end date a number of years on from the one shown. */
    private static void endIn(Activity task, int years) {
        AppTabUser.clickable(task.getWindow().getDecorView(), R.id.rl_end_date).performClick();
        View picker = AppTabUser.popup();
        WheelView year = picker.findViewById(R.id.wv_year);
        year.setCurrentItem(year.getCurrentItem() + years);
        AppTabUser.clickable(picker, R.id.tv_save).performClick();
    }

    /** A new task with a description, marked important, ending a year on (an end before its start refused first), with two colleagues picked. */
    @Test
    public void createTaskWithDetails() throws Exception {
        Activity calendar = new AppTabUser(host).tapApp(host.loginAs("alice", "alice123"), "Work calendar");
        AppTabUser.tapMenu(calendar, R.id.item_first);
        Activity task = host.await(calendar);
        edit(task, R.id.tv_task_title, "Trade fair");
        edit(task, R.id.tv_task_content, "Bring the samples and the price list");
        AppTabUser.clickable(task.getWindow().getDecorView(), R.id.rl_priority).performClick();
        host.waitFor(() -> Screen.dialog() != null, 3000);
        Screen.views(Screen.dialog(), android.support.v7.widget.RecyclerView.class).get(0).scrollToPosition(1); // below normal
        Screen.tapDialog(host, task.getString(R.string.important));
        endIn(task, -1);
        assertEquals(task.getString(R.string.end_time_lower_than_start_time), ShadowToast.getTextOfLatestToast());
        endIn(task, 1);
        // Bob and Carol added from the member picker (the Add cell after herself)
        GridView members = task.findViewById(R.id.gv_task_members);
        members.performItemClick(members.getChildAt(1), 1, 1);
        Activity pick = host.await(task);
        Screen.tap(host, pick, "Engineering");
        Screen.tap(host, pick, "Bob Li");
        Screen.tap(host, pick, "Carol Wu");
        pick.findViewById(R.id.confirm_btn).performClick();
        assertTrue(host.waitFor(() -> members.getAdapter().getCount() == 3 + 2, 5000));
        host.screenshot(task, "work-task-new");
        AppTabUser.tapMenu(task, R.id.item_first);
        assertTrue(host.waitFor(() -> held().size() == 1, 5000));
        OfficeApps.OfficeAppsState st = OfficeApps.of(host.server.state());
        synchronized (st) {
            WorkTasks.Task t = st.tasks.values().iterator().next();
            assertEquals("Trade fair: Bring the samples and the price list, 1 [10001, 10002, 10003]", t.title + ": " + t.desc + ", " + t.order + " " + new java.util.TreeSet<>(t.memberIds()));
            assertTrue(t.end - t.start > 360 * 86400);
        }
    }

    @Test
    public void createListAndFinishTasks() throws Exception {
        host.server.state().user(10002).dept = 2002; // Bob works in Alice's department (Sales)
        Activity main = host.loginAs("alice", "alice123");
        Activity calendar = new AppTabUser(host).tapApp(main, "Work calendar");

        create(calendar, "Quarterly review", true, 0);
        create(calendar, "Visit the supplier", false, 0);
        assertEquals(List.of("Quarterly review [10001] done 0", "Visit the supplier [10001] done 0"), held());
        assertTrue(host.waitFor(() -> shown(calendar).size() == 2, 5000));
        assertEquals(List.of("Quarterly review", "Visit the supplier"), shown(calendar).stream().sorted().toList());

        Activity task = open(calendar, "Visit the supplier");
        AppTabUser.clickable(task.getWindow().getDecorView(), R.id.tv_work_modify).performClick();
        assertTrue(host.waitFor(() -> held().contains("Visit the supplier [10001] done 1"), 5000));
        task.finish();
        AppTabUser.returnTo(calendar);
        host.waitFor(() -> false, 1000);
        host.screenshot(calendar, "work-calendar");
        // the day's list lies below the month grid, not over it
        int[] list = new int[2], month = new int[2];
        calendar.findViewById(R.id.lvCalendarList).getLocationOnScreen(list);
        calendar.findViewById(R.id.mcvCalendar).getLocationOnScreen(month);
        assertTrue(list[1] >= month[1] + calendar.findViewById(R.id.mcvCalendar).getHeight());
        assertEquals("Quarterly review [10001] done 0", held().get(0));
        // the day's list filtered: the completed task, then the unfinished one
        filter(calendar, R.string.task_completed, "Visit the supplier");
        filter(calendar, R.string.task_unfinished, "Quarterly review");

        // the settings (from the admin's menu): the daily plan reminder on, reminders of my tasks off
        shadowOf(calendar).clearNextStartedActivities(); // pages asked for before are passed over
        AppTabUser.tapMenu(calendar, R.id.item_second);
        AppTabUser.tapText(AppTabUser.popup(), calendar.getString(R.string.settings));
        Activity settings = host.await(calendar);
        OfficeApps.OfficeAppsState st = OfficeApps.of(host.server.state());
        // the settings have come when the reminders of my tasks show on (the server's first answer)
        assertTrue(host.waitFor(() -> ((BaseImageCheckBox) settings.findViewById(R.id.cb_remind_me)).isChecked(), 5000));
        settings.findViewById(R.id.rl_plan_remind).performClick();
        assertTrue(host.waitFor(() -> setting(st).contains("\"plan_remind\":1"), 5000));
        host.screenshot(settings, "work-calendar-settings");
        settings.findViewById(R.id.rl_remind_me).performClick();
        assertTrue(host.waitFor(() -> setting(st).contains("\"remind_me\":0"), 5000));
        settings.finish();
        AppTabUser.returnTo(calendar);

        // a subordinate's calendar: the department group, then the member (Alice herself is not listed)
        AppTabUser.tapMenu(calendar, R.id.item_second);
        AppTabUser.tapText(AppTabUser.popup(), calendar.getString(R.string.read_subordinates_work));
        Activity groups = host.await(calendar);
        ListView rows = groups.findViewById(R.id.lv_preread_conpany_staff_work);
        assertTrue(host.waitFor(() -> rows.getChildCount() == 1, 5000));
        assertEquals("Sales", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Activity members = host.await(groups);
        ListView staff = members.findViewById(R.id.lv_preread_conpany_staff_work);
        assertTrue(host.waitFor(() -> staff.getChildCount() == 1, 5000));
        staff.performItemClick(staff.getChildAt(0), 0, 0);
        Activity bobs = host.await(members);
        assertTrue(host.waitFor(() -> ((TextView) bobs.findViewById(R.id.tv_task_type)).getText().toString().endsWith("(0)"), 5000));
        // the title is shortened to 16 characters
        assertTrue(((android.support.v7.widget.Toolbar) bobs.findViewById(R.id.toolbar)).getTitle().toString().startsWith("Bob Li's calend"));
    }

    /** Bob's weekly task marked finished moves from the unfinished to the finished list of the day. */
    @Test
    public void finishWeeklyTask() throws Exception {
        Activity calendar = new AppTabUser(host).tapApp(host.loginAs("bob", "bob123"), "Work calendar");
        create(calendar, "Weekly stock count", false, R.id.rl_select_repeat_every_week);
        Activity task = open(calendar, "Weekly stock count");
        AppTabUser.clickable(task.getWindow().getDecorView(), R.id.tv_work_modify).performClick();
        OfficeApps.OfficeAppsState st = OfficeApps.of(host.server.state());
        assertTrue(host.waitFor(() -> {
            synchronized (st) {
                return st.tasks.values().iterator().next().done.getOrDefault(10002, List.of()).size() == 1;
            }
        }, 5000));
        task.finish();
        AppTabUser.returnTo(calendar);
        filter(calendar, R.string.task_completed, "Weekly stock count");
    }
}
