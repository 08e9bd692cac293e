/*
 * Refreshes a list adapter after a delay: reset waits 400 ms, then onFinish calls
 * notifyDataSetChanged on each of the three adapter fields that is non-null. The shown constructor
 * sets only the BaseAdapter.
 */
package com.norraVik.task;

import android.content.Context;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;

import com.norraVik.task.taskMgr.BaseTask;

public class NotifyAdapterTask extends BaseTask {
    private BaseAdapter adapter = null;
    private RecyclerView.Adapter recyclerAdapter = null;
    private BaseExpandableListAdapter expandableAdapter = null;

    public NotifyAdapterTask(String name, BaseAdapter adapter) {
        super(name);
        this.adapter = adapter;
    }

    @Override
    public void reset() {
        // SystemClock.sleep keeps waiting through interrupts, so the full 400 ms always passes
        // before onFinish.
        SystemClock.sleep(400);
    }

    @Override
    public void onFinish(Context ctx) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (recyclerAdapter != null) {
            recyclerAdapter.notifyDataSetChanged();
        }

        if (expandableAdapter != null) {
            expandableAdapter.notifyDataSetChanged();
        }
    }
}
