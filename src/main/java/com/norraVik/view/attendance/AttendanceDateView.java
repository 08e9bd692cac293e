/*
 * Lets the user pick the weekdays of the rule currently held by the attendance manager. It reads
 * that rule when attached and copies its date map into selectedDays. It builds one checkbox row
 * per weekday, and each toggle changes only the copy. Save writes the copy back to the rule only
 * when at least one day is picked, while back leaves the rule's date map untouched.
 */
package com.norraVik.view.attendance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.attendance.AttendanceDateActivity;
import com.norraVik.objects.attendance.AttendanceRuleData;
import com.norraVik.view.BaseView;
import com.norraVik.view.row.CheckBoxRow;
import com.norraVik.view.row.RowFactory;
import com.norraVik.widget.divider.DividerLinearLayout;

import java.util.TreeMap;

public class AttendanceDateView extends BaseView {

	private AttendanceDateActivity attendanceDateActivity;
	private RowFactory itemViewFactory;
	private AttendanceRuleData ruleData;

	private DividerLinearLayout dayListLayout;
	/**
	 * Working selection keyed by day index 0 to 6. The TreeMap keeps keys ascending, which fixes
	 * the order AttendanceCreateView joins the day names in.
	 */
	private TreeMap<Integer, String> selectedDays;

	/**
	 * Seven labels; position i is both the selectedDays key and the AttendanceRuleData.DATA_ARR
	 * index for that day.
	 */
	private static final int[] weekDayLabels = { R.string.week_day1, R.string.week_day2, R.string.week_day3, R.string.week_day4, R.string.week_day5, R.string.week_day6, R.string.week_day7 };

	public static AttendanceDateView create(BaseActivity activity) {
		AttendanceDateView result = new AttendanceDateView();
		result.attachActivity(activity);
		return result;
	}

	public AttendanceDateView() {
		super();
		this.setLayoutResId(R.layout.act_attendance_date);
	}

	@Override
	public void attachActivity(BaseActivity activity) {
		super.attachActivity(activity);

		attendanceDateActivity = (AttendanceDateActivity) activity;
		itemViewFactory = RowFactory.newInstance(attendanceDateActivity);

		// Reads the rule that AttendanceCreateView.setRuleData published.
		ruleData = attendanceDateActivity.getMainApp().getAttendanceMgr().getCurrentRuleData();
		selectedDays = new TreeMap<Integer, String>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		this.dayListLayout = (DividerLinearLayout) rootView.findViewById(R.id.dl_date);

		this.fillDays();

		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home: {
			attendanceDateActivity.backAndRelease();
			break;
		}
		case R.id.item_first: {
			// An empty selection is refused and the screen stays open.
			if (this.selectedDays.isEmpty()) {
				attendanceDateActivity.showToastRes(R.string.attendance_data_not_null);
			} else {
				this.ruleData.setDateMap(this.selectedDays);
				attendanceDateActivity.backAndRelease();
			}

			break;
		}
		}

		return true;
	}

	private void fillDays() {
		TreeMap<Integer, String> tmpData = this.ruleData.getDateMap();
		// Copying the entries means unsaved toggles never touch the rule's own map.
		for (int date : tmpData.keySet()) {
			this.selectedDays.put(date, tmpData.get(date));
		}

		for (int i = 0; i < weekDayLabels.length; i++) {
			final int dayIndex = i;
			this.itemViewFactory.addCheckBoxRow("", this.dayListLayout,
					AttendanceDateView.this.attendanceDateActivity.getStringRes(weekDayLabels[i]),
					this.selectedDays.containsKey(i), new CheckBoxRow.CheckedChangeListener() {
						@Override
						public void onCheckedChange(boolean isChecked) {
							if (isChecked) {
								// The value comes from DATA_ARR at the row's index. For example,
								// checking the third row stores key 2 with DATA_ARR[2].
								AttendanceDateView.this.selectedDays.put(dayIndex, AttendanceRuleData.DATA_ARR[dayIndex]);
							} else {
								AttendanceDateView.this.selectedDays.remove(dayIndex);
							}
						}
					});

		}
	}
}
