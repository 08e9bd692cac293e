/*
 * Lists the account's login devices during device SMS verification so the user can pick untrusted
 * ones to delete. attachActivity creates and initialises a DeviceManager whose device list backs
 * the adapter; the manager's "device_list" notification redraws the list. Tapping a row toggles
 * its selection. Confirm opens a dialog and then either launches the main screen when nothing is
 * selected, or sends protocol message 40 with the selected ids and shows a loading dialog. Replies
 * arrive through the handler registered for command 8: subcommand 22 only hides the loading
 * dialog, while 40 removes the deleted devices, posts them on AppBus event 3 and opens the main
 * screen if none failed.
 */
package com.norraVik.view.deviceSmsVerify;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivityLauncher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.DeviceAdapter;
import com.norraVik.annotation.ViewLayoutId;
import com.norraVik.bus.AppBus;
import com.norraVik.core.handler.MessageHandler;
import com.norraVik.misc.Logger2;
import com.norraVik.objmgr.device.DeviceManager;
import com.norraVik.processPM.ProtocolMessage;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.DeviceItem;
import com.norraVik.widget.LoadingDialog;
import com.norraVik.widget.newDialog.CommonDialog;
import com.norraVik.widget.notify.OnKeyNotifyListener;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ViewLayoutId(R.layout.deivce_confirm_layout)
public class DeviceConfirmView extends BaseView {
    private Button confirmBtn = null;
    private ListView deviceList = null;
    private DeviceAdapter adapter = null;
    private LoadingDialog loadingDialog = null;
    private DeviceManager deviceManager;

    public static DeviceConfirmView create(BaseActivity activity){
        DeviceConfirmView  deviceConfirmView = new DeviceConfirmView();
        deviceConfirmView.attachActivity(activity);
        return deviceConfirmView;
    }

    @Override
    public void attachActivity(BaseActivity activity){
        super.attachActivity(activity);
        this.deviceManager = new DeviceManager();
        this.deviceManager.init(this.activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        super.onCreateView(inflater, container, savedInstanceState);
        this.confirmBtn = (Button) this.rootView.findViewById(R.id.confirmBtn);
        this.deviceList = (ListView) this.rootView.findViewById(R.id.lv_equipments);

        // Built from getDevices(); the list is redrawn through notifyDataSetChanged when the
        // manager notifies and after devices are removed.
        adapter = new DeviceAdapter(this.activity,
                                    this.deviceManager.getDevices());
        deviceList.setAdapter(this.adapter);

        this.setupListeners();
        return this.rootView;
    }

    private void setupListeners(){
        this.deviceManager.registerListener("device_list",
                                            new OnKeyNotifyListener() {
                                                @Override
                                                public void onKeyNotify(boolean b) {
                                                    if (adapter != null) {
                                                        adapter.notifyDataSetChanged();
                                                    }
                                                }

                                                @Override
                                                public void onKeyNotify(int i, int i1, String s) {

                                                }
                                            });

        deviceList.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Taps on position 0 are ignored; other positions are passed unchanged to
                // getDevice.
                if (position == 0){
                    return;
                }

                DeviceItem deviceItem = deviceManager.getDevice(position);
                // Selection is kept on the DeviceItem itself, which is where getSelected later
                // reads it from.
                deviceItem.setSelected(!deviceItem.isSelected());
                adapter.notifyDataSetChanged();
            }
        });

        confirmBtn.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View view){
                new CommonDialog.CommonDialogBuilder(activity)
                .setGravity(2)
                .setMessageRes(R.string.we_will_delete_un_trust_device)
                .setTitleRes(R.string.we_will_delete_un_trust_device_1)
                .setCancelTextRes(R.string.cancel)
                .setConfirmButton(R.string.delete, R.color.red, new CommonDialog.OnButtonClickListener(){
                    @Override
                    public boolean onButtonClick(CommonDialog dialog){
                        List<DeviceItem> items = deviceManager.getSelected();
                        // Despite its name, deviceVersions holds each selected item's id, in the
                        // order getSelected returns them.
                        String[] deviceVersions = new String[items.size()];
                        for (int i = 0; i < items.size(); i++) {
                            deviceVersions[i] = items.get(i).getId();
                        }
                        // With no device selected, nothing is sent and the user goes straight to
                        // the main screen.
                        if (items.size() == 0) {
                            // 不选择任何设备 直接进入主界面
                            Logger2.debug("mirror_zh", "DeviceConfirmView:onClick:108:");
                            ActivityLauncher.launch(activity, true);
                        } else {
                            ProtocolMessage outMsg = ProtocolMessage.create(40);
                            outMsg.setParams(deviceVersions);
                            activity.send(outMsg);
                            // The loading dialog stays up until a reply with subcommand 40 or 22
                            // hides it.
                            showLoading(true);
                        }
                        return true;
                    }
                }).show();
            }
        });
    }

    /**
     * A single LoadingDialog is created lazily and reused. When it is already showing, it is
     * dismissed and shown again with the please-wait text, so repeated calls never stack two
     * dialogs.
     */
    public void showLoading(boolean isShow) {
        if (isShow) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(activity);
            }
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog.show(activity.getStringRes(R.string.please_wait), new LoadingDialog.DismissCondition() {
                @Override
                public boolean onCancel() {
                    return true;
                }
            });
        } else {
            // Hiding is a no-op when the dialog was never created or is not showing.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    public void onViewResume(){
        super.onViewResume();
        // Whether to reload is decided by needsRefresh in the base view; when it is, the loading
        // dialog shows until the subcommand 22 reply arrives.
        if (needsRefresh()){
            this.showLoading(true);
            this.deviceManager.refresh(activity);
        }
    }

    @Override
    protected void registerMessageHandler() {
        this.registerHandler(8, new MessageHandler(){
            @Override
            public void handleMessage(Message msg){
                ProtocolMessage inMsg = ProtocolMessage.create(msg.getData());
                switch(inMsg.getSubCMD()){
                    // Only hides the loading dialog; any change to the list itself comes through
                    // the manager's device_list notification.
                    case 22:
                        showLoading(false);
                        break;
                    case 40:
                    {
                        // The loading dialog is hidden before parsing, so a parse error does not
                        // leave it on screen.
                        showLoading(false);
                        String jsonStr = inMsg.getJsonData();
                        try {
                            JSONObject json = new JSONObject(jsonStr);
                            if (json.optInt("result") == 0) {
                                // success
                                JSONArray succArray = json.optJSONArray("succ_list");
                                List<String> succList = new LinkedList<String>();
                                // Each id in succ_list is removed from the manager as soon as it
                                // is read, and collected for AppBus event 3.
                                for (int i = 0; i < succArray.length(); i++) {
                                    succList.add(succArray.optString(i));
                                    deviceManager.removeDevice(succList.get(i));
                                }
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }

                                AppBus.getInstance().post(3, succList);
                                JSONArray failArray = json.optJSONArray("fail_list");
                                // Example: with succ_list ["a","b"] and an empty fail_list, both
                                // devices are removed, event 3 carries both ids, and the main
                                // screen opens. If fail_list has any entry, the user stays here
                                // with a partial-failure toast.
                                if (failArray.length() == 0) {
                                    // 若全部删除成功 则跳转到应用主界面
                                    ActivityLauncher.launch(activity, true);
                                } else {
                                    activity.showToast(R.string.delete_some_login_device_please_retry);
                                }
                            } else {
                                // failure
                                activity.showToast(R.string.delete_login_device_please_retry);
                            }
                        } catch (JSONException e) {
                            // A parse error is only printed; no toast is shown.
                            e.printStackTrace();
                        }

                        // The list is redrawn after every reply with subcommand 40, including
                        // failure and parse error.
                        if(adapter != null){
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }
}
