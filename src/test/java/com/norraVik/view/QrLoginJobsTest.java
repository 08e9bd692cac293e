package com.norraVik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.norraVik.AppHost;
import com.norraVik.AppTabUser;
import com.norraVik.activity.QRCodeLoginActivity;
import com.norraVik.objects.other.QRCode.QRCodeData;
import com.zallarix.iminc.R;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Log the PC client in by scanning its QR code with the phone's camera, from the main screen's "+" menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrLoginJobsTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** What the computer asks the server for over HTTP. */
    private String computer(String path) throws Exception {
        try (InputStream in = new URL(host.server.httpBase() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void scanToLogInThePcClient() throws Exception {
        String shown = computer("/oa/qrlogin/new?kind=pc");
        String token = shown.substring(shown.lastIndexOf('/') + 1);
        assertEquals("waiting", computer("/oa/qrlogin/state?token=" + token));

        Activity main = host.loginAs("alice", "alice123");
        host.waitFor(() -> false, 2000);
        Activity scan = AppTabUser.openScanner(host, main);

        // a code that is not (or no longer) shown on any computer is refused
        AppTabUser.showToCamera(scan, "https://app.chatservice.example/clientlogin/0123456789abcdef");
        host.waitFor(() -> false, 2000);
        assertTrue(ShadowToast.getTextOfLatestToast(), String.valueOf(ShadowToast.getTextOfLatestToast()).contains("expired"));
        host.waitFor(() -> false, 3500);

        AppTabUser.showToCamera(scan, shown);
        Activity confirm = host.await(scan);
        assertTrue(confirm instanceof QRCodeLoginActivity);
        assertEquals("scanned 10001", computer("/oa/qrlogin/state?token=" + token));
        host.screenshot(confirm, "qr-login-confirm");
        assertEquals(confirm.getString(R.string.pc_confirm_login), ((TextView) confirm.findViewById(R.id.infoTv)).getText().toString());
        confirm.findViewById(R.id.confirmBtn).performClick();
        assertTrue(host.waitFor(() -> {
            try {
                return computer("/oa/qrlogin/state?token=" + token).equals("logged in 10001");
            } catch (Exception e) {
                return false;
            }
        }, 5000));
    }

    /** dave scans personal cards: a friend's (alice) opens her profile, a stranger's (bob) offers to add him. */
    @Test
    public void scanPersonalCards() throws Exception {
        Activity personal = host.loginAs("dave", "dave123");
        host.tap(personal, R.id.btn_skip); // a personal account goes past the guide to the main screen
        Activity main = host.await(personal);
        host.waitFor(() -> false, 2000);
        Activity scan = AppTabUser.openScanner(host, main);
        AppTabUser.showToCamera(scan, QRCodeData.buildSingleUrl("99999"));
        assertTrue(host.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).equals(scan.getString(R.string.qr_code_invalid)), 5000));
        host.waitFor(() -> false, 3500);

        AppTabUser.showToCamera(scan, QRCodeData.buildSingleUrl("10001"));
        Activity alice = host.await(scan);
        assertTrue(host.waitFor(() -> Screen.shows(alice, "Alice Chen"), 5000));
        assertEquals(View.GONE, alice.findViewById(R.id.rl_add_to_friend_sp).getVisibility());
        alice.finish();
        AppTabUser.returnTo(main);

        Activity scan2 = AppTabUser.openScanner(host, main);
        AppTabUser.showToCamera(scan2, QRCodeData.buildSingleUrl("10002"));
        Activity bob = host.await(scan2);
        assertTrue(host.waitFor(() -> Screen.shows(bob, "Bob Li"), 5000));
        host.screenshot(bob, "qr-scan-stranger");
        assertEquals(View.VISIBLE, bob.findViewById(R.id.rl_add_to_friend_sp).getVisibility());
    }
}
