/*
 * Drives one staff entry form with name, phone and department fields, used to edit an existing
 * entry or to fill a new one. The data being edited lives in itemData, which is built on demand
 * from the input manager's selected index or handed in through setData. setData also makes a
 * snapshot; while a snapshot exists, the text watchers write into it and applySnapshot later
 * copies it back. The mode decides what the main button does: save locally, check the name
 * remotely, or fill the manager's last list item. initView must run before the other view methods,
 * because they use the widgets it binds.
 */
package com.norraVik.view.addStaff;

import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.addStaff.AddStaffByInputActivity;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.PhoneUtil;
import com.norraVik.objmgr.list.AddStaffInputManager;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.processPM.StaffListMessage;
import com.norraVik.viewData.DataItemHolder;

import java.util.ArrayList;

/**
 * 新建成员、编辑成员类
 */
public class InputStaffItem {
	private AddStaffByInputActivity activity;
	private AddStaffByInputView parentView;
	private AddStaffInputManager inputManager;

	private View itemView;
	private EditText nameInput;
	private EditText phoneInput;
	private TextView phoneTips;
	private TextView nameTips;
	private RelativeLayout departmentLayout;
	private TextView departmentText;
	private Button operationButton;
	private Button continueButton;

	private static int layoutId = R.layout.input_staff_unit;
	private DataItemHolder itemData;//部门内点击某个成员记录下该成员的录入数据
	/**
	 * Pending copy of the edits, set through setData; while it is null, edits go straight into
	 * itemData.
	 */
	private DataItemHolder snapshot;
	/**
	 * A name equal to this is shown in red and rejected by submitNameCheck; a null value matches
	 * no name.
	 */
	private String originalName;
	/**
	 * Set true by the continue button and false by the main button, so a reader of
	 * isContinueRequested can tell which one started the name check.
	 */
	private boolean continueRequested;
	/** Result of the last save call. */
	private boolean saved;

	/**
	 * Passed to openDepartmentSelect; stays NO_POSITION until setData supplies a position.
	 */
	private int position = InputStaffItem.NO_POSITION;
	/**
	 * Starts at 0, so the form behaves as TYPE_LOCAL until setMode is called.
	 */
	private int mode;
	public static int NO_POSITION = -1;
	public static int TYPE_LOCAL = 0;
	public static int TYPE_REMOTE = 1;
	public static int TYPE_NEW = 2;

	public InputStaffItem(AddStaffByInputActivity activity, AddStaffByInputView parentView, AddStaffInputManager manager) {
		this.activity = activity;
		this.parentView = parentView;
		this.inputManager = manager;
	}

	/**
	 * Inflates the layout, binds the widgets and wires every listener; the listeners read mode,
	 * snapshot and itemData when the event fires, not when they are bound.
	 */
	public void initView() {
		itemView = View.inflate(activity, layoutId, null);
		nameInput = (EditText) itemView.findViewById(R.id.et_staff_item_name);
		phoneInput = (EditText) itemView.findViewById(R.id.et_staff_item_phone);
		phoneTips = (TextView) itemView.findViewById(R.id.tv_staff_item_tips);
		nameTips = (TextView) itemView.findViewById(R.id.tv_staff_name_tips);
		departmentLayout = (RelativeLayout) itemView.findViewById(R.id.rl_staff_item_department);
		departmentText = (TextView) itemView.findViewById(R.id.tv_staff_item_department);
		operationButton = (Button) itemView.findViewById(R.id.btn_operation);
		continueButton = (Button) itemView.findViewById(R.id.btn_continue);

		phoneTips.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				phoneInput.requestFocus();
				// Puts the caret after the last digit so typing continues at the end.
				phoneInput.setSelection(phoneInput.getText().length());
			}
		});
		nameTips.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nameInput.requestFocus();
			}
		});

		departmentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				parentView.openDepartmentSelect(position);
			}
		});

		operationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.closeSoftInput(v);
				// Cleared here so that a name check started by this button is not taken as a
				// continue request.
				continueRequested = false;
				if (validateInput()) {
					// LOCAL commits the snapshot and returns to page 0; REMOTE only starts the
					// name check; any other mode, including TYPE_NEW, copies the entered title,
					// phone and department into the manager's last list item, returns to page 0
					// and scrolls the list to that entry.
					if (mode == TYPE_LOCAL) {
						if (snapshot != null) {
							applySnapshot();
						}
						parentView.createPage(0);
					} else if (mode == TYPE_REMOTE) {
						submitNameCheck();
					} else {
						parentView.isStaffSelected(inputManager.getSelectedIndex());
						// Overwrites the last entry of the manager's list, so that entry must
						// already exist when this runs.
						DataItemHolder item = inputManager.getItems().getLast();
						item.setTitle(getItemData().getTitle());
						item.setSubtitle(getItemData().getSubtitle());
						item.setViewData(getItemData().getViewData());
						parentView.createPage(0);
						if (inputManager.getAdapter() != null && inputManager.getAdapter().getListView() != null) {
							// getItemCount() - 1 is the position of the entry just filled; for
							// example, 3 items gives position 2.
							inputManager.getAdapter().getListView().setSelection(inputManager.getItemCount() - 1);
						}
					}
				}
			}
		});

		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.closeSoftInput(v);
				if (validateInput()) {
					// Set only after validation passes, so a failed check leaves the earlier value
					// in place.
					continueRequested = true;
					submitNameCheck();
				}
			}
		});

		nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The blank-name hint appears only when the field loses focus; typing clears it
				// through the watcher below.
				if (!hasFocus) {
					if (nameInput.getText().toString().length() == 0) {
						nameTips.setText(R.string.must_input);
					} else {
						nameTips.setText("");
					}
				}
			}
		});
		nameInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				nameTips.setText("");
			}

			@Override
			public void afterTextChanged(Editable s) {
				String name = s.toString();
				// With a snapshot, edits stay in it until applySnapshot runs; without one they go
				// straight into itemData, and the name turns red when it equals originalName.
				if (snapshot != null) {
					snapshot.setTitle(name);
				} else {
					nameInput.setTextColor(activity.getColorRes(name.equals(originalName) ? R.color.red : R.color.black));
					getItemData().setTitle(s.toString());
				}
			}
		});
		phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// When the field loses focus, an empty value shows the must-input hint, a number
				// PhoneUtil rejects shows the format hint, and otherwise the hint is cleared.
				if (!hasFocus) {
					String phone = phoneInput.getText().toString();
					if (phone.length() == 0) {
						phoneTips.setText(activity.getString(R.string.must_input));
					} else if (!PhoneUtil.isValidMobile(phone)) {
						phoneTips.setText(activity.getString(R.string.input_not_format));
					} else {
						phoneTips.setText("");
					}
				}
			}
		});
		phoneInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				phoneTips.setText("");
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Same routing as the name watcher: the snapshot takes the phone number while one
				// exists.
				if (snapshot != null) {
					snapshot.setSubtitle(s.toString());
				} else {
					getItemData().setSubtitle(s.toString());
				}
			}
		});
	}

	/**
	 * @return 上面三项是否都输入了正确的信息
	 */
	public boolean validateInput() {
		// All three checks run even after one fails, so every hint is refreshed in a single pass;
		// for example, an empty name and a bad phone both get hints, the name field takes focus
		// and the result is false.
		boolean result = true;
		boolean isFocused = false;//是否已经编辑了某一项

		if (TextUtils.isEmpty(nameInput.getText().toString())) {
			isFocused = true;
			result = false;
			nameInput.requestFocus();
			activity.showSoftInput(nameInput);
			nameTips.setText(R.string.must_input);
		}

		String phone = phoneInput.getText().toString();
		if (phone.length() == 0) {
			result = false;
			phoneTips.setText(activity.getString(R.string.must_input));
			// The keyboard goes to the phone field only when the name check has not already
			// claimed it.
			if (!isFocused) {
				activity.showSoftInput(phoneInput);
			}
		} else if (!PhoneUtil.isValidMobile(phone)) {
			result = false;
			phoneTips.setText(activity.getString(R.string.input_not_format));
			if (!isFocused) {
				activity.showSoftInput(phoneInput);
			}
		} else {
			phoneTips.setText("");
		}

		// The department has no inline hint, so a toast reports it instead.
		if (departmentText.getText().toString().length() == 0) {
			result = false;
			activity.showToastRes(R.string.select_member_department);
		}


		return result;
	}

	void setOriginalName(@Nullable String originalName) {
		this.originalName = originalName;
		// Recolors at once because the current text may already equal the new name; a null name
		// always gives black.
		nameInput.setTextColor(activity.getColorRes(nameInput.getText().toString().equals(originalName) ? R.color.red : R.color.black));
	}

	/**
	 * Dropping both objects makes refreshView rebuild itemData from the manager's selected index,
	 * so the form shows that entry's data again.
	 */
	public void resetInput() {
		itemData = null;
		snapshot = null;
		refreshView();
		nameInput.requestFocus();
	}

	/**
	 * Stops with a toast when the title equals a non-empty originalName; otherwise shows the
	 * progress dialog and sends sub-command 1 with a one-name filter list, whose reply nothing in
	 * this class reads.
	 */
	void submitNameCheck() {
		String name = getItemData().getTitle();
		if (!TextUtils.isEmpty(originalName) && originalName.equals(getItemData().getTitle())) {
			activity.showToastRes(R.string.content_filter_please_input_again);
		} else {
			parentView.showProgressDialog();
			ArrayList<String> nameList = new ArrayList<>();
			nameList.add(name);
			activity.sendMessage(StaffListMessage.createWithFilterWords(1, nameList));
		}
	}

	public void sendAddStaff() {
		// Builds a sub-command 0 message for exactly one staff member, so every field is written
		// at slot 0 from itemData's title, phone and department index.
		StaffListMessage msg = StaffListMessage.createWithSubCmd(0);
		msg.setStaffSize(1);
		msg.setCompanyId(activity.getEnterpriseId(), 0);
		msg.setStaffType(activity.getType());
		msg.setStaffName(getItemData().getTitle(), 0);
		msg.setStaffPhone(getItemData().getSubtitle(), 0);
		msg.setStaffDep(getItemData().getViewData().getIndex(), 0, 0);
		activity.sendMessage(msg);
	}

	/**
	 * Fills the widgets from itemData, except that the department label prefers the snapshot's
	 * department when one is present.
	 */
	public void refreshView() {
		nameInput.setText(getItemData().getTitle());
		// Places the caret at the end of the name.
		nameInput.setSelection(getItemData().getTitle().length());
		phoneInput.setText(getItemData().getSubtitle());
		if (snapshot != null && snapshot.getViewData() != null) {
			departmentText.setText(snapshot.getViewData().getTitle());
		} else if (getItemData().getViewData() != null) {
			departmentText.setText(getItemData().getViewData().getTitle());
		} else {
			departmentText.setText("");
		}
		// LOCAL and NEW show save and hide the continue button; REMOTE shows submit and the
		// continue button.
		operationButton.setText(mode == TYPE_LOCAL || mode == TYPE_NEW ? activity.getString(R.string.save) : activity.getString(R.string.submit));
		continueButton.setVisibility(mode == TYPE_LOCAL || mode == TYPE_NEW ? View.GONE : View.VISIBLE);

		// Unlike the focus check, an empty phone gets no hint here; only a non-empty invalid
		// number does.
		if (phoneInput.getText().toString().length() > 0 && !PhoneUtil.isValidMobile(phoneInput.getText().toString())) {
			phoneTips.setText(activity.getString(R.string.input_not_format));
		} else {
			phoneTips.setText("");
		}

		// startLoading is called before the request, so a later refresh while it is loading, or
		// once it is paused, sends no second ItemListMessage.
		if (getItemData().getViewData() != null && !getItemData().getViewData().isPaused() && !getItemData().getViewData().isLoading()) {
			getItemData().getViewData().startLoading();
			activity.sendMessage(ItemListMessage.createWithText(5, getItemData().getViewData().getKey()));
		}

		// The keyboard is shown 100 ms later rather than at once.
		activity.postDelayedOnView(new Runnable() {
			@Override
			public void run() {
				activity.showSoftInput(nameInput);
			}
		}, 100L);
	}

	/**
	 * Requires itemData to already hold department data; copies the title the manager now has for
	 * that department index into itemData and the label.
	 */
	public void refreshDepartmentName() {
		getItemData().getViewData().setTitle(inputManager.getViewData(getItemData().getViewData().getIndex()).getTitle());
		departmentText.setText(getItemData().getViewData().getTitle());
	}

	/**
	 * The next getItemData call rebuilds itemData from the selected index.
	 */
	public void clearData() {
		snapshot = null;
		itemData = null;
	}

	/**
	 * Starts editing an existing entry: data becomes itemData, and a snapshot begins with its
	 * title, phone and department, which the watchers then edit.
	 */
	public void setData(DataItemHolder data, int position) {
		this.itemData = data;
		this.snapshot = new DataItemHolder(data.getTitle(), data.getSubtitle());
		snapshot.setViewData(data.getViewData());
		this.position = position;
	}

	/**
	 * Builds itemData lazily from the manager's view data at the selected index; when that index
	 * is -1 it logs the caller's stack trace but still builds.
	 */
	public DataItemHolder getItemData() {
		if (itemData == null) {
			if (inputManager.getSelectedIndex() == -1) {
				Logger2.error("debugTest", "EditStaffView(getStaffView) : " + Logger2.callerStackTrace());
			}
			itemData = new DataItemHolder(inputManager.getViewData(inputManager.getSelectedIndex()));
		}
		return itemData;
	}

	public DataItemHolder getSnapshot() {
		return snapshot;
	}

	/**
	 * Returns false without a snapshot; otherwise compares title, then phone, then department
	 * index, the last only when both sides have department data, so a department present on just
	 * one side counts as unchanged. For example, the same name and phone with indexes 2 and 5
	 * gives true.
	 */
	public boolean isModified() {
		boolean result = false;
		if (snapshot != null) {
			if (!getItemData().getTitle().equals(snapshot.getTitle())) {
				result = true;
			} else if (!getItemData().getSubtitle().equals(snapshot.getSubtitle())) {
				result = true;
			} else if (getItemData().getViewData() != null && snapshot.getViewData() != null) {
				if (getItemData().getViewData().getIndex() != snapshot.getViewData().getIndex()) {
					result = true;
				}
			}
		}
		return result;
	}

	public void applySnapshot() {
		DataItemHolder item = getItemData();
		// The mark is cleared only when a marked item's title actually changes.
		if (item.isMarked() && !item.getTitle().equals(snapshot.getTitle())) {
			item.setMarked(false);
		}
		item.setTitle(snapshot.getTitle());
		item.setSubtitle(snapshot.getSubtitle());
		item.setViewData(snapshot.getViewData());
	}

	public View getView() {
		return itemView;
	}

	/** The name field; the activity closes the soft input from it. */
	public EditText getEditText() {
		return nameInput;
	}

	/**
	 * Applies the pending edit when the input is valid. isSaved reports whether the last call did.
	 */
	public void save() {
		// Stores the validation result for isSaved; the snapshot is applied only when the input is
		// valid and a snapshot exists.
		saved = validateInput();
		if (saved && snapshot != null) {
			applySnapshot();
		}
	}

	public boolean isSaved() {
		return saved;
	}

	/**
	 * Called by the input manager when cached department data changed; refreshes the shown
	 * department name when the current item has one.
	 */
	public void onViewDataUpdated() {
		// Unlike getItemData, this never creates itemData, and it does nothing before initView.
		if (itemView != null && itemData != null && itemData.getViewData() != null) {
			departmentText.setText(itemData.getViewData().getTitle());
		}
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int type) {
		this.mode = type;
	}

	public boolean isContinueRequested() {
		return continueRequested;
	}
}
