/*
 * Adds a right-hand drawer of filter conditions to the search-toolbar screen. A caller passes an
 * expandable menu that is attached into the drawer, plus an optional time range picked with date
 * pickers. The drawer cannot be swiped open: openFilter opens it, and the confirm button closes it
 * and drops the menu and callback if the callback allows. The chosen range is kept in startTime
 * and endTime, with 0 meaning unset, and is read back with getTimeRange. Body views go into an
 * inner content layout rather than straight into the screen root.
 */
package com.norraVik.activity.base;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.misc.HashList;
import com.norraVik.misc.TimeUtil;
import com.norraVik.view.BaseView;
import com.norraVik.widget.DateTimePicker.DateTimePickerMenu;
import com.norraVik.widget.menu.expandmenu.ExpandMenuLayout;

import java.util.LinkedList;

/**
 * 右边过滤条件界面
 */
public abstract class BaseActivityWithRightFilter extends BaseActivityWithSearchToolbar {

    private LinearLayout filterContainer = null; // 存放推侧边栏里的内容。
    private ExpandMenuLayout filterMenu = null;   // 传进来的filterMenu

    private RelativeLayout contentLayout; // 整个界面的内容

    private RelativeLayout timeFilterLayout = null; // 起控制作用即可，控制它以及它底下时间选择模块的显示隐藏
    private TextView timeFilterTitle;

    private TextView startTimeView;
    private TextView endTimeView;
    /**
     * Both bounds are in the time units TimeUtil works with; 0 means not chosen and is shown as a
     * blank field.
     */
    private int startTime = 0; // 时间投放查询起始时间
    private int endTime = 0;

    private TextView resetView;
    private TextView confirmView;

    private DrawerLayout drawerLayout;

    /**
     * Makes the parent inflate the filter layout, which holds the drawer and every id looked up in
     * afterCreate.
     */
    @Override
    protected int getLayoutId(){ return R.layout.view_filter_search_toolbar; }
    @Override
    public void afterCreate(Bundle savedInstanceState) {
        // Must run first: the parent inflates contentView there, and every lookup below reads from
        // it.
        super.afterCreate(savedInstanceState);
        contentLayout = (RelativeLayout) contentView.findViewById(R.id.rlContent); // rlContent
        drawerLayout = (DrawerLayout) contentView.findViewById(R.id.dlView);
        filterContainer = (LinearLayout) contentView.findViewById(R.id.filterLL);
        resetView = (TextView) contentView.findViewById(R.id.resetTv);
        confirmView = (TextView) contentView.findViewById(R.id.confirmTv);
        timeFilterLayout = (RelativeLayout) contentView.findViewById(R.id.timeFilterRl);
        timeFilterTitle = (TextView) contentView.findViewById(R.id.timeFilterTitleTv);
        startTimeView = (TextView) contentView.findViewById(R.id.startTimeTv);
        endTimeView = (TextView) contentView.findViewById(R.id.endTimeTv);

        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED); // 禁用右滑打开右边主侧边栏
        initTimeFilterTitle();
    }

    private void initTimeFilterTitle() {
        // 时间投放标题  图标
        int height = getResources().getDimensionPixelSize(R.dimen.crm_menu_item_title_height);
        int width = getResources().getDimensionPixelSize(R.dimen.crm_menu_item_title_width);

        // A solid-colour bitmap sized from the menu title dimensions becomes a coloured marker to
        // the left of the time title, 10 px from the text.
        Bitmap bitMap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitMap.eraseColor(Color.parseColor("#4C8FDF"));
        BitmapDrawable drawable = new BitmapDrawable(bitMap);
        timeFilterTitle.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        timeFilterTitle.setCompoundDrawablePadding(10);

        resetTimeFilter();
    }

    /**
     * Clears both bounds and puts a single space in each date field.
     */
    private void resetTimeFilter() {
        this.startTime = 0;
        this.endTime = 0;
        this.startTimeView.setText(" ");
        this.endTimeView.setText(" ");
    }

    /**
     * Sets the range without checking that start is not after end. A bound of 0 blanks its field;
     * for example, (0, t) shows only the end date.
     */
    public void setTimeRange(int startTime, int endTime) {
        this.startTime = startTime;
        this.endTime = endTime;

        if(this.startTime != 0) {
            this.startTimeView.setText(this.formatTime(this.startTime));
        } else {
            this.startTimeView.setText(" ");
        }

        if(this.endTime != 0) {
            this.endTimeView.setText(this.formatTime(this.endTime));
        } else {
            this.endTimeView.setText(" ");
        }
    }

    private String formatTime(int time) {
        // Shows year-month-day; 0 yields an empty string.
        return time == 0 ? "" : TimeUtil.formatTime(time, "yyyy-MM-dd");
    }

    @Override
    protected void attachView(BaseView view) {
        super.attachView(view);
    }

    /**
     * Asked when confirm is tapped; returning false keeps the drawer open with its menu and
     * callback.
     */
    public interface FilterConfirmCallback {
        boolean canConfirm();
    }

    private FilterConfirmCallback filterCallback;

    /**
     * @return {startTime, endTime}
     */
    public int[] getTimeRange() {
        // Returns a new two-element array on each call, start first; 0 in a slot means that bound
        // is unset.
        int[] time = {startTime, endTime};
        return time;
    }
    @Override
    protected void initListeners(){
        super.initListeners();
        //重置按钮
        resetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null before any openFilter and after a successful confirm, in which case reset
                // only clears the dates.
                if(filterMenu != null) {
                    filterMenu.clearSelection();
                }
                resetTimeFilter();
            }
        });

        // 确定按钮
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback, confirm always succeeds.
                boolean canConfirm = true;
                if(filterCallback != null) {
                    canConfirm = filterCallback.canConfirm();
                }

                if(canConfirm) {
                    // Dropping the menu and callback and emptying the container means the next
                    // openFilter starts from an empty drawer.
                    filterMenu = null;
                    filterCallback = null;
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                    filterContainer.removeAllViews();
                }
            }
        });

        // 开始时间
        startTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is capped at the current time. The picked day is stored as that day's
                // start, so an end picked later on the same day passes the end picker's check.
                new DateTimePickerMenu(BaseActivityWithRightFilter.this)
                        .setMaxTime(TimeUtil.getElapsedSeconds(), getStringRes(R.string.can_not_over_current_time))
                        .setMode(2)
                        .setSelectedTime(TimeUtil.getElapsedSeconds())
                        .setCallback(new DateTimePickerMenu.DateSelectCallback() {
                            @Override
                            public boolean accept(int time) {
                                startTime = TimeUtil.getStartOfDay(time);
                                startTimeView.setText(formatTime(startTime));
                                return true;
                            }
                        }).show();
            }
        });

        //结束时间
        endTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DateTimePickerMenu(BaseActivityWithRightFilter.this)
                        .setMaxTime(TimeUtil.getElapsedSeconds(), getStringRes(R.string.can_not_over_current_time))
                        .setMode(2)
                        .setSelectedTime(TimeUtil.getElapsedSeconds())
                        .setCallback(new DateTimePickerMenu.DateSelectCallback() {
                            @Override
                            public boolean accept(int time) {
                                // Rejects an end earlier than the stored start and keeps the old
                                // end. The start picker makes no such check against an existing
                                // end.
                                if(startTime > time) {
                                    showToastRes(R.string.end_time_must_bigger_start_time);
                                    return false;
                                } else {
                                    endTime = time;
                                    endTimeView.setText(formatTime(endTime));
                                    return true;
                                }
                            }
                        }).show();
            }
        });
    }

    public void openFilter(@NonNull ExpandMenuLayout filterMenu, FilterConfirmCallback callback, boolean cancelable) {

        // The time section is shown only when cancelable is true; openFilterDefault passes false,
        // so its drawer has no time section.
        timeFilterLayout.setVisibility(cancelable ? View.VISIBLE : View.GONE);

        this.filterCallback = callback;
        this.filterMenu = filterMenu;

       // The menu attaches itself to the drawer container, which a successful confirm later
       // empties.
       filterMenu.attachTo(this.filterContainer);

        this.drawerLayout.openDrawer(Gravity.RIGHT);
    }

    public void openFilterDefault(ExpandMenuLayout filterMenu, FilterConfirmCallback callback) {
        this.openFilter(filterMenu, callback, false);
    }

    @Override
    protected void addBodyView(View view, ViewGroup.LayoutParams params){
        // Params are ignored: the body is added to the inner content layout with that layout's
        // default parameters.
        contentLayout.addView(view);
    }

    /**
     * Keeps exactly one value per key: a missing key gets a new list, and an existing list is
     * cleared first. For example, key 4 holding [1, 2] becomes [9] after adding 9.
     */
    public static void addItemToListMap(
            HashList<Integer, LinkedList<Integer>> groupMap, int key, int value){
        LinkedList<Integer> listOfValues = groupMap.get(key);
        if (listOfValues == null) {
            listOfValues = new LinkedList<>();
            groupMap.append(key, listOfValues);
        }
        else{
            listOfValues.clear();
        }

        listOfValues.add(value);
    }//end:public static void addItemToListMap
}
