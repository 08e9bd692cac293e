package com.norraVik.activity.webdisk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.widget.TextView;

import com.norraVik.AppHost;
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
        imserver.Files.offer(host.server, imserver.Files.COMPUTER, 10001, "minutes.txt", "meeting minutes".getBytes());
        imserver.Files.offer(host.server, imserver.Files.COMPUTER, 10001, "photo.jpg", new byte[3000]);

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
        File saved = find(Environment.getExternalStorageDirectory(), "minutes.txt");
        assertArrayEquals("meeting minutes".getBytes(), Files.readAllBytes(saved.toPath()));
        assertTrue(find(Environment.getExternalStorageDirectory(), "photo.jpg") == null);
    }

    private static File find(File dir, String name) throws Exception {
        try (Stream<java.nio.file.Path> all = Files.walk(dir.toPath())) {
            return all.filter(p -> p.getFileName().toString().equals(name)).map(java.nio.file.Path::toFile).findFirst().orElse(null);
        }
    }
}
