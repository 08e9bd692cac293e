/*
 * A compound view for one work shift: it inflates a layout with a hint row and two time rows, and
 * lets the user pick the start and end times of a WorkTimeData through DateTimePickerMenu.
 * setWorkTimeDataAndUpdateView must run before either time row is tapped, because both pickers
 * read the held WorkTimeData to build their bounds. Each accepted pick writes the chosen second of
 * the day back into the object the caller passed in, so no separate save call is needed. Deletion
 * is only signalled outward through DeleteListener, fired from the hint row's right image.
 */
package com.norraVik.view.attendance;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objects.attendance.WorkTimeData;
import com.norraVik.widget.CommonViewRL;
import com.norraVik.widget.DateTimePicker.DateTimePickerMenu;

public class AttendanceClassesView extends RelativeLayout implements View.OnClickListener {
	private BaseActivity activity;

	private CommonViewRL workHintRow;
	private CommonViewRL toWorkRow;
	private CommonViewRL offWorkRow;

	private WorkTimeData workTime;

	private DeleteListener deleteListener;

	public AttendanceClassesView(BaseActivity activity) {
		super(activity);
		this.activity = activity;
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.act_attendance_classes_view, this);
		bindViews();
	}

	private void bindViews() {
		workHintRow = (CommonViewRL) findViewById(R.id.cvWorkHint);
		toWorkRow = (CommonViewRL) findViewById(R.id.cvToWork);
		offWorkRow = (CommonViewRL) findViewById(R.id.cvOffWork);

		// The hint row itself takes no taps; only its right image, wired below, reacts.
		workHintRow.setClickable(false);
		toWorkRow.setOnClickListener(this);
		offWorkRow.setOnClickListener(this);

		workHintRow.setRightImageClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps on the delete image do nothing until a listener has been set.
				if (deleteListener != null) {
					deleteListener.onDelete();
				}
			}
		});
	}

	/**
	 * Only the image's visibility changes; its click handler stays registered.
	 */
	public void setDeleteVisibility(boolean visible) {
		workHintRow.setRightImageVisible(visible);
	}

	public void setWorkTimeDataAndUpdateView(WorkTimeData workTime) {
		this.workTime = workTime;
		// The stored times are shown as hints; an accepted pick later sets the row text instead.
		this.toWorkRow.setRightContentHint(TimeUtil.formatHourMinute(this.workTime.getToWorkTime()));
		this.offWorkRow.setRightContentHint(TimeUtil.formatHourMinute(this.workTime.getOffWorkTime()));
	}

	public void setDeleteListener(DeleteListener listener) {
		this.deleteListener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Both bounds subtract the current second of the day from now, which gives today's
			// midnight, then add an offset. At 14:30 (52200 s into the day) the minimum is now −
			// 52200 + 18000, which is today 05:00. The maximum is today's midnight plus the stored
			// off-work second.
			case R.id.cvToWork:
				// 上班时间不早于 5 点 (18000 秒), 且早于下班时间
				new DateTimePickerMenu(activity).setMode(3)
				        .setSelectedTime(TimeUtil.getElapsedSeconds())
				        .setMinTime(
				                TimeUtil.getElapsedSeconds() - TimeUtil.getSecondOfDay(TimeUtil.getElapsedSeconds())
				                        + 18000,
				                String.format(activity.getStringRes(R.string.to_work_time_not_before_clock),
				                        5))
				        .setMaxTime(
				                TimeUtil.getElapsedSeconds() - TimeUtil.getSecondOfDay(TimeUtil.getElapsedSeconds())
				                        + workTime.getOffWorkTime(),
				                activity.getStringRes(R.string.to_work_time_must_before_off_work))
				        .setCallback(new DateTimePickerMenu.DateSelectCallback() {
					        @Override
					        public boolean accept(int time) {
						        // The picker returns a full timestamp; only its second of the day
						        // is stored, so the date part is dropped.
						        workTime.setToWorkTime(TimeUtil.getSecondOfDay(time));
						        toWorkRow.setRightContentText(TimeUtil.formatTime(time, "HH:mm"));
						        return true;
					        }
				        }).show();
				break;
			case R.id.cvOffWork:
				// Only a lower bound is set: now − (second of day − start second) equals today's
				// midnight plus the stored start time, so a 09:00 start (32400) makes today 09:00
				// the earliest choice; no upper bound is given.
				new DateTimePickerMenu(activity).setMode(3)
				        .setSelectedTime(TimeUtil.getElapsedSeconds())
				        .setMinTime(
				                TimeUtil.getElapsedSeconds()
				                        - (TimeUtil.getSecondOfDay(TimeUtil.getElapsedSeconds()) - workTime
				                                .getToWorkTime()),
				                activity.getStringRes(R.string.off_work_time_must_after_to_work))
				        .setCallback(new DateTimePickerMenu.DateSelectCallback() {
					        @Override
					        public boolean accept(int time) {
						        workTime.setOffWorkTime(TimeUtil.getSecondOfDay(time));
						        offWorkRow.setRightContentText(TimeUtil.formatTime(time, "HH:mm"));
						        Logger2.wtf("debugTest", "DEV AttendanceCreateView(onDismissMenu) : time=" + time);
						        return true;
					        }
				        }).show();
				break;
		}
	}

	/**
	 * Implemented by the owner to remove this shift; the view removes nothing itself.
	 */
	public interface DeleteListener {
		void onDelete();
	}
}
