/*
 * Lets the user tick any set of the seven weekday rows for weekly repetition and reports whether
 * the ticks differ from the stored week data. initData runs in the constructor. It copies the
 * stored days when the stored type is 2 and otherwise preselects indices 0 to 4. setActivity
 * creates the list adapter, which needs the activity's inflater, and initView binds it. A row
 * click removes a ticked day or passes an unticked one to toggleDay; refreshHint then rebuilds the
 * hint and confirm state, and the adapter redraws every row from selectedDays.
 */
package com.norraVik.view.workCalendar;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.workCalendar.WorkTaskSelectRepeatActivity;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.viewData.RepeatRemindData;

/**
 * 工作日历_选择重复视图_每周视图
 */
class RepeatWeekPanel
{
    // | --------------- Fields --------------- |
    private WorkTaskSelectRepeatActivity activity = null;       // 总的activity
    private WorkTaskSelectRepeatView repeatView = null;         // 重复总视图
    private View view = null;                                   // 总View
    private TextView hintText = null;                           // 提示文本说明
    private WeekAdapter2 adapter = null;                        // 列表适配器
    /**
     * Holds weekday indices 0 to 6 matching the list rows. It is created once and only cleared by
     * later initData calls.
     */
    private ConcurrentObjectList<Integer> selectedDays = null;  // 选择的重复天
    private RepeatRemindData data = null;                       // 工作任务重复数据

    // | --------------- Constructor --------------- |
    public RepeatWeekPanel(WorkTaskSelectRepeatView repeatView, RepeatRemindData data)
    {
        this.repeatView = repeatView;
        this.data = data;
        initData();
    }

    // | --------------- Setter & Getter --------------- |
    public void setActivity(WorkTaskSelectRepeatActivity activity)
    {
        this.activity = activity;
        // The adapter is built here because its constructor reads the activity's inflater, so
        // initView must come after this call.
        adapter = new WeekAdapter2();
    }

    // | --------------- Public Function --------------- |
    /**
     * 设置Panel状态, 初始化控件
     */
    public void initView()
    {
        // 找到View元素
        view = View.inflate(activity, R.layout.act_work_task_select_repeat_week_view, null);

        // 找到相应的元素至数组
        hintText = (TextView) view.findViewById(R.id.tv_select_repeat_hint);
        ListView lvRepeatType = (ListView) view.findViewById(R.id.lv_select_week_type);
        lvRepeatType.setAdapter(adapter);

        // 设置监听
        lvRepeatType.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3)
            {
                // A ticked day is removed by value: the boxed Integer is passed so the day value,
                // not a list position, is matched.
                if (selectedDays.contains(pos))
                {
                    selectedDays.remove(Integer.valueOf(pos));
                }
                else
                {
                    toggleDay(pos);
                }
                refreshHint();
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void toggleDay(int pos)
    {
        //查找pos在列表中的插入位置
        int size = selectedDays.size();
        int i = 0;
        for (; i < size; i++)
        {
            if (pos < selectedDays.get(i))
            {
                selectedDays.replaceAt(i, pos);
                return;
            }
        }

        // After a full loop i equals size; the early return above handles the other case.
        if (i == size)
        {
            selectedDays.add(pos);
        }
    }

    /**
     * 根据选择状态刷新提示文本
     */
    private void refreshHint()
    {
        int size = selectedDays.size();
        String str = "";
        if (size > 0)
        {
            // 事件
            str = str + activity.getStringRes(R.string.task_will_every_week);

            int i = 0;
            // Every day but the last gets a full-width comma, and the last gets the repeat suffix.
            int last = size - 1;
            for (; i < last; ++i)
            {
                str = str + RepeatRemindData.describeWeekDay(activity, selectedDays.get(i)) + "，";
            }

            // 重复一次
            str = str + RepeatRemindData.describeWeekDay(activity, selectedDays.get(last)) +
                    activity.getStringRes(R.string.remind_repeat);
        }
        else
        {
            str = activity.getStringRes(R.string.please_set_task_repeat_every_week);
        }
        hintText.setText(str);

        // An empty selection never enables confirm.
        boolean change = false;
        int newSize = selectedDays.size();
        if (newSize > 0)
        {
            change = true;
        }
        //判断是否发生了变化
        if (change)
        {
            // Type 2 is weekly; for any other stored type, a non-empty selection counts as a
            // change.
            if (2 == data.getRepeatType())
            {
                ConcurrentObjectList<Integer> oldRepeat = data.getRepeatDays();
                int oldSize = 0;
                if (oldRepeat != null)
                {
                    oldSize = oldRepeat.size();
                }
                if (oldSize != newSize)
                {
                    change = true;
                }
                else
                {
                    // With equal sizes, both lists are walked in order and the loop breaks at the
                    // first differing position. Reaching the end means the selection matches the
                    // stored days, so confirm is disabled.
                    int i = 0;
                    for (; i < oldSize; ++i)
                    {
                        if (selectedDays.get(i) != oldRepeat.get(i))
                        {
                            change = true;
                            break;
                        }
                    }
                    if (i == oldSize)
                    {
                        change = false;
                    }
                }
            }
        }

        repeatView.setConfirmEnabled(change);
    }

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

        // 当前每周模式
        if (2 == data.getRepeatType())
        {
            // 先判断当前的重复模式是不是每周模式, 也就是是否存在初始化数据
            ConcurrentObjectList<Integer> days = data.getRepeatDays();
            if (days != null)
            {
                int size = days.size();
                for (int i = 0; i < size; i++)
                {
                    selectedDays.add(days.get(i));
                }
            }
        }
        else
        {
            // 当前未激活或者为其他重复模式, 选择1-5天
            for (int i = 0; i < 5; i++)
            {
                selectedDays.add(i);
            }
        }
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

    public void refresh()
    {
        refreshHint();

        // adapter is null until setActivity runs.
        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
    }

    public View getView()
    {
        return view;
    }

    // 自适应Adapter
    private class WeekAdapter2 extends BaseAdapter
    {
        // | --------------- Fields --------------- |
        private LayoutInflater inflater = null;

        // | --------------- Constructor --------------- |
        WeekAdapter2()
        {
            inflater = activity.getLayoutInflater();
        }

        // | --------------- Super Override Method --------------- |
        @Override
        public int getCount()
        {
            // One row for each weekday index, 0 to 6.
            return 7;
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
            WeekItemHolder holder = null;
            // Rows are inflated once and then reused through the holder stored in the view's tag.
            if (view == null)
            {
                view = inflater.inflate(R.layout.select_repeat_week_item, null);
                holder = new WeekItemHolder(view);
                view.setTag(holder);
            }
            else
            {
                holder = (WeekItemHolder) view.getTag();
            }
            holder.bind(index);
            return view;
        }

        /**
         * 描述当前项的视图
         */
        private class WeekItemHolder
        {
            private ImageView iconView = null;
            private TextView textView = null;

            WeekItemHolder(View view)
            {
                iconView = (ImageView) view.findViewById(R.id.iv_select_repeat);
                textView = (TextView) view.findViewById(R.id.tv_select_repeat);
            }

            void bind(int pos)
            {
                // The row label is the week string followed by describeWeekDay for that index.
                textView.setText(String.format("%s%s", activity.getStringRes(R.string.week), RepeatRemindData.describeWeekDay(activity, pos)));
                // The icon is visible only for ticked days; a null list shows every icon as
                // hidden.
                iconView.setVisibility(null != selectedDays && selectedDays.contains(pos) ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }
}
