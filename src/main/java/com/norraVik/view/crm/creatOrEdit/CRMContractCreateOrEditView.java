/*
 * Form for a contract tied to a business record, with a product list, amount, remark and
 * attachments. setData loads a CRMBusinessContractData and records its business ID as detailType.
 * Products and attachments chosen on other screens come back through CrmMainManager and are picked
 * up in onResume. canSave enforces the product rules when the model requires products, then sends
 * sub-command 22 or 23 depending on the mode. A successful sub-command 58 reply, handled by the
 * base class, opens the business detail for the stored ID.
 */
package com.norraVik.view.crm.creatOrEdit;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.crm.CRMCreateOrEditActivity;
import com.norraVik.misc.HashList;
import com.norraVik.objects.crm.AttachListData;
import com.norraVik.objects.crm.ProductData;
import com.norraVik.objects.crm.createOrEdit.CRMBusinessContractData;
import com.norraVik.objects.crm.createOrEdit.CRMBusinessItemData;
import com.norraVik.objects.crm.createOrEdit.CRMModelFiled;
import com.norraVik.objmgr.crm.CrmMainManager;
import com.norraVik.processPM.CRMFilterMessage;
import com.norraVik.widget.CommonEditView;
import com.norraVik.widget.CommonViewRL;
import com.norraVik.widget.crm.CRMInputItem;
import com.norraVik.widget.crm.CRMProductSelectListLayout;

import java.io.Serializable;

/**
 * Acts as the product list's click listener, so tapping a product opens the product picker.
 */
public class CRMContractCreateOrEditView extends CRMBusinessDetailCreateOrEditBaseView implements CRMProductSelectListLayout.OnProductClickListener {
    private CRMProductSelectListLayout productListLayout;
    private CommonEditView contractAmountView;
    private CommonEditView remarkView;
    private CommonViewRL attachmentView;

    private CRMBusinessContractData contractData;
    private HashList<String, CRMModelFiled> contractFiledList;

    public static CRMContractCreateOrEditView newInstance(CRMCreateOrEditActivity activity, int actionState) {
        CRMContractCreateOrEditView newObj = new CRMContractCreateOrEditView();
        newObj.setMode(actionState);
        newObj.attachActivity(activity);
        return newObj;
    }

    @Override
    protected void inflateContent(LayoutInflater inflater, LinearLayout rootView) {
        // Inflated directly into rootView, which appends the form after any views already there.
        inflater.inflate(R.layout.crm_contract_create_or_edit_view, rootView);
        this.productListLayout = (CRMProductSelectListLayout) rootView.findViewById(R.id.selectListLayout);
        this.contractAmountView = (CommonEditView) rootView.findViewById(R.id.contractAmountCEV);
        this.remarkView = (CommonEditView) rootView.findViewById(R.id.remark);
        this.attachmentView = (CommonViewRL) rootView.findViewById(R.id.attachmentCVRL);

        this.remarkView.setMaxTextNum(200);
        this.attachmentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitySwitcher.openCommonAttach(CRMContractCreateOrEditView.this.activity, CRMContractCreateOrEditView.this.contractData.getAttach(), 0);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Pulls back the products and attachments chosen on other screens each time the view
        // resumes.
        refreshAttachment();
    }

    private void refreshAttachment() {
        CrmMainManager crmMgr = this.activity.getMainApp().getCrmManager();

        SparseArray<ProductData> products = crmMgr.getProducts();
        // Products are appended only once contract data exists, and they are cleared afterwards so
        // the same batch is not added again on a later resume.
        if (products.size() > 0 && this.contractData != null) {
            productListLayout.appendProducts(products, this);
            crmMgr.clearProducts();
        }

        // The manager's list replaces the contract's attachments, even when it is null; an empty
        // or null list blanks the row text.
        AttachListData attachList = crmMgr.getAttachList();
        this.contractData.setAttach(attachList);
        if (attachList != null && attachList.getAttachSize() > 0) {
            String attachStr = String.format(this.activity.getStringRes(R.string.num_ge),
                    this.contractData.getAttach().getAttachSize());
            this.attachmentView.setRightContentText(attachStr);
        } else {
            this.attachmentView.setRightContentText("");
        }
    }

    @Override
    public void onProductClick(ProductData productViewData) {
        // Any tap opens product selection; the picked products come back through
        // crmMgr.getProducts() in refreshAttachment.
        ActivitySwitcher.openCRMSelectProduct(this.activity);
    }

    @Override
    public void setData(Serializable object) {
        if (object == null) {
            new NullPointerException(" CRMContractCreateOrEditView refreshData object == null");
        } else {
            this.contractData = (CRMBusinessContractData) object;
            // The business ID is stored as detailType so that openDetailEditor can open the
            // matching business detail.
            setDetailType(this.contractData.getBusinessID());

            this.productListLayout.setProducts(this.contractData.getProductList(), this);
            if (this.contractData.getAttach().getAttachSize() > 0) {
                this.attachmentView.setRightContentText(
                        String.format(this.activity.getStringRes(R.string.num_ge),
                                this.contractData.getAttach().getAttachSize()));
            }
            // Seeds the manager with the loaded attachments so that refreshAttachment reads the
            // same list back.
            this.activity.getMainApp().getCrmManager().setAttachList(this.contractData.getAttach());
            this.contractAmountView.setEditText(this.contractData.getAmount());
            this.remarkView.setEditText(this.contractData.getRemark());
            this.contractData.setCompanyID(this.activity.getMainApp().getCrmManager().getSelectedId());
        }
    }

    @Override
    protected void bindContentViews() {
        CrmMainManager crmMainManager = this.activity.getMainApp().getCrmManager();
        // If the model has no contract field list, the screen returns to the previous activity and
        // registers no checks.
        this.contractFiledList = crmMainManager.getDefaultModel().getContractFiledList();
        if (this.contractFiledList == null) {
            this.activity.switchToLastActivity();
        } else {
            addFieldCheck(new CRMInputItem(this.contractAmountView), this.contractFiledList.get(this.contractAmountView.getTitle()), R.string.please_input_contract_amount);
            addFieldCheck(new CRMInputItem(this.remarkView), this.contractFiledList.get(this.remarkView.getTitle()), R.string.please_input_contract_detail);
            addFieldCheckWithHint(new CRMInputItem(this.attachmentView), this.contractFiledList.get(this.attachmentView.getTitle()), R.string.please_input_attach, -1);

            // The product list is shown or hidden according to its own model field, looked up by
            // the layout's title.
            boolean isDisplay = contractFiledList.get(this.productListLayout.getTitle()).isDisplay();
            this.productListLayout.setVisibility(isDisplay ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected boolean canSave() {
        // Products are checked only when that field exists, is required and is displayed. An empty
        // list fails the check, and so does any product with a count of 0; for example, products
        // with counts 3 and 0 block the save.
        CRMModelFiled productFiled = this.contractFiledList.get(this.productListLayout.getTitle());
        if (productFiled != null && productFiled.isMustInput() && productFiled.isDisplay()) {
            if (this.productListLayout.getProductListData().size() <= 0) {
                this.activity.showToastRes(R.string.please_select_product);
                return false;
            } else {
                for (int i = 0; i < this.productListLayout.getProductListData().size(); i++) {
                    if (this.productListLayout.getProductListData().valueAt(i).getCount() == 0) {
                        this.activity.showToastRes(R.string.please_select_product_num);
                        return false;
                    }
                }
            }
        }

        // Copied only after the product check passes, so a failed check leaves contractData
        // unchanged.
        this.contractData.setAmount(this.contractAmountView.getEditContent());
        this.contractData.setRemark(this.remarkView.getEditContent());
        this.contractData.setProductList(this.productListLayout.getProductListData());

        // Mode 0 sends sub-command 22 and mode 1 sends 23, with the contract stored under its
        // class name. Other modes send nothing, and the method still returns true.
        switch (this.mode) {
            case 0: {
                CRMFilterMessage cfMeg = CRMFilterMessage.create(22);
                cfMeg.setSerializable(CRMBusinessContractData.class.getName(), this.contractData);
                this.activity.sendMessage(cfMeg);
                break;
            }
            case 1: {
                CRMFilterMessage cfMeg = CRMFilterMessage.create(23);
                cfMeg.setSerializable(CRMBusinessContractData.class.getName(), this.contractData);
                this.activity.sendMessage(cfMeg);
                break;
            }
        }

        return true;
    }

    @Override
    protected void openDetailEditor(boolean isAdd) {
        // Opens the business detail for a fresh CRMBusinessItemData built from detailType, with 2
        // as the last argument.
        ActivitySwitcher.openCRMBusinessDetail(this.activity, new CRMBusinessItemData(this.detailType), 2);
    }
}
