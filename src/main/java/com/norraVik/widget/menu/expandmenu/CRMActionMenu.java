/*
 * Drop-down menu of five actions for one business record: create a visit record, a contract, a
 * shipment or a payback, or edit the business. create stores the business and its contract, which
 * may be null, and shows the menu under the anchor view. The shipment item is hidden when the CRM
 * default model's delivery switch is off. Each create action first requires isBusinessSwitch to be
 * true, and some also check the contract. When the checks pass, the action builds a new data
 * object carrying the business and client ids and opens the create-or-edit screen.
 */
package com.norraVik.widget.menu.expandmenu;

import android.view.View;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.objects.crm.createOrEdit.CRMBusinessContractData;
import com.norraVik.objects.crm.createOrEdit.CRMBusinessItemData;
import com.norraVik.objects.crm.createOrEdit.CRMDeliveryData;
import com.norraVik.objects.crm.createOrEdit.CRMPaybackData;
import com.norraVik.objects.crm.createOrEdit.CRMVisitRecordData;

public class CRMActionMenu extends BaseExpandMenu {
	/**
	 * Label order fixes each position: 0 visit record, 1 contract, 2 shipment, 3 payback, 4 edit
	 * business. onItemClick uses the same numbers.
	 */
	private final static int[] labelIds = new int[]{ R.string.create_visit_record, R.string.create_contract, R.string.create_shipments,
		R.string.create_payback, R.string.edit_business };

	private CRMBusinessContractData contract;
	private CRMBusinessItemData businessItem;

	/**
	 * business is dereferenced by every click action except the default, so it must not be null;
	 * contract may be null.
	 */
	public static CRMActionMenu create(BaseActivity activity, View anchorView, CRMBusinessItemData business, CRMBusinessContractData contract) {
		CRMActionMenu menu = new CRMActionMenu(activity);

		menu.setData(business, contract);
		menu.showAtLocation(anchorView);
		return menu;
	}

	private void setData(CRMBusinessItemData business, CRMBusinessContractData contract){
		this.contract = contract;
		this.businessItem = business;
	}

	private CRMActionMenu(BaseActivity activity){
		super(activity);
	}

	@Override
	protected boolean isItemShown(int position) {
		boolean invisible;
		boolean deliverySwitch = activity.getMainApp().getCrmManager().getDefaultModel().getDeliverySwitch();
		invisible = position == 2 && !deliverySwitch;
		return !invisible;
	}

	@Override
	public int getItemCount() {
		return CRMActionMenu.labelIds.length;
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
	public void bindLabel(TextView tv, int position) {
		tv.setText(labelIds[position]);
	}

	@Override
	public boolean hasRedHint(int position) {
		return false;
	}

	@Override
	public boolean onItemClick(int position) {
		switch (position){
			case 0:{ //  创建跟进记录
				// When isBusinessSwitch is false, a toast is shown, and returning true closes the
				// menu without opening anything.
				if(!businessItem.isBusinessSwitch()){
					activity.showToastRes(R.string.please_resume_business);
					return true;
				}

				CRMVisitRecordData data = new CRMVisitRecordData(-1);
				data.setBusinessID(businessItem.getBusinessID());
				data.setClientID(businessItem.getClientID());
				// The create actions pass 3, 4, 5 and 6 as the first argument with 0 as the
				// second; editing passes 2 and 1.
				ActivitySwitcher.openCRMCreateOrEdit(activity, 3, 0, data);
			}break;

			case 1:{ //  创建合同
				if(!businessItem.isBusinessSwitch()){
					activity.showToastRes(R.string.please_resume_business);
					return true;
				}

				// An existing contract stops this action with a toast, so a business gets at most
				// one contract through this menu.
				if(contract != null){
					activity.showToastRes(R.string.this_business_already_have_contract);
					return true;
				}else{
					CRMBusinessContractData data = new CRMBusinessContractData(-1);
					data.setBusinessID(businessItem.getBusinessID());
					data.setClientID(businessItem.getClientID());
					ActivitySwitcher.openCRMCreateOrEdit(activity, 4, 0, data);
				}
			}break;

			case 2: { //  创建发货单
				if(!businessItem.isBusinessSwitch()){
					activity.showToastRes(R.string.please_resume_business);
					return true;
				}

				// Shipments and paybacks need an existing contract, which is also attached to the
				// new data.
				if(contract == null){
					activity.showToastRes(R.string.contract_not_exist_please_create_contract);
					return true;
				}

				CRMDeliveryData data = new CRMDeliveryData(-1);
				data.setBusinessID(businessItem.getBusinessID());
				data.setClientID(businessItem.getClientID());
				data.setContractData(contract);
				ActivitySwitcher.openCRMCreateOrEdit(activity, 5, 0, data);
			} break;

			case 3: { //  创建回款单
				if(!businessItem.isBusinessSwitch()){
					activity.showToastRes(R.string.please_resume_business);
					return true;
				}

				if(contract == null){
					activity.showToastRes(R.string.contract_not_exist_please_create_contract);
					return true;
				}

				CRMPaybackData data = new CRMPaybackData(-1);
				data.setBusinessID(businessItem.getBusinessID());
				data.setClientID(businessItem.getClientID());
				data.setContractData(contract);
				ActivitySwitcher.openCRMCreateOrEdit(activity, 6, 0, data);
			}break;

			case 4:{ //  编辑商机
				// Editing skips the business switch check and passes the existing businessItem
				// rather than a new object.
				ActivitySwitcher.openCRMCreateOrEdit(activity, 2, 1, businessItem);
			} break;
			default: break;
		}
		// Every position, including unknown ones, closes the menu.
		return true;
	}
}
