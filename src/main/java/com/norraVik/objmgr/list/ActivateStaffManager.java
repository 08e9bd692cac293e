/*
 * Keeps a map of staff entries keyed by uid, fills it from message 31 replies, and refreshes an
 * ActivateStaffAdapter and the current ActivateStaffView from that map. Sub-command 3 loads the
 * list and decides whether resending is allowed. Sub-command 4 checks a result code and marks the
 * returned uids as activated. List refreshes reach the UI only after setAdapter has been called,
 * and the registered handler shares staffMap with getSelectableStaffs and clearStaffs.
 */
package com.norraVik.objmgr.list;

import android.os.Message;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.staff.ActivateStaffAdapter;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.GroupMemberEntry;
import com.norraVik.processPM.StaffListMessage;
import com.norraVik.view.addStaff.ActivateStaffView;

import java.util.ArrayList;

public class ActivateStaffManager {
    /**
     * Insertion-ordered map: getAt walks it by position and get looks an entry up by uid. Replies
     * append to it without clearing it first, so only clearStaffs empties it.
     */
    private HashList<Integer, GroupMemberEntry> staffMap = new HashList<>();
    private ActivateStaffAdapter adapter;

    public void setAdapter(ActivateStaffAdapter adapter) {this.adapter = adapter;}
    public HashList<Integer, GroupMemberEntry> getStaffMap() {return staffMap;}

    /**
     * Keeps only entries whose activated flag is false, in map order; an empty map gives an empty
     * list.
     */
    public ArrayList<GroupMemberEntry> getSelectableStaffs() {
        ArrayList<GroupMemberEntry> list = new ArrayList<>();
        for(int i = 0; i < staffMap.size(); i++) {
            GroupMemberEntry staff = staffMap.getAt(i);
            if(!staff.isActivated()) {
                list.add(staff);
            }
        }
        return list;
    }

    public void registerMessageListener(final BaseActivity activity) {
        activity.addMessageHandler(31, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                StaffListMessage staffListMessage = StaffListMessage.fromBundle(msg.getData());
                switch (staffListMessage.getSubCMD()) {
                    // Full list reply: each entry is rebuilt from the message with -1 as the
                    // fourth constructor argument. isAllActivate stays true only if every flag is
                    // true, so flags true,false give false and enable resend. An empty list leaves
                    // it true and disables resend.
                    case 3:
                        int staffSize = staffListMessage.getStaffSize();
                        boolean isAllActivate = true;
                        for (int i = 0; i < staffSize; i++) {
                            int staffUid = staffListMessage.getStaffUid(i);
                            boolean isActivate = staffListMessage.isActivated(i);
                            isAllActivate = isAllActivate && isActivate;
                            GroupMemberEntry staff = new GroupMemberEntry(
                                    staffUid,
                                    staffListMessage.getStaffName(i),
                                    staffListMessage.getStaffPhone(i),
                                    -1,
                                    isActivate
                            );
                            staffMap.append(staffUid, staff);
                        }
                        if (activity.getCurrentView() instanceof ActivateStaffView) {
                            ((ActivateStaffView) activity.getCurrentView()).setResendEnabled(!isAllActivate);
                        }
                        notifyAdapterChanged();
                        break;
                    // Activation reply: result 2 shows the already-sent toast but still applies
                    // the returned uids. Any other non-zero result shows a network error and
                    // returns before the loading indicator is dismissed.
                    case 4:
                        int result = staffListMessage.getStaffResult();
                        if (result == 2) {
                            activity.showToast(activity.getString(R.string.today_already_send_msg));
                        } else if (result != 0) {
                            activity.showToast(activity.getString(R.string.net_error_please_retry_later));
                            return;
                        }
                        int activateStaffSize = staffListMessage.getStaffSize();
                        Logger2.wtf("realTimeVoice ", "ActivateStaffFG(onBackGroundMsg) : result=" + result);
                        // countActiveStaffs counts entries not yet activated, so resend is
                        // disabled when the reply covers as many uids as there are pending
                        // entries, e.g. 3 returned against 3 pending. The count is taken before
                        // the loop below marks any entry.
                        if (activateStaffSize == countActiveStaffs() && activity.getCurrentView() != null && activity.getCurrentView() instanceof ActivateStaffView) {
                            ((ActivateStaffView) activity.getCurrentView()).setResendEnabled(false);
                        }
                        for (int j = 0; j < activateStaffSize; j++) {
                            int staffUid = staffListMessage.getStaffUid(j);
                            GroupMemberEntry staff = staffMap.get(staffUid);
                            // Uids that are absent from staffMap are skipped.
                            if (null != staff) {
                                staff.setActivated(true);
                            }
                        }
                        notifyAdapterChanged();
                        break;
                    // Shows the connection-failure toast, then falls through to default.
                    case 1:
                        activity.showToast(activity.getString(R.string.fail_to_connect_net));
                    default:
                        break;
                }

                // Reached after every sub-command except the early return on a failing result in
                // case 4.
                if (activity.getCurrentView() instanceof ActivateStaffView) {
                    ((ActivateStaffView) activity.getCurrentView()).dismissLoading();
                }
            }
        });
    }

    /**
     * Counts entries whose activated flag is false; returns 0 for an empty map.
     */
    private int countActiveStaffs() {
        int count = 0;
        if (null != staffMap) {
            for (int i = 0; i < staffMap.size(); i++) {
                GroupMemberEntry staff = staffMap.getAt(i);
                if (!staff.isActivated()) {
                    ++count;
                }
            }
        }
        return count;
    }

    /**
     * Does nothing until setAdapter has supplied an adapter.
     */
    private void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void clearStaffs() {
        staffMap.clear();
    }
}
