/*
 * Shows the conference list held by the app-wide ConferenceManager in a pull-to-refresh list,
 * through an adapter built at attach time. When the view is created, it registers an observer for
 * "notify_conf_list" and attaches pull and item-click listeners. It also makes the first list
 * request, with a progress panel, if the manager has not requested yet. Handlers for message ids
 * 14 and 13 are registered with this view, and the manager is released when the view is destroyed.
 * From the options menu, home goes back and the first item tries to start a real-time voice call.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivityNavigator;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.ConferenceActivity;
import com.norraVik.adapter.ConferenceAdapter;
import com.norraVik.objmgr.manager.ConferenceManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class ConferenceView
        extends BaseView {
    private PullToRefreshListView pullListView;
    private RelativeLayout hintLayout;
    private TextView hintText;
    private ListView listView;
    // 布局文件
    private View rootView;
    // 加载Loading
    private RelativeLayout progressLayout;

    // 数据层
    ConferenceManager conferenceManager;
    ConferenceAdapter conferenceAdapter;

    // activity
    ConferenceActivity activity;

    int selectedItem;

    ConfDetailDialogView detailDialog;

    boolean loaded = false;

    public ConferenceView() {
        setContentLayout(R.layout.verify_friend_view);
    }

    public static ConferenceView newInstance(BaseActivity activity) {
        ConferenceView instance = new ConferenceView();
        instance.attachActivity(activity);
        return instance;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        this.activity = (ConferenceActivity)activity;
        // The manager comes from the main app, so the adapter reads data shared beyond this view.
        conferenceManager = this.activity.getMainApp().getConferenceManager();
        conferenceAdapter = new ConferenceAdapter(this.activity, conferenceManager);
        conferenceManager.setActivity(this.activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = super.onCreateView(inflater, container, savedInstanceState);
        pullListView = (PullToRefreshListView) rootView.findViewById(R.id.finished_pull_list);
        hintLayout = (RelativeLayout) rootView.findViewById(R.id.rl_hint_of_null);
        hintText = (TextView) rootView.findViewById(R.id.tv_hint);
        progressLayout = (RelativeLayout) contentView.findViewById(R.id.rl_progress_bar);

        pullListView.setShowIndicator(false);
        // Pulling works only from the end of the list.
        pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView = pullListView.getRefreshableView();
        listView.setAdapter(conferenceAdapter);

        conferenceManager.registerObserver("notify_conf_list", new ConferenceListObserver(this));

        pullListView.setOnPullEventListener(new ConferencePullEventListener(this));
        listView.setOnItemClickListener(new ConferenceItemClickListener(this));

        // When the manager has no rows yet, the empty hint is hidden, not shown.
        if (conferenceManager.getConferenceData().getCount() == 0) { // 当前没有数据
            showHint(false, "");
        }

        // The request is sent only if the manager has never requested, so recreating the view does
        // not request again.
        if (!conferenceManager.hasRequested()) {	// 尚未做过第一次请求
            conferenceManager.requestConferenceList(this.activity);
            setProgressVisible(true);
        }

        return rootView;
    }

    @Override
    public void onDataChanged() {
        // A data change only refreshes the adapter; nothing is fetched.
        conferenceAdapter.notifyDataSetChanged();
    }

    // 设置progress bar是否可见
    private void setProgressVisible(boolean visible) {
        progressLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onViewDestroy() {
        super.onViewDestroy();
        // The shared manager is released after the base class has torn the view down.
        conferenceManager.release();
    }

    // 设置 是否显示无数据hint
    public void showHint(boolean visible, String hint) {
        if (visible) {
            hintLayout.setVisibility(View.VISIBLE);
            hintText.setText(hint);
        } else {
            hintLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void registerMessageHandler() {
        registerHandler(14, new ConferencePMHandler(this));
        registerHandler(13, new ConferenceNotifyHandler(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                activity.goBack();
                break;
            case R.id.item_first:
                // A result of 0 opens the voice screen and 2 shows a busy toast; any other code
                // does nothing.
                int callResult = activity.getMainApp().getRealTimeVoiceManager().requestCall(activity, null, 1);
                if (callResult == 0) {
                    ActivityNavigator.toRealTimeVoiceActivity(activity);
                } else if (callResult == 2) {
                    activity.showToast(activity.getResString(R.string.rtv_is_busy));
                }
                break;

            default:
                break;
        }
        // Every menu item, matched or not, is reported as handled.
        return true;
    }
}
