/*
 * Lets the user move one or more friends into a friend group picked from a list, create a new
 * group and move them there, or, in choose-only mode, pick a group for a friend request. A tap or
 * the add dialog sets changeState, shows a wait dialog and sends a FriendSpData request through
 * the hosting ChangeFriendSpActivity. Replies arrive through the listener for message 3 and are
 * dispatched on their sub command. hashKey, tmpHashKey, isWaitingMove and changeState are shared
 * between the click paths and that listener, which closes the dialog, shows the result and may
 * leave the page. In choose-only mode a tap reads the first id of spIdList, so setSpIds must have
 * been called with a non-empty list before then.
 */
package com.norraVik.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.ChangeFriendSpActivity;
import com.norraVik.adapter.ChangeFriendAdapter;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TextFilters;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objmgr.list.ChangeFriendSpManager;
import com.norraVik.processPM.FriendSpData;
import com.norraVik.viewData.RecordListViewData;
import com.norraVik.widget.LoadingDialog;
import com.norraVik.widget.newDialog.CommonDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

@SuppressLint("ValidFragment")
public class ChangeFriendSpView extends BaseView
{
    /**
     * Ids of the friends being moved. One id selects the single-move request (7) and more select
     * the batch request (15); in choose-only mode only the first is used.
     */
    private List<Integer> spIdList = null;

    /**
     * Hash key of the group the friends are in now. A tap on it leaves without sending anything,
     * and it takes the target's key once a move succeeds or a sync (8) reply arrives.
     */
    private String hashKey = null;
    /**
     * Hash key of the group last tapped or created, which is the target of the pending move;
     * replies 7 and 15 are matched against its parsed id.
     */
    private String tmpHashKey = null;

    private ChangeFriendSpActivity spActivity = null;

    private LoadingDialog progressDialog = null;

    /**
     * -1 means no operation is in flight and lets the add dialog act; 1 means a create or move is
     * waiting, with a 60 s timeout; 0 picks the 5 s wait dialog. Set it before
     * updateWaitDialog(true), which shows nothing for any other value.
     */
    private int changeState = -1;

    /**
     * Holds the typed name, not a key, of the group being created, so the create reply (0) can be
     * matched by name.
     */
    private String pendingHashKey = null; // 需要创建并移动的分组

    private ListView spListView = null;
    private PullToRefreshListView pullListView = null;

    private ChangeFriendSpManager spDataManager = null;
    private ChangeFriendAdapter spAdapter = null;

    /**
     * True between sending a move and receiving its reply; a single-move reply for another target
     * is answered with a sync instead.
     */
    private boolean isWaitingMove = false; // 等待移动好友组状态

    /**
     * Choose-only mode: a tap opens the friend request screen with the chosen group instead of
     * moving anyone.
     */
    private boolean isJustChoose = false;

    public ChangeFriendSpView()
    {
        super();

        // Set after super(), so this layout replaces any layout taken from a class annotation.
        this.setLayoutResId(R.layout.change_friend_sp_view);
        // Built here, before any attachActivity call, because the overridden attachActivity and
        // registerMessageHandler use both objects.
        this.spDataManager = new ChangeFriendSpManager();
        this.spAdapter = new ChangeFriendAdapter(this.spDataManager);
    }

    public static ChangeFriendSpView newInstance(ChangeFriendSpActivity spActivity)
    {
        ChangeFriendSpView spView = new ChangeFriendSpView();
        spView.attachActivity(spActivity);

        return spView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.rootView = super.onCreateView(inflater, container, savedInstanceState);

        this.pullListView = (PullToRefreshListView)this.rootView.findViewById(R.id.sp_list);
        this.pullListView.setShowIndicator(false);
        // Pull to refresh is turned off; the wrapper only serves as the list.
        this.pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
        this.spListView = this.pullListView.getRefreshableView();
        // The manager and the list share the same adapter instance.
        this.spDataManager.setAdapter(this.spAdapter);
        spListView.setAdapter(spAdapter);

        this.setItemClickListener();

        return this.rootView;
    }

    /**
     * Home leaves the page and the first menu item opens the add dialog; true is returned for
     * every item, handled or not.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case android.R.id.home:
                this.activity.backAndRelease();
                break;

            case R.id.item_first:
                this.showAddDialog();
                break;
        }

        return true;
    }

    private void showAddDialog()
    {
        // Gravity 2 and a 15-character limit on the name are passed to the dialog; the text
        // watcher does nothing.
        new CommonDialog.CommonDialogBuilder(this.spActivity).setGravity(2).setMessageRes(R.string.add_friend_sp)
                .setInput(R.string.new_friend_sp_name, TextFilters.maxLengthFilter(15), new TextWatcher()
                {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count){}
                    @Override
                    public void afterTextChanged(Editable s) {}
                })
                .setConfirmButton(new CommonDialog.OnButtonClickListener() {
                    @Override
                    public boolean onButtonClick(CommonDialog dialog)
                    {
                        // Ignored while another create or move is in flight, so a second confirm
                        // cannot overwrite tmpHashKey or pendingHashKey.
                        if(ChangeFriendSpView.this.changeState == -1)
                        {
                            String name = dialog.getInputText().trim();
                            // Only a trimmed, non-empty name is sent; input of only spaces gives
                            // the toast instead.
                            if(TextUtils.isEmpty(name))
                            {
                                spActivity.showToastRes(R.string.the_name_of_friend_sp_could_not_be_null);
                                return true;
                            }

                            // When back settings are disabled, nothing is sent and confirm just
                            // returns.
                            if(spActivity.isBackSettingEnabled())
                            {
                                changeState = 1;
                                updateWaitDialog(true);
                                // Stored before sending so the reply handler can match the created
                                // group by this name.
                                pendingHashKey = name;
                                sendCreateSp(name);
                            }
                        }

                        return true;
                    }
                })
                .setCancelButton(new CommonDialog.OnButtonClickListener() {
                    @Override
                    public boolean onButtonClick(CommonDialog dialog)
                    {
                        return true;
                    }
                })
                .show();
    }

    private void setItemClickListener()
    {
        this.spListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                RecordListViewData r = (RecordListViewData)parent.getAdapter().getItem(position);
                if (r == null) {
                    Logger2.error("ChangeFriendSpView, friendSpViewData is null.");
                    return;
                }
                tmpHashKey = r.getKey();
                if (tmpHashKey == null || tmpHashKey.isEmpty())
                {
                    Logger2.error("ChangeFriendSpView, friendSpViewData hashKey null or empty.");
                    return;
                }
                Logger2.wtf("realTimeVoice ", "测试 ChangeFriendSpView(onItemClick) :m_tmpSpHashKey=" + tmpHashKey + ",hashkey=" + hashKey + ",m_isJustChoose=" + isJustChoose);
                // Choose-only: the friend key is built from type 0 and the first id in spIdList,
                // so that list must not be empty here.
                if (isJustChoose) {
                    ActivitySwitcher.openSendFriendApply(activity, BaseChatObject.makeHashKey(0, spIdList.get(0)), r.getKey(), r.getTitle());
                } else {
                    // Tapping the current group leaves without sending anything.
                    if (tmpHashKey.equals(hashKey)) {
                        spActivity.switchToLastActivity();
                    } else {
                        // State 1 gives the 60-second wait dialog before onChangeSpClick checks
                        // the network.
                        changeState = 1;
                        updateWaitDialog(true);
                        onChangeSpClick(tmpHashKey);
                    }
                }
            }
        });
    }

    private void updateWaitDialog(boolean switchState)
    {
        if(switchState)
        {
            if(this.progressDialog == null)
            {
                this.progressDialog = new LoadingDialog(spActivity);
            }

            // Dismissing first restarts the dialog with the new timeout instead of leaving an old
            // one running.
            if(this.progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }

            switch(this.changeState)
            {
                case 0:
                    progressDialog.show(spActivity.getStringRes(R.string.please_wait), 5000, new LoadingDialog.LoadingDialogCallback() {
                        @Override
                        public boolean onTimeout()
                        {
                            spActivity.showToast(spActivity.getStringRes(R.string.connect_net_over_time_please_try_later));
                            return true;
                        }
                    });
                    break;
                case 1:
                    // On timeout the move is abandoned: state and waiting flag are reset and the
                    // list is refreshed. Network state 0 gives the network error text, any other
                    // state the timeout text.
                    progressDialog.show(spActivity.getStringRes(R.string.please_wait), 60000, new LoadingDialog.LoadingDialogCallback() {
                        @Override
                        public boolean onTimeout()
                        {
                            changeState = -1;
                            isWaitingMove = false;
                            spDataManager.refreshList();
                            if(spActivity.getMainApp().getNetworkState().getState() == 0)
                            {
                                spActivity.showToast(spActivity.getStringRes(R.string.net_error_please_check));
                            }
                            else
                            {
                                spActivity.showToast(spActivity.getStringRes(R.string.connect_net_over_time_please_try_later));
                            }
                            return true;
                        }
                    });
                    break;
                default:
                    break;
            }
        }
        else
        {
            if(this.progressDialog != null && this.progressDialog.isShowing())
            {
                this.progressDialog.dismiss();
            }
        }
    }

    /**
     * Checks the target key again and leaves if it is the current group. Without network it resets
     * the state and closes the dialog; otherwise it marks a move as waiting, refreshes the list
     * and sends the request, leaving the 60-second dialog up until a reply or its timeout.
     */
    private void onChangeSpClick(String hashKey)
    {
        this.tmpHashKey = hashKey;
        if(this.tmpHashKey == null || this.tmpHashKey.isEmpty())
        {
            Logger2.error("ChangeFriendSpView, OnChangeSpClick, hashKey null or empty.");
            return;
        }

        if (this.tmpHashKey.equals(this.hashKey)) {
            this.spActivity.backAndRelease();
        } else {
            if (spActivity.getMainApp().getNetworkState().getState() == 0){
                changeState = -1;
                updateWaitDialog(false);
                spActivity.showToast(spActivity.getStringRes(R.string.net_error_please_check));
            } else {
                isWaitingMove = true;
                spDataManager.refreshList();
                sendMoveRequest();
            }
        }
    }

    @Override
    public void attachActivity(BaseActivity activity)
    {
        // Returns early when the same activity is attached again, so message handlers are not
        // registered twice. The cast requires a ChangeFriendSpActivity.
        if (spActivity == activity) {
            return;
        }

        this.spActivity = (ChangeFriendSpActivity) activity;
        this.spDataManager.setActivity(spActivity);
        this.spAdapter.setActivity(spActivity);
        super.attachActivity(activity);
    }

    @Override
    protected void registerMessageHandler()
    {
        // All group replies come as message 3; the FriendSpData sub command picks the case.
        this.registerListener(3, new ListenerDispatcher.ListenerCallback()
        {
            @Override
            public void onMessage(Message msg)
            {
                Bundle bundleData = msg.getData();
                FriendSpData spData = FriendSpData.fromBundle(bundleData);

                int cmd = spData.getSubCMD();
                Logger2.wtf("realTimeVoice ", "测试 ChangeFriendSpView(onBackGroundMsg) : cmd=" + cmd);

                switch (cmd)
                {
                    case 0: // 创建
                        String name = spData.getOneSpName();
                        // Group keys use type 100 with the group id.
                        String spHashKey = BaseChatObject.makeHashKey(100, spData.getAddSpId());

                        // Only the reply for the name this page asked to create is handled; a
                        // create with a different name is ignored.
                        if (pendingHashKey != null && pendingHashKey.equals(name)) {
                            pendingHashKey = null;

                            spDataManager.putSpId(spHashKey, name);
                            if (isJustChoose) {
                                changeState = -1;
                                updateWaitDialog(false);
                            } else {
                                // Moves into the last group in the manager, taking it as the one
                                // just put; onChangeSpClick then sends the move.
                                onChangeSpClick(spDataManager.getSpIdAt(spDataManager.getSpCount() - 1));
                            }
                        }

                        break;

                    case 2:
                        String gid = BaseChatObject.makeHashKey(100, spData.getDeleteSpId());
                        // If the current group was deleted, a sync (8) is requested to learn the
                        // friend's new group.
                        if(hashKey.equals(gid))
                        {
                            sendSpSync();
                        }
                        break;

                    case 7: // 移动好友(单个)
                        // Handled only for a single-friend move whose friend id matches the reply.
                        if (spIdList == null || spIdList.size() <= 0 || spIdList.size() != 1 || spData.getFriId() != spIdList.get(0)) {
                            return;
                        }
                        // The reply's target id must match the pending target; a move this page
                        // was not waiting for leads to a sync instead.
                        if (isWaitingMove && spData.getAddSpId() == BaseChatObject.parseHashId(tmpHashKey)) {
                            if (spData.isFriendChangeSpSuccess())
                            {
                                hashKey = tmpHashKey;
                                RecordListViewData r = spDataManager.getSpViewData(hashKey);
                                changeState = -1;
                                updateWaitDialog(false);
                                // The title goes into the success toast. It is empty when the
                                // group is not in the manager, which gives the plain success text.
                                showMoveResult(r == null ? "" : r.getTitle(), 0, 1);
                                spActivity.backAndRelease();
                            }
                            else
                            {
                                changeState = -1;
                                updateWaitDialog(false);
                                // errorCode 1 with size 0 gives the generic failure toast.
                                showMoveResult("", 1, 0);
                            }

                            isWaitingMove = false;
                            spDataManager.refreshList();
                        }
                        else
                        {
                            sendSpSync();
                        }
                        break;

                    case 8:
                        // A sync reply gives the group the friend is in now and ends any wait.
                        hashKey = spData.getHashKey();
                        isWaitingMove = false;
                        spDataManager.refreshList();
                        break;

                    case 15: // 移动好友(批量)
                        // Unlike case 7, no friend id is checked; only the target id is matched.
                        if (isWaitingMove && spData.getAddSpId() == BaseChatObject.parseHashId(tmpHashKey))
                        {
                            List<Integer> fids = spData.getBatchChangeSpFids();
                            // old is the number of friends that failed. For example, 2 failures
                            // out of 5 gives showMoveResult("", 2, 5), a toast starting with 2,
                            // and the page stays open.
                            int old = spData.getBatchChangeSpFailCount();
                            if(old > 0) {
                                changeState = -1;
                                updateWaitDialog(false);
                                showMoveResult("", old, fids.size());
                            } else {
                                hashKey = tmpHashKey;
                                changeState = -1;
                                updateWaitDialog(false);
                                showMoveResult("", 0, fids.size());
                                spActivity.backAndRelease();
                            }
                            isWaitingMove = false;
                            spDataManager.refreshList();
                        }
                        break;

                    // Create failure ends the wait and shows the failure toast; pendingHashKey
                    // keeps the name.
                    case 14:
                        changeState = -1;
                        updateWaitDialog(false);
                        spActivity.showToast(spActivity.getStringRes(R.string.fail_to_add_friend_sp));
                        break;
                }
            }
        });

        // The manager registers its own handlers after this page's listener.
        this.spDataManager.registerHandlers(this.spActivity);
    }

    @Override
    public void onShow()
    {
        super.onShow();

        // Only a page not marked invisible sends the type 5 request.
        if(this.isVisibleState())
        {
            FriendSpData spData = FriendSpData.create(5);
            this.spActivity.sendMessage(spData);
        }
    }


    // 发送组操作
    private void sendMoveRequest()
    {
        // With no friend ids nothing is sent, so a waiting dialog closes only on its timeout.
        if (spIdList == null || spIdList.size() == 0)
        {
            return;
        }
        if (spIdList.size() == 1)
        {
            FriendSpData data = FriendSpData.create(7);
            data.setFriId(spIdList.get(0));
            data.setHashKey(tmpHashKey);
            spActivity.sendMessage(data);
        }
        else
        {
            FriendSpData data = FriendSpData.create(15);
            data.setHashKey(tmpHashKey);
            data.setBatchChangeSpFids(spIdList);
            spActivity.sendMessage(data);
        }
    }

    /**
     * Sync request 8; the first friend id is added only when the list has one.
     */
    private void sendSpSync()
    {
        FriendSpData data = FriendSpData.create(8);
        if(spIdList != null && spIdList.size() > 0)
        {
            data.setFriId(spIdList.get(0));
        }
        this.spActivity.sendMessage(data);
    }

    private void sendCreateSp(String spName)
    {
        FriendSpData spData = FriendSpData.create(0);
        spData.setOneSpName(spName);
        this.spActivity.sendMessage(spData);
    }

    /**
     * errorCode is 0 for success and otherwise a failure count; 1 with size 0 is the single-move
     * failure. For example, group title Work gives prefix + Work + postfix, and a batch with 3
     * failures gives "3" followed by the failure text.
     */
    private void showMoveResult(String exGroupName, int errorCode, int size)
    {
        if (errorCode == 0)
        {
            if(exGroupName == null || exGroupName.length() == 0)
                spActivity.showToast(spActivity.getStringRes(R.string.move_friend_sp_success));
            else
                spActivity.showToast(
                        spActivity.getStringRes(R.string.move_friend_sp_prefix) + exGroupName + spActivity.getStringRes(R.string.move_friend_sp_postfix));
        }
        else if(errorCode == 1 &&  size == 0)
        {
            spActivity.showToast(spActivity.getStringRes(R.string.fail_to_move_friend_sp));
        }
        else
        {
            spActivity.showToast(errorCode + spActivity.getStringRes(R.string.fail_to_move_friend_sp_for_friends));
        }
    }

    /**
     * Keeps the list that is passed in, not a copy.
     */
    public void setSpIds(List<Integer> ids)
    {
        this.spIdList = ids;
    }

    public void setHashKey(String hashKey)
    {
        this.hashKey = hashKey;
    }

    public String getHashKey(){return this.hashKey;}
    public String getTmpHashKey(){return this.tmpHashKey;}
    public boolean isWaitingMove(){return this.isWaitingMove;}
    /**
     * Read on each tap, so it takes effect for the next item click.
     */
    public void setJustChoose(boolean isJustChoose){this.isJustChoose = isJustChoose;}
}
