/*
 * Lists company contacts in a lettered RecyclerView with a side index bar and a sticky section
 * header. It lets the user change a member's netdisk permission through a three-choice dialog.
 * attachActivity creates a private CompanyContactManager and the adapter over it; onCreateView
 * then wires the views and calls bindListeners, which needs both. The list, side bar and header
 * stay hidden until a message with code 39 and sub-command 35 reports a positive member count.
 * Scroll callbacks share scrollLocked and lastFirstPosition to decide when the adapter is busy and
 * when the sticky header's text and offset change.
 */
package com.norraVik.view.netdisk;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.netdisk.CompanyContactsAdapter;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.toast.CustomToast;
import com.norraVik.objmgr.list.CompanyContactManager;
import com.norraVik.objmgr.list.NetdiskFileListFG;
import com.norraVik.processPM.MemberListPM;
import com.norraVik.serialization.selectMember.NetDiskPermissionSelectedItem;
import com.norraVik.view.BaseView;
import com.norraVik.widget.bar.SideBar;
import com.norraVik.widget.list.JsEventListener;
import com.norraVik.widget.newDialog.CommonDialog;

import java.util.ArrayList;

public class NetDiskPermissionView extends BaseView {


    private RecyclerView listView;
    private SideBar sideBar;
    private TextView dialogText;
    private LinearLayout topLayout;
    private TextView topCharView;
    private RelativeLayout loadingLayout;
    private View fragmentView;

    /**
     * Owned by this view: created in attachActivity for each instance, so each view loads its own
     * contact data.
     */
    private CompanyContactManager permissionData;

    private CompanyContactsAdapter memberAdapter;

    /**
     * First visible position seen by the previous scroll callback; the initial -1 makes the header
     * text get set on the first callback.
     */
    private int lastFirstPosition = -1;
    /**
     * True while the last item is completely visible; it makes a settling scroll count as not
     * busy, so data refreshes at the end of the list.
     */
    private boolean scrollLocked;

    public NetDiskPermissionView() {
        super();
        setLayoutResId(R.layout.act_netdisk_permission);

    }

    public static NetDiskPermissionView newInstance(BaseActivity activity)
    {
        NetDiskPermissionView view = new NetDiskPermissionView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        this.permissionData = new CompanyContactManager();
        this.permissionData.registerListeners(activity);
        this.memberAdapter = new CompanyContactsAdapter(this.activity, this.permissionData);
    }
    public void createPage(int groupId) {
        // -1 means no group, and keeps whatever group id the manager already holds.
        if (groupId != -1)
        {
            this.permissionData.setCurrentGroupId(groupId);
        }
    }


    @Override
    public void onShow() {
        super.onShow();
        // When the manager needs no refresh, a letter-data reload is tried only if the network
        // state is 3; state 0 shows a network error toast and any other state shows a loading
        // toast. When it does need a refresh, only the adapter is redrawn from current data.
        boolean needRefreshData = this.permissionData.needsRefresh();
        Logger2.wtf("companyContact~", "CompanyContactsByLetterView(onShow) : " + needRefreshData);

        if (needRefreshData == false) {
            if (this.activity.getMainApp().getNetworkState().getState() == 3) {
                if (this.permissionData.refreshLetterData(this.activity)) {

                }
            }
            else if (this.activity.getMainApp().getNetworkState().getState() == 0)
            {
                this.activity.showToastRes(R.string.net_error_please_check);
            }
            else
            {
                this.activity.showToastRes(R.string.msg_loading_please_hold_on);
            }
        }
        else
        {
            memberAdapter.refreshData();
        }
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.fragmentView =  this.rootView.findViewById(R.id.fragment);
        this.topLayout = (LinearLayout) this.rootView.findViewById(R.id.top_layout);
        this.topCharView = (TextView) this.rootView.findViewById(R.id.top_char);

        this.sideBar = (SideBar) this.rootView.findViewById(R.id.sidrbar);
        this.dialogText = (TextView) this.rootView.findViewById(R.id.dialog);
        this.sideBar.setTextView(this.dialogText);

        this.listView = (RecyclerView) this.rootView.findViewById(R.id.rv_list);
        this.loadingLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_loading);
        // Hidden until the member-count message shows them; INVISIBLE keeps their layout space.
        this.sideBar.setVisibility(View.INVISIBLE);
        this.topLayout.setVisibility(View.INVISIBLE);

        bindListeners();

        return this.rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item returns true, but only item_first acts: it opens member selection with
        // the netdisk source type and an empty key list.
        switch (item.getItemId()) {
            case R.id.item_first:
                NetdiskFileListFG netdiskData = this.activity.getMainApp().getFileSyncMgr();
                ArrayList keys = new ArrayList();

                int type = netdiskData.getSourceType();

                NetDiskPermissionSelectedItem item_data = new NetDiskPermissionSelectedItem(type, keys);
                ActivitySwitcher.openSelectMember(this.activity, item_data);
                break;
        }
        return true;
    }


    private void bindListeners() {
        // Listener stored under key "0" in the manager; onToggle redraws the whole adapter.
        this.permissionData.putItem(String.valueOf(0), new JsEventListener() {
            @Override
            public void onToggle(boolean subCount) {
                if (NetDiskPermissionView.this.memberAdapter != null) {
                    NetDiskPermissionView.this.memberAdapter.refreshData();
                }
            }

            @Override
            public void onEvent(int totalPosition, int sublistPosition, String letter) {
                if (NetDiskPermissionView.this.memberAdapter != null) {
                    // letter must hold a decimal integer, which is used as the item index to
                    // redraw; any other text makes Integer.valueOf throw NumberFormatException.
                    NetDiskPermissionView.this.memberAdapter.refreshItem(Integer.valueOf(letter).intValue());
                }

            }
        });
        this.sideBar.setOnTouchingLetterChangedListener(new SideBar.TouchingLetterListener() {
            @Override
            public void onTouchingLetterChanged(char s) {
                // Jumps to the first row of the touched letter's section; -1 means the letter has
                // no rows and the list stays put.
                int position = NetDiskPermissionView.this.memberAdapter.getPositionForSection(s);
                if (position != -1) {
                    NetDiskPermissionView.this.listView.scrollToPosition(position);
                }

            }
        });
        this.memberAdapter.setSelectListener(new CompanyContactsAdapter.SelectListener() {

        });
        this.memberAdapter.setClickListener(new CompanyContactsAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View v, int position, final int memberKey)
            {
                // Labels for the three permission levels, keyed by the index the dialog reports;
                // subLabels holds a matching line for each.
                final HashList<Integer, String> info = new HashList<>();
                info.put(0, "管理员");
                info.put(1, "普通成员");
                info.put(2, "访客");

                HashList<Integer, String> subLabels = new HashList<>();
                subLabels.put(0, "可以删除文件，设置权限");
                subLabels.put(1, "可以上传及下载文件");
                subLabels.put(2, "仅能预览");


                new CommonDialog.CommonDialogBuilder(NetDiskPermissionView.this.activity)
                        .setMessage("权限设置")
                        .setMessageGravity(1)
                        .setGravity(2)
                        .setTwoChoice(info, subLabels, 0, new CommonDialog.OnIndexChangedListener()
                        {
                            @Override
                            public void onIndexChanged( int index)
                            {
                                NetdiskFileListFG netdiskData = activity.getMainApp().getFileSyncMgr();
                                CustomToast.showMessage(NetDiskPermissionView.this.activity.getMainApp(), info.get(index));

                                // Sub-command 36 carries the clicked member key and the chosen
                                // index as a string for the current page key; e.g. choosing index
                                // 1 sends "1".
                                MemberListPM pm = MemberListPM.ofSubCmd(36);
                                pm.setCurrentMemberKey(memberKey);


                                pm.setMemberPermission(netdiskData.getPageKeyId(), String.valueOf(index));


                                activity.sendMessage(pm);

                            }
                        })

                        .show();
            }
        });


        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (memberAdapter != null) {

                    // Parsed as (newState != 2 || !scrollLocked) ? newState != 0 : false. Idle (0)
                    // gives not busy, dragging (1) gives busy, and settling (2) is busy unless the
                    // list end is locked in view. Whenever the result is not busy, the adapter
                    // reloads its data.
                    boolean show = newState != 2 || !scrollLocked?newState != 0:false;
                    memberAdapter.setBusy(show);

                    Logger2.info("刷新测试, scrollState=" + newState + ", locked=" + scrollLocked );

                    if (!show)
                    {
                        memberAdapter.refreshData();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);

                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

                if (layoutManager instanceof LinearLayoutManager){
                    int firstPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                    int lastPosition = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();

                    if (memberAdapter.getItemCount() != 0) {
                        // Example: 20 items and a last completely visible position of 19 gives 19
                        // + 1 == 20, so the end is reached, busy is cleared and scrollLocked is
                        // set; an empty adapter never locks.
                        if (lastPosition + 1 == memberAdapter.getItemCount()) {
                            memberAdapter.setBusy(false);
                            scrollLocked = true;
                        }else {
                            scrollLocked = false;
                        }
                    }else {
                        scrollLocked = false;
                    }

                    // Sections are character codes. The next section starts on the following item when
                    // that item's section differs.
                    int groupLetter = memberAdapter.getSectionForPosition(firstPosition);
                    // -1 when the first visible item is the last one or the item after it is in
                    // the same section.
                    int nextGroupPosition = (firstPosition + 1 < memberAdapter.getItemCount() && memberAdapter.getSectionForPosition(firstPosition + 1) != groupLetter) ? firstPosition + 1 : -1;

                    // The header resets to top margin 0 and the first visible section letter
                    // whenever the first visible row changes, and always while at the top.
                    if (firstPosition != lastFirstPosition || firstPosition == 0){
                        ViewGroup.MarginLayoutParams  mlp = (ViewGroup.MarginLayoutParams) topLayout.getLayoutParams();
                        mlp.topMargin = 0;
                        topLayout.setLayoutParams(mlp);
                        topCharView.setText(String.valueOf((char)(groupLetter)));
                    }

                    // Only when the next row starts a new section can it push the current header
                    // up.
                    if (nextGroupPosition == firstPosition + 1) {
                        View childView = recyclerView.getChildAt(0);
                        if (childView != null) {
                            int titleHeight = topLayout.getHeight();
                            int bottom = childView.getBottom();
                            ViewGroup.MarginLayoutParams  mlp = (ViewGroup.MarginLayoutParams) topLayout.getLayoutParams();
                            if (bottom < titleHeight) {
                                // Example: a header height of 40 px and a first child bottom at 25
                                // px give a top margin of -15, so the header slides up by 15 px as
                                // the next section's row rises.
                                float pushedDistance = bottom - titleHeight;

                                mlp.topMargin = (int) pushedDistance;
                                topLayout.setLayoutParams(mlp);
                            } else{
                                // Resets the margin once the child bottom clears the header again,
                                // and skips the layout pass when the margin is already 0.
                                if (mlp.topMargin != 0) {
                                    mlp.topMargin = 0;
                                    topLayout.setLayoutParams(mlp);
                                }
                            }
                        }
                    }
                    lastFirstPosition = firstPosition;
                }
            }
        });


        // The layout manager and adapter are attached after the scroll listener, and the adapter
        // receives the RecyclerView last.
        this.listView.setLayoutManager(new LinearLayoutManager(activity));
        this.listView.setAdapter(memberAdapter);
        this.memberAdapter.setRecyclerView(this.listView);
    }

    @Override
    protected void registerMessageHandler() {
        // Calls the base registration first, then adds its own handler for code 39 directly on the
        // activity.
        super.registerMessageHandler();

        this.activity.addMessageHandler(39, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                MemberListPM pm = MemberListPM.fromBundle(msg.getData());
                switch (pm.getSubCMD()) {
                    case 35:
                        // A positive count hides the loading layout and shows the list, side bar
                        // and header; zero or less hides the list, side bar and header and leaves
                        // the loading layout as it is.
                        int memberNum = pm.getMemberNum();
                        pm.getCompanyKey();
                        Log.e("lalala", "memberNUm :" + memberNum);
                        if (memberNum > 0) {
                            NetDiskPermissionView.this.loadingLayout.setVisibility(View.GONE);
                            NetDiskPermissionView.this.fragmentView.setVisibility(View.VISIBLE);
                            NetDiskPermissionView.this.sideBar.setVisibility(View.VISIBLE);
                            NetDiskPermissionView.this.topLayout.setVisibility(View.VISIBLE);

                            break;
                        } else {

                            NetDiskPermissionView.this.fragmentView.setVisibility(View.GONE);
                            NetDiskPermissionView.this.sideBar.setVisibility(View.INVISIBLE);
                            NetDiskPermissionView.this.topLayout.setVisibility(View.INVISIBLE);

                            break;
                        }

                }
            }
        });


    }
}
