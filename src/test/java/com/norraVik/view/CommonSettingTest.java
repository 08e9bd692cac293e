package com.norraVik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norraVik.AppHost;
import com.norraVik.core.MainApp;
import com.norraVik.widget.CommonViewRL;
import com.zallarix.iminc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import imserver.State;

/** My → Settings → Common: earpiece and save-photo modes kept by the server, font size, delete all messages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommonSettingTest {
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
    public void changeCommonSettings() throws Exception {
        Activity main = host.loginAs("alice", "alice123");
        host.tap(main, R.id.rlMy);
        host.tap(main, R.id.cvSetting);
        Activity setting = host.await(main);
        setting.findViewById(R.id.cvCommon).performClick();
        Activity common = host.await(setting);
        CommonViewRL earphone = common.findViewById(R.id.cvEarphoneMode);
        CommonViewRL savePhoto = common.findViewById(R.id.cvSavePhotoMode);
        assertFalse(earphone.isCheckBoxChecked());
        earphone.performClick();
        savePhoto.performClick();
        assertTrue(earphone.isCheckBoxChecked() && savePhoto.isCheckBoxChecked());
        // save videos and the call feedbacks start on: turned off; voice messages go as recording only
        int[] offRows = {R.id.cvSaveVideoMode, R.id.cvVoiceFeedback, R.id.cvVideoFeedback};
        for (int row : offRows) {
            assertTrue(((CommonViewRL) common.findViewById(row)).isCheckBoxChecked());
            common.findViewById(row).performClick();
        }
        common.findViewById(R.id.recordingCVRL).performClick();
        host.screenshot(common, "account-common-setting-voice-choice");
        // the dialog's list shows a row at a time here: scrolled to the second choice, as a finger does
        ((android.support.v7.widget.RecyclerView) Screen.dialog().findViewById(R.id.rv_content)).scrollToPosition(1);
        Screen.tapDialog(host, common.getString(R.string.only_send_recording));

        common.findViewById(R.id.cvFont).performClick();
        Activity font = host.await(common);
        font.findViewById(R.id.rl_font_big).performClick();
        host.screenshot(font, "account-font-setting");
        // the service stores the size before the user is back on the common screen
        assertTrue(host.waitFor(() -> MainApp.getInstance().getFontSize() == 0, 5000));
        host.comeBack(common);
        CommonViewRL fontRow = common.findViewById(R.id.cvFont);
        assertTrue(host.waitFor(() -> common.getString(R.string.big_font).equals(fontRow.getRightContent()), 5000));

        common.findViewById(R.id.cvDeleteAllMsg).performClick();
        host.screenshot(common, "account-common-setting-delete-all");
        assertTrue(Screen.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Delete all messages of all chats?"));
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPositive).performClick();
        assertTrue(host.waitFor(() -> "Cleared".equals(ShadowToast.getTextOfLatestToast()), 5000));
        host.screenshot(common, "account-common-setting");

        // leaving the screen sends the modes; the server keeps them
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(common);
        State.User alice = host.server.state().user(10001);
        assertTrue(host.waitFor(() -> alice.earphoneMode && alice.imageBackup, 5000));

        setting.findViewById(R.id.cvCommon).performClick();
        Activity again = host.await(setting);
        assertTrue(((CommonViewRL) again.findViewById(R.id.cvEarphoneMode)).isCheckBoxChecked());
        assertEquals(again.getString(R.string.big_font), ((CommonViewRL) again.findViewById(R.id.cvFont)).getRightContent());
        for (int row : offRows) {
            assertFalse(((CommonViewRL) again.findViewById(row)).isCheckBoxChecked());
        }
        assertEquals(again.getString(R.string.only_send_recording),
                String.valueOf(((android.widget.TextView) again.findViewById(R.id.recordingCVRL).findViewById(R.id.tvRightText)).getHint()));

        // in earpiece mode a chat shows the ear sign by its title
        android.widget.ImageView ear = com.norraVik.widget.bar.FootBar.openChat(host, main, "0&10002").findViewById(R.id.iv_title_hint);
        assertTrue(ear.isShown());
        assertEquals(R.drawable.ear_phone_shadow, org.robolectric.Shadows.shadowOf(ear.getDrawable()).getCreatedFromResId());
    }

    /** Settings → log out: keeping local data, then (logged in again) deleting it; both go back to the login screen. */
    @Test
    public void logOutKeepingOrDeletingLocalData() throws Exception {
        String[] choices = {"Log out and keep local files", "Log out and delete local files"};
        for (String choice : choices) {
            Activity main = host.loginAs("alice", "alice123");
            assertTrue(host.waitFor(() -> host.server.isOnline(10001), 10000));
            host.tap(main, R.id.rlMy);
            host.tap(main, R.id.cvSetting);
            Activity setting = host.await(main);
            setting.findViewById(R.id.btn_exit_login).performClick();
            Screen.tapDialog(host, choice);
            Activity login = host.await(setting);
            assertTrue(login instanceof com.norraVik.activity.LoginActivity);
            assertTrue(choice, host.waitFor(() -> !host.server.isOnline(10001), 10000));
        }
    }
}
