/*
 * Shows twelve month grids for yearly repetition and keeps the selection as one list of zero-based
 * days per month. It converts between that layout and the encoded month-day values in the repeat
 * data. initData, run by the constructor, builds or clears the twelve lists and, when the stored
 * type is 4, decodes each stored value into its month's list. A click in any month grid clears
 * every month and keeps only the clicked day, so at most one date is selected; refreshHint then
 * rebuilds the hint and confirm state, and refresh redraws all rows. getSelectedDates encodes the
 * picks back in month order, and setActivity must precede initView because the adapter needs the
 * activity's inflater.
 */
package com.norraVik.view.workCalendar;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.workCalendar.WorkTaskSelectRepeatActivity;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.workcalendar.WorkTask;
import com.norraVik.viewData.RepeatRemindData;
import com.norraVik.widget.CommonMonthView;

/**
 * 工作日历_选择重复视图_每年视图
 */
class RepeatYearPanel
{
    // | --------------- Fields --------------- |
    private WorkTaskSelectRepeatActivity activity = null;               // 总的activity
    private WorkTaskSelectRepeatView repeatView = null;                 // 重复总视图
    private View view = null;                                           // 总View
    private TextView hintText = null;                                   // 提示文本说明
    private YearAdapter adapter = null;                                 // 列表适配器
    /**
     * Index i holds the zero-based days of month i. Each inner list goes directly to that month's
     * grid, so it is cleared in place rather than replaced.
     */
    private ConcurrentObjectList<ConcurrentObjectList<Integer>> months = null;  // 列表月份日期选择
    private RepeatRemindData data = null;                               // 工作任务重复数据

    // | --------------- Constructor --------------- |
    public RepeatYearPanel(WorkTaskSelectRepeatView repeatView, RepeatRemindData data)
    {
        this.repeatView = repeatView;
        this.data = data;
        initData();
    }

    // | --------------- Setter & Getter --------------- |
    public void setActivity(WorkTaskSelectRepeatActivity activity)
    {
        this.activity = activity;
        // Built here because the adapter's constructor needs the activity.
        adapter = new YearAdapter();
    }

    // | --------------- Public Function --------------- |
    /**
     * 设置Panel状态, 初始化控件
     */
    public void initView()
    {
        // 找到元素
        view = View.inflate(activity, R.layout.act_work_task_select_repeat_year_view, null);
        hintText = (TextView) view.findViewById(R.id.tv_select_repeat_hint);
        // 适配器加载
        ListView lvRepeatYear = (ListView) view.findViewById(R.id.lv_select_repeat_year);
        lvRepeatYear.setAdapter(adapter);
    }

    public void initData()
    {
        // The first call builds twelve empty lists. Later calls clear the existing lists, so grids
        // bound to them stay attached.
        if (months == null)
        {
            months = new ConcurrentObjectList<>();
            for (int i = 0;i < 12;++i)
            {
                ConcurrentObjectList<Integer> days = new ConcurrentObjectList<>();
                months.add(days);
            }
        }
        else
        {
            int size = months.size();
            // A size other than twelve is only logged; the clearing below still covers whatever
            // lists exist.
            if (12 != size)
            {
                Logger2.error("workCalendar~", "WorkTaskSelectRepeatYearView, data is evver");
            }
            for (int i = 0;i < size;++i)
            {
                months.get(i).clear();
            }
        }

        // 当前每年模式
        if (4 == data.getRepeatType())
        {
            // 先判断当前的重复模式是不是每年模式, 也就是是否存在初始化数据
            ConcurrentObjectList<Integer> existRemindDays = data.getRepeatDays();
            if (existRemindDays != null)
            {
                int size = existRemindDays.size();
                for (int i = 0; i < size; i++)
                {
                    int[] daySystics = WorkTask.decodeMonthDay(existRemindDays.get(i));
                    // Decoded months of 12 or more have no list, so they are skipped rather than
                    // indexed past the end.
                    if (daySystics[0] >= 12)
                    {
                        Logger2.wtf("workCalendar~", "WorkTaskSelectRepeatYearView, day of year data error");
                        continue;
                    }
                    // Each day lands in its month's list in stored order; a value decoding to [1,
                    // 28] adds 28 to the second month's list.
                    months.get(daySystics[0]).add(daySystics[1]);
                }
            }
        }
    }

    /**
     * 获取选择的月份和日期..
     *
     * @return 月份和日期的数据格式
     */
    public ConcurrentObjectList<Integer> getSelectedDates()
    {
        ConcurrentObjectList<Integer> dates = new ConcurrentObjectList<>();

        int size = months.size();
        for (int i = 0;i < size;++i)
        {
            ConcurrentObjectList<Integer> days = months.get(i);
            int daySize = days.size();
            for (int j = 0;j < daySize;++j)
            {
                // The output runs month by month, then in each month's list order.
                dates.add(WorkTask.encodeMonthDay(i, days.get(j)));
            }
        }

        return dates;
    }

    /**
     * 根据选择状态刷新提示文本
     */
    private void refreshHint()
    {
        int size = months.size();
        boolean hasDate = false;
        boolean isFirst = true;
        int dateCount = 0;
        // Starts with the every-year text; the dates that follow are joined by plain commas.
        String str = activity.getStringRes(R.string.task_will_every_year);
        for (int i = 0;i < size;i++) {
            ConcurrentObjectList<Integer> days = months.get(i);
            int daySize = days.size();
            if (daySize > 0) {
                dateCount += daySize;
                hasDate = true;

                for (int j = 0; j < daySize; ++j) {
                    if (!isFirst) {
                        str = str + ",";
                    }
                    isFirst = false;
                    int d = days.get(j);
                    // Month and day are zero-based, so both get +1: month 0, day 4 shows as 1, the
                    // month text, 5, the day text.
                    str = str + ((i + 1) + activity.getStringRes(R.string.month) + (d + 1) + activity.getStringRes(R.string.day));
                }
            }
        }

        if (!hasDate)
        {
            // When no date is picked, the prompt replaces the built text.
            str = activity.getStringRes(R.string.please_set_task_repeat_every_year);
        }
        else
        {
            str = str + activity.getStringRes(R.string.repeat_a_time);
        }

        this.hintText.setText(str);

        boolean change = false;

        //判断是否发生变化
        if (dateCount > 0)
        {
            change = true;
        }
        // Only a stored yearly type can match. Otherwise any non-empty selection is a change, and
        // an empty one never is.
        if (change && (4 == this.data.getRepeatType()))
        {
            ConcurrentObjectList<Integer> oldRepeat = data.getRepeatDays();
            int oldSize = 0;
            if (oldRepeat != null)
            {
                oldSize = oldRepeat.size();
            }
            int newSize = dateCount;
            // Different counts always mean a change.
            if (oldSize != newSize)
            {
                change = true;
            }
            else
            {
                // With equal counts, each pick is encoded and compared in order with the stored
                // values while matches are counted. When count reaches oldSize, every stored value
                // matched and confirm is disabled.
                int i = 0;
                int count = 0;
                for (;i < size;++i)
                {
                    ConcurrentObjectList<Integer> days = months.get(i);
                    int daySize = days.size();
                    if (daySize > 0) {
                        for (int j = 0; j < daySize; ++j)
                        {
                            int d = days.get(j);
                            int ds = WorkTask.encodeMonthDay(i,d);
                            if (ds != oldRepeat.get(count)) {
                                break;
                            }
                            count++;
                            str = str + ((i + 1) + activity.getStringRes(R.string.month) + (d + 1) + activity.getStringRes(R.string.day));
                        }
                    }
                }

                if (count == oldSize)
                {
                    change = false;
                }
            }
        }

        repeatView.setConfirmEnabled(change);
    }

    public void refresh()
    {
        refreshHint();

        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
    }

    public View getView()
    {
        return view;
    }


    // | --------------- Feature Method --------------- |
    /**
     * 获取每个月的天数
     *
     */
    private static int daysInMonth(int pos)
    {
        // pos is a zero-based month and the switch uses the one-based number; pos 3 is month 4 and
        // gives 30.
        switch (pos + 1) {
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            case 2:
                // February always gets 29 cells, whatever the year.
                return 29;
            default:
                return 31;
        }
    }

    // 年视图月份适配器
    private class YearAdapter extends BaseAdapter
    {
        // | --------------- Fields --------------- |
        private LayoutInflater inflater = null;

        // | --------------- Constructor --------------- |
        YearAdapter()
        {
            inflater = activity.getLayoutInflater();
        }

        // | --------------- Super Override Method --------------- |
        @Override
        public int getCount()
        {
            // One row for each month.
            return 12;
        }

        @Override
        public Object getItem(int index)
        {
            return null;
        }

        @Override
        public long getItemId(int index)
        {
            return index;
        }

        @Override
        @SuppressLint("InflateParams")
        public View getView(int index, View view, ViewGroup parent)
        {
            YearItemHolder holder = null;
            if (view == null)
            {
                view = inflater.inflate(R.layout.select_repeat_year_item, null);
                holder = new YearItemHolder(view);
                view.setTag(holder);
            }
            else
            {
                holder = (YearItemHolder) view.getTag();
            }
            holder.bind(index);
            return view;
        }

        /**
         * 描述当前项的视图
         */
        private class YearItemHolder
        {
            /**
             * The holder's current month, reset in bind because rows are reused for different
             * months; the click listener reads it.
             */
            private int month = 0;

            private TextView titleText = null;
            private CommonMonthView monthView = null;

            YearItemHolder(View view)
            {
                titleText = (TextView) view.findViewById(R.id.tv_month_title);
                monthView = (CommonMonthView) view.findViewById(R.id.mv_select_repeat_month);
                monthView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3)
                    {
                        // 日期选择
                        // 选择月份
                        int size = months.size();
                        //点击月份
                        for (int i = 0;i < size;++i)
                        {
                            // Clearing every month first makes the whole year single-choice.
                            months.get(i).clear();
                        }
                        months.get(month).addIfAbsent(pos);

                        // refresh calls refreshHint again and then notifyDataSetChanged, which
                        // rebinds all rows so the other months' grids show their cleared state.
                        refreshHint();
                        // 外层刷新
                        refresh();
                    }
                });
            }

            void bind(int pos)
            {
                month = pos;
                // n_month is a format string that receives the one-based month.
                titleText.setText(String.format(activity.getStringRes(R.string.n_month),
                        pos + 1));
                // Hands that month's live list to the grid along with its day count, so clicks and
                // redraws read the same data.
                monthView.setDays(daysInMonth(pos), months.get(pos));
                monthView.refresh();
            }
        }
    }
}
