/*
 * A list screen for choosing contact groups. `create` builds the view and wires a
 * `CrmContactManager`, taken from the parent `GetNameCardView`, into a `NameCardListAdapter`.
 * `setActivity` must run before `createView`, because inflation uses the activity as its context
 * and the adapter needs it too. A row click looks up the matching `GroupItem2` by position and
 * passes it to the activity's `toggleItem`. `refreshData` asks the manager for the group list and
 * redraws the list.
 */
package com.norraVik.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zallarix.iminc.R;
import com.norraVik.activity.GetNameCardActivity;
import com.norraVik.adapter.NameCardListAdapter;
import com.norraVik.misc.HashList;
import com.norraVik.objmgr.list.CrmContactManager;
import com.norraVik.viewData.GroupItem2;
import com.norraVik.widget.list.JsEventListener;

public class NameCardGroupSelectTreeView extends BaseView {

	private GetNameCardActivity activity = null;
	private View contentView = null;
	/**
	 * Group entries in row order; row positions index into this map.
	 */
	private HashList<String, GroupItem2> viewDataMap = null;
	private CrmContactManager objMgr = null;
	private GetNameCardView parentView = null;

	private ListView listView = null;
	private NameCardListAdapter adapter = null;

	public NameCardGroupSelectTreeView() {
		setLayoutResId(R.layout.namecardcogroup_select_listview);
	}

	/**
	 * create view
	 */
	public static NameCardGroupSelectTreeView create(GetNameCardView parentView, HashList<String, GroupItem2> viewDataMap) {
		NameCardGroupSelectTreeView nameCardGroupSelectTreeView = new NameCardGroupSelectTreeView();
		nameCardGroupSelectTreeView.init(parentView, viewDataMap);
		return nameCardGroupSelectTreeView;
	}

	public void setActivity(GetNameCardActivity activity) {
		this.activity = activity;
		// `adapter` exists only after `init`, so this must follow `create`.
		this.adapter.setActivity(this.activity);

		registerMessageHandler();
	}

	private void init(GetNameCardView parentView, HashList<String, GroupItem2> viewDataMap) {
		this.parentView = parentView;
		this.objMgr = this.parentView.getSelectionManager();
		this.viewDataMap = viewDataMap;
		this.adapter = new NameCardListAdapter(this.objMgr);

		// Registers a listener under the key "4/"; only `onToggle` has a body, and it redraws the
		// list.
		this.objMgr.putItem("4/", new JsEventListener() {

			@Override
			public void onToggle(boolean isOpen) {
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onEvent(int type, int groupId, String groupName) {
			}
		});
	}

	public View createView(LayoutInflater inflater) {
		// Inflates with `activity` as the context, so a null activity here means `setActivity` was
		// not called first.
		this.contentView = View.inflate(this.activity, R.layout.namecardcogroup_select_listview, null);
		this.listView = (ListView) this.contentView.findViewById(R.id.listview);
		this.listView.setAdapter(this.adapter);
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position N maps to the Nth entry of `viewDataMap`, so the adapter rows must keep
				// that map's order.
				GroupItem2 item = NameCardGroupSelectTreeView.this.viewDataMap.getAt(position);
				activity.toggleItem(item);
			}
		});

		return this.contentView;
	}

	@Override
	public void refreshData() {
		// The manager fetches the groups for the activity; the list redraws now with whatever data
		// the adapter already holds.
		this.objMgr.requestGroupList(activity);
		if (null != this.adapter) {
			this.adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void registerMessageHandler() {
	}

	@Override
	public View getView() {
		return this.contentView;
	}
}
