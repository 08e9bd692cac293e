/*
 * Drives the payback form of the CRM create-or-edit screen with date, amount, remark, attachment
 * and bill rows. inflateContent builds the rows and click handlers, setData fills them from a
 * CRMPaybackData and seeds the CrmMainManager's attachment list, and onResume reads that list back
 * after the attachment screen. canSave refuses an amount above the contract amount, copies the
 * view values into paybackData and sends message 41 when mode is 0 or 42 when mode is 1. setData
 * must run before onResume refreshes and before canSave, since both read paybackData.
 */
package com.norraVik.view.crm.creatOrEdit;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.crm.CRMCreateOrEditActivity;
import com.norraVik.misc.HashList;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objects.crm.AttachListData;
import com.norraVik.objects.crm.createOrEdit.CRMBusinessItemData;
import com.norraVik.objects.crm.createOrEdit.CRMModelFiled;
import com.norraVik.objects.crm.createOrEdit.CRMPaybackData;
import com.norraVik.processPM.CRMFilterMessage;
import com.norraVik.widget.CommonEditView;
import com.norraVik.widget.CommonViewRL;
import com.norraVik.widget.DateTimePicker.DateTimePickerMenu;
import com.norraVik.widget.crm.CRMInputItem;

import java.io.Serializable;

/**
 * 创建回款的View 
 */
public class CRMPayBackCreateOrEditView extends CRMBusinessDetailCreateOrEditBaseView {

    private LinearLayout rootLayout;
    private CommonViewRL timeView;
    private CommonEditView paybackNumView;
    private CommonViewRL proofView;
    private CommonEditView detailEditView;
    private CommonViewRL billView;
    private CRMPaybackData paybackData = null;//回款数据
    /**
     * Payback field model keyed by row title, loaded in bindContentViews.
     */
    private HashList<String, CRMModelFiled> filedList = null;

    public static CRMPayBackCreateOrEditView create(CRMCreateOrEditActivity activity,int detailType){
        CRMPayBackCreateOrEditView payBackCreateOrEditView = new CRMPayBackCreateOrEditView();
        payBackCreateOrEditView.setDetailType(detailType);
        payBackCreateOrEditView.attachActivity(activity);
        return payBackCreateOrEditView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshAttachView();
    }

    /**
     * Copies the manager's attachment list, even a null one, into paybackData and shows its count
     * on the proof row, or blank text when there are none.
     */
    private void refreshAttachView() {
        final AttachListData attachListData = activity.getMainApp().getCrmManager().getAttachList();
        paybackData.setCommonAttach(attachListData);
        if (attachListData != null && attachListData.getAttachSize() > 0) {
            String attachNum = String.format(activity.getStringRes(R.string.num_ge),
                    paybackData.getCommonAttach().getAttachSize());
            proofView.setRightContentText(attachNum);
        } else {
            proofView.setRightContentText("");
        }
    }

    @Override
    protected void inflateContent(LayoutInflater inflater, LinearLayout parent) {

        // The layout is inflated without a parent and inserted at index 0, so the form becomes the
        // first child of parent.
        parent.addView(inflater.inflate(R.layout.crm_payback_create_or_edit_view, null), 0);

        billView = (CommonViewRL) rootView.findViewById(R.id.billCVRL);
        rootLayout = (LinearLayout) rootView.findViewById(R.id.rootLayoutLl);
        timeView = (CommonViewRL) rootView.findViewById(R.id.paybackTimeCVRL);
        paybackNumView = (CommonEditView) rootView.findViewById(R.id.paybackNumCEV);
        proofView = (CommonViewRL) rootView.findViewById(R.id.paybackProofCVRL);
        detailEditView = (CommonEditView) rootView.findViewById(R.id.paybackDetailCEV);
        detailEditView.setMaxTextNum(200);

        bindClickListeners();
    }


    private void bindClickListeners() {
        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboardForInputs(rootLayout);
                // The picker is capped at the current time and opens on now; an accepted time is
                // shown through formatDateTime with a null pattern and kept in the row's tag,
                // which canSave copies only when set.
                new DateTimePickerMenu(activity).setMaxTime(TimeUtil.getElapsedSeconds(), activity.getStringRes(R.string.can_not_over_current_time)).setMode(2)
                        .setSelectedTime(TimeUtil.getElapsedSeconds()).setCallback(new DateTimePickerMenu.DateSelectCallback() {
                    @Override
                    public boolean accept(int time) {
                        timeView.setRightContentText(TimeUtil.formatDateTime(time, null));
                        timeView.setTag(time);
                        return true;
                    }
                }).show();
            }
        });

        proofView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edits on the attachment screen come back through the manager list that
                // refreshAttachView reads on resume.
                ActivitySwitcher.openCommonAttach(activity, paybackData.getCommonAttach(), 0);
            }
        });
    }

    @Override
    public void setData(Serializable serializable) {
        if (serializable == null) {
            new NullPointerException("CRMPayBackCreateOrEditView refreshData data = null!");
        }
        paybackData = (CRMPaybackData) serializable;

        // The business id becomes the detail type that openDetailEditor passes on.
        setDetailType(paybackData.getBusinessID());

        timeView.setRightContentText(TimeUtil.formatDateTime(paybackData.getDate(), null));
        paybackNumView.setEditText(paybackData.getAmount());
        detailEditView.setEditText(paybackData.getRemark());

        if (paybackData.getCommonAttach().getAttachSize() > 0) {
            proofView.setRightContentText(String.format(activity.getStringRes(R.string.num_ge), paybackData.getCommonAttach().getAttachSize()));
        }
        // Seeding the manager lets the attachment screen and refreshAttachView start from this
        // record's attachments.
        activity.getMainApp().getCrmManager().setAttachList(paybackData.getCommonAttach());

        // disableCheckBox is called only for records already billed; unbilled records leave the
        // checkbox as it was.
        if (paybackData.isBill()){
            billView.disableCheckBox();
        }

        billView.setIsChecked(paybackData.isBill());


        // The company id comes from the manager's current selection, not the incoming record.
        paybackData.setCompanyID(activity.getMainApp().getCrmManager().getSelectedId());
    }

    /**
     * Registers one check per row from the payback field model, keyed by row title; without a
     * model the activity returns to the previous screen.
     */
    @Override
    protected void bindContentViews() {
        filedList = activity.getMainApp().getCrmManager().getDefaultModel().getPayBackFiledList();
        if (filedList == null) {
            activity.switchToLastActivity();
        } else {
            addFieldCheck(new CRMInputItem(timeView), filedList.get(timeView.getTitle()), R.string.please_input_payback_time);
            addFieldCheck(new CRMInputItem(paybackNumView), filedList.get(paybackNumView.getTitle()), R.string.please_input_payback_amount);
            addFieldCheck(new CRMInputItem(detailEditView), filedList.get(detailEditView.getTitle()), R.string.please_input_payback_detail);
            addFieldCheckWithHint(new CRMInputItem(proofView), filedList.get(proofView.getTitle()), R.string.please_input_payback_proof, -1);
        }
    }

    @Override
    protected boolean canSave() {
        // Both amounts are parsed as doubles and an equal amount passes; with contract 1000.5 and
        // payback 1200 the toast shows the contract amount cast to int, 1000.
        double paybackAmount = Double.valueOf(paybackNumView.getEditContent());
        double contractAmount = Double.valueOf(paybackData.getContractData().getAmount());
        if (paybackAmount > contractAmount) {
            activity.showToast(String.format(activity.getStringRes(R.string.payback_amount_data_error_hint),(int)contractAmount));
            return false;
        }

        if (timeView.getTag() != null) {
            paybackData.setDate((int)timeView.getTag());
        }

        paybackData.setAmount(paybackNumView.getEditContent());
        paybackData.setRemark(detailEditView.getEditContent());
        paybackData.setIsBill(billView.isCheckBoxChecked());

        // Mode 0 sends message 41 and mode 1 sends message 42 with paybackData under the class's
        // simple name; other modes send nothing but still return true.
        if (mode == 0) {
            CRMFilterMessage msg = CRMFilterMessage.create(41);
            msg.setSerializable(CRMPaybackData.class.getSimpleName(), paybackData);
            activity.sendMessage(msg);
        } else if (mode == 1) {
            CRMFilterMessage msg = CRMFilterMessage.create(42);
            msg.setSerializable(CRMPaybackData.class.getSimpleName(), paybackData);
            activity.sendMessage(msg);
        }
        return true;
    }

    @Override
    protected void openDetailEditor(boolean careForResult) {
        // Opens the business detail screen for a new item built from detailType, passing 4.
        CRMBusinessItemData businessItemData = new CRMBusinessItemData(detailType);
        ActivitySwitcher.openCRMBusinessDetail(activity, businessItemData, 4);
    }
}
