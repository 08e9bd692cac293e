/*
 * Lets the user choose how a reminder repeats: by type, weekly, monthly or yearly. attachActivity
 * takes the current remind data from the member manager and builds four panels on that same
 * object. onCreateView puts each panel's view into its own container, and createPage shows one
 * container and re-initialises its panel. The confirm item validates the choice, writes it into
 * the remind data and sends a command when the data has a source id. After that the user is
 * returned to the previous activity.
 */
package com.norraVik.view.workCalendar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.workCalendar.WorkTaskSelectRepeatActivity;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.Logger2;
import com.norraVik.processPM.ChatCommand;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.RepeatRemindData;

public class WorkTaskSelectRepeatView extends BaseView {
    private static int layoutResId = R.layout.act_work_task_select_repeat_view;

    private WorkTaskSelectRepeatActivity repeatActivity = null;

    private RelativeLayout dailyLayout = null;
    private RelativeLayout weeklyLayout = null;
    private RelativeLayout monthlyLayout = null;
    private RelativeLayout yearlyLayout = null;

    private RepeatRemindData repeatData = null;

    /**
     * Stays -1 until createPage runs; 0 to 3 select the type, week, month or year panel. onShow
     * hands it back to createPage.
     */
    private int selectType = -1;

    private RepeatTypePanel dailyPanel = null;
    private RepeatWeekPanel weeklyPanel = null;
    private RepeatMonthPanel monthlyPanel = null;
    private RepeatYearPanel yearlyPanel = null;

    public WorkTaskSelectRepeatView() {
        this.setLayoutResId(layoutResId);
    }

    public static WorkTaskSelectRepeatView newInstance(BaseActivity activity) {
        WorkTaskSelectRepeatView v = new WorkTaskSelectRepeatView();
        v.attachActivity(activity);
        return v;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);

        this.repeatActivity = (WorkTaskSelectRepeatActivity) activity;

        // The panels and saveRepeatSettings all work on this one shared object, so a successful
        // save changes it for every other user of the member manager.
        this.repeatData = this.repeatActivity.getMainApp().getMemberMgr().getCurrentRemindData();

        this.dailyPanel = new RepeatTypePanel(this, this.repeatData);
        this.weeklyPanel = new RepeatWeekPanel(this, this.repeatData);
        this.monthlyPanel = new RepeatMonthPanel(this, this.repeatData);
        this.yearlyPanel = new RepeatYearPanel(this, this.repeatData);

        this.dailyPanel.setActivity(this.repeatActivity);
        this.weeklyPanel.setActivity(this.repeatActivity);
        this.monthlyPanel.setActivity(this.repeatActivity);
        this.yearlyPanel.setActivity(this.repeatActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Each panel builds its view here, before getView is read below.
        this.dailyPanel.initView();
        this.weeklyPanel.initView();
        this.monthlyPanel.initView();
        this.yearlyPanel.initView();

        this.dailyLayout = (RelativeLayout) this.rootView.findViewById(R.id.layout_main_root1);
        this.weeklyLayout = (RelativeLayout) this.rootView.findViewById(R.id.layout_main_root2);
        this.monthlyLayout = (RelativeLayout) this.rootView.findViewById(R.id.layout_main_root3);
        this.yearlyLayout = (RelativeLayout) this.rootView.findViewById(R.id.layout_main_root4);

        this.dailyLayout.addView(this.dailyPanel.getView());
        this.weeklyLayout.addView(this.weeklyPanel.getView());
        this.monthlyLayout.addView(this.monthlyPanel.getView());
        this.yearlyLayout.addView(this.yearlyPanel.getView());

        return this.rootView;
    }

    @Override
    public boolean onKeyEvent(int keyCode) {
        // Returns true only when the key code equals the remind time of the shared data.
        return (this.repeatData.getRemindTime() == keyCode);
    }

    /**
     * Sets whether menu item 0 is enabled.
     */
    public void setConfirmEnabled(boolean isSave) {
        this.repeatActivity.getHeadMenu().setItemEnabled(0, isSave);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returns true for every item, including ones not handled below.
        switch (item.getItemId()) {

            case android.R.id.home:
                this.repeatActivity.backAndRelease();
                break;

            case R.id.item_first:
                // When offline only a toast is shown, and the screen stays open.
                if (this.repeatActivity.getMainApp().getNetworkState().getState() == 0) {
                    this.repeatActivity.showToastRes(R.string.net_error_please_check);
                } else {
                    // The screen is left only when the save succeeded, so a validation toast keeps
                    // the user here to correct the choice.
                    if (saveRepeatSettings()) {
                        this.repeatActivity.switchToLastActivity();
                    }
                }
                break;

            default:
                break;
        }

        return true;
    }

    /**
     * Works out the repeat type and, for the week, month and year panels, their selected list,
     * then checks it. For example, the weekly panel with Monday and Friday selected gives type 2
     * and a list of two items. With nothing selected, a toast appears and false is returned.
     */
    private boolean saveRepeatSettings() {
        int type;
        int interval = 0;
        ConcurrentObjectList<Integer> list = null;
        boolean saved = false;
        switch (this.selectType) {
            case 0:
                // the type panel gives the type itself and needs no selected list
                type = this.dailyPanel.getCurrentType();
                // interval is set only here, which lets this case pass the check below without a
                // selected list.
                interval = 1;
                break;

            case 1: // 每一周
                type = 2;
                list = this.weeklyPanel.getSelectedDays();
                break;

            case 2: // 每一月
                type = 3;
                list = this.monthlyPanel.getSelectedDays();
                break;

            case 3: // 每一年
                type = 4;
                list = this.yearlyPanel.getSelectedDates();
                break;

            default:
                // Reached only while selectType is still -1. With interval 0 and no list, the
                // check below then always shows the toast.
                type = 0;
                break;
        }

        if (interval == 0 && (list == null || list.size() <= 0)) {
            this.repeatActivity.showToastRes(R.string.please_select_repeat_time);
        } else {
            // A positive result is used as a string resource for the toast, and any other value
            // counts as valid.
            int failReason = RepeatRemindData.validateRepeat(this.repeatData.getStartDate(),
                    this.repeatData.getEndDate(), type, list);
            if (failReason > 0) {
                this.repeatActivity.showToastRes(failReason);
            } else {
                // Written into the shared data before any message is sent; the list is null for
                // the type panel.
                repeatData.setRepeatType(type, list);
                // With a source id of -1 the change stays local, but the save still counts as
                // successful.
                if (repeatData.getSourceId() != -1) {
                    ChatCommand cmd = ChatCommand.newCmd6FromChat(repeatData);
                    this.repeatActivity.sendMessage(cmd);
                }
                saved = true;
            }
        }
        return saved;
    }


    public void createPage(int type) {
        Logger2.wtf("workCalendar~", "AttendanceAppealsView(setCurrentSelectType) : " + type + " , " + selectType);

        // Mapping -1 to 0 makes the type panel the one shown the first time.
        if (type == -1) {
            type = 0;
        }
        // Panels are re-initialised only when the type changes, so onShow passing the current
        // type leaves the panel state alone.
        if (selectType != type) {
            selectType = type;
            // If the type is outside 0 to 3, no container changes visibility, but selectType and
            // this default title are still applied.
            int resId = R.string.repeat_settings;
            switch (selectType) {
                case 0:
                    this.dailyLayout.setVisibility(View.VISIBLE);
                    this.weeklyLayout.setVisibility(View.GONE);
                    this.monthlyLayout.setVisibility(View.GONE);
                    this.yearlyLayout.setVisibility(View.GONE);
                    // initData runs before refresh, so the panel redraws from data reloaded out of
                    // the shared remind data.
                    this.dailyPanel.initData();
                    this.dailyPanel.refresh();
                    resId = R.string.repeat_settings;
                    break;
                case 1:
                    this.dailyLayout.setVisibility(View.GONE);
                    this.weeklyLayout.setVisibility(View.VISIBLE);
                    this.monthlyLayout.setVisibility(View.GONE);
                    this.yearlyLayout.setVisibility(View.GONE);
                    this.weeklyPanel.initData();
                    this.weeklyPanel.refresh();
                    resId = R.string.remind_looptype_per_week;
                    break;
                case 2:
                    this.dailyLayout.setVisibility(View.GONE);
                    this.weeklyLayout.setVisibility(View.GONE);
                    this.monthlyLayout.setVisibility(View.VISIBLE);
                    this.yearlyLayout.setVisibility(View.GONE);
                    this.monthlyPanel.initData();
                    this.monthlyPanel.refresh();
                    resId = R.string.remind_looptype_per_month;
                    break;
                case 3:
                    this.dailyLayout.setVisibility(View.GONE);
                    this.weeklyLayout.setVisibility(View.GONE);
                    this.monthlyLayout.setVisibility(View.GONE);
                    this.yearlyLayout.setVisibility(View.VISIBLE);
                    this.yearlyPanel.initData();
                    this.yearlyPanel.refresh();
                    resId = R.string.remind_looptype_per_year;
                    break;
            }
            this.repeatActivity.setTitle(resId);
        }
    }

    public int getSelectType() {
        return selectType;
    }

    @Override
    public void onShow() {
        // Because createPage skips an unchanged type, this only has an effect on the first
        // showing, when -1 becomes 0, or after selectType has been changed.
        createPage(selectType);
    }

    @Override
    public View getView() {
        return this.rootView;
    }
}
