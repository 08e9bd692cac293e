/*
 * Shows the form for creating or editing a CRM customer and exchanges its data through
 * CRMFilterMessage objects sent via the activity. create sets the mode, attaches the activity and
 * builds a data object holding the customer id and the selected enterprise id, all before the view
 * is created. In edit mode onShow requests the stored customer with sub-command 32, and the reply
 * fills the form. Saving sends sub-command 1 or 2, and deprecating sends 28. Replies arrive on
 * listener 47 and are dispatched by sub-command. Address and charge person picks pass through the
 * CRM manager and are read back on each resume.
 */
package com.norraVik.view.crm.creatOrEdit;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.crm.CRMCreateOrEditActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.crm.CRMCustomViewData;
import com.norraVik.objects.crm.CRMLabelData;
import com.norraVik.objects.crm.createOrEdit.CRMModelFiled;
import com.norraVik.objects.crm.selectChargeMan.SelectChargeManBase;
import com.norraVik.objmgr.crm.CrmMainManager;
import com.norraVik.processPM.CRMFilterMessage;
import com.norraVik.widget.CommonEditView;
import com.norraVik.widget.CommonViewRL;
import com.norraVik.widget.crm.CRMInputItem;
import com.norraVik.widget.newDialog.CommonDialog;

import java.io.Serializable;

/**
 * 客户创建页面
 */

public class CRMCustomCreateOrEditView extends CRMCreateOrEditBaseView {

    private CommonEditView m_cvName;
    private CRMCustomViewData m_customData;
    /**
     * Field settings keyed by each widget's title text, taken from the manager's default model.
     */
    private HashList<String, CRMModelFiled> m_filedMap = null;
    private CommonEditView m_cvDetailAddress;
    private CommonEditView m_cvPhone;
    private CommonViewRL m_cvAddress;           //选择地址
    private CommonViewRL m_cvLabel;             //选择标签
    private CommonViewRL m_cvChargeName;
    /**
     * Label names for the picker. They are built once from m_labelMap and then kept for the life
     * of the view.
     */
    private String[] m_labelNames;
    /**
     * Label data keyed by label id. A picker index i maps back to the label id through keyAt(i).
     */
    private HashList<Integer, CRMLabelData> m_labelMap;
    private CommonEditView m_cvDescription;

    /**
     * createPage reads the manager through the attached activity, so it must follow
     * attachActivity. m_customData must exist before onCreateView, because updateButtonsForState
     * reads its state there.
     */
    public static CRMCustomCreateOrEditView create(CRMCreateOrEditActivity activity, int mode, int customID) {
        CRMCustomCreateOrEditView view = new CRMCustomCreateOrEditView();
        view.setMode(mode);
        view.attachActivity(activity);
        view.createPage(customID);
        return view;
    }

    private void createPage(int customID) {
        Logger2.wtf("crm~", "CRMCustomCreateOrEditView,initData, " + customID);
        // At first the data holds only ids. In edit mode the other fields arrive with the
        // sub-command 32 reply.
        m_customData = new CRMCustomViewData(customID);
        m_customData.setEnterpriseId(activity.getMainApp().getCrmManager().getSelectedId());
    }

    @Override
    public void setData(Serializable serializable) {
        // do nothing.
    }

    @Override
    protected void inflateContent(LayoutInflater inflater, LinearLayout contentRl) {
        contentRl.addView(inflater.inflate(R.layout.crm_custom_create_or_edit_view, null), 0);
        m_cvLabel = (CommonViewRL) contentRl.findViewById(R.id.cvCustomLabel);
        m_cvAddress = (CommonViewRL) contentRl.findViewById(R.id.cvCustomAddress);
        m_cvChargeName = (CommonViewRL) contentRl.findViewById(R.id.cvChargeMan);
        m_cvName = (CommonEditView) contentRl.findViewById(R.id.cvCustomName);
        m_cvDetailAddress = (CommonEditView) contentRl.findViewById(R.id.cvContact);
        m_cvPhone = (CommonEditView) contentRl.findViewById(R.id.cvPhone);
        m_cvDescription = (CommonEditView) contentRl.findViewById(R.id.cvCustomDescription);
        m_cvDescription.setMaxTextNum(200);

        initContentViews();
    }

    private void initContentViews() {
        // Runs during inflateContent, before any edit data has arrived. fillFormFromData runs the
        // button update again once the reply is in.
        updateButtonsForState();

        //标签选择
        m_labelMap = activity.getMainApp().getCrmManager().getLabelMap();
        m_cvLabel.setTitleText(R.string.custom_label);
        m_cvLabel.setRightContentHint(R.string.custom_label);

        //地址选择
        m_cvAddress.setTitleText(R.string.custom_address);
        m_cvAddress.setRightContentText(R.string.custom_address);
        m_cvAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The current address is handed to the manager before the address page opens.
                // onResume shows it again through updateAddressText.
                activity.getMainApp().getCrmManager().setAddressData(m_customData.getAddress());
                ActivitySwitcher.openInputAddress(activity);
            }
        });

        m_cvLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Keyboards are hidden before the picker opens. If the names are still null (map
                // empty, request just sent), a loading toast shows and the user can tap again.
                clearEditViews();
                updateLabelList();
                if (m_labelNames == null) {
                    activity.showToastRes(R.string.loading_label_data);
                    return;
                }
                new CommonDialog.CommonDialogBuilder(activity)
                        .setGravity(2)
                        .setSingleChoice(m_labelMap.indexOfKey(Integer.valueOf(m_customData.getCustomLabel())), m_labelNames)
                        .setOnMultiChoiceListener(new CommonDialog.OnMultiChoiceListener() {
                            @Override
                            public void onMultiChoice(int[] indexArr) {
                                m_customData.setCustomLabel(m_labelMap.keyAt(indexArr[0]));
                                updateLabelText();
                            }
                        })
                      .show();
            }
        });

        //选择负责人
        m_cvChargeName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (m_customData != null) {
                    // A charge id of 0 or less counts as none. Otherwise the current person is put
                    // into the manager's name list before the picker opens, and updateChargeMan on
                    // resume takes the list's first entry back.
                    int chargeId = m_customData.getChargeId();
                    if (chargeId > 0) {
                        activity.getMainApp().getCrmManager().getLabelNames(true).put(chargeId,  m_customData.getChargeName());
                    }

                    SelectChargeManBase base = new SelectChargeManBase();
                    base.setAbleCommonCustom(true);
                    ActivitySwitcher.openCRMSelectChargeMan(activity, base);
                }
            }
        });
    }

    /**
     * The confirmation dialog must be accepted before sub-command 28 is sent. In state 1 this is
     * the only visible bar button.
     */
    @Override
    void onFirstButtonClick() {
        if (m_customData == null) {
            activity.showToastRes(R.string.act_exception_please_try_letter);
            return;
        }

        new CommonDialog.CommonDialogBuilder(activity).setGravity(2)
              .setMessage(String.format(activity.getStringRes(R.string.confirm_deprecated_custom), m_customData.getCustomName()))
              .setTitleRes(R.string.deprecated_custom_hint)
              .setConfirmButton(R.string.deprecate, R.color.red, new CommonDialog.OnButtonClickListener() {
                  @Override
                  public boolean onButtonClick(final CommonDialog dialog) {
                      deprecateCustom();
                      return true;
                  }
              })
              .setCancelTextRes(R.string.cancel)
              .show();
    }

    private void deprecateCustom() {
        Logger2.info("crm~", "CRMCustomCreateOrEditView,deprecatedCustom, " + m_customData.getId());
        // Carries the enterprise and customer ids. The result is handled in case 28 of the
        // listener.
        CRMFilterMessage filterMessage = CRMFilterMessage.create(28);
        filterMessage.setInt("company_id", m_customData.getEnterpriseId());
        filterMessage.setInt("custom_id", m_customData.getId());
        activity.sendMessage(filterMessage);
    }

    /**
     * Runs on every return to the page, such as from the address or charge pages, so new picks
     * show up. It also requests labels so the picker has data.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateAddressText();
        updateChargeMan();

        CrmMainManager mgr = activity.getMainApp().getCrmManager();
        mgr.requestLabelList(activity);
    }

    @Override
    public void onShow() {
        // Detail loading (sub-command 32) happens only in edit mode and only once, while the
        // visible state is set. The reply is handled in case 32, which fills the form.
        if (!isVisibleState() || mode != 1) {
            return;
        }

        CRMFilterMessage filterMessage = CRMFilterMessage.create(32);
        filterMessage.setValue1(m_customData.getEnterpriseId());
        filterMessage.setIntAt8(0, m_customData.getId());
        filterMessage.setFlag14(true);
        activity.sendMessage(filterMessage);
        // Cleared after the request, so coming back from the address or charge pages keeps what was picked.
        markInvisible();
    }

    /**
     * Returns at once when names are cached, so later label changes are not picked up. With a null
     * or empty map it requests labels and leaves the names null. A map of 3 labels gives an array
     * of length 3, filled in values() order.
     */
    private void updateLabelList() {
        if (m_labelNames != null) {
            return;
        }

        if (m_labelMap == null || m_labelMap.size() == 0){
            activity.getMainApp().getCrmManager().requestLabelList(activity);
            return;
        }

        Logger2.wtf("crm~", "CRMCustomCreateOrEditView,updateLabelList, " + m_labelMap.size());
        m_labelNames = new String[m_labelMap.size()];
        int index = 0;
        for (CRMLabelData labelData : m_labelMap.values()) {
            m_labelNames[index++] = labelData.getName();
        }
    }

    private void updateAddressText() {
        if (m_customData != null) {
            m_cvAddress.setRightContentText(m_customData.getAddress().toString());
        }
    }

    /**
     * Only the first entry of the manager's list is taken, and the list is then cleared, so a pick
     * is applied once. The name is shown even when nothing new was picked.
     */
    private void updateChargeMan() {
        if (m_customData != null) {
            CrmMainManager mgr = activity.getMainApp().getCrmManager();
            SparseArray<String> chargeList = mgr.getLabelNames(false);
            if (chargeList != null && chargeList.size() > 0) {
                m_customData.setChargeId(chargeList.keyAt(0));
                m_customData.setChargeName(chargeList.valueAt(0));
                mgr.clearLabelNames();
            }
            m_cvChargeName.setRightContentText(m_customData.getChargeName());
        }
    }

    /**
     * A label id not found in the map shows an empty text.
     */
    private void updateLabelText() {
        if (m_customData != null) {
            CRMLabelData labelData = m_labelMap.get(Integer.valueOf(m_customData.getCustomLabel()));
            m_cvLabel.setRightContentText(labelData == null ? "" : labelData.getName());
        }
    }

    /**
     * The bar shows only in edit mode with customer state 1, and then only the first button is
     * visible. Every other case hides the whole bar. In edit mode m_customData must not be null
     * here.
     */
    private void updateButtonsForState() {
        if (mode == 1 && m_customData.getCustomState() == 1) {
            setButtonTexts(R.string.deprecated_custom, R.string.restore_custom, R.string.delete_custom, R.string.deprecated_custom_hint);
            setButtonBarVisible(true);
            setSecondButtonVisible(false);
            setThirdButtonVisible(false);
        } else {
            setButtonBarVisible(false);
        }
    }

    @Override
    protected void bindContentViews() {
        // Without a field map the activity switches back and no checks are registered. Otherwise
        // each widget's title text is its lookup key, and a missing key leaves that widget
        // unchecked.
        m_filedMap = activity.getMainApp().getCrmManager().getDefaultModel().getCustomFiledList();
        if (m_filedMap == null) {
            activity.switchToLastActivity();
        } else {
            addFieldCheck(new CRMInputItem(m_cvName), m_filedMap.get(m_cvName.getTitle()), R.string.please_input_custom_name);
            addFieldCheck(new CRMInputItem(m_cvLabel), m_filedMap.get(m_cvLabel.getTitle()), R.string.select_custom_label_please);
            addFieldCheck(new CRMInputItem(m_cvAddress), m_filedMap.get(m_cvAddress.getTitle()), R.string.input_address_please);
            addFieldCheck(new CRMInputItem(m_cvChargeName), m_filedMap.get(m_cvChargeName.getTitle()), R.string.select_charge_man_please);
            addFieldCheck(new CRMInputItem(m_cvDetailAddress), m_filedMap.get(m_cvDetailAddress.getTitle()), R.string.input_contact_please);
            addFieldCheck(new CRMInputItem(m_cvPhone), m_filedMap.get(m_cvPhone.getTitle()), R.string.input_phone_please);
            addFieldCheck(new CRMInputItem(m_cvDescription), m_filedMap.get(m_cvDescription.getTitle()), R.string.please_input_custom_description);
        }
    }

    /**
     * Refills the edit texts, then reruns the label, address, charge and button updates with the
     * loaded data. A pending pick in the manager's charge list still takes precedence over the
     * loaded charge person.
     */
    private void fillFormFromData() {
        if (m_customData != null) {
            m_cvName.setEditText(m_customData.getCustomName());
            m_cvDetailAddress.setEditText(m_customData.getContactName());
            m_cvPhone.setEditText(m_customData.getContactPhone());
            m_cvDescription.setEditText(m_customData.getCustomRemark());

            updateLabelText();
            updateAddressText();
            updateChargeMan();
            updateButtonsForState();
        }
    }

    /**
     * Copies the edit texts into the data and hides the keyboards. It then sends sub-command 1
     * when mode is 0 and 2 otherwise. Label, address and charge values are already in the data
     * from their pickers. It always returns true, so the base class then shows the loading dialog.
     */
    @Override
    protected boolean canSave() {
        m_customData.setCustomName(m_cvName.getEditContent());
        m_customData.setContactName(m_cvDetailAddress.getEditContent());
        m_customData.setContactPhone(m_cvPhone.getEditContent());
        m_customData.setCustomRemark(m_cvDescription.getEditContent());

        clearEditViews();
        Logger2.wtf("crm~", "CRMCustomCreateOrEditView,clickSaveBtn");
        int subCMD = mode == 0 ? 1 : 2;
        CRMFilterMessage filterMessage = CRMFilterMessage.create(subCMD);
        filterMessage.setViewData(m_customData);
        activity.sendMessage(filterMessage);
        return true;
    }

    private void clearEditViews() {
        m_cvName.hideKeyboard();
        m_cvDetailAddress.hideKeyboard();
        m_cvPhone.hideKeyboard();
        m_cvDescription.hideKeyboard();
    }

    @Override
    protected void registerMessageHandler() {
        // Each reply is decoded from the message bundle. Save replies also dismiss the loading
        // dialog, and unlisted sub-commands are ignored.
        this.registerListener(47, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(final Message msg) {
                Bundle bundle = msg.getData();
                CRMFilterMessage filterMessage = CRMFilterMessage.fromBundle(bundle);
                switch (filterMessage.getSubCMD()) {
                    case 1:
                    case 2: {
                        dismissLoading();
                        handleSaveResponse(filterMessage);
                        break;
                    }

                    case 28: {
                        if (m_customData == null) {
                            return;
                        }

                        boolean sucess = filterMessage.isSuccess();
                        String error = filterMessage.getResultHint();
                        // The error text is shown whether or not the request succeeded.
                        if (!TextUtils.isEmpty(error)) {
                            activity.showToast(error);
                        }

                        if (sucess) {
                            // The customer state is set to 2 before leaving the page.
                            m_customData.setCustomState(2);
                            activity.backAndRelease();
                        }

                        break;
                    }

                    case 32: {
                        if (m_customData == null) {
                            return;
                        }

                        // Replaces the data with the loaded customer, then refills the form from
                        // it.
                        m_customData.setData(filterMessage.getViewData());
                        fillFormFromData();
                        break;
                    }
                }
            }
        });
    }

    /**
     * Any error text is shown first. Only success leaves the page, so on failure the form stays
     * filled and can be saved again.
     */
    private void handleSaveResponse(CRMFilterMessage filterMessage) {
        String error = filterMessage.getResultHint();
        if (!TextUtils.isEmpty(error)) {
            activity.showToast(error);
        }

        if (filterMessage.isSuccess()) {
            activity.backAndRelease();
        }
    }
}
