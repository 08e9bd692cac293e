/*
 * Shows a company's departments in a floating-header expandable list, and when a department row is
 * tapped it fills a right-side drawer with that department's members. create() sets the shared
 * contact manager before calling attachActivity(), because attachActivity() builds the department
 * adapter from it, and onCreateView() then hands both adapters to their lists and registers
 * listeners. The manager is shared in both directions: this view gives it listeners that redraw
 * the department list or one member row, and asks it for departments, members and load state.
 * onDestroyState() releases both adapters and drops every reference, and the adapter and drawer
 * callbacks check for null so they do nothing after that.
 */
package com.norraVik.view.companyContacts;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.CompanyContactsActivity;
import com.norraVik.adapter.ClickableRecyclerAdapter;
import com.norraVik.adapter.contacts.CoGroupExpandableAdapter;
import com.norraVik.adapter.contacts.CompanyContactsMemberAdapter;
import com.norraVik.misc.Logger2;
import com.norraVik.objmgr.list.CompanyContactManager2;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.CheckableItem;
import com.norraVik.viewData.GroupItem;
import com.norraVik.viewData.UnreadGroupList;
import com.norraVik.widget.Validator;
import com.norraVik.widget.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.norraVik.widget.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.norraVik.widget.list.JsEventListener;

public class CompanyContactsByDepartmentView extends BaseView {
	/**
	 * Set only by create(), before attachActivity() runs, so every later method can read it
	 * without a null check until onDestroyState() clears it.
	 */
	private CompanyContactManager2 contactData = null;

	private CoGroupExpandableAdapter departmentAdapter = null;
	private CompanyContactsMemberAdapter memberAdapter = null;

	private DrawerLayout drawerLayout = null;
	private FloatingGroupExpandableListView departmentListView = null;

	private RelativeLayout rightPanel = null;
	private TextView departNameView = null;
	private TextView memberNumView = null;
	private RecyclerView memberListView = null;

	public CompanyContactsByDepartmentView() {
		this.setLayoutResId(R.layout.act_company_contacts_by_department);
	}

	/**
	 * The order matters: contactData must be assigned before attachActivity(), which passes it to
	 * the department adapter, and both adapters must exist before createView() wires the lists.
	 */
	public static CompanyContactsByDepartmentView create(BaseActivity activity, CompanyContactManager2 contactData) {
		CompanyContactsByDepartmentView view = new CompanyContactsByDepartmentView();
		view.contactData = contactData;
		view.attachActivity(activity);
		view.createView();
		return view;
	}

	@Override
	public void attachActivity(BaseActivity activity) {
		super.attachActivity(activity);
		// Reads contactData here, so a view built without create() would give the adapter null.
		this.departmentAdapter = new CoGroupExpandableAdapter(this.activity, this.contactData);
		this.memberAdapter = new CompanyContactsMemberAdapter(this.activity);
	}

	@Override
	public View onCreateView(LayoutInflater arg0, ViewGroup arg1, Bundle arg2) {
		super.onCreateView(arg0, arg1, arg2);

		this.drawerLayout = (DrawerLayout) this.rootView.findViewById(R.id.dl_view);
		this.departmentListView = (FloatingGroupExpandableListView) this.rootView.findViewById(R.id.glv_list);

		this.rightPanel = (RelativeLayout)this.rootView.findViewById(R.id.rl_right);
		// The member list and both labels are looked up inside the right panel rather than the
		// whole root, so they resolve to the drawer's own views.
		this.memberListView = (RecyclerView)this.rightPanel.findViewById(R.id.lv_member_list);
		this.memberListView.setLayoutManager(new LinearLayoutManager(this.activity));
		// With a null item animator, single-row refreshes from refreshItemByKey() redraw in place
		// without the default change animation.
		this.memberListView.setItemAnimator(null);
		this.departNameView = (TextView)this.rightPanel.findViewById(R.id.tv_depart_name);
		this.memberNumView = (TextView)this.rightPanel.findViewById(R.id.tv_member_num);

		// The adapter gets the list view before being wrapped and set, so it already has its list
		// when the list first asks it for rows.
		this.departmentAdapter.setListView(this.departmentListView);
		this.departmentListView.setAdapter(new WrapperExpandableListAdapter(this.departmentAdapter));
        this.memberListView.setAdapter(this.memberAdapter);
		this.registerListeners();

		return this.rootView;
	}

	private void registerListeners() {
		((CompanyContactsActivity) this.activity).setValidator(new Validator() {
			@Override
			public boolean isValid() {
				boolean result = false;
				if (null != CompanyContactsByDepartmentView.this.drawerLayout) {
					if (CompanyContactsByDepartmentView.this.drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
						CompanyContactsByDepartmentView.this.drawerLayout.closeDrawer(Gravity.RIGHT);
						result = true;
					}
				}
				return result;
			}
		});
		// 设置组员数据变动监听
		this.contactData.putItem(String.valueOf(1), new JsEventListener() {
			@Override
			public void onEvent(int tabindex, int index, String data) { }

			@Override
			public void onToggle(boolean changed) {
				if (null != CompanyContactsByDepartmentView.this.departmentAdapter) {
					CompanyContactsByDepartmentView.this.departmentAdapter.notifyDataSetChanged();
				}
			}
		});
		// 设置联系人变动监听
		this.contactData.putItem(String.valueOf(2), new JsEventListener() {
			@Override
			public void onEvent(int tabindex, int index, String data) {
				if (null != CompanyContactsByDepartmentView.this.memberAdapter) {
					CompanyContactsByDepartmentView.this.memberAdapter.refreshItemByKey(Integer.valueOf(data));
				}
			}

			@Override
			public void onToggle(boolean changed) { }
		});

		this.departmentListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPostion, int childPosition, long id) {
				// 打开该部门成员视图
				UnreadGroupList departmentList = CompanyContactsByDepartmentView.this.contactData.getCurrentDepartments();
				// Only childPosition is used; it is mapped through toAdapterPosition() before
				// lookup, and groupPostion is ignored.
				GroupItem data = departmentList.getItemAt(departmentList.toAdapterPosition(childPosition));
				if (null != data) {
                    CompanyContactsByDepartmentView.this.showDepartmentMembers(data.getIndex(), data.getTitle());
				} else {
					Logger2.error("companyContact~", "CompanyContactsByDepartmentView(onChildClick) : data is null");
				}
				// Returns true whether or not a department was found, so the list treats every
				// child click as handled.
				return true;
			}
		});
		this.memberAdapter.setClickListener(new ClickableRecyclerAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				CheckableItem item = CompanyContactsByDepartmentView.this.memberAdapter.getContact(position);
				if (null != item) {
					CompanyContactsByDepartmentView.this.contactData.openViewData(CompanyContactsByDepartmentView.this.activity, item.getItem());
				}
			}

			@Override
			public void onItemLongClick(View view, int position) { }
		});
	}

	private void showDepartmentMembers(int departId, String departName) {
		// memberAdapter is null after onDestroyState(), so a late click does nothing.
		if (null == this.memberAdapter) {
			return;
		}
		Logger2.info("companyContact~", "CompanyContactsByDepartmentView(showMemberView) departId: " + departId);
		// 设置数据
		this.memberAdapter.setData(this.contactData.getDepartmentMembers(departId), this.contactData.getCurrentCompanyId());
		this.departNameView.setText(departName);
		// The count is read after setData(), so it reflects the department just chosen; for
		// example, a department with 5 members formats n_person with 5.
		this.memberNumView.setText(String.format(activity.getString(R.string.n_person), this.memberAdapter.getItemCount()));
		// 打开成员列表视图
		this.drawerLayout.openDrawer(Gravity.RIGHT);
	}

	@Override
	public void onShow() {
		super.onShow();
		// If departments are loaded, the list is just redrawn. Otherwise network state 3 starts a
		// refresh request, state 0 shows a network error toast, and any other state shows a
		// loading toast.
		boolean isLoadedData = this.contactData.isDepartmentsLoaded();
		Logger2.wtf("companyContact~", "CompanyContactsByDepartmentView(onShow) : " + isLoadedData);
		if (isLoadedData) {
			this.departmentAdapter.notifyDataSetChanged();
		} else {
			if (activity.getMainApp().getNetworkState().getState() == 3) {
				this.contactData.requestRefreshByDepartment(activity);
			} else if (activity.getMainApp().getNetworkState().getState() == 0) {
				activity.showToastRes(R.string.net_error_please_check);
			} else {
				activity.showToastRes(R.string.msg_loading_please_hold_on);
			}
		}
	}

	/**
	 * Always closes the member drawer, and requests a refresh whenever departments are not loaded,
	 * without the network state check that onShow() makes.
	 */
	public void refreshOnShow() {
		boolean isLoadedData = this.contactData.isDepartmentsLoaded();
		Logger2.wtf("companyContact~", "CompanyContactsByLetterView(onShow) : " + isLoadedData);
		// 关闭成员列表
		this.closeMemberDrawer();

		if (!isLoadedData) {
			this.contactData.requestRefreshByDepartment(activity);
		}
	}

	/**
	 * 关闭成员列表
	 */
	public void closeMemberDrawer() {
		// drawerLayout is null before onCreateView() and after onDestroyState(), so closing is
		// skipped then.
		if (null != this.drawerLayout) {
			this.drawerLayout.closeDrawer(Gravity.RIGHT);
		}
	}

	@Override
	public void onDestroyState() {
		super.onDestroyState();
		// Each adapter is released before its reference is dropped, and the null checks let this
		// method run more than once.
		if (null != this.departmentAdapter) {
			this.departmentAdapter.release();
			this.departmentAdapter = null;
		}
		if (null != this.memberAdapter) {
			this.memberAdapter.release();
			this.memberAdapter = null;
		}
		this.drawerLayout = null;
		this.rightPanel = null;
		this.departNameView = null;
		this.memberListView = null;
		this.contactData = null;
        this.departmentListView = null;
	}
}
