/*
 * Edits a staff member's phone number. The caller sets the starting number and an edit type before
 * the view is created. onCreateView fills the field from that number and focuses it, and the
 * delete icon and a text watcher react to edits. On save, it checks the network and the number's
 * format, and for edit type 1 it updates the current staff record and sends a message with the new
 * phone. Any valid save closes the screen.
 */
package com.norraVik.view.businessManagement;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.businessManagement.ModifyStaffPhoneActivity;
import com.norraVik.misc.InputFilters;
import com.norraVik.misc.PhoneValidator;
import com.norraVik.processPM.PmMessage;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.StaffData;

public class ModifyStaffPhoneView extends BaseView {
	ModifyStaffPhoneActivity activity = null;
	EditText phoneEdit = null;
	ImageView deleteButton = null;
	// 手机号编辑提示
	private TextView hintText = null;
	// 编辑类型
	private int editType = 0;

	/**
	 * The text placed in the field by onCreateView, so setPhone must be called before the view is
	 * created. The empty default puts the cursor at 0.
	 */
	String phone = "";

	public ModifyStaffPhoneView() {
		setLayoutResId(R.layout.modify_working_phone);
	}

	public static ModifyStaffPhoneView newInstance(BaseActivity activity) {
		ModifyStaffPhoneView view = new ModifyStaffPhoneView();
		view.attachActivity(activity);
		return view;
	}

	@Override
	public void attachActivity(BaseActivity act) {
		// Attaching the same activity again is skipped, so the base attach runs only once per
		// activity.
		if (this.activity != act) {
			super.attachActivity(act);
			this.activity = (ModifyStaffPhoneActivity) act;
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.rootView = super.onCreateView(inflater, container, savedInstanceState);

		this.phoneEdit = (EditText) this.rootView.findViewById(R.id.et_new_phone);
		this.hintText = (TextView) this.rootView.findViewById(R.id.tv_edit_phone_hint);

		this.phoneEdit.setText(phone);
		// Puts the cursor after the last character of the preset number.
		this.phoneEdit.setSelection(phone.length());
		this.phoneEdit.requestFocus();

		this.deleteButton = (ImageView) this.rootView.findViewById(R.id.imageView_del_new_phone);

		hintText.setVisibility(View.VISIBLE);

		this.initListeners();

		return this.rootView;
	}

	// 初始化监听器
	private void initListeners() {
		this.deleteButton.setOnClickListener(new PhoneDeleteListener(this));

		this.initInput();
	}

	private void initInput() {
		this.phoneEdit.addTextChangedListener(new PhoneTextWatcher(this));

		InputFilter[] filters = InputFilters.getMaxLengthFilters(20);
		// setFilters replaces the field's earlier filters with the ones from
		// InputFilters.getMaxLengthFilters(20).
		this.phoneEdit.setFilters(filters);
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setEditType(int type) {
		editType = type;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			activity.backAndRelease();
			break;
		case R.id.item_first:// 保存事件
			// A network state of 0 shows the network-error toast and leaves the screen open
			// without reading the field.
			if (activity.getMainApp().getNetworkState().getState() == 0) {
				activity.showToast(activity.getStringRes(R.string.net_error_please_check));
			} else {
				String newPhone = this.phoneEdit.getText().toString();

				if (PhoneValidator.isPhoneNumber(newPhone)) {
					// Only edit type 1 changes data. Any other type skips the update but still
					// closes the screen.
					switch (editType) {
					case 1:
						StaffData staff = activity.getMainApp().getStaffDataMgr().getCurrentStaff();
						// If there is no current staff member, nothing is stored or sent, but the
						// screen still closes.
						if (staff != null) {
							staff.setPhone(newPhone);
							// The message created with code 15 carries the staff key and new
							// phone, each at index 0.
							PmMessage pmMessage = PmMessage.create(15);
							pmMessage.setStaffKey(staff.getStaffKey(), 0);
							pmMessage.setPhone(newPhone, 0);
							activity.sendMessage(pmMessage);
						}

						break;

					default:
						break;
					}

					activity.backAndRelease();
				} else {
					// An invalid number shows the format toast and keeps the screen open for
					// another try.
					activity.showToast(activity.getStringRes(R.string.the_format_of_cellphone_is_error));
				}
			}
			break;
		default:
			break;
		}

		// Returns true for every item, including ones not handled above.
		return true;
	}
}
