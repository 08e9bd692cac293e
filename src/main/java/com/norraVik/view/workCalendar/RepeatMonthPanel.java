/*
 * Shows a 31-cell day grid for monthly repetition, lets the user pick a single day, and reports
 * whether that pick differs from the stored repeat data. The owner must call setActivity and then
 * initView. initView finds the grid before calling initData, which copies the stored days into
 * selectedDays only when the stored repeat type is 3, then hands that list to the grid. Each grid
 * click rewrites selectedDays, recomputes whether confirm should be enabled on repeatView, and
 * rebuilds the hint text. getSelectedDays returns the same list the panel edits.
 */
package com.norraVik.view.workCalendar;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.workCalendar.WorkTaskSelectRepeatActivity;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.viewData.RepeatRemindData;
import com.norraVik.widget.CommonMonthView;

/**
 * 工作日历_选择重复视图_每月视图
 */
class RepeatMonthPanel
{
    // | --------------- Fields --------------- |
    private WorkTaskSelectRepeatActivity activity = null;               // 总的activity
    private WorkTaskSelectRepeatView repeatView = null;                 // 重复总视图
    private View view = null;                                           // 总View
    private TextView hintText = null;                                   // 提示文本说明
    private CommonMonthView monthView = null;                           // 月份视图
    /**
     * Holds zero-based day indices, so index 0 is shown as day 1. It is created on the first
     * initData and only cleared afterwards, so the grid keeps holding the same list.
     */
    private ConcurrentObjectList<Integer> selectedDays = null;          // 选择的重复天
    private RepeatRemindData data = null;                               // 工作任务重复数据

    // | --------------- Constructor --------------- |
    public RepeatMonthPanel(WorkTaskSelectRepeatView repeatView, RepeatRemindData data)
    {
        this.repeatView = repeatView;
        this.data = data;
    }

    // | --------------- Setter & Getter --------------- |
    public void setActivity(WorkTaskSelectRepeatActivity activity)
    {
        this.activity = activity;
    }

    // | --------------- Public Function --------------- |
    /**
     * 设置Panel状态, 初始化控件
     */
    public void initView()
    {
        // activity must already be set through setActivity, since it is the inflation context and
        // supplies the hint strings.
        view = View.inflate(activity, R.layout.act_work_task_select_repeat_month_view, null);
        hintText = (TextView) view.findViewById(R.id.tv_select_repeat_hint);
        monthView = (CommonMonthView) view.findViewById(R.id.mv_select_repeat_month);
        // initData calls monthView.setDays, so it has to run after monthView is found; calling
        // initData before initView would reach a null monthView.
        initData();
        refreshHint();

        //设置监听
        monthView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3)
            {
                boolean change = false;

                // 添加重复天数
                selectedDays.clear();
                selectedDays.addIfAbsent(pos);

                //判断当前的状态是否被修改
                if (3 == data.getRepeatType())
                {
                    ConcurrentObjectList<Integer> oldRepeatDays = data.getRepeatDays();
                    int oldSize = 0;
                    if (oldRepeatDays != null)
                    {
                        oldSize = oldRepeatDays.size();
                    }
                    int newSize = selectedDays.size();
                    if (oldSize != newSize)
                    {
                        change = true;
                    }
                    else
                    {
                        // When the sizes match, days are compared position by position with
                        // equals. For example, stored [4] and a click on cell 4 show no
                        // difference, so confirm stays disabled.
                        for (int i = 0;i < oldSize;++i)
                        {
                            if (!selectedDays.get(i).equals(oldRepeatDays.get(i)))
                            {
                                change = true;
                                break;
                            }
                        }
                    }
                }
                else
                {
                    change = true;
                }

                repeatView.setConfirmEnabled(change);
                refreshHint();

                // 仅重绘数据
                monthView.refresh();
            }
        });
    }

    /**
     * 根据选择状态刷新提示文本
     */
    private void refreshHint()
    {
        // This is the index of the last selected day, or -1 when nothing is selected, which picks
        // the prompt branch below.
        int size = selectedDays.size() - 1;
        String str = "";
        if (size >= 0)
        {
            // 事件
            str = str + activity.getStringRes(R.string.task_will_every_month);
            for (int i = 0; i < size; i++)
            {
                // Every day but the last is followed by a full-width comma, and the last gets the
                // repeat suffix instead. For example, [0] yields the every-month text, then 1, the
                // day text and the repeat text.
                str = str + (selectedDays.get(i) + 1) + activity.getStringRes(R.string.day_of_other_call) + "，";
            }

            // 重复一次
            str = str + (selectedDays.get(size) + 1) + activity.getStringRes(R.string.day_of_other_call) +
                    activity.getStringRes(R.string.repeat_a_time);
        }
        else
        {
            str = activity.getStringRes(R.string.please_set_task_repeat_every_month);
        }
        hintText.setText(str);
    }

    /**
     * 初始化数据
     */
    public void initData()
    {
        // 初始化选择日期数组
        if (null == selectedDays)
        {
            selectedDays = new ConcurrentObjectList<>();
        }
        else
        {
            selectedDays.clear();
        }

        if (3 == data.getRepeatType())
        {
            // 先判断当前的重复模式是不是每月模式, 也就是是否存在初始化数据
            ConcurrentObjectList<Integer> existRemindDays = data.getRepeatDays();
            if (existRemindDays != null)
            {
                int size = existRemindDays.size();
                for (int i = 0; i < size; i++)
                {
                    selectedDays.add(existRemindDays.get(i));
                }
            }
        }

        // The grid always has 31 cells whatever the month. It receives the live selectedDays list,
        // so later clicks show without another setDays call.
        monthView.setDays(31, selectedDays);
    }

    /**
     * 获取选择的天数
     *
     * @return 天数数组
     */
    public ConcurrentObjectList<Integer> getSelectedDays()
    {
        return selectedDays;
    }

    /**
     * 刷新当前的界面的数据, 显示状态等
     */
    public void refresh()
    {
        refreshHint();

        monthView.refresh();
    }

    public View getView()
    {
        return view;
    }
}
