package com.norraVik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.norraVik.AppHost;
import com.norraVik.AppTabUser;
import com.zallarix.iminc.R;

import java.util.ArrayList;
import java.util.List;

import imserver.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Logging in from the login screen against the stand-in IM server, and what the main screen then shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h800dp")
public class LoginTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The texts of the shown text views under v, in layout order. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** The field's hint is drawn whole in its text area (as laid out at the last screenshot). */
    private boolean hintFits(EditText field) {
        return field.getPaint().measureText(field.getHint().toString()) <= field.getWidth() - field.getTotalPaddingLeft() - field.getTotalPaddingRight();
    }

    private List<String> screen(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    private static String page(String url) throws Exception {
        return new String(new java.net.URL(url).openStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
    }

    @Test
    public void loginReachesMainScreenWithTheFourTabsFilled() throws Exception {
        // bob wrote to alice while she was away
        State state = host.server.state();
        byte[] hi = {7, 0x42, 6, 0, 0x0A, 0, 0, 0, 0, 0x12, 0x42, 2, 'h', 'i'};
        state.keepUndelivered(10001, state.addMessage(0, 10002, 10001, State.now(), hi, 0));
        // the feedback account, which the app skips, comes on her contact list before a new friend
        for (String f : new String[]{"694038984|feedback||80000001|Feedback", "10007|gina|gina123|80010007|Gina Park"}) {
            State.User u = new State.User(("user|" + f + "|0|0|||0").split("\\|", -1), State.now());
            state.addUser(u);
            state.user(10001).friends.add(u.uid);
        }

        Activity main = host.loginAs("alice", "alice123");
        assertTrue(main instanceof MainActivity);
        assertTrue(host.server.isOnline(10001));
        // the conversation with bob, with one unread message
        assertTrue(host.waitFor(() -> screen(main).containsAll(List.of("Bob Li", "1")), 10000));
        host.screenshot(main, "10-main-chats");

        main.findViewById(R.id.rlContact).performClick();
        ExpandableListView contacts = main.findViewById(R.id.friend_pull_rec);
        assertTrue(host.waitFor(() -> texts(contacts).containsAll(List.of("Company contacts", "My friends")), 5000));
        // open the friend groups (again, if a refresh of the list closed them) and scroll down to them
        boolean friends = host.waitFor(() -> {
            for (int g = 0; g < contacts.getExpandableListAdapter().getGroupCount(); g++) {
                if (!contacts.isGroupExpanded(g)) {
                    contacts.expandGroup(g);
                }
            }
            contacts.setSelection(contacts.getCount() - 1);
            return texts(contacts).containsAll(List.of("Bob Li", "Dave Zhou", "Gina Park"));
        }, 10000);
        assertTrue(texts(contacts) + " " + contacts.getCount(), friends);
        assertFalse(texts(contacts).contains("Carol Wu"));
        host.screenshot(main, "11-main-contacts");

        main.findViewById(R.id.rlApp).performClick();
        assertTrue(host.waitFor(() -> screen(main).containsAll(List.of("Attendance", "Network disk", "Conference records")), 5000));
        host.screenshot(main, "12-main-apps");

        main.findViewById(R.id.rlMy).performClick();
        host.waitFor(() -> false, 500);
        assertEquals("Alice Chen", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("80010001", ((TextView) main.findViewById(R.id.tv_digit_id)).getText().toString());
        assertTrue(screen(main).contains("Acme Trading Co."));
        host.screenshot(main, "13-main-me");
    }

    @Test
    public void wrongPasswordShowsTheServersRefusal() throws Exception {
        Activity login = host.launch(LoginActivity.class);
        EditText account = login.findViewById(R.id.username);
        account.requestFocus();
        account.setText("alice");
        // a fresh install has no history button; the typed account still shows in full beside its clear button
        View clear = login.findViewById(R.id.ib_delete);
        assertTrue(host.waitFor(() -> clear.isShown() && clear.getRight() == ((View) clear.getParent()).getWidth(), 5000));
        assertFalse(login.findViewById(R.id.pull_down).isShown());
        assertTrue(account.getWidth() + "px", account.getWidth() - account.getTotalPaddingLeft() - account.getTotalPaddingRight() > account.getPaint().measureText("alice"));
        host.screenshot(login, "login-account-typed");
        ((EditText) login.findViewById(R.id.pwd)).setText("alice12");
        login.findViewById(R.id.login).performClick();
        assertTrue(host.waitFor(() -> "Wrong account or password".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(host.server.isOnline(10001));
        assertFalse(login.isFinishing());
    }

    @Test
    public void accountWithoutEnterpriseOpensThePersonalScreen() throws Exception {
        Activity personal = host.loginAs("dave", "dave123");
        host.screenshot(personal, "14-personal");
        assertTrue(personal instanceof PersonalIndexActivity);
        assertTrue(host.server.isOnline(10004));
    }

    @Test
    public void registerFindPasswordAndOnlineSupportOpenTheirWebPages() throws Exception {
        Activity login = host.launch(LoginActivity.class);
        int[] buttons = {R.id.txt_reg_inc, R.id.txt_find_pass, R.id.txt_online_service};
        String[] urls = new String[3];
        String[] titles = new String[3];
        for (int i = 0; i < buttons.length; i++) {
            login.findViewById(buttons[i]).performClick();
            Activity web = host.follow(login);
            assertTrue(String.valueOf(web), web instanceof WebBroswerActivity);
            urls[i] = web.getIntent().getStringExtra("web_url");
            titles[i] = web.getIntent().getStringExtra("web_title");
            if (i == 0) {
                host.screenshot(web, "15-register-page");
            }
            web.finish();
        }
        // the register and security-centre pages are served by this machine
        assertTrue(urls[0], urls[0].startsWith(host.server.httpBase() + "/") && urls[0].endsWith("&showlogin=1"));
        assertTrue(page(urls[0]).contains("<h1>Register an enterprise</h1>"));
        assertTrue(page(urls[1]).contains("<h1>Security centre</h1>"));
        assertEquals(login.getString(R.string.duoyiyun_inc_reg), titles[0]);
        assertTrue(urls[1], urls[1].contains("securitycenter.html?equipment=android&ver=") && urls[1].endsWith("#!/findpwd"));
        assertEquals(login.getString(R.string.duoyiyun_security_center), titles[1]);
        assertEquals("https://service.example ", urls[2]);
        assertEquals(login.getString(R.string.duoyiyun_consult_center), titles[2]);
        // none of them logs anyone in
        assertFalse(host.server.isOnline(10001));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h470dp")
    public void smsCodeLoginGetsTheServersCodeAndRefusesAWrongOne() throws Exception {
        Activity login = host.launch(LoginActivity.class);
        login.findViewById(R.id.txt_message_checking).performClick();
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000002");
        EditText field = login.findViewById(R.id.et_verify);
        host.screenshot(login, "16-sms-code-asked");
        assertTrue(hintFits(field));
        login.findViewById(R.id.btn_get_verify_code).performClick();
        assertTrue(host.waitFor(() -> "The code was sent to 13800000002".equals(ShadowToast.getTextOfLatestToast()), 10000));
        String code = imserver.Logins.of(host.server.state()).smsCodes.get("13800000002");
        host.screenshot(login, "16-sms-code-sent");
        assertTrue(hintFits(field)); // beside the countdown too

        ((EditText) login.findViewById(R.id.et_verify)).setText(code.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.login).performClick();
        assertTrue(host.waitFor(() -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(host.server.isOnline(10002));

        ((EditText) login.findViewById(R.id.et_verify)).setText(code);
        login.findViewById(R.id.login).performClick();
        Activity main = host.await(login);
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        assertTrue(host.server.isOnline(10002));
    }

    @Test
    public void imageCodeAfterThreeWrongPasswords() throws Exception {
        Activity login = host.launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.username)).setText("carol");
        for (int i = 0; i < 3; i++) {
            ((EditText) login.findViewById(R.id.pwd)).setText("wrong" + i);
            login.findViewById(R.id.login).performClick();
            assertTrue(host.waitFor(() -> "Wrong account or password".equals(ShadowToast.getTextOfLatestToast()), 10000));
            ShadowToast.reset();
        }
        // now the server asks for the code of its image, and an empty or wrong code does not log in
        ((EditText) login.findViewById(R.id.pwd)).setText("carol123");
        login.findViewById(R.id.login).performClick();
        assertTrue(host.waitFor(() -> imageCodeShown() != null, 10000));
        host.screenshot(login, "login-image-code");
        View dialog = AppTabUser.dialog();
        host.clickText(dialog, login.getString(R.string.confirm));
        assertTrue(texts(dialog).contains(login.getString(R.string.the_check_content_cannot_be_null)));
        String code = imserver.Logins.of(host.server.state()).imageCodes.get(10003);
        ((EditText) dialog.findViewById(R.id.et_content)).setText(code.equals("0000") ? "1111" : "0000");
        host.clickText(dialog, login.getString(R.string.confirm));
        assertTrue(host.waitFor(() -> "Wrong image code".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(host.server.isOnline(10003));

        // a new image, asked with the dialog's button, and its code
        assertTrue(host.waitFor(() -> imageCodeShown() != null && imageCodeShown() != dialog, 10000));
        View again = imageCodeShown();
        android.widget.ImageView image = again.findViewById(R.id.iv_image_code);
        android.graphics.drawable.Drawable first = image.getDrawable();
        host.clickText(again, login.getString(R.string.new_image_code));
        assertTrue(host.waitFor(() -> image.getDrawable() != first, 10000));
        ((EditText) again.findViewById(R.id.et_content)).setText(imserver.Logins.of(host.server.state()).imageCodes.get(10003));
        host.clickText(again, login.getString(R.string.confirm));
        Activity main = host.await(login);
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        assertTrue(host.server.isOnline(10003));
    }

    /** The image-code dialog shown now, with the server's image in it; null when none is shown. */
    private static View imageCodeShown() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) {
            return null;
        }
        android.widget.ImageView image = d.findViewById(R.id.iv_image_code);
        return image != null && image.isShown() && image.getDrawable() != null ? d.getWindow().getDecorView() : null;
    }

    @Test
    public void accountWithAnInitialPasswordSetsItsOwnAtItsFirstCodeLogin() throws Exception {
        Activity login = host.launch(LoginActivity.class);
        login.findViewById(R.id.txt_message_checking).performClick();
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000005");
        login.findViewById(R.id.btn_get_verify_code).performClick();
        assertTrue(host.waitFor(() -> "The code was sent to 13800000005".equals(ShadowToast.getTextOfLatestToast()), 10000));
        ((EditText) login.findViewById(R.id.et_verify)).setText(imserver.Logins.of(host.server.state()).smsCodes.get("13800000005"));
        login.findViewById(R.id.login).performClick();
        Activity setting = host.await(login);
        assertTrue(String.valueOf(setting), setting instanceof SettingPasswordActivity);
        assertFalse(host.server.isOnline(10005));

        host.screenshot(setting, "18-set-password");
        ((EditText) setting.findViewById(R.id.et_password)).setText("erin456");
        ((EditText) setting.findViewById(R.id.et_confirm_password)).setText("erin456");
        setting.findViewById(R.id.btn_confirm).performClick();
        Activity next = host.await(setting);
        if (next instanceof LoginActivity) { // the login screen shows the login with the new password
            next = host.await(next);
        }
        assertTrue(String.valueOf(next), next instanceof PersonalIndexActivity);
        assertTrue(host.server.isOnline(10005));

        // the next start of the app: the initial password no longer logs in
        host.restartService();
        Activity again = host.launch(LoginActivity.class);
        ((EditText) again.findViewById(R.id.username)).setText("erin");
        ((EditText) again.findViewById(R.id.pwd)).setText("erin123");
        again.findViewById(R.id.login).performClick();
        assertTrue(host.waitFor(() -> "Wrong account or password".equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    @Test
    public void loginFromANewDeviceOfACheckedAccountOffersTheSecurityCentre() throws Exception {
        Activity login = host.launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.username)).setText("frank");
        ((EditText) login.findViewById(R.id.pwd)).setText("frank123");
        login.findViewById(R.id.login).performClick();
        assertTrue(host.waitFor(() -> {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && texts(d.getWindow().getDecorView()).toString().contains("Unusual login");
        }, 10000));
        host.screenshot(login, "login-unusual-device");
        View dialog = AppTabUser.dialog();
        assertFalse(host.server.isOnline(10006));
        host.clickText(dialog, login.getString(R.string.go_to_security_center));
        Activity web = host.await(login);
        assertTrue(String.valueOf(web), web instanceof WebBroswerActivity);
        assertEquals(host.server.httpBase() + "/" + login.getString(R.string.cc_security_center), web.getIntent().getStringExtra("web_url"));
    }
}
