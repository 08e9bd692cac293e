package com.norraVik.view.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.norraVik.AppHost;
import com.norraVik.AppTabUser;
import com.norraVik.prefs.AppInfoPrefs;
import com.library.calendar.view.CalendarLayout;
import com.zallarix.iminc.R;

import imserver.Office;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Attendance from the App tab: a punch outside the office's range is asked about and dropped, one inside is recorded. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AttendanceJobsTest {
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

    /** Taps the punch marker, which the map keeps at its centre. */
    private static void tapMarker(Activity screen) {
        View map = screen.findViewById(R.id.map_view);
        long t = SystemClock.uptimeMillis();
        float x = map.getWidth() / 2f, y = map.getHeight() / 2f;
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static boolean dialogShows(String text) {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        if (d != null && d.isShowing()) {
            d.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        }
        return !found.isEmpty();
    }

    private List<String> held() {
        Office.OfficeState st = Office.of(host.server.state());
        List<String> punches = new ArrayList<>();
        synchronized (st) {
            for (Office.Punch p : st.punches) {
                punches.add(p.uid + "/" + p.type + "/" + p.status);
            }
        }
        return punches;
    }

    /** Alice, at the position, opens Attendance from the App tab; the test's shift starts in half an hour and ends in two. */
    private Activity openAttendance(double latitude, double longitude) {
        Office.OfficeState st = Office.of(host.server.state());
        int now = java.time.LocalTime.now().toSecondOfDay();
        synchronized (st) {
            Office.Rule rule = st.rules.get(0);
            rule.json = rule.json.replace("32400,64800", (now + 1800) + "," + (now + 7200));
        }
        // the device keeps the check list of its last update check: empty, no emulator checks asked
        AppInfoPrefs.create(host.app).setDeviceCheckFunctionStr("");
        deviceAt(latitude, longitude);
        Activity main = host.loginAs("alice", "alice123");
        return new AppTabUser(host).tapApp(main, "Attendance");
    }

    @Test
    public void punchToWorkInsideTheOfficeRange() throws Exception {
        Activity screen = openAttendance(31.2404, 121.4737); // about 1.1 km north of the office
        TextView address = screen.findViewById(R.id.tv_attendance_address);
        TextView date = screen.findViewById(R.id.tv_attendance_detail_time);
        assertTrue(host.waitFor(() -> address.getText().length() == 0 && date.getText().length() > 0
                && screen.findViewById(R.id.rlStartTimeStandard).isShown(), 8000));
        host.waitFor(() -> false, 1000); // the day's punches arrive

        tapMarker(screen);
        String outside = screen.getString(R.string.not_belong_attendance_range_if_go_on);
        assertTrue(host.waitFor(() -> dialogShows(outside), 5000));
        host.clickText(AppTabUser.dialog(), screen.getString(R.string.cancel_punch_card));
        assertEquals(List.of(), held());

        deviceAt(31.2305, 121.4738); // inside the office's 300 m
        assertTrue(host.waitFor(() -> "Acme office".contentEquals(address.getText()), 5000));
        host.waitFor(() -> false, 1100); // a second tap within the same second is dropped
        tapMarker(screen);
        String success = screen.getString(R.string.punch_card_success);
        assertTrue(host.waitFor(() -> success.equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(host.waitFor(() -> screen.findViewById(R.id.rlStartTime).isShown(), 3000));
        host.screenshot(screen, "attendance-punched");
        assertEquals(List.of("10001/1/0"), held());
    }

    @Test
    public void thePunchShowsOnTheRecordCalendar() throws Exception {
        Activity screen = openAttendance(31.2305, 121.4738); // inside the office's 300 m
        TextView address = screen.findViewById(R.id.tv_attendance_address);
        assertTrue(host.waitFor(() -> "Acme office".contentEquals(address.getText())
                && screen.findViewById(R.id.rlStartTimeStandard).isShown(), 8000));
        host.waitFor(() -> false, 1100);
        tapMarker(screen);
        assertTrue(host.waitFor(() -> screen.findViewById(R.id.rlStartTime).isShown(), 5000));

        AppTabUser.tapMenu(screen, R.id.item_first);
        AppTabUser.tapText(AppTabUser.popup(), screen.getString(R.string.recorded));
        Activity record = host.await(screen);
        Office.OfficeState st = Office.of(host.server.state());
        Office.Punch punch;
        synchronized (st) {
            punch = st.punches.get(0);
        }
        String time = new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date(punch.time * 1000L));
        android.widget.ListView list = record.findViewById(R.id.lvCalendarList);
        CalendarLayout calendar = record.findViewById(R.id.calendarCl);
        // today's row shows the punch's time and place; the calendar marks today as a normal day
        assertTrue(host.waitFor(() -> list.getChildCount() == 1 && calendar.getAcceptHintDateList().contains(punch.day), 8000));
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.punch_card_time_tv)).getText().toString().contains(time));
        assertEquals("Acme office", ((TextView) list.getChildAt(0).findViewById(R.id.record_detail_address_tv)).getText().toString());
        assertEquals(List.of(), calendar.getErrorHintDateList());
        host.screenshot(record, "attendance-record");
    }
}
