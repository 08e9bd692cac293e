/*
 * Base class for one section of a business detail screen. A subclass sets `layoutResId`. The host
 * calls `inflateInto`, which inflates the layout and runs `initViews`. After that,
 * `setBusinessItem` stores the item and calls `bindData`. The constructor calls
 * `registerMessageHandler` so a subclass can listen for replies before it sends any request.
 * `updateContract` reaches `onContractUpdated` only after inflation.
 */
package com.norraVik.objects.crm.businessdetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.HashList;
import com.norraVik.objects.crm.createOrEdit.CRMBusinessContractData;
import com.norraVik.objects.crm.createOrEdit.CRMBusinessItemData;
import com.norraVik.objects.crm.createOrEdit.CRMModelFiled;
import com.norraVik.widget.CommonTitleTextView;

public abstract class BaseDetailItem {

	BaseActivity activity;
	/**
	 * Each instance holds its own value, set by the subclass constructor, and inflateInto uses it.
	 */
	int layoutResId = -1;
	View rootView = null;
	CRMBusinessItemData businessItem = null;

	BaseDetailItem(BaseActivity baseContext) {
		activity = baseContext;
		// This runs inside the base constructor, before subclass field initializers. An override
		// should only register callbacks and read its fields later, when a message arrives.
		this.registerMessageHandler();
	}

	void registerMessageHandler() {
	}

	public void inflateInto(RelativeLayout parent) {
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a non-null parent, `inflate` attaches the layout and returns the parent. So
		// `rootView` is the parent, and `findViewById` searches all of it.
		rootView = inflater.inflate(layoutResId, parent);
		this.initViews();
	}

	public void setBusinessItem(CRMBusinessItemData item) {
		if (item != null) {
			this.businessItem = item;

			// An item set before `inflateInto` is only stored. `inflateInto` does not bind, so
			// that item shows only after the next call here.
			if (rootView != null) {
				bindData();
			}
		}
	}

	public void updateContract(CRMBusinessContractData contract) {
		if (rootView != null && contract != null) {
			onContractUpdated(contract);
		}
	}

	public static void setFieldVisibility(HashList<String, CRMModelFiled> fieldsList, CommonTitleTextView... fields) {
		if (fieldsList == null) {
			return;
		}
		for (CommonTitleTextView field:fields) {
			// Full-width and ASCII colons are both stripped to form the lookup key, so the title
			// "Remark:" looks up "Remark". A view with no matching entry keeps its current
			// visibility.
			String title = field.getTitle().replaceAll("：", "");
			title = title.replaceAll(":", "");
			CRMModelFiled filed = fieldsList.get(title);
			if (filed==null) {
				continue;
			}
			field.setVisibility(filed.isDisplay()?View.VISIBLE:View.GONE);
		}
	}

	public static void setFieldVisibilityByKey(HashList<String, CRMModelFiled> fieldsList, String key, View... fields) {
		String keyS = key.replaceAll("：", "");
		keyS = keyS.replaceAll(":", "");
		CRMModelFiled filed = fieldsList.get(keyS);
		if (filed==null) {
			return;
		}
		for (View field:fields) {
			field.setVisibility(filed.isDisplay()?View.VISIBLE:View.GONE);
		}
	}

	void onContractUpdated(CRMBusinessContractData contract) {}

	protected abstract void initViews();

	protected abstract void bindData();
}
