/*
 * Opens a create-or-edit form for one kind of CRM record, chosen entirely from intent extras.
 * onCreate delegates to parseIntent. It reads ACT_TYPE for the record kind, VIEW_TYPE (0 gives the
 * create title, any other value the edit title) and CRM_ID, builds the matching view and title,
 * then configures the view in a fixed order. The head menu shows a save item, and backAndRelease
 * releases the activity and steps back.
 */
package com.norraVik.activity.crm;

import android.content.Intent;
import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.misc.Logger2;
import com.norraVik.view.crm.creatOrEdit.CRMBusinessCreateOrEditView;
import com.norraVik.view.crm.creatOrEdit.CRMContractCreateOrEditView;
import com.norraVik.view.crm.creatOrEdit.CRMCreateOrEditBaseView;
import com.norraVik.view.crm.creatOrEdit.CRMCustomCreateOrEditView;
import com.norraVik.view.crm.creatOrEdit.CRMDeliveryCreateOrEditView;
import com.norraVik.view.crm.creatOrEdit.CRMPayBackCreateOrEditView;
import com.norraVik.view.crm.creatOrEdit.CRMVisitRecordCreateOrEditView;

import java.io.Serializable;

/**
 * The type Crm create or edit activity.
 */
public class CRMCreateOrEditActivity extends BaseActivityWithToolBar {
	/**
	 * Every switch branch assigns this, so it is non-null by the time parseIntent configures it.
	 */
	private CRMCreateOrEditBaseView editView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setReleaseOnSwitchOut(false);
		
		this.parseIntent();
	}
	
	/**
	 * Builds the page: it reads the intent, picks the title and edit view by ACT_TYPE, then loads
	 * data for CRM_ID.
	 */
	private void parseIntent() {
		// Default title, kept for type 2 or for unknown types when viewType is 0.
		int titleRes = R.string.create_business;
		// Intent标志类型
		int type;
		// 视图类型
		int viewType;
		// Data主键
		Serializable id;
		Intent intent = this.getIntent();
		// A missing ACT_TYPE defaults to 2, the business form; a missing VIEW_TYPE defaults to 0,
		// the create title.
		type = intent.getIntExtra("ACT_TYPE", 2);
		viewType = intent.getIntExtra("VIEW_TYPE", 0);
		// CRM_ID may be absent and give null. For type 1 that null becomes -1 before it reaches
		// the custom view, while setData receives the raw value.
		id = intent.getExtras().getSerializable("CRM_ID");
		Logger2.info("crm_dev", "CRMCreateOrEditActivity:parseIntent:43:type="+type+",viewType="+viewType);
		switch (type) {
		case 1:
			titleRes = viewType == 0 ? R.string.create_custom : R.string.edit_custom;
			// Only this branch passes viewType and the id to the factory; the others pass type.
			// Example: ACT_TYPE 1, VIEW_TYPE 1 and CRM_ID 42 give the edit-custom title and a
			// custom view created with 1 and 42.
			editView = CRMCustomCreateOrEditView.create(this, viewType, id != null ? (Integer)id : -1);
			break;
		case 2:
			// Type 2 keeps the create-business default title unless viewType is nonzero.
			if (viewType != 0) {
				titleRes = R.string.edit_business;
			}
			editView = CRMBusinessCreateOrEditView.newInstance(this, type);
			break;
		case 3:
			titleRes = viewType == 0 ? R.string.create_visit_record : R.string.edit_visit_record;
			editView = CRMVisitRecordCreateOrEditView.create(this, type);
			break;
		case 4:
			titleRes = viewType == 0 ? R.string.create_contract : R.string.edit_contract;
			editView = CRMContractCreateOrEditView.newInstance(this, type);
			break;
		case 5:
			titleRes = viewType == 0 ? R.string.create_shipments : R.string.edit_shipments;
			editView = CRMDeliveryCreateOrEditView.create(this, type);
			break;
		case 6:
			titleRes = viewType == 0 ? R.string.create_payback : R.string.edit_payback;
			editView = CRMPayBackCreateOrEditView.create(this, type);
			break;
		// Types outside 1 to 6 get the business view and title: create-business for view type 0,
		// edit-business otherwise.
		default:
			editView = CRMBusinessCreateOrEditView.newInstance(this, type);
			if (viewType == 0) {
				break;
			}
			titleRes = R.string.edit_business;
			break;
		}
		this.setTitle(titleRes);
		// The mode is set before the view is shown, and the data is loaded only after the view is
		// attached.
		editView.setMode(viewType);
		this.showContentView(editView);
		editView.setData(id);
	}

	@Override
	public boolean hasHeadMenu() {
		return true;
	}

	@Override
	public void setupHeadMenuButtons() {
        // Index 0 holds the save text item and is made visible at once.
        headMenu.setMenuItem(0, false, R.string.save);
        headMenu.setItemVisible(0, true);
    }

	@Override
	protected void initViews() {
	}

	@Override
	public void backAndRelease() {
		this.setReleaseOnSwitchOut(true);
		this.switchToLastActivity();
		this.onBackPressed();
	}
}
