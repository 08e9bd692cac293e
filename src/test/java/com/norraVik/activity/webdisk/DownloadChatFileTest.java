package com.norraVik.activity.webdisk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.norraVik.AppHost;
import com.norraVik.viewData.ChatMsgViewData;
import com.zallarix.iminc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Stream;

/** Files the user's computer sent to the phone: listed in the chat's files, opened and downloaded. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadChatFileTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void downloadsAReceivedFileOnceThereIsRoom() throws Exception {
        Activity main = host.loginAs("alice", "alice123");
        imserver.Files.offer(host.server, imserver.Files.COMPUTER, 0, 10001, "minutes.txt", "meeting minutes".getBytes());
        imserver.Files.offer(host.server, imserver.Files.COMPUTER, 0, 10001, "photo.jpg", new byte[3000]);

        Activity chat = FileJobs.openMyComputer(host, main);
        Activity list = FileJobs.openChatFiles(host, chat);
        assertTrue(host.waitFor(() -> FileJobs.shownNames(list).size() == 2, 10000));
        assertEquals(List.of("photo.jpg", "minutes.txt"), FileJobs.shownNames(list));
        host.screenshot(list, "files-02-chat-files");

        Activity file = FileJobs.openListedFile(host, list, "minutes.txt");
        TextView state = file.findViewById(R.id.tv_webfile_state);
        assertTrue(host.waitFor(() -> FileJobs.fileButtons(file).contains("Download(15B)"), 5000));

        // the phone's storage is full: the download does not start
        FileJobs.tapFileButton(file, "Download");
        host.waitFor(() -> false, 1000);
        assertTrue(FileJobs.fileButtons(file).contains("Download(15B)"));

        FileJobs.storageHasRoom();
        FileJobs.tapFileButton(file, "Download");
        assertTrue(host.waitFor(() -> FileJobs.fileButtons(file).contains("Open"), 15000));
        assertEquals(file.getString(R.string.downloaded_state), state.getText().toString());
        host.screenshot(file, "files-03-downloaded");
        assertEquals(file.findViewById(R.id.rl_content).getWidth(), ((android.view.View) file.findViewById(R.id.web_file_image).getParent()).getWidth()); // the file's page fills the screen
        File saved = find(Environment.getExternalStorageDirectory(), "minutes.txt");
        assertArrayEquals("meeting minutes".getBytes(), Files.readAllBytes(saved.toPath()));
        assertTrue(find(Environment.getExternalStorageDirectory(), "photo.jpg") == null);

        // the "download done" notice, tapped: the picker at the downloads; it and a file the phone had there go to bob
        Files.write(new File(saved.getParentFile(), "budget.xls").toPath(), "budget 2027".getBytes());
        android.app.NotificationManager notices = (android.app.NotificationManager) host.app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        android.app.Notification done = shadowOf(notices).getAllNotifications().stream()
                .filter(n -> String.valueOf(n.tickerText).startsWith(file.getString(R.string.download_done))).findFirst().get();
        Activity start = org.robolectric.Robolectric.buildActivity(com.norraVik.activity.StartActivity.class, shadowOf(done.contentIntent).getSavedIntent()).setup().get();
        Activity picker = host.await(start);
        shadowOf(picker).clickMenuItem(R.id.item_first);
        FileJobs.tapFile(picker, "minutes.txt");
        FileJobs.tapFile(picker, "budget.xls");
        picker.findViewById(R.id.transmit_file).performClick();
        Activity members = host.await(picker);
        host.tap(members, R.id.rl_friend_sp);
        android.view.View page = members.getWindow().getDecorView();
        assertTrue(host.waitFor(() -> com.norraVik.view.Screen.texts(page).contains("My friends"), 10000));
        host.clickText(page, "My friends");
        assertTrue(host.waitFor(() -> com.norraVik.view.Screen.texts(page).contains("Bob Li"), 5000));
        host.clickText(page, "Bob Li");
        host.tap(members, R.id.confirm_btn);
        com.norraVik.view.Screen.tapDialog(host, members.getString(R.string.confirm));
        assertTrue(host.waitFor(() -> toBob().size() == 2, 30000));
        for (imserver.Files.ImFile f : toBob()) {
            assertArrayEquals(f.name, Files.readAllBytes(new File(saved.getParentFile(), f.name).toPath()), f.data);
        }
    }

    private List<imserver.Files.ImFile> toBob() {
        return imserver.Files.imFiles(host.server.state()).stream().filter(f -> f.from == 10001 && f.toType == 0 && f.to == 10002).toList();
    }

    /** Bob was away when alice sent him files: her chat shows them, the file message opens the file screen. */
    @Test
    public void bobDownloadsAFileAliceSentWhileHeWasAway() throws Exception {
        imserver.Files.offer(host.server, 10001, 0, 10002, "agenda.txt", "1. budget 2. hiring".getBytes());
        Thread.sleep(1100); // sent a second apart
        imserver.Files.offer(host.server, 10001, 0, 10002, "slides.ppt", new byte[5000]);
        FileJobs.storageHasRoom();

        Activity main = host.loginAs("bob", "bob123");
        host.waitFor(() -> false, 3000); // the messages kept for him arrive
        Activity chat = com.norraVik.view.ChatTest.openChatFrom(host, main, 10001);
        assertTrue(FileJobs.chatTexts(chat).toString(), host.waitFor(() -> FileJobs.chatTexts(chat).containsAll(List.of("[File] agenda.txt", "[File] slides.ppt")), 10000));

        ChatMsgViewData agenda = FileJobs.chatMessages(chat).stream().filter(m -> m.getRawText().equals("[File] agenda.txt")).findFirst().get();
        android.view.View bubble = FileJobs.chatRow(chat, agenda).findViewById(R.id.msg_item_webfile_rec);
        assertEquals("agenda.txt", ((TextView) bubble.findViewById(R.id.web_file_name)).getText().toString());
        // the file right comes with the login; a tap before it is known only asks for it
        assertTrue(host.waitFor(() -> ((com.norraVik.core.MainApp) host.app).getEnterpriseData().hasPermission(), 5000));
        bubble.performClick();
        Activity file = host.await(chat);
        assertTrue(host.waitFor(() -> FileJobs.fileButtons(file).contains("Download(19B)"), 5000));
        FileJobs.tapFileButton(file, "Download");
        assertTrue(host.waitFor(() -> FileJobs.fileButtons(file).contains("Open"), 15000));
        host.screenshot(file, "files-05-bob-downloaded");
        String notice = "[Bob Li]\u5df2\u6536\u5230\u79bb\u7ebf\u6587\u4ef6[agenda.txt]"; // the notice names bob, in his chat and in alice's
        assertTrue(FileJobs.chatTexts(chat).toString(), host.waitFor(() -> FileJobs.chatTexts(chat).contains(notice), 5000));
        assertArrayEquals("1. budget 2. hiring".getBytes(), Files.readAllBytes(find(Environment.getExternalStorageDirectory(), "agenda.txt").toPath()));
        assertTrue(find(Environment.getExternalStorageDirectory(), "slides.ppt") == null);

        // bob forwards it to carol: the server holds a copy of it sent from him to her
        FileJobs.tapFileButton(file, file.getString(R.string.transmit));
        Activity picker = host.await(file);
        host.tap(picker, R.id.rl_friend_sp);
        android.view.View page = picker.getWindow().getDecorView();
        assertTrue(host.waitFor(() -> com.norraVik.view.Screen.texts(page).contains("My friends"), 10000));
        host.clickText(page, "My friends");
        assertTrue(host.waitFor(() -> com.norraVik.view.Screen.texts(page).contains("Carol Wu"), 5000));
        host.clickText(page, "Carol Wu");
        host.tap(picker, R.id.confirm_btn);
        assertTrue(com.norraVik.view.Screen.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Transmit file agenda.txt"));
        host.screenshot(picker, "files-forward-confirm");
        com.norraVik.view.Screen.tapDialog(host, picker.getString(R.string.confirm));
        assertTrue(host.waitFor(() -> imserver.Files.imFiles(host.server.state()).stream().anyMatch(f -> f.from == 10002 && f.toType == 0 && f.to == 10003), 15000));
        imserver.Files.ImFile copy = imserver.Files.imFiles(host.server.state()).stream().filter(f -> f.from == 10002).findFirst().get();
        assertEquals("agenda.txt", copy.name);
        assertArrayEquals("1. budget 2. hiring".getBytes(), copy.data);

        // back in the chat, the file message's menu opens the downloaded file in another app
        file.onBackPressed();
        android.widget.ListView rows = chat.findViewById(R.id.rec_pull_list);
        rows.setSelection(rows.getCount() - 1); // bob scrolls down to the notice
        shadowOf(android.os.Looper.getMainLooper()).idle();
        host.screenshot(chat, "files-05-bob-notice");
        FileJobs.chatRow(chat, agenda).findViewById(R.id.msg_item_webfile_rec).performLongClick();
        FileJobs.chooseInDialog(chat.getString(R.string.open_with_other_app));
        Intent viewer = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(find(Environment.getExternalStorageDirectory(), "agenda.txt").getPath(), viewer.getData().getPath());
        shadowOf(host.app).clearNextStartedActivities(); // the file screen the app opened again after the forward is passed over
        com.norraVik.widget.bar.FootBar.signOut(host, main);
        Activity alice = com.norraVik.view.ChatTest.openChatFrom(host, host.loginAs("alice", "alice123"), 10002);
        assertTrue(FileJobs.chatTexts(alice).toString(), host.waitFor(() -> FileJobs.chatTexts(alice).contains(notice), 10000));
        host.screenshot(alice, "files-05-alice-notice");
    }

    /** Alice sends bob a file from her phone and signs out; bob, logging in there, has it as a file to download (its menu offers Download), and the file screen's percent rises as he loads it. */
    @Test
    public void bobLoadsAFileAliceSentFromHerPhone() throws Exception {
        byte[] report = new byte[6 << 20];
        new java.util.Random(3).nextBytes(report);
        FileJobs.deviceFile("report.pdf", report);
        FileJobs.storageHasRoom();
        Activity alice = host.loginAs("alice", "alice123");
        assertTrue(host.waitFor(() -> ((com.norraVik.core.MainApp) host.app).getEnterpriseData().hasPermission(), 5000));
        FileJobs.sendFiles(host, com.norraVik.view.ChatTest.openChatFrom(host, alice, 10002), "report.pdf");
        assertTrue(host.waitFor(() -> toBob().size() == 1, 30000));
        com.norraVik.widget.bar.FootBar.signOut(host, alice);

        Activity main = host.loginAs("bob", "bob123");
        assertTrue(host.waitFor(() -> ((com.norraVik.core.MainApp) host.app).getEnterpriseData().hasPermission(), 5000));
        Activity chat = com.norraVik.view.ChatTest.openChatFrom(host, main, 10001);
        java.util.function.Supplier<android.view.View> bubble = () -> FileJobs.fileBubble(chat, "report.pdf", R.id.msg_item_webfile_rec);
        String notLoaded = chat.getString(R.string.web_file_state_not_download);
        assertTrue(host.waitFor(() -> bubble.get() != null && ((TextView) bubble.get().findViewById(R.id.web_file_state)).getText().toString().equals(notLoaded), 10000));
        imserver.Files.slowLink(host.server);
        bubble.get().performLongClick();
        FileJobs.chooseInDialog(chat.getString(R.string.download));
        // the file screen, opened while it loads, shows its percent rising
        bubble.get().performClick();
        Activity file = host.await(chat);
        assertEquals("File", ((android.support.v7.widget.Toolbar) file.findViewById(R.id.toolbar)).getTitle().toString());
        FileJobs.barRises(host, () -> file.getWindow().getDecorView(), () -> FileJobs.fileButtons(file).contains("Open"));
        host.screenshot(file, "files-16-bob-loaded");
        File loaded = new File(((com.norraVik.core.MainApp) host.app).getPathManager().getPath("U_DOWNLOAD"), "report.pdf");
        assertArrayEquals(report, Files.readAllBytes(loaded.toPath()));
    }

    /** A file from the computer is saved to alice's net disk from its file screen: her disk's "My computer" folder holds it. */
    @Test
    public void savesAReceivedFileToTheNetDisk() throws Exception {
        Activity main = host.loginAs("alice", "alice123");
        imserver.Files.ImFile contract = imserver.Files.offer(host.server, imserver.Files.COMPUTER, 0, 10001, "contract.pdf", "signed contract".getBytes());
        imserver.Files.offer(host.server, imserver.Files.COMPUTER, 0, 10001, "notes.txt", "notes".getBytes());

        Activity chat = FileJobs.openMyComputer(host, main);
        Activity list = FileJobs.openChatFiles(host, chat);
        assertTrue(host.waitFor(() -> FileJobs.shownNames(list).size() == 2, 10000));
        Activity file = FileJobs.openListedFile(host, list, "contract.pdf");
        String save = file.getString(R.string.save_to_wangpan);
        assertTrue(host.waitFor(() -> FileJobs.fileButtons(file).contains("More"), 5000));
        FileJobs.tapFileButton(file, "More");
        FileJobs.chooseInDialog(save);
        assertTrue(host.waitFor(() -> imserver.Files.diskFiles(host.server.state(), 10001).size() == 1, 10000));
        assertArrayEquals("signed contract".getBytes(), imserver.Files.diskFiles(host.server.state(), 10001).get(imserver.Files.PC_DIR + "/contract.pdf"));
        assertTrue(contract.savedBy.contains(10001));
        host.screenshot(file, "files-06-saved-to-disk");
    }

    /** A received text file is previewed online from its file screen, not downloaded: the page shows the server's preview of it. */
    @Test
    public void previewsAReceivedFileOnline() throws Exception {
        Activity main = host.loginAs("alice", "alice123");
        imserver.Files.offer(host.server, imserver.Files.COMPUTER, 0, 10001, "minutes.txt", "meeting minutes".getBytes());
        imserver.Files.offer(host.server, imserver.Files.COMPUTER, 0, 10001, "photo.jpg", new byte[3000]);
        Activity chat = FileJobs.openMyComputer(host, main);
        Activity list = FileJobs.openChatFiles(host, chat);
        assertTrue(host.waitFor(() -> FileJobs.shownNames(list).size() == 2, 10000));
        Activity file = FileJobs.openListedFile(host, list, "minutes.txt");
        TextView preview = file.findViewById(R.id.tv_preview);
        assertTrue(host.waitFor(preview::isShown, 5000));
        android.text.Spanned link = (android.text.Spanned) preview.getText();
        link.getSpans(0, link.length(), android.text.style.ClickableSpan.class)[0].onClick(preview);
        android.webkit.WebView web = file.findViewById(R.id.webView);
        assertTrue(host.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null, 10000));
        try (java.io.InputStream in = new java.net.URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            assertTrue(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).contains("meeting minutes"));
        }
        host.screenshot(file, "files-14-previewed");
    }

    /** A download is paused from the file screen ("Pause"), then taken up again: the whole file arrives. */
    @Test
    public void pausesAndResumesADownload() throws Exception {
        Activity main = host.loginAs("alice", "alice123");
        byte[] video = new byte[24 << 20];
        new java.util.Random(7).nextBytes(video);
        imserver.Files.offer(host.server, imserver.Files.COMPUTER, 0, 10001, "video.mp4", video);
        imserver.Files.offer(host.server, imserver.Files.COMPUTER, 0, 10001, "memo.txt", "memo".getBytes());
        FileJobs.storageHasRoom();

        Activity chat = FileJobs.openMyComputer(host, main);
        Activity list = FileJobs.openChatFiles(host, chat);
        assertTrue(host.waitFor(() -> FileJobs.shownNames(list).size() == 2, 10000));
        Activity file = FileJobs.openListedFile(host, list, "video.mp4");
        TextView state = file.findViewById(R.id.tv_webfile_state);
        assertTrue(host.waitFor(() -> FileJobs.fileButtons(file).stream().anyMatch(b -> b.startsWith("Download(")), 5000));
        FileJobs.tapFileButton(file, "Download");
        assertTrue(FileJobs.fileButtons(file).toString(), host.waitFor(() -> FileJobs.fileButtons(file).contains("Pause"), 10000));
        FileJobs.tapFileButton(file, "Pause");
        assertTrue(host.waitFor(() -> state.getText().toString().equals("Download paused"), 10000));
        String resume = file.getString(R.string.web_file_btn_continue_download);
        assertTrue(FileJobs.fileButtons(file).toString(), FileJobs.fileButtons(file).contains(resume) && !FileJobs.fileButtons(file).contains("Open"));
        host.screenshot(file, "files-09-download-paused");

        FileJobs.tapFileButton(file, resume);
        assertTrue(host.waitFor(() -> FileJobs.fileButtons(file).contains("Open"), 30000));
        assertArrayEquals(video, Files.readAllBytes(find(Environment.getExternalStorageDirectory(), "video.mp4").toPath()));
        assertTrue(find(Environment.getExternalStorageDirectory(), "memo.txt") == null);
    }

    /** Two files from her computer; alice loads one, then deletes its message together with the loaded file (a long press on its row). */
    @Test
    public void deletesAFileMessageWithItsLoadedFile() throws Exception {
        Activity main = host.loginAs("alice", "alice123");
        imserver.Files.offer(host.server, imserver.Files.COMPUTER, 0, 10001, "rates.txt", "rates 2027".getBytes());
        imserver.Files.offer(host.server, imserver.Files.COMPUTER, 0, 10001, "terms.txt", "terms".getBytes());
        FileJobs.storageHasRoom();
        Activity chat = FileJobs.openMyComputer(host, main);
        Activity files = FileJobs.openChatFiles(host, chat);
        assertTrue(host.waitFor(() -> FileJobs.shownNames(files).size() == 2, 10000));
        Activity file = FileJobs.openListedFile(host, files, "rates.txt");
        assertTrue(host.waitFor(() -> FileJobs.fileButtons(file).contains("Download(10B)"), 5000));
        FileJobs.tapFileButton(file, "Download");
        assertTrue(host.waitFor(() -> FileJobs.fileButtons(file).contains("Open"), 15000));
        File loaded = find(Environment.getExternalStorageDirectory(), "rates.txt");
        com.norraVik.AppTabUser.returnTo(chat);
        assertTrue(host.waitFor(() -> FileJobs.chatTexts(chat).containsAll(List.of("[File] rates.txt", "[File] terms.txt")), 10000));
        ChatMsgViewData m = FileJobs.chatMessages(chat).stream().filter(x -> x.getRawText().equals("[File] rates.txt")).findFirst().get();

        android.widget.ExpandableListView list = chat.findViewById(R.id.rec_pull_list);
        android.widget.ExpandableListAdapter rows = list.getExpandableListAdapter();
        long packed = -1;
        for (int g = 0; g < rows.getGroupCount(); g++) {
            for (int c = 0; c < rows.getChildrenCount(g); c++) {
                packed = rows.getChild(g, c) == m ? android.widget.ExpandableListView.getPackedPositionForChild(g, c) : packed;
            }
        }
        int flat = list.getFlatListPosition(packed);
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        list.getOnItemLongClickListener().onItemLongClick(list, null, flat, list.getItemIdAtPosition(flat));
        assertTrue(ShadowDialog.getLatestDialog() != before);
        FileJobs.chooseInDialog(chat.getString(R.string.delete));
        com.norraVik.view.Screen.tapDialog(host, chat.getString(R.string.delete_msg_and_loaded_file));
        assertTrue(host.waitFor(() -> !FileJobs.chatTexts(chat).contains("[File] rates.txt"), 5000));
        assertTrue(FileJobs.chatTexts(chat).contains("[File] terms.txt"));
        assertTrue(!loaded.exists());
    }

    /** Bob starts a received file's download from its message's menu (a long press) and stops it there: it stays unfinished and can be downloaded again. */
    @Test
    public void stopsADownloadFromTheFileMessage() throws Exception {
        byte[] video = new byte[60 << 20];
        imserver.Files.offer(host.server, 10001, 0, 10002, "video.mp4", video);
        FileJobs.storageHasRoom();
        Activity main = host.loginAs("bob", "bob123");
        Activity chat = com.norraVik.view.ChatTest.openChatFrom(host, main, 10001);
        assertTrue(host.waitFor(() -> FileJobs.chatTexts(chat).contains("[File] video.mp4"), 10000));
        assertTrue(host.waitFor(() -> ((com.norraVik.core.MainApp) host.app).getEnterpriseData().hasPermission(), 5000));
        ChatMsgViewData m = FileJobs.chatMessages(chat).stream().filter(x -> x.getRawText().equals("[File] video.mp4")).findFirst().get();
        java.util.function.Supplier<android.view.View> bubble = () -> FileJobs.chatRow(chat, m).findViewById(R.id.msg_item_webfile_rec);
        java.util.function.Supplier<String> state = () -> ((TextView) bubble.get().findViewById(R.id.web_file_state)).getText().toString();
        String notLoaded = "Not downloaded";
        assertTrue(host.waitFor(() -> state.get().equals(notLoaded), 5000));

        // over a slow link, the user stops it once its bar moves
        java.util.concurrent.CountDownLatch link = imserver.Files.slowLink(host.server);
        bubble.get().performLongClick();
        FileJobs.chooseInDialog(chat.getString(R.string.download));
        assertTrue(host.waitFor(() -> state.get().equals("Downloading"), 10000));
        assertTrue(host.waitFor(() -> ((android.widget.ProgressBar) bubble.get().findViewById(R.id.web_file_progress)).getProgress() > 0, 20000));
        bubble.get().performLongClick();
        FileJobs.chooseInDialog(chat.getString(R.string.stop_download));
        assertTrue(state.get(), host.waitFor(() -> state.get().equals(notLoaded), 30000));
        link.countDown();
        host.waitFor(() -> false, 1000);
        File part = find(Environment.getExternalStorageDirectory(), "video.mp4");
        assertTrue(part == null || part.length() < video.length);
        host.screenshot(chat, "files-12-download-stopped");
        // stopped, its menu offers the download again
        bubble.get().performLongClick();
        FileJobs.chooseInDialog(chat.getString(R.string.download));
    }

    /** Settings, Common: the recorded conference audio and the downloaded files are listed, opened and deleted. */
    @Test
    public void managesRecordedAudioAndDownloadedFiles() throws Exception {
        Activity main = host.loginAs("alice", "alice123");
        com.norraVik.core.MainApp app = (com.norraVik.core.MainApp) host.app;
        File records = new File(app.getPathManager().getPath("U_RECORD_CALL"));
        File downloads = new File(app.getPathManager().getPath("U_DOWNLOAD"));
        records.mkdirs();
        downloads.mkdirs();
        File weekly = new File(records, "ali-20260101100000.mp3");
        File review = new File(records, "ali-20260102100000.mp3");
        Files.write(weekly.toPath(), new byte[]{1, 2});
        Files.write(review.toPath(), new byte[]{3, 4});
        com.norraVik.database.RTVRecordDB table = com.norraVik.core.CoService.getInstance().getDatabaseManager().getChatObjTable();
        table.insert(10001, weekly.getPath(), 65000, weekly.getName());
        table.insert(10001, review.getPath(), 5000, review.getName());
        table.insert(10001, records + "/gone.mp3", 1000, "gone.mp3"); // its file was removed by hand
        Files.write(new File(downloads, "minutes.txt").toPath(), "minutes".getBytes());
        Files.write(new File(downloads, "plan.pdf").toPath(), "plan".getBytes());

        host.tap(main, R.id.rlMy);
        host.tap(main, R.id.cvSetting);
        Activity setting = host.await(main);
        setting.findViewById(R.id.cvCommon).performClick();
        Activity common = host.await(setting);
        common.findViewById(R.id.cvCheckMyLocalRecord).performClick();
        Activity recorded = host.await(common);
        ListView list = recorded.findViewById(R.id.listLv);
        assertTrue(host.waitFor(() -> list.getAdapter().getCount() == 3, 5000));
        host.screenshot(recorded, "files-10-recorded-audio");
        // a record whose file is gone is not opened; a kept one opens in another app
        ShadowToast.reset();
        list.performItemClick(null, recordAt(list, "gone.mp3"), 0);
        assertEquals(recorded.getString(R.string.local_file_exist_read_directory_please), ShadowToast.getTextOfLatestToast());
        list.performItemClick(null, recordAt(list, weekly.getName()), 0);
        Intent viewer = shadowOf(recorded).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(weekly.getPath(), viewer.getData().getPath());
        int at = recordAt(list, review.getName());
        list.getOnItemLongClickListener().onItemLongClick(list, null, at, at);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPositive).performClick();
        assertTrue(host.waitFor(() -> !review.exists(), 5000));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(List.of(weekly.getName(), "gone.mp3"), table.queryByUser(10001).stream().map(r -> r.getFileName()).sorted().toList());

        // downloaded files: one opens in the file screen, a long press deletes another
        recorded.onBackPressed();
        common.findViewById(R.id.cvClearMemoryData).performClick();
        Activity storage = host.await(common);
        storage.findViewById(R.id.cvClearDownload).performClick();
        Activity downloaded = host.await(storage);
        android.support.v7.widget.RecyclerView files = downloaded.findViewById(R.id.fileListLv);
        assertTrue(host.waitFor(() -> files.getChildCount() == 2, 5000));
        fileRow(files, "minutes.txt").performClick();
        Activity opened = host.await(downloaded);
        assertEquals("minutes.txt", ((TextView) opened.findViewById(R.id.web_file_name)).getText().toString());
        fileRow(files, "plan.pdf").performLongClick();
        FileJobs.chooseInDialog(downloaded.getString(R.string.delete));
        assertEquals(downloaded.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("minutes.txt"), List.of(downloads.list()));
        assertTrue(host.waitFor(() -> files.getChildCount() == 1, 5000));
        host.screenshot(downloaded, "files-11-downloaded-files");
    }

    private static int recordAt(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((com.norraVik.viewData.RTVRecordItemData) list.getAdapter().getItem(i)).getFileName().equals(name)) {
                return i;
            }
        }
        throw new AssertionError("no record " + name);
    }

    private static android.view.View fileRow(android.support.v7.widget.RecyclerView files, String name) {
        for (int i = 0; i < files.getChildCount(); i++) {
            if (((TextView) files.getChildAt(i).findViewById(R.id.filename)).getText().toString().equals(name)) {
                return files.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static File find(File dir, String name) throws Exception {
        try (Stream<java.nio.file.Path> all = Files.walk(dir.toPath())) {
            return all.filter(p -> p.getFileName().toString().equals(name)).map(java.nio.file.Path::toFile).findFirst().orElse(null);
        }
    }

    /** A folder from her computer that the server gives no listing of: its download asks for one and is not reported done. */
    @Test
    public void aFolderWithoutAListingIsNotReportedDownloaded() throws Exception {
        Activity main = host.loginAs("alice", "alice123");
        imserver.Files.offer(host.server, imserver.Files.COMPUTER, 0, 10001, "plans\\", "plan".getBytes());
        FileJobs.storageHasRoom();
        Activity list = FileJobs.openChatFiles(host, FileJobs.openMyComputer(host, main));
        assertTrue(host.waitFor(() -> FileJobs.shownNames(list).size() == 1, 10000));
        Activity file = FileJobs.openListedFile(host, list, "plans\\");
        assertTrue(host.waitFor(() -> FileJobs.fileButtons(file).contains("Download(4B)"), 5000));
        FileJobs.tapFileButton(file, "Download");
        android.app.NotificationManager notices = (android.app.NotificationManager) host.app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        assertTrue(host.waitFor(() -> !shadowOf(notices).getAllNotifications().isEmpty(), 15000));
        assertEquals(file.getString(R.string.download_fail) + ":plans\\", String.valueOf(shadowOf(notices).getAllNotifications().get(0).tickerText));
        assertTrue(!FileJobs.fileButtons(file).contains("Open"));
    }

    /** Two files from her computer right after login: the open chat shows both at once. */
    @Test
    public void twoFilesArrivingTogetherBothShowInTheChat() throws Exception {
        Activity main = host.loginAs("alice", "alice123");
        imserver.Files.offer(host.server, imserver.Files.COMPUTER, 0, 10001, "rates.txt", "rates 2027".getBytes());
        imserver.Files.offer(host.server, imserver.Files.COMPUTER, 0, 10001, "terms.txt", "terms".getBytes());
        Activity chat = FileJobs.openMyComputer(host, main);
        assertTrue(FileJobs.chatTexts(chat).toString(), host.waitFor(() -> FileJobs.chatTexts(chat).containsAll(List.of("[File] rates.txt", "[File] terms.txt")), 5000));
    }
}
