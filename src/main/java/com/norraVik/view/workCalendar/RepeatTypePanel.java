/*
 * Drives the list of five repeat types: rows 0 and 1 are picked in place, while rows 2 to 4 ask
 * repeatView to open a detail page. currentType starts as the stored repeat type, and each change
 * swaps which check icon is visible and rebuilds the texts. refreshTexts takes the stored day list
 * from the repeat data, writes the hint for the current type plus a summary under the week, month
 * or year row, and enables confirm only when currentType differs from the stored type. The
 * constructor reads the data at once; setActivity must come before initView, and refresh sets the
 * icons once the views exist.
 */
package com.norraVik.view.workCalendar;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.workCalendar.WorkTaskSelectRepeatActivity;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.workcalendar.WorkTask;
import com.norraVik.viewData.RepeatRemindData;

/**
 * 工作日历_添加重复视图_重复类型视图
 */
class RepeatTypePanel implements View.OnClickListener
{
    // | --------------- Fields --------------- |
    private static int TYPE_COUNT = 5;                          // 列表项的总数
    // 基本元素
    private WorkTaskSelectRepeatActivity activity = null;       // 总的activity
    private WorkTaskSelectRepeatView repeatView = null;         // 重复总视图
    private View view = null;                                   // 总View
    private TextView hintText = null;                           // 提示文本说明
    private RelativeLayout[] typeLayouts = null;                // 选择的layout布局
    private ImageView[] typeIcons = null;                       // 选择的图标
    // 选项扩展文本
    private TextView[] typeTexts = null;                        // 每个类型代表的文本
    // 子项型对象
    private int currentType = 0;                                // 当前选择的类型
    private RepeatRemindData data = null;                       // 工作任务重复数据


    // | --------------- Constructor --------------- |

    public RepeatTypePanel(WorkTaskSelectRepeatView repeatView, RepeatRemindData data)
    {
        this.repeatView = repeatView;
        this.data = data;
        // Reads the stored type immediately, so data must be non-null when the panel is built.
        initData();
    }


    // | --------------- Override&Implement Method --------------- |
    @Override
    public void onClick(View v)
    {
        // 点击相应的布局, 跳转或者直接修改当前视图的状态
        if (v == typeLayouts[0])
        {
            // Index i in typeLayouts is repeat type i: 0 never, 1 every day, 2 week, 3 month, 4
            // year. Rows 0 and 1 are chosen in place. Rows 2 to 4 do not change currentType here
            // and only hand off to repeatView.createPage.
            selectType(0);
        }
        else if (v == typeLayouts[1])
        {
            selectType(1);
        }
        else if (v == typeLayouts[2])
        {
            // 跳转
            repeatView.createPage(1);
        }
        else if (v == typeLayouts[3])
        {
            // 跳转
            repeatView.createPage(2);
        }
        else if (v == typeLayouts[4])
        {
            // 跳转
            repeatView.createPage(3);
        }
    }


    // | --------------- Feature Method --------------- |

    /**
     * 根据选择状态刷新提示文本
     */
    private void refreshTexts()
    {
        String str = "";
        String weekStr = "";
        String monthStr = "";
        String yearStr = "";

        // The summaries describe the saved data, not unconfirmed picks made in the other panels.
        ConcurrentObjectList<Integer> days = data.getRepeatDays();
        // Only the branch for currentType fills a string; every other string stays empty.
        switch (currentType)
        {
            case 0:
                str = activity.getStringRes(R.string.this_work_will_no_repeat_ever);
                break;

            case 1:
                str = activity.getStringRes(R.string.task_will_repeat_every_day);
                break;

            case 2: {
                str = activity.getStringRes(R.string.task_will_repeat_every_week_for_select);
                if (days != null && days.size() > 0)
                {
                    // Entries before the last get a trailing full-width comma and the last gets
                    // none, so two stored days give "A，B".
                    int last = days.size() - 1;
                    for (int i = 0; i < last; ++i)
                    {
                        weekStr = weekStr + RepeatRemindData.describeWeekDay(activity, days.get(i)) + "，";
                    }
                    weekStr = weekStr + RepeatRemindData.describeWeekDay(activity, days.get(last));
                }

            }
            break;

            case 3: {
                str = activity.getStringRes(R.string.task_will_repeat_every_month_for_select);
                if (days != null && days.size() > 0)
                {
                    int last = days.size() - 1;
                    for (int i = 0; i < last; ++i)
                    {
                        // Stored month days are zero-based, so +1 shows them as calendar days.
                        monthStr = monthStr + ((days.get(i) + 1) + activity.getStringRes(R.string.day_of_other_call) + "，");
                    }
                    monthStr = monthStr + ((days.get(last) + 1) + activity.getStringRes(R.string.day_of_other_call));
                }

            }
            break;

            case 4: {
                str = activity.getStringRes(R.string.task_will_repeat_every_year_for_select);
                if (days != null && days.size() > 0)
                {
                    int last = days.size() - 1;
                    for (int i = 0; i < last; ++i)
                    {
                        // decodeMonthDay splits a stored value into a zero-based month at [0] and
                        // a zero-based day at [1]. A value decoding to [0, 4] is shown as 1, the
                        // month text, 5, the day text.
                        int[] daySystics = WorkTask.decodeMonthDay(days.get(i));
                        yearStr = yearStr + ((daySystics[0] + 1) + activity.getStringRes(R.string.month) + (daySystics[1] + 1) + activity.getStringRes(R.string.day) + "，");
                    }
                    int[] daySystics = WorkTask.decodeMonthDay(days.get(last));
                    yearStr = yearStr + (daySystics[0] + 1) + activity.getStringRes(R.string.month) + (daySystics[1] + 1) + activity.getStringRes(R.string.day);
                }
            }
            break;
        }

        // All three summaries are written on every call, so any text left from an earlier type is
        // cleared.
        hintText.setText(str);
        typeTexts[0].setText(weekStr);
        typeTexts[1].setText(monthStr);
        typeTexts[2].setText(yearStr);

        //判断当前的状态是否被修改
        repeatView.setConfirmEnabled(currentType != data.getRepeatType());
    }


    // | --------------- Public Function --------------- |

    public void setActivity(WorkTaskSelectRepeatActivity activity)
    {
        this.activity = activity;
    }

    /**
     * 设置Panel状态, 初始化控件
     */
    public void initView()
    {
        // 找到View元素
        view = View.inflate(activity, R.layout.act_work_task_select_repeat_type_view, null);

        // 初始化相关的对象数组
        typeLayouts = new RelativeLayout[TYPE_COUNT];
        typeIcons = new ImageView[TYPE_COUNT];
        // Only the week, month and year rows carry a summary text.
        typeTexts = new TextView[TYPE_COUNT - 2];  // 只有 3 个文本

        // 找到相应的元素至数组
        hintText = (TextView) view.findViewById(R.id.tv_select_repeat_hint);
        typeLayouts[0] = (RelativeLayout) view.findViewById(R.id.rl_select_repeat_never);
        typeIcons[0] = (ImageView) view.findViewById(R.id.iv_select_repeat_never);
        typeLayouts[1] = (RelativeLayout) view.findViewById(R.id.rl_select_repeat_every_day);
        typeIcons[1] = (ImageView) view.findViewById(R.id.iv_select_repeat_every_day);
        typeLayouts[2] = (RelativeLayout) view.findViewById(R.id.rl_select_repeat_every_week);
        typeIcons[2] = (ImageView) view.findViewById(R.id.iv_select_repeat_every_week);
        typeTexts[0] = (TextView) view.findViewById(R.id.tv_select_repeat_every_week);
        typeLayouts[3] = (RelativeLayout) view.findViewById(R.id.rl_select_repeat_every_month);
        typeIcons[3] = (ImageView) view.findViewById(R.id.iv_select_repeat_every_month);
        typeTexts[1] = (TextView) view.findViewById(R.id.tv_select_repeat_every_month);
        typeLayouts[4] = (RelativeLayout) view.findViewById(R.id.rl_select_repeat_every_year);
        typeIcons[4] = (ImageView) view.findViewById(R.id.iv_select_repeat_every_year);
        typeTexts[2] = (TextView) view.findViewById(R.id.tv_select_repeat_every_year);

        // 设置监听
        for (int i = 0; i < TYPE_COUNT; i++)
        {
            // Icons are not set here; refresh must run afterwards to show the icon for
            // currentType.
            typeLayouts[i].setOnClickListener(this);
        }
    }

    /**
     * 初始化当前重复类型等数据
     */
    public void initData()
    {
        // Re-reads the stored type, which discards any in-place choice that has not been
        // confirmed.
        currentType = data.getRepeatType();
        Logger2.wtf("workCalendar~", "WorkTaskSelectRepeatTypeView(initData) : " + currentType);
    }

    /**
     * 选择某个选项, 此项为单选框
     *
     * @param selected 要选择的项
     */
    private void selectType(int selected)
    {
        int lastSelected = currentType;
        // Clicking the row that is already selected does nothing, so the texts and confirm state
        // are not recomputed.
        if (selected != lastSelected)
        {
            currentType = selected;

            // 恢复原来的状态
            typeIcons[lastSelected].setVisibility(View.INVISIBLE);
            // 设置新状态
            typeIcons[selected].setVisibility(View.VISIBLE);

            // 刷新外部状态
            refreshTexts();
        }
    }

    /**
     * 刷新当前的界面的数据, 显示状态等
     */
    public void refresh()
    {
        // 刷新文本提示
        refreshTexts();

        // 刷新当前选择状态
        for (int i = 0; i < TYPE_COUNT; i++)
        {
            // Rebuilds every icon state from currentType, whatever their previous visibility.
            typeIcons[i].setVisibility(currentType == i ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * 获取当前选择的类型
     *
     * @return 当前选择的类型
     */
    public int getCurrentType()
    {
        return currentType;
    }

    public View getView()
    {
        return view;
    }

}
