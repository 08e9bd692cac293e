package com.norraVik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.norraVik.AppHost;
import com.norraVik.objects.other.QRCode.QRCodeData;
import com.zallarix.iminc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** My tab → my information → my QR code: the card shows my name and id, and its code reads back as my link. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCardJobsTest {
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
    public void showMyQrCard() throws Exception {
        Activity main = host.loginAs("bob", "bob123");
        host.tap(main, R.id.rlMy);
        host.tap(main, R.id.rl_brief_intro);
        Activity info = host.await(main);
        info.findViewById(R.id.cvMyQrCode).performClick();
        Activity card = host.await(info);
        host.screenshot(card, "qr-my-card");

        assertEquals("Bob Li", ((TextView) card.findViewById(R.id.nameTv)).getText().toString());
        String id = "10002";
        assertTrue(((TextView) card.findViewById(R.id.idTv)).getText().toString().contains(id));
        assertEquals(QRCodeData.buildSingleUrl(id), read(card.findViewById(R.id.qrCodeIv)));
    }

    /** The QR code a screen shows, read back. */
    public static String read(ImageView shown) throws Exception {
        Bitmap code = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        int[] px = new int[code.getWidth() * code.getHeight()];
        code.getPixels(px, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), px)))).getText();
    }

    /** Contacts → groups → Project Alpha's chat → its info → its QR code: the group's name and id, its code the group's link. */
    @Test
    public void showGroupQrCard() throws Exception {
        Activity main = Routes.contactsTab(host, "alice", "alice123");
        main.findViewById(R.id.rl_nor_group).performClick();
        Activity groups = host.await(main);
        Screen.tap(host, groups, "Project Alpha");
        Activity chat = host.await(groups);
        chat.findViewById(R.id.item_second).performClick();
        Activity info = host.await(chat);
        info.findViewById(R.id.cvQrCode).performClick();
        Activity card = host.await(info);
        assertTrue(host.waitFor(() -> "Project Alpha".equals(((TextView) card.findViewById(R.id.nameTv)).getText().toString()), 5000));
        assertTrue(((TextView) card.findViewById(R.id.idTv)).getText().toString().contains("3001"));
        assertEquals(QRCodeData.buildGroupUrl(3001), read(card.findViewById(R.id.qrCodeIv)));
    }
}
