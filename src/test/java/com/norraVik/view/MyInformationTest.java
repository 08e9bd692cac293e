package com.norraVik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.norraVik.AppHost;
import com.norraVik.widget.CommonViewRL;
import com.zallarix.iminc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import imserver.State;

/** My tab → my information: the profile the server holds, and changing the nickname and signature. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyInformationTest {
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
    public void changeNicknameAndSignature() throws Exception {
        Activity main = host.loginAs("alice", "alice123");
        host.tap(main, R.id.rlMy);
        host.tap(main, R.id.rl_brief_intro);
        Activity info = host.await(main);
        CommonViewRL name = info.findViewById(R.id.cvName);
        CommonViewRL signature = info.findViewById(R.id.cvSignature);
        assertTrue(host.waitFor(() -> "Alice Chen".equals(name.getRightContent()), 10000));
        assertEquals("80010001", ((CommonViewRL) info.findViewById(R.id.cvZallaRixYunId)).getRightContent());
        assertEquals("Sales lead", signature.getRightContent());
        assertEquals("138******01", ((CommonViewRL) info.findViewById(R.id.cvPhone)).getRightContent());
        CommonViewRL gender = info.findViewById(R.id.cvGender);
        assertEquals(info.getString(R.string.gender_woman), gender.getRightContent()); // the server's seed
        host.screenshot(info, "account-my-information-login");

        // an empty name is refused on the screen
        name.performClick();
        Activity edit = host.await(info);
        EditText nameEdit = edit.findViewById(R.id.et_nick_name);
        assertEquals("Alice Chen", nameEdit.getText().toString()); // the form opens with her name
        host.screenshot(edit, "account-name-edit");
        View clear = edit.findViewById(R.id.iv_del); // the clear mark beside the name empties it
        assertTrue(clear.isShown() && clear.getWidth() > 0);
        clear.performClick();
        assertEquals("", nameEdit.getText().toString());
        nameEdit.setText("  ");
        shadowOf(edit).clickMenuItem(R.id.item_first);
        assertEquals(edit.getString(R.string.input_name_please), ShadowToast.getTextOfLatestToast());
        nameEdit.setText("Alice C.");
        shadowOf(edit).clickMenuItem(R.id.item_first);
        assertTrue(host.waitFor(edit::isFinishing, 10000));
        State.User alice = host.server.state().user(10001);
        assertEquals("Alice C.", alice.name);

        signature.performClick();
        Activity sign = host.await(info);
        host.screenshot(sign, "account-signature");
        EditText signEdit = sign.findViewById(R.id.et_signature);
        signEdit.setText("Selling since 2010");
        shadowOf(sign).clickMenuItem(R.id.item_first);
        assertTrue(host.waitFor(sign::isFinishing, 10000));
        assertEquals("Selling since 2010", alice.signature);

        gender.performClick();
        Activity genderPage = host.await(info);
        assertTrue(genderPage.findViewById(R.id.iv_gender_woman).isShown()); // the held gender is checked
        Screen.click(genderPage, genderPage.getString(R.string.gender_man)); // the row by its label
        assertTrue(genderPage.findViewById(R.id.iv_gender_man).isShown());
        host.screenshot(genderPage, "account-gender");
        shadowOf(genderPage).clickMenuItem(R.id.item_first);
        assertTrue(host.waitFor(() -> alice.sex == 0, 10000));

        host.comeBack(info);
        assertTrue(host.waitFor(() -> "Alice C.".equals(name.getRightContent())
                && "Selling since 2010".equals(signature.getRightContent())
                && info.getString(R.string.gender_man).equals(gender.getRightContent()), 10000));
        host.screenshot(info, "account-my-information");
    }

    /** A head picture taken with the phone's camera, cropped on the head screen, goes to the server. */
    @Test
    public void headPictureFromTheCamera() throws Exception {
        Activity main = host.loginAs("alice", "alice123");
        host.tap(main, R.id.rlMy);
        host.tap(main, R.id.rl_brief_intro);
        Activity info = host.await(main);
        info.findViewById(R.id.rl_head).performClick();
        Screen.tapDialog(host, info.getString(R.string.take_photo));
        Activity camera = host.await(info);
        android.content.Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        android.net.Uri out = capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(240, 180, android.graphics.Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff229944);
        try (java.io.FileOutputStream f = new java.io.FileOutputStream(out.getPath())) {
            photo.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, f);
        }
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, new android.content.Intent());
        Activity crop = host.await(camera);
        host.waitFor(() -> false, 500);
        host.screenshot(crop, "account-head-crop");
        Screen.click(crop, crop.getString(R.string.confirm));
        assertTrue(host.waitFor(() -> host.server.state().files().stream().anyMatch(f -> f.kind.equals("ulHeadPic")), 15000));
        // the picture keeps the size of the crop frame on the screen, not one pixel
        byte[] sent = host.server.state().files().stream().filter(f -> f.kind.equals("ulHeadPic")).findFirst().get().data;
        assertTrue(android.graphics.BitmapFactory.decodeByteArray(sent, 0, sent.length).getWidth() > 100);
        assertTrue(host.waitFor(() -> !com.norraVik.core.CoService.getInstance().getObjectManager().getAccount(10001).getImagePath().isEmpty(), 10000));
        info.findViewById(R.id.iv_head).performClick();
        host.screenshot(host.await(info), "account-head-preview");
    }
}
