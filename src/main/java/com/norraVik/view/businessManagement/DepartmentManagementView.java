/*
 * Lists an enterprise's departments in a floating-group expandable list and leads to the info and
 * create screens. A DepartmentMgr made in attachActivity owns the department tree that the
 * CoGroupAdapter displays, and registers its own message handlers on the activity. Each visible
 * show asks it to request the departments again, and the listener from loadDepartments refreshes
 * the adapter on toggle. Tapping a child puts that department into the DepartmentSelectionHolder
 * before opening the info screen, which reads it from there. onDestroyState releases the adapter
 * and resets the manager.
 */
package com.norraVik.view.businessManagement;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.businessManagement.DepartmentManagementActivity;
import com.norraVik.adapter.cogroup.CoGroupAdapter;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.objmgr.department.DepartmentMgr;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.GroupItem;
import com.norraVik.widget.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.norraVik.widget.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.norraVik.widget.list.JsEventListener;

public class DepartmentManagementView extends BaseView
{
	private DepartmentManagementActivity activity = null;
	private CoGroupAdapter adapter = null;
	/**
	 * Holds the enterprise id and the department tree; it is reset and dropped in onDestroyState.
	 */
	private DepartmentMgr dataManager = null;
	private FloatingGroupExpandableListView listView = null;


	public DepartmentManagementView(){
		super();
		setLayoutResId(R.layout.act_department_management);
	}

	public static DepartmentManagementView create(BaseActivity activity)
	{
		DepartmentManagementView view = new DepartmentManagementView();
		view.attachActivity(activity);
		return view;
	}

	@Override
	public void attachActivity(BaseActivity activity)
	{
		super.attachActivity(activity);
		this.activity = (DepartmentManagementActivity) activity;

		this.dataManager = new DepartmentMgr();
		this.dataManager.registerMsgHandlers(this.activity);
		// The adapter is built over the manager's tree here, before any view exists; onCreateView
		// later binds it to the list.
		this.adapter = new CoGroupAdapter(this.activity, this.dataManager.getDepartmentTree());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		this.listView = (FloatingGroupExpandableListView) this.rootView.findViewById(R.id.glv_list);
		this.adapter.setListView(this.listView);
		this.listView.setAdapter(new WrapperExpandableListAdapter(this.adapter));
		loadDepartments();

		this.listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
		{
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
			{
				// The department is looked up by child position alone; the group position is not
				// used.
				GroupItem departmentGroupItem = dataManager.getDepartment(childPosition);
				if(departmentGroupItem != null){
					String departName = departmentGroupItem.getParentName();
					// Fills in a missing parent name from the manager's own entry for that parent,
					// except for the sentinel parent ids -2, -1 and 0.
					if(TextUtils.isEmpty(departName)){
						int parentIndex = departmentGroupItem.getParentId();
						if(parentIndex != -2 && parentIndex != -1 && parentIndex != 0){
							departmentGroupItem.setParent(parentIndex, dataManager.getOrCreateDepartment(parentIndex).getTitle());
						}
					}

					// The info screen reads its department from the holder when it attaches, so it
					// must be set before opening.
					activity.getMainApp().getDepartmentSelectionHolder().setSelectedDepartment(departmentGroupItem);
					ActivitySwitcher.openDepartmentInfo(activity);
				}
				return true;
			}
		});

		return this.rootView;
	}

	/**
	 * Sets the enterprise id that onKeyEvent, the create menu item and the create screen use.
	 */
	public void createPage(int enterpriseId){
		this.dataManager.setEnterpriseId(enterpriseId);
	}

	@Override
	public boolean onKeyEvent(int key)
	{
		return this.dataManager.getEnterpriseId() == key;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId()){
			case android.R.id.home:
				this.activity.backAndRelease();
				break;
			case R.id.item_first:
				// An id of -1 means createPage never set an enterprise, so the create screen is
				// not opened.
				if(this.dataManager.getEnterpriseId() == -1){
					this.activity.showToast(this.activity.getStringRes(R.string.enterprise_data_error_exit_and_try_again));
					break;
				}
				StatisticsHelper.recordEvent(10017,0);
				ActivitySwitcher.openCreateDepartment(this.activity, this.dataManager.getEnterpriseId());
				break;
		}
		// Returns true for every item, handled or not.
		return true;
	}

	private void loadDepartments(){
		// Registers under the key "1/". Toggle events redraw the list, and other events are
		// ignored.
		this.dataManager.putItem("1/", new JsEventListener() {
			@Override
			public void onToggle(boolean isVisible) {
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onEvent(int groupIndex, int catType, String json) {

			}
		});
	}

	@Override
	public void onShow()
	{
		if(this.isVisibleState()){
			// Only a view in its visible state re-requests the departments; replies reach the
			// adapter through the manager and the toggle listener.
			this.dataManager.requestDepartments(this.activity);
		}
		super.onShow();
	}

	@Override
	public void onDestroyState()
	{
		super.onDestroyState();
		this.activity = null;

		// The adapter is released before the manager is reset, and both are nulled.
		if(this.adapter != null){
			this.adapter.release();
			this.adapter = null;
		}

		if(this.dataManager != null){
			this.dataManager.reset();
			this.dataManager = null;
		}
		this.listView = null;
	}
}
