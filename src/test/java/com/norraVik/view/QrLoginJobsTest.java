package com.norraVik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norraVik.AppHost;
import com.norraVik.AppTabUser;
import com.norraVik.activity.QRCodeLoginActivity;
import com.zallarix.iminc.R;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import zxing.view.QRCodeScanView;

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

    /** The camera sees the code: one preview frame (luminance plane, then grey chroma) with the code in its middle. */
    private static void showToCamera(QRCodeScanView scanView, String text) throws Exception {
        Field f = QRCodeScanView.class.getDeclaredField("camera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(scanView);
        Camera.Size size = camera.getParameters().getPreviewSize();
        int side = Math.min(size.width, size.height) - 40;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        int left = (size.width - side) / 2;
        int top = (size.height - side) / 2;
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                boolean dark = x >= left && y >= top && x < left + side && y < top + side && code.get(x - left, y - top);
                frame[y * size.width + x] = (byte) (dark ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }

    @Test
    public void scanToLogInThePcClient() throws Exception {
        String shown = computer("/oa/qrlogin/new?kind=pc");
        String token = shown.substring(shown.lastIndexOf('/') + 1);
        assertEquals("waiting", computer("/oa/qrlogin/state?token=" + token));

        Activity main = host.loginAs("alice", "alice123");
        host.waitFor(() -> false, 2000);
        AppTabUser.tapMenu(main, R.id.item_third);
        AppTabUser.tapText(AppTabUser.popup(), main.getString(R.string.scan_qr_code));
        Activity scan = host.await(main);
        QRCodeScanView scanView = scan.findViewById(R.id.scanView);
        SurfaceView surface = (SurfaceView) ((ViewGroup) scanView).getChildAt(0);
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(surface.getHolder());
        }

        // a code that is not (or no longer) shown on any computer is refused
        showToCamera(scanView, "https://app.chatservice.example/clientlogin/0123456789abcdef");
        host.waitFor(() -> false, 2000);
        assertTrue(ShadowToast.getTextOfLatestToast(), String.valueOf(ShadowToast.getTextOfLatestToast()).contains("expired"));
        host.waitFor(() -> false, 3500);

        showToCamera(scanView, shown);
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
}
