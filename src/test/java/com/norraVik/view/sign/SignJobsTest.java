package com.norraVik.view.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norraVik.AppHost;
import com.norraVik.AppTabUser;
import com.norraVik.prefs.AppInfoPrefs;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiSearch;
import com.zallarix.iminc.R;

import imserver.AttendanceCrmCalls;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Field sign-in from the App tab: no sign-in before the place is found; two sign-ins with notes (the second with two photos) are kept and counted. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignJobsTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The device's position fix. */
    private void deviceAt(double latitude, double longitude) {
        LocationManager lm = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    private List<String> held() {
        AttendanceCrmCalls.AttendanceCrmCallsState st = AttendanceCrmCalls.of(host.server.state());
        List<String> signs = new ArrayList<>();
        synchronized (st) {
            for (AttendanceCrmCalls.Sign s : st.signs) {
                signs.add(s.uid + "/" + s.enterprise + " " + s.json.replaceAll(".*\"remark\":\"([^\"]*)\".*\"latitude\":\"([^\"]*)\".*", "$1 $2"));
            }
        }
        return signs;
    }

    /** Signs in at the place with the note and that many photos from the open sign-in page; the page then counts n sign-ins. */
    private void signAt(Activity screen, double[] place, String note, int photos, int n) throws Exception {
        signAt(screen, String.format(java.util.Locale.US, "%.4f, %.4f", place[0], place[1]), note, photos, n);
    }

    /** A photo taken from the sign-in page: the grid's add cell opens the camera, the preview's Done brings it back. */
    private void shoot(Activity edit, int at) throws Exception {
        ((android.view.ViewGroup) edit.findViewById(R.id.gv_sign_imgs)).getChildAt(at).performClick();
        Activity camera = host.await(edit);
        android.content.Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        com.norraVik.core.MainApp app = com.norraVik.core.MainApp.getMainApp();
        java.io.File out = java.util.Arrays.stream(new java.io.File(app.getPathManager().getPath(app.isSavePhotoMode() ? "U_IMAGE" : "U_IMG")).listFiles())
                .filter(f -> f.getName().matches("p\\d+\\.jpg") && f.length() == 0).findFirst().get(); // made empty for the camera
        android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff3366cc + at);
        try (java.io.FileOutputStream f = new java.io.FileOutputStream(out)) {
            photo.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, f);
        }
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, new android.content.Intent());
        Activity preview = host.await(camera);
        preview.findViewById(R.id.btn_send).performClick();
        host.comeBack(edit);
    }

    /** Signs in at the place the page names, with the note and that many photos; the page then counts n sign-ins. */
    private void signAt(Activity screen, String at, String note, int photos, int n) throws Exception {
        TextView address = screen.findViewById(R.id.txt_address);
        assertTrue(host.waitFor(() -> at.contentEquals(address.getText()), 8000));
        View sign = AppTabUser.clickable(screen.getWindow().getDecorView(), R.id.rl_circle_sign);
        sign.performClick();
        sign.performClick(); // a quick double tap opens one sign-in page
        Activity edit = host.await(screen);
        for (android.content.Intent again; (again = shadowOf(screen).getNextStartedActivity()) != null; ) {
            assertTrue(!edit.getComponentName().equals(again.getComponent()));
        }
        TextView when = edit.findViewById(R.id.tv_sign_when);
        assertTrue(host.waitFor(() -> when.getText().length() > 0, 5000));
        ((EditText) edit.findViewById(R.id.et_sign_remark)).setText(note);
        for (int i = 0; i < photos; i++) {
            shoot(edit, i);
        }
        host.screenshot(edit, "sign-edit");
        String ok = edit.getString(R.string.sign_success);
        long[] tapped = {0}; // while the photos upload the page asks to wait; the user taps again
        assertTrue(host.waitFor(() -> {
            if (System.currentTimeMillis() - tapped[0] > 1500) {
                AppTabUser.tapMenu(edit, R.id.item_first);
                tapped[0] = System.currentTimeMillis();
            }
            return ok.equals(ShadowToast.getTextOfLatestToast());
        }, 10000));
        AppTabUser.returnTo(screen);
        TextView signed = screen.findViewById(R.id.tv_signed_mark_num);
        String count = String.valueOf(n);
        assertTrue(host.waitFor(() -> signed.isShown() && count.contentEquals(signed.getText()), 5000));
        host.screenshot(screen, "sign-main");
    }

    @Test
    public void signInAtTwoPlacesWithNotes() throws Exception {
        // the device keeps the check list of its last update check: empty, no emulator checks asked
        AppInfoPrefs.create(host.app).setDeviceCheckFunctionStr("");
        Activity main = host.loginAs("alice", "alice123");
        Activity screen = new AppTabUser(host).tapApp(main, "Sign in");
        host.waitFor(() -> false, 1100);
        AppTabUser.clickable(screen.getWindow().getDecorView(), R.id.rl_circle_sign).performClick(); // no fix yet
        assertEquals(screen.getString(R.string.not_get_position), ShadowToast.getTextOfLatestToast());

        double[][] places = {{31.2305, 121.4738}, {31.2404, 121.4801}};
        String[] notes = {"Met the buyer", "Dropped off samples"};
        for (int i = 0; i < 2; i++) {
            deviceAt(places[i][0], places[i][1]);
            if (i > 0) { // later, at the next place, the user opens the sign-in page again
                screen.onBackPressed();
                AppTabUser.returnTo(main);
                screen = new AppTabUser(host).tapApp(main, "Sign in");
            }
            signAt(screen, places[i], notes[i], 2 * i, i + 1); // two photos of the samples
        }
        assertEquals(List.of("10001/1001 Met the buyer 31.2305", "10001/1001 Dropped off samples 31.2404"), held());
        AttendanceCrmCalls.AttendanceCrmCallsState st = AttendanceCrmCalls.of(host.server.state());
        synchronized (st) { // the second keeps the urls of its two photos, the first none
            assertTrue(st.signs.get(0).json, st.signs.get(0).json.matches(".*\"imageUrls\":\\[\\].*"));
            assertTrue(st.signs.get(1).json, st.signs.get(1).json.replace("\\/", "/").matches(".*\"imageUrls\":\\[\"http://[^,]*/files/[^,]*\\.jpg\",\"http://[^,]*/files/[^,]*\\.jpg\"\\].*"));
        }
        assertEquals(2, host.server.state().files().size());
    }

    @Test
    public void myRecordsOfTheDay() throws Exception {
        AppInfoPrefs.create(host.app).setDeviceCheckFunctionStr("");
        Activity main = host.loginAs("bob", "bob123");
        deviceAt(31.2305, 121.4738);
        Activity screen = new AppTabUser(host).tapApp(main, "Sign in");
        signAt(screen, new double[] {31.2305, 121.4738}, "Checked the stock", 0, 1);
        AppTabUser.clickable(screen.getWindow().getDecorView(), R.id.rl_signed_mark).performClick();
        Activity records = host.await(screen);
        ListView list = records.findViewById(R.id.lv_sign_list);
        assertTrue(host.waitFor(() -> list.getChildCount() == 1, 8000));
        assertEquals("Checked the stock", ((TextView) list.getChildAt(0).findViewById(R.id.tv_remark)).getText().toString());
        records.findViewById(R.id.rl_next_day).performClick(); // no day after today
        assertEquals(records.getString(R.string.is_latest_day), ShadowToast.getTextOfLatestToast());
        records.findViewById(R.id.rl_last_day).performClick(); // nothing yesterday
        View none = records.findViewById(R.id.signNoDataRl);
        assertTrue(host.waitFor(none::isShown, 8000));
    }

    @Test
    public void moveTheSignInPlaceToANearbyShop() throws Exception {
        AppInfoPrefs.create(host.app).setDeviceCheckFunctionStr("");
        AttendanceCrmCalls.AttendanceCrmCallsState st = AttendanceCrmCalls.of(host.server.state());
        synchronized (st) {
            st.signSettings.put(1001, new int[] {0, 1, 500}); // the place may be moved, up to 500 m
        }
        PoiSearch.knownPlaces.clear();
        PoiSearch.knownPlaces.add(new PoiItem("s1", new LatLonPoint(31.2320, 121.4750), "Harbour Tea House", "2 Harbour Road"));
        PoiSearch.knownPlaces.add(new PoiItem("s2", new LatLonPoint(31.2500, 121.4900), "North Station", "9 North Road")); // 2.6 km off
        deviceAt(31.2305, 121.4738);
        Activity main = host.loginAs("alice", "alice123");
        Activity screen = new AppTabUser(host).tapApp(main, "Sign in");
        TextView address = screen.findViewById(R.id.txt_address);
        assertTrue(host.waitFor(() -> "31.2305, 121.4738".contentEquals(address.getText()), 8000));
        Activity[] opened = {null}; // until the allowed range is known the page asks to wait; the user taps again
        long[] tapped = {0};
        assertTrue(host.waitFor(() -> {
            if (System.currentTimeMillis() - tapped[0] > 1500) {
                AppTabUser.clickable(screen.getWindow().getDecorView(), R.id.rl_location_modify).performClick();
                tapped[0] = System.currentTimeMillis();
            }
            return (opened[0] = host.follow(screen)) != null;
        }, 8000));
        Activity modify = opened[0];
        ListView places = modify.findViewById(R.id.lv_location_selection);
        // the hint, where she stands, and the tea house; the station lies out of range
        assertTrue(host.waitFor(() -> places.getCount() == 3, 8000));
        host.screenshot(modify, "sign-location-modify");
        com.norraVik.view.Screen.click(modify, "Harbour Tea House");
        AppTabUser.tapMenu(modify, R.id.item_second);
        host.comeBack(screen);
        signAt(screen, "Harbour Tea House", "Tea with the buyer", 0, 1);
        assertEquals(List.of("10001/1001 Tea with the buyer 31.232"), held());
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    @Test
    public void managerSeesWhoSignedToday() throws Exception {
        AppInfoPrefs.create(host.app).setDeviceCheckFunctionStr("");
        Activity main = host.loginAs("alice", "alice123");
        deviceAt(31.2305, 121.4738);
        Activity screen = new AppTabUser(host).tapApp(main, "Sign in");
        signAt(screen, new double[] {31.2305, 121.4738}, "Opened the branch", 0, 1);
        AppTabUser.tapMenu(screen, R.id.item_first);
        Activity record = host.await(screen);
        host.screenshot(record, "sign-record");
        AppTabUser.tapText(record.getWindow().getDecorView(), record.getString(R.string.read_department_sign_record));
        Activity de = host.await(record);
        ListView list = de.findViewById(R.id.lv_sign_list);
        assertTrue(host.waitFor(() -> names(list).equals(List.of("Bob Li", "Carol Wu")), 8000)); // not signed
        de.findViewById(R.id.tv_signed).performClick();
        assertTrue(host.waitFor(() -> names(list).equals(List.of("Alice Chen")), 8000)); // signed: alice herself
        int rows = list.getAdapter().getCount();
        de.findViewById(R.id.tv_signed).performClick(); // tapped again, the signed list stays
        assertEquals(rows, list.getAdapter().getCount());
        host.screenshot(de, "sign-department-records");
        de.findViewById(R.id.rl_next_day).performClick(); // no day after today
        assertEquals(de.getString(R.string.is_latest_day), ShadowToast.getTextOfLatestToast());
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity mine = host.await(de);
        ListView signs = mine.findViewById(R.id.lv_sign_list);
        assertTrue(host.waitFor(() -> signs.getChildCount() == 1, 8000));
        assertEquals("Opened the branch", ((TextView) signs.getChildAt(0).findViewById(R.id.tv_remark)).getText().toString());
        assertTrue(host.waitFor(() -> "Alice Chen".contentEquals(((TextView) signs.getChildAt(0).findViewById(R.id.tv_name)).getText()), 8000));
        host.screenshot(mine, "sign-user-records");
    }

    @Test
    public void adminSetsTheAllowedRange() throws Exception {
        Activity main = host.loginAs("alice", "alice123");
        Activity screen = new AppTabUser(host).tapApp(main, "Sign in");
        android.view.Menu menu = ((android.support.v7.widget.Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
        assertTrue(host.waitFor(() -> menu.findItem(R.id.item_second).isVisible(), 8000)); // shown once the admin's right is known
        AppTabUser.tapMenu(screen, R.id.item_second);
        Activity settings = host.await(screen);
        settings.findViewById(R.id.rl_could_modify_location).performClick(); // the place may be moved, 500 m at first
        TextView range = settings.findViewById(R.id.tv_modify_range);
        assertEquals("500 m", range.getText().toString());
        host.screenshot(settings, "sign-setting");
        assertTrue(host.waitFor(() -> "[0, 1, 500]".equals(setting()), 5000));
        settings.findViewById(R.id.rl_modify_range).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.support.v7.widget.RecyclerView rows = dialog.findViewById(R.id.rv_content);
        rows.scrollToPosition(3); // the dialog shows a row at a time on this screen; 1000 m is the fourth
        assertTrue(host.waitFor(() -> {
            rows.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 300, 600);
            return rows.findViewHolderForAdapterPosition(3) != null;
        }, 5000));
        rows.findViewHolderForAdapterPosition(3).itemView.performClick();
        if (dialog.isShowing()) {
            dialog.findViewById(R.id.tvPositive).performClick();
        }
        assertEquals("1000 m", range.getText().toString());
        assertTrue(host.waitFor(() -> "[0, 1, 1000]".equals(setting()), 5000));
    }

    private String setting() {
        AttendanceCrmCalls.AttendanceCrmCallsState st = AttendanceCrmCalls.of(host.server.state());
        synchronized (st) {
            return java.util.Arrays.toString(st.signSettings.get(1001));
        }
    }
}
