/*
 * Builds a five-entry popup menu of actions on one CRM customer, shows only the entries that fit
 * that customer's state, and routes each tap to a screen or a message. create builds the menu
 * around the customer data and shows it at once under the given root view. The per-position hooks
 * then read the title table and the customer fields. A tap opens a create, edit or charge-man
 * screen through ActivitySwitcher, or sends a CRMFilterMessage with the enterprise and customer
 * ids; deletion first goes through a confirmation dialog.
 */
package com.norraVik.widget.menu.expandmenu;

import android.view.View;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.crm.CRMCustomViewData;
import com.norraVik.objects.crm.createOrEdit.CRMBusinessItemData;
import com.norraVik.objects.crm.selectChargeMan.EditCustomChargeManItem;
import com.norraVik.processPM.CRMFilterMessage;
import com.norraVik.viewData.AttendanceDayItem;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.newDialog.CommonDialog;

public class CRMCustomDetailMenu extends BaseExpandMenu {

    /**
     * Position in this array is the key that isItemShown and onItemClick also switch on, so
     * reordering entries changes which action each label triggers and which state rule hides it.
     */
    private static final int[] menuTitleIds = new int[] {
            R.string.add_business, R.string.edit_custom,
            R.string.restore_custom, R.string.delete_custom, R.string.assign_charge_man
    };

    /**
     * Held by reference as passed to create; when it is null, isItemShown hides every entry.
     */
    private CRMCustomViewData customData;

    /**
     * show the CRMCustomDetailMenu
     */
    public static CRMCustomDetailMenu create(BaseActivity activity, CRMCustomViewData item, View root) {
        CRMCustomDetailMenu menu = new CRMCustomDetailMenu(activity, item);
        menu.showAtLocation(root);
        return menu;
    }

    private CRMCustomDetailMenu(BaseActivity activity, CRMCustomViewData item) {
        super(activity);
        customData = item;

    }

    @Override
    protected boolean isItemShown(int position) {
        // Visibility by position: state 1 shows add-business, edit and assign-charge-man, and
        // state 2 shows restore and possibly delete. Any other state shows none of the five; for
        // example, a customer in state 2 gets at most restore and delete.
        if (customData != null) {
            switch (position) {
                case 0:
                    return customData.getCustomState() == 1 ? true : false;
                case 1:
                    return customData.getCustomState() == 1 ? true : false;
                case 2:
                    return customData.getCustomState() == 2 ? true : false;
                case 3:
                    // Delete also needs the enterprise data and a day item for the customer's
                    // enterprise before the admin check runs; if either is null the entry stays
                    // hidden.
                    if (customData.getCustomState() == 2) {
                        UserViewData data = activity.getMainApp().getEnterpriseData();
                        if (data != null) {
                            int myId = data.getIndex();
                            AttendanceDayItem cld = data.getDayItem(customData.getEnterpriseId());
                            if (cld != null) {
                                // Shown only when the current user administers that
                                // enterprise.
                                return activity.getMainApp().getGroupListManager().getAdminIndex(customData.getEnterpriseId()) > 0;
                            }
                        }
                    }
                    return false;
                case 4:
                    return customData.getCustomState() == 1 ? true : false;
            }

            return true;
        }

        return false;
    }

    @Override
    public int getItemCount() {
        return menuTitleIds.length;
    }

    @Override
    public boolean hasIcon(int position) {
        return false;
    }

    @Override
    public int getIconRes(int position) {
        return 0;
    }

    @Override
    public void bindLabel(TextView labelView, int position) {
        labelView.setText(menuTitleIds[position]);
    }

    @Override
    public boolean hasRedHint(int position) {
        return false;
    }

    @Override
    public boolean onItemClick(int position) {
        switch (position) {
            case 0:
                updateVisibleItems();
                break;
            case 1:
                this.editCustom();
                break;
            case 2:
                this.restoreCustom();
                break;
            case 3:
                confirmDelete();
                break;
            case 4:
                this.setChargeMan();
                break;
        }
        return true;
    }

    /**
     * 添加商机
     */
    private void updateVisibleItems() {
        // When the charge id equals 1 this only shows the change_charge_man_to_mine_please toast.
        // Otherwise it prefills a new CRMBusinessItemData with the customer's name and id and
        // opens the create-or-edit screen with arguments 2 and 0, while edit passes only the
        // customer id with 1 and 1.
        if (customData != null) {
            if (customData.getChargeId() == 1) {
                activity.showToastRes(R.string.change_charge_man_to_mine_please);
            } else {
                CRMBusinessItemData itemData = new CRMBusinessItemData(0);
                itemData.setClientName(customData.getCustomName());
                itemData.setClientID(customData.getId());

                ActivitySwitcher.openCRMCreateOrEdit(activity, 2, 0, itemData);
            }
        }
    }

    /**
     * 编辑客户
     */
    private void editCustom() {
        if (customData != null) {
            Logger2.info("crm~", "CRMCustomDetailView,editCustom, " + customData.getId());
            ActivitySwitcher.openCRMCreateOrEdit(activity, 1, 1, customData.getId());
        }
    }

    /**
     * 恢复客户
     */
    private void restoreCustom() {
        if (customData != null) {
            Logger2.info("crm~", "CRMCustomDetailView,restoreCustom, " + customData.getEnterpriseId() + " , " + customData.getId());
            // Restore and delete build the same message, with company_id and custom_id int fields,
            // and differ only in the type given to create (29 here, 30 in deleteCustom); the
            // action is handed to activity.sendMessage rather than opening a screen.
            CRMFilterMessage msg = CRMFilterMessage.create(29);
            msg.setInt("company_id", customData.getEnterpriseId());
            msg.setInt("custom_id", customData.getId());
            activity.sendMessage(msg);
        }
    }

    /**
     * Deletion is two-step: the dialog formats the customer name into confirm_delete_custom, and
     * only its red confirm button calls deleteCustom.
     */
    private void confirmDelete() {
        (new CommonDialog.CommonDialogBuilder(activity))
                .setGravity(2)
                .setMessage(String.format(activity.getStringRes(R.string.confirm_delete_custom), customData.getCustomName()))
                .setTitleRes(R.string.delete_custom_hint)
                .setConfirmButton(R.string.delete, R.color.red, new CommonDialog.OnButtonClickListener() {
                    @Override
                    public boolean onButtonClick(CommonDialog dialog) {
                        deleteCustom();
                        return true;
                    }
                }).setCancelTextRes(R.string.cancel)
                .show();
    }

    /**
     * 删除客户
     */
    private void deleteCustom() {
        Logger2.info("crm~", "CRMCustomDetailView,deleteCustom, " + customData.getId());
        CRMFilterMessage msg = CRMFilterMessage.create(30);
        msg.setInt("company_id", customData.getEnterpriseId());
        msg.setInt("custom_id", customData.getId());

        activity.sendMessage(msg);
    }

    /**
     * 选择负责人窗口
     */
    private void setChargeMan(){
        if (customData != null) {
            // A positive current charge id is written with its name into the CRM manager's
            // label-name map before the picker opens; zero or negative ids are skipped.
            int chargeManId = customData.getChargeId();
            if (chargeManId > 0) {
                activity.getMainApp().getCrmManager().getLabelNames(true).put(chargeManId, customData.getChargeName());
            }

            Logger2.wtf("crm~", "CRMCustomDetailExpandMenu,setChargeMan, " + customData.getEnterpriseId() + " , " + customData.getId());
            EditCustomChargeManItem item = new EditCustomChargeManItem(customData.getEnterpriseId(), customData.getId());
            item.setAbleCommonCustom(true);
            ActivitySwitcher.openCRMSelectChargeMan(activity,
                    item);
        }
    }
}
