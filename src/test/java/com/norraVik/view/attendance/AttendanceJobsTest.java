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
import com.norraVik.activity.attendance.AttendanceAppealsEditActivity;
import com.norraVik.prefs.AppInfoPrefs;
import com.norraVik.view.Screen;
import com.library.calendar.view.CalendarLayout;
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

    /** Scrolls the dialog's list to the choice, as the user does, and taps it. */
    private void pick(int position, String text) {
        View dialog = AppTabUser.dialog();
        list(dialog).scrollToPosition(position);
        host.waitFor(() -> false, 200);
        host.clickText(dialog, text);
    }

    private static android.support.v7.widget.RecyclerView list(View v) {
        if (v instanceof android.support.v7.widget.RecyclerView) {
            return (android.support.v7.widget.RecyclerView) v;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            android.support.v7.widget.RecyclerView found = list(((android.view.ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean shows(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    private List<String> held() {
        AttendanceCrmCalls.AttendanceCrmCallsState st = AttendanceCrmCalls.of(host.server.state());
        List<String> punches = new ArrayList<>();
        synchronized (st) {
            for (AttendanceCrmCalls.Punch p : st.punches) {
                punches.add(p.uid + "/" + p.type + "/" + p.status);
            }
        }
        return punches;
    }

    /** The device checks the last update check asked for ("4": the build's names); none at first. */
    private String deviceChecks = "";

    /** Alice, at the position, opens Attendance from the App tab; the test's shift starts in {@code start} seconds and ends in two hours. */
    private Activity openAttendance(double latitude, double longitude, int start) {
        AttendanceCrmCalls.AttendanceCrmCallsState st = AttendanceCrmCalls.of(host.server.state());
        int now = java.time.LocalTime.now().toSecondOfDay();
        synchronized (st) {
            AttendanceCrmCalls.Rule rule = st.rules.get(0);
            // near midnight the shift's start stays within the day (a start at midnight or before, or on the next day, is no shift)
            rule.json = rule.json.replace("32400,64800", Math.min(Math.max(now + start, 60), 86340) + "," + (now + 7200));
        }
        // the device keeps the check list of its last update check: empty, no emulator checks asked
        AppInfoPrefs.create(host.app).setDeviceCheckFunctionStr(deviceChecks);
        deviceAt(latitude, longitude);
        Activity main = host.loginAs("alice", "alice123");
        return new AppTabUser(host).tapApp(main, "Attendance");
    }

    @Test
    public void punchToWorkInsideTheOfficeRange() throws Exception {
        Activity screen = openAttendance(31.2404, 121.4737, 1800); // about 1.1 km north of the office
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
        // the map and the punch row have their room on the page
        assertTrue(screen.findViewById(R.id.map_view).getHeight() > 0 && screen.findViewById(R.id.rlStartTime).getHeight() > 0);
        assertEquals(List.of("10001/1/0"), held());
    }

    @Test
    public void noPunchOnAnEmulator() throws Exception {
        org.robolectric.shadows.ShadowBuild.setFingerprint("generic/sdk_gphone64_x86_64/emu64x:15/AE3A.240806.005/1:user/release-keys");
        deviceChecks = "4";
        Activity screen = openAttendance(31.2305, 121.4738, 1800); // inside the office's 300 m
        TextView address = screen.findViewById(R.id.tv_attendance_address);
        assertTrue(host.waitFor(() -> "Acme office".contentEquals(address.getText()), 8000));
        String refused = screen.getString(R.string.can_not_punch_card_in_emulator);
        long[] tapped = {0}; // until the device is checked the screen asks to wait; the user taps again
        assertTrue(host.waitFor(() -> {
            if (System.currentTimeMillis() - tapped[0] > 1500) {
                tapMarker(screen);
                tapped[0] = System.currentTimeMillis();
            }
            return refused.equals(ShadowToast.getTextOfLatestToast());
        }, 8000));
        host.waitFor(() -> false, 1000);
        assertEquals(List.of(), held());
    }

    @Test
    public void punchInAndOutBothShowOnTheRecordCalendar() throws Exception {
        Activity screen = openAttendance(31.2305, 121.4738, 1800); // inside the office's 300 m
        TextView address = screen.findViewById(R.id.tv_attendance_address);
        assertTrue(host.waitFor(() -> "Acme office".contentEquals(address.getText())
                && screen.findViewById(R.id.rlStartTimeStandard).isShown(), 8000));
        // until the day's punches have arrived the screen asks to wait; the user taps again
        long[] tapped = {0};
        assertTrue(host.waitFor(() -> {
            if (held().isEmpty() && System.currentTimeMillis() - tapped[0] > 1500) {
                tapMarker(screen);
                tapped[0] = System.currentTimeMillis();
            }
            return held().size() == 1 && screen.findViewById(R.id.rlStartTime).isShown();
        }, 10000));
        // the next tap punches off work, two hours early: the screen asks, and the user goes on
        host.waitFor(() -> false, 1100); // a second tap within the same second is dropped
        tapMarker(screen);
        String anyway = screen.getString(R.string.continue_punch_card);
        assertTrue(host.waitFor(() -> dialogShows(anyway), 5000));
        host.waitFor(() -> false, 1100);
        host.clickText(AppTabUser.dialog(), anyway);
        assertTrue(host.waitFor(() -> held().size() == 2 && screen.findViewById(R.id.rlEndTime).isShown(), 5000));
        assertEquals(List.of("10001/1/0", "10001/2/2"), held());

        AppTabUser.tapMenu(screen, R.id.item_first);
        AppTabUser.tapText(AppTabUser.popup(), screen.getString(R.string.recorded));
        Activity record = host.await(screen);
        AttendanceCrmCalls.AttendanceCrmCallsState st = AttendanceCrmCalls.of(host.server.state());
        AttendanceCrmCalls.Punch in, out;
        synchronized (st) {
            in = st.punches.get(0);
            out = st.punches.get(1);
        }
        android.widget.ListView list = record.findViewById(R.id.lvCalendarList);
        CalendarLayout calendar = record.findViewById(R.id.calendarCl);
        // today's rows show both punches' times and place; the calendar marks today, left early, as a day with a fault
        assertTrue(host.waitFor(() -> list.getChildCount() == 2 && calendar.getErrorHintDateList().contains(in.day), 8000));
        for (int i = 0; i < 2; i++) {
            String time = new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date((i == 0 ? in : out).time * 1000L));
            assertTrue(((TextView) list.getChildAt(i).findViewById(R.id.punch_card_time_tv)).getText().toString().contains(time));
            assertEquals("Acme office", ((TextView) list.getChildAt(i).findViewById(R.id.record_detail_address_tv)).getText().toString());
        }
        assertEquals(List.of(), calendar.getAcceptHintDateList());
        host.screenshot(record, "attendance-record");
    }

    /** The device's media store: it scans a file (the camera's, which the system made empty) and names it by a content address. */
    public static class MediaStoreScan extends android.content.ContentProvider {
        @Override
        public android.os.Bundle call(String authority, String method, String arg, android.os.Bundle in) {
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(android.content.Intent.EXTRA_STREAM, android.net.Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(android.net.Uri u) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) {
            return null;
        }

        @Override
        public int delete(android.net.Uri u, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Test
    public void appealALatePunchWithAPhotoThenRevokeIt() throws Exception {
        org.robolectric.Robolectric.setupContentProvider(MediaStoreScan.class, android.provider.MediaStore.AUTHORITY);
        Activity screen = openAttendance(31.2305, 121.4738, -1800); // the shift began half an hour ago
        TextView address = screen.findViewById(R.id.tv_attendance_address);
        assertTrue(host.waitFor(() -> "Acme office".contentEquals(address.getText())
                && screen.findViewById(R.id.rlStartTimeStandard).isShown(), 8000));
        String anyway = screen.getString(R.string.continue_punch_card);
        long[] tapped = {0}; // until the day's punches have arrived the screen asks to wait; the user taps again
        assertTrue(host.waitFor(() -> {
            if (!dialogShows(anyway) && System.currentTimeMillis() - tapped[0] > 1500) {
                tapMarker(screen);
                tapped[0] = System.currentTimeMillis();
            }
            return dialogShows(anyway);
        }, 10000));
        host.waitFor(() -> false, 1100); // a second submit within the same second is dropped
        host.clickText(AppTabUser.dialog(), anyway);
        TextView appeal = screen.findViewById(R.id.tv_appeal_start_work);
        assertTrue(host.waitFor(() -> appeal.isShown() && appeal.getText().length() > 0, 5000));
        host.screenshot(screen, "attendance-late");

        Screen.click(screen, appeal.getText().toString());
        Activity edit = host.await(screen);
        host.waitFor(() -> false, 2000);
        ((android.widget.EditText) edit.findViewById(R.id.et_appeals_content)).setText("The metro stopped");
        // a photo of the notice at the station: the grid's add cell opens the camera, the preview's Done brings it back
        ((android.view.ViewGroup) edit.findViewById(R.id.gv_appeals_image)).getChildAt(0).performClick();
        Activity shoot = host.await(edit);
        android.content.Intent capture = shadowOf(shoot).getNextStartedActivityForResult().intent;
        com.norraVik.core.MainApp app = com.norraVik.core.MainApp.getMainApp();
        java.io.File out = java.util.Arrays.stream(new java.io.File(app.getPathManager().getPath(app.isSavePhotoMode() ? "U_IMAGE" : "U_IMG")).listFiles())
                .filter(f -> f.getName().matches("p\\d+\\.jpg")).findFirst().get(); // the system made it empty for the camera
        android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff3366cc);
        try (java.io.FileOutputStream f = new java.io.FileOutputStream(out)) {
            photo.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, f);
        }
        shadowOf(shoot).receiveResult(capture, Activity.RESULT_OK, new android.content.Intent());
        Activity preview = host.await(shoot);
        preview.findViewById(R.id.btn_send).performClick();
        // the appeal, opened once (singleTask), comes back to the front with the photo
        assertEquals(AttendanceAppealsEditActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
        host.comeBack(edit);
        String sent = edit.getString(R.string.success_to_submit);
        tapped[0] = 0; // while the photo uploads the screen asks to wait; the user taps again
        assertTrue(host.waitFor(() -> {
            if (System.currentTimeMillis() - tapped[0] > 1500) {
                AppTabUser.tapMenu(edit, R.id.item_first);
                tapped[0] = System.currentTimeMillis();
            }
            return sent.equals(ShadowToast.getTextOfLatestToast());
        }, 10000));
        host.screenshot(edit, "attendance-appeal-edit");
        AttendanceCrmCalls.AttendanceCrmCallsState st = AttendanceCrmCalls.of(host.server.state());
        synchronized (st) {
            AttendanceCrmCalls.Appeal a = st.appeals.get(0); // of the kind late (1), with the photo the server holds
            assertEquals("The metro stopped/1/1", a.reason + "/" + a.type + "/" + a.status);
            assertTrue(a.images.replace("\\/", "/").matches("\\[\"http://[^,]*/files/[^,]*\\.jpg\"\\]"));
        }
        assertEquals(1, host.server.state().files().size());

        AppTabUser.returnTo(screen);
        AppTabUser.tapMenu(screen, R.id.item_first);
        AppTabUser.tapText(AppTabUser.popup(), screen.getString(R.string.appeals_mgr));
        Activity appeals = host.await(screen);
        AttendanceCrmCalls.Punch punch;
        synchronized (st) {
            punch = st.punches.get(0);
        }
        String time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(punch.time * 1000L));
        boolean shown = host.waitFor(() -> { try { host.clickText(appeals.getWindow().getDecorView(), time); return true; } catch (AssertionError e) { return false; } }, 8000);
        host.screenshot(appeals, "attendance-appeals");
        assertTrue(shown);
        // the row's kind of appeal keeps clear of its status and of its time
        View row = (View) Screen.text(appeals.getWindow().getDecorView(), time).getParent();
        View kind = row.findViewById(R.id.type_tv);
        assertTrue(kind.getRight() <= row.findViewById(R.id.status_tv).getLeft() && kind.getBottom() <= row.findViewById(R.id.time_tv).getTop());
        Activity detail = host.await(appeals);
        TextView reason = detail.findViewById(R.id.appealsReasonTv);
        assertTrue(host.waitFor(() -> reason.getText().toString().contains("The metro stopped"), 8000));
        AppTabUser.tapMenu(detail, R.id.item_first);
        String revoked = detail.getString(R.string.web_file_state_invalid);
        TextView status = detail.findViewById(R.id.statusTv);
        assertTrue(host.waitFor(() -> revoked.contentEquals(status.getText()), 5000));
        host.screenshot(detail, "attendance-appeal-detail");
        synchronized (st) {
            assertEquals(2, st.appeals.get(0).status);
        }
    }

    /** Alice, in the office, opens Attendance and, from its menu, the settings. */
    private Activity openSettings() {
        Activity screen = openAttendance(31.2305, 121.4738, 1800);
        AppTabUser.tapMenu(screen, R.id.item_first);
        AppTabUser.tapText(AppTabUser.popup(), screen.getString(R.string.settings));
        return host.await(screen);
    }

    @Test
    public void setPunchReminders() throws Exception {
        Activity setting = openSettings();
        String minutes = setting.getString(R.string.voip_remain_time1);
        assertTrue(host.waitFor(() -> shows(setting, setting.getString(R.string.close_remind)), 10000)); // the saved reminders arrived
        assertTrue(shows(setting, setting.getString(R.string.punch_card_to_work)) && shows(setting, setting.getString(R.string.punch_card_off_work)));
        host.tap(setting, R.id.cvSignToWork);
        pick(5, "5" + minutes);
        host.tap(setting, R.id.cvSignOffWork);
        pick(3, "3" + minutes);
        AttendanceCrmCalls.AttendanceCrmCallsState st = AttendanceCrmCalls.of(host.server.state());
        assertTrue(host.waitFor(() -> {
            synchronized (st) {
                int[] r = st.reminders.get("10001/1001");
                return r != null && r[0] == 300 && r[1] == 180;
            }
        }, 5000));
        assertTrue(shows(setting, setting.getString(R.string.notify_time_to_work, 5)) && shows(setting, setting.getString(R.string.notify_time_off_work, 3)));
        host.screenshot(setting, "attendance-reminders");
    }

    /** Turns the time picker on top to the hour and minute and saves. */
    private static void shift(int hour, int minute) {
        View picker = AppTabUser.popup();
        ((com.norraVik.widget.DateTimePicker.WheelView) picker.findViewById(R.id.wv_hour)).setCurrentItem(hour);
        ((com.norraVik.widget.DateTimePicker.WheelView) picker.findViewById(R.id.wv_minute)).setCurrentItem(minute);
        AppTabUser.clickable(picker, R.id.tv_save).performClick();
    }

    /** Types into the input of the dialog on top and taps its confirm button. */
    private void enter(String text) {
        View dialog = AppTabUser.dialog();
        input(dialog).setText(text);
        host.clickText(dialog, host.app.getString(R.string.confirm));
    }

    private static android.widget.EditText input(View v) {
        if (v instanceof android.widget.EditText && v.isShown()) {
            return (android.widget.EditText) v;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            android.widget.EditText found = input(((android.view.ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theAdminEditsARule() throws Exception {
        Activity setting = openSettings();
        assertTrue(host.waitFor(() -> shows(setting, "Office hours"), 8000)); // the enterprise's rules arrived
        host.clickText(setting.getWindow().getDecorView(), "Office hours");
        Activity edit = host.await(setting);
        host.tap(edit, R.id.cvRuleTitle);
        enter(""); // an empty title is refused and the dialog stays
        String empty = edit.getString(R.string.empty_input);
        assertTrue(host.waitFor(() -> empty.equals(ShadowToast.getTextOfLatestToast()), 3000));
        enter("Core hours");
        assertEquals("Core hours", ((com.norraVik.widget.CommonViewRL) edit.findViewById(R.id.cvRuleTitle)).getRightContent()); // the row shows the new title
        // the office now works Saturdays, not Mondays
        host.tap(edit, R.id.cvAttendanceDate);
        Activity days = host.await(edit);
        host.clickText(days.getWindow().getDecorView(), "Sat");
        host.clickText(days.getWindow().getDecorView(), "Mon");
        ArrayList<View> sat = new ArrayList<>();
        days.getWindow().getDecorView().findViewsWithText(sat, "Sat", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(((android.widget.CheckBox) ((View) sat.get(0).getParent()).findViewById(R.id.cb_select)).isChecked());
        host.screenshot(days, "attendance-rule-days");
        AppTabUser.tapMenu(days, R.id.item_first);
        host.comeBack(edit);
        // late may not reach the absence limit (120 minutes): refused; then 15 minutes
        String minutes = edit.getString(R.string.voip_remain_time1);
        host.tap(edit, R.id.cvByLate);
        pick(120, "120" + minutes);
        assertEquals(edit.getString(R.string.flexible_late_smaller_absenteeism), ShadowToast.getTextOfLatestToast());
        host.tap(edit, R.id.cvByLate);
        pick(15, "15" + minutes);
        // the shift: 08:30 to 17:30, the end first in the morning (the test's shift is now + 30 min to now + 2 h)
        boolean morning = java.time.LocalTime.now().getHour() < 12;
        host.tap(edit, morning ? R.id.cvOffWork : R.id.cvToWork);
        shift(morning ? 17 : 8, 30);
        host.tap(edit, morning ? R.id.cvToWork : R.id.cvOffWork);
        shift(morning ? 8 : 17, 30);
        host.tap(edit, R.id.cvOffWork); // an end before the start is refused
        shift(7, 0);
        assertEquals(edit.getString(R.string.off_work_time_must_after_to_work), ShadowToast.getTextOfLatestToast());
        shift(17, 30);
        com.norraVik.widget.CommonViewRL toWork = edit.findViewById(R.id.cvToWork), offWork = edit.findViewById(R.id.cvOffWork);
        assertEquals("08:30-17:30", toWork.getRightContent() + "-" + offWork.getRightContent()); // the rows show the picked shift
        // Carol manages the rule too, and works by it
        for (int row : new int[] {R.id.cvManager, R.id.cvPartakeMember}) {
            host.tap(edit, row);
            Activity list = host.await(edit);
            Activity picker = pick(list, R.id.tv_add_member, "Carol Wu");
            assertTrue(host.waitFor(picker::isFinishing, 5000));
            host.comeBack(list);
            assertTrue(host.waitFor(() -> shows(list, "Carol Wu"), 5000)); // her cell names her
            host.screenshot(list, row == R.id.cvManager ? "attendance-rule-managers" : "attendance-rule-members-added");
            list.onBackPressed();
            host.comeBack(edit);
        }
        // and the whole of Engineering works by it
        host.tap(edit, R.id.cvPartakeDepartment);
        Activity departments = host.await(edit);
        assertTrue(host.waitFor(() -> shows(departments, "Engineering"), 8000));
        host.clickText(departments.getWindow().getDecorView(), "Engineering");
        AppTabUser.tapMenu(departments, R.id.item_first);
        assertTrue(host.waitFor(departments::isFinishing, 5000)); // the server took Engineering: the picker goes back to the rule, and no further
        assertEquals(edit.getClass().getName(), shadowOf(departments).getNextStartedActivity().getComponent().getClassName());
        host.comeBack(edit);
        // the office's place: 500 m around it
        host.clickText(edit.getWindow().getDecorView(), "Acme office");
        Activity place = host.await(edit);
        host.tap(place, R.id.cvAddressRank);
        pick(4, "500 m");
        AppTabUser.tapMenu(place, R.id.item_first);
        host.comeBack(edit);
        // and the warehouse, picked on the map; kept without a name it is refused
        com.amap.api.services.poisearch.PoiSearch.knownPlaces.clear();
        com.amap.api.services.poisearch.PoiSearch.knownPlaces.add(new com.amap.api.services.core.PoiItem("w1",
                new com.amap.api.services.core.LatLonPoint(31.2325, 121.4755), "Acme warehouse", "5 Dock Street"));
        host.tap(edit, R.id.tv_create_address);
        Activity second = host.await(edit);
        AppTabUser.tapMenu(second, R.id.item_first);
        assertEquals(second.getString(R.string.attendance_address_not_empty), ShadowToast.getTextOfLatestToast());
        host.tap(second, R.id.cvAddressName);
        enter("Warehouse");
        host.tap(second, R.id.cvAddressLocation);
        Activity map = host.await(second);
        android.widget.ListView places = map.findViewById(R.id.lv_location_selection);
        assertTrue(host.waitFor(() -> places.getCount() == 4, 8000)); // where she stands (header and place), and the warehouse
        host.screenshot(map, "attendance-select-address");
        // she taps where she stands (the map is there already), then drags the map north: the places follow the map
        places.getChildAt(1).findViewById(R.id.rl_location_detail).performClick();
        com.amap.api.maps2d.MapView mapView = map.findViewById(R.id.map_view);
        long t = SystemClock.uptimeMillis();
        float x = mapView.getWidth() / 2f, y = mapView.getHeight() / 2f;
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y + 40, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + 40, 0));
        com.amap.api.maps2d.model.LatLng there = mapView.getMap().getCameraPosition().target;
        String centre = String.format(java.util.Locale.US, "%.4f, %.4f", there.latitude, there.longitude);
        assertTrue(centre, !"31.2305, 121.4738".equals(centre) && host.waitFor(() -> shows(map, centre), 5000));
        Screen.click(map, "Acme warehouse");
        AppTabUser.tapMenu(map, R.id.item_second);
        com.amap.api.services.poisearch.PoiSearch.knownPlaces.clear();
        host.comeBack(second);
        host.screenshot(second, "attendance-rule-address");
        AppTabUser.tapMenu(second, R.id.item_first);
        host.comeBack(edit);
        host.screenshot(edit, "attendance-rule-edit");
        AppTabUser.tapMenu(edit, R.id.item_first);
        String done = edit.getString(R.string.modify_attendance_rule_success);
        assertTrue(host.waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()), 8000));
        assertTrue(host.waitFor(edit::isFinishing, 3000));
        host.comeBack(setting);
        assertTrue(host.waitFor(() -> shows(setting, "Core hours") && !shows(setting, "Office hours"), 8000));
        host.screenshot(setting, "attendance-rule-renamed");
        AttendanceCrmCalls.AttendanceCrmCallsState st = AttendanceCrmCalls.of(host.server.state());
        synchronized (st) {
            AttendanceCrmCalls.Rule r = st.rules.get(0);
            assertTrue(r.json.contains("\"groupName\":\"Core hours\",\"dates\":\"2,3,4,5,6\""));
            assertEquals("[10001, 10002, 10003]/[10001, 10003]/[2003]", new java.util.TreeSet<>(r.members) + "/" + new java.util.TreeSet<>(r.managers) + "/" + r.departments);
            String[] times = r.json.replaceAll(".*\"dutyOffDutyTime\":\"(\\d+),(\\d+)\".*", "$1,$2").split(",");
            int[] shift = {Integer.parseInt(times[0]), Integer.parseInt(times[1])}; // the picker keeps the seconds of the time it opened at
            assertEquals("08:30-17:30", String.format("%02d:%02d-%02d:%02d", shift[0] / 3600, shift[0] / 60 % 60, shift[1] / 3600, shift[1] / 60 % 60));
            String addresses = r.json.replace("\\", ""); // the office, 500 m; the warehouse, 100 m at first
            assertTrue(r.json, addresses.contains("\"addrRange\":500},{\"addrName\":\"Warehouse\",\"addrContent\":{\"longitude\":121.4755,\"latitude\":31.2325,")
                    && addresses.contains("\"addrRange\":100}]\",\"lateRange\":900,"));
        }
    }

    @Test
    public void theManagerAgreesToOneAppealAndRefusesAnother() throws Exception {
        AttendanceCrmCalls.AttendanceCrmCallsState st = AttendanceCrmCalls.of(host.server.state());
        int day = (int) (java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond());
        synchronized (st) { // bob, in alice's rule, was late and left early yesterday, and appealed both
            st.punches.add(new AttendanceCrmCalls.Punch(101, 10002, 1001, day - 86400, day - 86400 + 33000, 1, 1, "{}"));
            st.punches.add(new AttendanceCrmCalls.Punch(102, 10002, 1001, day - 86400, day - 86400 + 60000, 2, 2, "{}"));
            st.appeals.add(new AttendanceCrmCalls.Appeal(101, 10002, 1001, 101, 1, "The metro stopped", "[]", day - 80000));
            st.appeals.add(new AttendanceCrmCalls.Appeal(102, 10002, 1001, 102, 2, "A doctor's visit", "[]", day - 79000));
        }
        Activity screen = openAttendance(31.2305, 121.4738, 1800);
        AppTabUser.tapMenu(screen, R.id.item_first);
        AppTabUser.tapText(AppTabUser.popup(), screen.getString(R.string.appeals_mgr));
        Activity appeals = host.await(screen);
        String mine = appeals.getString(R.string.my_appeals), toDeal = appeals.getString(R.string.for_my_deal);
        assertTrue(host.waitFor(() -> appeals.findViewById(R.id.iv_title_hint).isShown(), 8000)); // alice may deal with appeals
        host.clickText(appeals.getWindow().getDecorView(), mine);
        host.clickText(AppTabUser.dialog(), toDeal);
        // the newest first, each row with its appellant: alice refuses the early leave, then agrees to the late arrival
        java.text.SimpleDateFormat minutes = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
        for (int i = 0; i < 2; i++) {
            String time = minutes.format(new java.util.Date((day - 86400 + (i == 0 ? 60000 : 33000)) * 1000L));
            assertTrue(host.waitFor(() -> shows(appeals, time) && shows(appeals, "Bob Li"), 8000));
            host.screenshot(appeals, "attendance-appeals-to-deal-" + i);
            host.clickText(appeals.getWindow().getDecorView(), time);
            Activity detail = host.await(appeals);
            TextView reason = detail.findViewById(R.id.appealsReasonTv);
            View deal = detail.findViewById(i == 0 ? R.id.overruleTv : R.id.agreeTv);
            assertTrue(host.waitFor(() -> reason.getText().length() > 0 && deal.isShown() && shows(detail, "Bob Li"), 8000));
            // the detail shows when bob appealed
            assertEquals(minutes.format(new java.util.Date((day - (i == 0 ? 79000 : 80000)) * 1000L)), ((TextView) detail.findViewById(R.id.timeTv)).getText().toString());
            host.screenshot(detail, "attendance-appeal-deal-" + i);
            Screen.click(detail, detail.getString(i == 0 ? R.string.overrule : R.string.agree));
            String done = detail.getString(R.string.deal_success);
            assertTrue(host.waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()), 8000));
            ShadowToast.reset();
            host.comeBack(appeals);
            assertTrue(host.waitFor(() -> !shows(appeals, time), 8000)); // processed: off the list
        }
        synchronized (st) {
            assertEquals("3/4", st.appeals.get(0).status + "/" + st.appeals.get(1).status);
        }
        host.screenshot(appeals, "attendance-appeals-dealt");
    }

    /**
     * Opens the member picker of a row, opens Engineering, ticks the people and taps Done. The
     * company's list comes twice (what the app holds, then the server's answer), and the second
     * shows the company's top again: then the user opens Engineering again and ticks whom he has
     * not ticked yet.
     */
    private Activity pick(Activity edit, int row, String... names) {
        host.tap(edit, row);
        Activity picker = host.await(edit);
        View page = picker.getWindow().getDecorView();
        long[] tapped = {0};
        java.util.Set<String> ticked = new java.util.HashSet<>();
        assertTrue(host.waitFor(() -> {
            for (String name : names) {
                ArrayList<View> rows = new ArrayList<>();
                page.findViewsWithText(rows, name, View.FIND_VIEWS_WITH_TEXT);
                if (!ticked.contains(name) && rows.stream().anyMatch(v -> v.isShown() && name.contentEquals(((android.widget.TextView) v).getText()))) {
                    host.clickText(page, name);
                    ticked.add(name);
                }
            }
            if (ticked.size() == names.length) {
                return true;
            }
            if (shows(picker, "Engineering") && System.currentTimeMillis() - tapped[0] > 1500) {
                host.clickText(page, "Engineering");
                tapped[0] = System.currentTimeMillis();
            }
            return false;
        }, 8000));
        host.tap(picker, R.id.confirm_btn);
        return picker;
    }

    @Test
    public void theAdminCreatesARuleWithMembers() throws Exception {
        AttendanceCrmCalls.AttendanceCrmCallsState office = AttendanceCrmCalls.of(host.server.state());
        synchronized (office) { // Office hours has an evening period too
            office.rules.get(0).json = office.rules.get(0).json.replace("\"32400,64800\"", "\"32400,64800;68400,75600\"");
        }
        Activity setting = openSettings();
        assertTrue(host.waitFor(() -> shows(setting, "Office hours"), 8000));
        host.tap(setting, R.id.tv_create_rule);
        Activity edit = host.await(setting);
        host.tap(edit, R.id.cvRuleTitle);
        enter("Night shift");
        Activity managers = pick(edit, R.id.cvManager, "Bob Li");
        assertTrue(host.waitFor(managers::isFinishing, 5000));
        host.comeBack(edit);
        Activity members = pick(edit, R.id.cvPartakeMember, "Bob Li", "Carol Wu");
        // Bob keeps Office hours already: the picker names him, and the admin leaves him there
        assertTrue(host.waitFor(() -> dialogShows("1. Bob Li"), 8000));
        host.clickText(AppTabUser.dialog(), edit.getString(R.string.ignore_staff));
        assertTrue(host.waitFor(members::isFinishing, 5000));
        host.comeBack(edit);
        host.tap(edit, R.id.cvPartakeMember); // the members now: a cell each, head with its delete mark
        Activity cells = host.await(edit);
        assertTrue(host.waitFor(() -> cells.findViewById(R.id.iv_head) != null && cells.findViewById(R.id.iv_head).getHeight() > 0
                && cells.findViewById(R.id.iv_delete).isShown(), 5000));
        assertTrue(host.waitFor(() -> shows(cells, "Carol Wu"), 5000)); // the cell names its member
        host.screenshot(cells, "attendance-rule-members");
        cells.finish();
        host.comeBack(edit);
        AppTabUser.tapMenu(edit, R.id.item_first);
        assertTrue(host.waitFor(edit::isFinishing, 8000));
        host.comeBack(setting);
        android.support.v7.widget.RecyclerView rules = setting.findViewById(R.id.rv_content);
        String one = String.format(setting.getString(R.string.n_person), 1);
        assertTrue(host.waitFor(() -> {
            for (int i = 0; i < rules.getChildCount(); i++) {
                View row = rules.getChildAt(i);
                if ("Night shift".contentEquals(((TextView) row.findViewById(R.id.tv_rule_name)).getText())) {
                    return one.contentEquals(((TextView) row.findViewById(R.id.tv_member)).getText());
                }
            }
            return false;
        }, 8000));
        host.screenshot(setting, "attendance-rule-created");
        String periods = null; // the row of Office hours lists its periods one by one
        for (int i = 0; i < rules.getChildCount(); i++) {
            View row = rules.getChildAt(i);
            if ("Office hours".contentEquals(((TextView) row.findViewById(R.id.tv_rule_name)).getText())) {
                periods = ((TextView) row.findViewById(R.id.tv_time)).getText().toString();
            }
        }
        assertTrue(periods, periods != null && periods.matches(".*\\d\\d:\\d\\d-\\d\\d:\\d\\d 19:00-21:00"));
        AttendanceCrmCalls.AttendanceCrmCallsState st = AttendanceCrmCalls.of(host.server.state());
        synchronized (st) {
            AttendanceCrmCalls.Rule r = st.rules.get(1);
            assertTrue(r.json.contains("\"groupName\":\"Night shift\""));
            assertEquals("[10003]/[10002]", r.members + "/" + r.managers);
        }
    }
}
