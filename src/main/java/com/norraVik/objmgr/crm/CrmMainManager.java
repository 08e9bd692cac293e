/*
 * Keeps the CRM state for one selected CRM id: a label list, a default model, a priFlag value, and
 * lazily created holders for products, label names, a name map, attachments, an address and a view
 * state. selectCrm records the id and sends requests for labels (filter subcommand 25), the
 * default model (24) and, when it is unknown, priFlag (user-info subcommand 39). Replies only
 * reach this object after registerHandlers has attached callbacks for message types 47 and 8,
 * which fill labelMap, defaultModel and priFlag. cleanUp resets the selection, labels, view state
 * and default model.
 */
package com.norraVik.objmgr.crm;

import android.annotation.SuppressLint;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.norraVik.activity.BaseActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.SimpleAddressData;
import com.norraVik.objects.crm.AttachListData;
import com.norraVik.objects.crm.CRMDefaultModel;
import com.norraVik.objects.crm.CRMLabelData;
import com.norraVik.objects.crm.ProductData;
import com.norraVik.processPM.CRMFilterMessage;
import com.norraVik.processPM.UserInfoMessage;
import com.norraVik.viewData.SellerTargetItem;
import com.norraVik.viewData.UserViewData;

import org.json.JSONException;
import org.json.JSONObject;

public class CrmMainManager {
    private SparseArray<ProductData> products;
    private SparseArray<String> labelNames;
    private SparseArray<String> nameMap;
    /**
     * A value of -1 means no CRM is selected, and cleanUp sets it back to -1, so the next
     * selectCrm for any id counts as a change.
     */
    private int selectedId = -1;
    private SellerTargetItem viewState;
    private CRMDefaultModel defaultModel = null;
    private AttachListData attachList;
    private SimpleAddressData addressData;
    /**
     * A value of -1 means not known yet, and it is what triggers a user-info subcommand 39
     * request.
     */
    private int priFlag = -1;
    /**
     * Only the subcommand 25 reply handler fills this map, and only cleanUp empties it.
     */
    private HashList<Integer, CRMLabelData> labelMap = new HashList<>();

    public CrmMainManager() {
        this.defaultModel = new CRMDefaultModel();
    }

    public void requestLabelList(BaseActivity activity) {
        // A request goes out only while the map is empty, so once labels have arrived, repeated
        // calls send nothing until cleanUp clears the map.
        if (labelMap.size() <= 0) {
            CRMFilterMessage post = CRMFilterMessage.create(25);
            post.setValue1(selectedId);
            activity.sendMessage(post);
        }
    }

    public HashList<Integer, CRMLabelData> getLabelMap() {
        return labelMap;
    }

    public CRMLabelData getLabel(int id) {
        return labelMap.get(id);
    }

    public int getSelectedId() {
        return selectedId;
    }

    public void selectCrm(BaseActivity activity, int id) {
        // Selecting the id that is already selected returns at once without sending any request.
        if (selectedId != id) {
            selectedId = id;
            UserViewData self = activity.getMainApp().getEnterpriseData();
            // When there is no enterprise data, priFlag is left untouched and keeps the value it
            // had for the earlier selection.
            if (self != null) {
                priFlag = self.getExtra(id);
                if (priFlag == -1) {
                    // The id goes into enterprise slot 0, and the type 8 handler reads the same
                    // slot to match the reply against selectedId.
                    UserInfoMessage post = UserInfoMessage.createSubCmd(39);
                    post.setEnterpriseId(0, id);
                    activity.sendMessage(post);
                }
            }

            // Labels and the default model are requested on every change of id, whatever labelMap
            // already holds, and the label replies are appended to labelMap.
            CRMFilterMessage post = CRMFilterMessage.create(25);
            post.setValue1(id);
            activity.sendMessage(post);

            post = CRMFilterMessage.create(24);
            post.setValue1(id);
            activity.sendMessage(post);
        }

    }

    public int getPriFlag() {
        // Returns the cached value without asking for it, so the result can be -1.
        return getPriFlagChecked(null);
    }

    public int getPriFlagChecked(@Nullable BaseActivity activity) {
        // With an activity, a request is sent when the value is unknown, but the return is still
        // the current cached value; the answer arrives later through the type 8 handler.
        if(activity != null){
            requestPriFlag(activity);
        }
        return priFlag;
    }

    private void requestPriFlag(BaseActivity activity){
        Logger2.wtf("crm~", "CRMMainFG,updatePriFlag, " + selectedId + " , " + priFlag);
        if (priFlag == -1) {
            UserInfoMessage post = UserInfoMessage.createSubCmd(39);
            post.setEnterpriseId(0, selectedId);
            activity.sendMessage(post);
        }
    }

    public SparseArray<String> getLabelNames(boolean force) {
        // Without force, a holder that was never made, or was dropped by clearLabelNames, comes
        // back as null.
        if (force) {
            if (labelNames == null) {
                labelNames = new SparseArray<>();
            }
        }
        return labelNames;
    }

    public SparseArray<String> getNameMap() {
        // Created on first use; clearNameMap drops it, so the next call hands out a new empty
        // array.
        if (nameMap == null) {
            nameMap = new SparseArray<>();
        }
        return nameMap;
    }

    public CRMDefaultModel getDefaultModel() {
        return defaultModel;
    }

    public SparseArray<ProductData> getProducts() {
        if (products == null) {
            products = new SparseArray<>();
        }

        return products;
    }

    public AttachListData getAttachList() {
        // Never returns null: a null set through setAttachList is replaced by a new empty
        // AttachListData on the next call.
        if (this.attachList == null) {
            this.attachList = new AttachListData();
        }

        return this.attachList;
    }

    public void setAttachList(AttachListData attachList) {
        this.attachList = attachList;
    }

    /**
     * The address the address page edits: the customer editor hands its address object over, and
     * the address page writes the user's input back into it.
     */
    public SimpleAddressData getAddressData() {
        return this.addressData;
    }

    public void setAddressData(SimpleAddressData addressData) {
        this.addressData = addressData;
    }

    public void clearProducts() {
        if (products != null) {
            products.clear();
            products = null;
        }
    }

    public void clearLabelNames() {
        if (labelNames != null) {
            labelNames.clear();
            labelNames = null;
        }
    }

    public void clearNameMap() {
        if (nameMap != null) {
            nameMap.clear();
            nameMap = null;
        }

    }

    public SellerTargetItem getViewState() {
        return this.viewState;
    }

    public void setViewState(SellerTargetItem viewState) {
        this.viewState = viewState;
    }

    /**
     * Both callbacks write this manager's fields: message type 47 carries CRM filter replies and
     * type 8 carries user-info replies.
     */
    public void registerHandlers(BaseActivity activity) {
        activity.addMessageHandler(47, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                CRMFilterMessage post = CRMFilterMessage.fromBundle(msg.getData());
                JSONObject jsonObj;
                int num;
                CRMLabelData label;
                switch (post.getSubCMD()) {
                    case 24:
                        try {
                            // The reply's text is the JSON body and delivery_switch is passed
                            // alongside it; a JSON parse error is printed and otherwise ignored.
                            jsonObj = new JSONObject(post.getText26());
                            num = post.getInt("delivery_switch");
                            defaultModel.setDataByJson(jsonObj, num);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 25:
                        // Labels are stored under the keys "CRMLabelData0", "CRMLabelData1", … up
                        // to getItemCount() - 1. Each label is appended by its own id.
                        num = post.getItemCount();
                        Logger2.wtf("crm~", "CRMMainFG,SUB_GET_LABEL_LIST, " + num);
                        for (int i = 0; i < num; ++i) {
                            label = (CRMLabelData) post.getSerializable(CRMLabelData.class.getSimpleName() + i);
                            labelMap.append(Integer.valueOf(label.getId()), label);
                        }
                }

            }
        });
        activity.addMessageHandler(8, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                UserInfoMessage post = UserInfoMessage.fromBundle(msg.getData());
                int top;
                switch (post.getSubCMD()) {
                    case 39:
                        top = post.getEnterpriseId(0);
                        // Replies for any id other than the current selection, such as one for an
                        // id selected earlier, are dropped.
                        if (selectedId == top) {
                            priFlag = post.getExtraValue12(0);
                            Logger2.wtf("crm~", "CRMMainFG,SUB_CRM_LIMIT, " + top + " , " + priFlag);
                        }
                }
            }
        });
    }

    @SuppressLint({"DefaultLocale"})
    public static String formatNumber(double number) {
        // Whole values lose the fraction and others keep two decimals, so 3.0 gives "3" and 3.456
        // gives "3.46". The format uses the default locale, so the separator may be a comma.
        // Values beyond the int range fail the equality test, so 1e10 gives "10000000000.00".
        int value = (int)number;
        return value == number ? String.valueOf(value) : String.format("%.2f", number);
    }

    public void cleanUp() {
        Logger2.debug("crm~", "CRMMainFG,clean");
        // Resetting the selection makes the next selectCrm send all its requests again; priFlag
        // and the lazily made holders are left as they are.
        this.selectedId = -1;
        this.labelMap.clear();
        this.viewState = null;
        if (defaultModel != null) {
            defaultModel.clear();
        }
    }
}
