/*
 * Keeps the staff map for an enterprise list in step with enterprise, item-list and user-info
 * messages. The map is supplied by the caller and edited in place, so the caller sees every
 * addition, removal and update. Each change ends in checkItem with "notify_list_change".
 * notifyStatus adds a "notify_status" call when the map size is exactly one at the moment it is
 * checked. registerMsgHandlers must run for any of this to happen, and reset empties the caller's
 * map.
 */
package com.norraVik.objmgr.department;

import android.os.Message;

import com.norraVik.activity.BaseActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objmgr.list.BaseViewManager;
import com.norraVik.processPM.EnterpriseInfoRequest;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.processPM.UserInfoMessage;
import com.norraVik.viewData.AttendanceDayItem;
import com.norraVik.viewData.AttendanceGroupData;
import com.norraVik.viewData.UserViewData;

public class StaffListMgr extends BaseViewManager {
    private HashList<Integer, AttendanceDayItem> staffMap = null;

    /**
     * The caller's map is stored by reference, not copied.
     */
    public StaffListMgr(HashList<Integer, AttendanceDayItem> staffMap) {
        this.staffMap = staffMap;
    }

    public HashList<Integer, AttendanceDayItem> getStaffMap() {
        return staffMap;
    }

    /**
     * Sends sub-command 0 carrying the hash key built from userId with 0.
     */
    public void requestStaff(BaseActivity activity, int userId) {
        ItemListMessage pm = ItemListMessage.createWithText(0, BaseChatObject.makeHashKey(0, userId));
        activity.sendMessage(pm);
    }

    public void registerMsgHandlers(final BaseActivity activity) {
        activity.addMessageHandler(41, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                EnterpriseInfoRequest r = EnterpriseInfoRequest.fromBundle(msg.getData());
                // Every sub-command needs the app's enterprise data; without it the message is
                // dropped before the switch.
                UserViewData userViewData = activity.getMainApp().getEnterpriseData();
                if(userViewData == null){
                    return;
                }

                switch (r.getSubCMD()){
                    case 3:
                        // notifyStatus runs before the removal, so it sees the size beforehand.
                        // Example: with a map holding only id 7, removing 7 finds size 1, fires
                        // the status call, and then empties the map.
                        notifyStatus();
                        staffMap.remove(r.getIntSlot1());
                        checkItem("notify_list_change");
                        break;

                    case 5:
                        // Entries are added only when this flag is set. Case 11 below adds one
                        // unconditionally with the same fields.
                        if(r.isBoolSlot17()){
                            int groupId = r.getIntSlot1();
                            // The holder is built from the enterprise data's index and the id in
                            // slot 1. After the append, notifyStatus fires if the map now holds
                            // exactly one entry, as when the first staff entry arrives.
                            AttendanceDayItem holder = new AttendanceDayItem(userViewData.getIndex(),groupId);
                            AttendanceGroupData staff = holder.getDetail();
                            staff.setName(r.getName());
                            staff.setCode(r.getStringSlot4());
                            staff.setSortOrder(r.getIntSlot13());
                            staff.setRemark(r.getStringSlot18());
                            staffMap.append(groupId,holder);
                            notifyStatus();
                            checkItem("notify_list_change");
                        }
                        break;

                    case 7:{
                        // Only an existing entry is updated; an unknown id is ignored and no
                        // checkItem follows.
                        AttendanceDayItem holder = staffMap.get(r.getIntSlot1());
                        if(holder != null){
                            AttendanceGroupData staff = holder.getDetail();
                            staff.setCode(r.getStringSlot4());
                            staff.setName(r.getName());
                            staff.setRemark(r.getStringSlot18());
                            staff.setLevel(r.getIntSlot8());
                            staff.setIconUrl(r.getStringSlot9());
                            staff.setSubtitle(r.getStringSlot10());
                            staff.setColorHex(r.getStringSlot11());

                            checkItem("notify_list_change");
                        }
                        break;
                    }

                    case 11:{
                        int groupId = r.getIntSlot1();
                        AttendanceDayItem holder = new AttendanceDayItem(userViewData.getIndex(),groupId);
                        AttendanceGroupData staff = holder.getDetail();
                        staff.setName(r.getName());
                        staff.setCode(r.getStringSlot4());
                        staff.setSortOrder(r.getIntSlot13());
                        staff.setRemark(r.getStringSlot18());
                        staffMap.append(groupId,holder);
                        notifyStatus();
                        checkItem("notify_list_change");
                        break;
                    }
                }
            }
        });

        activity.addMessageHandler(2, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                ItemListMessage pm = ItemListMessage.fromBundle(msg.getData());
                boolean changed = false;

                // Only the first entry of the message is read, and an empty message changes
                // nothing.
                if (0 < pm.getCount()) {
                    String text = pm.getText(0);

                    switch (pm.getSubCMD()) {
                        case 3: {
                            for (AttendanceDayItem holder : staffMap.values()) {
                                // Each holder's hash key is rebuilt from getDetailSortOrder and
                                // compared with the text. Every matching holder gets the title as
                                // its remark.
                                if (text.equals(BaseChatObject.makeHashKey(0, holder.getDetailSortOrder()))) {
                                    holder.getDetail().setRemark(pm.getTitle(0));
                                    changed = true;
                                }
                            }

                            break;
                        }
                    }
                }
                if (changed) {
                    checkItem("notify_list_change");
                }
            }
        });

        activity.addMessageHandler(8, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                UserInfoMessage pm = UserInfoMessage.fromBundle(msg.getData());
                switch (pm.getSubCMD()) {
                    case 29: {
                        UserViewData userViewData = activity.getMainApp().getEnterpriseData();
                        if (userViewData == null) {
                            Logger2.wtf("debug", "EnteredEnterpriseFG(onBackGroundMsg, SUB_STAGE_PRIVILEGE) : userViewData is null");
                            break;
                        }

                        // The enterprise id from slot 0 keys the three flags set on the enterprise
                        // data. checkItem runs only when the staff map has an entry under that
                        // same id.
                        int code = pm.getEnterpriseId(0);
                        userViewData.setEnabled(code, pm.getContactsManage(code));
                        userViewData.setMarked(code, pm.getExtraFlag10(code));
                        userViewData.setSelectable(code, pm.getApplicationManage(code));
                        if (staffMap.get(code) != null) {
                            checkItem("notify_list_change");
                        }

                        break;
                    }
                }
            }
        });
    }

    private void notifyStatus() {
        if (staffMap.size() == 1) {
            checkItem("notify_status");
        }
    }

    @Override
    public void reset(){
        // The base reset runs first. Clearing the map then also empties the caller's map, since it
        // is the same object, and the reference is dropped.
        super.reset();
        staffMap.clear();
        staffMap = null;
    }
}
