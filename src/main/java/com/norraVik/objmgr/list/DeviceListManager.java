/*
 * Keeps the list of the account's logged-in clients, keyed by client id in the order the reply
 * lists them. requestDeviceList sends subcommand 22, but the replies on message 8 update the list
 * only if registerHandler has been called on the activity. Subcommand 22 replaces the whole list,
 * and subcommand 23 removes one client after a successful delete. Both paths call
 * checkItem("device_list") when the list changes.
 */
package com.norraVik.objmgr.list;

import android.os.Message;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.HashList;
import com.norraVik.processPM.UserInfoMessage;
import com.norraVik.viewData.NamedItem;

public class DeviceListManager extends BaseViewManager
{
    private HashList<String, NamedItem> devices = null;

    public DeviceListManager()
    {
        this.devices = new HashList<String, NamedItem>();
    }

    public HashList<String, NamedItem> getDevices()
    {
        return this.devices;
    }

    /**
     * Positions at or past the end give null; negative positions go straight to getAt.
     */
    public NamedItem getDevice(int aPosition)
    {
        return (aPosition >= this.devices.size()) ? null : this.devices.getAt(aPosition);
    }

    public void requestDeviceList(BaseActivity aAct)
    {
        aAct.sendMessage(UserInfoMessage.createSubCmd(22));
    }

    public void registerHandler(BaseActivity aAct)
    {
        aAct.addMessageHandler(8, new ListenerDispatcher.ListenerCallback()
        {
            @Override
            public void onMessage(Message aMsg)
            {
                UserInfoMessage msg = UserInfoMessage.fromBundle(aMsg.getData());

                switch (msg.getSubCMD())
                {
                    // login client list
                    case 22:
                    {
                        int clientSize = msg.getLoginClientSize();
                        String clientId;
                        NamedItem device;

                        // The list is cleared before refilling, so clients missing from the reply
                        // disappear. The login type goes into the note and the login time into the
                        // count.
                        DeviceListManager.this.devices.clear();
                        for (int i = 0; i < clientSize; i++)
                        {
                            clientId = msg.getLoginClientId(i);
                            device = new NamedItem(clientId);
                            device.setSubtitle(msg.getLoginClientName(i));
                            device.setNote(msg.getLoginClientType(i));
                            device.setCount(msg.getClientLoginTime(i));

                            DeviceListManager.this.devices.append(clientId, device);
                        }
                        DeviceListManager.this.checkItem("device_list");
                        break;
                    }

                    // delete login client result
                    case 23:
                    {
                        // Only the first entry of the reply is read. A client id not in the list
                        // produces no toast and no change.
                        boolean isS = msg.getClientDeleteSuccess(0);
                        String id = msg.getLoginClientId(0);
                        NamedItem device = DeviceListManager.this.devices.get(id);
                        if (device != null)
                        {
                            // The toast shows the delete text with the device subtitle in 【】
                            // brackets, then either the failure text, or the success text after
                            // the device is removed.
                            String message = aAct.getStringRes(R.string.delete) + "【" + device.getSubtitle() + "】";
                            if (!isS)
                            {
                                message += aAct.getStringRes(R.string.delc_unsuccess);
                                aAct.showToast(message);
                            }
                            else
                            {
                                DeviceListManager.this.devices.remove(id);
                                DeviceListManager.this.checkItem("device_list");

                                aAct.showToast(message + aAct.getStringRes(R.string.success));
                            }
                        }
                        break;
                    }

                    default:
                        break;
                }
            }
        });
    }
}
