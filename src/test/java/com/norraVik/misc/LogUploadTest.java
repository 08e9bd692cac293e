package com.norraVik.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norraVik.AppHost;
import com.norraVik.core.CoService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import imserver.Service;

/** The server asks a logged-in app for its logs of some days; the app's daily log files of those days arrive on the server. */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private static String log(LocalDate day) {
        return "log_" + day + ".log";
    }

    @Test
    public void serverAsksForTheLogsOfSomeDays() throws Exception {
        host.loginAs("alice", "alice123");
        LocalDate today = LocalDate.now();
        File dir = new File(CoService.getInstance().getFileManager().getPath("LOG_NOR"));
        File todayLog = new File(dir, log(today));
        assertTrue("the app writes its daily log", host.waitFor(() -> todayLog.length() > 0, 10000));
        // the logs the device kept from two earlier days
        File threeDaysAgo = new File(dir, log(today.minusDays(3)));
        File tenDaysAgo = new File(dir, log(today.minusDays(10)));
        Files.write(threeDaysAgo.toPath(), "09:00:00.000 I three days ago\n".getBytes(StandardCharsets.UTF_8));
        Files.write(tenDaysAgo.toPath(), "09:00:00.000 I ten days ago\n".getBytes(StandardCharsets.UTF_8));

        Service.ServiceState st = Service.state(host.server.state());
        DateTimeFormatter days = DateTimeFormatter.BASIC_ISO_DATE;
        int task = Service.askForLogs(host.server, 10001, today.minusDays(5).format(days) + "," + today.format(days));
        assertTrue(host.waitFor(() -> st.logFiles.size() == 2 && st.logTasksTaken.contains(task), 10000));
        List<Service.LogFile> got = st.logFiles;
        got.sort((a, b) -> a.name.compareTo(b.name));
        assertEquals(log(today.minusDays(3)), got.get(0).name);
        assertEquals("09:00:00.000 I three days ago\n", new String(got.get(0).data, StandardCharsets.UTF_8));
        assertEquals(log(today), got.get(1).name);
        assertTrue(new String(got.get(1).data, StandardCharsets.UTF_8).contains("CallHelper, uploadLogsInRange"));
        // an uploaded earlier log is removed from the device, today's (still written) and the one not asked for stay
        assertTrue(host.waitFor(() -> !threeDaysAgo.exists(), 5000));
        assertTrue(todayLog.exists() && tenDaysAgo.exists());

        // days with no log: the app takes the task and sends nothing
        int none = Service.askForLogs(host.server, 10001, "20200101,20200102");
        assertTrue(host.waitFor(() -> st.logTasksTaken.contains(none), 10000));
        host.waitFor(() -> st.logFiles.size() > 2, 1500);
        assertEquals(2, st.logFiles.size());
    }
}
