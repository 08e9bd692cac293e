/*
 * Lists the read states of one message in a RecyclerView. create attaches the activity, stores the
 * message id and builds the view straight away. onCreateView sets up a ReadStateAdapter and
 * registers a JsEventListener with the shared ReadStateManager under the message id, and that
 * listener refreshes the adapter. showProgress asks the manager to refresh and shows a spinner
 * that HideProgressTask hides after 5 seconds, showing a tappable error view if the data still has
 * not loaded. A toggle callback that reports the data loaded cancels that timer early.
 */
package com.norraVik.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.ReadStateAdapter;
import com.norraVik.objmgr.list.ReadStateManager;
import com.norraVik.widget.list.JsEventListener;

@SuppressLint("ValidFragment")
public class MsgReadStateListView extends BaseView
{
    /**
     * Taken from the chat message manager in attachActivity. It is set to null in onDestroyState,
     * which is why the callbacks check it for null.
     */
    private ReadStateManager stateManager = null;
    private String msgId = null;

    private ReadStateAdapter adapter = null;
    private View progressView = null;
    private View errorView = null;
    private RecyclerView recyclerView = null;
    /**
     * The pending hide timer, or null when none is scheduled. onToggle checks it to know whether a
     * spinner is still counting down.
     */
    private Runnable hideProgressTask = null;

    public MsgReadStateListView()
    {
        this.setLayoutResId(R.layout.layout_msg_read_state_list);
    }

    public static MsgReadStateListView create(BaseActivity activity, String msgId)
    {
        MsgReadStateListView view = new MsgReadStateListView();
        view.attachActivity(activity);
        view.setMsgId(msgId);
        view.createView();
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity)
    {
        super.attachActivity(activity);

        // Needs the activity's main app, so the activity must be fully usable when attached.
        this.stateManager = this.activity.getMainApp().getChatMsgMgr().getMessageLoader();
    }

    private void setMsgId(String msgId)
    {
        this.msgId = msgId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        this.recyclerView = (RecyclerView) this.rootView.findViewById(R.id.lv);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));
        this.recyclerView.setItemAnimator(null);

        this.progressView = this.rootView.findViewById(R.id.rl_progress);
        this.errorView = this.rootView.findViewById(R.id.tv_net_error);

        this.adapter = new ReadStateAdapter(this.activity, this.msgId);
        this.recyclerView.setAdapter(this.adapter);

        this.loadReadStates();
        this.updateTitle();

        return this.rootView;
    }

    private void loadReadStates()
    {
        this.stateManager.putItem(this.msgId, new JsEventListener()
        {
            @Override
            public void onToggle(boolean loadEnd)
            {
                // Acts only while a timer is pending and the manager reports the message loaded
                // (with true as the flag). It then cancels the timer, hides the spinner and the
                // error view, and clears the task.
                if (hideProgressTask != null
                        && stateManager != null
                        && stateManager.hasLoaded(msgId, true))
                {
                    progressView.removeCallbacks(hideProgressTask);
                    progressView.setVisibility(View.GONE);
                    hideProgressTask = null;
                    errorView.setVisibility(View.GONE);
                }

                // The adapter is null after onDestroyState, so late callbacks only skip the
                // refresh.
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onEvent(int eventType, int index, String extra)
            {
                if (adapter != null)
                {
                    // Updates a single row at the given index instead of rebinding the whole list.
                    adapter.notifyItemChanged(index);
                }
            }
        });

        // Tapping the error view retries through showProgress, which hides the error view and
        // starts a new 5-second timer.
        this.errorView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showProgress();
            }
        });
    }

    private void updateTitle()
    {
        if (this.activity != null)
        {
            this.activity.setTitle(this.activity.getStringRes(R.string.msg_read_state));
        }
    }

    @Override
    public void onShow()
    {
        if (this.isVisibleState() && this.stateManager != null)
        {
            // 数据尚未加载完毕时，执行初始化刷新操作
            boolean notRefreshing = !this.stateManager.hasLoaded(this.msgId, false);
            // When the data has already loaded (with false as the flag), no refresh or spinner is
            // started.
            if (notRefreshing)
            {
                this.showProgress();
            }
        }
    }

    private void showProgress()
    {
        if (this.stateManager != null)
        {
            // 请求刷新
            this.stateManager.refreshReadState(this.activity);
        }

        if (this.errorView != null)
        {
            this.errorView.setVisibility(View.GONE);
        }

        if (this.progressView != null)
        {
            this.progressView.setVisibility(View.VISIBLE);
            // Any earlier timer is removed before a new one is posted, so repeated retries keep
            // only one pending task. 5 * 1000 gives 5000 ms.
            this.progressView.removeCallbacks(this.hideProgressTask);
            this.hideProgressTask = new HideProgressTask();
            this.progressView.postDelayed(this.hideProgressTask, 5 * 1000);
        }
    }

    @Override
    protected void registerMessageHandler()
    {
    }

    @Override
    public void onDestroyState()
    {
        if (this.progressView != null)
        {
            // Cancels the pending timer, so it cannot touch views after the view is destroyed.
            this.progressView.removeCallbacks(this.hideProgressTask);
        }

        if (this.stateManager != null)
        {
            this.stateManager.getItemByKey(this.msgId);
            // With the manager set to null, any callback that still arrives skips every
            // manager-dependent step.
            this.stateManager = null;
        }

        this.recyclerView = null;
        this.adapter = null;

        // The parent's teardown runs last, after this view's own references are released.
        super.onDestroyState();
    }

    /**
     * Runs 5 seconds after showProgress unless onToggle cancels it first. It hides the spinner and
     * decides whether to offer a retry.
     */
    private class HideProgressTask implements Runnable
    {
        @Override
        public void run()
        {
            // 关闭progress
            if (MsgReadStateListView.this.progressView != null)
            {
                MsgReadStateListView.this.progressView.setVisibility(View.GONE);
            }

            // Cleared before the checks, so a later onToggle does not try to cancel a task that
            // has already run.
            MsgReadStateListView.this.hideProgressTask = null;
            if (MsgReadStateListView.this.stateManager != null)
            {
                // 显示refresh view
                boolean hasLoaded = MsgReadStateListView.this.stateManager.hasLoaded(MsgReadStateListView.this.msgId, false);
                // Example: the timeout passes with the data not loaded, so the error view shows
                // and tapping it retries. If the data did load, it stays hidden.
                MsgReadStateListView.this.errorView.setVisibility(hasLoaded ? View.GONE : View.VISIBLE);

                // 刷新数据
                if (MsgReadStateListView.this.adapter != null)
                {
                    MsgReadStateListView.this.adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
