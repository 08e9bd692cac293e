/*
 * Lets the user pick departments from a tree, following the rules carried by a
 * SelectDepartmentItemBase. attachActivity builds a SelectDepartmentMgr around that item, plus a
 * selectable adapter from the manager's tree and selected-id list. onShow requests department data
 * for the user's own enterprise or for a given one. Head clicks edit the manager's selected-id
 * list under single, cascading or capped multi-select rules, then refresh the adapter and the done
 * item's enabled state. The done item passes the manager to the item's clickDone, and
 * onDestroyState releases the adapter and resets the manager.
 */
package com.norraVik.view.businessManagement;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.businessManagement.SelectDepartmentActivity;
import com.norraVik.adapter.cogroup.SelectableCoGroupAdapter;
import com.norraVik.adapter.group.ExpandableGroupAdapter;
import com.norraVik.misc.Logger2;
import com.norraVik.objmgr.department.SelectDepartmentMgr;
import com.norraVik.processPM.GroupInfoRequest;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.serialization.selectDepartment.SelectDepartmentItemBase;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.GroupItem;
import com.norraVik.widget.list.JsEventListener;
import com.norraVik.widget.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.norraVik.widget.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;

import java.util.LinkedList;

public class SelectDepartmentView extends BaseView {
    private SelectDepartmentActivity activity = null;
    private SelectableCoGroupAdapter departmentAdapter = null;
    private SelectDepartmentMgr departmentData = null;
    private SelectDepartmentItemBase itemBase = null;

    private FloatingGroupExpandableListView listView = null;

    public SelectDepartmentView() {
        super();

        setLayoutResId(R.layout.act_department_management);
    }

    public static SelectDepartmentView create(BaseActivity activity, @NonNull SelectDepartmentItemBase item) {
        SelectDepartmentView view = new SelectDepartmentView();
        // itemBase must be set before attachActivity, because attachActivity reads it to build the
        // manager and the adapter.
        view.itemBase = item;
        view.attachActivity(activity);

        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);

        this.activity = (SelectDepartmentActivity) activity;
        this.departmentData = new SelectDepartmentMgr(this.itemBase);
        // The manager registers its message handlers with the activity as soon as the view is
        // attached, before any view is created.
        this.departmentData.registerMsgHandlers(this.activity);
        this.departmentAdapter = new SelectableCoGroupAdapter(this.activity, this.departmentData.getDepartmentTree(), this.departmentData.getSelectedIds(), this.itemBase.isSingleSelectMode());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        this.listView = (FloatingGroupExpandableListView) this.rootView.findViewById(R.id.glv_list);

        this.departmentAdapter.setListView(this.listView);
        this.listView.setAdapter(new WrapperExpandableListAdapter(this.departmentAdapter));

        // The done item starts enabled when an empty selection is allowed or at least one
        // department is already selected.
        this.activity.getHeadMenu().setItemEnabled(0, this.itemBase.isAllowSelectNone() || this.itemBase.getCurrentSelectSize() > 0);
        bindListeners();

        return this.rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.activity.backAndRelease();
                break;

            case R.id.item_first:
                if (this.itemBase != null) {
                    this.itemBase.clickDone(this.activity, this.departmentData);
                }
                break;
        }
        return true;
    }

    private void bindListeners() {
        // When the manager fires a toggle for key "1/", the adapter is told to redraw.
        this.departmentData.putItem("1/", new JsEventListener() {
            @Override
            public void onToggle(boolean isOpen) {
                SelectDepartmentView.this.departmentAdapter.notifyDataSetChanged();
            }

            @Override
            public void onEvent(int widgetType, int eventType, String param) {

            }
        });

        this.departmentAdapter.setSelectionListener(new ExpandableGroupAdapter.OnHeadClickListener() {
            @Override
            public void onHeadClick(GroupItem head) {
                if (head == null) {
                    Logger2.error("child click is NULL");
                    return;
                }

                int departId = head.getIndex();
                // A head at the default level carries no department, so the click is ignored.
                if (departId == GroupItem.DEFAULT_LEVEL) {
                    return;
                }

                int maxSelectCount = SelectDepartmentView.this.itemBase.getMaxSelect();
                LinkedList<Integer> selectedIds = SelectDepartmentView.this.departmentData.getSelectedIds();

                if (maxSelectCount == 1) {
                    // single select
                    if (selectedIds.contains(departId)) {
                        // selected current, no need to change
                        return;
                    }
                    // Clearing and then adding keeps exactly one id in the list.
                    selectedIds.clear();
                    selectedIds.add(departId);
                } else {
                    if (maxSelectCount == -1) {
                        // 选择某一个部门时其下所有子部门均被选中
                        boolean selectAll = !selectedIds.contains(departId);

                        updateSelection(head, selectAll, true);
                        updateSelection(head, selectAll, false);
                    } else {
                        // Removing a selected id ignores the cap; only adding checks it. Example:
                        // with a max of 3 and 3 already selected, a toast is shown and the list
                        // stays unchanged.
                        if (selectedIds.contains(departId)) {
                            selectedIds.remove(Integer.valueOf(departId));
                        } else {
                            // 0 means no limit
                            if (maxSelectCount != 0 &&
                                    selectedIds.size() >= maxSelectCount
                            ) {
                                SelectDepartmentView.this.activity.showFormattedToast(R.string.max_select_n_depart, new Object[]{maxSelectCount});
                                return;
                            }
                            selectedIds.add(departId);
                        }
                    }
                }
                // The item is disabled only when an empty selection is not allowed and the list is
                // empty; otherwise it is enabled.
                SelectDepartmentView.this.activity.getHeadMenu().setItemEnabled(0, (!SelectDepartmentView.this.itemBase.isAllowSelectNone()) && selectedIds.size() <= 0 ? false : true);

                SelectDepartmentView.this.departmentAdapter.notifyDataSetChanged();
            }
        });
    }

    // withoutChildren: walk up to the parents instead of down to the children
    private void updateSelection(GroupItem item, boolean add, boolean withoutChildren) {
        if (item == null) {
            return;
        }

        // Each visited department that is neither paused nor loading is marked loading, and a list
        // request is sent with its key. A cascade therefore also fetches the subtrees it passes
        // through.
        if ((!item.isPaused()) && !item.isLoading()) {
            item.startLoading(); // 触发打开部门加载子部门
            this.activity.sendMessage(ItemListMessage.createWithText(0, item.getKey()));
        }

        int departmentId = item.getIndex();
        // A department id of zero or below is neither selected nor followed. This, or a null item,
        // ends the walk up the parents.
        if (departmentId > 0) {
            LinkedList<Integer> selectedIds = this.departmentData.getSelectedIds();
            if (add) {
                // Checking before adding keeps duplicates out. The removals use Integer.valueOf so
                // that List.remove(Object) is called, not remove by index.
                if (!selectedIds.contains(departmentId)) {
                    selectedIds.add(departmentId);
                }

                if (!withoutChildren) {
                    for (Integer id : item.getChildIds()) {
                        GroupItem child = this.departmentData.getDepartment(id.intValue());
                        updateSelection(child, true, false);
                    }
                }
            } else {
                selectedIds.remove(Integer.valueOf(departmentId));

                if (withoutChildren) {
                    GroupItem parent = this.departmentData.getDepartment(item.getParentId());
                    updateSelection(parent, false, true);
                } else {
                    for (Integer id : item.getChildIds()) {
                        GroupItem child = this.departmentData.getDepartment(id.intValue());
                        updateSelection(child, false, false);
                    }
                }
            }
        }
    }

    @Override
    public void onShow() {
        // Data is requested only while the view is in its visible state; super.onShow runs in both
        // cases.
        if (isVisibleState()) {
            int enterpriseId = this.itemBase.getEnterpriseId();
            GroupInfoRequest message;
            if (enterpriseId == -1) {
                // 请求自己所在企业内部部门数据
                message = GroupInfoRequest.ofSubCmd(15);
            } else {
                // 请求指定企业的部门数据
                message = GroupInfoRequest.ofSubCmd(20);
                message.setEnterpriseIdOf(0, enterpriseId);
            }
            this.activity.sendMessage(message);
        }

        super.onShow();
    }

    @Override
    public boolean onKeyEvent(int keyCode) {
        return this.departmentData.isEnterprise(keyCode);
    }

    @Override
    public void onDestroyState() {
        super.onDestroyState();

        // References to the activity, adapter, manager and list are dropped. The null checks mean
        // a second call skips the release and reset.
        this.activity = null;
        if (this.departmentAdapter != null) {
            this.departmentAdapter.release();
            this.departmentAdapter = null;
        }
        if (this.departmentData != null) {
            this.departmentData.reset();
            this.departmentData = null;
        }

        this.listView = null;
    }
}
