/*
 * Holds one attendance punch record and binds it to a row of views. The record travels between
 * components as a Parcelable, written and read field by field in one fixed order. bindView picks
 * the title, icon, time text and buttons first by punch type and then by time status, and for
 * anomalies lets setAppealText decide whether the appeal button shows and with which text. The two
 * static methods map a time status alone to a string resource, with R.string.loading for values
 * they do not list.
 */
package com.norraVik.viewData;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TimeUtil;
import com.norraVik.misc.ValueUtil;

public class AttendanceRecordViewData implements Parcelable
{
	private int recordId = 0;
	private int recordTime = 0;
	private int scheduledTime = 0;
	private int punchType = 0;
	private int timeStatus = 0;
	private int appealStatus = 0;

	private String note = null;
	private String address = null;

	private boolean revised = false;


	public AttendanceRecordViewData(int id)
	{
		this.recordId = id;
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; changing one side without
	 * the other shifts every later value. The boolean travels as a byte, nonzero meaning true.
	 */
	private AttendanceRecordViewData(Parcel in)
	{
		this.recordId = in.readInt();
		this.recordTime = in.readInt();
		this.scheduledTime = in.readInt();
		this.punchType = in.readInt();
		this.timeStatus = in.readInt();
		this.appealStatus = in.readInt();
		this.note = in.readString();
		this.address = in.readString();
		this.revised =in.readByte() != 0;

	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(this.recordId);
		dest.writeInt(this.recordTime);
		dest.writeInt(this.scheduledTime);
		dest.writeInt(this.punchType);
		dest.writeInt(this.timeStatus);
		dest.writeInt(this.appealStatus);
		dest.writeString(this.note);
		dest.writeString(this.address);
		dest.writeByte((byte) (this.revised ? 1 : 0));
	}

	public static final Creator<AttendanceRecordViewData> CREATOR = new Creator<AttendanceRecordViewData>()
	{
		@Override
		public AttendanceRecordViewData createFromParcel(Parcel source)
		{
			return new AttendanceRecordViewData(source);
		}

		@Override
		public AttendanceRecordViewData[] newArray(int size)
		{
			return new AttendanceRecordViewData[size];
		}
	};


	public void setRecordTime(int time)
	{
		this.recordTime = time;
	}

	public int getScheduledTime()
	{
		return this.scheduledTime;
	}

	public void setScheduledTime(int time)
	{
		this.scheduledTime = time;
	}

	public void setPunchType(int type)
	{
		this.punchType = type;
	}

	public int getTimeStatus()
	{
		return this.timeStatus;
	}

	public void setTimeStatus(int status)
	{
		this.timeStatus = status;
	}

	public String getNote()
	{
		return this.note;
	}

	public void setNote(String note)
	{
		this.note = note;
	}

	public String getAddress()
	{
		return this.address;
	}

	public void setAddress(String addr)
	{
		this.address = addr;
	}

	public boolean isRevised()
	{
		return revised;
	}

	public void setRevised(boolean revised)
	{
		this.revised = revised;
	}

	public int getRecordId()
	{
		return this.recordId;
	}

	public int getAppealStatus()
	{
		return this.appealStatus;
	}

	public void setAppealStatus(int status)
	{
		this.appealStatus = status;
	}

	public void bindView(@NonNull BaseActivity activity, @NonNull ImageView iconView, @NonNull TextView titleView,
						 @NonNull TextView recordTimeView, @NonNull TextView defaultButton)
	{
		// Passes no appeal button and -1 as the start time, so this overload never reaches
		// setAppealText.
		bindView(activity, iconView, titleView, recordTimeView, defaultButton, null, -1);
    }

	/**
	 * startTimeOneDay is an offset added to the start of the current day when deciding whether an
	 * appeal is allowed; a negative value means it was not set, and when the appeal check reaches
	 * it the button is hidden.
	 */
	public void bindView(@NonNull BaseActivity activity, @Nullable ImageView iconView, @NonNull TextView titleView,
						 @NonNull TextView recordTimeView, @NonNull TextView defaultButton,
						 @Nullable TextView appealButton, int startTimeOneDay)
	{
		Logger2.debug("attendance~",
				"CCAttendanceRecordViewData(setRecordTimeAndStatus)" + punchType + " , " + timeStatus + " , " + appealStatus
						+ " , " + startTimeOneDay);

		// Stays 0 when the status needs no warning text; that 0 later selects the normal-punch
		// branch.
		int timeStatusTextRes = 0;
		// Types 1 and 2 go on to the time-status switch; types 3 and 4 set their views for a
		// missing punch and return; any other type returns leaving every view untouched.
		switch (punchType)
		{
			// 上班正常打卡
			case 1:
				titleView.setText(R.string.punch_card_to_work);
				break;

			// 下班正常打卡
			case 2:
				titleView.setText(R.string.punch_card_off_work);
				break;

			// 无下班打卡
			case 3:
				if (iconView != null)
				{
					iconView.setImageResource(R.drawable.work_anomaly);
				}
				titleView.setText(R.string.no_punch_card_off_work);

				// No punch time exists here, so the time view is hidden and the label button takes
				// its place.
				recordTimeView.setVisibility(View.GONE);
				defaultButton.setVisibility(View.VISIBLE);
				defaultButton.setText(R.string.no_punch_card);

				if (appealButton != null)
				{
					setAppealText(appealButton, startTimeOneDay);
				}
				return;

			// 无上班打卡
			case 4:
				if (iconView != null)
				{
					iconView.setImageResource(R.drawable.work_anomaly);
				}
				titleView.setText(R.string.no_punch_card_to_work);

				recordTimeView.setVisibility(View.GONE);
				defaultButton.setVisibility(View.VISIBLE);
				defaultButton.setText(R.string.absenteeism);
				if (appealButton != null)
				{
					setAppealText(appealButton, startTimeOneDay);
				}
				return;

			default:
				return;
		}

		// Chooses warning text for the status: 0, 10 and unlisted values leave it at 0, 5 to 7
		// share location_error, 4 and 8 share absenteeism, and 9 returns early after drawing the
		// row with start_no_card and no time.
		switch (timeStatus)
		{
			case 0:
				break;

			// 迟到
			case 1:
				timeStatusTextRes = R.string.late;
				break;

			// 早退
			case 2:
				timeStatusTextRes = R.string.back_early;
				break;

			// 下班无记录
			case 3:
				timeStatusTextRes = R.string.back_no_card;
				break;

			// 旷工
			case 4:
			case 8:
				timeStatusTextRes = R.string.absenteeism;
				break;

			// 不属于考勤范围
			case 5:
			case 6:
				// 早退 and 不属于考勤考勤组
			case 7:
				timeStatusTextRes = R.string.location_error;
				break;

			case 10:
				break;

			// 上班无记录
			case 9:
				if (iconView != null)
				{
					iconView.setImageResource(R.drawable.work_anomaly);
				}
				recordTimeView.setVisibility(View.GONE);
				defaultButton.setVisibility(View.VISIBLE);
				defaultButton.setText(R.string.start_no_card);
				if (appealButton != null)
				{
					setAppealText(appealButton, startTimeOneDay);
				}
				return;

			default:
				break;
		}

		recordTimeView.setVisibility(View.VISIBLE);

		recordTimeView.setText(TimeUtil.formatTime(this.recordTime, "HH:mm"));

		// No warning text: the icon follows punch type, work_start for type 1 and work_end
		// otherwise, and only status 10 gets the field_punch label and colour on both the button
		// and the time.
		if (timeStatusTextRes == 0)
		{
			if (iconView != null)
			{
				iconView.setImageResource(punchType == 1 ? R.drawable.work_start : R.drawable.work_end);
			}
			if (timeStatus == 10)
			{
				defaultButton.setVisibility(View.VISIBLE);
				defaultButton.setText(R.string.field_punch);
				defaultButton.setTextColor(activity.getColorRes(R.color.attendance_field_punch_color));
				recordTimeView.setTextColor(activity.getColorRes(R.color.attendance_field_punch_color));
			} else
			{
				recordTimeView.setTextColor(activity.getColorRes(R.color.black));
				defaultButton.setVisibility(View.GONE);
			}
			if (appealButton != null)
			{
				appealButton.setVisibility(View.GONE);
			}
		} else
		{
			// Any warning status paints the time and label red and shows the anomaly icon, then
			// setAppealText decides the appeal button.
			recordTimeView.setTextColor(activity.getColorRes(R.color.red));
			if (iconView != null)
			{
				iconView.setImageResource(R.drawable.work_anomaly);
			}
			defaultButton.setVisibility(View.VISIBLE);
			defaultButton.setText(timeStatusTextRes);
			defaultButton.setTextColor(activity.getColorRes(R.color.red));

			if (appealButton != null)
			{
				setAppealText(appealButton, startTimeOneDay);
			}
		}
    }

	/**
	 * Shows the appeal button with appeals, checking or passed text, or hides it when the chosen
	 * text is 0. For appeal statuses 0, 2 and 4 the appeals text stays at once when punch type 1
	 * has a status other than 0 or 10, or when the status is 1, 9 or 8; otherwise it depends on
	 * the time check below.
	 */
	private void setAppealText(@NonNull TextView appealButton, int startTimeOneDay)
	{
		int status = appealStatus;
		int appealTextRes = R.string.appeals;
		switch (status)
		{
			// 可以申诉
			case 0:
			case 2:
			case 4:
				if ((punchType == 1 && !ValueUtil.contains(timeStatus, 0, 10))
						|| ValueUtil.contains(timeStatus, 1, 9, 8))
				{
					break;
				}
				// An unset start time hides the button rather than comparing against a negative
				// offset.
				if (startTimeOneDay < 0)
				{
					Logger2.debug("attendance~", "CCAttendanceRecordViewData(setRecordTimeAndStatus) :startTimeOneDay is not init: " + startTimeOneDay);
					appealTextRes = 0;
					break;
				}
				int time = TimeUtil.getElapsedSeconds();
				// Start of the day that holds the current time, plus the configured offset.
				int startTime = TimeUtil.getStartOfDay(time) + startTimeOneDay;

				Logger2.debug("attendance~",
						"CCAttendanceRecordViewData(setRecordTimeAndStatus) : " + recordTime + " , " + TimeUtil
								.formatTime(recordTime, "yyyy-MM-dd HH:mm:ss") + " , " + time + " , " + startTime + " , " + TimeUtil
								.formatTime(startTime, "yyyy-MM-dd HH:mm:ss") + " , " + (startTime - 86400));
				// A record before today's start time can be appealed once that time has passed,
				// or at once if it is more than a day older
				if (recordTime < startTime && (time > startTime || recordTime < startTime - 86400))
				{
					break;
				}
				// Reached when the record is at or after startTime, or lies within a day before a
				// startTime that has not yet passed. Example with startTime S and current time S -
				// 50: a record at S - 100 hides the button, while one at S - 90000 is below S -
				// 86400 and keeps it.
				appealTextRes = 0;
				break;

			// 正在审核中
			case 1:
				appealTextRes = R.string.checking;
				break;

			// 申诉通过
			case 3:
				appealTextRes = R.string.passed;
				break;

			default:
				appealTextRes = 0;
				break;
		}

		if (appealTextRes != 0)
		{
			appealButton.setVisibility(View.VISIBLE);
			appealButton.setText(appealTextRes);
		} else
		{
			appealButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Maps a status to an if_go_on message resource; 0, 3, 9, 10 and any unlisted value return
	 * R.string.loading.
	 */
	@StringRes
	public static int getExceptionMessageRes(int timeStatus)
	{
		int messageRes = R.string.loading;

		switch (timeStatus)
		{
			// 早退and不属于考勤考勤组
			case 7:
				messageRes = R.string.back_early_and_not_belong_attendance_group_if_go_on;
				break;

			//不属于考勤参数范围
			case 5:
			case 6:
				messageRes = R.string.not_belong_attendance_range_if_go_on;
				break;

			case 1:
			case 4:
			case 8:
				messageRes = R.string.now_start_work_is_exception_if_go_on;
				break;

			case 2:
				messageRes = R.string.now_off_work_is_exception_if_go_on;
				break;

			default:
				break;
		}
		return messageRes;
	}

	/**
	 * Matches the warning texts of the time-status switch in bindView, with 9 giving start_no_card
	 * here, while 0, 10 and unlisted values give R.string.loading instead of no text.
	 */
	@StringRes
	public static int getStatusTextRes(int timeStatus)
	{
		int statusTextRes = R.string.loading;

		switch (timeStatus)
		{
			case 1:
				statusTextRes = R.string.late;
				break;

			case 2:
				statusTextRes = R.string.back_early;
				break;

			case 3:
				statusTextRes = R.string.back_no_card;
				break;

			case 4:
			case 8:
				statusTextRes = R.string.absenteeism;
				break;

			case 5:
			case 6:
			case 7:
				statusTextRes = R.string.location_error;
				break;

			case 9:
				statusTextRes = R.string.start_no_card;
				break;

			case 10:
				break;

			default:
				break;
		}

		return statusTextRes;
	}
}
