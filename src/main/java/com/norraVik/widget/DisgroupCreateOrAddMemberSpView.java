/*
 * Builds the page that lists sp entries for choosing members when a discussion group is created or
 * extended. The constructor creates the list holder and its adapter. setActivity must run before
 * onCreateView, because inflation and every click handler use the activity. onCreateView inflates
 * the layout, puts a search head above a pull-to-refresh list whose pulling is turned off, and
 * sends taps to the activity's view. onshow sends a refresh request to the background process.
 * registerBackGroundMsgHandlers hooks the list holder into the activity's background messages.
 */
package com.norraVik.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.DisGroupCreateOrAddMemeberActivity;
import com.norraVik.adapter.DisgroupFriendSpAdapter;
import com.norraVik.objmgr.foreground.DisGroupFriendSPListFG;
import com.norraVik.processPM.FriendSpPM;
import com.norraVik.widget.bar.PageHeaderBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class DisgroupCreateOrAddMemberSpView {
    private static int RES_ID = R.layout.disgroup_create_or_add_member_sp_view;

    private View m_view = null;
    private PageHeaderBar m_header = null;

    private DisGroupFriendSPListFG m_friendSpListFG = null;
    private DisgroupFriendSpAdapter m_friendSpAdapter = null;
    private DisGroupCreateOrAddMemeberActivity m_act = null;

    private PullToRefreshListView m_pullListView = null;
    private SearchHead m_searchHead = null;

    private ListView m_listView = null;

    /**
     * Click positions count the list's header views ahead of the data rows. Subtracting 2 maps
     * position 2 to data index 0.
     */
    private static final int POSITION_OFFSET = 2;

    public DisgroupCreateOrAddMemberSpView() {
        m_friendSpListFG = new DisGroupFriendSPListFG();
        m_friendSpAdapter = new DisgroupFriendSpAdapter(m_friendSpListFG);
    }

    public void setActivity(DisGroupCreateOrAddMemeberActivity act) {
        m_act = act;
        m_friendSpAdapter.setActivity(act);
    }

    public void onCreateView(LayoutInflater inflater) {
        m_view = View.inflate(m_act, RES_ID, null);
        m_header = new PageHeaderBar(m_view);

        m_pullListView = (PullToRefreshListView) m_view.findViewById(R.id.disgroup_refresh_pull);
        m_pullListView.setShowIndicator(false);
        // DISABLED turns off pull gestures, so the widget acts only as a plain list here.
        m_pullListView.setMode(PullToRefreshBase.Mode.DISABLED);

        m_listView = m_pullListView.getRefreshableView();

        m_searchHead = new SearchHead(inflater);
        // The header is added before setAdapter, which older Android versions require before a
        // header view can be added.
        m_listView.addHeaderView(m_searchHead.getView());

        m_friendSpListFG.bindAdapter(m_friendSpAdapter);
        m_listView.setAdapter(m_friendSpAdapter);

        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // For example, tapping position 3 reads data index 1 and passes that entry's hash
                // key and name so the view can switch to its member list.
                m_act.getView().switchToMemberInSp(m_friendSpListFG.getSpHashKeyByPosition(arg2 - POSITION_OFFSET), m_friendSpListFG.get(arg2 - POSITION_OFFSET).getName());
            }
        });

        m_searchHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_act.getView().switchToSearchViewFromSpView();
            }
        });

        // Both header buttons leave the page through switchout.
        m_header.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_act.switchout();
            }
        });

        m_header.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_act.switchout();
            }
        });
    }

    public View getView() {
        return m_view;
    }

    public void onshow() {
        // Hint and title are set again on every show, not once at creation.
        m_searchHead.setHint(m_act.getString(R.string.create_disgroup_search_hint));

        // Each showing asks the background process for a fresh full list instead of reusing
        // earlier data.
        FriendSpPM pm = FriendSpPM.genProcessMsg(FriendSpPM.SUB_REFRESH_ALL_SP_AND_RECENTLY);
        m_act.sendMessageToBackGroundProcess(pm);

        m_header.setTitle(m_act.getString(R.string.choose_member));
    }

    public void registerBackGroundMsgHandlers(BaseActivity activity) {
        m_friendSpListFG.registerBackGroundMsgHandlers(activity);
    }
}
