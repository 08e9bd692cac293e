/*
 * Drives the delivery form of the CRM create-or-edit screen: inflateContent builds the rows and
 * click handlers, setData fills them from a CRMDeliveryData, and bindContentViews registers field
 * checks from the delivery field model. Products and attachments chosen on other screens come back
 * through the shared CrmMainManager and are applied in onResume. canSave checks the chosen
 * products against the contract, copies view values into deliveryData and sends message 37 when
 * mode is 0 or 38 when mode is 1. inflateContent must run before setData, and both setData and
 * bindContentViews before canSave, because each reads views or fields an earlier step assigns.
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
import com.norraVik.misc.TimeUtil;
import com.norraVik.objects.crm.AttachListData;
import com.norraVik.objects.crm.ProductData;
import com.norraVik.objects.crm.createOrEdit.CRMBusinessItemData;
import com.norraVik.objects.crm.createOrEdit.CRMDeliveryData;
import com.norraVik.objects.crm.createOrEdit.CRMModelFiled;
import com.norraVik.objmgr.crm.CrmMainManager;
import com.norraVik.processPM.CRMFilterMessage;
import com.norraVik.widget.CommonEditView;
import com.norraVik.widget.CommonViewRL;
import com.norraVik.widget.DateTimePicker.DateTimePickerMenu;
import com.norraVik.widget.crm.CRMInputItem;
import com.norraVik.widget.crm.CRMProductSelectListLayout;
import com.norraVik.widget.newDialog.CommonDialog;

import java.io.Serializable;

public class CRMDeliveryCreateOrEditView extends CRMBusinessDetailCreateOrEditBaseView implements CRMProductSelectListLayout.OnProductClickListener {

    /**
     * Date row; after the picker accepts a date its tag holds the chosen time as an int, and
     * canSave copies that into deliveryData only when the tag is set, so an untouched row keeps
     * the record's loaded date.
     */
    private CommonViewRL timeView = null;
    private CommonViewRL proofView=null;
    private LinearLayout rootLayout = null;
    private CRMProductSelectListLayout productSelectLayout = null;
    private CommonEditView detailEditView = null;
    private CRMDeliveryData deliveryData = null;
    private HashList<String, CRMModelFiled> filedList;

    public static CRMDeliveryCreateOrEditView create(CRMCreateOrEditActivity activity,int detailType){
        CRMDeliveryCreateOrEditView deliveryCreateOrEditView = new CRMDeliveryCreateOrEditView();
        deliveryCreateOrEditView.setDetailType(detailType);
        deliveryCreateOrEditView.attachActivity(activity);
        return deliveryCreateOrEditView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshAttachView();
    }

    private void refreshAttachView(){
        CrmMainManager crmManager = activity.getMainApp().getCrmManager();
        SparseArray<ProductData> productDataSparseArray = crmManager.getProducts();
        // Staged products are appended only when there are some and a record is loaded, then
        // cleared from the manager so the next resume does not append them a second time.
        if (productDataSparseArray.size() > 0 && deliveryData != null) {
            productSelectLayout.appendProducts(productDataSparseArray, this);
            crmManager.clearProducts();
        }

        // The manager's attachment list overwrites the record's on every resume, even when it is
        // null, so whatever the attachment screen left there becomes the record's proof; with
        // three attachments the row shows num_ge formatted with 3.
        final AttachListData attachListData = crmManager.getAttachList();
        deliveryData.setCommonAttach(attachListData);
        if (attachListData != null && attachListData.getAttachSize() > 0) {
                String attachNum = String.format(activity.getStringRes(R.string.num_ge),
                        deliveryData.getCommonAttach().getAttachSize());
                proofView.setRightContentText(attachNum);
            } else {
                proofView.setRightContentText("");
            }
    }

    /**
     * Opens a single-choice dialog listing a none entry followed by every contract product name;
     * the chosen indexes are mapped back to contract products, which are appended to the product
     * list with this view as the click listener.
     */
    @Override
    public void onProductClick(ProductData productData) {

        new CommonDialog.CommonDialogBuilder(activity).setGravity(2)
                .setSingleChoice(-1, getProductNames())
                .setOnMultiChoiceListener(new CommonDialog.OnMultiChoiceListener() {
                    @Override
                    public void onMultiChoice(int[] which) {
                        SparseArray<ProductData> productList = new SparseArray<ProductData>();
                        for (int i = 0; i < which.length; i++) {
                            // index 0 is the "none" entry
                            if (which[0] == 0) {
                                continue;
                            }

                            // Dialog index i names contract product i-1 because getProductNames
                            // puts the none entry at 0, so index 2 picks valueAt(1), the second
                            // contract product.
                            ProductData choiceProductData = deliveryData.getContractData().getProductList().valueAt(which[i] - 1);
                            if (choiceProductData != null) {
                                // A new ProductData with only the id and name is stored, keyed by
                                // id, so the list works on its own object rather than the
                                // contract's.
                                ProductData product = new ProductData(choiceProductData.getProductId());
                                product.setName(choiceProductData.getName());
                                productList.put(choiceProductData.getProductId(), product);
                            }
                        }
                        productSelectLayout.appendProducts(productList, CRMDeliveryCreateOrEditView.this);
                    }
                }).show();
    }

    /**
     * The rows found here are used by every later method; the remark is capped at 200 characters.
     */
    @Override
    protected void inflateContent(LayoutInflater inflater, LinearLayout parent) {
        /***************************初始化View*********************************/
        inflater.inflate(R.layout.crm_shipments_create_or_edit_view, parent);
        timeView = (CommonViewRL) rootView.findViewById(R.id.shipmentsTimeCVRL);
        productSelectLayout = (CRMProductSelectListLayout) rootView.findViewById(R.id.selectListLayout);
        detailEditView = (CommonEditView) rootView.findViewById(R.id.shipmentsDetailCEV);
        proofView = (CommonViewRL) rootView.findViewById(R.id.shipmentsProofCVRL);
        rootLayout = (LinearLayout) rootView.findViewById(R.id.rootLayoutLl);
        detailEditView.setMaxTextNum(200);
        bindClickListeners();
    }


    private void bindClickListeners() {
        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboardForInputs(rootLayout);
                // The picker cannot go past the current time, showing can_not_over_current_time
                // when tried, and opens on now; an accepted time is shown as yyyy-MM-dd and kept
                // in the row's tag for canSave.
                new DateTimePickerMenu(activity).setMaxTime(TimeUtil.getElapsedSeconds(), CRMDeliveryCreateOrEditView.this.activity.getStringRes(R.string.can_not_over_current_time)).setMode(2)
                        .setSelectedTime(TimeUtil.getElapsedSeconds()).setCallback(new DateTimePickerMenu.DateSelectCallback() {
                    @Override
                    public boolean accept(int time) {
                        timeView.setRightContentText(TimeUtil.formatTime(time, "yyyy-MM-dd"));
                        timeView.setTag(time);
                        return true;
                    }
                }).show();
            }
        });

        proofView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changes made on the attachment screen come back through the manager list that
                // refreshAttachView reads on resume.
                ActivitySwitcher.openCommonAttach(activity, deliveryData.getCommonAttach(), 0);
            }
        });
    }

    /**
     * Views are filled only when the record carries contract data, because the product dialog and
     * canSave read the contract's product list; the business id becomes the detail type and the
     * company id comes from the manager's current selection.
     */
    @Override
    public void setData(Serializable serializable) {
        if (serializable == null) {
            new NullPointerException(" CRMContractCreateOrEditView refreshData object == null");
            return;
        }

        deliveryData = ((CRMDeliveryData)serializable);

        if (deliveryData.getContractData() != null){
            setDetailType(deliveryData.getBusinessID());
            productSelectLayout.setProducts(this.deliveryData.getProductList(), this);
            timeView.setRightContentText(TimeUtil.formatDateTime(deliveryData.getDate(), null));
            detailEditView.setEditText(deliveryData.getRemark());

            deliveryData.setCompanyID(activity.getMainApp().getCrmManager().getSelectedId());

            if (deliveryData.getCommonAttach().getAttachSize() > 0) {
                proofView.setRightContentText(String.format(activity.getStringRes(R.string.num_ge), deliveryData.getCommonAttach().getAttachSize()));
            }
            // Seeding the manager with the record's attachments lets the attachment screen and the
            // next refreshAttachView start from this list.
            activity.getMainApp().getCrmManager().setAttachList(deliveryData.getCommonAttach());
        }

    }

    /**
     * Builds the dialog entries: slot 0 holds the no_have text and slot i+1 the name of contract
     * product i, so a contract with two products gives three entries.
     */
    private String[] getProductNames() {
        SparseArray<ProductData> productList =  deliveryData.getContractData().getProductList();
        String[] names = new String[productList.size() + 1];
        names[0] = activity.getStringRes(R.string.no_have);
        for (int i = 0; i < productList.size(); i++) {
            names[i + 1] = productList.valueAt(i).getName();
        }
        return names;
    }

    /**
     * Registers one check per row, looked up by the row's title, with the message shown when it
     * fails; without a model the activity returns to the previous screen. The product row is only
     * shown or hidden here, and its required rule is checked in canSave.
     */
    @Override
    protected void bindContentViews() {
        filedList = activity.getMainApp().getCrmManager().getDefaultModel().getDeliveryFiledList();
        if (filedList == null) {
            activity.switchToLastActivity();
        } else {
            addFieldCheck(new CRMInputItem(timeView), filedList.get(timeView.getTitle()), R.string.please_input_delivery_time);
            addFieldCheck(new CRMInputItem(detailEditView), filedList.get(detailEditView.getTitle()), R.string.please_input_shipments_detail);
            addFieldCheckWithHint(new CRMInputItem(proofView), filedList.get(proofView.getTitle()), R.string.please_input_attach, -1);

            CRMModelFiled modelFiled = filedList.get(productSelectLayout.getTitle());
            if (modelFiled != null){
                boolean isShow = modelFiled.isDisplay();
                productSelectLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }

        }
    }

    @Override
    protected boolean canSave() {
        // Products are required only when the product field is both required and displayed; then
        // the list must be non-empty and no entry may have a count of 0.
        CRMModelFiled modelFiled = filedList.get(productSelectLayout.getTitle());
        if (modelFiled != null){
            boolean isShow = modelFiled.isMustInput() && modelFiled.isDisplay();
            if (isShow){
                boolean done = productSelectLayout.getProductListData().size() > 0;
                if (!done)
                {
                    activity.showToastRes(R.string.please_select_product);
                    return false;
                }
                else {
                    for (int i = 0;i < productSelectLayout.getProductListData().size();i++){
                        ProductData perduct =  productSelectLayout.getProductListData().valueAt(i);
                        if (perduct.getCount() == 0){
                            activity.showToastRes(R.string.please_select_product_num);
                            return false;
                        }

                    }
                }
            }
        }

        // Every chosen product, required or not, must exist in the contract by id and may not
        // exceed the contract quantity; with 5 in the contract, choosing 6 shows
        // delivery_product_num_over_hint with that product's name and returns false.
        SparseArray<ProductData> productList = deliveryData.getContractData().getProductList();
        SparseArray<ProductData> productDataList = productSelectLayout.getProductListData();
        for (int i = 0; i < productDataList.size(); i++) {
            ProductData newProductData = productDataList.valueAt(i);
            ProductData oldProductData = productList.get(newProductData.getProductId());
            if (oldProductData == null) {
                // 数据错误，无法交付
                activity.showToastRes(R.string.data_error_please_retry);
                return false;
            }
            if (newProductData.getCount() > oldProductData.getCount()) {
                // 数据溢出
                String warnning = String.format(activity.getStringRes(R.string.delivery_product_num_over_hint), newProductData.getName());
                activity.showToast(warnning);
                return false;
            }
        }

        if (timeView.getTag() != null) {
            deliveryData.setDate((int)timeView.getTag());
        }
        deliveryData.setRemark(detailEditView.getEditContent());
        deliveryData.setProductList(productSelectLayout.getProductListData());


        // Mode 0 sends message 37 and mode 1 sends message 38, each carrying deliveryData under
        // the class's simple name; any other mode sends nothing yet still returns true.
        switch (mode) {
            case 0: {
                // create
                CRMFilterMessage msg = CRMFilterMessage.create(37);
                msg.setSerializable(CRMDeliveryData.class.getSimpleName(), deliveryData);
                activity.sendMessage(msg);
                break;
            }
            case 1: {
                // edit
                CRMFilterMessage msg = CRMFilterMessage.create(38);
                msg.setSerializable(CRMDeliveryData.class.getSimpleName(), deliveryData);
                activity.sendMessage(msg);
                break;
            }
        }
        return true;
    }

    /**
     * Opens the business detail screen for a new item built from detailType alone, passing 3.
     */
    @Override
    protected void openDetailEditor(boolean careForResult) {
        CRMBusinessItemData businessItemData = new CRMBusinessItemData(detailType);
        ActivitySwitcher.openCRMBusinessDetail(activity, businessItemData, 3);
    }
}
