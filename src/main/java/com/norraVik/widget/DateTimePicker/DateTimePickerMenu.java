/*
 * Shows a popup of wheel columns for year, month, day, hour and minute, and turns the choice into
 * one int value in seconds. Settings go into fields through create or the chained setters, and
 * show() then runs refreshPicker, which splits selectedTime into the selected* fields and rebuilds
 * the wheel view with createPickerView, so setter changes only take effect on the next show(). The
 * mode decides which columns are visible, and on save each hidden column falls back to its
 * selected* value. Save then checks the min and max bounds and asks the callback, and the popup is
 * dismissed only when all of them pass.
 */
package com.norraVik.widget.DateTimePicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TimeUtil;
import com.norraVik.widget.menu.BasePopupMenu;

import java.util.Calendar;

public class DateTimePickerMenu extends BasePopupMenu implements WheelScrollListener {

	/**
	 * Called on save with the chosen value; returning false keeps the popup open with the wheels
	 * as they are, and true lets it close.
	 */
	public interface DateSelectCallback
	{
		public abstract boolean accept(int time);
	}
	/**
	 * Layout given to BasePopupMenu; its contentView must contain ll_date_time_picker, tv_save and
	 * tv_cancel, which the constructor looks up.
	 */
	private static int menuLayoutId;
	static
	{
		menuLayoutId = R.layout.date_time_picker_menu;
	}
	/**
	 * Sets every option and then shows at once, so the caller gets a picker that is already
	 * visible. A positive minTime or maxTime is an absolute bound, 0 means compare with
	 * TimeUtil.getElapsedSeconds(), and a negative value turns the bound off.
	 */
	public static DateTimePickerMenu create(BaseActivity base, int mode, int selectedTime, int minTime, String minTimeMessage, int maxTime, String maxTimeMessage, DateSelectCallback callback)
	{
		DateTimePickerMenu picker = new DateTimePickerMenu(base);
		picker.mode = mode;
		picker.selectedTime = selectedTime;

		picker.minTime = minTime;
		picker.minTimeMessage = minTimeMessage;

		picker.maxTime = maxTime;
		picker.maxTimeMessage = maxTimeMessage;
		picker.callback = callback;
		picker.show();
		return picker;
	}
	private int mode; // 1: 年月日时分, 2: 年月日, 3: 时分, 4: 年月, 5: 月日
	/**
	 * Parts of the starting moment as returned by TimeUtil.toDateFields; selectedMonth is
	 * zero-based, so it serves directly as the month wheel index and is raised by one for day
	 * counts.
	 */
	private  int selectedYear;
	private  int selectedMonth;
	private  int selectedDay;
	private  int selectedHour;
	private  int selectedMinute;
	private  int selectedSecond;
	private int selectedTime;
	/**
	 * Year wheel index i stands for year minYear + i, so minYear must be set by createPickerView
	 * before any year wheel is read.
	 */
	private int minYear;
	private int maxYear;
	private int minTime;
	private int maxTime;
	private String minTimeMessage;
	private String maxTimeMessage;
	private LinearLayout pickerContainer;
	private TextView saveButton;
	private TextView cancelButton;
	private WheelView yearWheel;
	private WheelView yearUnitWheel;
	private WheelView monthWheel;
	private WheelView monthUnitWheel;
	private WheelView dayWheel;
	private WheelView dayUnitWheel;
	private WheelView hourWheel;
	private WheelView hourUnitWheel;
	private WheelView minuteWheel;
	private LayoutInflater inflater;
	private LinearLayout yearLayout;
	private LinearLayout monthLayout;
	private LinearLayout dayLayout;
	private LinearLayout hourLayout;
	private View pickerView;
	private DateSelectCallback callback;

	/**
	 * The defaults are mode 1 (every column) and no bounds (-1). bindButtons runs only here; its
	 * listeners read the fields at click time, so they keep working across later show() calls.
	 */
	public DateTimePickerMenu(BaseActivity base)
	{
		super(base, menuLayoutId);
		mode = 1;
		selectedTime = 0;
		minTime = -1;
		maxTime = -1;
		minTimeMessage = null;
		maxTimeMessage = null;
		maxYear = 2026;
		pickerContainer = null;
		saveButton = null;
		cancelButton = null;
		inflater = null;
		yearLayout = null;
		monthLayout = null;
		dayLayout = null;
		hourLayout = null;
		pickerView = null;
		callback = null;

		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		pickerContainer = (LinearLayout) contentView.findViewById(R.id.ll_date_time_picker);
		saveButton = (TextView) contentView.findViewById(R.id.tv_save);
		cancelButton = (TextView) contentView.findViewById(R.id.tv_cancel);
		bindButtons();
	}

	public DateTimePickerMenu setMode(int mode)
	{
		this.mode = mode;
		return this;
	}

	public DateTimePickerMenu setSelectedTime(int selectedTime)
	{

		this.selectedTime = selectedTime;
		return this;
	}

	public DateTimePickerMenu setMinTime(int minTime, String minTimeMessage)
	{

		this.minTime = minTime;
		this.minTimeMessage = minTimeMessage;
		return this;
	}

	public DateTimePickerMenu setMaxTime(int maxTime, String maxTimeMessage)
	{

		this.maxTime = maxTime;
		this.maxTimeMessage = maxTimeMessage;
		return this;
	}

	public DateTimePickerMenu setCallback(DateSelectCallback callback)
	{
		this.callback = callback;
		return this;
	}
	/**
	 * The whole wheel view is rebuilt on each call, so the wheel positions follow the current
	 * settings rather than the previous session.
	 */
	public DateTimePickerMenu show()
	{
		refreshPicker();
		showAtLocation(activity.getCurrentView().getView(), 370);
		return this;
	}

	private void bindButtons()
	{
		saveButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Each wheel index maps back to a field: the year is offset by minYear, the day by
				// one because the day wheel starts at 1, and month, hour and minute are used as
				// they are.
				int _year = yearWheel.getCurrentItem() + minYear;
				int month = monthWheel.getCurrentItem(); //比如2012-10-15返回9
				int day = dayWheel.getCurrentItem() + 1;
				int hour = hourWheel.getCurrentItem();
				int min = minuteWheel.getCurrentItem();

				// Hidden columns take their starting values, so in mode 3, for example, only hour
				// and minute can change and the date stays as it was.
				switch(mode)
				{
				case 2:
					hour = selectedHour;
					min = selectedMinute;
					break;
				case 3:
					_year = selectedYear;
					month = selectedMonth;
					day = selectedDay;
					break;
				case 4:
					// Mode 4 hides the day, so the starting day is capped at the new month's
					// length; with a starting day of 31 and getDaysInMonth returning 30, day
					// becomes 30.
					day = Math.min(selectedDay, TimeUtil.getDaysInMonth(_year, month + 1));
					hour = selectedHour;
					min = selectedMinute;
					break;
				case 5:
					_year = selectedYear;
					hour = selectedHour;
					min = selectedMinute;
					break;



				}
				Logger2.info("DateTimePickerMenu _year = "+_year+",month = "+month+",day = "+day+",hour = "+hour+",min = "+min);
				// Seconds have no wheel, so the starting seconds are carried over unchanged.
				selectedTime = TimeUtil.fromDateFields(new int[]{_year, month, day, hour, min, selectedSecond});
				// A bound blocks saving only when its message is non-empty; with a null or empty
				// message an out-of-range value still goes on to the callback.
				if(minTime > 0)
				{
					if(selectedTime < minTime)
					{
						if(!TextUtils.isEmpty(minTimeMessage)){
							activity.showToast(minTimeMessage);
							return;
						}
					}
				}
				else if(minTime == 0)
				{
					if(selectedTime < TimeUtil.getElapsedSeconds())
					{
						if(!TextUtils.isEmpty(minTimeMessage)){
							activity.showToast(minTimeMessage);
							return;
						}
					}
				}
				if(maxTime > 0)
				{
					if(selectedTime > maxTime)
					{
						if(!TextUtils.isEmpty(maxTimeMessage)){
							activity.showToast(maxTimeMessage);
							return;
						}
					}
				}
				else if(maxTime == 0)
				{
					if(selectedTime > TimeUtil.getElapsedSeconds())
					{
						if(!TextUtils.isEmpty(maxTimeMessage)){
							activity.showToast(maxTimeMessage);
							return;
						}
					}
				}
				if(callback != null)
				{
					if(!callback.accept(selectedTime))
						return;
				}
				else
				{
					Logger2.debug("DateTimePickerMenu memo pickerMenu is null");
				}
				// The callback is cleared before dismissing, so a later show() without setCallback
				// runs with no callback.
				callback = null;
				dismiss();
			}
		});
		// Cancel drops the callback without calling it, so the caller gets no notice of a cancel.
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				callback = null;
				dismiss();
			}
		});
	}
	@SuppressLint("InflateParams")
	private View createPickerView(){
		Calendar calendar = Calendar.getInstance();
		int nowYear = calendar.get(Calendar.YEAR);
		// minTime is in seconds and is multiplied by 1000 for Calendar; without a positive minimum
		// the year wheel starts ten years before the current year.
		if(minTime > 0)
		{
			calendar.setTimeInMillis(1000L * minTime);
			minYear = calendar.get(Calendar.YEAR);
		}
		else
		{
			minYear = nowYear - 10;
		}


		// When maxTime is below minTime, as with an unset -1 and a positive minimum, it becomes 0
		// with no message, so the max check on save never blocks.
		if(maxTime < minTime)
		{
			Logger2.wtf("debug", "DateTimePickerMenu(getDataPick) : "+minTime+" , "+maxTime);
			maxTime = 0;
			maxTimeMessage = null;
		}

		if(maxTime > 0)
		{
			calendar.setTimeInMillis(1000L * maxTime);
			maxYear = calendar.get(Calendar.YEAR);
		}
		else
		{
			// With no maximum the range runs ten years past the later of minYear and the current
			// year.
			if(minYear > nowYear)
				maxYear = minYear+10;
			else
			{
				maxYear = nowYear + 10;
			}
		}
		// Every wheel is looked up whatever the mode, so the save handler can read all of them,
		// hidden or not.
		pickerView =  inflater.inflate(R.layout.wheel_date_picker, null);
		yearLayout =  (LinearLayout) pickerView.findViewById(R.id.ll_year);
		yearWheel = (WheelView) pickerView.findViewById(R.id.wv_year);
		yearUnitWheel = (WheelView) pickerView.findViewById(R.id.cha_year);
		monthLayout = (LinearLayout) pickerView.findViewById(R.id.ll_month);
		monthWheel = (WheelView) pickerView.findViewById(R.id.wv_month);
		monthUnitWheel = (WheelView) pickerView.findViewById(R.id.cha_month);
		dayLayout = (LinearLayout) pickerView.findViewById(R.id.ll_day);
		dayWheel = (WheelView) pickerView.findViewById(R.id.wv_day);
		dayUnitWheel = (WheelView) pickerView.findViewById(R.id.cha_day);
		hourLayout = (LinearLayout) pickerView.findViewById(R.id.ll_hour);
		hourWheel = (WheelView) pickerView.findViewById(R.id.wv_hour);
		hourUnitWheel = (WheelView) pickerView.findViewById(R.id.cha_hour);
		minuteWheel = (WheelView) pickerView.findViewById(R.id.wv_minute);
		switch (mode) {
			case 1:
				setupYearWheel(true);
				setupMonthWheel(true);
				setupDayWheel(true);
				setupHourWheel(true);
				setupMinuteWheel(true);
				break;
			case 2:
				setupYearWheel(true);
				setupMonthWheel(true);
				setupDayWheel(true);
				setupHourWheel(false);
				setupMinuteWheel(false);
				break;
			case 3:
				setupYearWheel(false);
				setupMonthWheel(false);
				setupDayWheel(false);
				setupHourWheel(true);
				setupMinuteWheel(true);
				break;
			case 4:
				setupYearWheel(true);
				setupMonthWheel(true);
				setupDayWheel(false);
				setupHourWheel(false);
				setupMinuteWheel(false);
				break;
			case 5:
				setupYearWheel(false);
				setupMonthWheel(true);
				setupDayWheel(true);
				setupHourWheel(false);
				setupMinuteWheel(false);
				break;


		}
		return pickerView;
	}

	private void setupYearWheel(boolean flag) {
		if(flag){
			yearLayout.setVisibility(View.VISIBLE);
			// The current item is the offset from minYear: when minYear is ten years back and the
			// selected year is the current one, the index is 10.
			yearWheel.setViewAdapter(new NumericWheelAdapter(activity, minYear, maxYear));
			yearWheel.setCyclic(false);
			// Year and month wheels report to onScrollingFinished, which resizes the day wheel for
			// the new year and month.
			yearWheel.addScrollingListener(this);
			String [] yearUnit = {activity.getStringRes(R.string.year)};
			ArrayWheelAdapter unitAdapter = new ArrayWheelAdapter<String>(activity, yearUnit);
			yearUnitWheel.setViewAdapter(unitAdapter);
			yearUnitWheel.setCyclic(false);
			yearUnitWheel.addScrollingListener(this);
			// Unit columns only show a fixed label and are kept from scrolling.
			yearUnitWheel.setIsScroll(false);
			yearWheel.setVisibleItems(5);
			yearUnitWheel.setVisibleItems(5);
			yearWheel.setCurrentItem(selectedYear - minYear);
		}else{
			yearLayout.setVisibility(View.GONE);
		}

	}
	private void setupDayWheel(boolean flag) {

		if(flag){
			dayLayout.setVisibility(View.VISIBLE);
			// The day range is built for the starting year and month; selectedMonth is zero-based,
			// hence the +1.
			updateDayWheel(selectedYear, selectedMonth+1);
			dayWheel.setCyclic(true);
			String []day = {activity.getStringRes(R.string.day)};
			ArrayWheelAdapter unitAdapter = new ArrayWheelAdapter<String>(activity, day);
			dayUnitWheel.setViewAdapter(unitAdapter);
			dayUnitWheel.setCyclic(false);
			dayUnitWheel.setIsScroll(false);
			dayWheel.setVisibleItems(5);
			dayUnitWheel.setVisibleItems(5);
			// Day items start at 1, so day d sits at index d - 1.
			dayWheel.setCurrentItem(selectedDay-1);
		}else {
			dayLayout.setVisibility(View.GONE);
		}

	}
	private void setupMonthWheel(boolean flag) {

		if(flag){
			monthLayout.setVisibility(View.VISIBLE);
			monthWheel.setViewAdapter(new NumericWheelAdapter(activity, 1, 12, "%02d"));
			monthWheel.setCyclic(true);//可循环滚动
			monthWheel.addScrollingListener(this);
			String []month = {activity.getStringRes(R.string.month)};
			ArrayWheelAdapter unitAdapter = new ArrayWheelAdapter<String>(activity, month);
			monthUnitWheel.setViewAdapter(unitAdapter);
			monthUnitWheel.setCyclic(false);
			monthUnitWheel.addScrollingListener(this);
			monthUnitWheel.setIsScroll(false);
			monthWheel.setVisibleItems(5);
			monthUnitWheel.setVisibleItems(5);
			// Index 0 shows "01", so the zero-based selectedMonth is used as the index directly.
			monthWheel.setCurrentItem(selectedMonth);
		}else {
			monthLayout.setVisibility(View.GONE);
		}

	}
	private void setupMinuteWheel(boolean flag) {
		if(flag){
			minuteWheel.setVisibility(View.VISIBLE);
			NumericWheelAdapter adapter = new NumericWheelAdapter(activity, 0, 59, "%02d");
			minuteWheel.setViewAdapter(adapter);
			minuteWheel.setCyclic(true);
			minuteWheel.setVisibleItems(5);
			minuteWheel.setCurrentItem(selectedMinute);
		}else{
			minuteWheel.setVisibility(View.GONE);
		}
	}
	private void setupHourWheel(boolean flag) {

		if(flag){
			hourLayout.setVisibility(View.VISIBLE);
			NumericWheelAdapter adapter = new NumericWheelAdapter(activity, 0, 23, "%02d");
			hourWheel.setViewAdapter(adapter);
			hourWheel.setCyclic(true);
			String []hour = {activity.getStringRes(R.string.colon)};
			ArrayWheelAdapter unitAdapter = new ArrayWheelAdapter<String>(activity, hour);
			hourUnitWheel.setViewAdapter(unitAdapter);
			hourUnitWheel.setCyclic(false);
			hourUnitWheel.setIsScroll(false);
			hourWheel.setVisibleItems(5);
			hourUnitWheel.setVisibleItems(5);
			hourWheel.setCurrentItem(selectedHour);
		}else{
			hourLayout.setVisibility(View.GONE);
		}

	}
	/**
	 * month here is one-based; the day wheel gets a fresh adapter running from 1 to the day count
	 * TimeUtil returns.
	 */
	private void updateDayWheel(int year, int month) {
		NumericWheelAdapter adapter = new NumericWheelAdapter(activity, 1, TimeUtil.getDaysInMonth(year, month), "%02d");
		adapter.setLabel(activity.getStringRes(R.string.day));
		dayWheel.setViewAdapter(adapter);
	}

	private void refreshPicker()
	{
		// When selectedTime is 0 or negative, the value of TimeUtil.getElapsedSeconds() becomes
		// the starting moment.
		int [] ret = TimeUtil.toDateFields(selectedTime > 0 ? selectedTime : TimeUtil.getElapsedSeconds());
		selectedYear  = ret[0];
		selectedMonth = ret[1];
		selectedDay = ret[2];
		selectedHour = ret[3];
		selectedMinute  = ret[4];
		selectedSecond = ret[5];
		// The old wheel view is removed first, so the container holds only the one just built.
		pickerContainer.removeAllViews();
		pickerContainer.addView(createPickerView());
		Logger2.info("DateTimePickerMenu before select, _year = "+selectedYear+",month = "+selectedMonth+",day = "+selectedDay+",hour = "+selectedHour+",min = "+selectedMinute);
	}
	@Override
	public void onScrollingStarted(WheelView wheel) {
		
	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		// Once a year or month wheel stops, the day range is rebuilt for the chosen year and
		// month; mode 5 hides the year, so selectedYear is used there.
		updateDayWheel(mode == 5 ? selectedYear : yearWheel.getCurrentItem()+minYear, monthWheel.getCurrentItem() + 1);

	}
}
