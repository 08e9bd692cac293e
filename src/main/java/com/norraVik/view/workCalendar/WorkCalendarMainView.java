/*
 * Shows one user's work calendar: a calendar widget above a swipeable list of tasks for the chosen
 * day, with a filter, task editing and swipe-to-mark. attachActivity fills the filter labels and
 * builds a WorkTaskListManager with a WorkTaskAdapter over it; onCreateView finds the widgets,
 * adds a header and a footer to the list, and wires the listeners. createPage sets the user id,
 * and onResume reads the source member and date from the app's member manager, updates the title,
 * sets the manager's year from that source and forces the date to load. loadDate shows a progress
 * bar while the day has no tasks and requests them; a channel 34 reply with sub-command 1 for the
 * same year, day and user hides it. The adapter's change callback rewrites the header count and
 * the empty-day hint.
 */
package com.norraVik.view.workCalendar;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.workCalendar.WorkCalendarMainActivity;
import com.norraVik.adapter.work.WorkTaskAdapter;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.core.MainApp;
import com.norraVik.misc.HashList;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objmgr.list.AppViewDataManager;
import com.norraVik.objmgr.workcalendar.WorkTaskListManager;
import com.norraVik.processPM.ChatCommand;
import com.norraVik.processPM.GroupInfoRequest;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.RepeatRemindData;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.DateTimePicker.DateTimePickerMenu;
import com.norraVik.widget.HeadMenuHelper;
import com.norraVik.widget.SwipeDismissListView;
import com.norraVik.widget.TaskListHeader;
import com.norraVik.widget.list.JsEventListener;
import com.norraVik.widget.menu.expandmenu.SelectListMenu;
import com.norraVik.widget.newDialog.CommonDialog;
import com.library.calendar.listener.DateClickListener;
import com.library.calendar.listener.ExpandListener;
import com.library.calendar.view.CalendarLayout;

import java.util.ArrayList;

public class WorkCalendarMainView extends BaseView implements DateClickListener, ExpandListener {
    private WorkCalendarMainActivity workActivity = null;

    private TextView dateText = null;
    private TextView todayText = null;
    private CalendarLayout calendarLayout = null;
    private SwipeDismissListView listView = null;
    private TaskListHeader headerView = null;
    private ImageView emptyHint = null;
    private ProgressBar progressBar = null;

    private WorkTaskAdapter adapter = null;
    private WorkTaskListManager calendarData = null;
    /**
     * Maps view-mode keys to filter labels for the dialog; attachActivity appends them in the
     * order all (0), unfinished (2), completed (1), the same keys the header switch in onChanged
     * turns back into labels.
     */
    private final HashList<Integer, String> filterOptions;

    public WorkCalendarMainView() {
        this.setLayoutResId(R.layout.act_work_calendar_main_new);
        // Built here so it exists before attachActivity appends the labels.
        this.filterOptions = new HashList<Integer, String>();
    }

    /**
     * Attaches at once, so the labels, manager and adapter exist before onCreateView uses them.
     */
    public static WorkCalendarMainView create(BaseActivity parentActivity) {
        WorkCalendarMainView result = new WorkCalendarMainView();
        result.attachActivity(parentActivity);
        return result;
    }

    @Override
    public void attachActivity(BaseActivity parentActivity) {
        // The cast means only a WorkCalendarMainActivity can be attached; any other BaseActivity
        // throws ClassCastException here.
        this.workActivity = (WorkCalendarMainActivity) parentActivity;
        this.filterOptions.append(0, this.workActivity.getStringRes(R.string.task_all));
        this.filterOptions.append(2, this.workActivity.getStringRes(R.string.task_unfinished));
        this.filterOptions.append(1, this.workActivity.getStringRes(R.string.task_completed));
        this.calendarData = new WorkTaskListManager();
        // The adapter reads its tasks straight from the manager, so changes the manager makes
        // appear on the next adapter refresh.
        this.adapter = new WorkTaskAdapter(this.workActivity, this.calendarData);
        this.calendarData.registerHandlers(this.workActivity);
        super.attachActivity(parentActivity);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        this.dateText = (TextView) rootView.findViewById(R.id.tv_date);
        this.todayText = (TextView) rootView.findViewById(R.id.tv_back_to_today);
        this.calendarLayout = (CalendarLayout) rootView.findViewById(R.id.clLayout);
        this.listView = (SwipeDismissListView) rootView.findViewById(R.id.lvCalendarList);
        this.emptyHint = (ImageView) rootView.findViewById(R.id.iv_hint_of_null);
        this.progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);

        // The header becomes list row 0; setHeadSize(1) below matches it, so swipe and click
        // positions subtract one to get a task index, and tapping row 3 opens task 2.
        this.headerView = new TaskListHeader(inflater);
        this.listView.addHeaderView(this.headerView.getView());
        // The footer is inflated without a parent, which the InflateParams suppression on this
        // method covers; it follows the last task.
        this.listView.addFooterView(inflater.inflate(R.layout.work_task_list_end, null));
        this.listView.setFocusable(false);
        this.listView.setAdapter(this.adapter);
        this.listView.setHeadSize(1);
        this.listView.setDialogTitle(this.workActivity.getStringRes(R.string.is_mark_to_finished));

        // Every new view starts in mode 0, the all-tasks filter; onResume may switch it to 2.
        this.calendarData.setViewMode(0);

        this.setupListeners();

        return this.rootView;
    }

    /**
     * The user id must be set before onResume loads a date, because the task requests and the
     * reply check both use it.
     */
    public void createPage(int uid) {
        this.calendarData.setUserId(uid);
        int subIndex = this.workActivity.getMainApp().getGroupListManager().getAdminIndex(uid);
        // A -1 admin index for this uid sends a group info request with sub-command 14; any other
        // index sends nothing.
        if (subIndex == -1) {
            this.workActivity.sendMessage(GroupInfoRequest.ofSubCmd(14));
        }
    }

    /**
     * Returns the user id set by createPage.
     */
    public int getViewMode() {

        return this.calendarData.getUserId();
    }

    @Override
    public boolean onKeyEvent(int requestCode) {

        // True only when the request code equals the user id set by createPage.
        return this.calendarData.getUserId() == requestCode;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.workActivity.backAndRelease();
                break;

            case R.id.item_first:
                MainApp app = this.workActivity.getMainApp();
                UserViewData data = app.getEnterpriseData();
                // Without enterprise data a toast is shown and no task screen opens.
                if (data == null) {
                    this.workActivity.showToastRes(R.string.wait_until_data_loaded);
                    break;
                }

                // The new record gets the calendar's user id, the enterprise index and the start
                // of the shown day; it and the shown date are stored on the member manager, and
                // the task screen then opens with true.
                int ID = data.getIndex();
                RepeatRemindData taskData = new RepeatRemindData(-1);
                taskData.setRemindTime(this.calendarData.getUserId());
                taskData.setPriority(ID);
                taskData.deselect(ID);
                taskData.setStartDate(TimeUtil.getStartOfDay(this.calendarData.getCurrentDate()));
                AppViewDataManager appModule = app.getMemberMgr();
                appModule.setCurrentRemindData(taskData);
                appModule.setViewMode(this.calendarData.getCurrentDate());
                ActivitySwitcher.openWorkTask(this.workActivity, true);
                break;

            case R.id.item_second:
                // An admin index above 0 opens a two-item menu; an index of 0 or -1 goes straight
                // to the settings page.
                int subIndex = this.workActivity.getMainApp().getGroupListManager().getAdminIndex(this.calendarData.getUserId());
                if (subIndex > 0) {
                    ArrayList<Integer> titleList = new ArrayList<Integer>();
                    ArrayList<Integer> iconList = new ArrayList<Integer>();
                    titleList.add(R.string.read_subordinates_work);
                    titleList.add(R.string.settings);
                    iconList.add(R.drawable.menu_search);
                    iconList.add(R.drawable.menu_setting);

                    SelectListMenu.SelectListMenuBuilder builder = new SelectListMenu.SelectListMenuBuilder();
                    builder.setTitleIds(titleList).setIconIds(iconList).setClickListener(new SelectListMenu.ItemClickListener() {

                        @Override
                        public boolean onItemClick(int pos) {
                            // Item 0 stores the shown date and opens cogroup selection for this
                            // user; item 1 records statistics event 10097 and opens settings; the
                            // menu returns true for every position.
                            if (pos == 0) {
                                WorkCalendarMainView.this.workActivity.getMainApp().getMemberMgr().setViewMode(WorkCalendarMainView.this.calendarData.getCurrentDate());
                                ActivitySwitcher.openSelectCogroupForWork(WorkCalendarMainView.this.workActivity, WorkCalendarMainView.this.calendarData.getUserId());

                            } else if (pos == 1) {
                                StatisticsHelper.recordEvent(10097, 0);
                                WorkCalendarMainView.this.openCalendarPage();
                            }

                            return true;
                        }
                    }).build(this.workActivity, this.workActivity.canStop());
                } else {
                    this.openCalendarPage();
                }
                break;
        }
        // Returns true for every item, including ids not matched above.
        return true;
    }

    private void openCalendarPage() {
        // The shown date is stored on the member manager before settings open for the current
        // user.
        this.workActivity.getMainApp().getMemberMgr().setViewMode(this.calendarData.getCurrentDate());
        ActivitySwitcher.openWorkCalendarSettings(this.workActivity, this.calendarData.getUserId());
    }

    @Override
    public void onDateClicked(int year, int month, int day) {
        // Loaded without force, so tapping the day already shown does nothing.
        int time = TimeUtil.toTimestamp(year, month, day);
        this.loadDate(time, false);
    }

    @Override
    public void onExpandChanged(boolean isExpanded) {
        // The manager is told the new expanded state, with false as its last argument.
        this.calendarData.refreshDateRange(this.workActivity, isExpanded, false);
    }

    private void setupListeners() {
        // onToggle passes its flag to adapter.refresh once the adapter exists; onEvent does
        // nothing.
        this.calendarData.putItem("1/", new JsEventListener() {
            @Override
            public void onToggle(boolean on) {
                if (WorkCalendarMainView.this.adapter != null) {
                    WorkCalendarMainView.this.adapter.refresh(on);
                }
            }

            @Override
            public void onEvent(int port, int subId, String text) {

            }
        });

        this.calendarData.setListener(new WorkTaskListManager.DateHintListener() {

            @Override
            public void onDatesLoaded(ArrayList<Integer> dates) {
                // Dates reported by the manager are marked on the calendar widget as hint dates.
                WorkCalendarMainView.this.calendarLayout.setHintDates(dates, null);
            }
        });

        this.dateText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                (new DateTimePickerMenu(WorkCalendarMainView.this.workActivity)).setMode(2).setSelectedTime(WorkCalendarMainView.this.calendarData.getCurrentDate()).setCallback(new DateTimePickerMenu.DateSelectCallback() {

                    @Override
                    public boolean accept(int date) {
                        // With network state 0 only a toast is shown and the date stays the same;
                        // otherwise both the list and the calendar move to the picked date, and
                        // accept returns true either way.
                        if (WorkCalendarMainView.this.workActivity.getMainApp().getNetworkState().getState() == 0) {
                            WorkCalendarMainView.this.workActivity.showToastRes(R.string.net_error_please_check);

                        } else {
                            WorkCalendarMainView.this.loadDate(date, false);
                            WorkCalendarMainView.this.calendarLayout.setNewTime(date);
                        }

                        return true;
                    }
                }).show();
            }
        });

        this.todayText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With network state 0 only a toast is shown; otherwise the current time is cut to
                // the start of its day, and that day is loaded and shown on the calendar.
                if (WorkCalendarMainView.this.workActivity.getMainApp().getNetworkState().getState() == 0) {
                    WorkCalendarMainView.this.workActivity.showToastRes(R.string.net_error_please_check);

                } else {
                    int date = TimeUtil.getElapsedSeconds();
                    date = TimeUtil.getStartOfDay(date);
                    WorkCalendarMainView.this.loadDate(date, false);
                    WorkCalendarMainView.this.calendarLayout.setNewTime(date);
                }
            }
        });

        this.calendarLayout.setOnCalendarClickListener(this);
        this.calendarLayout.setOnCalendarModeChangedListener(this);

        this.headerView.setFilterClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                (new CommonDialog.CommonDialogBuilder(WorkCalendarMainView.this.workActivity)).setGravity(2).setItemLabels(WorkCalendarMainView.this.filterOptions).setOnIndexChangedListener(new CommonDialog.OnIndexChangedListener() {

                    // The chosen index becomes the manager's view mode, and the list redraws with
                    // false.
                    @Override
                    public void onIndexChanged(int index) {
                        WorkCalendarMainView.this.calendarData.setViewMode(index);
                        WorkCalendarMainView.this.adapter.refresh(false);
                    }
                }).show();
            }
        });

        this.listView.setOnDismissCallback(new SwipeDismissListView.DismissCallback() {

            @Override
            public void onDismiss(int position) {
                // Records statistics event 10100, hands the swiped position to selectTask and
                // redraws the list.
                StatisticsHelper.recordEvent(10100, 0);
                WorkCalendarMainView.this.calendarData.selectTask(WorkCalendarMainView.this.workActivity, position);
                WorkCalendarMainView.this.adapter.refresh(false);
            }
        });

        this.listView.setOnIsAbleSwipeCallback(new SwipeDismissListView.IsAbleSwipeCallback() {
            @Override
            public boolean isAbleSwipe(int swiplePosition) {
                // Swipe is allowed only past the header row, when enterprise data exists with an
                // index equal to the manager's year, and when the task at that row exists and does
                // not match a repeat day for that year and the shown date; row 0, the header,
                // always returns false.
                boolean result = false;
                int headSize = WorkCalendarMainView.this.listView.getHeadSize();
                if (swiplePosition >= headSize) { // 排除Head成员
                    UserViewData data = WorkCalendarMainView.this.workActivity.getMainApp().getEnterpriseData();
                    if (data != null && data.getIndex() == WorkCalendarMainView.this.calendarData.getYear()) {
                        Logger2.wtf("workCalendar~", "WorkCalendarMainView, swpiePosition: " + swiplePosition + " , headSize: " + headSize);
                        RepeatRemindData wantedData = WorkCalendarMainView.this.calendarData.getTaskAt(swiplePosition - headSize);
                        if (wantedData != null) {
                            if (!wantedData.matchesRepeatDay(WorkCalendarMainView.this.calendarData.getYear(), WorkCalendarMainView.this.calendarData.getCurrentDate())) {
                                result = true;
                            }
                        }
                    }
                }

                return result;
            }
        });

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows are ignored, and any other row is turned into a task index by
                // subtracting the header count.
                int headSize = WorkCalendarMainView.this.listView.getHeadSize();
                if (position >= headSize) {
                    RepeatRemindData wantedData = WorkCalendarMainView.this.calendarData.getTaskAt(position - headSize);
                    if (wantedData != null) {
                        MainApp app = WorkCalendarMainView.this.workActivity.getMainApp();
                        UserViewData data = app.getEnterpriseData();
                        // Without enterprise data a toast is shown and the task is not opened.
                        if (data == null) {
                            WorkCalendarMainView.this.workActivity.showToastRes(R.string.wait_until_data_loaded);

                        } else {
                            // The tapped task and the shown date are stored on the member manager,
                            // and the task screen then opens with false.
                            AppViewDataManager appModule = app.getMemberMgr();
                            appModule.setCurrentRemindData(wantedData);
                            appModule.setViewMode(WorkCalendarMainView.this.calendarData.getCurrentDate());
                            ActivitySwitcher.openWorkTask(WorkCalendarMainView.this.workActivity, false);
                        }
                    }
                }
            }
        });

        this.adapter.setListener(new WorkTaskAdapter.OnStateChangeListener() {

            @Override
            public void onChanged(boolean isDateSwitch) {
                // The header text is the filter label plus the current count, for example mode 2
                // with 4 tasks gives the unfinished label followed by " (4)"; any mode other than
                // 0, 1 or 2 uses the all-tasks label.
                int exculdeCount = WorkCalendarMainView.this.calendarData.getDayTaskCount();
                int count = WorkCalendarMainView.this.calendarData.getCurrentCount();
                String mode = "";
                switch (WorkCalendarMainView.this.calendarData.getViewMode()) {
                    case 0:
                        mode = WorkCalendarMainView.this.workActivity.getStringRes(R.string.task_all);
                        break;

                    case 1:
                        mode = WorkCalendarMainView.this.workActivity.getStringRes(R.string.task_completed);
                        break;

                    case 2:
                        mode = WorkCalendarMainView.this.workActivity.getStringRes(R.string.task_unfinished);
                        break;

                    default:
                        mode = WorkCalendarMainView.this.workActivity.getStringRes(R.string.task_all);
                        break;
                }
                mode += " (" + String.valueOf(count) + ")";
                WorkCalendarMainView.this.headerView.setTaskType(mode);

                // On a date switch, a day task count below 1 shows the empty hint and hides the
                // header, otherwise the hint hides and the header shows; other changes only hide
                // the hint.
                if (isDateSwitch) {
                    if (exculdeCount < 1) {
                        WorkCalendarMainView.this.emptyHint.setVisibility(View.VISIBLE);
                        WorkCalendarMainView.this.headerView.setHeadVisible(false);
                    } else {
                        WorkCalendarMainView.this.emptyHint.setVisibility(View.INVISIBLE);
                        WorkCalendarMainView.this.headerView.setHeadVisible(true);
                    }
                } else {
                    WorkCalendarMainView.this.emptyHint.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Showing the bar also hides the list header; hiding it leaves the header alone, so the header
     * returns only through the adapter's change callback.
     */
    private void showProgressBar(boolean disPlayProgressBar) {
        if (disPlayProgressBar) {
            Logger2.wtf("workCalendar~", "WorkCalendarMainView(disPlayProgressBar) : 隐藏list头部");
            this.progressBar.setVisibility(View.VISIBLE);
            this.headerView.setHeadVisible(false);

        } else {
            this.progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        AppViewDataManager appModule = this.workActivity.getMainApp().getMemberMgr();
        // When the option is enabled the filter is held at mode 2 and the filter button is hidden.
        if (appModule.isOptionEnabled(this.workActivity)) {
            this.calendarData.setViewMode(2);
        }
        this.headerView.setFilterVisible(!appModule.isOptionEnabled(this.workActivity));

        // The source type from the member manager is used both to pick the title and as the
        // manager's year.
        int viewMode = appModule.getSourceType();
        String targetName = appModule.getSourceName();
        this.updateTitle(viewMode, targetName);
        this.calendarData.setYear(viewMode);
        // Forced, so the stored date reloads on every resume even when it is already the shown
        // date.
        this.loadDate(appModule.getViewMode(), true);

        this.calendarLayout.setNewTime(appModule.getViewMode());
    }

    private void updateTitle(int typeContent, String sourceName) {
        HeadMenuHelper titleModule = this.workActivity.getHeadMenu();
        // Without a head menu the title is left as it is.
        if (titleModule == null) {
            return;
        }

        // 设置标题
        UserViewData data = this.workActivity.getMainApp().getEnterpriseData();
        if (data == null) {
            this.workActivity.showToastRes(R.string.wait_until_data_loaded);

        } else {
            int ID = data.getIndex();
            // When the source type equals the enterprise index, the own-calendar title is used and
            // menu item 1 shows a more icon for an admin index above 0 or a settings icon
            // otherwise; for any other source the name plus a suffix becomes the title and both
            // menu items are hidden.
            if (typeContent == ID) {
                this.workActivity.setTitle(R.string.work_calendar);
                int index = this.workActivity.getMainApp().getGroupListManager().getAdminIndex(this.calendarData.getUserId());
                titleModule.setMenuItem(1, true, (index > 0) ? R.drawable.bar_btn_more : R.drawable.bar_btn_setting);

            } else {
                this.workActivity.setToolbarTitle(sourceName + this.workActivity.getStringRes(R.string.of_calendar));
                titleModule.setItemVisible(0, false);
                titleModule.setItemVisible(1, false);
            }
        }
    }

    private void loadDate(int date, boolean forceRefresh) {
        // Unforced loads of the date already shown return at once, with no request and no date
        // text change.
        if (!forceRefresh && this.calendarData.getCurrentDate() == date) {
            return;
        }

        this.dateText.setText(TimeUtil.formatTime(date, "yyyy年MM月dd日"));
        // The date and expanded state are set before hasNoCurrentTasks is checked, so the check
        // applies to the new day.
        this.calendarData.setDateAndRefresh(this.workActivity, date, this.calendarLayout.isExpanded(), forceRefresh);
        if (this.calendarData.hasNoCurrentTasks()) {
            this.showProgressBar(true);
        }
        // Tasks are requested on every load that passes the check above, whether or not the
        // progress bar was shown.
        this.calendarData.requestTasks(this.workActivity);
    }

    @Override
    public void onDestroyView() {
        // Adds nothing beyond the base class.
        super.onDestroyView();
    }

    @Override
    protected void registerMessageHandler() {
        this.registerListener(34, new ListenerDispatcher.ListenerCallback() {

            @Override
            public void onMessage(Message msg) {
                ChatCommand respPM = ChatCommand.fromBundle(msg.getData());

                // Only sub-command 1 is handled; its chat id, request type and value62 are
                // compared with the manager's year, current date and user id.
                switch (respPM.getSubCMD()) {
                    case 1:
                        int year = respPM.getChatId();
                        int day = respPM.getRequestType();
                        int userID = respPM.getValue62();
                        // A reply that differs in any of the three is ignored, so a late answer
                        // for another day leaves the progress bar showing.
                        if (WorkCalendarMainView.this.calendarData.getYear() == year && WorkCalendarMainView.this.calendarData.getCurrentDate() == day && WorkCalendarMainView.this.calendarData.getUserId() == userID) {
                            WorkCalendarMainView.this.showProgressBar(false);
                            // A matching reply always hides the bar, and a false flag28 also shows
                            // a query-failure toast.
                            if (!respPM.getFlag28()) {
                                WorkCalendarMainView.this.workActivity.showToastRes(R.string.query_fail);
                            }
                        }
                        break;
                }
            }
        });
    }
}
