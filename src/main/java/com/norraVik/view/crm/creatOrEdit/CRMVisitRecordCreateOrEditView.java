/*
 * Drives the visit record form of the CRM create-or-edit screen with visitor name, time, place and
 * detail rows. inflateContent builds the rows, setData fills them from a CRMVisitRecordData,
 * bindContentViews registers field checks from the visit record model, and canSave copies the rows
 * back and sends message 17 when mode is 0 or 20 when mode is 1. The form keeps no attachments or
 * products, and canSave adds no checks of its own.
 */
package com.norraVik.view.crm.creatOrEdit;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.crm.CRMCreateOrEditActivity;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objects.crm.createOrEdit.CRMBusinessItemData;
import com.norraVik.objects.crm.createOrEdit.CRMModelFiled;
import com.norraVik.objects.crm.createOrEdit.CRMVisitRecordData;
import com.norraVik.processPM.CRMFilterMessage;
import com.norraVik.widget.CommonEditView;
import com.norraVik.widget.CommonViewRL;
import com.norraVik.widget.DateTimePicker.DateTimePickerMenu;
import com.norraVik.widget.crm.CRMInputItem;

import java.io.Serializable;

public class CRMVisitRecordCreateOrEditView extends CRMBusinessDetailCreateOrEditBaseView {

    private CommonEditView visitorNameView;
    private CommonViewRL timeView;
    private CommonEditView positionView;
    private CommonEditView detailView;
    /**
     * Record being edited; assigned in setData and read by canSave, which assumes it is set.
     */
    private CRMVisitRecordData visitRecordData = null;
    private LinearLayout rootLayout;

    public static CRMVisitRecordCreateOrEditView create(CRMCreateOrEditActivity activity,int detailType){
        CRMVisitRecordCreateOrEditView visitRecordCreateOrEditView = new CRMVisitRecordCreateOrEditView();
        visitRecordCreateOrEditView.setDetailType(detailType);
        visitRecordCreateOrEditView.attachActivity(activity);
        return visitRecordCreateOrEditView;
    }

    /**
     * Inflates the layout attached to parent and finds each row in parent; the detail is capped at
     * 200 characters and the place at 50.
     */
    @Override
    protected void inflateContent(LayoutInflater inflater, LinearLayout parent) {
        inflater.inflate(R.layout.crm_visit_record_create_or_edit_view, parent, true);

        visitorNameView = (CommonEditView) parent.findViewById(R.id.visitorNameCEV);
        positionView = (CommonEditView) parent.findViewById(R.id.visitPositionCEV);
        detailView = (CommonEditView) parent.findViewById(R.id.visitDetailCEV);

        timeView = (CommonViewRL) parent.findViewById(R.id.visitorTimeCVRL);

        rootLayout = (LinearLayout)parent.findViewById(R.id.rootLayoutLl);

        detailView.setMaxTextNum(200);
        positionView.setMaxTextNum(50);

        bindClickListeners();
    }

    /**
     * Takes the CRMVisitRecordData to edit, makes its business id the detail type and fills each
     * row from it.
     */
    @Override
    public void setData(Serializable serializable) {
        if (serializable == null) {
            new NullPointerException(" CRMVisitRecordCreateOrEditView refreshData object == null");
            return;
        }
        visitRecordData = ((CRMVisitRecordData)serializable);
        setDetailType(visitRecordData.getBusinessID());

        timeView.setRightContentText(TimeUtil.formatDateTime(visitRecordData.getVisitDate(), null));
        visitorNameView.setEditText(visitRecordData.getVisitName());
        positionView.setEditText(visitRecordData.getVisitPlace());
        detailView.setEditText(visitRecordData.getVisitRemark());

        // The company id comes from the manager's current selection, not the incoming record.
        visitRecordData.setCompanyID(activity.getMainApp().getCrmManager().getSelectedId());
    }

    /**
     * Registers one check per row, keyed by the row's title with the message shown on failure;
     * without a model the activity returns to the previous screen.
     */
    @Override
    protected void bindContentViews() {
        HashList<String, CRMModelFiled> filedHashList = activity.getMainApp().getCrmManager().getDefaultModel().getVisitRecordFiledList();
        if (filedHashList == null) {
            activity.switchToLastActivity();
        } else {
            addFieldCheck(new CRMInputItem(visitorNameView), filedHashList.get(visitorNameView.getTitle()), R.string.please_input_visitor);
            addFieldCheck(new CRMInputItem(timeView), filedHashList.get(timeView.getTitle()), R.string.please_input_visit_time);
            addFieldCheck(new CRMInputItem(positionView), filedHashList.get(positionView.getTitle()), R.string.please_input_visit_position);
            addFieldCheck(new CRMInputItem(detailView), filedHashList.get(detailView.getTitle().toString()), R.string.please_input_visit_detail);
        }
    }

    private void bindClickListeners() {
        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideKeyboardForInputs(rootLayout);
                // The limit is the end of the current day rather than now, so a later hour today
                // can be picked; the accepted time is shown as yyyy-MM-dd HH:mm and kept in the
                // row's tag.
                new DateTimePickerMenu(activity)
                        .setMaxTime(TimeUtil.getEndOfDay(TimeUtil.getElapsedSeconds()),
                                activity.getStringRes(R.string.can_not_over_current_time))
                        .setMode(1)
                        .setSelectedTime(TimeUtil.getElapsedSeconds())
                        .setCallback(new DateTimePickerMenu.DateSelectCallback() {
                            @Override
                            public boolean accept(int time) {
                                timeView.setRightContentText(TimeUtil.formatTime(time,
                                        "yyyy-MM-dd HH:mm"));
                                timeView.setTag(time);
                                return true;
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Copies the rows into visitRecordData, the date only if the picker set the tag, and always
     * returns true; mode 0 sends message 17 and mode 1 message 20, each with the record passed
     * after a 0 argument, while other modes send nothing.
     */
    @Override
    protected boolean canSave() {
        visitRecordData.setVisitName(visitorNameView.getEditContent());
        if (timeView.getTag() != null) {
            visitRecordData.setVisitDate((int)timeView.getTag());
        }
        visitRecordData.setVisitPlace(positionView.getEditContent());
        visitRecordData.setVisitRemark(detailView.getEditContent());

        if (mode == 0) {
            CRMFilterMessage msg = CRMFilterMessage.create(17);
            msg.setVisitRecord(0, visitRecordData);
            activity.sendMessage(msg);
        } else if (mode == 1) {
            CRMFilterMessage msg = CRMFilterMessage.create(20);
            msg.setVisitRecord(0, visitRecordData);
            activity.sendMessage(msg);
        }
        return true;
    }

    @Override
    protected void openDetailEditor(boolean careForResult) {
        // Logs a trace, then opens the business detail screen for a new item built from
        // detailType, passing 1.
        Logger2.trace("crm_dev","CRMVisitRecordCreateOrEditView:createSuccess:122:");
        CRMBusinessItemData businessItemData = new CRMBusinessItemData(detailType);
        ActivitySwitcher.openCRMBusinessDetail(activity, businessItemData, 1);
    }
}
