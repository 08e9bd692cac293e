/*
 * Lists the user's attendance appeals from an AttendanceAppealsObjMgr supplied by the caller, with
 * a loading layout and an empty-state layout. create stores that data object before
 * attachActivity, which builds the AppealAdapter from its enterprise id and record list, so the
 * order inside create matters. When shown, the view calls notifyAppealsListIfEmpty and shows
 * loading if that returns true. A message with command 44, sub-command 6 and the same enterprise
 * and user hides the loading layout. The "0/" listener redraws the list and toggles the
 * empty-state layout.
 */
package com.norraVik.view.attendance;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.ClickableRecyclerAdapter;
import com.norraVik.adapter.attendance.AppealAdapter;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.objmgr.attendance.AttendanceAppealsObjMgr;
import com.norraVik.processPM.AttendancePM;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.AttendanceData;
import com.norraVik.widget.list.JsEventListener;

public class AttendanceMyAppealsView extends BaseView {

	private RelativeLayout loadingLayout = null;
	private RelativeLayout noDataLayout;
	private AppealAdapter appealsAdapter;
	private AttendanceAppealsObjMgr appealsData;

	public AttendanceMyAppealsView(){
		super();
		this.setLayoutResId(R.layout.act_attendance_my_appeals);
	}

	public static AttendanceMyAppealsView create(BaseActivity a, AttendanceAppealsObjMgr appealsData) {
		AttendanceMyAppealsView view = new AttendanceMyAppealsView();
		// Must be set before attachActivity, which reads appealsData to build the adapter. With
		// the two lines swapped, appealsData would still be null there.
		view.appealsData = appealsData;
		view.attachActivity(a);
		return view;
	}

	@Override
	public void attachActivity(BaseActivity a) {
		super.attachActivity(a);
		// Relies on super.attachActivity having set activity first.
		appealsAdapter = new AppealAdapter(activity, appealsData.getEnterpriseId(), appealsData.getRecordList());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		super.onCreateView(inflater, container, savedInstanceState);

		RecyclerView listView = (RecyclerView) rootView.findViewById(R.id.my_appeals_lv);
		loadingLayout = (RelativeLayout) rootView.findViewById(R.id.loading_rl);
		noDataLayout = (RelativeLayout) rootView.findViewById(R.id.appealsNoDataRl);

		listView.setLayoutManager(new LinearLayoutManager(activity));
		listView.setAdapter(appealsAdapter);

		this.initListeners();
		return rootView;
	}

	private void initListeners() {
		appealsData.putItem("0/", new JsEventListener() {
			@Override
			public void onToggle(boolean on) {
				if (appealsAdapter != null) {
					appealsAdapter.notifyDataSetChanged();
					// After the redraw, the empty-state layout shows only when the adapter has no
					// items.
					noDataLayout.setVisibility(appealsAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
				}
			}

			@Override
			public void onEvent(int sourceType, int eventType, String eventParams) {
			}
		});

		this.appealsAdapter.setClickListener(new ClickableRecyclerAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View itemView, int position) {
				// A null item for the position is ignored, so the click does nothing.
				AttendanceData appealData = appealsAdapter.getItem(position);
				if(appealData != null){
					// Opens the detail screen with the enterprise id, the item's parent name and
					// the appeal id.
					ActivitySwitcher.openAttendanceAppealsDetail(activity, appealsData.getEnterpriseId(),appealData.getParentName(), appealData.getId());
				}
			}

			@Override
			public void onItemLongClick(View itemView, int position) {
			}
		});

	}

	@Override
	public void onShow() {
		// Loading shows only when notifyAppealsListIfEmpty returns true. The empty-state layout is
		// hidden at the same time so the two are not visible together.
		if (appealsData.notifyAppealsListIfEmpty(activity)) {
			this.showLoading(true);
			noDataLayout.setVisibility(View.GONE);
		}
	}

	private void showLoading(boolean show) {
		loadingLayout.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void registerMessageHandler() {
		this.registerListener(44, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				AttendancePM pm = AttendancePM.fromBundle(msg.getData());

				switch (pm.getSubCMD()) {
					case 6:
						// Both the enterprise id (param15) and the user id (param3) must match, so
						// replies for another enterprise or user leave the loading layout as it
						// is.
						if (appealsData.getEnterpriseId() == pm.getParam15() && appealsData.getUserId() == pm.getParam3()) {
							showLoading(false);
						}
						break;
				}
			}
		});
	}


}
