package com.norraVik.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.os.Environment;

import com.norraVik.AppHost;
import com.norraVik.activity.LoginActivity;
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


/**
 * After login the app binds its push client: the push service registers the device with the push
 * server (the app's custom push server file points it at the stand-in), the app hears the bound
 * device id and hands it to the IM server as its push token.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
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

    @Test
    public void loginRegistersTheDeviceTokenWithTheServer() throws Exception {
        // the push SDK's own custom-server setting: a file of two lines, the API base and the MQTT lookup base
        PushSettings.CUSTOM = true;
        File config = new File(Environment.getExternalStorageDirectory(), "zallarix/push/config.txt");
        config.getParentFile().mkdirs();
        String base = host.server.httpBase() + "/push";
        Files.write(config.toPath(), (base + "\n" + base + "\n").getBytes(StandardCharsets.UTF_8));

        // the user allowed the app to use the storage (the push client asks for it)
        shadowOf(host.app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        logInPromptly("alice", "alice123");
        imserver.Service.ServiceState push = imserver.Service.state(host.server.state());
        // the system starts each service the app asked for (the push SDK's request and response services, the push service)
        assertTrue("the push service is started", host.waitFor(() -> {
            boolean pushService = false;
            Intent started;
            while ((started = shadowOf(host.app).getNextStartedService()) != null) {
                if (started.getComponent().getClassName().endsWith("CoService")) {
                    continue;
                }
                try {
                    Class<? extends Service> cls = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
                    Robolectric.buildService(cls, started).create().startCommand(0, 1);
                    pushService |= cls == ZallarixPushService.class;
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
            return pushService;
        }, 10000));
        assertTrue("the IM server holds alice's push token", host.waitFor(() -> push.pushTokens.containsKey(10001), 10000));
        String deviceId = push.pushDevices.values().iterator().next();
        assertEquals(deviceId + "_0:2", push.pushTokens.get(10001));
        assertTrue("the device keeps its push connection", host.waitFor(() -> push.pushConnections.containsKey(deviceId), 10000));
    }
}
