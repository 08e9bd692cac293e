package com.norraVik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norraVik.AppHost;
import com.norraVik.AppTabUser;
import com.norraVik.activity.SelectMemberActivity;
import com.norraVik.activity.WebBroswerActivity;
import com.norraVik.activity.WebImagePreviewActivity;
import com.norraVik.widget.CCWebView;
import com.norraVik.widget.list.JsBridge;
import com.zallarix.iminc.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Enterprise web apps from the App tab open in the browser screen at the address the server signs the user in with. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WebAppJobsTest.PageCalls.class)
public class WebAppJobsTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private String openedUrl(Activity browser) {
        // the browser screen's page: the system web view inside the X5 one, as it runs on a device without the X5 core
        WebView web = (WebView) ((CCWebView) browser.findViewById(R.id.webbroswer)).getWebView().getView();
        String[] url = new String[1];
        host.waitFor(() -> (url[0] = shadowOf(web).getLastLoadedUrl()) != null, 5000);
        return url[0];
    }

    static int get(String url, StringBuilder body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        int code = c.getResponseCode();
        if (code == 200) {
            try (InputStream in = c.getInputStream()) {
                body.append(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return code;
    }

    @Test
    public void openWebAppsSignedIn() throws Exception {
        Activity main = host.loginAs("alice", "alice123");
        AppTabUser user = new AppTabUser(host);

        Activity approval = user.tapApp(main, "Approval");
        assertTrue(approval instanceof WebBroswerActivity);
        String url = openedUrl(approval);
        assertTrue(url, url.startsWith(host.server.httpBase() + "/oa/page/approval?uid=10001&eid=1001&token="));
        StringBuilder page = new StringBuilder();
        assertEquals(200, get(url, page));
        assertTrue(page.toString(), page.toString().contains("Alice Chen"));
        // the page refuses an address whose token was not given to that user
        assertEquals(404, get(url.replace("uid=10001", "uid=10002"), new StringBuilder()));
        approval.finish();

        Activity leave = user.tapApp(main, "Leave");
        String leaveUrl = openedUrl(leave);
        assertTrue(leaveUrl, leaveUrl.contains("/oa/page/leave?uid=10001"));
        host.screenshot(leave, "web-app-leave");
    }

    static WebView page(Activity browser) {
        return (WebView) ((CCWebView) browser.findViewById(R.id.webbroswer)).getWebView().getView();
    }

    /** The page's script calls the bridge object the app put on the page under the name. */
    static void callBridge(Activity browser, String name, String json) {
        ((JsBridge) shadowOf(page(browser)).getJavascriptInterface(name)).tryResponse(json);
    }

    /** The scripts the app ran on each page, in order: a page's address may come again after its call back. */
    @Implements(WebView.class)
    public static class PageCalls extends ShadowWebView {
        final List<String> calls = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> headers) {
            if (url.startsWith("javascript:")) {
                calls.add(url);
            }
            super.loadUrl(url, headers);
        }
    }

    /** The page's next call back after the app's screen: the first script the app ran on the page since the last one read. */
    private String pageCall(Activity browser) {
        List<String> calls = ((PageCalls) shadowOf(page(browser))).calls;
        assertTrue(host.waitFor(() -> !calls.isEmpty(), 10000));
        return calls.remove(0);
    }

    /** Alice opens the web app from the App tab; returns its browser screen once the page is loading. */
    private Activity openApp(String title) {
        Activity browser = new AppTabUser(host).tapApp(host.loginAs("alice", "alice123"), title);
        openedUrl(browser);
        return browser;
    }

    @Test
    public void pickMembersInWebApp() throws Exception {
        Activity approval = openApp("Approval");
        callBridge(approval, "selectMember", "{\"memberInEnterprise\":1001,\"maxLength\":2,\"uid\":[]}");
        Activity picker = host.await(approval);
        assertTrue(picker instanceof SelectMemberActivity);
        // the enterprise's departments show at once (the contacts limits the picker asked for have come)
        assertTrue(host.waitFor(() -> Screen.shows(picker, "Engineering"), 8000));
        Screen.tap(host, picker, "Engineering");
        Screen.tap(host, picker, "Carol Wu");
        picker.findViewById(R.id.confirm_btn).performClick();
        // Done reopens the page, which is called back as it shows (before its address comes again) with carol and her ID
        assertTrue(host.waitFor(() -> shadowOf(picker).peekNextStartedActivity() != null, 8000));
        String call = pageCall(host.follow(picker));
        assertTrue(call, call.startsWith("javascript:setMember('[{") && call.contains("\"uid\":10003") && call.contains("\"digitId\":\"80010003\""));
    }

    /** The page's department picker: Done is off while none is chosen; the two chosen come back to the page. */
    @Test
    public void pickDepartmentsInWebApp() throws Exception {
        Activity approval = openApp("Approval");
        callBridge(approval, "selectDepartment", "{\"memberInEnterprise\":1001,\"maxSelectNum\":2}");
        Activity picker = host.await(approval);
        assertTrue(host.waitFor(() -> Screen.shows(picker, "Engineering") && Screen.shows(picker, "Sales"), 8000));
        assertFalse(((Toolbar) picker.findViewById(R.id.toolbar)).getMenu().findItem(R.id.item_first).isEnabled()); // none chosen yet
        host.clickText(picker.getWindow().getDecorView(), "Engineering");
        host.clickText(picker.getWindow().getDecorView(), "Sales");
        AppTabUser.tapMenu(picker, R.id.item_first);
        assertTrue(host.waitFor(() -> shadowOf(picker).peekNextStartedActivity() != null, 8000));
        String call = pageCall(host.follow(picker));
        assertTrue(call, call.startsWith("javascript:setDepartment('[") && call.contains("\"name\":\"Engineering\"") && call.contains("\"name\":\"Sales\""));
    }

    /** The page's location picker: the place she stands at comes back to the page. */
    @Test
    public void pickLocationInWebApp() throws Exception {
        com.norraVik.view.location.ShareLocationViewTest.standAt(host);
        Activity leave = openApp("Leave");
        callBridge(leave, "selectLocation", "{}");
        Activity map = host.await(leave);
        android.widget.ListView places = map.findViewById(R.id.lv_location_selection);
        assertTrue(host.waitFor(() -> places.getCount() == 2, 10000));
        places.performItemClick(places.getChildAt(1), 1, 1);
        host.tap(map, R.id.item_second);
        assertTrue(host.waitFor(() -> shadowOf(map).peekNextStartedActivity() != null, 8000));
        String call = pageCall(host.follow(map));
        assertTrue(call, call.startsWith("javascript:setLocation('{\"latitude\":31.2304,\"longitude\":121.4737,"));
    }

    /** The page's scanner: the code the camera sees comes back to the page. */
    @Test
    public void scanQrCodeInWebApp() throws Exception {
        Activity approval = openApp("Approval");
        callBridge(approval, "openScanQRCode", "{}");
        Activity scan = AppTabUser.cameraOn(host.await(approval));
        AppTabUser.showToCamera(scan, "ASSET-0042");
        // the page is called back as it shows again
        assertEquals("javascript:respondScanQRCode('ASSET-0042')", pageCall(host.await(scan)));
    }

    /** The page's attachments: two files of the phone picked are uploaded where the page says, with its key; the server holds them and the page gets both. */
    @Test
    public void uploadAttachmentsInWebApp() throws Exception {
        Activity leave = openApp("Leave");
        String url = shadowOf(page(leave)).getLastLoadedUrl();
        callBridge(leave, "uploadAffix", "{\"hosts\":[\"" + host.server.httpBase() + "/oa/affix.aspx\"],\"o\":\"EAffixUploadFile\",\"key\":\""
                + url.substring(url.indexOf("token=") + 6) + "\",\"keyver\":\"1\",\"hDirId\":0}");
        Screen.tapDialog(host, leave.getString(R.string.upload_file));
        Activity picker = new AppTabUser(host).pickFiles(host.await(leave), java.util.List.of("offer.txt", "terms.txt"));
        // Send brings the page, opened once (singleTask), back to the front
        host.bringBack(picker, leave);
        imserver.OfficeApps.OfficeAppsState st = imserver.OfficeApps.of(host.server.state());
        assertTrue(host.waitFor(() -> {
            synchronized (st) {
                return st.affixes.values().stream().map(a -> a.name + ": " + new String(a.data)).sorted().toList()
                        .equals(java.util.List.of("offer.txt: Notes: offer.txt", "terms.txt: Notes: terms.txt"));
            }
        }, 10000));
        // the page is told of each file the server holds
        String first = pageCall(leave), second = pageCall(leave);
        assertTrue(first + second, first.startsWith("javascript:setAttach(") && second.startsWith("javascript:setAttach(")
                && (first + second).contains("offer.txt") && (first + second).contains("terms.txt"));
    }

    /**
     * The page's attachments: a link its web view downloads is handed, once confirmed, to the phone's browser; a file the
     * page asks the app for (a message without its id opens nothing) is fetched from the server into the app's downloads and opened.
     */
    @Test
    public void downloadAttachmentsInWebApp() throws Exception {
        com.norraVik.activity.webdisk.FileJobs.storageHasRoom();
        Activity leave = openApp("Leave");
        String url = shadowOf(page(leave)).getLastLoadedUrl(), key = url.substring(url.indexOf("token=") + 6);
        // the page's own upload put the file on the server
        byte[] text = "Back on Monday".getBytes(StandardCharsets.UTF_8);
        HttpURLConnection upload = (HttpURLConnection) new URL(host.server.httpBase() + "/oa/affix.aspx?o=EAffixUploadFile&key=" + key
                + "&fileName=plan.txt&fileSize=" + text.length + "&llStartPos=0&affixId=0").openConnection();
        upload.setDoOutput(true);
        upload.getOutputStream().write(text);
        String id = new String(upload.getInputStream().readAllBytes(), StandardCharsets.UTF_8).replaceAll(".*\"affixId\":(\\d+).*", "$1");
        String link = "/oa/affix.aspx?o=EaffixDownLoadFile&key=" + key + "&fileId=" + id;

        shadowOf(page(leave)).getDownloadListener().onDownloadStart(host.server.httpBase() + link, "", "attachment; filename=\"plan.txt\"", "text/plain", text.length);
        Screen.tapDialog(host, leave.getString(R.string.confirm));
        android.content.Intent[] browse = new android.content.Intent[1];
        // the browser's view intent (another screen may have been started before it)
        assertTrue(host.waitFor(() -> {
            android.content.Intent next = shadowOf(host.app).getNextStartedActivity();
            if (next != null && next.getData() != null) browse[0] = next;
            return browse[0] != null;
        }, 5000));
        StringBuilder fetched = new StringBuilder();
        assertEquals(200, get(browse[0].getDataString(), fetched));
        assertEquals("Back on Monday", fetched.toString());

        String affix = "\"type\":1,\"hosts\":[\"" + host.server.httpBase() + "\"],\"url\":\"" + link + "\",\"fileName\":\"plan.txt\",\"fileSize\":"
                + text.length + ",\"createTime\":0";
        callBridge(leave, "downloadAffix", "{" + affix + "}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, host.follow(leave));
        callBridge(leave, "downloadAffix", "{" + affix + ",\"fileId\":\"" + id + "\"}");
        Activity file = host.await(leave);
        assertTrue(host.waitFor(() -> Screen.shows(file, "Download"), 8000));
        host.clickText(file.getWindow().getDecorView(), "Download");
        assertTrue(host.waitFor(() -> Screen.shows(file, "Open"), 10000));
        host.clickText(file.getWindow().getDecorView(), "Open");
        android.content.Intent open = shadowOf(file).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, open.getAction());
        java.io.File saved = new java.io.File(open.getData().getPath());
        assertEquals(new java.io.File(com.norraVik.core.CoService.getInstance().getFileManager().getPath("U_DOWNLOAD"), "plan.txt"), saved);
        assertEquals("Back on Monday", new String(java.nio.file.Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }

    /** One page asks in turn for toolbar buttons, a date, and the image viewer. */
    @Test
    public void toolbarDateAndImagesInWebApp() throws Exception {
        Activity leave = openApp("Leave");
        // the page's buttons: a word, an icon the app does not have (left out), an icon
        callBridge(leave, "setRightBarButtons", "[{\"title\":\"Submit\",\"callback\":\"onSubmit\"},"
                + "{\"isImage\":true,\"title\":99,\"callback\":\"onBad\"},{\"isImage\":true,\"title\":4,\"callback\":\"onMore\"}]");
        Menu menu = ((Toolbar) leave.findViewById(R.id.toolbar)).getMenu();
        assertTrue(host.waitFor(() -> "Submit".contentEquals(String.valueOf(menu.findItem(R.id.item_first).getTitle())), 5000));
        assertTrue(menu.findItem(R.id.item_second).isVisible());
        assertFalse(menu.findItem(R.id.item_third).isVisible());
        shadowOf(leave).clickMenuItem(R.id.item_second);
        assertEquals("javascript:onMore()", pageCall(leave));
        shadowOf(leave).clickMenuItem(R.id.item_first);
        assertEquals("javascript:onSubmit()", pageCall(leave));

        // a page message that is not JSON opens no date picker
        callBridge(leave, "selectDate", "2026-12-20");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(host.app).getLatestPopupWindow());
        callBridge(leave, "selectDate", "{\"date\":\"2026-12-20\"}");
        assertTrue(host.waitFor(() -> shadowOf(host.app).getLatestPopupWindow() != null, 5000));
        PopupWindow picker = shadowOf(host.app).getLatestPopupWindow();
        AppTabUser.clickable(picker.getContentView(), R.id.tv_save).performClick();
        assertEquals("javascript:setDate('{\"date\":\"2026-12-20\"}')", pageCall(leave));
        assertFalse(picker.isShowing());

        String images = "[\\\"" + host.server.httpBase() + "/a.png\\\",\\\"" + host.server.httpBase() + "/b.png\\\",\\\"" + host.server.httpBase() + "/c.png\\\"]";
        // without the index of the image tapped no viewer opens
        callBridge(leave, "previewImages", "{\"images\":\"" + images + "\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, host.follow(leave));
        callBridge(leave, "previewImages", "{\"images\":\"" + images + "\",\"index\":1}");
        Activity preview = host.await(leave);
        assertTrue(preview instanceof WebImagePreviewActivity);
        ViewPager pager = preview.findViewById(R.id.pager);
        assertTrue(host.waitFor(() -> pager.getAdapter() != null, 5000));
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2 of 3", ((TextView) preview.findViewById(R.id.textview_index)).getText().toString());
    }

    /** The page asks for two images: two album photos are picked and go up to the picture server; returns the page's calls since. */
    private List<String> uploadTwoPhotos(Activity page) throws Exception {
        com.norraVik.DeviceMediaStore.install();
        PhotoSendTest.photo("IMG_1.jpg", 120, 90, 0xffff0000);
        PhotoSendTest.photo("IMG_2.jpg", 100, 80, 0xff00ff00);
        callBridge(page, "uploadImage", "{\"maxCount\":2}");
        Screen.tapDialog(host, page.getString(R.string.modify_head_icon_from_album));
        android.widget.GridView grid = com.norraVik.widget.bar.FootBar.cameraFolder(host, host.await(page), 2);
        Activity select = (Activity) grid.getContext();
        grid.getChildAt(0).findViewById(R.id.checkbox_select_item).performClick();
        grid.getChildAt(1).findViewById(R.id.checkbox_select_item).performClick();
        select.findViewById(R.id.btn_send).performClick();
        // Done brings the page, opened once (singleTask), back to the front
        host.bringBack(select, page);
        List<String> calls = new ArrayList<>();
        for (int i = 0; i < 5; i++) { // the list, each photo as the page may show it, each photo's address on the server
            calls.add(pageCall(page));
        }
        return calls;
    }

    /** The address on the server the page was told of for the photo. */
    private static String uploadedUrl(List<String> calls, String photo) {
        String call = calls.stream().filter(c -> c.startsWith("javascript:uploadImageSuccess(") && c.contains(photo)).findFirst().orElseThrow();
        return call.substring(call.indexOf("\"url\":\"") + 7, call.lastIndexOf('"')).replace("\\/", "/");
    }

    private int fileId(String url) {
        assertTrue(url, url.startsWith(host.server.httpBase() + "/files/"));
        return Integer.parseInt(url.split("/")[4]);
    }

    /** The page's image upload: asking for none opens nothing; two album photos go up to the picture server, which holds them, and the page sees each and its address there. */
    @Test
    public void uploadImagesInWebApp() throws Exception {
        Activity leave = openApp("Leave");
        callBridge(leave, "uploadImage", "{\"maxCount\":0}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, Screen.dialog());
        List<String> calls = uploadTwoPhotos(leave);
        assertTrue(calls.get(0), calls.get(0).startsWith("javascript:startUploadImage(") && calls.get(0).contains("IMG_1.jpg") && calls.get(0).contains("IMG_2.jpg"));
        assertEquals(2, calls.stream().filter(c -> c.startsWith("javascript:setOneImageData('{\"key\"") && c.contains("data:image")).count());
        // the server holds both, from her, at the addresses the page was given
        List<imserver.State.StoredFile> held = host.server.state().files();
        assertEquals(2, held.size());
        assertTrue(held.stream().allMatch(f -> f.uid == 10001));
        assertEquals(held.stream().map(f -> f.id).collect(java.util.stream.Collectors.toSet()),
                java.util.Set.of(fileId(uploadedUrl(calls, "IMG_1.jpg")), fileId(uploadedUrl(calls, "IMG_2.jpg"))));
    }

    /** The page shows an uploaded photo and one the server does not have: the one that did not load offers nothing; the other is saved to the phone as the server holds it. */
    @Test
    public void saveImageFromWebApp() throws Exception {
        Activity leave = openApp("Leave");
        String url = uploadedUrl(uploadTwoPhotos(leave), "IMG_2.jpg");
        callBridge(leave, "previewImages", "{\"images\":\"[\\\"" + host.server.httpBase() + "/files/99/gone.jpg\\\",\\\"" + url + "\\\"]\",\"index\":1}");
        Activity preview = host.await(leave);
        ViewPager pager = preview.findViewById(R.id.pager);
        View[] shown = new View[2]; // the photo loaded, the one that failed (its progress gone, nothing to press)
        assertTrue(host.waitFor(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i), photo = page.findViewById(R.id.image);
                if (photo.hasOnLongClickListeners()) {
                    shown[0] = photo;
                } else if (page.findViewById(R.id.loading).getVisibility() == View.GONE) {
                    shown[1] = photo;
                }
            }
            return shown[0] != null && shown[1] != null;
        }, 10000));
        shown[1].performLongClick();
        assertEquals(null, Screen.dialog());
        shown[0].performLongClick();
        Screen.tapDialog(host, preview.getString(R.string.save_to_phone));
        assertEquals(preview.getString(R.string.copy_success), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // the phone's pictures folder has it, as the server holds it
        java.io.File[] saved = new java.io.File(com.norraVik.core.MainApp.getInstance().getPathManager().getPath("U_IMAGE")).listFiles();
        assertEquals(1, saved.length);
        byte[] held = host.server.state().file(fileId(url)).data;
        assertTrue(java.util.Arrays.equals(held, java.nio.file.Files.readAllBytes(saved[0].toPath())));
    }
}
