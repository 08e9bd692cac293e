package com.norraVik.activity.webdisk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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
    /** Opens the net disk from the App tab once the login has brought the disk's address, and waits until it lists these names. */
    private Activity openDisk(Activity main, String... names) {
        assertTrue("the disk's address", host.waitFor(() -> com.norraVik.core.CoService.getInstance().getOfflineFileMgr().getHostStore().getCurrentUrl() != null, 10000));
        Activity disk = new AppTabUser(host).tapApp(main, "Network disk");
        assertTrue("the disk lists " + List.of(names), host.waitFor(() -> listed(disk).containsAll(List.of(names)), 10000));
        return disk;
    }

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The names the shown lists of the screen hold, each row bound as the list binds it. */
    private static List<String> listed(Activity screen) {
        List<ListView> lists = new ArrayList<>();
        shownLists(screen.getWindow().getDecorView(), lists);
        List<String> names = new ArrayList<>();
        for (ListView list : lists) {
            for (int i = 0; i < list.getCount(); i++) {
                TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.tv_name);
                if (name != null) {
                    names.add(name.getText().toString());
                }
            }
        }
        return names;
    }

    /** The phone is on Wi-Fi. */
    private void onWifi() {
        online(android.net.ConnectivityManager.TYPE_WIFI, "WIFI");
    }

    /** The phone's network is of the type (ConnectivityManager.TYPE_*) and its name. */
    private void online(int type, String name) {
        android.net.NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, android.net.NetworkInfo.State.CONNECTED);
        org.robolectric.util.ReflectionHelpers.setField(wifi, "mTypeName", name);
        org.robolectric.Shadows.shadowOf((android.net.ConnectivityManager) host.app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(wifi);
    }

    /** Taps the shown list's row of the named entry. */
    private static void tapRow(Activity screen, String name) {
        pick(screen, name, false);
    }

    /** A long press on the shown list's row of the named entry: select mode, with that entry selected. */
    private static void pressRow(Activity screen, String name) {
        pick(screen, name, true);
    }

    private static void pick(Activity screen, String name, boolean longPress) {
        List<ListView> lists = new ArrayList<>();
        shownLists(screen.getWindow().getDecorView(), lists);
        for (ListView list : lists) {
            for (int i = 0; i < list.getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                TextView shown = row.findViewById(R.id.tv_name);
                if (shown != null && shown.getText().toString().equals(name)) {
                    if (longPress) {
                        list.getOnItemLongClickListener().onItemLongClick(list, row, i, list.getItemIdAtPosition(i));
                    } else {
                        list.performItemClick(row, i, list.getItemIdAtPosition(i));
                    }
                    return;
                }
            }
        }
        throw new AssertionError("no " + name + " in " + listed(screen));
    }

    private static void shownLists(View v, List<ListView> lists) {
        if (v instanceof ListView && v.isShown()) {
            lists.add((ListView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                shownLists(((ViewGroup) v).getChildAt(i), lists);
            }
        }
    }

    /** Types the text into the dialog on screen and confirms; returns the hint the dialog shows then ("" when it closed). */
    private static String typeAndConfirm(String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.et_content)).setText(text);
        dialog.findViewById(R.id.tvPositive).performClick();
        return dialog.isShowing() ? ((TextView) dialog.findViewById(R.id.tv_hint)).getText().toString() : "";
    }

    /** alice makes a folder while moving a file into it, renames a file (a blank name is refused), and deletes the folder with what it holds. */
    @Test
    public void makesMovesRenamesAndDeletes() throws Exception {
        FileJobs.storageHasRoom();
        onWifi();
        int alice = host.server.state().userByLogin("alice").uid;
        Files.putOnDisk(host.server.state(), alice, "report.txt", "q3 report".getBytes(StandardCharsets.UTF_8));
        Files.putOnDisk(host.server.state(), alice, "plan.doc", "plan".getBytes(StandardCharsets.UTF_8));
        Activity main = host.loginAs("alice", "alice123");
        Activity disk = openDisk(main, "report.txt", "plan.doc");

        // select report.txt, "Move", a new folder in the chooser, into it
        pressRow(disk, "report.txt");
        View bar = disk.findViewById(R.id.rl_foot);
        assertTrue("the select-mode bar shows", host.waitFor(() -> bar.isShown() && bar.getHeight() > 0, 5000));
        host.screenshot(disk, "netdisk-01-select");
        host.clickText(bar, disk.getString(R.string.move));
        Activity dirs = host.await(disk);
        dirs.findViewById(R.id.rl_new_folder).performClick();
        assertEquals("", typeAndConfirm("Archive"));
        assertTrue(host.waitFor(() -> listed(dirs).contains("Archive"), 10000));
        tapRow(dirs, "Archive");
        dirs.findViewById(R.id.rl_upload).performClick();
        assertTrue(host.waitFor(() -> Files.diskPaths(host.server.state(), alice).contains("Archive/report.txt") && dirs.isFinishing(), 10000));
        assertTrue(host.waitFor(() -> listed(disk).contains("Archive") && !listed(disk).contains("report.txt"), 10000));

        // rename plan.doc: a blank name is refused, "budget" keeps the extension
        pressRow(disk, "plan.doc");
        host.clickText(disk.getWindow().getDecorView(), disk.getString(R.string.rename));
        assertEquals(disk.getString(R.string.input_file_name_please), typeAndConfirm(""));
        assertEquals("", typeAndConfirm("budget"));
        assertTrue(host.waitFor(() -> Files.diskPaths(host.server.state(), alice).contains("budget.doc") && listed(disk).contains("budget.doc"), 10000));

        // delete the folder: it goes with the file in it
        pressRow(disk, "Archive");
        disk.findViewById(R.id.rl_inner_delete).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tvPositive).performClick();
        assertTrue(host.waitFor(() -> !Files.diskPaths(host.server.state(), alice).contains("Archive/") && !listed(disk).contains("Archive"), 10000));
        assertFalse(Files.diskPaths(host.server.state(), alice).contains("Archive/report.txt"));
        assertTrue(Files.diskPaths(host.server.state(), alice).contains("budget.doc"));
        host.screenshot(disk, "netdisk-02-folders");
        TextView name = com.norraVik.view.Screen.text(disk.getWindow().getDecorView(), "budget.doc");
        assertTrue(name.isShown() && name.getWidth() > 0 && name.getHeight() > 0);
    }

    /** alice searches her net disk from its toolbar: an empty query is refused, "report" lists the two reports only. */
    @Test
    public void searchesTheDisk() throws Exception {
        onWifi();
        int alice = host.server.state().userByLogin("alice").uid;
        Files.putOnDisk(host.server.state(), alice, "report.txt", "q3 report".getBytes(StandardCharsets.UTF_8));
        Files.putOnDisk(host.server.state(), alice, "old report.doc", "q2".getBytes(StandardCharsets.UTF_8));
        Files.putOnDisk(host.server.state(), alice, "plan.doc", "plan".getBytes(StandardCharsets.UTF_8));
        Activity main = host.loginAs("alice", "alice123");
        Activity disk = openDisk(main, "plan.doc");
        org.robolectric.Shadows.shadowOf(disk).clickMenuItem(R.id.item_second);
        Activity search = host.await(disk);

        search.findViewById(R.id.tv_search).performClick();
        assertEquals(search.getString(R.string.empty_input), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((TextView) search.findViewById(R.id.search_edit)).setText("report");
        search.findViewById(R.id.tv_search).performClick();
        assertTrue(host.waitFor(() -> listed(search).size() == 2, 10000));
        assertTrue(listed(search).containsAll(List.of("report.txt", "old report.doc")));
        host.screenshot(search, "netdisk-05-search");
    }

    /** alice, on mobile data, picks one of two files on her net disk and downloads it once she has confirmed the warning: the phone holds its bytes, not the other's. */
    @Test
    public void downloadsAChosenFile() throws Exception {
        FileJobs.storageHasRoom();
        online(android.net.ConnectivityManager.TYPE_MOBILE, "MOBILE");
        int alice = host.server.state().userByLogin("alice").uid;
        byte[] minutes = "minutes of the board meeting\n".repeat(300).getBytes(StandardCharsets.UTF_8);
        Files.putOnDisk(host.server.state(), alice, "minutes.txt", minutes);
        Files.putOnDisk(host.server.state(), alice, "photo.jpg", new byte[2000]);
        Activity main = host.loginAs("alice", "alice123");
        Activity disk = openDisk(main, "minutes.txt", "photo.jpg");

        pressRow(disk, "minutes.txt");
        disk.findViewById(R.id.rl_inner_download).performClick();
        assertTrue(com.norraVik.view.Screen.texts(com.norraVik.view.Screen.dialog()).contains(disk.getString(R.string.current_environment_is_mobile_continue_or_not)));
        com.norraVik.view.Screen.tapDialog(host, disk.getString(R.string.confirm));
        java.io.File root = android.os.Environment.getExternalStorageDirectory();
        assertTrue(host.waitFor(() -> found(root, "minutes.txt") != null && found(root, "minutes.txt").length() == minutes.length, 15000));
        assertArrayEquals(minutes, java.nio.file.Files.readAllBytes(found(root, "minutes.txt").toPath()));
        assertTrue(found(root, "photo.jpg") == null);
        // the task centre lists the download
        host.tap(disk, R.id.rl_task_center);
        assertTrue(listed(disk).toString(), host.waitFor(() -> listed(disk).contains("minutes.txt"), 10000));
        assertFalse(listed(disk).contains("photo.jpg"));
        host.screenshot(disk, "netdisk-03-downloaded");
    }

    /** alice, on Wi-Fi (no warning), downloads her folder Docs: the phone holds both its files, not the file beside it. */
    @Test
    public void downloadsAWholeFolder() throws Exception {
        FileJobs.storageHasRoom();
        onWifi();
        int alice = host.server.state().userByLogin("alice").uid;
        long docs = Files.putFolderOnDisk(host.server.state(), alice, "Docs");
        Files.putOnDisk(host.server.state(), alice, docs, "agenda.txt", "1. budget".getBytes(StandardCharsets.UTF_8));
        Files.putOnDisk(host.server.state(), alice, docs, "terms.doc", "terms".getBytes(StandardCharsets.UTF_8));
        Files.putOnDisk(host.server.state(), alice, "photo.jpg", new byte[2000]);
        Activity main = host.loginAs("alice", "alice123");
        Activity disk = openDisk(main, "Docs", "photo.jpg");

        pressRow(disk, "Docs");
        disk.findViewById(R.id.rl_inner_download).performClick();
        java.io.File root = android.os.Environment.getExternalStorageDirectory();
        assertTrue(host.waitFor(() -> found(root, "agenda.txt") != null && found(root, "terms.doc") != null && found(root, "terms.doc").length() == 5, 15000));
        assertArrayEquals("1. budget".getBytes(StandardCharsets.UTF_8), java.nio.file.Files.readAllBytes(found(root, "agenda.txt").toPath()));
        assertEquals("Docs", found(root, "agenda.txt").getParentFile().getName());
        assertTrue(found(root, "photo.jpg") == null);
    }

    private static java.io.File found(java.io.File dir, String name) {
        try (java.util.stream.Stream<java.nio.file.Path> all = java.nio.file.Files.walk(dir.toPath())) {
            return all.filter(p -> p.getFileName().toString().equals(name)).map(java.nio.file.Path::toFile).findFirst().orElse(null);
        } catch (java.io.IOException e) {
            return null;
        }
    }

    /** alice sends a file of her net disk to bob from the net disk's "Share": the server holds it as a chat file sent to him. */
    @Test
    public void sendsADiskFileToAFriend() throws Exception {
        onWifi();
        int alice = host.server.state().userByLogin("alice").uid;
        int bob = host.server.state().userByLogin("bob").uid;
        Files.putOnDisk(host.server.state(), alice, "offer.pdf", "the offer".getBytes(StandardCharsets.UTF_8));
        Files.putOnDisk(host.server.state(), alice, "draft.txt", "a draft".getBytes(StandardCharsets.UTF_8));
        Activity main = host.loginAs("alice", "alice123");
        Activity disk = openDisk(main, "offer.pdf", "draft.txt");

        pressRow(disk, "offer.pdf");
        disk.findViewById(R.id.rl_inner_share).performClick();
        Activity picker = host.await(disk);
        host.tap(picker, R.id.rl_friend_sp);
        View page = picker.getWindow().getDecorView();
        assertTrue(host.waitFor(() -> com.norraVik.view.Screen.texts(page).contains("My friends"), 10000));
        host.clickText(page, "My friends");
        assertTrue(host.waitFor(() -> com.norraVik.view.Screen.texts(page).contains("Bob Li"), 5000));
        host.clickText(page, "Bob Li");
        com.norraVik.view.Screen.tapDialog(host, picker.getString(R.string.confirm));
        assertTrue(host.waitFor(() -> Files.imFiles(host.server.state()).stream().anyMatch(f -> f.toType == 0 && f.to == bob), 15000));
        List<Files.ImFile> sent = Files.imFiles(host.server.state()).stream().filter(f -> f.from == alice).toList();
        assertEquals(1, sent.size());
        assertEquals("offer.pdf", sent.get(0).name);
        assertArrayEquals("the offer".getBytes(StandardCharsets.UTF_8), sent.get(0).data);
        assertEquals(bob, sent.get(0).to);
    }

    /** alice's company disk tab lists the files of Acme's disk (from getpdllist's root), not her own. */
    @Test
    public void browsesTheCompanyDisk() throws Exception {
        onWifi();
        int alice = host.server.state().userByLogin("alice").uid;
        Files.putOnDisk(host.server.state(), alice, "own.txt", "mine".getBytes(StandardCharsets.UTF_8));
        Files.putOnCompanyDisk(host.server.state(), 1001, "price list.xls", "prices".getBytes(StandardCharsets.UTF_8));
        Files.putOnCompanyDisk(host.server.state(), 1001, "handbook.pdf", "rules".getBytes(StandardCharsets.UTF_8));
        Activity main = host.loginAs("alice", "alice123");
        Activity disk = openDisk(main, "own.txt");
        host.tap(disk, R.id.rl_company_files);
        assertTrue(listed(disk).toString(), host.waitFor(() -> listed(disk).containsAll(List.of("price list.xls", "handbook.pdf")), 10000));
        assertFalse(listed(disk).contains("own.txt"));
        host.screenshot(disk, "netdisk-07-company");
    }

    /** alice taps a text file of her net disk: its page shows the server's preview of it. */
    @Test
    public void previewsADiskFile() throws Exception {
        onWifi();
        int alice = host.server.state().userByLogin("alice").uid;
        Files.putOnDisk(host.server.state(), alice, "report.txt", "q3 report".getBytes(StandardCharsets.UTF_8));
        Files.putOnDisk(host.server.state(), alice, "plan.doc", "plan".getBytes(StandardCharsets.UTF_8));
        Activity main = host.loginAs("alice", "alice123");
        Activity disk = openDisk(main, "report.txt", "plan.doc");
        tapRow(disk, "report.txt");
        Activity detail = host.await(disk);
        // the page's title is the file's name
        assertTrue(com.norraVik.view.Screen.texts(detail.getWindow().getDecorView()).contains("report.txt"));
        android.webkit.WebView web = detail.findViewById(R.id.webView);
        assertTrue(host.waitFor(() -> org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl() != null, 10000));
        String url = org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("/preview/readview.aspx?") && url.contains("fileName=report.txt"));
        // the page the web view shows holds the file's text
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<pre>q3 report</pre>"));
        }
        host.screenshot(detail, "netdisk-06-preview");
    }

    /** alice picks two files, chooses her folder Docs as the upload's folder, and the server holds both there. */
    @Test
    public void uploadsPickedFilesIntoAChosenFolder() throws Exception {
        FileJobs.storageHasRoom();
        onWifi();
        byte[] notes = "net disk notes\n".repeat(500).getBytes(StandardCharsets.UTF_8);
        FileJobs.deviceFile("notes.txt", notes);
        byte[] plan = "plan: one, two".getBytes(StandardCharsets.UTF_8);
        FileJobs.deviceFile("plan.doc", plan);
        int alice = host.server.state().userByLogin("alice").uid;
        Files.putFolderOnDisk(host.server.state(), alice, "Docs");
        Activity main = host.loginAs("alice", "alice123");
        Activity disk = openDisk(main, "My computer", "Docs");
        assertTrue(disk instanceof NetdiskActivity);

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
        // the upload's folder: Docs, chosen in the folder chooser
        assertEquals("Upload to My web disk", ((TextView) picker.findViewById(R.id.tv_upload_dir)).getText().toString());
        host.screenshot(picker, "netdisk-upload-picker");
        picker.findViewById(R.id.tv_upload_dir).performClick();
        Activity dirs = host.await(picker);
        assertTrue(host.waitFor(() -> listed(dirs).contains("Docs"), 10000));
        tapRow(dirs, "Docs");
        assertTrue(host.waitFor(() -> "Upload to Docs".equals(((TextView) dirs.findViewById(R.id.tv_upload)).getText().toString()), 5000));
        dirs.findViewById(R.id.rl_upload).performClick();
        Activity shown = host.await(dirs);
        assertTrue(shown instanceof NetdiskActivity);

        assertTrue(host.waitFor(() -> Files.diskPaths(host.server.state(), alice).containsAll(List.of("Docs/notes.txt", "Docs/plan.doc")), 10000));
        // the disk's folder Docs lists them (the upload opened the task center)
        host.tap(shown, R.id.rl_my_netdisk);
        tapRow(shown, "Docs");
        assertTrue(listed(shown).toString(), host.waitFor(() -> listed(shown).containsAll(List.of("notes.txt", "plan.doc")), 10000));
        assertEquals(2, Files.diskFiles(host.server.state(), alice).size());
        host.screenshot(shown, "netdisk-01-uploaded");
    }

    /** alice uploads two photos from her album, then two videos, from the disk's upload button; the server holds all four, byte for byte. */
    @Test
    public void uploadsPickedPhotosAndVideos() throws Exception {
        FileJobs.storageHasRoom();
        onWifi();
        com.norraVik.DeviceMediaStore.install();
        java.io.File camera = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();
        for (String name : new String[] {"IMG_1.jpg", "IMG_2.jpg", "VID_1.mp4", "VID_2.mp4"}) {
            java.io.File f = new java.io.File(camera, name);
            if (name.endsWith(".jpg")) {
                android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
                try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
                    b.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
                }
                com.norraVik.DeviceMediaStore.addImage(f);
            } else {
                java.nio.file.Files.write(f.toPath(), ("clip " + name).getBytes(StandardCharsets.UTF_8));
                com.norraVik.DeviceMediaStore.addVideo(f);
            }
        }
        int alice = host.server.state().userByLogin("alice").uid;
        Activity disk = openDisk(host.loginAs("alice", "alice123"), "My computer");
        int[] rows = {R.id.layout_photo_album, R.id.layout_video};
        for (int row : rows) {
            AppTabUser.tapMenu(disk, R.id.item_first);
            Activity local = host.await(disk);
            if (row == R.id.layout_photo_album) host.screenshot(local, "netdisk-08-local-files");
            local.findViewById(row).performClick();
            android.widget.GridView grid = com.norraVik.widget.bar.FootBar.cameraFolder(host, host.await(local), 2);
            Activity select = (Activity) grid.getContext();
            for (int i = 0; i < 2; i++) {
                grid.getChildAt(i).findViewById(R.id.checkbox_select_item).performClick();
            }
            if (row == R.id.layout_photo_album) {
                select.findViewById(R.id.btn_send).performClick();
            } else {
                org.robolectric.Shadows.shadowOf(select).clickMenuItem(R.id.item_first);
            }
            disk = host.await(select);
            assertTrue(disk instanceof NetdiskActivity);
            host.tap(disk, R.id.rl_my_netdisk); // the upload opened the task center
        }
        assertTrue(host.waitFor(() -> Files.diskFiles(host.server.state(), alice).size() == 4, 20000));
        for (java.util.Map.Entry<String, byte[]> f : Files.diskFiles(host.server.state(), alice).entrySet()) {
            String name = f.getKey().substring(f.getKey().lastIndexOf('/') + 1);
            assertArrayEquals(name, java.nio.file.Files.readAllBytes(new java.io.File(camera, name).toPath()), f.getValue());
        }
        host.screenshot(disk, "netdisk-07-photos-videos");
    }
}
