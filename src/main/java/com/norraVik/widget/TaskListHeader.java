/*
 * Inflates the task list header and exposes its root, a task type label, a filter area and the
 * head area as a whole. Callers set the text, attach the filter's click listener and show or hide
 * the filter and the head. Hiding uses GONE, so the header gives up that space.
 */
package com.norraVik.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;

public class TaskListHeader {

    private View root = null;

    private RelativeLayout headLayout = null;
    private TextView taskTypeText = null;
    private RelativeLayout filterLayout = null;

    public TaskListHeader(LayoutInflater inflater)
    {
        // Inflated with no parent, so the root's layout_ attributes apply only once it is added to
        // a list or container.
        this.root = inflater.inflate(R.layout.work_task_list_head, null);

        this.headLayout = (RelativeLayout) this.root.findViewById(R.id.rlListHead);
        this.taskTypeText = (TextView) this.root.findViewById(R.id.tv_task_type);
        this.filterLayout = (RelativeLayout) this.root.findViewById(R.id.rl_filter);
    }

    public View getView()
    {
        return this.root;
    }

    public void setTaskType(String type)
    {
        this.taskTypeText.setText(type);
    }

    public void setFilterClickListener(View.OnClickListener listener)
    {
        this.filterLayout.setOnClickListener(listener);
    }

    public void setFilterVisible(boolean visible)
    {
        this.filterLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setHeadVisible(boolean visible)
    {
        this.headLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
