/*
 * Builds the page listing the entries queued for adding, backed by an InputStaffAdapter over the
 * input manager, plus a row that opens an empty entry form. setActivity must run before initView,
 * because inflating the layout uses the activity.
 */
package com.norraVik.view.addStaff;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zallarix.iminc.R;
import com.norraVik.activity.addStaff.AddStaffByInputActivity;
import com.norraVik.adapter.staff.InputStaffAdapter;
import com.norraVik.objmgr.list.AddStaffInputManager;

/**新建成员项目*/
class NewStaffItem {
	private static int layoutId = R.layout.input_new_staff;
	private AddStaffByInputActivity activity = null;
	private AddStaffByInputView parentView = null;
	private View itemView = null;
	private AddStaffInputManager inputManager = null;
	private InputStaffAdapter adapter = null;

	private ListView listView = null;
	private RelativeLayout addItemLayout = null;

	public NewStaffItem(AddStaffByInputView parentView, AddStaffInputManager inputManager) {
		this.parentView = parentView;
		this.inputManager = inputManager;
		// The adapter exists from construction, so refresh works even before initView.
		adapter = new InputStaffAdapter(this.inputManager);
	}

	public void setActivity(AddStaffByInputActivity activity) {
		this.activity = activity;
		adapter.setActivity(this.activity);
	}

	public void initView(LayoutInflater inflater) {
		itemView = View.inflate(activity, layoutId, null);

		listView = (ListView) itemView.findViewById(R.id.add_staff_list);
		addItemLayout = (RelativeLayout) itemView.findViewById(R.id.rl_add_a_staff_item);

		addItemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//超过50人弹出toast提示
				int maxStaffPerLog = 50;
				// Allows at most 50 entries: with 49, a tap clears the add page, sets TYPE_NEW and
				// opens page 2; with 50, a toast states the limit.
				if (inputManager.getItems().size() < maxStaffPerLog) {
					parentView.getAddStaffPage().clearData();
					parentView.getAddStaffPage().setMode(InputStaffItem.TYPE_NEW);
					parentView.createPage(2);
				} else {
					activity.showToast(activity.getString(R.string.max_add_staff) + maxStaffPerLog + activity.getString(R.string.max_add_staff_per));
				}
			}
		});

		listView.setAdapter(adapter);
		adapter.setListView(listView);
	}

	public void refresh() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public View getView() {
		return itemView;
	}

	public InputStaffAdapter getAdapter() {
		return adapter;
	}
}
