package com.norraVik.activity.webdisk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.norraVik.AppHost;
import com.zallarix.iminc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import imserver.Files.ImFile;

/** Recalling a file the user sent: the file screen's "More", "Recall", then the confirmation. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecallChatFileTest {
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
    public void recallsOnlyAfterConfirming() throws Exception {
        Activity main = host.loginAs("alice", "alice123");
        ImFile budget = imserver.Files.offer(host.server, 10001, 0, imserver.Files.COMPUTER, "budget.xls", "budget".getBytes());
        ImFile notes = imserver.Files.offer(host.server, 10001, 0, imserver.Files.COMPUTER, "notes.txt", "notes".getBytes());

        Activity chat = FileJobs.openMyComputer(host, main);
        Activity list = FileJobs.openChatFiles(host, chat);
        assertTrue(host.waitFor(() -> FileJobs.shownNames(list).size() == 2, 10000));
        Activity file = FileJobs.openListedFile(host, list, "budget.xls");
        assertTrue(host.waitFor(() -> FileJobs.fileButtons(file).contains("More"), 5000));

        // the question is turned down: the file stays
        recall(file);
        host.screenshot(file, "files-03-recall-question");
        host.clickText(question(file), "Cancel");
        host.waitFor(() -> false, 1000);
        assertFalse(budget.recalled);

        recall(file);
        host.clickText(question(file), "Confirm");
        TextView state = file.findViewById(R.id.web_file_state);
        assertTrue(host.waitFor(() -> state.getText().toString().equals(file.getString(R.string.web_file_save_drawback)), 10000));
        assertTrue(FileJobs.fileButtons(file).isEmpty());
        host.screenshot(file, "files-04-recalled");
        assertTrue(budget.recalled);
        assertFalse(notes.recalled);
    }

    /** The sender sets how long the server keeps a file sent in a group: 30 days, then for ever; the other file keeps its time, and once that runs out it reads "Expired" for her and for bob. */
    @Test
    public void keepsASentFileForTheTimeChosen() throws Exception {
        Activity main = host.loginAs("alice", "alice123");
        ImFile budget = imserver.Files.offer(host.server, 10001, 1, 3001, "budget.xls", "budget".getBytes());
        ImFile notes = imserver.Files.offer(host.server, 10001, 1, 3001, "notes.txt", "notes".getBytes());
        int kept = notes.keep;

        // the App tab's "Web files": every file of the user's chats
        Activity list = new com.norraVik.AppTabUser(host).tapApp(main, "Web files");
        assertTrue(host.waitFor(() -> FileJobs.shownNames(list).size() == 2, 10000));
        Activity file = FileJobs.openListedFile(host, list, "budget.xls");
        assertTrue(host.waitFor(() -> FileJobs.fileButtons(file).contains("More"), 5000));

        keep(file, R.string.web_file_save_30_days);
        assertTrue(host.waitFor(() -> budget.keep == 30 * 24 * 3600, 10000));
        keep(file, R.string.web_file_save_forever);
        assertTrue(host.waitFor(() -> budget.keep == 0, 10000));
        TextView state = file.findViewById(R.id.web_file_state);
        assertTrue(host.waitFor(() -> state.getText().toString().equals(file.getString(R.string.web_file_save_forever)), 10000));
        host.screenshot(file, "files-07-kept-for-ever");
        assertTrue(notes.keep == kept);

        // the other file's keep time runs out: it reads "Expired" on alice's file screen and on bob's, a member of the group
        notes.keep = 1;
        file.finish();
        host.comeBack(list);
        expired(FileJobs.openListedFile(host, list, "notes.txt"), "files-18-expired-sender");
        host.logOut(main);
        Activity bobs = new com.norraVik.AppTabUser(host).tapApp(host.loginAs("bob", "bob123"), "Web files");
        assertTrue(host.waitFor(() -> FileJobs.shownNames(bobs).contains("notes.txt"), 10000));
        expired(FileJobs.openListedFile(host, bobs, "notes.txt"), "files-19-expired-receiver");
    }

    /** The file screen reads "Expired". */
    private void expired(Activity file, String screen) throws Exception {
        TextView state = file.findViewById(R.id.web_file_state);
        host.waitFor(() -> state.getText().toString().equals(file.getString(R.string.web_file_save_invalid)), 10000);
        host.screenshot(file, screen);
        org.junit.Assert.assertEquals(file.getString(R.string.web_file_save_invalid), state.getText().toString());
    }

    /** A long press on a row of "Web files", "Delete", confirmed: the server takes it off her list and the row goes. */
    @Test
    public void deletesAFileFromTheWebFiles() throws Exception {
        Activity main = host.loginAs("alice", "alice123");
        ImFile budget = imserver.Files.offer(host.server, 10001, 1, 3001, "budget.xls", "budget".getBytes());
        ImFile notes = imserver.Files.offer(host.server, 10001, 1, 3001, "notes.txt", "notes".getBytes());
        Activity list = new com.norraVik.AppTabUser(host).tapApp(main, "Web files");
        assertTrue(host.waitFor(() -> FileJobs.shownNames(list).size() == 2, 10000));

        android.widget.ListView rows = FileJobs.shownFiles(list);
        int at = FileJobs.shownNames(list).indexOf("budget.xls");
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(at), at, at);
        FileJobs.chooseInDialog(list.getString(R.string.delete));
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tvPositive).performClick();
        assertTrue(host.waitFor(() -> budget.removedBy.contains(10001), 10000));
        assertTrue(host.waitFor(() -> FileJobs.shownNames(list).equals(java.util.List.of("notes.txt")), 10000));
        assertFalse(notes.removedBy.contains(10001));
        host.screenshot(list, "files-08-deleted");
    }

    /** Carol (a member of two enterprises) sends a file into Project Alpha from her phone: from its file screen she has the server keep it 30 days, then recalls it from its menu in the chat. */
    @Test
    public void recallsAndKeepsAFileSentFromThePhone() throws Exception {
        FileJobs.deviceFile("plan.doc", "the plan".getBytes());
        Activity main = host.loginAs("carol", "carol123");
        assertTrue(host.waitFor(() -> ((com.norraVik.core.MainApp) host.app).getEnterpriseData().hasPermission(), 5000));
        main.findViewById(R.id.rlContact).performClick();
        main.findViewById(R.id.rl_nor_group).performClick();
        Activity groups = host.await(main);
        assertTrue(host.waitFor(() -> com.norraVik.view.Screen.shows(groups, "Project Alpha"), 5000));
        com.norraVik.view.Screen.tap(host, groups, "Project Alpha");
        Activity chat = FileJobs.sendFiles(host, host.await(groups), "plan.doc");
        assertTrue(host.waitFor(() -> imserver.Files.imFiles(host.server.state()).stream().anyMatch(f -> f.toType == 1 && f.to == 3001), 30000));
        ImFile plan = imserver.Files.imFiles(host.server.state()).stream().filter(f -> f.toType == 1 && f.to == 3001).findFirst().get();

        // once the server has taken the message, its file screen offers the sender's choices
        assertTrue(host.waitFor(() -> "Sent".equals(((TextView) FileJobs.fileBubble(chat, "plan.doc", R.id.msg_item_webfile_send).findViewById(R.id.web_file_state)).getText().toString()), 10000));
        FileJobs.fileBubble(chat, "plan.doc", R.id.msg_item_webfile_send).performClick();
        Activity file = host.await(chat);
        assertTrue(FileJobs.fileButtons(file).toString(), host.waitFor(() -> FileJobs.fileButtons(file).contains("More"), 5000));
        keep(file, R.string.web_file_save_30_days);
        assertTrue(host.waitFor(() -> plan.keep == 30 * 24 * 3600, 10000));
        file.finish();
        host.comeBack(chat);

        // its menu in the chat recalls it too: the question turned down, the file stays; confirmed, it is recalled
        recallInChat(chat);
        host.clickText(question(chat), "Cancel");
        host.waitFor(() -> false, 1000);
        assertFalse(plan.recalled);
        recallInChat(chat);
        host.clickText(question(chat), "Confirm");
        assertTrue(host.waitFor(() -> plan.recalled && chat.getString(R.string.web_file_state_drawback).equals(((TextView) FileJobs.fileBubble(chat, "plan.doc", R.id.msg_item_webfile_send).findViewById(R.id.web_file_state)).getText().toString()), 10000));
        host.screenshot(chat, "files-17-sent-file-recalled");
    }

    /** The tabs of "Web files" each show one kind of file: pictures, then documents. */
    @Test
    public void filtersTheWebFilesByKind() throws Exception {
        Activity main = host.loginAs("alice", "alice123");
        imserver.Files.offer(host.server, 10001, 1, 3001, "budget.xls", "budget".getBytes());
        ImFile dock = imserver.Files.offer(host.server, 10001, 1, 3001, "dock.jpg", new byte[2000]);
        imserver.Files.offer(host.server, 10001, 1, 3001, "notes.txt", "notes".getBytes());
        Activity list = new com.norraVik.AppTabUser(host).tapApp(main, "Web files");
        assertTrue(host.waitFor(() -> FileJobs.shownNames(list).size() == 3, 10000));
        // each row shows the file's own time
        String sent = com.norraVik.misc.TimeUtil.formatTime(dock.createTime, "yyyy-MM-dd HH:mm");
        assertTrue(host.waitFor(() -> sent.equals(((TextView) FileJobs.shownFiles(list).getChildAt(FileJobs.shownNames(list).indexOf("dock.jpg")).findViewById(R.id.tv_file_time)).getText().toString()), 5000));
        list.findViewById(R.id.tv_image).performClick();
        assertTrue(host.waitFor(() -> FileJobs.shownNames(list).equals(java.util.List.of("dock.jpg")), 10000));
        list.findViewById(R.id.tv_doc).performClick();
        assertTrue(host.waitFor(() -> FileJobs.shownNames(list).size() == 2 && !FileJobs.shownNames(list).contains("dock.jpg"), 10000));
        host.screenshot(list, "files-15-documents");
    }

    /** "More", then "Recall": the question. */
    private void recall(Activity file) {
        FileJobs.tapFileButton(file, "More");
        FileJobs.chooseInDialog(file.getString(R.string.recall));
    }

    /** A long press on the file in the chat, then "Recall": the question. */
    private void recallInChat(Activity chat) {
        FileJobs.fileBubble(chat, "plan.doc", R.id.msg_item_webfile_send).performLongClick();
        FileJobs.chooseInDialog(chat.getString(R.string.web_file_sharing_time_drawback));
    }

    /** The question on screen: it asks, and offers Confirm and Cancel, nothing more. */
    private android.view.View question(Activity shown) {
        android.view.View question = Shadows.shadowOf(host.app).getLatestPopupWindow().getContentView();
        org.junit.Assert.assertEquals(java.util.List.of(shown.getString(R.string.whether_to_drawback_this_file), "Confirm", "Cancel"), com.norraVik.view.Screen.texts(question));
        return question;
    }

    /** "More", "Set sharing time", then the row of the time. */
    private void keep(Activity file, int label) {
        FileJobs.tapFileButton(file, "More");
        FileJobs.chooseInDialog(file.getString(R.string.set_sharing_time));
        host.waitFor(() -> Shadows.shadowOf(host.app).getLatestPopupWindow() != null, 3000);
        host.clickText(Shadows.shadowOf(host.app).getLatestPopupWindow().getContentView(), file.getString(label));
    }

}
