/*
 * Lists the visit records of a business, each with update time, visitor, visit time, place and
 * remark. Which fields show follows the visit-record field list of the CRM manager's default
 * model. A pull-down icon on each row opens a one-item edit popup. When the adapter has been made
 * editable, the popup opens the create-or-edit screen with that record; otherwise it shows a
 * toast. Unlike the payback adapter, editing here needs no contract data.
 */
package com.norraVik.adapter.crm;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.ClickableRecyclerAdapter;
import com.norraVik.misc.HashList;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objects.crm.businessdetail.BaseDetailItem;
import com.norraVik.objects.crm.createOrEdit.CRMVisitRecordData;
import com.norraVik.widget.CommonTitleTextView;
import com.norraVik.widget.crm.CRMPopupMenu;

public class CrmVisitRecordAdapter extends ClickableRecyclerAdapter {
    private BaseActivity activity;
    /**
     * Kept by reference, so the row count and last-row check read the list as it is at bind time.
     */
    private HashList<Integer, CRMVisitRecordData> visitRecordList;
    /**
     * False until setEditable(true); it is read when the edit item is tapped, so a later call also
     * affects rows bound earlier.
     */
    private boolean editable = false;

    public CrmVisitRecordAdapter(BaseActivity activity, HashList<Integer, CRMVisitRecordData> visitRecordList) {
        this.activity = activity;
        this.visitRecordList = visitRecordList;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        VisitRecordViewHolder visitRecordViewHolder = (VisitRecordViewHolder) holder;
        // Only the last index gets isLast, which hides its divider.
        visitRecordViewHolder.bind(visitRecordList.getAt(position), position == visitRecordList.size() - 1);
    }

    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        // Passing the parent with false applies its layout params without attaching the view.
        return activity.getLayoutInflater().inflate(R.layout.crm_business_detail_visit_record_list_item, parent, false);
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(View itemView, int viewType) {
        return new VisitRecordViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return visitRecordList.size();
    }

    class VisitRecordViewHolder extends RecyclerView.ViewHolder {
        View divider;
        TextView timeView;
        ImageView pullDownIcon;
        CommonTitleTextView remarkView, visitTimeView, visitPlaceView, visitPersonView;

        VisitRecordViewHolder(View itemView) {
            super(itemView);
            divider = itemView.findViewById(R.id.divider);
            timeView = (TextView) itemView.findViewById(R.id.timeTv);
            pullDownIcon = (ImageView) itemView.findViewById(R.id.pullDownIv);
            remarkView = (CommonTitleTextView) itemView.findViewById(R.id.remarkHinCTTV);
            visitTimeView = (CommonTitleTextView) itemView.findViewById(R.id.visitTimeCTTV);
            visitPlaceView = (CommonTitleTextView) itemView.findViewById(R.id.visitPlaceCTTV);
            visitPersonView = (CommonTitleTextView) itemView.findViewById(R.id.visitPersonCTTV);

        }

        void bind(final CRMVisitRecordData data, boolean isLast) {
            // The update time is formatted with the update prefix string.
            timeView.setText(TimeUtil.formatDateTime(data.getUpdateTime(), activity.getStringRes(R.string.update)));
            visitPersonView.setContent(data.getVisitName(), R.string.no_have);
            // The visit date uses a fixed full pattern instead of the prefixed format used for the
            // update time.
            visitTimeView.setContent(TimeUtil.formatTime(data.getVisitDate(), "yyyy-MM-dd HH:mm"), R.string.no_have);
            visitPlaceView.setContent(data.getVisitPlace(), R.string.no_have);
            remarkView.setContent(data.getVisitRemark(), R.string.no_have);
            // Reset on every bind, since a reused holder may have been the last row before.
            divider.setVisibility(isLast ? View.GONE : View.VISIBLE);

            // Shows or hides the four fields from the configured visit-record field list, after
            // their contents are set so both match the current model.
            BaseDetailItem.setFieldVisibility(activity.getMainApp().getCrmManager().getDefaultModel().getVisitRecordFiledList(), visitTimeView, visitPlaceView, remarkView, visitPersonView);
            // Replaced on every bind so the closure captures this row's record, not one the holder
            // showed earlier.
            pullDownIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Up while the popup is open; the dismiss listener turns it back down.
                    pullDownIcon.setImageResource(R.drawable.arrow_up);
                    new CRMPopupMenu.Builder()
                            .setTextRes(R.string.edit)
                            .setClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The current editable value at tap time decides: not editable
                                    // shows the resume-business toast, editable opens the editor
                                    // with this record.
                                    if (!editable) {
                                        activity.showToastRes(R.string.please_resume_business);
                                    } else {
                                        ActivitySwitcher.openCRMCreateOrEdit(activity, 3, 1, data);
                                    }
                                }
                            })
                            .setDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    pullDownIcon.setImageResource(R.drawable.arrow_down);
                                }
                            })
                            .createAndShow(activity, pullDownIcon);
                }
            });
        }
    }
}
