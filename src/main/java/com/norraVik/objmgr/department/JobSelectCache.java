/*
 * Holds job ids and names in reply order for a job picker, which reads them by position or by id;
 * a reply with sub command 10 on command 31 replaces the whole set.
 */
package com.norraVik.objmgr.department;

import android.os.Message;

import com.norraVik.activity.BaseActivity;
import com.norraVik.core.ListenerDispatcher.ListenerCallback;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.objmgr.list.BaseViewManager;
import com.norraVik.processPM.StaffListMessage;

public class JobSelectCache extends BaseViewManager {
    private HashList<Integer, String> jobNames;

    public JobSelectCache() {
        this.jobNames = null;

        this.jobNames = new HashList();
    }

    public HashList<Integer, String> getJobNames() {
        return this.jobNames;
    }

    /**
     * Returns -1 for any position outside the list, for example position 3 when only 3 jobs are
     * held.
     */
    public int getJobIdAt(int position) {
        if (position >= 0 && this.jobNames.size() > position) {
            return this.jobNames.keyAt(position).intValue();
        }
        return -1;
    }

    /**
     * Returns an empty string for an id not in the list.
     */
    public String getJobName(int jobId) {
        if (this.jobNames.containsKey(Integer.valueOf(jobId))) {
            return this.jobNames.get(Integer.valueOf(jobId));
        }
        return "";
    }

    /**
     * Only installs the handler for command 31; nothing is sent here. A reply clears the list,
     * refills it in reply order and then notifies key "1/".
     */
    public void requestJobList(BaseActivity activity) {
        activity.addMessageHandler(31, new ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                StaffListMessage pm = StaffListMessage.fromBundle(msg.getData());
                switch (pm.getSubCMD()) {
                    case 10:
                        JobSelectCache.this.jobNames.clear();
                        int size = pm.getJobSize();
                        Logger2.wtf("debugTest", "SelectJobFG(onBackGroundMsg) : " + size);
                        for (int i = 0; i < size; i++) {
                            JobSelectCache.this.jobNames.append(Integer.valueOf(pm.getStaffJobId(i)), pm.getStaffJobName(i));
                        }
                        JobSelectCache.this.checkItem("1/");
                        return;
                    default:
                        return;
                }
            }
        });
    }

    @Override
    public void reset() {
        this.jobNames = null;
        super.reset();
    }
}
