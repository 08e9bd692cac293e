package com.norraVik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import com.norraVik.AppHost;
import com.norraVik.prefs.AppInfoPrefs;
import com.zallarix.iminc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The start, as the README's start command runs it: launch, the guide pages on the first run, the login screen
 * on later runs, and the login screen's own checks.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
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
    public void firstRunShowsGuidePagesThenLogin() throws Exception {
        Activity start = host.launch(StartActivity.class);
        host.screenshot(start, "01-start");
        Activity init = host.follow(start);
        assertTrue(init instanceof InitializeActivity);
        host.screenshot(init, "02-initialize");
        Activity guide = host.await(init);
        assertTrue(guide instanceof GuidePageActivity);
        host.screenshot(guide, "03-guide");
        guide.findViewById(R.id.guide_page_skip).performClick();
        Activity login = host.await(guide);
        assertTrue(login instanceof LoginActivity);
        host.screenshot(login, "04-login");
    }

    @Test
    public void lastGuidePageOpensLogin() throws Exception {
        Activity guide = host.await(host.follow(host.launch(StartActivity.class)));
        android.support.v4.view.ViewPager pages = guide.findViewById(R.id.guide_pages);
        for (int i = 0; i < 3; i++) {
            pages.setCurrentItem(i, false);
            host.screenshot(guide, "03-guide-" + i);
        }
        android.view.View login = guide.findViewById(R.id.guidepager_login);
        assertTrue(login.isShown() && login.getWidth() > 0 && guide.findViewById(R.id.guidepager_register).getWidth() > 0);
        login.performClick();
        assertTrue(host.await(guide) instanceof LoginActivity);
    }

    @Test
    public void laterRunShowsLogin() throws Exception {
        new AppInfoPrefs(host.app).setGuidePageVersion(0);
        Activity init = host.follow(host.launch(StartActivity.class));
        Activity login = host.await(init);
        assertTrue(login instanceof LoginActivity);
    }

    /** After a login and two screens the app goes to the background: the collector's database on the device holds what they recorded. */
    @Test
    public void usageStatisticsAreKeptOnTheDevice() throws Exception {
        Activity main = host.loginAs("alice", "alice123");
        main.findViewById(R.id.rlMy).performClick();
        main.findViewById(R.id.cvSetting).performClick();
        Activity settings = host.await(main);
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().callActivityOnPause(settings);
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().callActivityOnStop(settings);
        // the login's end (10259) and Me > Settings (10039), as saved or packed for an upload that has no app id
        assertTrue(recordedEvents(), host.waitFor(() -> recordedEvents().contains("\"eventId\":10259") && recordedEvents().contains("\"eventId\":10039"), 10000));
    }

    /** The events in the collector's database, read through its own tables. */
    private String recordedEvents() {
        java.io.File files = host.app.getExternalFilesDir(null) != null ? host.app.getExternalFilesDir(null) : host.app.getFilesDir();
        com.zallarix.statisticscollectorlib.database.DatabaseManager db = new com.zallarix.statisticscollectorlib.database.DatabaseManager();
        db.open(host.app, files.getPath() + "/StatisticsCollector/Data/", false);
        StringBuilder b = new StringBuilder();
        try (android.database.Cursor c = db.getReadableDb().rawQuery("select event_id from countEvent", null)) {
            while (c.moveToNext()) {
                b.append("\"eventId\":").append(c.getInt(0)).append(' ');
            }
        }
        java.util.List<com.zallarix.statisticscollectorlib.model.StatisticsData> packed = db.getStatisticsDb().queryRecent(100);
        if (packed != null) {
            packed.forEach(d -> b.append(d.getContent()));
        }
        db.close();
        return b.toString();
    }

    @Test
    public void loginScreenChecksEmptyFields() {
        Activity login = host.launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.username)).setText("");
        login.findViewById(R.id.login).performClick();
        assertEquals(login.getString(R.string.please_enter_account), ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.username)).setText("alice");
        ((EditText) login.findViewById(R.id.pwd)).setText("");
        login.findViewById(R.id.login).performClick();
        assertEquals(login.getString(R.string.please_enter_password), ShadowToast.getTextOfLatestToast());
    }
}
