/*
 * Holds one attendance entry keyed by a fixed id. It links to a parent AttendanceDayMapViewData
 * and carries three integer codes that the screen turns into text. The parent accessors read
 * index, key and type through that link. While no parent is set they fall back to -1, null and 0,
 * so callers can ask before setParent runs. getCancelTextRes maps the cancel reason to a string
 * resource id, and applyApprovalStatus writes the approval status into a TextView, taking its
 * colors through the given activity.
 */
package com.norraVik.viewData;

import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;

public class AttendanceData {

    /**
     * Fixed at construction; every other field starts at 0 or null and is filled through setters.
     */
    private final int id;
    private int groupId;
    private AttendanceDayMapViewData parent;
    private int approvalStatus;
    private int cancelReason;
    private int extraFlag;

    public AttendanceData(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public int getApprovalStatus() {
        return approvalStatus;
    }

    public void setApprovalStatus(int approvalStatus) {
        this.approvalStatus = approvalStatus;
    }

    public int getCancelReason() {
        return cancelReason;
    }

    public void setCancelReason(int cancelReason) {
        this.cancelReason = cancelReason;
    }

    public int getExtraFlag() {
        return extraFlag;
    }

    public void setExtraFlag(int extraFlag) {
        this.extraFlag = extraFlag;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setParent(@NonNull AttendanceDayMapViewData parent) {
        this.parent = parent;
    }

    public AttendanceDayMapViewData getParent() {
        return parent;
    }

    public int getParentKind() {
        return parent == null ? -1 : parent.getIndex();
    }

    public String getParentName() {
        return parent == null ? null : parent.getKey();
    }

    public int getParentTitle() {
        return parent == null ? 0 : parent.getType();
    }

    @StringRes
    public int getCancelTextRes() {
        // Several codes share one string: 4 and 8 both give absenteeism, and 5 to 7 give location
        // error. The unset 0 and any unlisted code fall to R.string.loading, e.g. cancelReason 10
        // shows the loading text.
        switch (cancelReason) {
            case 1:
                return R.string.cancel_late;
            case 2:
                return R.string.cancel_back_early;
            case 3:
                return R.string.cancel_back_no_card;
            case 4:
            case 8:
                return R.string.cancel_absenteeism;
            case 5:
            case 6:
            case 7:
                return R.string.cancel_location_error;
            case 9:
                return R.string.cancel_start_no_card;
            default:
                return R.string.loading;
        }
    }

    public void applyApprovalStatus(BaseActivity activity, TextView text) {
        // Codes 1 to 4 set both text and color. Any other code, including the unset 0, sets only
        // the loading text and leaves the TextView's current color, so a recycled row keeps its
        // previous status color.
        switch (approvalStatus) {
            case 3:
                text.setText(R.string.admit);
                text.setTextColor(activity.getColorRes(R.color.appeals_status_passed));
                break;
            case 1:
                text.setText(R.string.not_processed);
                text.setTextColor(activity.getColorRes(R.color.appeals_status_approval));
                break;
            case 2:
                text.setText(R.string.web_file_state_invalid);
                text.setTextColor(activity.getColorRes(R.color.appeals_status_revoked));
                break;
            case 4:
                text.setText(R.string.rejected);
                text.setTextColor(activity.getColorRes(R.color.appeals_status_rejected));
                break;
            default:
                text.setText(R.string.loading);
                break;
        }
    }
}
