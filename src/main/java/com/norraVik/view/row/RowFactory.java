/*
 * Builds row views for one activity and adds them to a caller's LinearLayout, returning each new
 * view so the caller can update it. Common rows and work-time rows go in before the parent's last
 * child; checkbox rows are appended at the end.
 */
package com.norraVik.view.row;

import android.view.View;
import android.widget.LinearLayout;

import com.norraVik.activity.BaseActivity;
import com.norraVik.objects.attendance.WorkTimeData;
import com.norraVik.view.attendance.AttendanceClassesView;
import com.norraVik.widget.CommonViewRL;

public class RowFactory {
	private BaseActivity activity = null;
	
	private RowFactory(BaseActivity activity){
		this.activity = activity;
	}
	
	public static RowFactory newInstance(BaseActivity activity){
		return new RowFactory(activity);
	}
	
	public CommonViewRL addCommonRow(String rowTag, LinearLayout parent, String leftTitle, String rightTitle, String rightHint, View.OnClickListener listener){
		// Common and checkbox rows use the activity's base context, while AttendanceClassesView
		// gets the activity itself.
		CommonViewRL commonViewRL = new CommonViewRL(activity.getBaseContext());
		// Index childCount - 1 puts the row before the last child: with 3 children it goes in at
		// 2. With an empty parent the index is -1, which ViewGroup treats as append.
		parent.addView(commonViewRL, parent.getChildCount() - 1);
		// The row tag becomes the view tag, so the row can be found with findViewWithTag.
		commonViewRL.setTag(rowTag);
		commonViewRL.setTitleText(leftTitle);
		commonViewRL.setSubTitleText(rightTitle);
		commonViewRL.setRightContentHint(rightHint);
		commonViewRL.setOnClickListener(listener);
		return commonViewRL;
	}
	
	public CheckBoxRow addCheckBoxRow(String rowTag, LinearLayout parent, String leftTitle, boolean isChecked, CheckBoxRow.CheckedChangeListener listener){
		CheckBoxRow commonViewRL = new CheckBoxRow(activity.getBaseContext(), null);
		parent.addView(commonViewRL);
		// Here the row tag goes into typeIndex and not the view tag, so findViewWithTag does not
		// find checkbox rows.
		commonViewRL.setTypeIndex(rowTag);
		commonViewRL.setTitleText(leftTitle);
		commonViewRL.setCheckBoxChecked(isChecked);
		commonViewRL.setCheckedBoxChangeListener(listener);
		return commonViewRL;
	}
	
	public AttendanceClassesView addWorkTimeRow(LinearLayout parent, WorkTimeData workTimeData, AttendanceClassesView.DeleteListener deleteListener){
		AttendanceClassesView attendanceClassesView = new AttendanceClassesView(activity);
		parent.addView(attendanceClassesView, parent.getChildCount() - 1);
		attendanceClassesView.setDeleteListener(deleteListener);
		// The delete listener is set before the data is applied and the view updated.
		attendanceClassesView.setWorkTimeDataAndUpdateView(workTimeData);
		return attendanceClassesView;
	}
	
}
