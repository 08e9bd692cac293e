/*
 * Edits one text value, a nickname or another name chosen by modifyType, in a single input capped
 * at 15 characters. Before the view is shown, the caller supplies the starting text with
 * setOriginalName and the kind of edit with createPage. onCreateView binds the listeners and then
 * fills the field through onViewStop. The confirm menu item validates the trimmed text. Depending
 * on modifyType, it sends a user-info, staff-list or contact-sort message, or renames the selected
 * department in place. A reply on listener 8 with sub-command 37 closes the screen on success or
 * shows the reported failure reason.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.ModifyNickNameActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.TextFilters;
import com.norraVik.processPM.ContactSortPM;
import com.norraVik.processPM.StaffListMessage;
import com.norraVik.processPM.UserInfoMessage;
import com.norraVik.viewData.GroupItem;
import com.norraVik.viewData.MultiValueViewData;

public class ModifyNickNameView extends BaseView {

	public static ModifyNickNameView newInstance(ModifyNickNameActivity activity) {
		ModifyNickNameView view = new ModifyNickNameView();
		view.attachActivity(activity);
		return view;
	}

	public ModifyNickNameView() {
		this.setLayoutResId(R.layout.modify_nick_name);
	}

	private ModifyNickNameActivity modifyNickNameActivity = null;

	private EditText nameEdit = null;
	private ImageView clearIcon = null;
	/**
	 * Starts empty, so filling the field and the unchanged-name check both work even if
	 * setOriginalName is never called.
	 */
	private String originalName = "";
	/**
	 * Selects the branch taken on confirm; stays 0 unless createPage sets it.
	 */
	private int modifyType = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		this.nameEdit = (EditText) this.rootView.findViewById(R.id.et_nick_name);
		this.clearIcon = (ImageView) this.rootView.findViewById(R.id.iv_del);

		// The listeners and the length filter are installed before onViewStop fills the field, so
		// the text it sets also shows or hides the clear icon.
		this.bindListeners();
		// The form opens with the name it was given.
		this.onViewStop();

		return this.rootView;
	}

	@Override
	public void onViewStop() {
		nameEdit.setText(originalName);
		nameEdit.setHorizontallyScrolling(true);
		int pos = originalName.length();
		// Caps the caret at 15, the same limit given to the length filter; e.g. a 20-character
		// original name puts the caret at 15, a 6-character one at 6.
		pos = pos <= 15 ? pos : 15;
		nameEdit.setSelection(pos);
		nameEdit.requestFocus();
	}

	private void bindListeners() {

		nameEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Keeps any parent from intercepting the rest of the gesture, while returning
				// false lets the field still handle the touch itself.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		nameEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear icon shows only while the field has text, including text set in code.
				if (s.length() <= 0) {
					clearIcon.setVisibility(View.GONE);
				} else {
					clearIcon.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		InputFilter[] filters = TextFilters.maxLengthFilter(15);
		nameEdit.setFilters(filters);

		clearIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				nameEdit.setText("");
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case (android.R.id.home):
			this.modifyNickNameActivity.backAndRelease();
			break;

		case R.id.item_first: {

			String name = nameEdit.getText().toString().trim();
			// An unchanged name, compared after trimming, closes the screen without checking the
			// network or sending anything.
			if (name.equals(originalName)) {
				modifyNickNameActivity.backAndRelease();
				break;
			}

			// Network state 0 stops the edit with a toast and leaves the screen open.
			if (this.modifyNickNameActivity.getMainApp().getNetworkState().getState() == 0) {
				this.modifyNickNameActivity.showToast(modifyNickNameActivity.getStringRes(R.string.net_error_please_check));
				break;
			}

			if (!TextUtils.isEmpty(name)) {

				// Types 1, 4 and 5 send a staff-list message built from the selected item, using
				// its index as staff uid and its position as company id. Type 3 sends a
				// contact-sort message for the selected department. Other values send nothing.
				switch (modifyType) {
				case 0: {
					UserInfoMessage message = UserInfoMessage.createSubCmd(1);
					message.setNewNickName(name);
					this.modifyNickNameActivity.sendMessage(message);

					break;
				}

				case 1: {
					MultiValueViewData data = this.modifyNickNameActivity.getMainApp().getDepartmentSelectionHolder().getSelectedItem();
					if (data != null) {
						StaffListMessage message = StaffListMessage.createWithSubCmd(12);
						message.setStaffUid(data.getIndex(), 0);
						message.setStaffName(name, 0);
						message.setCompanyId(data.getPosition(), 0);
						this.modifyNickNameActivity.sendMessage(message);
					} else {
						// Only types 1 and 2 leave the screen when nothing is selected; types 3, 4
						// and 5 stay open after the toast.
						this.modifyNickNameActivity.showToast(modifyNickNameActivity.getStringRes(R.string.modify_fail));
						this.modifyNickNameActivity.backAndRelease();
					}
					break;
				}

				// Type 2 only renames the selected department object in memory and always closes
				// the screen, even when no department is selected.
				case 2: {
					GroupItem gi = this.modifyNickNameActivity.getMainApp().getDepartmentSelectionHolder().getSelectedDepartment();

					if (gi != null) {
						gi.setTitle(name);
					} else {
						this.modifyNickNameActivity.showToast(modifyNickNameActivity.getStringRes(R.string.modify_fail));
					}
					this.modifyNickNameActivity.backAndRelease();
					break;
				}

				case 3: {
					GroupItem gi = this.modifyNickNameActivity.getMainApp().getDepartmentSelectionHolder().getSelectedDepartment();

					if (gi != null) {
						ContactSortPM pm = ContactSortPM.createType3(32);
						pm.setGroupIndex(0, gi.getSubIndex());
						pm.setOption(gi.getIndex());
						pm.setSuffix(name);
						this.modifyNickNameActivity.sendMessage(pm);
					} else {
						this.modifyNickNameActivity.showToast(modifyNickNameActivity.getStringRes(R.string.modify_fail));
					}
					break;
				}

				case 4: {
					MultiValueViewData data = this.modifyNickNameActivity.getMainApp().getDepartmentSelectionHolder().getSelectedItem();

					if (data != null) {
						StaffListMessage message = StaffListMessage.createWithSubCmd(20);
						message.setStaffUid(data.getIndex(), 0);
						message.setPrimaryText(name, 0);
						message.setCompanyId(data.getPosition(), 0);
						this.modifyNickNameActivity.sendMessage(message);
					} else {
						this.modifyNickNameActivity.showToastRes(R.string.modify_fail);
					}
					break;
				}
				case 5: {
					MultiValueViewData data = this.modifyNickNameActivity.getMainApp().getDepartmentSelectionHolder().getSelectedItem();

					if (data != null) {
						StaffListMessage message = StaffListMessage.createWithSubCmd(21);
						message.setStaffUid(data.getIndex(), 0);
						message.setSecondaryText(name, 0);
						message.setCompanyId(data.getPosition(), 0);
						this.modifyNickNameActivity.sendMessage(message);
					} else {
						this.modifyNickNameActivity.showToastRes(R.string.modify_fail);
					}
					break;
				}
				}
			} else {
				// A name that is empty after trimming is rejected with a prompt; e.g. three spaces
				// trim to an empty string.
				this.modifyNickNameActivity.showToast(this.modifyNickNameActivity.getString(R.string.input_name_please));
			}
			break;
		}

		default:
			break;
		}

		return true;
	}

	@Override
	public void attachActivity(BaseActivity activity) {
		super.attachActivity(activity);
		modifyNickNameActivity = (ModifyNickNameActivity) activity;
	}

	@Override
	protected void registerMessageHandler() {

		this.registerListener(8, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				UserInfoMessage message = UserInfoMessage.fromBundle(msg.getData());
				switch (message.getSubCMD()) {
				// Only sub-command 37 is handled; other user-info replies on this listener are
				// ignored here.
				case 37: {
					boolean success = message.getResult();
					if (success) {
						// 修改成功
						activity.backAndRelease();
					} else {
						String showMsg = message.getFailReason();
						activity.showToast(showMsg);
					}
					break;
				}
				}
			}
		});
	}

	public void setOriginalName(String originalName) {
		this.originalName = originalName;
	}

	/**
	 * modifyType is set only here, so this must be called before the confirm item is used.
	 */
	public void createPage(int modifyType) {
		this.modifyType = modifyType;
	}

	@Override
	public void onShow() {
		super.onShow();
	}
}
