/*
 * Shows one staff member's attendance records for a chosen day next to a calendar, with a date
 * label, a back-to-today link, a progress bar and an empty hint. The view owns an
 * AttendanceRecordMgr and a RecordAdapter built on it. attachActivity initialises the adapter and
 * registers the data object's message handlers, and setDate supplies the enterprise, staff and
 * date ids. Date changes from the picker, the back-to-today link, calendar taps and onResume all
 * go through navigateToDate, which switches the data object's date, updates the label and requests
 * records when the current records are null. The "1/" listener redraws the list, the status
 * listener passes normal and exception days to the calendar, and message 44 with sub-command 5 for
 * the same enterprise, staff and date hides the progress bar.
 */
package com.norraVik.view.attendance;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.attendance.RecordAdapter;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.TimeUtil;
import com.norraVik.misc.ValueUtil;
import com.norraVik.objmgr.attendance.AttendanceRecordMgr;
import com.norraVik.processPM.AttendancePM;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.AttendanceRecordViewData;
import com.norraVik.widget.DateTimePicker.DateTimePickerMenu;
import com.norraVik.widget.list.JsEventListener;
import com.library.calendar.listener.DateClickListener;
import com.library.calendar.listener.ExpandListener;
import com.library.calendar.view.CalendarLayout;

import java.util.ArrayList;

public class AttendanceRecordView extends BaseView implements View.OnClickListener, DateClickListener, ExpandListener {

    private AttendanceRecordMgr recordData;
    private RecordAdapter recordAdapter;

    private TextView dateText = null;
    private TextView backToTodayText = null;
    private CalendarLayout calendarLayout = null;
    private RelativeLayout emptyHintLayout = null;
    private ProgressBar progressBar = null;

    /**
     * The data object and adapter are created here, before any activity is attached, so
     * attachActivity can initialise them at once.
     */
    public AttendanceRecordView() {
        super();
        this.setLayoutResId(R.layout.act_attendance_record);
        this.recordData = new AttendanceRecordMgr();
        this.recordAdapter = new RecordAdapter(this.recordData);
    }

    public static AttendanceRecordView create(BaseActivity a) {
        AttendanceRecordView view = new AttendanceRecordView();
        view.attachActivity(a);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity a) {
        super.attachActivity(a);
        this.recordAdapter.init(a);
        this.recordData.registerMsgHandlers(a);
    }

    /**
     * Only passes the ids to the data object. Nothing loads until onResume or a date change calls
     * navigateToDate.
     */
    public void setDate(int enterpriseId, int staffId, int date) {
        this.recordData.setIds(enterpriseId, staffId, date);
    }

    @Override
    public boolean matchesEnterprise(int staffId) {
        // Compares the given value with the enterprise id held by the data object.
        return this.recordData.getEnterpriseId() == staffId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        this.dateText = (TextView) this.rootView.findViewById(R.id.dateTv);
        this.backToTodayText = (TextView) this.rootView.findViewById(R.id.backToTodayTv);
        this.calendarLayout = (CalendarLayout) rootView.findViewById(R.id.calendarCl);
        ListView lvRecordList = (ListView) this.rootView.findViewById(R.id.lvCalendarList);
        this.progressBar = (ProgressBar) this.rootView.findViewById(R.id.progressBar);
        this.emptyHintLayout = (RelativeLayout) this.rootView.findViewById(R.id.hintOfNullRl);

        // Runs before the adapter is set on the list. The listeners only use fields that were
        // found above.
        this.initListeners();

        lvRecordList.setAdapter(recordAdapter);
        recordAdapter.setListView(lvRecordList);

        return this.rootView;
    }

    private void initListeners() {

        this.recordData.putItem("1/", new JsEventListener() {
            @Override
            public void onToggle(boolean on) {
                refreshList();
            }

            @Override
            public void onEvent(int sourceType, int eventType, String eventParams) {
            }
        });
        this.recordData.setListener(new AttendanceRecordMgr.RecordStatusListener() {
            @Override
            public void onRecordStatusChanged(ArrayList<Integer> normalRanges, ArrayList<Integer> exceptionRanges) {
                calendarLayout.setHintDates(normalRanges, exceptionRanges);
            }
        });
        this.recordAdapter.setOnRecordClickListener(new RecordAdapter.OnRecordClickListener() {
            @Override
            public void onRecordClick(@Nullable AttendanceRecordViewData data) {
                // Opens the appeal editor only for records whose appeal status is 0, 2 or 4. A
                // null record or any other status is ignored.
                if (data != null && ValueUtil.contains(data.getAppealStatus(), 0, 2, 4)) {
                    ActivitySwitcher.openAttendanceAppealsEdit(activity, recordData.getEnterpriseId(), data.getRecordId());
                }
            }
        });

        // 日历控件
        this.calendarLayout.setOnCalendarClickListener(this);
        this.calendarLayout.setOnCalendarModeChangedListener(this);

        // 各种按钮
        this.dateText.setOnClickListener(this);
        this.backToTodayText.setOnClickListener(this);
        this.dateText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.dateTv:
                int curTime = recordData.getDate();
                DateTimePickerMenu picker = new DateTimePickerMenu(activity);
                picker.setMode(2);
                picker.setSelectedTime(curTime);
                picker.setCallback(new DateTimePickerMenu.DateSelectCallback() {
                    @Override
                    public boolean accept(int time) {
                        // The picked time is applied only when the activity's isBackSettingEnabled
                        // returns true. The callback returns true either way.
                        if (activity.isBackSettingEnabled()) {
                            navigateToDate(time, false);
                            calendarLayout.setNewTime(time);
                        }
                        return true;
                    }
                });
                picker.show();
                break;

            case R.id.backToTodayTv:
                if (activity.isBackSettingEnabled()) {
                    // Takes the start of the day that contains the current elapsed-seconds time,
                    // so the target is a whole day like the other date sources.
                    int time = TimeUtil.getStartOfDay(TimeUtil.getElapsedSeconds());
                    this.navigateToDate(time, false);
                    calendarLayout.setNewTime(time);
                }
                break;
        }
    }

    @Override
    public void onDateClicked(int year, int month, int day) {
        // A calendar tap is not forced, so tapping the day already shown changes nothing.
        this.navigateToDate(TimeUtil.toTimestamp(year, month, day), false);
    }

    @Override
    public void onExpandChanged(boolean expanded) {
        // Asks the data object to refresh record status for the calendar's new expanded or
        // collapsed state, which the status listener then passes to the calendar.
        this.recordData.refreshRecordStatus(this.activity, expanded, false);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The forced switch reloads the current date on every resume even though the date has not
        // changed. The calendar is then moved to that same date and enterprise data is requested.
        this.navigateToDate(this.recordData.getDate(), true);
        this.calendarLayout.setNewTime(this.recordData.getDate());
        this.recordData.requestEnterpriseData(this.activity);
    }

    private void navigateToDate(int curTime, boolean force) {
        // An unforced call for the date already shown skips everything, so the label and list stay
        // untouched and no request is sent.
        if (force || recordData.getDate() != curTime) {
            // Passes the calendar's expanded state and the force flag to the data object before
            // the label and list are updated from its new date.
            this.recordData.switchDate(activity, curTime, calendarLayout.isExpanded(), force);
            this.updateDateText();
            this.loadRecordsIfNeeded();
        }
    }

    private void updateDateText() {
        // Formats the date as year, month and day, with Chinese unit characters after each part.
        this.dateText.setText(TimeUtil.formatTime(recordData.getDate(), "yyyy年MM月dd日"));
    }

    private void loadRecordsIfNeeded() {
        // Redraws first with whatever records the data object holds. If the current records are
        // null, it hides the empty hint and shows the progress bar while requesting them. The
        // sub-command 5 message hides the bar again.
        if (this.recordAdapter != null) {
            this.refreshList();
        }
        if (this.recordData.getCurrentRecords() == null) {
            this.emptyHintLayout.setVisibility(View.GONE);
            this.progressBar.setVisibility(View.VISIBLE);
            this.recordData.requestRecords(this.activity);
        }
    }

    private void refreshList() {
        if (this.recordAdapter != null) {
            this.recordAdapter.notifyDataSetChanged();
            // The empty hint shows only when the adapter has no rows after the redraw.
            this.emptyHintLayout.setVisibility(recordAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
        }
    }


    @Override
    protected void registerMessageHandler() {
        this.registerListener(44, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                AttendancePM pm = AttendancePM.fromBundle(msg.getData());

                switch (pm.getSubCMD()) {
                    case 5:
                        // The enterprise (param15), staff (param3) and date (param2) must all
                        // match. A reply for a day the user has already left does not hide the bar
                        // shown for the newer request.
                        if (recordData.getEnterpriseId() == pm.getParam15() && recordData.getStaffId() == pm.getParam3() && recordData.getDate() == pm.getParam2()) {
                            progressBar.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        });
    }
}
