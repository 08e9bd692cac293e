package com.norraVik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.norraVik.AppHost;
import com.norraVik.DeviceMediaStore;
import com.norraVik.AppTabUser;
import com.norraVik.activity.QRCodeLoginActivity;
import com.norraVik.objects.other.QRCode.QRCodeData;
import com.norraVik.widget.bar.FootBar;
import com.zallarix.iminc.R;

import java.io.File;
import java.io.FileOutputStream;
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

import imserver.Recent;

/** Scan QR codes with the phone's camera, from the main screen's "+" menu: log the PC client in (and out), open cards. */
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

    /** Whether the computer showing the code is logged in as Alice. */
    private boolean loggedIn(String token) {
        try {
            return computer("/oa/qrlogin/state?token=" + token).equals("logged in 10001");
        } catch (Exception e) {
            return false;
        }
    }

    /** The enterprise's web back-office, then the common platform, show a code: Alice scans each and confirms; each is logged in as her. */
    @Test
    public void scanToLogInTheWebBackOfficeAndPlatform() throws Exception {
        String shown = computer("/oa/qrlogin/new?kind=web");
        String token = shown.substring(shown.lastIndexOf('=') + 1);
        Activity main = host.loginAs("alice", "alice123");
        Activity scan = AppTabUser.openScanner(host, main);
        AppTabUser.showToCamera(scan, shown);
        Activity confirm = host.await(scan);
        assertEquals("scanned 10001", computer("/oa/qrlogin/state?token=" + token));
        assertEquals(confirm.getString(R.string.enterprise_manager_login_confirm), ((TextView) confirm.findViewById(R.id.infoTv)).getText().toString());
        confirm.findViewById(R.id.confirmBtn).performClick();
        assertTrue(host.waitFor(() -> loggedIn(token), 5000));

        String portal = computer("/oa/qrlogin/new?kind=common");
        String qrid = portal.substring(portal.indexOf("qrid=") + 5, portal.indexOf('&'));
        AppTabUser.returnTo(main);
        Activity scan2 = AppTabUser.openScanner(host, main);
        AppTabUser.showToCamera(scan2, portal);
        Activity ask = host.await(scan2);
        assertEquals(ask.getString(R.string.platform_login_confirm, "Portal"), ((TextView) ask.findViewById(R.id.infoTv)).getText().toString());
        ask.findViewById(R.id.confirmBtn).performClick();
        assertTrue(host.waitFor(() -> loggedIn(qrid), 5000));
    }

    @Test
    public void scanToLogInThePcClient() throws Exception {
        String shown = computer("/oa/qrlogin/new?kind=pc");
        String token = shown.substring(shown.lastIndexOf('/') + 1);
        assertEquals("waiting", computer("/oa/qrlogin/state?token=" + token));

        Activity main = host.loginAs("alice", "alice123");
        RecyclerView list = main.findViewById(R.id.rec_pull_list);
        String banner = main.getString(R.string.login_pc_inc);
        host.waitFor(() -> false, 2000);
        assertEquals(null, Screen.text(list, banner));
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
        assertTrue(host.waitFor(() -> loggedIn(token), 5000));

        // the recent list shows the PC online; tapping its banner and confirming logs the PC out
        AppTabUser.returnTo(main);
        assertTrue(host.waitFor(() -> Screen.text(list, banner) != null, 10000));
        host.screenshot(main, "recent-08-pc-online");
        ((View) Screen.text(list, banner).getParent()).performClick();
        Activity qr = host.follow(main);
        assertEquals(main.getString(R.string.pc_already_login), ((TextView) qr.findViewById(R.id.infoTv)).getText().toString());
        qr.findViewById(R.id.confirmBtn).performClick();
        VpRecChatViewTest.clickDialogItem(main.getString(R.string.exit));
        assertTrue(host.waitFor(() -> qr.isFinishing() && Screen.text(list, banner) == null, 10000));
        assertTrue(!Recent.of(host.server.state()).pcOnline.contains(10001));
    }

    /** The main screen's scanner sees the code and opens what it stands for. */
    private Activity scan(Activity main, String code) throws Exception {
        Activity scan = AppTabUser.openScanner(host, main);
        AppTabUser.showToCamera(scan, code);
        Activity next = host.await(scan);
        AppTabUser.returnTo(main);
        return next;
    }

    /**
     * dave (no enterprise) scans codes: a friend's card (alice) opens her profile, a stranger's (bob) offers to add
     * him, as does a photo of carol's card picked from the album; an enterprise's code lets him apply to join it; a
     * card or enterprise that is not there is refused.
     */
    @Test
    public void scanCardsAndEnterpriseCodes() throws Exception {
        photoOf(QRCodeData.buildSingleUrl("10003"), "IMG_QR.png");
        Activity personal = host.loginAs("dave", "dave123");
        host.tap(personal, R.id.btn_skip); // a personal account goes past the guide to the main screen
        Activity main = host.await(personal);
        host.waitFor(() -> false, 2000);
        Activity scan = AppTabUser.openScanner(host, main);
        AppTabUser.showToCamera(scan, QRCodeData.buildSingleUrl("99999"));
        assertTrue(host.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).equals(scan.getString(R.string.qr_code_invalid)), 5000));
        host.waitFor(() -> false, 3500);
        AppTabUser.showToCamera(scan, "https://app.chatservice.example/invite.html?company_id=9999");
        assertTrue(host.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).equals(scan.getString(R.string.enterprise_not_exist)), 5000));
        scan.finish();
        AppTabUser.returnTo(main);

        Activity alice = scan(main, QRCodeData.buildSingleUrl("10001"));
        assertTrue(host.waitFor(() -> Screen.shows(alice, "Alice Chen"), 5000));
        assertEquals(View.GONE, alice.findViewById(R.id.rl_add_to_friend_sp).getVisibility());
        alice.finish();
        Activity bob = scan(main, QRCodeData.buildSingleUrl("10002"));
        assertTrue(host.waitFor(() -> Screen.shows(bob, "Bob Li"), 5000));
        host.screenshot(bob, "qr-scan-stranger");
        assertEquals(View.VISIBLE, bob.findViewById(R.id.rl_add_to_friend_sp).getVisibility());
        bob.finish();

        Activity scan2 = AppTabUser.openScanner(host, main);
        scan2.findViewById(R.id.albumTv).performClick();
        GridView grid = FootBar.cameraFolder(host, host.await(scan2), 1);
        grid.getChildAt(0).findViewById(R.id.cover).performClick();
        Activity preview = host.await((Activity) grid.getContext());
        shadowOf(preview).clickMenuItem(R.id.item_first);
        Activity carol = host.await(preview);
        assertTrue(host.waitFor(() -> Screen.shows(carol, "Carol Wu"), 5000));
        assertEquals(View.VISIBLE, carol.findViewById(R.id.rl_add_to_friend_sp).getVisibility());
        carol.finish();
        AppTabUser.returnTo(main);

        Activity acme = scan(main, "https://app.chatservice.example/invite.html?company_id=1001");
        assertTrue(host.waitFor(() -> Screen.shows(acme, "Acme Trading Co."), 5000));
        host.screenshot(acme, "qr-scan-enterprise");
        acme.findViewById(R.id.btn_apply).performClick();
        Activity verify = host.await(acme);
        ((EditText) verify.findViewById(R.id.et_verify_msg)).setText("Dave Zhou, by the QR code");
        shadowOf(verify).clickMenuItem(R.id.item_first);
        assertTrue(host.waitFor(() -> "Application sent".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    /** A photo of the code in the album (DCIM/Camera), as the media store lists it. */
    private static void photoOf(String code, String name) throws Exception {
        DeviceMediaStore.install();
        com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter().encode(code, com.google.zxing.BarcodeFormat.QR_CODE, 400, 400);
        Bitmap b = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        DeviceMediaStore.addImage(f);
    }
}
