/*
 * Lists the user's discussion groups from the app-wide discussion list manager and lets the user
 * open one or start a new one. attachActivity builds the list adapter and hands it to the manager,
 * and onCreateView binds it to the ListView. Each onShow requests group info with sub-command 13,
 * and the reply on listener 4 shows or hides an empty hint by group count. onDestroyState detaches
 * the adapter from the manager again.
 */
package com.norraVik.view.group;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.DisGroupActivity;
import com.norraVik.adapter.group.MemberListAdapter;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.objmgr.list.DisGroupListManager;
import com.norraVik.processPM.GroupInfoRequest;
import com.norraVik.view.BaseView;

/**
 * 界面_讨论组
 */

public class DisGroupView extends BaseView {
    /**
     * Layout applied in the constructor through setLayoutResId.
     */
    private static int layoutId = R.layout.discuss_group_layout;
    private DisGroupActivity disGroupActivity = null;

    private MemberListAdapter adapter;
    private ListView listView = null;
    private RelativeLayout emptyHintLayout = null;

    private DisGroupListManager discussManager = null;

    public DisGroupView() {
        super();
        this.setLayoutResId(layoutId);
    }

    public static DisGroupView create(BaseActivity activity) {
        DisGroupView view = new DisGroupView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        // The cast needs a DisGroupActivity; any other activity type throws here.
        disGroupActivity = (DisGroupActivity) activity;

        this.discussManager = this.disGroupActivity.getMainApp().getDisGroupListManager();
        this.adapter = new MemberListAdapter(this.disGroupActivity, this.discussManager);

        // The manager keeps this adapter until onDestroyState clears it.
        this.discussManager.setAdapter(this.adapter);
    }

    @Override
    public void onShow() {
        super.onShow();
        GroupInfoRequest groupInfoRequest = GroupInfoRequest.ofSubCmd(13);
        this.disGroupActivity.sendMessage(groupInfoRequest);
    }


    @Override
    public View getView() {
        // Returns rootView as stored by onCreateView.
        return this.rootView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stores the inflated view into rootView explicitly, so getView returns it.
        this.rootView = super.onCreateView(inflater, container, savedInstanceState);

        this.listView = (ListView) this.rootView.findViewById(R.id.lv_discuss_group);
        this.emptyHintLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_hint_of_null);

        // Links both ways: the adapter gets the list, then the list gets the adapter.
        this.adapter.setListView(this.listView);
        this.listView.setAdapter(this.adapter);

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StatisticsHelper.recordEvent(10125, 0);
                // The row position indexes straight into the manager's groups, so row order must
                // match the manager's order. The group is fetched twice, once for the key and once
                // for the title.
                ActivitySwitcher.switchToChat(disGroupActivity, discussManager.getGroup(position).getKey(), discussManager.getGroup(position).getTitle());
            }

        });

        return this.rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.disGroupActivity.backAndRelease();
                break;
            case R.id.item_first:
                // Records the statistic, then lets the manager start a new discussion group from
                // this activity.
                StatisticsHelper.recordEvent(10126, 0);
                DisGroupListManager disGroupList = this.disGroupActivity.getMainApp().getDisGroupListManager();
                disGroupList.createDisGroup(this.disGroupActivity);
                break;
        }

        // Every item is reported as handled.
        return true;
    }

    @Override
    protected void registerMessageHandler() {
        // Listener 4 carries group info replies; only sub-command 13, the answer to onShow's
        // request, is handled.
        this.registerListener(4, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                Bundle rData = msg.getData();
                GroupInfoRequest groupInfoRequest = GroupInfoRequest.fromBundle(rData);
                switch (groupInfoRequest.getSubCMD()) {
                    case 13:
                        int disgroupSize = groupInfoRequest.getGroupSize();
                        // The empty hint shows at a count of zero or less and hides otherwise; for
                        // example, 3 groups hides it.
                        emptyHintLayout.setVisibility(disgroupSize > 0 ? View.GONE : View.VISIBLE);
                        break;
                }
            }
        });
    }

    @Override
    public void onDestroyState() {
        super.onDestroyState();
        if (this.discussManager != null) {
            // Detaches the adapter from the manager, undoing setAdapter in attachActivity.
            this.discussManager.clearAdapter();
        }

    }
}
