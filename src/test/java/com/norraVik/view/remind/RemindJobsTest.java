package com.norraVik.view.remind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.norraVik.AppHost;
import com.norraVik.AppTabUser;
import com.norraVik.view.Screen;
import com.norraVik.widget.DateTimePicker.WheelView;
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

/** Reminders, from the App tab: create (one time picked in the past first), list, delete, edit, clear finished. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemindJobsTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Writes a reminder on a new detail page: text, time a year on, optionally a repeat row and friends reminded too; then Done. */
    private void create(Activity main, String text, int repeatRow, boolean pastFirst, String... friends) throws Exception {
        AppTabUser.tapMenu(main, R.id.item_first);
        Activity detail = host.await(main);
        ((EditText) detail.findViewById(R.id.remind_edittext)).setText(text);
        detail.findViewById(R.id.enable_time).performClick();
        View picker = AppTabUser.popup();
        WheelView year = picker.findViewById(R.id.wv_year);
        if (pastFirst) {
            year.setCurrentItem(year.getCurrentItem() - 1);
            AppTabUser.clickable(picker, R.id.tv_save).performClick();
            assertEquals(detail.getString(R.string.date_pick_of_less_time), ShadowToast.getTextOfLatestToast());
            year.setCurrentItem(year.getCurrentItem() + 1);
        }
        year.setCurrentItem(year.getCurrentItem() + 1);
        AppTabUser.clickable(picker, R.id.tv_save).performClick();
        if (repeatRow >= 0) {
            detail.findViewById(R.id.repeat).performClick();
            ListView rows = AppTabUser.popup().findViewById(R.id.remind_repeat_list);
            rows.performItemClick(null, repeatRow, repeatRow);
        }
        if (friends.length > 0) {
            detail = remindToo(detail, friends);
        }
        AppTabUser.tapMenu(detail, R.id.item_first);
        String added = detail.getString(R.string.remind_opt_add_success);
        assertTrue(host.waitFor(() -> added.equals(ShadowToast.getTextOfLatestToast()), 5000));
        host.waitFor(detail::isFinishing, 2000);
    }

    /** Picks friends in the member picker from the Add cell after oneself; Done opens the reminder's page again. */
    private Activity remindToo(Activity detail, String... friends) throws Exception {
        GridView members = detail.findViewById(R.id.remindMemberGv);
        members.performItemClick(members.getChildAt(1), 1, 1);
        Activity pick = host.await(detail);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(detail); // the page keeps its draft as it goes under
        Screen.tap(host, pick, "Friend");
        Screen.tap(host, pick, "My friends");
        for (String friend : friends) {
            Screen.tap(host, pick, friend);
        }
        pick.findViewById(R.id.confirm_btn).performClick();
        Activity again = host.await(pick);
        GridView shown = again.findViewById(R.id.remindMemberGv);
        assertTrue(host.waitFor(() -> Screen.texts(shown).containsAll(List.of(friends)), 5000));
        host.screenshot(again, "remind-members");
        assertTrue(Screen.text(shown, friends[0]).getHeight() > 0); // each cell: head, name below it
        return again;
    }

    /** The list of the tab shown (both tabs' lists have one id). */
    private static ListView shownList(Activity screen) {
        android.support.v4.view.ViewPager pager = screen.findViewById(R.id.vpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i).findViewById(R.id.finished_pull_list);
            }
        }
        throw new AssertionError("no page shown");
    }

    private static List<String> shown(Activity screen) {
        ListView list = shownList(screen);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.content)).getText().toString());
        }
        return texts;
    }

    private List<String> held() {
        OfficeApps.OfficeAppsState st = OfficeApps.of(host.server.state());
        List<String> texts = new ArrayList<>();
        synchronized (st) {
            for (OfficeApps.Reminder r : st.reminders.values()) {
                texts.add(r.label + "/" + r.mode);
            }
        }
        return texts;
    }

    @Test
    public void createListAndDeleteReminders() throws Exception {
        Activity main = host.loginAs("alice", "alice123");
        Activity reminders = new AppTabUser(host).tapApp(main, "Work reminders");
        host.waitFor(() -> false, 1000);

        create(reminders, "Call the bank", -1, true);
        create(reminders, "Send the weekly report", 1, false, "Bob Li", "Dave Zhou");
        host.waitFor(() -> shown(reminders).size() == 2, 3000);
        host.screenshot(reminders, "remind-list");
        assertEquals(List.of("Call the bank", "Send the weekly report"), shown(reminders));
        assertEquals(List.of("Call the bank/1", "Send the weekly report/2"), held());
        OfficeApps.OfficeAppsState st = OfficeApps.of(host.server.state());
        synchronized (st) {
            assertEquals("[[], [10002, 10004]]", st.reminders.values().stream()
                    .map(r -> r.targets.stream().map(t -> t.id).sorted().toList()).toList().toString());
        }

        ListView list = shownList(reminders);
        int row = shown(reminders).indexOf("Call the bank");
        list.performItemClick(list.getChildAt(row), row, row);
        Activity detail = host.await(reminders);
        detail.findViewById(R.id.btn_delete).performClick();
        AppTabUser.clickable(AppTabUser.popup(), R.id.btn_yes).performClick();
        assertTrue(host.waitFor(() -> held().size() == 1, 5000));
        host.waitFor(() -> shown(reminders).size() == 1, 3000);
        assertEquals(List.of("Send the weekly report"), shown(reminders));
        assertEquals(List.of("Send the weekly report/2"), held());
    }

    /**
     * Three reminders set (never, daily, never); once their time comes the server delivers them:
     * the one-time ones move to the finished tab, the daily one stays pending for the next day.
     * A finished one edited to a later time is pending again; the finished ones are cleared.
     */
    @Test
    public void dueRemindersAreDelivered() throws Exception {
        Activity main = host.loginAs("alice", "alice123");
        Activity reminders = new AppTabUser(host).tapApp(main, "Work reminders");
        host.waitFor(() -> false, 1000);
        create(reminders, "Pay the rent", -1, false);
        create(reminders, "Stand-up", 1, false);
        create(reminders, "Water the plants", -1, false);
        assertTrue(host.waitFor(() -> shown(reminders).size() == 3, 3000));

        // the clock reaches the reminders' time (set a year on), as the server sees it
        OfficeApps.OfficeAppsState st = OfficeApps.of(host.server.state());
        int now = imserver.State.now();
        synchronized (st) {
            for (OfficeApps.Reminder r : st.reminders.values()) {
                assertTrue(r.time > now + 300 * 86400);
                r.time = now;
            }
        }
        assertTrue(host.waitFor(() -> shown(reminders).equals(List.of("Stand-up")), 5000));
        synchronized (st) {
            for (OfficeApps.Reminder r : st.reminders.values()) {
                assertEquals(r.label, r.mode == 1, r.done);
                assertEquals(r.label, r.mode == 1 ? now : now + 86400, r.time);
            }
        }
        reminders.findViewById(R.id.finished).performClick();
        host.waitFor(() -> false, 500);
        host.screenshot(reminders, "remind-delivered"); // drawing runs the pager's scroll to the tab
        assertEquals(List.of("Pay the rent", "Water the plants"), shown(reminders));

        // a finished one edited to a later time is pending again
        ListView list = shownList(reminders);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity detail = host.await(reminders);
        ((EditText) detail.findViewById(R.id.remind_edittext)).setText("Pay the rent and the bills");
        detail.findViewById(R.id.time).performClick();
        View picker = AppTabUser.popup();
        WheelView year = picker.findViewById(R.id.wv_year);
        year.setCurrentItem(year.getCurrentItem() + 1);
        AppTabUser.clickable(picker, R.id.tv_save).performClick();
        AppTabUser.tapMenu(detail, R.id.item_first);
        assertTrue(host.waitFor(() -> held().contains("Pay the rent and the bills/1"), 5000));
        assertTrue(host.waitFor(() -> shown(reminders).equals(List.of("Water the plants")), 5000));
        synchronized (st) {
            assertEquals(List.of(false, false, true), st.reminders.values().stream().map(r -> r.done).toList());
        }

        // the finished ones cleared
        AppTabUser.tapMenu(reminders, R.id.item_first);
        AppTabUser.tapText(AppTabUser.popup(), reminders.getString(R.string.remind_menu_remove_all));
        assertTrue(host.waitFor(() -> held().equals(List.of("Pay the rent and the bills/1", "Stand-up/2")), 5000));
        assertTrue(host.waitFor(() -> shown(reminders).isEmpty(), 3000));
    }

    /** Alice's reminder for Bob goes out while he is away: logged in afterwards, he has it from the office assistant. */
    @Test
    public void reminderReachesTheColleagueItReminds() throws Exception {
        Activity main = host.loginAs("alice", "alice123");
        Activity reminders = new AppTabUser(host).tapApp(main, "Work reminders");
        host.waitFor(() -> false, 1000);
        create(reminders, "Send the weekly report", -1, false, "Bob Li");
        OfficeApps.OfficeAppsState st = OfficeApps.of(host.server.state());
        synchronized (st) {
            st.reminders.values().forEach(r -> r.time = imserver.State.now());
        }
        assertTrue(host.waitFor(() -> {
            synchronized (st) {
                return st.reminders.values().iterator().next().done; // gone out
            }
        }, 5000));
        reminders.finish();
        org.robolectric.Shadows.shadowOf(main).clearNextStartedActivities(); // pages asked for before are passed over
        com.norraVik.widget.bar.FootBar.signOut(host, main);
        Activity bobs = host.loginAs("bob", "bob123");
        assertTrue(host.waitFor(() -> Screen.shows(bobs, "Office assistant"), 10000));
        Screen.click(bobs, "Office assistant");
        Activity chat = host.await(bobs);
        assertTrue(host.waitFor(() -> Screen.texts(chat).toString().contains("Alice Chen reminds you")
                && Screen.shows(chat, "Send the weekly report"), 10000));
        host.screenshot(chat, "remind-colleague");
    }
}
