package com.norraVik.activity.webdisk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

import com.norraVik.AppHost;
import com.norraVik.activity.ChatActivity;
import com.zallarix.iminc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import imserver.Files.ImFile;

/** Sending files from the phone's storage in a chat: "Send files to computer", then "Send file". */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SendChatFileTest {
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
    public void sendsPickedFilesToMyComputer() throws Exception {
        File report = FileJobs.deviceFile("report.txt", "quarterly numbers".getBytes());
        byte[] planBytes = new byte[30000];
        for (int i = 0; i < planBytes.length; i++) {
            planBytes[i] = (byte) (i * 7);
        }
        FileJobs.deviceFile("plan.doc", planBytes);

        Activity main = host.loginAs("alice", "alice123");
        // the chat offers "Send file" once the offline-file right is known
        assertTrue(host.waitFor(() -> ((com.norraVik.core.MainApp) host.app).getEnterpriseData().hasPermission(), 5000));
        Activity chat = FileJobs.openMyComputer(host, main);
        Activity picker = FileJobs.openFilePicker(host, chat);
        Button send = picker.findViewById(R.id.btn_send);
        TextView count = picker.findViewById(R.id.file_count);

        // nothing chosen yet: no sending; a second tap on a file takes it back
        assertFalse(send.isEnabled());
        FileJobs.tapFile(picker, "report.txt");
        FileJobs.tapFile(picker, "report.txt");
        assertEquals("0", count.getText().toString());
        assertFalse(send.isEnabled());

        FileJobs.tapFile(picker, "report.txt");
        FileJobs.tapFile(picker, "plan.doc");
        assertEquals("2", count.getText().toString());
        host.screenshot(picker, "files-01-picker");
        send.performClick();
        Activity back = host.await(picker);
        assertTrue(back instanceof ChatActivity);

        assertTrue(host.waitFor(() -> sentTo(10001).size() == 2, 30000));
        for (ImFile f : sentTo(10001)) {
            byte[] expected = f.name.equals("report.txt") ? Files.readAllBytes(report.toPath()) : planBytes;
            assertArrayEquals(f.name, expected, f.data);
        }
        assertTrue(host.waitFor(() -> FileJobs.chatTexts(back).containsAll(List.of("[File] report.txt", "[File] plan.doc")), 10000));
    }

    /** From the downloaded files, alice picks 31: the 31st is refused (30 at most); she keeps two and they reach her computer. */
    @Test
    public void sendsDownloadedFilesThirtyAtMost() throws Exception {
        Activity main = host.loginAs("alice", "alice123");
        assertTrue(host.waitFor(() -> ((com.norraVik.core.MainApp) host.app).getEnterpriseData().hasPermission(), 5000));
        File downloads = new File(((com.norraVik.core.MainApp) host.app).getPathManager().getPath("U_DOWNLOAD"));
        downloads.mkdirs();
        for (int i = 10; i < 41; i++) {
            Files.write(new File(downloads, "invoice-" + i + ".txt").toPath(), ("invoice " + i).getBytes());
        }
        Activity picker = FileJobs.openFilePicker(host, FileJobs.openMyComputer(host, main), R.id.layout_download_file);
        for (int i = 10; i < 41; i++) {
            FileJobs.tapFile(picker, "invoice-" + i + ".txt");
        }
        assertEquals(picker.getString(R.string.select_30_files_at_most), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        TextView count = picker.findViewById(R.id.file_count);
        assertEquals("30", count.getText().toString());
        for (int i = 12; i < 40; i++) {
            FileJobs.tapFile(picker, "invoice-" + i + ".txt");
        }
        assertEquals("2", count.getText().toString());
        picker.findViewById(R.id.btn_send).performClick();
        assertTrue(host.waitFor(() -> sentTo(10001).size() == 2, 30000));
        assertEquals(java.util.Set.of("invoice-10.txt", "invoice-11.txt"), sentTo(10001).stream().map(f -> f.name).collect(java.util.stream.Collectors.toSet()));
    }

    /** Over a slow link, alice stops a file she is sending from its message's menu and then continues it: the server ends up with the whole file. */
    @Test
    public void stopsAndResumesSendingFromTheFileMessage() throws Exception {
        byte[] video = new byte[16 << 20];
        for (int i = 0; i < video.length; i += 4096) {
            video[i] = (byte) (i >> 12);
        }
        FileJobs.deviceFile("video.mp4", video);
        Activity main = host.loginAs("alice", "alice123");
        assertTrue(host.waitFor(() -> ((com.norraVik.core.MainApp) host.app).getEnterpriseData().hasPermission(), 5000));
        java.util.concurrent.CountDownLatch link = imserver.Files.slowLink(host.server);
        Activity back = FileJobs.sendFiles(host, FileJobs.openMyComputer(host, main), "video.mp4");
        assertTrue(host.waitFor(() -> FileJobs.chatTexts(back).contains("[File] video.mp4"), 10000));
        // the list makes the message anew as its sending goes on
        java.util.function.Supplier<android.view.View> bubble = () -> FileJobs.fileBubble(back, "video.mp4", R.id.msg_item_webfile_send);
        java.util.function.Supplier<String> state = () -> ((TextView) bubble.get().findViewById(R.id.web_file_state)).getText().toString();

        // while it is going, the user stops it; it stays stopped, unsent
        assertTrue(host.waitFor(() -> state.get().equals(back.getString(R.string.sending)), 10000));
        bubble.get().performLongClick();
        FileJobs.chooseInDialog(back.getString(R.string.stop_sending));
        assertTrue(state.get(), host.waitFor(() -> state.get().equals(back.getString(R.string.stop_sending)), 30000));
        link.countDown();
        host.screenshot(back, "files-13-sending-stopped");
        assertTrue(sentTo(10001).isEmpty());

        bubble.get().performLongClick();
        FileJobs.chooseInDialog(back.getString(R.string.continue_send));
        assertTrue(host.waitFor(() -> sentTo(10001).size() == 1, 30000));
        assertArrayEquals(video, sentTo(10001).get(0).data);
    }

    /** A file of a few megabytes goes out over a slow link: its message's bar rises with the upload, and the server gets the whole file. */
    @Test
    public void sendingFileShowsTheBarRising() throws Exception {
        byte[] survey = new byte[4 << 20];
        new java.util.Random(5).nextBytes(survey);
        FileJobs.deviceFile("survey.pdf", survey);
        Activity main = host.loginAs("alice", "alice123");
        assertTrue(host.waitFor(() -> ((com.norraVik.core.MainApp) host.app).getEnterpriseData().hasPermission(), 5000));
        imserver.Files.slowLink(host.server);
        Activity chat = FileJobs.sendFiles(host, FileJobs.openMyComputer(host, main), "survey.pdf");
        FileJobs.barRises(host, () -> FileJobs.fileBubble(chat, "survey.pdf", R.id.msg_item_webfile_send), () -> sentTo(10001).size() == 1);
        assertArrayEquals(survey, sentTo(10001).get(0).data);
    }

    /** The files the server holds that the user sent to their computer. */
    private List<ImFile> sentTo(int uid) {
        return imserver.Files.imFiles(host.server.state()).stream().filter(f -> f.toType == 0 && f.to == imserver.Files.COMPUTER && f.computerOf == uid).toList();
    }
}
