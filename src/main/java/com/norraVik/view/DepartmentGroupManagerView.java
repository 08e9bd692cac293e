/*
 * Shows one department group's "only those in charge may speak" switch and sends each change as a
 * sub-command 37 request. That request carries the department's flag word with its lowest bit set
 * or cleared. createPage and setFlags supply the id and flags that requestSetFlag reads; until
 * they are called, both are 0. Type 2 item-list packets with sub-command 3 for the same department
 * id set the check box from the packet's muted state.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.DepartmentGroupManagerActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.processPM.ContactSortPM;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.widget.checkbox.BaseImageCheckBox;
import com.norraVik.widget.checkbox.ItemSelectedImageCheckBox;
import com.norraVik.widget.checkbox.OnCheckChangeListener;

/**
 * 成员管理的视图
 */
public class DepartmentGroupManagerView extends BaseView {
    private DepartmentGroupManagerActivity departmentGroupManagerActivity = null;
    /**
     * Department id compared against each packet item's measure height, and sent as the request
     * option.
     */
    private int departmentId;
    /**
     * Flag word sent back on every change; only its lowest bit (value 1) is changed here.
     */
    private int flags;

    private RelativeLayout onlyChargeLayout = null;
    private ItemSelectedImageCheckBox onlyChargeCheckBox = null;

    public DepartmentGroupManagerView() {
        super();

        setLayoutResId(R.layout.department_group_manager);
    }

    public static DepartmentGroupManagerView create(DepartmentGroupManagerActivity activity) {
        DepartmentGroupManagerView view = new DepartmentGroupManagerView();
        view.attachActivity(activity);

        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        // Attaching the same activity again does nothing; a different one replaces it.
        if (departmentGroupManagerActivity != activity) {
            super.attachActivity(activity);
            departmentGroupManagerActivity = (DepartmentGroupManagerActivity) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        onlyChargeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_only_charge_can_speak);
        onlyChargeCheckBox = (ItemSelectedImageCheckBox) rootView.findViewById(R.id.ib_only_charge_can_speak);

        setClickListeners();

        return rootView;
    }

    private void setClickListeners() {
        // The whole row toggles the box. Offline, it only shows the network toast, and the box
        // keeps its state.
        onlyChargeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (departmentGroupManagerActivity.getMainApp().getNetworkState().getState() == 0) {
                    departmentGroupManagerActivity.showToast(departmentGroupManagerActivity.getStringRes(R.string.net_error_please_check));
                } else {
                    // 埋点
                    StatisticsHelper.recordEvent(10185, 0);
                    // The new state is the inverse of the current one, and it is shown before the
                    // request is sent.
                    boolean selected = !onlyChargeCheckBox.isChecked();
                    onlyChargeCheckBox.setChecked(selected);
                    if (!selected) {
                        onlyChargeCheckBox.setChecked(false);
                    }
                    requestSetFlag(departmentId, selected);
                }
            }
        });
        onlyChargeCheckBox.setOnCheckChangeListener(new OnCheckChangeListener() {
            @Override
            public void onCheckChanged(BaseImageCheckBox checkBox, boolean isChecked) {
                // While offline the request is skipped and the box is reset.
                if (departmentGroupManagerActivity.getMainApp().getNetworkState().getState() == 0) {
                    departmentGroupManagerActivity.showToast(departmentGroupManagerActivity.getStringRes(R.string.net_error_please_check));
                    onlyChargeCheckBox.setChecked(!isChecked);
                } else {
                    if (isChecked) {
                        onlyChargeCheckBox.setChecked(true);
                    }
                    requestSetFlag(departmentId, isChecked);
                }
            }
        });

    }

    public void createPage(int departmentId) {
        this.departmentId = departmentId;
    }

    /**
     * Builds the chat key with type 3 and the stored department id.
     */
    public String getChatKey() {
        return BaseChatObject.makeHashKey(3, departmentId);
    }

    /**
     * 设置部门群中职权成员是否有发言权
     *
     * @param checked 是否可以发言
     */
    public void setOnlyChargeChecked(boolean checked) {
        // Ignored before onCreateView has found the box.
        if (onlyChargeCheckBox != null)
            onlyChargeCheckBox.setChecked(checked);
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    private void requestSetFlag(int departmentId, boolean isOnlyChargeCanSpeak) {
        // Example: with flags 6, enabling sends 7; with flags 7, disabling sends 6. All other bits
        // pass through unchanged.
        ContactSortPM pm = ContactSortPM.createDefault(37);
        pm.setOption(departmentId);
        pm.setGeneration(isOnlyChargeCanSpeak ? (flags | 1) :
                (flags & (~1)));

        departmentGroupManagerActivity.sendMessage(pm);
    }

    @Override
    protected void registerMessageHandler() {
        registerListener(2, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                // Packets with no items are ignored.
                final int TARGET_COUNT = 1;
                ItemListMessage itemMsg = ItemListMessage.fromBundle(msg.getData());
                int count = itemMsg.getCount();
                if (count < TARGET_COUNT) {
                    return;
                }
                for (int i = 0; i < count; i++) {
                    // Items are matched by their measure height, the same value
                    // DepartmentGroupInfoView uses to build its GroupItem.
                    if (departmentId != itemMsg.getMeasureHeight(i)) {
                        continue;
                    }
                    switch (itemMsg.getSubCMD()) {
                        case 3:
                            setOnlyChargeChecked(itemMsg.isMuted(i));
                            break;

                    }

                    // Stops at the first matching item, whatever its sub-command.
                    break;
                }
            }
        });
    }
}
