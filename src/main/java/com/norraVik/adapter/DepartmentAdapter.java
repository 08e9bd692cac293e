/*
 * Backs a ListView with a list of department name strings. getView inflates a row once and keeps
 * its holder in the view tag for reuse. Each bind picks a rounded top, bottom or middle background
 * from the row's position and sets the department name.
 */
package com.norraVik.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;

import java.util.ArrayList;

/**
 * 部门列表Adapter
 */

public class DepartmentAdapter extends BaseAdapter {

	/**
	 * Holds the two views of a row, found once when the row is inflated and reused on each rebind.
	 */
	class DepartmentViewHolder {
		RelativeLayout background = null;
		TextView nameView = null;

		DepartmentViewHolder(View view) {
			this.background = (RelativeLayout) view.findViewById(R.id.rl_departments);
			this.nameView = (TextView) view.findViewById(R.id.tv_department);
		}

		void bind(int position) {
			// With three departments, position 0 gets the top background, 2 the bottom one and 1
			// the normal one. With a single department, position 0 is both first and last, and it
			// gets the top background because that test comes first.
			if (position == 0) {
				this.background
						.setBackgroundResource(R.drawable.base_buttons_menu_round_corner_button_top);
			} else if (position == DepartmentAdapter.this.getCount() - 1) {
				this.background
						.setBackgroundResource(R.drawable.base_buttons_menu_round_corner_button_bottom);
			} else {
				this.background
						.setBackgroundResource(R.drawable.base_buttons_menu_round_corner_button_normal);
			}
			this.nameView.setText(DepartmentAdapter.this.departments.get(position));
		}
	}

	private BaseActivity activity = null;
	private LayoutInflater inflater = null;

	/**
	 * The list passed to the constructor is stored as is, so the adapter reads the caller's list
	 * directly.
	 */
	private ArrayList<String> departments = null;

	public DepartmentAdapter(BaseActivity activity, ArrayList<String> departments) {
		this.activity = activity;
		this.departments = departments;
		this.inflater = activity.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return this.departments.size();
	}

	@Override
	public Object getItem(int index) {
		return this.departments.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View oldView, ViewGroup parent) {
		DepartmentViewHolder viewHolder = null;
		// A null oldView means ListView has no row to recycle, so a new row and holder are made
		// and the holder is stored in the tag.
		if (oldView == null) {
			oldView = this.inflater.inflate(R.layout.department_item, null);
			viewHolder = new DepartmentViewHolder(oldView);
			oldView.setTag(viewHolder);
		} else {
			viewHolder = (DepartmentAdapter.DepartmentViewHolder) oldView.getTag();
		}
		viewHolder.bind(index);

		return oldView;
	}

}
