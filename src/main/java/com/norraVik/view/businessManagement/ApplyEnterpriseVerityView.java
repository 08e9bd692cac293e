/*
 * Lets the user type a verification message and send a request to join the enterprise identified
 * by applyId. The submit menu item sends an EnterpriseInfoRequest with sub-command 1. Its reply
 * arrives on channel 41, always shows the returned text as a toast, and opens the enterprise main
 * screen when its result slot is 0. create2 stores the id before attaching the activity.
 * onCreateView must run before the menu is used, because the submit handler reads the input field.
 */
package com.norraVik.view.businessManagement;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.SearchEnterpriseActivity;
import com.norraVik.activity.businessManagement.ApplyEnterpriseVerityActivity;
import com.norraVik.activity.businessManagement.SearchEnterpriseDetailActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.processPM.EnterpriseInfoRequest;
import com.norraVik.view.BaseView;
import com.norraVik.widget.list.JsFunctionHandler;

public class ApplyEnterpriseVerityView extends BaseView {
	private ApplyEnterpriseVerityActivity verityActivity = null;

	private EditText verifyMsgInput = null;

	private int applyId = 0;

	public static ApplyEnterpriseVerityView create2(BaseActivity activity, int applyId) {
		ApplyEnterpriseVerityView view = new ApplyEnterpriseVerityView();
		view.createPage(applyId);
		view.attachActivity(activity);
		return view;
	}

	public ApplyEnterpriseVerityView() {
		setLayoutResId(R.layout.act_apply_enterprise_verity);
	}

	@Override
	public void attachActivity(BaseActivity activity) {
		super.attachActivity(activity);
		this.verityActivity = (ApplyEnterpriseVerityActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		verifyMsgInput = (EditText) this.rootView.findViewById(R.id.et_verify_msg);

		return this.rootView;
	}

	/**
	 * Only the id is kept; it is sent in int slot 1 when the message is submitted.
	 */
	private void createPage(int applyId) {
		this.applyId = applyId;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The home item leaves through backAndRelease.
				this.verityActivity.backAndRelease();
				break;
			case R.id.item_first:
				String text = this.verifyMsgInput.getText().toString();
				// An empty message is not sent; a toast asks for content instead.
				if (!TextUtils.isEmpty(text)) {
					EnterpriseInfoRequest pm = EnterpriseInfoRequest.ofSubCmd(1);
					pm.setIntSlot1(this.applyId);
					pm.setStringSlot21(text);
					this.verityActivity.sendMessage(pm);
				} else {
					this.verityActivity.showToast(this.verityActivity.getStringRes(R.string.the_check_content_cannot_be_null));
				}
		}
		// Every item, handled or not, is reported as consumed.
		return true;
	}

	@Override
	protected void registerMessageHandler() {
		// 加入企业
		registerListener(41, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				EnterpriseInfoRequest pm = EnterpriseInfoRequest.fromBundle(msg.getData());
				switch (pm.getSubCMD()) {
				// 申请加入企业
					case 1:
						// Only the value 0 in slot 16 leads to the search screen; the reply text
						// is shown as a toast for any value.
						switch (pm.getIntSlot16()) {
							case 0:
								openEnterpriseSearch();
								break;
						}
						ApplyEnterpriseVerityView.this.verityActivity.showToast(pm.getRetString());
						break;
				}
			}
		});
	}

	private void openEnterpriseSearch() {
		// The handler accepts a string only when it equals the class name of one of the two
		// enterprise search activities. It is added as a navigation item before the main
		// enterprise screen is opened with 1.
		JsFunctionHandler handle = new JsFunctionHandler() {
			@Override
			public boolean handle(String js) {
				return SearchEnterpriseDetailActivity.class.getName().equals(js) || SearchEnterpriseActivity.class.getName().equals(js);
			}
		};
		this.verityActivity.addNavigationItem(handle);
		ActivitySwitcher.openMainEnterprise(this.verityActivity, 1);
	}

}
