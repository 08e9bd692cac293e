package com.norraVik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norraVik.AppHost;
import com.norraVik.AppTabUser;
import com.norraVik.widget.CCWebView;
import com.norraVik.widget.DateTimePicker.WheelView;
import com.zallarix.iminc.R;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The App tab: the enterprise's apps from the server, each with the count of office-assistant
 * requests waiting for the user (seed: bob's leave request, carol's purchase, both for alice);
 * the office assistant's cards of those requests.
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
        // the App tab lays out its board once, when first opened: open it once the board's images came
        com.norraVik.objmgr.list.AppViewDataManager apps = ((com.norraVik.activity.BaseActivity) main).getMainApp().getMemberMgr();
        assertTrue(host.waitFor(() -> apps.getBoardImageCount() == 2, 10000));
        ExpandableListView list = new AppTabUser(host).openAppTab(main, "Leave");
        assertTrue(host.waitFor(() -> "1".equals(rows(list).get("Leave")) && "1".equals(rows(list).get("Approval")), 5000));
        host.screenshot(main, "app-centre");
        Map<String, String> rows = rows(list);
        assertEquals("", rows.get("Work reminders"));
        assertEquals("", rows.get("Announcement"));
        assertTrue(rows.keySet().containsAll(java.util.List.of("Attendance", "Memorandum", "Work calendar", "Approval")));
        // the enterprise's board: its two images, turned on by themselves
        android.support.v4.view.ViewPager board = main.findViewById(R.id.vp_app_board);
        assertTrue(host.waitFor(() -> board.isShown() && board.getAdapter().getCount() == 2, 5000));
        int first = board.getCurrentItem();
        assertTrue(host.waitFor(() -> board.getCurrentItem() != first, 10000));
        // each page shows its board's picture as the server serves it (a colour of its own per board)
        java.util.Set<String> served = new java.util.HashSet<>();
        for (String image : List.of("board1.png", "board2.png")) {
            served.add(looks(BitmapFactory.decodeStream(new URL(host.server.httpBase() + "/oa/icon/" + image).openStream())));
        }
        assertEquals(2, served.size());
        assertTrue(host.waitFor(() -> served.equals(new java.util.HashSet<>(Screen.views(board, ImageView.class).stream()
                .map(v -> v.getDrawable() instanceof BitmapDrawable ? looks(((BitmapDrawable) v.getDrawable()).getBitmap()) : "")
                .toList())), 10000));
    }

    /** A picture's size and the colour of its first pixel. */
    private static String looks(Bitmap picture) {
        return picture.getWidth() + "x" + picture.getHeight() + " #" + Integer.toHexString(picture.getPixel(0, 0));
    }

    /** The recent-list row whose unread badge shows the count, or null. */
    private static View rowWithUnread(Activity main, String count) {
        for (View row : Screen.views(main.findViewById(R.id.rec_pull_list), View.class)) {
            TextView unread = row.getId() == R.id.rec_show ? row.findViewById(R.id.not_read_num) : null;
            if (unread != null && unread.isShown() && count.equals(unread.getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /** The address the browser screen loaded, once it has loaded one. */
    private String loadedUrl(Activity browser) {
        WebView web = (WebView) ((CCWebView) browser.findViewById(R.id.webbroswer)).getWebView().getView();
        assertTrue(host.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null, 10000));
        return shadowOf(web).getLastLoadedUrl();
    }

    /**
     * The office assistant's two cards (seed: bob's leave, carol's purchase) come into its chat;
     * a tap on a card opens the request in its app's page, signed in.
     */
    @Test
    public void officeCardsOpenTheirRequests() throws Exception {
        Activity main = host.loginAs("alice", "alice123");
        assertTrue(host.waitFor(() -> rowWithUnread(main, "2") != null, 10000));
        // the row is named, and shows the newest card, once the special-accounts group and its status came
        assertTrue(host.waitFor(() -> {
            View row = rowWithUnread(main, "2");
            return row != null && "Office assistant".equals(((TextView) row.findViewById(R.id.name)).getText().toString())
                    && ((TextView) row.findViewById(R.id.last_chat)).getText().toString().endsWith("Carol Wu: Purchase approval");
        }, 10000));
        rowWithUnread(main, "2").performClick();
        Activity chat = host.await(main);
        String leave = "Bob Li asks for 3 days of leave from Monday", purchase = "Carol Wu asks to buy two monitors";
        assertTrue(host.waitFor(() -> Screen.shows(chat, leave) && Screen.shows(chat, purchase), 10000));
        host.screenshot(chat, "office-cards");

        Screen.click(chat, leave);
        Activity page = host.await(chat);
        String url = loadedUrl(page);
        assertTrue(url, url.contains("/oa/page/leave?uid=10001&") && url.endsWith("&request=501"));
        String html = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html, html.contains(leave) && html.contains("Waiting"));
        page.finish();

        Screen.click(chat, purchase);
        String other = loadedUrl(host.await(chat));
        assertTrue(other, other.contains("/oa/page/approval?uid=10001&") && other.endsWith("&request=502"));
    }

    /** The requests' states the server holds: 0 waiting, 1 approved, 2 rejected. */
    private List<Integer> decided() {
        imserver.OfficeApps.OfficeAppsState st = imserver.OfficeApps.of(host.server.state());
        synchronized (st) {
            return st.requests.values().stream().map(r -> r.state).sorted().toList();
        }
    }

    /** The card's button with the word: the first card's or the last's. */
    private static TextView button(Activity chat, String word, boolean last) {
        List<TextView> found = Screen.views(chat.getWindow().getDecorView(), TextView.class).stream()
                .filter(t -> t.getText().toString().equals(word)).toList();
        return found.get(last ? found.size() - 1 : 0);
    }

    /**
     * Alice approves one request with its card's button and rejects the other; the server holds both answers,
     * and each card then shows only the button used, disabled.
     */
    @Test
    public void approveAndRejectOnCards() throws Exception {
        Activity main = host.loginAs("alice", "alice123");
        assertTrue(host.waitFor(() -> rowWithUnread(main, "2") != null, 10000));
        rowWithUnread(main, "2").performClick();
        Activity chat = host.await(main);
        assertTrue(host.waitFor(() -> Screen.shows(chat, "Approve"), 10000));
        button(chat, "Approve", false).performClick();
        assertTrue(host.waitFor(() -> decided().equals(List.of(0, 1)), 5000));
        button(chat, "Reject", true).performClick();
        assertTrue(host.waitFor(() -> decided().equals(List.of(1, 2)), 5000));
        // the cards are read again (0x72a sub 5): the used button is disabled, the other removed; so too in the chat opened again
        List<String> after = List.of("Approve (off)", "Reject (off)");
        assertTrue(String.valueOf(buttons(chat)), host.waitFor(() -> buttons(chat).equals(after), 5000));
        chat.finish();
        Screen.click(main.findViewById(R.id.rec_pull_list), "Office assistant");
        Activity again = host.await(main);
        assertTrue(String.valueOf(buttons(again)), host.waitFor(() -> buttons(again).equals(after), 10000));
    }

    /** The cards' shown buttons in order, each word with " (off)" when disabled. */
    private static List<String> buttons(Activity chat) {
        return Screen.views(chat.getWindow().getDecorView(), TextView.class).stream()
                .filter(t -> List.of("Approve", "Reject").contains(t.getText().toString()))
                .map(t -> t.getText() + (t.isEnabled() ? "" : " (off)")).toList();
    }

    /** Taps the chat's card that shows the text, once the chat, scrolled along, shows it. */
    private void tapCard(Activity chat, String text) {
        ListView list = Screen.views(chat.getWindow().getDecorView(), ListView.class).get(0);
        for (int i = 0; i < 40 && !host.waitFor(() -> Screen.shows(chat, text), 250); i++) {
            list.setSelection(i % Math.max(1, list.getCount()));
        }
        Screen.click(chat, text);
    }

    /** The shown text of the view with the id on the screen, once it is there. */
    private String shownText(Activity screen, int id) {
        assertTrue(host.waitFor(() -> screen.findViewById(id) != null && !((TextView) screen.findViewById(id)).getText().toString().isEmpty(), 10000));
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * With the office assistant's chat open, Bob adds Alice to a task and her two reminders go out
     * (the clock reaches their time as the server sees it): the office assistant's cards of each open the reminder and the task. A
     * reminder deleted since is not opened: its card says so. The task Bob then deletes leaves the
     * chat, also when it is opened again.
     */
    @Test
    public void officeCardsOpenRemindersAndTasks() throws Exception {
        Activity main = host.loginAs("alice", "alice123");
        Activity reminders = new AppTabUser(host).tapApp(main, "Work reminders");
        for (String text : List.of("Call the bank", "Water the plants")) {
            AppTabUser.tapMenu(reminders, R.id.item_first);
            Activity detail = host.await(reminders);
            ((EditText) detail.findViewById(R.id.remind_edittext)).setText(text);
            detail.findViewById(R.id.enable_time).performClick();
            WheelView year = AppTabUser.popup().findViewById(R.id.wv_year);
            year.setCurrentItem(year.getCurrentItem() + 1);
            AppTabUser.clickable(AppTabUser.popup(), R.id.tv_save).performClick();
            AppTabUser.tapMenu(detail, R.id.item_first);
            assertTrue(host.waitFor(detail::isFinishing, 5000));
        }
        reminders.finish();
        main.findViewById(R.id.rlRecently).performClick();
        assertTrue(host.waitFor(() -> Screen.text(main.findViewById(R.id.rec_pull_list), "Office assistant") != null, 10000));
        Screen.click(main.findViewById(R.id.rec_pull_list), "Office assistant");
        Activity chat = host.await(main);
        assertTrue(host.waitFor(() -> Screen.shows(chat, "Carol Wu asks to buy two monitors"), 10000));

        int day = imserver.State.now();
        int fair;
        try (imserver.Peer bob = imserver.Peer.login(host.server, "bob", "bob123")) {
            fair = bob.createTask(1001, "Plan the fair", "Book the hall", ";10002,10001", day, day + 3600);
        }
        imserver.OfficeApps.OfficeAppsState st = imserver.OfficeApps.of(host.server.state());
        synchronized (st) {
            assertEquals(2, st.reminders.size());
            st.reminders.values().forEach(r -> r.time = imserver.State.now());
        }
        tapCard(chat, "Plan the fair");
        assertTrue(Screen.texts(chat).toString().contains("Bob Li added you to a task"));
        Activity task = host.await(chat);
        TextView title = (TextView) AppTabUser.clickable(task.getWindow().getDecorView(), R.id.tv_task_title);
        assertTrue(host.waitFor(() -> "Plan the fair".equals(title.getText().toString()), 10000));
        task.finish();

        tapCard(chat, "Water the plants");
        host.screenshot(chat, "office-cards-remind-task");
        Activity reminder = host.await(chat);
        assertEquals("Water the plants", shownText(reminder, R.id.remind_edittext));
        reminder.findViewById(R.id.btn_delete).performClick();
        AppTabUser.clickable(AppTabUser.popup(), R.id.btn_yes).performClick();
        assertTrue(host.waitFor(() -> st.reminders.size() == 1 && reminder.isFinishing(), 5000));
        tapCard(chat, "Water the plants");
        assertEquals(chat.getString(R.string.the_timer_has_deleted), ShadowToast.getTextOfLatestToast());
        tapCard(chat, "Call the bank");
        assertEquals("Call the bank", shownText(host.await(chat), R.id.remind_edittext));

        // Bob deletes the task: its card leaves the chat, also when the chat is opened again
        try (imserver.Peer bob = imserver.Peer.login(host.server, "bob", "bob123")) {
            assertEquals(0, bob.deleteTask(1001, 10002, fair));
        }
        assertTrue(host.waitFor(() -> !cards(chat).contains("Plan the fair"), 5000));
        chat.finish();
        Screen.click(main.findViewById(R.id.rec_pull_list), "Office assistant");
        Activity again = host.await(main);
        assertTrue(host.waitFor(() -> cards(again).contains("Call the bank"), 10000));
        Set<String> shown = cards(again);
        assertTrue(shown.toString(), !shown.contains("Plan the fair"));
    }

    /** The texts of every card of the chat, its list scrolled along. */
    private static Set<String> cards(Activity chat) {
        ListView list = Screen.views(chat.getWindow().getDecorView(), ListView.class).get(0);
        Set<String> texts = new HashSet<>();
        for (int i = 0; i < list.getCount(); i++) {
            list.setSelection(i);
            shadowOf(Looper.getMainLooper()).idle();
            texts.addAll(Screen.texts(chat));
        }
        return texts;
    }
}
