package com.norraVik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.norraVik.AppHost;
import com.norraVik.prefs.CcSettingPrefs;
import com.norraVik.activity.InputCodeActivity;
import com.norraVik.activity.MainActivity;
import com.norraVik.widget.CommonViewRL;
import com.zallarix.iminc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowInstrumentation;

import imserver.State;

/** Settings → Security management → the start-up lock code: set, change, switch off; and unlocking the app with it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SecurityCodeTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Types digits on the screen's number pad. */
    private static void type(Activity activity, String digits) {
        GridView pad = activity.findViewById(R.id.keyboardLayout).findViewById(R.id.gridView);
        for (char c : digits.toCharArray()) {
            int position = c == '0' ? 10 : c - '1';
            pad.performItemClick(null, position, position);
        }
    }

    private static boolean shows(Activity activity, int id, int text) {
        TextView v = activity.findViewById(id);
        return v.getVisibility() == View.VISIBLE && activity.getString(text).contentEquals(v.getText());
    }

    @Test
    public void setChangeAndSwitchOffTheLockCode() throws Exception {
        State.User alice = host.server.state().user(10001);
        Activity main = host.loginAs("alice", "alice123");
        host.tap(main, R.id.rlMy);
        host.tap(main, R.id.cvSetting);
        Activity setting = host.await(main);
        setting.findViewById(R.id.cvOwnedBusiness).performClick();
        Activity security = host.await(setting);
        CommonViewRL codeRow = security.findViewById(R.id.cvSecurityCode);
        assertEquals(View.VISIBLE, codeRow.getVisibility());
        assertEquals(security.getString(R.string.disable), codeRow.getRightContent());
        host.screenshot(security, "account-security-management");

        codeRow.performClick();
        Activity codePage = host.await(security);
        // the service date the server holds for alice's enterprise
        assertEquals(String.format(codePage.getString(R.string.service_dead_line), "2030-06-30"), ((TextView) codePage.findViewById(R.id.hintTv)).getText().toString());
        assertFalse(((CommonViewRL) codePage.findViewById(R.id.securityCodeCV)).isCheckBoxChecked());
        codePage.findViewById(R.id.securityCodeCV).performClick();
        Activity set = host.await(codePage);
        // the confirmation differs from the first entry: asked again
        type(set, "1234");
        type(set, "1235");
        assertTrue(shows(set, R.id.errorHintTv, R.string.code_incorrect_please_input_again));
        type(set, "1234");
        type(set, "1234");
        assertTrue(host.waitFor(() -> alice.safeCodeOn, 5000));
        assertEquals("81dc9bdb52d04dc20036dbd8313ed055", alice.safeCode);
        Activity codeOn = host.await(set);
        assertTrue(((CommonViewRL) codeOn.findViewById(R.id.securityCodeCV)).isCheckBoxChecked());
        host.screenshot(codeOn, "account-security-code-on");

        // changing asks for the old code first
        codeOn.findViewById(R.id.changeSecurityCodeCV).performClick();
        Activity change = host.await(codeOn);
        type(change, "9999");
        assertTrue(shows(change, R.id.errorHintTv, R.string.old_psw_error_please_retry));
        type(change, "1234");
        type(change, "4321");
        type(change, "4321");
        assertTrue(host.waitFor(() -> "d93591bdf7860e1e4ee2fca799911215".equals(alice.safeCode), 5000));
        Activity changed = host.await(change);
        // told once, after the server's answer, that the code was changed
        assertTrue(host.waitFor(() -> changed.getString(R.string.safe_code_change_success).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 5000));

        changed.findViewById(R.id.securityCodeCV).performClick();
        Activity off = host.await(changed);
        type(off, "4321");
        assertTrue(host.waitFor(() -> !alice.safeCodeOn, 5000));
        Activity codeOff = host.await(off);
        assertFalse(((CommonViewRL) codeOff.findViewById(R.id.securityCodeCV)).isCheckBoxChecked());
    }

    /** A forgotten lock code: the login password (a wrong one refused) lets a new code be set. */
    @Test
    public void resetAForgottenCodeWithTheLoginPassword() throws Exception {
        State.User alice = host.server.state().user(10001);
        alice.safeCodeOn = true;
        alice.safeCode = "81dc9bdb52d04dc20036dbd8313ed055"; // 1234
        Activity main = host.loginAs("alice", "alice123");
        assertTrue(host.waitFor(() -> !CcSettingPrefs.getInstance(main, "80010001", false).getSecurityCode("").isEmpty(), 5000));
        host.tap(main, R.id.rlMy);
        host.tap(main, R.id.cvSetting);
        Activity setting = host.await(main);
        setting.findViewById(R.id.cvOwnedBusiness).performClick();
        Activity security = host.await(setting);
        security.findViewById(R.id.cvSecurityCode).performClick();
        Activity codePage = host.await(security);
        for (String password : new String[] {"alice321", "alice123"}) {
            codePage.findViewById(R.id.forgetSecurityCodeCV).performClick();
            ((android.widget.EditText) Screen.dialog().findViewById(R.id.et_content)).setText(password);
            Screen.dialog().findViewById(R.id.tvPositive).performClick();
        }
        assertEquals(codePage.getString(R.string.login_psw_error_please_input_again), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        Activity set = host.await(codePage);
        type(set, "5678");
        type(set, "5678");
        assertTrue(host.waitFor(() -> "674f3c2c1a8a6f90461e8a66fb5550ba".equals(alice.safeCode) && alice.safeCodeOn, 5000));
    }

    @Test
    public void unlockWithTheCodeAfterLeavingTheApp() throws Exception {
        State.User alice = host.server.state().user(10001);
        alice.safeCodeOn = true;
        alice.safeCode = "81dc9bdb52d04dc20036dbd8313ed055"; // 1234
        Activity main = host.loginAs("alice", "alice123");
        // the device learns the code with the login-time settings
        assertTrue(host.waitFor(() -> !CcSettingPrefs.getInstance(main, "80010001", false).getSecurityCode("").isEmpty(), 5000));

        // the user leaves the app and comes back to it
        Instrumentation system = ShadowInstrumentation.getInstrumentation();
        system.callActivityOnPause(main);
        system.callActivityOnStop(main);
        system.callActivityOnRestart(main);
        system.callActivityOnStart(main);
        system.callActivityOnResume(main);
        Activity lock = host.await(main);
        assertTrue(lock instanceof InputCodeActivity);

        type(lock, "1111");
        assertEquals(String.format(lock.getString(R.string.code_error_please_re_login), 4),
                ((TextView) lock.findViewById(R.id.errorHintTv)).getText().toString());
        host.screenshot(lock, "account-unlock");
        type(lock, "222233334444");
        assertTrue(shows(lock, R.id.errorHintTv, R.string.code_error_please_try_last_time));
        // the right code at the last try goes back to the main screen
        type(lock, "1234");
        assertTrue(host.await(lock) instanceof MainActivity);
    }

    /** A phone with a fingerprint: the lock screen asks for it at once; a finger not known is refused, a known one unlocks. */
    @Test
    public void unlockWithAFingerprint() throws Exception {
        com.norraVik.DeviceKeyStore.install();
        org.robolectric.Shadows.shadowOf(host.app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_FINGERPRINT, true);
        org.robolectric.shadows.ShadowFingerprintManager reader = org.robolectric.shadow.api.Shadow.extract(
                host.app.getSystemService(android.hardware.fingerprint.FingerprintManager.class));
        reader.setIsHardwareDetected(true);
        reader.setDefaultFingerprints(1);
        State.User alice = host.server.state().user(10001);
        alice.safeCodeOn = true;
        alice.safeCode = "81dc9bdb52d04dc20036dbd8313ed055";
        Activity main = host.loginAs("alice", "alice123");
        assertTrue(host.waitFor(() -> !CcSettingPrefs.getInstance(main, "80010001", false).getSecurityCode("").isEmpty(), 5000));
        Instrumentation system = ShadowInstrumentation.getInstrumentation();
        system.callActivityOnPause(main);
        system.callActivityOnStop(main);
        system.callActivityOnRestart(main);
        system.callActivityOnStart(main);
        system.callActivityOnResume(main);
        Activity lock = host.await(main);
        assertTrue(Screen.dialog() != null);
        reader.authenticationFails();
        assertTrue(host.waitFor(() -> lock.getString(R.string.finger_print_fail_please_retry).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 5000));
        reader.authenticationSucceeds();
        assertTrue(host.await(lock) instanceof MainActivity);
    }
}
