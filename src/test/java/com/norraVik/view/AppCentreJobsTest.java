package com.norraVik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.norraVik.AppHost;
import com.norraVik.AppTabUser;
import com.norraVik.widget.CCWebView;
import com.zallarix.iminc.R;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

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
        imserver.OfficeA.OfficeAState st = imserver.OfficeA.of(host.server.state());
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
     * Alice approves one request with its card's button and rejects the other; the server holds both answers.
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
    }
}
