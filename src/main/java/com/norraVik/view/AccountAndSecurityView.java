/*
 * Lists the devices logged in to the account and lets the user remove one. A DeviceListManager
 * owns the device data, and the adapter is built from its device list. onShow raises a loading
 * dialog and requests the list; the manager's "device_list" listener redraws the adapter, and a
 * listener-8 message with subcommand 22 hides the dialog. Tapping a row past the first opens a
 * confirmation dialog that sends a removal request for that device.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zallarix.iminc.R;
import com.norraVik.activity.AccountAndSecurityActivity;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.LoginClientMemberAdapter;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.objmgr.list.DeviceListManager;
import com.norraVik.processPM.UserInfoMessage;
import com.norraVik.viewData.NamedItem;
import com.norraVik.widget.LoadingDialog;
import com.norraVik.widget.list.JsEventListener;
import com.norraVik.widget.newDialog.CommonDialog;

public class AccountAndSecurityView extends BaseView
{
    /**
     * The same activity the base class holds, kept with its concrete type; the cast in
     * attachActivity throws ClassCastException for any other activity type.
     */
    private AccountAndSecurityActivity ownerActivity = null;

    // 设备类容器
    private ListView equipmentList = null;

    private DeviceListManager deviceManager = null;
    private LoginClientMemberAdapter equipmentAdapter = null;

    private LoadingDialog loadingDialog = null;


    public AccountAndSecurityView()
    {
        super();

        setLayoutResId(R.layout.account_and_security);
        deviceManager = new DeviceListManager();
        // Manager and adapter are created with the view, before any activity is attached; the
        // adapter gets the manager's getDevices() result.
        equipmentAdapter = new LoginClientMemberAdapter(deviceManager.getDevices());
    }


    public static AccountAndSecurityView newInstance(AccountAndSecurityActivity activity)
    {
        AccountAndSecurityView instance = new AccountAndSecurityView();
        instance.attachActivity(activity);
        return instance;
    }


    @Override
    public void attachActivity(BaseActivity activity)
    {
        // Re-attaching the same activity is skipped, so the manager's handler is registered once
        // per distinct activity and the adapter is not re-pointed.
        if(this.ownerActivity != activity)
        {
            super.attachActivity(activity);
            this.ownerActivity = (AccountAndSecurityActivity)activity;

            this.equipmentAdapter.setActivity(this.ownerActivity);
            deviceManager.registerHandler(ownerActivity);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        this.equipmentList = (ListView)this.rootView.findViewById(R.id.lv_equipments);
        // The adapter is given the ListView here, before bindListeners installs it as the list's
        // adapter.
        this.equipmentAdapter.setListView(equipmentList);
        this.equipmentList.setFocusable(false);
        this.bindListeners();
        return this.rootView;
    }


    private void bindListeners()
    {
        // Keyed "device_list"; onToggle redraws the list whatever the flag, and onEvent ignores
        // error reports.
        deviceManager.putItem("device_list", new JsEventListener()
        {
            @Override
            public void onToggle(boolean show)
            {
                if(equipmentAdapter != null)
                {
                    equipmentAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onEvent(int errorCode, int subCode, String errorMsg)
            {
            }
        });

        this.equipmentList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Position 0 is never offered for deletion; only rows from 1 up whose device
                // lookup returns non-null open the dialog.
                if(position != 0)
                {
                    NamedItem item = deviceManager.getDevice(position);
                    if(item != null)
                    {
                        showDeleteDialog(item);
                    }
                }
            }
        });

        this.equipmentList.setAdapter(this.equipmentAdapter);
    }

    private void showDeleteDialog(NamedItem item)
    {
        // The name is captured as final for the confirm callback and sent as the login client id,
        // while the dialog text shows the subtitle instead.
        final String name = item.getName();

        new CommonDialog.CommonDialogBuilder(this.ownerActivity)
                .setGravity(2)
                .setMessage(String.format(this.ownerActivity.getStringRes(R.string.delete_str), item.getSubtitle()))
                .setTitleRes(R.string.delc_to_input_pass_next_time)
                .setConfirmButton(R.string.delete, R.color.red, new CommonDialog.OnButtonClickListener()
                {
                    @Override
                    public boolean onButtonClick(CommonDialog commonDialog)
                    {
                        StatisticsHelper.recordEvent(10007, 0);
                        // The user-info request with subcommand 23 carries the chosen name at slot
                        // 0.
                        UserInfoMessage request = UserInfoMessage.createSubCmd(23);
                        request.setLoginClientId(0, name);
                        AccountAndSecurityView.this.ownerActivity.sendMessage(request);
                        return true;
                    }
                })
                .setCancelButton(R.string.cancel, new CommonDialog.OnButtonClickListener()
                {
                    @Override
                    public boolean onButtonClick(CommonDialog commonDialog)
                    {
                        return true;
                    }
                })
                .show();
    }


    @Override
    public void onShow()
    {
        super.onShow();

        // The list is requested only while the view is in its visible state; the loading dialog is
        // raised first so that the listener-8 reply can dismiss it.
        if(isVisibleState())
        {
            showLoading(true);
            deviceManager.requestDeviceList(ownerActivity);
        }
    }


    private void showLoading(boolean showOrDisappear)
    {
        if(showOrDisappear)
        {
            // One dialog is created lazily and reused. A dialog that is already showing is not
            // shown again, so repeated onShow calls do not stack it.
            if(this.loadingDialog == null)
            {
                this.loadingDialog = new LoadingDialog(this.ownerActivity);
            }

            if(!this.loadingDialog.isShowing())
            {
                // Times out after 30000 ms; on timeout a network-error toast appears only when the
                // network state is 0, otherwise the timeout passes silently.
                this.loadingDialog.show(this.ownerActivity.getStringRes(R.string.company_contacts_loading), 30000, new LoadingDialog.LoadingDialogCallback()
                {
                    @Override
                    public boolean onTimeout()
                    {
                        if(AccountAndSecurityView.this.ownerActivity.getMainApp().getNetworkState().getState() == 0)
                        {
                            AccountAndSecurityView.this.ownerActivity.showToast(AccountAndSecurityView.this.ownerActivity.getStringRes(R.string.net_error_please_check));
                        }
                        return true;
                    }
                });
            }
        }
        else
        {
            // Hiding does nothing when no dialog was ever created or it is already closed.
            if(this.loadingDialog != null)
            {
                if(this.loadingDialog.isShowing())
                {
                    this.loadingDialog.dismiss();
                }
            }
        }
    }


    @Override
    protected void registerMessageHandler()
    {
        // 设备列表请求结果
        this.registerListener(8, new ListenerDispatcher.ListenerCallback()
        {
            @Override
            public void onMessage(Message msg)
            {
                UserInfoMessage message = UserInfoMessage.fromBundle(msg.getData());
                // Only subcommand 22 is handled, and it only hides the loading dialog; other
                // subcommands on this listener are ignored.
                switch(message.getSubCMD())
                {
                    case 22:
                        showLoading(false);
                        break;

                    default:
                        break;
                }
            }


        });
    }
}
