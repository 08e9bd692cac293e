/*
 * Shows the conference record list and the detail dialog for a tapped conference. attachActivity
 * wires the view to the app's ConferenceManager and a ConferenceAdapter. onCreateView sets up the
 * list and starts the spinner with a 5 second refresh timeout. onResume, pull-to-refresh and
 * scrolling to the end all ask the manager for the list. Replies arrive through
 * registerMessageHandler: message 14 updates the hints, cancels timeouts and fills the dialog, and
 * message 13 finishes group creation; RecordHandler runs the timeouts and holds the view weakly,
 * and onDestroyState resets the manager and drops the handler and both tasks.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.ConfRecordActivity;
import com.norraVik.adapter.ClickableRecyclerAdapter;
import com.norraVik.adapter.ConferenceAdapter;
import com.norraVik.annotation.ViewLayoutId;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.objects.ViewCountItem;
import com.norraVik.objmgr.list.ConferenceManager;
import com.norraVik.processPM.GroupCreateRequest;
import com.norraVik.processPM.RealTimeVoicePM;
import com.norraVik.serialization.selectMember.CreateRTVConferenceItem;
import com.norraVik.viewData.ConfStatusState;
import com.norraVik.widget.list.JsEventListener;
import com.norraVik.widget.newDialog.CommonDialog;

import java.lang.ref.WeakReference;

/**
 * 会议记录页
 */
@ViewLayoutId(R.layout.conference_view)
public class ConfRecordView extends BaseView {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private FloatingActionButton createConfButton;
    private RelativeLayout nullHintLayout;
    private TextView createConfHint;
    private ConfDetailDialogView detailDialog;
    private ConfRecordActivity recordActivity;
    private ConferenceManager confManager;
    private ConferenceAdapter confAdapter;
    /**
     * Position of the last tapped item; the sub-command 18 reply reads the conference at this
     * index, so if the list is rebuilt in between, the dialog reads whatever now sits there.
     */
    private int selectedIndex;
    /**
     * Set when the dialog sends a group creation request and cleared only by the message 13
     * sub-command 7 reply; while it is set, further taps send nothing, and a reply that arrives
     * while it is clear is ignored.
     */
    private boolean creatingConf = false;
    private RecordHandler handler;
    /**
     * Both tasks post to handler rather than act directly, and they check it for null when they
     * run, so a run after onDestroyState does nothing.
     */
    private Runnable refreshTimeoutTask, connectTimeoutTask;
    private LinearLayoutManager layoutManager;

    /**
     * Updated on every scroll and starts at 0; the idle check compares it plus 1 with
     * confAdapter.getItemCount() to decide whether to load more.
     */
    private int lastVisiblePosition = 0;


    public static ConfRecordView newInstance(BaseActivity activity){
        ConfRecordView instance = new ConfRecordView();
        instance.attachActivity(activity);
        return instance;
    }

    @Override
    public void attachActivity(BaseActivity baseActivity) {
        super.attachActivity(baseActivity);
        // The cast means this view can only be attached to a ConfRecordActivity; any other
        // BaseActivity throws ClassCastException here.
        recordActivity = (ConfRecordActivity) baseActivity;
        confManager = recordActivity.getMainApp().getConferenceManager();
        confAdapter = new ConferenceAdapter(recordActivity, confManager);
        confManager.registerMessageHandlers(recordActivity);
        refreshTimeoutTask = new Runnable() {
            @Override
            public void run() {
                if (handler != null) {
                    handler.sendEmptyMessage(RecordHandler.REFRESH_TIMEOUT);
                }
            }
        };
        connectTimeoutTask = new Runnable() {
            @Override
            public void run() {
                if (handler != null) {
                    handler.sendEmptyMessage(RecordHandler.CONNECT_TIMEOUT);
                }
            }
        };
        // Built with the no-argument Handler constructor, so it uses the looper of the thread that
        // calls attachActivity, and the timeouts run on that thread.
        handler = new RecordHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup uselessContainer, Bundle savedInstanceState) {
        super.onCreateView(inflater, uselessContainer, savedInstanceState);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.sr_list);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_content);
        createConfButton = (FloatingActionButton) rootView.findViewById(R.id.btn_conf_create);
        nullHintLayout = (RelativeLayout) rootView.findViewById(R.id.rl_hint_of_null);
        createConfHint = (TextView) rootView.findViewById(R.id.tv_create_conf);
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(confAdapter);

        //监听会议列表变化,更新记录页
        confManager.putItem("notify_conf_list", new JsEventListener() {
            @Override
            public void onEvent(int eventType, int itemID, String data) {
            }

            @Override
            public void onToggle(boolean isDeleted) {
                // Any toggle, whatever its flag, redraws the whole list.
                confAdapter.notifyDataSetChanged();
            }
        });
        //进入页面，开启刷新按钮动画
        handler.postDelayed(refreshTimeoutTask, 5000);
        // The refresh timeout posted just before this runs after 5 seconds unless a sub-command 17
        // reply removes it; if it runs, RecordHandler shows the empty hint, stops the spinner and
        // shows the network failure toast.
        setRefreshing(true);
        initListeners();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume rebuilds the list from scratch: the sync version is reset and the local list
        // emptied before the request, the same three steps used by pull-to-refresh and by the
        // sub-command 2 reply.
        confManager.resetSyncVersion();
        confManager.getConferenceList().clear();
        confManager.requestConferenceList(recordActivity);
    }

    /**
     * 初始化监听器
     */
    private void initListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (handler != null) {
                    // The old timeout is removed before the new one is posted, so repeated pulls
                    // keep only one pending timeout, which fires 5 seconds after the last pull.
                    handler.removeCallbacks(refreshTimeoutTask);
                    handler.postDelayed(refreshTimeoutTask, 5000);
                }
                confManager.resetSyncVersion();
        confManager.getConferenceList().clear();
                confManager.requestConferenceList(recordActivity);
            }
        });
        createConfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result picks the action: 0 opens member selection for a new conference, 2
                // shows the busy toast, and any other value does nothing here.
                int status = recordActivity.getMainApp().getRealTimeVoice().checkEnterType(recordActivity, null, 1);
                if (status == 0) {
                    ActivitySwitcher.openSelectMember(recordActivity, new CreateRTVConferenceItem());
                } else if (status == 2) {
                    recordActivity.showToast(recordActivity.getStringRes(R.string.rtv_is_busy));
                }
            }
        });
        confAdapter.setClickListener(new ClickableRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Starts the spinner and sends sub-command 18 with the tapped conference's type;
                // the reply opens the detail dialog, and if it is late connectTimeoutTask fires 5
                // seconds later.
                setRefreshing(true);
                selectedIndex = position;
                ConfStatusState conf = confManager.getConferenceList().getAt(selectedIndex);
                RealTimeVoicePM pm = RealTimeVoicePM.createForSubCmd(18);
                pm.setIndex8(conf.getType());
                recordActivity.sendMessage(pm);
                //连接超时处理
                handler.postDelayed(connectTimeoutTask, 5000);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
        createConfHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatisticsHelper.recordEvent(10071, 0);
                // Unlike the floating button, this hint calls createOrEnterRtvChannel without
                // checking a status first.
                recordActivity.getMainApp().getRealTimeVoice().createOrEnterRtvChannel(recordActivity, null, 1);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads more only when scrolling has stopped, the last visible position plus 1
                // equals confAdapter.getItemCount(), and the list already holds at least 20 entries. A
                // shorter list never asks for more.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (lastVisiblePosition + 1 == confAdapter.getItemCount() //滑到最后，显示更多条目
                            && confManager.getConferenceList().size() >= 20) { //一次最多显示20条
                        // Unlike the refresh paths, this asks for more without resetting the sync
                        // version or clearing the list. Example: adapter count 20, list size 20,
                        // last visible 19: 19 + 1 == 20 and 20 >= 20, so a request goes out; at
                        // list size 15 the second check fails.
                        confManager.requestConferenceList(recordActivity);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // findLastVisibleItemPosition gives RecyclerView.NO_POSITION (-1) when nothing is
                // visible, and -1 + 1 is 0, which can only equal an empty adapter's count.
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

            }
        });

    }

    /**
     * 打开/关闭刷新动画
     */
    private void setRefreshing(final boolean refreshing) {
        if (refreshing) {
            // Turning the spinner on is posted to the layout's queue instead of called directly,
            // so it runs after the current layout pass; turning it off happens at once.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            });
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * 空记录提示
     *
     * @param nullHint 是否显示空记录提示
     */
    private void setNullHintVisible(boolean nullHint) {
        if (nullHint) {
            nullHintLayout.setVisibility(View.VISIBLE);
        } else {
            nullHintLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void registerMessageHandler() {
        registerListener(14, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                // Every message 14 reply stops the spinner first, whatever its sub-command,
                // including those the switch ignores.
                setRefreshing(false);
                RealTimeVoicePM pm = RealTimeVoicePM.fromBundle(msg.getData());
                switch (pm.getSubCMD()) {
                    case 2: //会议列表变化
                        confManager.resetSyncVersion();
        confManager.getConferenceList().clear();
                        confManager.requestConferenceList(recordActivity);
                        break;
                    case 17: //收到会议列表
                        // Example: size 0 and total 5 shows the create button and hides the empty
                        // hint; size 0 and total 0 shows the hint; any size above 0 hides the hint
                        // and leaves the button as it was.
                        int size = confManager.getConferenceList().size();
                        int total = pm.getCount27();

                        //列表为空但有记录时显示创建按钮
                        if (size == 0 && total != 0) {
                            createConfButton.setVisibility(View.VISIBLE);
                        }
                        //无记录时显示提示
                        setNullHintVisible(size == 0 && total == 0);
                        //加载成功，取消加载超时
                        if (handler != null) {
                            handler.removeCallbacks(refreshTimeoutTask);
                        }
                        break;
                    case 18: //获取会议详情成功,弹框
                        if (handler != null) {
                            handler.removeCallbacks(connectTimeoutTask);
                        }
                        // The dialog view is built once and reused for later taps.
                        if (detailDialog == null) {
                            detailDialog = ConfDetailDialogView.newInstance(recordActivity, confManager);
                        }
                        //通话时间
                        int callTime = pm.getValueAt41(0);
                        // The conference is taken from the index saved at tap time, not from the
                        // reply.
                        final ConfStatusState conf = confManager.getConferenceList().getAt(selectedIndex);
                        int confId = conf.getType();
                        int memberCnt = pm.getValueAt34(0);

                        //清空,重置参会人列表
                        confManager.getConferenceDetails().clear();
                        // Members are rebuilt from the reply's parallel arrays: entry i gives the
                        // uid, the total count and the badge count. Each member object from
                        // getConferenceDetail(uid) is stored back under its uid.
                        for (int i = 0; i < memberCnt; i++) {
                            int uid = pm.getKeyedValueAt39(0, i);
                            ViewCountItem member = confManager.getConferenceDetail(uid);
                            member.setTotalCount(pm.getKeyedValueAt35(0, i));
                            member.setBadgeCount(pm.getKeyedValueAt40(0, i));
                            confManager.getConferenceDetails().put(uid, member);
                        }

                        detailDialog.showConfTimes(confId, callTime);
                        new CommonDialog.CommonDialogBuilder(recordActivity).setGravity(2).setCustomView(detailDialog)
                                .setConfirmButton(R.string.create_conf_call, new CommonDialog.OnButtonClickListener() {
                                    //多方会话
                                    @Override
                                    public boolean onButtonClick(CommonDialog dialog) {
                                        StatisticsHelper.recordEvent(10073, 0);
                                        // The call goes to the members of the conference shown.
                                        java.util.ArrayList<String> memberKeys = new java.util.ArrayList<String>();
                                        for (Integer uid : confManager.getConferenceDetails().keys()) {
                                            // Each member uid is turned into a key with
                                            // makeHashKey(0, uid) for the call list.
                                            memberKeys.add(com.norraVik.objects.BaseChatObject.makeHashKey(0, uid));
                                        }
                                        ActivitySwitcher.openRTVConferenceWithList(recordActivity, memberKeys);
                                        return true;
                                    }
                                }).setNeutralButton(R.string.create_disgroup, new CommonDialog.OnButtonClickListener() {
                            @Override
                            public boolean onButtonClick(CommonDialog dialog) {
                                // Example: 2 members shows the not-enough toast and sends nothing;
                                // 4 members sends one request with member number 4 and the uids
                                // from keyAt(0) to keyAt(3), then sets creatingConf so later taps
                                // send nothing until the reply.
                                if (confManager.getConferenceDetails().size() < 3) {
                                    recordActivity.showToast(recordActivity.getStringRes(R.string.metion_member_not_enough));
                                } else {
                                    //讨论组
                                    StatisticsHelper.recordEvent(10072, 0);
                                    if (!creatingConf) {
                                        GroupCreateRequest request = GroupCreateRequest.ofNameAndKey(10, null);
                                        int count = confManager.getConferenceDetails().size();
                                        request.setTaskId(conf.getType());
                                        request.setAppId(23);
                                        request.setMemberNum(count);
                                        for (int i = 0; i < count; i++) {
                                            request.setMemberUid(i, confManager.getConferenceDetails().keyAt(i));
                                        }
                                        recordActivity.sendMessage(request);
                                        creatingConf = true;
                                    }
                                }
                                return true;
                            }
                        }).show();
                        break;
                    case 20:
                        // Sub-command 20 requests the list again without resetting or clearing it,
                        // as the scroll path does.
                        confManager.requestConferenceList(recordActivity);
                        break;
                    default:
                        break;
                }
            }
        });
        registerListener(13, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                GroupCreateRequest pm = GroupCreateRequest.fromBundle(msg.getData());
                switch (pm.getSubCMD()) {
                    case 7:
                        // Acts only when a request from this page's dialog is pending; the flag is
                        // cleared, the chat for the returned group key and name is opened, and the
                        // record activity then goes back.
                        if (creatingConf) {
                            creatingConf = false;
                            String groupId = pm.getHashKey();
                            String groupName = pm.getName();
                            //跳转至群聊界面
                            ActivitySwitcher.switchToChat(recordActivity, groupId, groupName);
                            recordActivity.onBackPressed();
                        }
                        break;
                    default:
                        break;
                }
            }
        });

    }

    @Override
    public void onDestroyState() {
        super.onDestroyState();
        // A timeout that is still queued runs later but finds handler null and does nothing.
        confManager.reset();
        refreshTimeoutTask = null;
        connectTimeoutTask = null;
        handler = null;
    }

    /**
     * Holds the view through a WeakReference so queued timeouts do not keep it alive; once the
     * view is collected, the next message removes all queued callbacks and messages.
     */
    static class RecordHandler extends Handler {
        static final int REFRESH_TIMEOUT = 0;
        static final int CONNECT_TIMEOUT = 1;
        private WeakReference<ConfRecordView> viewRef;

        RecordHandler(ConfRecordView target) {
            viewRef = new WeakReference<ConfRecordView>(target);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final ConfRecordView view = viewRef.get();
            if (view != null) {
                switch (msg.what) {
                    // REFRESH_TIMEOUT shows the empty hint and then falls through, so both
                    // timeouts stop the spinner and show the network failure toast.
                    case REFRESH_TIMEOUT:
                        view.setNullHintVisible(true);
                    case CONNECT_TIMEOUT:
                        view.setRefreshing(false);
                        view.recordActivity.showToast(view.recordActivity.getStringRes(R.string.fail_to_connect_net_please_try_again));
                        break;
                    default:
                        break;
                }

            } else {
                removeCallbacksAndMessages(null);
            }
        }
    }

}
