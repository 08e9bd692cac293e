package com.norraVik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norraVik.AppHost;
import com.norraVik.core.MainApp;
import com.norraVik.prefs.AppInfoPrefs;
import com.zallarix.iminc.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The session around a login: leaving it, losing it to the server, earlier accounts and the next start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SessionTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The shown view under root whose text is text, or null. */
    static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private View dialogView(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : find(dialog.getWindow().getDecorView(), text);
    }

    @Test
    public void logOutFromSettingsReturnsToLogin() throws Exception {
        Activity main = host.loginAs("alice", "alice123");
        assertTrue(host.server.isOnline(10001));
        Activity login = host.logOut(main);
        host.screenshot(login, "20-after-logout");
        assertTrue(login instanceof LoginActivity);
        assertTrue(host.waitFor(() -> !host.server.isOnline(10001), 5000));
        assertEquals("alice", ((EditText) login.findViewById(R.id.username)).getText().toString());

        // the app's process ends while the login screen is up, and the system brings that screen back; the saved
        // account logs in again, and its login record keeps the account, not the user's name
        host.restartService();
        shadowOf(host.app).clearNextStartedActivities(); // an ended process starts nothing
        Activity next = host.launch(LoginActivity.class);
        next.findViewById(R.id.login).performClick();
        assertTrue(host.waitFor(() -> shadowOf(next).peekNextStartedActivity() != null, 20000));
        assertEquals("alice", ((MainApp) host.app).getHistoryUserData().getName());
        assertTrue(host.waitFor(() -> host.server.isOnline(10001), 5000));
    }

    @Test
    public void serverClosingTheSessionSendsTheUserBackToLogin() throws Exception {
        Activity main = host.loginAs("alice", "alice123");
        assertTrue(host.server.closeSession(10001, "Your account was closed by the administrator", 0, 2));
        Activity login = host.await(main);
        assertTrue(login instanceof LoginActivity);
        assertTrue(host.waitFor(() -> dialogView("Your account was closed by the administrator") != null, 5000));
        host.screenshot(login, "21-session-closed");
        assertFalse(host.server.isOnline(10001));
        // nobody is logged in to be closed again
        assertFalse(host.server.closeSession(10001, "again", 0, 2));
    }

    @Test
    public void historyListPicksAndDeletesEarlierAccounts() throws Exception {
        host.logOut(host.loginAs("alice", "alice123"));
        Activity login = host.logOut(host.loginAs("bob", "bob123"));
        assertEquals("bob", ((EditText) login.findViewById(R.id.username)).getText().toString());

        login.findViewById(R.id.pull_down).performClick();
        assertTrue(host.waitFor(() -> shadowOf(host.app).getLatestPopupWindow() != null, 3000));
        PopupWindow popup = shadowOf(host.app).getLatestPopupWindow();
        ListView users = popup.getContentView().findViewById(R.id.user_list);
        assertEquals(2, users.getAdapter().getCount());
        host.screenshot(login, "22-history");
        // pick alice: her account and remembered password come back
        int alice = -1;
        for (int i = 0; i < users.getAdapter().getCount(); i++) {
            View row = users.getAdapter().getView(i, null, users);
            if ("alice".equals(((TextView) row.findViewById(R.id.email)).getText().toString())) {
                alice = i;
            }
        }
        users.performItemClick(users.getAdapter().getView(alice, null, users), alice, alice);
        assertEquals("alice", ((EditText) login.findViewById(R.id.username)).getText().toString());
        assertFalse(((EditText) login.findViewById(R.id.pwd)).getText().toString().isEmpty());

        // delete bob's record
        login.findViewById(R.id.pull_down).performClick();
        host.waitFor(() -> shadowOf(host.app).getLatestPopupWindow() != popup, 3000);
        ListView again = shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.user_list);
        View bobRow = null;
        for (int i = 0; i < again.getAdapter().getCount(); i++) {
            View row = again.getAdapter().getView(i, null, again);
            if ("bob".equals(((TextView) row.findViewById(R.id.email)).getText().toString())) {
                bobRow = row;
            }
        }
        assertNotNull(bobRow);
        bobRow.findViewById(R.id.delete).performClick();
        String delete = login.getString(R.string.delete);
        assertTrue(host.waitFor(() -> dialogView(delete) != null, 3000));
        dialogView(delete).performClick();
        assertEquals(1, again.getAdapter().getCount());
        assertEquals("alice", ((EditText) login.findViewById(R.id.username)).getText().toString());

        // the deleted account stays deleted on the next login screen
        Activity next = host.launch(LoginActivity.class);
        next.findViewById(R.id.pull_down).performClick();
        host.waitFor(() -> false, 500);
        ListView left = shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.user_list);
        assertEquals(1, left.getAdapter().getCount());
    }

    /** With the main screen up, the app's service is killed: the screens close and the app comes back at its start, logged in again. */
    @Test
    public void serviceKilledWithAScreenUpComesBackAtTheStart() throws Exception {
        new AppInfoPrefs(host.app).setGuidePageVersion(0); // the guide pages were seen on an earlier run
        new AppInfoPrefs(host.app).setFirstGuideDone();
        Activity main = host.loginAs("alice", "alice123");
        host.restartService();
        Activity start = host.await(main);
        assertTrue(String.valueOf(start), start instanceof StartActivity);
        Activity init = host.follow(start);
        assertTrue(String.valueOf(init), init instanceof InitializeActivity);
        shadowOf(host.app).clearNextStartedActivities(); // the login screen, closed but not destroyed here, heard it too
        Activity again = host.await(init);
        assertTrue(String.valueOf(again), again instanceof MainActivity);
        assertTrue(host.waitFor(() -> host.server.isOnline(10001), 5000));
    }

    @Test
    public void nextStartLogsInAgainWithTheSavedAccount() throws Exception {
        new AppInfoPrefs(host.app).setGuidePageVersion(0); // the guide pages were seen on an earlier run
        Activity main = host.loginAs("alice", "alice123");
        host.server.state().user(10001).name = "Alice C.";
        // the app's process ends and its screens close; then the user starts the app again
        host.restartService();
        assertTrue(host.waitFor(() -> !host.server.isOnline(10001) && main.isFinishing(), 5000));
        shadowOf(host.app).clearNextStartedActivities(); // an ended process starts nothing
        Activity init = host.follow(host.launch(StartActivity.class));
        assertTrue(String.valueOf(init), init instanceof InitializeActivity);
        // no account is typed: the saved one logs in; on this first start after a login the first-use guide shows once
        Activity guide = host.await(init);
        assertTrue(String.valueOf(guide), guide instanceof AdvertGuideActivity);
        host.screenshot(guide, "23-first-use-guide-shown");
        host.tap(guide, R.id.btn_known);
        Activity again = host.await(guide);
        assertTrue(String.valueOf(again), again instanceof MainActivity);
        assertFalse(new AppInfoPrefs(host.app).isFirstGuide());
        assertTrue(host.server.isOnline(10001));
        again.findViewById(R.id.rlMy).performClick();
        assertTrue(host.waitFor(() -> "Alice C.".equals(((TextView) again.findViewById(R.id.tv_name)).getText().toString()), 5000));
        host.screenshot(again, "23-next-start");
    }
}
