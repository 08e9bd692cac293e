package com.norraVik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norraVik.AppHost;
import com.norraVik.activity.MsgPromptSettingActivity;
import com.norraVik.activity.SettingActivity;
import com.norraVik.widget.CommonViewRL;
import com.zallarix.iminc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import imserver.State;

/** New message notification settings: My, Settings, New message notification. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MsgPromptSettingViewTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Clicks the view with this id that reacts to clicks (the main screen's pages repeat some ids). */
    static void tap(Activity activity, int id) {
        View v = clickable(activity.getWindow().getDecorView(), id);
        if (v == null) {
            throw new AssertionError("nothing to click: " + activity.getResources().getResourceEntryName(id));
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View clickable(View v, int id) {
        if (v.getId() == id && v.hasOnClickListeners()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = clickable(((ViewGroup) v).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The dialog on top, after the main looper ran. */
    private Dialog topDialog() {
        host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 3000);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * With system notifications off, the main screen and the settings screen offer to turn them on, and the settings
     * screen opens the system's page for them; sound and vibration switched off are kept by the server.
     */
    @Test
    public void switchPromptsAndOpenSystemSettings() throws Exception {
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).setNotificationsEnabled(false);
        Activity main = host.loginAs("alice", "alice123");
        Dialog prompt = topDialog();
        assertEquals(main.getString(R.string.turn_on_notification), ((TextView) prompt.findViewById(R.id.tv_title)).getText().toString());
        prompt.findViewById(R.id.tvNegative).performClick();
        assertFalse(prompt.isShowing());

        tap(main, R.id.rlMy);
        tap(main, R.id.cvSetting);
        Activity settings = host.await(main);
        assertTrue(settings instanceof SettingActivity);
        settings.findViewById(R.id.cvNewMsgNotify).performClick();
        Activity prompts = host.await(settings);
        assertTrue(prompts instanceof MsgPromptSettingActivity);

        Dialog again = topDialog();
        assertTrue(again != prompt);
        again.findViewById(R.id.tvPositive).performClick();
        Intent system = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, system.getAction());

        CommonViewRL sound = prompts.findViewById(R.id.cvVoicePrompt);
        CommonViewRL vibrate = prompts.findViewById(R.id.cvVibratePrompt);
        assertTrue(sound.isCheckBoxChecked() && vibrate.isCheckBoxChecked());
        State.User alice = host.server.state().user(10001);
        sound.performClick();
        assertTrue(host.waitFor(() -> !alice.msgVoice, 5000));
        assertTrue(alice.msgVibrate);
        vibrate.performClick();
        assertTrue(host.waitFor(() -> !alice.msgVibrate, 5000));
        assertFalse(sound.isCheckBoxChecked() || vibrate.isCheckBoxChecked());
        host.screenshot(prompts, "prompt-01-switched");
        // each box stands beside its label, not over it
        assertTrue(sound.findViewById(R.id.icbCommon).getLeft() > sound.findViewById(R.id.tvTitle).getRight());
    }
}
