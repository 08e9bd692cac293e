package com.norraVik.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.os.Environment;

import com.norraVik.AppHost;
import com.norraVik.activity.LoginActivity;
import com.norraVik.activity.StartActivity;
import com.norraVik.core.CoService;
import com.zallarix.iminc.R;
import com.zallarix.pushservice.sdk.global.PushSettings;
import com.zallarix.pushservice.sdk.global.ZallarixPushService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import imserver.Chat;


/**
 * Push from the start: after login the app binds its push client, the push service registers the
 * device with the push server (the push SDK's custom server file points it at the stand-in) and the
 * app hands the bound device id to the IM server as its push token; with the app's service gone,
 * chat messages and calls reach it through the push connection and show as notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        // as on a device (Dalvik), msgpack reads the push messages with its reflection templates
        System.setProperty("msgpack.dynamic-codegen.enabled", "false");
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Logs in from the login screen; as on a device, the main screen it asks for is up before the
     * next message from the service is handled (the login-finished message that binds the push
     * client comes right behind the login reply).
     */
    private Activity logInPromptly(String account, String password) throws InterruptedException {
        Activity login = host.launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.username)).setText(account);
        ((EditText) login.findViewById(R.id.pwd)).setText(password);
        login.findViewById(R.id.login).performClick();
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            Activity main = host.follow(login);
            if (main != null) {
                return main;
            }
        }
        throw new AssertionError("login opened no screen");
    }

    /**
     * The push SDK's own custom-server setting (a file of two lines, the API base and the MQTT
     * lookup base) points it at the stand-in; the user allowed storage use; alice logs in.
     */
    private Activity logInWithPush() throws Exception {
        PushSettings.CUSTOM = true;
        File config = new File(Environment.getExternalStorageDirectory(), "zallarix/push/config.txt");
        config.getParentFile().mkdirs();
        String base = host.server.httpBase() + "/push";
        Files.write(config.toPath(), (base + "\n" + base + "\n").getBytes(StandardCharsets.UTF_8));
        shadowOf(host.app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity main = logInPromptly("alice", "alice123");
        assertTrue("the push service is started", host.waitFor(() -> runStartedServices(true) == ZallarixPushService.class, 10000));
        return main;
    }

    /**
     * The system starts each service the app asked for (the push SDK's request and response
     * services, the push service, and the app's service once it was gone when asked). Returns the
     * last one.
     */
    private Class<?> runStartedServices(boolean skipCoService) {
        Class<? extends Service> last = null;
        Intent started;
        while ((started = shadowOf(host.app).getNextStartedService()) != null) {
            try {
                Class<? extends Service> cls = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
                if (cls == CoService.class && skipCoService || cls == com.zallarix.statisticscollectorlib.core.StatisticsService.class) {
                    continue; // the statistics service runs since the app bound it at its start
                }
                Robolectric.buildService(cls, started).create().startCommand(0, 1);
                last = cls;
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        return last;
    }

    @Test
    public void loginRegistersTheDeviceTokenWithTheServer() throws Exception {
        logInWithPush();
        imserver.Service.ServiceState push = imserver.Service.state(host.server.state());
        assertTrue("the IM server holds alice's push token", host.waitFor(() -> push.pushTokens.containsKey(10001), 10000));
        String deviceId = push.pushDevices.values().iterator().next();
        assertEquals(deviceId + "_0:2", push.pushTokens.get(10001));
        assertTrue("the device keeps its push connection", host.waitFor(() -> push.pushConnections.containsKey(deviceId), 10000));
    }

    @Test
    public void messagesReachTheKilledAppAsNotifications() throws Exception {
        logInWithPush();
        imserver.Service.ServiceState push = imserver.Service.state(host.server.state());
        assertTrue(host.waitFor(() -> push.pushTokens.containsKey(10001) && !push.pushConnections.isEmpty(), 10000));
        // while alice is logged in, bob's message comes over the IM connection and nothing is pushed
        Chat.inject(host.server, 0, 10002, 10001, "Are you there?");
        host.waitFor(() -> false, 1000);
        assertTrue(push.pushed.isEmpty());

        // the app's service is killed; the push service stays
        CoService.getInstance().onDestroy();
        assertTrue(host.waitFor(() -> !host.server.isOnline(10001), 5000));
        Chat.inject(host.server, 0, 10002, 10001, "Lunch at noon?");
        Chat.inject(host.server, 0, 10004, 10001, "Call me back");
        assertEquals(List.of("10001 Lunch at noon?", "10001 Call me back"), push.pushed);
        NotificationManager nm = host.app.getSystemService(NotificationManager.class);
        assertTrue("both messages are shown", host.waitFor(() -> {
            runStartedServices(false);
            String shown = texts(nm);
            return shown.contains("Lunch at noon?") && shown.contains("Call me back");
        }, 10000));
        // carol's call while alice is away rings on the device as well
        try (imserver.Peer carol = imserver.Peer.login(host.server, "carol", "carol123")) {
            assertEquals(0, carol.call(10001, 0)[0]);
        }
        assertTrue("the call is shown", host.waitFor(() -> {
            runStartedServices(false);
            return shadowOf(nm).getAllNotifications().stream().anyMatch(n -> "Incoming voice call".equals(String.valueOf(n.tickerText)));
        }, 10000));
        // a tap on one opens the app at its start screen, told which notification (1 a message, 3 a call) and chat it came from
        java.util.Set<String> taps = new java.util.TreeSet<>();
        for (android.app.Notification n : shadowOf(nm).getAllNotifications()) {
            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(StartActivity.class.getName(), tap.getComponent().getClassName());
            taps.add(tap.getIntExtra("notify", -1) + " " + tap.getStringExtra("hashkey"));
        }
        assertEquals("[1 0&10002, 1 0&10004, 3 0&10003]", taps.toString());
    }

    private static String texts(NotificationManager nm) {
        StringBuilder b = new StringBuilder();
        for (android.app.Notification n : shadowOf(nm).getAllNotifications()) {
            b.append(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)).append('|')
                    .append(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)).append('\n');
        }
        return b.toString();
    }
}
