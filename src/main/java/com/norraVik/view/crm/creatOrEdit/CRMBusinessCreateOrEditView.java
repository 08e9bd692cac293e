/*
 * Builds the form for creating or editing a business record and drives its close, restore and
 * delete actions. inflateContent wires the widgets and click handlers, setData fills them from a
 * CRMBusinessItemData or starts a blank one, and bindContentViews registers one field check per
 * widget from the CRM default model. The picker screens opened by the click handlers pass their
 * choices back through CrmMainManager (label names, name map, attach list), and
 * refreshSelectedData reads and clears those on every onResume. canSave copies the widgets into
 * the item and sends a save message. Replies on listeners 47 and 8 update the switch state,
 * closeState and the follow person's name.
 */
package com.norraVik.view.crm.creatOrEdit;

import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.activity.crm.CRMCreateOrEditActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.HashList;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objects.crm.AttachListData;
import com.norraVik.objects.crm.createOrEdit.CRMBusinessItemData;
import com.norraVik.objects.crm.createOrEdit.CRMModelFiled;
import com.norraVik.objects.crm.selectChargeMan.SelectChargeManBase;
import com.norraVik.objmgr.crm.CrmMainManager;
import com.norraVik.processPM.CRMFilterMessage;
import com.norraVik.processPM.UserInfoMessage;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.CommonEditView;
import com.norraVik.widget.CommonViewRL;
import com.norraVik.widget.DateTimePicker.DateTimePickerMenu;
import com.norraVik.widget.ccenum.BooleanExtended;
import com.norraVik.widget.crm.CRMInputItem;
import com.norraVik.widget.newDialog.CommonDialog;

import java.io.Serializable;

public class CRMBusinessCreateOrEditView extends CRMCreateOrEditBaseView {
    private CommonEditView businessNameView;
    private CommonViewRL dealTimeView;
    private CommonViewRL followPersonView;
    private CommonViewRL clientView;
    private CommonEditView saleAmountView;
    private CommonEditView remarkView;
    private CommonViewRL attachmentView;

    /**
     * Inner layout that refreshSwitchState dims and locks as a whole; the deal-time handler also
     * passes it to hideKeyboardForInputs.
     */
    private LinearLayout rootLayout = null;
    /**
     * Null until setData runs, which always assigns it, either by casting the argument or by
     * creating a blank item; refreshSelectedData checks for null in case it runs first.
     */
    private CRMBusinessItemData businessItemData = null;
    /**
     * Field rules from the CRM default model, keyed by each widget's title text, so a title that
     * matches no key yields null for that widget's check.
     */
    private HashList<String, CRMModelFiled> businessFiledList = null;

    /**
     * Stays UNDEFINE until the sub-command 32 reply reports the client's state, or is FALSE when
     * there is no client. onCloseClick only shows a wait toast until then.
     */
    private BooleanExtended closeState = BooleanExtended.UNDEFINE;

    /**
     * The mode passed here decides later whether inflateContent shows the button bar and which
     * sub-command canSave sends (4 for mode 0, 5 for mode 1).
     */
    public static CRMBusinessCreateOrEditView newInstance(CRMCreateOrEditActivity activity, int actionState) {
        CRMBusinessCreateOrEditView newObj = new CRMBusinessCreateOrEditView();
        newObj.setMode(actionState);
        newObj.attachActivity(activity);
        return newObj;
    }

    @Override
    protected void inflateContent(LayoutInflater inflater, LinearLayout rootView) {
        // Inserting at index 0 puts the business form ahead of any views rootView already holds.
        rootView.addView(inflater.inflate(R.layout.crm_business_create_or_edit_view, null), 0);
        this.businessNameView = (CommonEditView) rootView.findViewById(R.id.businessNameCEV);
        this.saleAmountView = (CommonEditView) rootView.findViewById(R.id.amountSale);
        this.remarkView = (CommonEditView) rootView.findViewById(R.id.remarkCEV);
        this.dealTimeView = (CommonViewRL) rootView.findViewById(R.id.dealTimeCEV);
        this.followPersonView = (CommonViewRL) rootView.findViewById(R.id.followNameCVRL);
        this.clientView = (CommonViewRL) rootView.findViewById(R.id.clientCVRL);
        this.attachmentView = (CommonViewRL) rootView.findViewById(R.id.attachmentCVRL);
        this.rootLayout = (LinearLayout) rootView.findViewById(R.id.rootLayoutLl);

        // The remark is capped at 200 characters.
        this.remarkView.setMaxTextNum(200);

        setClickListeners();

        setButtonTexts(R.string.close_business, R.string.restore_business, R.string.delete_business, R.string.create_business_remark);

        // The close/restore/delete bar appears only in mode 1, so in every other mode those three
        // handlers cannot be reached from the bar.
        boolean hasSwitch = (this.mode == 1);
        setButtonBarVisible(hasSwitch);
    }

    @Override
    public void setData(Serializable object) {
        // A non-null argument loads an existing record into the widgets; null starts a blank item
        // instead.
        if (object != null) {
            this.businessItemData = (CRMBusinessItemData) object;
            this.businessNameView.setEditText(this.businessItemData.getBusinessName());
            this.saleAmountView.setEditText(this.businessItemData.getPredictSaleNum());
            this.remarkView.setEditText(this.businessItemData.getRemark());
            this.clientView.setRightContentText(this.businessItemData.getClientName());
            this.dealTimeView.setRightContentText(TimeUtil.formatDateTime(this.businessItemData.getPredictDealTime(), null));
            this.followPersonView.setRightContentText(this.businessItemData.getFollowPersonName());
            // The attachment count is written through the num_ge format only when there is at
            // least one attachment; otherwise the row keeps the text from its layout.
            if (this.businessItemData.getCommonAttach().getAttachSize() > 0) {
                this.attachmentView.setRightContentText(
                        String.format(this.activity.getStringRes(R.string.num_ge),
                                this.businessItemData.getCommonAttach().getAttachSize()));
            }

            // 请求客户是否关闭
            if (this.businessItemData.getClientID() > 0) {
                // Asks whether the linked client is closed; the reply sets closeState. With no
                // client ID above 0 no query is sent and closeState is set to FALSE.
                CRMFilterMessage cfMessage = CRMFilterMessage.create(32);
                cfMessage.setValue1(this.activity.getMainApp().getCrmManager().getSelectedId());
                cfMessage.setIntAt8(0, this.businessItemData.getClientID());
                cfMessage.setFlag14(true);
                this.activity.sendMessage(cfMessage);
            } else {
                this.closeState = BooleanExtended.FALSE;
            }

            // Runs before the sub-command 32 reply arrives; the restore button therefore checks
            // closeState when it is clicked, not here.
            refreshSwitchState();

            // A state above 1 locks the name field. For example, state 2 disables it, while state
            // 1 leaves it editable.
            if (this.businessItemData.getState() > 1) {
                this.businessNameView.disableInput();
            }
            // Turns off clicks on the client row once a record has been loaded, which overrides
            // the listener that inflateContent set.
            this.clientView.setClickable(false);
        } else {
            // A blank item with ID -1 gives canSave, the pickers and the attachment screen an
            // object to work with.
            this.businessItemData = new CRMBusinessItemData(-1);
        }

        // In mode 0 the follow person defaults to the current enterprise user. The name arrives
        // later through the sub-command 34 reply that listener 8 handles, which writes it only if
        // that user is still the follow person.
        if (this.mode == 0) {
            UserViewData mainUserVD = this.activity.getMainApp().getEnterpriseData();
            if (mainUserVD != null) {
                this.businessItemData.setFollowPersonID(mainUserVD.getIndex());
                // UpdateUser
                UserInfoMessage userInfoMsg = UserInfoMessage.createSubCmd(34);
                userInfoMsg.setEnterpriseId(0, this.activity.getMainApp().getCrmManager().getSelectedId());
                this.activity.sendMessage(userInfoMsg);
            }
        }

        // Hands the item's attachment list to the manager. refreshSelectedData reads the list back
        // from the manager on every resume and stores it in the item, so seeding it here keeps the
        // attachments that were loaded.
        this.activity.getMainApp().getCrmManager().setAttachList(this.businessItemData.getCommonAttach());
        // The manager's selected company ID is what sendOppoOpt later sends as company_id.
        this.businessItemData.setCompanyID(this.activity.getMainApp().getCrmManager().getSelectedId());
    }

    /**
     * Acts only in mode 1. When the switch is on, the form is fully opaque and editable, head menu
     * item 0 is visible and only the close button shows. When it is off, the form drops to 0.3
     * alpha and is locked, item 0 is hidden, and restore shows, with delete added only when
     * getPriFlag returns 1.
     */
    private void refreshSwitchState() {
        if (this.mode == 1) {
            boolean showDelete;
            boolean showRestore;
            boolean showClose;

            if (this.businessItemData.isBusinessSwitch()) {
                this.rootLayout.setAlpha(1f);
                setGroupEditable(this.rootLayout, true);
                ((BaseActivityWithToolBar) this.activity).getHeadMenu().setItemVisible(0, true);

                showDelete = false;
                showRestore = false;
                showClose = true;
            } else {
                ((BaseActivityWithToolBar) this.activity).getHeadMenu().setItemVisible(0, false);

                this.rootLayout.setAlpha(0.3f);
                setGroupEditable(this.rootLayout, false);

                if (this.activity.getMainApp().getCrmManager().getPriFlag() == 1) {
                    showDelete = true;
                    showRestore = true;
                    showClose = false;
                } else {
                    showDelete = false;
                    showRestore = true;
                    showClose = false;
                }
            }
            setFirstButtonVisible(showClose);
            setSecondButtonVisible(showRestore);
            setThirdButtonVisible(showDelete);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks up the choices made on the picker and attachment screens each time this view comes
        // back to the front.
        refreshSelectedData();
    }

    private void refreshSelectedData() {
        if (this.businessItemData != null) {

            CrmMainManager crmMgr = this.activity.getMainApp().getCrmManager();

            // Only the first entry is used, and the labels are cleared afterwards so the same
            // choice is not applied again on the next resume.
            SparseArray<String> labels = crmMgr.getLabelNames(false);
            if (labels != null && labels.size() > 0) {
                this.businessItemData.setFollowPersonID(labels.keyAt(0));
                this.businessItemData.setFollowPersonName(labels.valueAt(0));
                crmMgr.clearLabelNames();
                this.followPersonView.setRightContentText(this.businessItemData.getFollowPersonName());
            }

            // Follows the same pattern for the client: the first entry of the name map becomes the
            // client ID and name, and then the map is cleared.
            SparseArray<String> nameMap = crmMgr.getNameMap();
            if (nameMap.size() > 0) {
                this.businessItemData.setClientID(nameMap.keyAt(0));
                this.businessItemData.setClientName(nameMap.valueAt(0));
                crmMgr.clearNameMap();
                this.clientView.setRightContentText(this.businessItemData.getClientName());
            }

            // The manager's list is always copied into the item, even when it is null. The row
            // text is blanked when the list is null or empty.
            AttachListData attachList = crmMgr.getAttachList();
            this.businessItemData.setCommonAttach(attachList);
            if (attachList != null && attachList.getAttachSize() > 0) {
                String attachStr = String.format(this.activity.getStringRes(R.string.num_ge),
                        this.businessItemData.getCommonAttach().getAttachSize());
                this.attachmentView.setRightContentText(attachStr);
            } else {
                this.attachmentView.setRightContentText("");
            }
        }
    }

    @Override
    protected void bindContentViews() {
        // With no business field list in the model, the screen returns to the previous activity
        // and no checks are registered.
        CrmMainManager crmMainManager = this.activity.getMainApp().getCrmManager();
        this.businessFiledList = crmMainManager.getDefaultModel().getBusinessFiledList();
        if (this.businessFiledList == null) {
            this.activity.switchToLastActivity();
        } else {
            addFieldCheck(new CRMInputItem(this.businessNameView), this.businessFiledList.get(this.businessNameView.getTitle()), R.string.please_input_business_name);
            addFieldCheck(new CRMInputItem(this.saleAmountView), this.businessFiledList.get(this.saleAmountView.getTitle()), R.string.please_input_sale_amount);
            addFieldCheck(new CRMInputItem(this.followPersonView), this.businessFiledList.get(this.followPersonView.getTitle()), R.string.please_input_follow_person);
            addFieldCheck(new CRMInputItem(this.clientView), this.businessFiledList.get(this.clientView.getTitle()), R.string.please_input_belong_client);
            addFieldCheck(new CRMInputItem(this.remarkView), this.businessFiledList.get(this.remarkView.getTitle()), R.string.please_input_business_detail);
            // Unlike the other rows, the attachment row uses the hint variant with a final
            // argument of -1.
            addFieldCheckWithHint(new CRMInputItem(this.attachmentView), this.businessFiledList.get(this.attachmentView.getTitle()), R.string.please_input_attach, -1);
            addFieldCheck(new CRMInputItem(this.dealTimeView), this.businessFiledList.get(this.dealTimeView.getTitle()), R.string.please_input_sale_time);
        }
    }

    private void setClickListeners() {
        this.attachmentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the attachment screen on the item's current list with 0 as the last
                // argument. The result comes back through the manager's attach list in
                // refreshSelectedData.
                ActivitySwitcher.openCommonAttach(CRMBusinessCreateOrEditView.this.activity, CRMBusinessCreateOrEditView.this.businessItemData.getCommonAttach(), 0);
            }
        });

        this.clientView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An existing client is put into the shared name map first, so the selection
                // screen starts with it. refreshSelectedData later takes the first entry of the
                // map as the result.
                int clientID = CRMBusinessCreateOrEditView.this.businessItemData.getClientID();
                if (clientID > 0) {
                    CRMBusinessCreateOrEditView.this.activity.getMainApp().getCrmManager().getNameMap().put(clientID, CRMBusinessCreateOrEditView.this.businessItemData.getClientName());
                }

                ActivitySwitcher.openCRMSelectClient(CRMBusinessCreateOrEditView.this.activity);
            }
        });

        // select follow person
        this.followPersonView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Mirrors the client handler: a follow person with an ID above 0 is seeded into
                // getLabelNames(true) before the charge-man picker opens, and refreshSelectedData
                // reads the first label back.
                int chargeManId = CRMBusinessCreateOrEditView.this.businessItemData.getFollowPersonID();
                if (chargeManId > 0) {
                    CrmMainManager crmMgr = CRMBusinessCreateOrEditView.this.activity.getMainApp().getCrmManager();
                    SparseArray<String> labels = crmMgr.getLabelNames(true);
                    labels.put(chargeManId, CRMBusinessCreateOrEditView.this.businessItemData.getFollowPersonName());
                }
                SelectChargeManBase object = new SelectChargeManBase();
                object.setAbleCommonCustom(false);
                object.setTitleRes(R.string.select_follow_person);
                ActivitySwitcher.openCRMSelectChargeMan(CRMBusinessCreateOrEditView.this.activity, object);
            }
        });
        // select sale time
        this.dealTimeView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Hides the soft keyboard so it does not cover the picker.
                CRMBusinessCreateOrEditView.this.hideKeyboardForInputs(CRMBusinessCreateOrEditView.this.rootLayout);
                // Opens the picker in mode 2, starting from TimeUtil.getElapsedSeconds(). The
                // chosen int is shown as yyyy-MM-dd and kept unformatted in the row's tag, where
                // canSave reads it.
                new DateTimePickerMenu(CRMBusinessCreateOrEditView.this.activity)
                        .setMode(2)
                        .setSelectedTime(TimeUtil.getElapsedSeconds())
                        .setCallback(new DateTimePickerMenu.DateSelectCallback() {
                            @Override
                            public boolean accept(int time) {
                                String strTime = TimeUtil.formatTime(time, "yyyy-MM-dd");
                                CRMBusinessCreateOrEditView.this.dealTimeView.setRightContentText(strTime);
                                CRMBusinessCreateOrEditView.this.dealTimeView.setTag(time);
                                return true;
                            }
                        }).show();
            }
        });
    }

    // 关闭商机
    @Override
    protected void onFirstButtonClick() {
        // The close operation (2) is sent only if the user confirms the dialog.
        new CommonDialog.CommonDialogBuilder(this.activity)
                .setGravity(2)
                .setMessageRes(R.string.confirm_close_business)
                .setTitleRes(R.string.close_business_hint)
                .setConfirmButton(R.string.close_remind, R.color.red, new CommonDialog.OnButtonClickListener() {
                    @Override
                    public boolean onButtonClick(CommonDialog dialog) {
                        sendOppoOpt(2);
                        return true;
                    }
                }).setCancelTextRes(R.string.cancel).show();
    }

    @Override
    protected void onSecondButtonClick() {
        // Restore is blocked until the client-state reply has arrived. While the client is closed,
        // the user is told to reopen the client first, and only FALSE sends operation 3.
        if (this.closeState == BooleanExtended.UNDEFINE) {
            this.activity.showToastRes(R.string.wait_until_data_loaded);
        } else if (this.closeState == BooleanExtended.TRUE) {
            this.activity.showToastRes(R.string.custom_already_close_please_resume_custom);
        } else if (this.closeState == BooleanExtended.FALSE) {
            this.sendOppoOpt(3);
        }
    }

    // 删除商机
    @Override
    protected void onThirdButtonClick() {
        // The delete operation (4) is sent only if the user confirms the dialog.
        new CommonDialog.CommonDialogBuilder(this.activity)
                .setGravity(2)
                .setMessageRes(R.string.confirm_delete_business)
                .setTitleRes(R.string.delete_business_hint)
                .setConfirmButton(R.string.delete, R.color.red, new CommonDialog.OnButtonClickListener() {
                    @Override
                    public boolean onButtonClick(CommonDialog dialog) {
                        sendOppoOpt(4);
                        return true;
                    }
                }).setCancelTextRes(R.string.cancel).show();
    }

    /**
     * Sends sub-command 51 with the company ID, business ID and operation code, and nothing at all
     * when isBackSettingEnabled is false. The reply is handled by the sub-command 51 branch of
     * listener 47.
     */
    private void sendOppoOpt(int oppoOpt) {
        boolean canOpt = this.activity.isBackSettingEnabled();
        if (canOpt) {
            CRMFilterMessage cfMessage = CRMFilterMessage.create(51);
            cfMessage.setInt("company_id", this.businessItemData.getCompanyID());
            cfMessage.setInt("oppo_id", this.businessItemData.getBusinessID());
            cfMessage.setInt("oppo_opt", oppoOpt);
            this.activity.sendMessage(cfMessage);
        }
    }

    @Override
    protected boolean canSave() {
        // Copies the widget contents into the item before sending. The deal time changes only if
        // one was picked in this session, so a loaded value is kept otherwise.
        this.businessItemData.setBusinessName(this.businessNameView.getEditContent());
        if (this.dealTimeView.getTag() != null) {
            this.businessItemData.setPredictDealTime((Integer) this.dealTimeView.getTag());
        }
        this.businessItemData.setClientID(this.businessItemData.getClientID());
        this.businessItemData.setFollowPersonName(this.followPersonView.getRightContent());
        this.businessItemData.setClientName(this.clientView.getRightContent());
        this.businessItemData.setPredictSaleNum(this.saleAmountView.getEditContent());
        this.businessItemData.setRemark(this.remarkView.getEditContent());

        // Mode 0 sends sub-command 4 and mode 1 sends 5. Any other mode sends nothing, and the
        // method returns true in every case.
        switch (this.mode) {
            case 0: {
                CRMFilterMessage cfMeg = CRMFilterMessage.create(4);
                cfMeg.setBusinessItem(0, this.businessItemData);
                this.activity.sendMessage(cfMeg);
                break;
            }
            case 1: {
                CRMFilterMessage cfMeg = CRMFilterMessage.create(5);
                cfMeg.setBusinessItem(0, this.businessItemData);
                this.activity.sendMessage(cfMeg);
                break;
            }
        }

        return true;
    }

    @Override
    protected void registerMessageHandler() {
        // Handles two listener 47 replies: sub-command 51 (the result of sendOppoOpt) and
        // sub-command 32 (the client-state query sent from setData).
        this.registerListener(47, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                CRMFilterMessage filterMessage = CRMFilterMessage.fromBundle(msg.getData());
                switch (filterMessage.getSubCMD()) {
                    case 51:
                        dismissLoading();

                        // The server's result hint is shown whether or not the operation
                        // succeeded.
                        CRMBusinessCreateOrEditView.this.activity.showToast(filterMessage.getResultHint());
                        int oppo_opt = filterMessage.getInt("oppo_opt");
                        switch (oppo_opt) {
                            case 2: // 关闭
                            case 3: // 重开
                            case 0:
                            case 1: {

                                // On success the returned state and switch are stored and the
                                // buttons are redrawn. Operations 0 and 1 additionally leave the
                                // screen through backAndRelease.
                                if (filterMessage.isSuccess()) {
                                    int state = filterMessage.getInt("oppo_state");
                                    int oppo_switch = filterMessage.getInt("oppo_switch");
                                    CRMBusinessCreateOrEditView.this.businessItemData.setState(state);
                                    CRMBusinessCreateOrEditView.this.businessItemData.setIsBusinessSwitch(oppo_switch);
                                    CRMBusinessCreateOrEditView.this.refreshSwitchState();
                                    if (oppo_opt == 0 || oppo_opt == 1) {
                                        CRMBusinessCreateOrEditView.this.activity.backAndRelease();
                                    }
                                }
                                break;
                            }
                            case 4: { //删除
                                // Delete goes straight to the CRM main screen for the selected
                                // company, without checking isSuccess.
                                ActivitySwitcher.openCRMMain(CRMBusinessCreateOrEditView.this.activity, CRMBusinessCreateOrEditView.this.activity.getMainApp().getCrmManager().getSelectedId());
                                break;
                            }
                        }

                        break;
                    case 32:
                        // A custom state of 2 marks the client closed. Any other value, for
                        // example 1, sets FALSE, which lets restore send operation 3.
                        if (filterMessage.getViewData().getCustomState() == 2) {
                            CRMBusinessCreateOrEditView.this.closeState = BooleanExtended.TRUE;
                        } else {
                            CRMBusinessCreateOrEditView.this.closeState = BooleanExtended.FALSE;
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        // Sub-command 34 answers the user query from setData. The name is written only when the
        // reply is for the selected company and the follow person is still the current user, so a
        // person picked in the meantime is not overwritten.
        this.registerListener(8, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                UserInfoMessage userInfoMessage = UserInfoMessage.fromBundle(msg.getData());
                switch (userInfoMessage.getSubCMD()) {
                    case 34: {
                        UserViewData mainUserVD = CRMBusinessCreateOrEditView.this.activity.getMainApp().getEnterpriseData();
                        if (mainUserVD != null
                                && (userInfoMessage.getEnterpriseId(0) == CRMBusinessCreateOrEditView.this.activity.getMainApp().getCrmManager().getSelectedId())
                                && (mainUserVD.getIndex() == CRMBusinessCreateOrEditView.this.businessItemData.getFollowPersonID())) {
                            String followPersonName = userInfoMessage.getNameInEnterprise();
                            CRMBusinessCreateOrEditView.this.businessItemData.setFollowPersonName(followPersonName);
                            CRMBusinessCreateOrEditView.this.followPersonView.setRightContentText(followPersonName);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }
}
