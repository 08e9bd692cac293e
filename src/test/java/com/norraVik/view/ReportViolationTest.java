package com.norraVik.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.norraVik.AppHost;
import com.norraVik.DeviceMediaStore;
import com.norraVik.core.MainApp;
import com.zallarix.iminc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import imserver.Service;

/** Alice finds the group Project Alpha by search and reports it from its info page (the group chat's second menu button), with a reason, a text and two screenshots. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportViolationTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        DeviceMediaStore.install();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void reportsAGroupOnceWithScreenshots() throws Exception {
        PhotoSendTest.photo("IMG_1.jpg", 120, 90, 0xffff0000);
        PhotoSendTest.photo("IMG_2.jpg", 100, 80, 0xff00ff00);
        Activity main = host.loginAs("alice", "alice123");
        host.awaitNormalGroups();
        main.findViewById(R.id.item_first).performClick();
        ((EditText) main.findViewById(R.id.edit_text_search)).setText("Project");
        android.view.View results = main.findViewById(R.id.listContainer);
        assertTrue("Project Alpha found", host.waitFor(() -> {
            java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
            results.findViewsWithText(found, "Project Alpha", android.view.View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        }, 10000));
        host.clickText(results, "Project Alpha");
        Activity chat = host.await(main);
        host.waitFor(() -> false, 1000);
        shadowOf(chat).clickMenuItem(R.id.item_second);
        Activity info = host.await(chat);
        host.waitFor(() -> false, 1000);

        shadowOf(info).clickMenuItem(R.id.item_second);
        Activity reasons = host.await(info);
        host.clickText(reasons.getWindow().getDecorView(), "Gambling");
        Activity edit = host.await(reasons);
        ((EditText) edit.findViewById(R.id.contentEt)).setText("He asks me to bet on cards");

        // a report needs at least one screenshot: the screen says so and sends nothing
        shadowOf(edit).clickMenuItem(R.id.item_first);
        assertEquals("Please upload images for the report", ShadowToast.getTextOfLatestToast());
        assertTrue(reports().isEmpty());

        attachTwoScreenshots(edit);
        host.screenshot(edit, "report-violation-edit");

        shadowOf(edit).clickMenuItem(R.id.item_first);
        assertTrue("the server holds the report", host.waitFor(() -> reports().size() == 1, 10000));
        Service.Report r = reports().get(0);
        assertEquals(10001, r.reporter);
        assertEquals(3001, r.target);
        assertEquals(1, r.type);
        assertEquals(2, r.offence);
        assertEquals("He asks me to bet on cards", r.content);
        assertEquals(2, r.pictures.length);
        assertTrue(host.waitFor(() -> "Report 1 received, thank you".equals(ShadowToast.getTextOfLatestToast()), 5000));

        // a second report of the group is refused by the server while the first is handled
        host.comeBack(info);
        shadowOf(info).clickMenuItem(R.id.item_second);
        assertTrue(host.waitFor(() -> "You have reported this account already; it is being handled"
                .equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(1, reports().size());
    }

    /** Picks the two album photos as the report's screenshots and waits until both are uploaded. */
    private void attachTwoScreenshots(Activity edit) {
        ((android.view.ViewGroup) edit.findViewById(R.id.listGV)).getChildAt(0).performClick();
        host.waitFor(() -> false, 300);
        host.clickText(com.norraVik.AppTabUser.dialog(), "Choose from album");
        Activity album = host.await(edit);
        host.clickText(album.getWindow().getDecorView(), "Camera");
        Activity select = host.await(album);
        host.waitFor(() -> false, 500);
        GridView grid = ((PullToRefreshGridView) select.findViewById(R.id.photo_select_pull)).getRefreshableView();
        grid.getChildAt(0).findViewById(R.id.checkbox_select_item).performClick();
        grid.getChildAt(1).findViewById(R.id.checkbox_select_item).performClick();
        select.findViewById(R.id.btn_send).performClick();
        host.comeBack(edit);
        assertTrue("both screenshots uploaded", host.waitFor(() -> {
            String[] urls = MainApp.getInstance().getImageSelectManager().getUploadedUrls();
            return urls != null && urls.length == 2;
        }, 20000));
    }

    /** Alice opens bob from the company directory, reads the reporting notice and reports him from his detail page's "more" screen. */
    @Test
    public void reportsAColleagueFromTheDirectory() throws Exception {
        Activity detail = Routes.colleague(host, Routes.contactsTab(host, "alice", "alice123"), "Bob Li");
        detail.findViewById(R.id.item_first).performClick();
        Activity more = host.await(detail);
        host.waitFor(() -> false, 1000);
        more.findViewById(R.id.cvReportViolation).performClick();
        Activity reasons = host.await(more);
        assertTrue(host.waitFor(() -> Screen.shows(reasons, "Bob Li(80010002)"), 5000));
        host.screenshot(reasons, "report-violation-reasons");
        // the reporting notice lists its points; back to the reasons
        reasons.findViewById(R.id.tvReportKnow).performClick();
        Activity notice = host.await(reasons);
        assertTrue(Screen.shows(notice, notice.getString(R.string.report_know_1)) && Screen.shows(notice, notice.getString(R.string.report_know_3)));
        host.comeBack(reasons);
        report(reasons, 10002);
    }

    /** Alice opens her chat with dave from her friends list and reports him from the chat's settings. */
    @Test
    public void reportsAFriendFromTheChatSettings() throws Exception {
        Activity chat = com.norraVik.widget.bar.FootBar.openChat(host, Routes.contactsTab(host, "alice", "alice123"), "0&10004");
        shadowOf(chat).clickMenuItem(R.id.item_second);
        Activity settings = host.await(chat);
        host.waitFor(() -> false, 1000);
        shadowOf(settings).clickMenuItem(R.id.item_first);
        Activity reasons = host.await(settings);
        assertTrue(host.waitFor(() -> Screen.shows(reasons, "Dave Zhou(80010004)"), 5000));
        report(reasons, 10004);
    }

    /** From the reasons: Fraud, a text and two screenshots, sent; the server holds alice's report of the person. */
    private void report(Activity reasons, int target) throws Exception {
        PhotoSendTest.photo("IMG_1.jpg", 120, 90, 0xffff0000);
        PhotoSendTest.photo("IMG_2.jpg", 100, 80, 0xff00ff00);
        host.clickText(reasons.getWindow().getDecorView(), "Fraud");
        Activity edit = host.await(reasons);
        ((EditText) edit.findViewById(R.id.contentEt)).setText("Asks for a deposit up front");
        attachTwoScreenshots(edit);
        shadowOf(edit).clickMenuItem(R.id.item_first);
        assertTrue("the server holds the report", host.waitFor(() -> reports().size() == 1, 10000));
        Service.Report r = reports().get(0);
        assertEquals(List.of(10001, target, 0), List.of(r.reporter, r.target, r.type));
    }

    private List<Service.Report> reports() {
        return Service.state(host.server.state()).reports;
    }
}
