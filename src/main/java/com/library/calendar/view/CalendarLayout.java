/*
 * Stacks a month pager, a week pager and a list container, and switches between an expanded month
 * grid and a collapsed single-week strip through vertical drags. It holds one selected date and
 * serves it to both pagers as their MonthDayProvider, together with neighbour dates derived from
 * it. It also serves the accept and error hint lists as their HintDateProvider. Date taps and page
 * swipes on either pager update the selected date, refresh both pagers and report to the outer
 * DateClickListener. Touches pass through dispatchTouchEvent, onInterceptTouchEvent and
 * onTouchEvent, whose moves feed a GestureDetector. On release, settleDrag animates the list
 * container, and toggleState swaps which pager is visible.
 */
package com.library.calendar.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ralrazo.resource.ResourceIds;
import com.library.calendar.animation.ExpandAnimation;
import com.library.calendar.listener.DateClickListener;
import com.library.calendar.listener.ExpandListener;
import com.library.calendar.listener.HintDateProvider;
import com.library.calendar.listener.MonthDayProvider;
import com.library.calendar.listener.ScrollGestureListener;
import com.library.calendar.listener.ScrollListener;
import com.library.calendar.util.DateUtils;
import com.library.calendar.util.HolidayManager;
import com.library.calendar.pager.MonthViewPager;
import com.library.calendar.pager.WeekViewPager;
import com.library.calendar.state.CalendarState;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/**
 * 日历的布局view
 *
 */

public class CalendarLayout extends FrameLayout
        implements HintDateProvider, MonthDayProvider, ScrollListener {
    /**
     * 选择的日期的年，月，日
     */
    private int selectedYear, selectedMonth, selectedDay;
    /**
     * 月日历view，在ViewPager里面
     */
    private MonthViewPager monthPager;
    /**
     * 周日历view，在ViewPager里面
     */
    private WeekViewPager weekPager;
    /**
     * 月view的container
     */
    private RelativeLayout monthContainer;
    /**
     * 列表的container
     */
    private RelativeLayout listContainer;
    /**
     * 日历的状态
     */
    private CalendarState state;

    /**
     * Pixel sizes come from dimension resources: the height of one week row, the least vertical
     * travel that counts as a drag, and the cap on movement per scroll step. defaultView holds the
     * default_view attribute: 0 starts expanded and 1 starts collapsed.
     */
    private int weekHeight, minDistance, autoScrollDistance, defaultView;
    private ListView calendarList;
    /**
     * date click callback
     */
    private DateClickListener dateClickListener;
    /**
     * Raw screen x and y of the last ACTION_DOWN. Drag direction and distance in
     * onInterceptTouchEvent are measured from here, and resetTouch sets both back to zero.
     */
    private float touchDownPosition[] = new float[2];
    /**
     * 手势侦测器
     */
    private GestureDetector gestureDetector;
    /**
     * Set by the first ACTION_MOVE handled in onTouchEvent. While it is true,
     * onInterceptTouchEvent claims every event, until UP or CANCEL calls resetTouch.
     */
    private boolean touchHandled = false;
    /**
     * the callback for calendar mode changing
     */
    private ExpandListener modeChangedListener;

    /**
     * Created in initDate and never replaced, so the same list instances are handed to the pagers
     * by the getters; setHintDates refills them in place.
     */
    private List<Integer> acceptHintDates;
    private List<Integer> errorHintDates;

    /**
     * Tapping the date that is already selected does nothing. For a new date, the week pager's
     * listener is removed while both pagers refresh, so any onDateRangeSet the week pager raises
     * during that refresh reaches no one; it is put back after the outer listener has been told.
     */
    private DateClickListener monthDateClickListener = new DateClickListener() {
        @Override
        public void onDateClicked(int year, int month, int day) {
            if (selectedYear != year || selectedMonth != month ||
                    selectedDay != day) {
                weekPager.setOnCalendarClickListener(null);
                setSelectedDate(year, month, day);
                monthPager.refresh();
                weekPager.refresh();
                if (dateClickListener != null) {
                    dateClickListener.onDateClicked(selectedYear, selectedMonth, selectedDay);
                }
                weekPager.setOnCalendarClickListener(weekDateClickListener);
            }
        }
    };

    /**
     * Mirror of the month listener with the roles swapped. The month pager's listener is removed
     * while the week pager, then the month pager, refresh.
     */
    private DateClickListener weekDateClickListener = new DateClickListener() {
        @Override
        public void onDateClicked(int year, int month, int day) {
            if (selectedYear != year || selectedMonth != month ||
                    selectedDay != day) {
                monthPager.setOnCalendarClickListener(null);
                setSelectedDate(year, month, day);
                weekPager.refresh();
                monthPager.refresh();
                if (dateClickListener != null) {
                    dateClickListener.onDateClicked(selectedYear, selectedMonth, selectedDay);
                }
                monthPager.setOnCalendarClickListener(monthDateClickListener);
            }
        }
    };

    public CalendarLayout(Context context) {
        this(context, null);
    }

    public CalendarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attributes are read first because readAttributes also sets the starting state and the pixel
     * sizes. Child views are looked up later in onFinishInflate, since they do not exist yet at
     * this point.
     */
    public CalendarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context.obtainStyledAttributes(attrs, ResourceIds.Styleable.CalendarLayout));
        initDate();
        initGestureDetector();
    }

    private void readAttributes(TypedArray typedArray) {
        // The value has to be read before recycle, because a recycled TypedArray must not be used
        // again.
        defaultView = typedArray.getInt(ResourceIds.Styleable.CalendarLayout_default_view, 0);
        typedArray.recycle();
        state = CalendarState.EXPAND;
        weekHeight = getResources().getDimensionPixelSize(ResourceIds.Dimen.week_calendar_height);
        minDistance = getResources().getDimensionPixelSize(ResourceIds.Dimen.calendar_min_distance);
        autoScrollDistance = getResources().getDimensionPixelSize(ResourceIds.Dimen.auto_scroll_distance);
    }


    private void initGestureDetector() {
        gestureDetector = new GestureDetector(getContext(), new ScrollGestureListener(this));
    }

    private void initDate() {
        // Starts on today's date. Calendar.MONTH is zero-based, so selectedMonth and the ranges
        // handed to the pagers use 0 for the first month.
        Calendar calendar = Calendar.getInstance();
        setSelectedDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        acceptHintDates = new LinkedList<>();
        errorHintDates = new LinkedList<>();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The casts need each id to exist with exactly these view types. A missing pager id leaves
        // null, which fails at the setDataSources calls below.
        monthPager = (MonthViewPager) findViewById(ResourceIds.Id.mcvCalendar);
        weekPager = (WeekViewPager) findViewById(ResourceIds.Id.wcvCalendar);
        monthContainer = (RelativeLayout) findViewById(ResourceIds.Id.rlMonthCalendar);
        listContainer = (RelativeLayout) findViewById(ResourceIds.Id.rlCalendarList);
        calendarList = (ListView) findViewById(ResourceIds.Id.lvCalendarList);
        //init the calendar's data sources
        monthPager.setDataSources(this, this, null);
        weekPager.setDataSources(this, this, null);

        // Must run after the pagers are found, because it registers listeners on them.
        initListeners();
    }

    @Override
    public int[] getMonthDays(int calendarId, int pageId) {
        int[] daysAndOffset;
        switch (calendarId) {
            case 0:
                daysAndOffset = getMonthRange(pageId);
                break;
            case 1:
                daysAndOffset = getWeekRange(pageId);
                break;
            default:
                daysAndOffset = null;
        }
        return daysAndOffset;
    }

    @Override
    public List<Integer> getAcceptHintDateList() {
        return acceptHintDates;
    }

    @Override
    public List<Integer> getErrorHintDateList() {
        return errorHintDates;
    }

    /**
     * Position 0 gives DateUtils.previousDay of the selected date and position 2 gives
     * DateUtils.nextDay. Any other position, the centre page 1 included, gets a fresh
     * {selectedYear, selectedMonth, selectedDay} array.
     */
    private int[] getMonthRange(int position) {
        int[] ymd;
        switch (position) {
            case 0:
                ymd = DateUtils.previousDay(selectedYear, selectedMonth, selectedDay);
                break;
            case 2:
                ymd = DateUtils.nextDay(selectedYear, selectedMonth, selectedDay);
                break;
            default:
                ymd = new int[]{selectedYear, selectedMonth, selectedDay};
        }
        return ymd;
    }

    /**
     * 获取当前页的时间
     * @param position   position
     * @return result
     */
    private int[] getWeekRange(int position) {
        // As in getMonthRange, the centre case builds a new array on every call, so a caller
        // holding it is not affected by later selection changes.
        int[] ymd;
        switch (position) {
            case 0:
                // the previous week
                ymd = DateUtils.previousWeekDate(selectedYear, selectedMonth, selectedDay);
                break;
            case 2:
                // the next week
                ymd = DateUtils.nextWeekDate(selectedYear, selectedMonth, selectedDay);
                break;
            default:
                ymd = new int[]{selectedYear, selectedMonth, selectedDay};
        }
        return ymd;
    }

    private void initListeners() {
        // Each pager gets its matching listener field. Those listeners detach and re-attach the
        // other pager's listener around each refresh.
        monthPager.setOnCalendarClickListener(monthDateClickListener);
        weekPager.setOnCalendarClickListener(weekDateClickListener);
        monthPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            /**
             * 当前页的状态
             */
            int state = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Runs when a swipe settles on a page. Inside this listener, state is the
                // anonymous class's own int and hides the layout's CalendarState: 0 means nothing
                // pending, 1 means the page's date was rejected, and 2 means the selected date
                // moved.
                MonthView monthView = monthPager.getCurrentMonthView();
                int year = monthView.getSelectYear();
                int month = monthView.getSelectMonth();
                int day = monthView.getSelectDay();
                if (selectedYear != year || selectedMonth != month ||
                        selectedDay != day) {
                    // A date for which DateUtils.isEpochStart holds is moved forward one day
                    // before it is validated.
                    if (DateUtils.isEpochStart(year, month, day)) {
                        //move on to the next day
                        day++;
                    }
                    // A rejected date leaves the selection untouched. The pager is sent back to
                    // page 1 once scrolling goes idle.
                    if (!DateUtils.isValidDate(year, month, day)) {
                        state = 1;
                    } else {
                        state = 2;
                        setSelectedDate(year, month, day);
                        // Only the week pager is refreshed right away. The month pager rebuilds
                        // its neighbours in onPageScrollStateChanged, after the swipe has
                        // finished.
                        weekPager.refresh();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // The pending outcome is acted on only at SCROLL_STATE_IDLE, so the snap-back
                    // or refresh never runs while the page is still moving.
                    if (this.state == 1) {
                        //the date is not valid,
                        //so we must stay on the 2nd page
                        monthPager.setCurrentItem(1, true);
                    } else if (this.state == 2) {
                        //the selected date has been changed
                        //so let's update the its neighbours
                        monthPager.refresh();
                        //also let's tell the date has been changed
                        if (dateClickListener != null) {
                            dateClickListener.onDateClicked(selectedYear, selectedMonth, selectedDay);
                        }
                    }
                    // Cleared after every idle, so the onPageSelected caused by the snap-back, or
                    // by a later swipe, starts from nothing pending.
                    this.state = 0;
                }
            }
        });
        weekPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Pending outcome for the week pager, with the same 0, 1 and 2 meanings as the month
            // pager's flag.
            int state = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                WeekView weekView = weekPager.getCurrentWeekView();
                int year = weekView.getSelectYear();
                int month = weekView.getSelectMonth();
                int day = weekView.getSelectDay();
                //完成当前时间和选择时间的比较
                if (selectedYear != year || selectedMonth != month ||
                        selectedDay != day) {
                    // The fallback date is written with the zero-based month used everywhere in
                    // this class.
                    if (DateUtils.isEpochAdjacent(year, month, day)) {
                        //fall back to 1970/1/2
                        year = 1970;
                        month = 0;
                        day = 2;
                    }
                    if (!DateUtils.isValidDate(year, month, day)) {
                        //the date is not valid,
                        //we only change the pager state
                        state = 1;
                    } else {
                        //now the date has really been changed by the user
                        state = 2;
                        // The month pager is refreshed at once; the week pager waits for idle to
                        // rebuild its own neighbours.
                        setSelectedDate(year, month, day);
                        //and we need also to notify the monthPager of this change
                        monthPager.refresh();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int pageState) {
                if (pageState == ViewPager.SCROLL_STATE_IDLE) {
                    if (state == 1) {
                        //the date is not valid,
                        //so we must stay on the 2nd page
                        weekPager.setCurrentItem(1, true);
                    } else if (state == 2) {
                        //the selected date has been changed
                        //so let's update the its neighbours
                        weekPager.refresh();
                        //also let's tell the date has been changed
                        if (dateClickListener != null) {
                            dateClickListener.onDateClicked(selectedYear, selectedMonth, selectedDay);
                        }
                    }
                    // Reset after every idle transition so that a single outcome is handled only
                    // once.
                    state = 0;
                }
            }
        });
        // With any value other than 0 or 1, the state stays EXPAND from readAttributes and pager
        // visibility is left as inflated.
        if (defaultView == 0) {
            weekPager.setVisibility(INVISIBLE);
            state = CalendarState.EXPAND;
        } else if (defaultView == 1) {
            weekPager.setVisibility(VISIBLE);
            state = CalendarState.CLOSE;
            Calendar calendar = Calendar.getInstance();
            // Today's week is used here; it matches the selected date, which initDate set to
            // today.
            int index = HolidayManager.getWeekIndex(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            // The month container moves up so the current week's row sits at the top. For example,
            // a week index of 2 with weekHeight 100 gives y = -200.
            monthContainer.setY(-index * weekHeight);
            // The list container moves up by five week rows from its laid-out position.
            listContainer.setY(listContainer.getY() - weekHeight * 5);
        }
    }

    /**
     * Only stores the three fields. Callers refresh the pagers and notify listeners themselves.
     */
    private void setSelectedDate(int year, int month, int day) {
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //we need the height of this container
        int height = MeasureSpec.getSize(heightMeasureSpec);

        //change the height of the list view container
        setViewHeight(listContainer, height - weekHeight);
        //change the height of this container
        setViewHeight(this, height);
        // Heights are changed before super.onMeasure so the children measure against them in this
        // same pass. The list container is one week row shorter than the layout: a 1200 px layout
        // with weekHeight 100 gives an 1100 px list, which at y = weekHeight reaches the bottom
        // exactly.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 设置一个view的高
     *
     * @param view   target view
     * @param height new height
     */
    private void setViewHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Layout params are set only when the height differs, since setLayoutParams requests a new
        // layout and doing it on every measure would schedule one pass after another.
        if (params.height != height) {
            params.height = height;
            view.setLayoutParams(params);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The DOWN position is recorded before any child sees the touch, so onInterceptTouchEvent
        // can measure the drag even when a child takes the event. The GestureDetector is also
        // given the DOWN as a starting point. Every event then goes through the normal dispatch.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDownPosition[0] = ev.getRawX();
                touchDownPosition[1] = ev.getRawY();
                gestureDetector.onTouchEvent(ev);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (touchHandled) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float curX = ev.getRawX();
                float curY = ev.getRawY();
                // A move counts as a vertical drag only when dy exceeds minDistance and is more
                // than twice dx. For example, with minDistance 20, dx = 10 and dy = 30 qualify,
                // while dx = 20 and dy = 30 do not.
                float dx = Math.abs(curX - touchDownPosition[0]);
                float dy = Math.abs(curY - touchDownPosition[1]);
                if (dy > minDistance && dy > 2 * dx) {
                    if (curY > touchDownPosition[1]) {
                        //let's scroll down
                        //it means that we want it also can scroll the month view
                        //so when the state is in close and the list is in top
                        //we just intercept the event
                        return state == CalendarState.CLOSE && isListAtTop();
                    } else {
                        //let's scroll up
                        //only need return true when the month view is in expand state
                        return state == CalendarState.EXPAND;
                    }
                }
                break;
        }
        // Short or mostly sideways moves are left to the default handling, so the pagers can still
        // swipe horizontally.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // After the first MOVE, touchHandled makes onInterceptTouchEvent claim the rest of the
        // gesture.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                //change state here
                handleTouch(ev);
                touchHandled = true;
                break;
            case MotionEvent.ACTION_DOWN:
                touchDownPosition[0] = ev.getRawX();
                touchDownPosition[1] = ev.getRawY();
                // On a DOWN that reaches this layout, the containers snap to the exact positions
                // of the current state before any drag offsets are applied.
                resetPositions();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                handleTouch(ev);
                // The release event is still fed to the gesture handling before the containers
                // settle, and touch tracking is cleared last.
                settleDrag();
                resetTouch();
                break;
            default:
                // Other actions, such as extra pointers, go to the default handling.
                return super.onTouchEvent(ev);
        }
        return true;
    }

    /**
     * 结束滑动
     */
    private void settleDrag() {
        // The release position of the list picks one of three bands. For example, with weekHeight
        // 100 and a 600 px month pager, y = 250 is in the middle band, y = 150 is in the top band
        // (at most 200), and y = 550 is in the bottom band (at least 500).
        if (listContainer.getY() > weekHeight * 2 && listContainer.getY() < monthPager.getHeight() - weekHeight) {
            //the list y is between expand and close
            ExpandAnimation expandAnimation = new ExpandAnimation(state,
                    autoScrollDistance, this);
            expandAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    toggleState();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            listContainer.startAnimation(expandAnimation);
        } else if (listContainer.getY() <= weekHeight * 2) {
            //list is near the top of the screen
            ExpandAnimation animation = new ExpandAnimation(CalendarState.EXPAND,
                    autoScrollDistance, this);
            // A short 50 ms animation when the list is near the top. Afterwards an expanded layout
            // collapses, and a collapsed one only has its pager visibility reapplied.
            animation.setDuration(50);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (state == CalendarState.EXPAND) {
                        toggleState();
                    } else {
                        updateVisibility();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            listContainer.startAnimation(animation);
        } else {
            //list is near the bottom of the screen
            ExpandAnimation animation = new ExpandAnimation(CalendarState.CLOSE,
                    autoScrollDistance, this);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // In the bottom band, a collapsed state is marked EXPAND and the listener is
                    // told. Pager visibility and container positions are not changed here.
                    if (state == CalendarState.CLOSE) {
                        state = CalendarState.EXPAND;
                    }
                    if (modeChangedListener != null) {
                        modeChangedListener.onExpandChanged(state == CalendarState.EXPAND);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            listContainer.startAnimation(animation);
        }
    }

    /**
     * 设置view的位置
     */
    private void resetPositions() {
        // When expanded, the month grid sits at the top and the list sits right under the pager.
        // When collapsed, the month container moves up by the selected date's week index in rows,
        // and the list sits one row down.
        if (state == CalendarState.EXPAND) {
            monthContainer.setY(0);
            listContainer.setY(monthPager.getHeight());
        } else {
            monthContainer.setY(-HolidayManager.getWeekIndex(selectedYear,
                    selectedMonth, selectedDay) * weekHeight);
            listContainer.setY(weekHeight);
        }
    }

    /**
     * 更新view的可见性
     */
    private void updateVisibility() {
        // Exactly one pager is visible at a time, chosen by state.
        if (state == CalendarState.EXPAND) {
            monthPager.setVisibility(VISIBLE);
            weekPager.setVisibility(INVISIBLE);
        } else {
            monthPager.setVisibility(INVISIBLE);
            weekPager.setVisibility(VISIBLE);
        }
    }

    /**
     * 改变状态
     */
    private void toggleState() {
        if (state == CalendarState.EXPAND) {
            state = CalendarState.CLOSE;
            monthPager.setVisibility(INVISIBLE);
            weekPager.setVisibility(VISIBLE);
            // The month container moves up so that row weekRow lines up with the week strip. For
            // example, weekRow 3 with weekHeight 100 gives y = -200.
            int weekRow = monthPager.getCurrentMonthView().getWeekRow();
            monthContainer.setY((1 - weekRow) * weekHeight);
        } else {
            state = CalendarState.EXPAND;
            monthPager.setVisibility(VISIBLE);
            weekPager.setVisibility(INVISIBLE);
            monthContainer.setY(0);
        }
        if (modeChangedListener != null) {
            modeChangedListener.onExpandChanged(state == CalendarState.EXPAND);
        }
    }

    private void resetTouch() {
        // Zeroes the stored DOWN position and ends the claim that touchHandled holds on the
        // gesture.
        touchDownPosition[0] = touchDownPosition[1] = 0;
        touchHandled = false;
    }

    private void handleTouch(MotionEvent ev) {
        // When collapsed, the month pager is shown under the week strip while dragging, so pulling
        // down reveals the full grid. Both branches then pass the event to the GestureDetector.
        if (state == CalendarState.CLOSE) {
            monthPager.setVisibility(VISIBLE);
            weekPager.setVisibility(INVISIBLE);
            gestureDetector.onTouchEvent(ev);
        } else {
            gestureDetector.onTouchEvent(ev);
        }
    }

    @Override
    public void onScroll(float distanceX, float distanceY) {
        MonthView currentMonthView = monthPager.getCurrentMonthView();
        // Each step is capped at autoScrollDistance. The month container moves by (weekRow - 1) /
        // 5 of the list's movement, limited to the range from (1 - weekRow) * weekHeight to 0. For
        // example, weekRow 4, a step of 50 and weekHeight 100 move the list 50 px up and the
        // container 30 px up, never below -300. A positive distanceY moves both up.
        float scrolledDistance = Math.min(distanceY, autoScrollDistance);
        float minContainerY = (1 - currentMonthView.getWeekRow()) * weekHeight;
        float maxContainerY = 0;
        float newContainerY = Math.max(Math.min(monthContainer.getY() -
                (currentMonthView.getWeekRow() - 1) *
                        (scrolledDistance / 5), maxContainerY), minContainerY);
        monthContainer.setY(newContainerY);
        // The list's y always stays between weekHeight and the month pager's height.
        float maxListY = monthPager.getHeight();
        float minListY = weekHeight;
        float newListY = Math.max(Math.min(listContainer.getY() - scrolledDistance, maxListY), minListY);
        listContainer.setY(newListY);
    }

    private boolean isListAtTop() {
        // A list that is null or has no children counts as being at the top. Otherwise the first
        // item must be visible and its top must sit exactly at the list's top padding.
        if (calendarList == null || calendarList.getChildCount() == 0) {
            return true;
        }
        return calendarList.getFirstVisiblePosition() == 0 &&
                calendarList.getChildAt(0).getTop() == calendarList.getPaddingTop();
    }

    /**
     * 获取当前的view的状态
     *
     * @return result
     */
    public boolean isExpanded() {
        return state == CalendarState.EXPAND;
    }

    /**
     * 设置日期的点击事件
     *
     * @param calendarClickListener calendarClickListener
     */
    public void setOnCalendarClickListener(DateClickListener calendarClickListener) {
        this.dateClickListener = calendarClickListener;
    }

    /**
     * 设置日期改变的监听事件
     *
     * @param modeChangedListener modeChangedListener
     */
    public void setOnCalendarModeChangedListener(ExpandListener modeChangedListener) {
        this.modeChangedListener = modeChangedListener;
    }

    /**
     * 手动设置选择的时间
     *
     * @param newSelectedDate newDate
     */
    public void setNewTime(int newSelectedDate) {
        // The input is raised to at least 57600 before DateUtils.toFields splits it into year,
        // zero-based month and day. Both pagers are refreshed, but no DateClickListener is called.
        newSelectedDate = Math.max(57600, newSelectedDate);
        int[] ymd = DateUtils.toFields(newSelectedDate);
        int year = ymd[0];
        int month = ymd[1];
        int day = ymd[2];
        setSelectedDate(year, month, day);
        monthPager.refresh();
        weekPager.refresh();
    }

    /**
     * 传入两个提示日期的List
     *
     * @param acceptList acceptList
     * @param errorList  errorList
     */
    public void setHintDates(@Nullable List<Integer> acceptList, @Nullable List<Integer> errorList) {
        // The given lists are copied into the lists this layout owns, so later changes by the
        // caller are not seen. A null argument leaves that list empty. Both pagers are then
        // redrawn.
        acceptHintDates.clear();
        errorHintDates.clear();
        if (acceptList != null) {
            for (Integer i : acceptList) {
                acceptHintDates.add(i);
            }
        }

        if (errorList != null) {
            for (Integer i : errorList) {
                errorHintDates.add(i);
            }
        }

        monthPager.refresh();
        weekPager.refresh();
    }

}
