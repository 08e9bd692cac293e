/*
 * Shows the list of pending verification entries kept by a shared manager taken from the app. It
 * also sends an action chosen on an entry back through that manager. attachActivity binds the
 * manager and registers a change listener under the key "notify_member_list", and that listener
 * refreshes the adapter and closes the wait dialog. Each load or action opens a dialog with a 5000
 * timeout, and a timeout with no entries shows a type-specific empty hint. verifyType is read once
 * from the manager, and it picks the detail screen, whether a feature check runs before an action,
 * and the hint text.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.staff.VerifyMemberAdapter;
import com.norraVik.misc.Logger2;
import com.norraVik.objmgr.list.VerifyMemberManager;
import com.norraVik.viewData.ReplyData;
import com.norraVik.widget.LoadingDialog;
import com.norraVik.widget.list.JsEventListener;

/**
 * 验证消息列表
 */
public class VerifyMemberView extends BaseView {
    /**
     * Last scroll state reported by the list. onScroll reads it so that more entries are fetched
     * only while the user is scrolling, not when layout fires onScroll in the idle state (0).
     */
    private int scrollState = 0;

    private ListView listView = null;
    private VerifyMemberAdapter adapter = null;

    private RelativeLayout emptyHintLayout = null;
    private TextView hintTextView = null;

    private LoadingDialog loadingDialog = null;
    //消息管理器
    private VerifyMemberManager verifyData = null;
    //消息类型
    private byte verifyType;

    /**
     * Only the layout id is set here. Views are found in onCreateView and the manager is bound in
     * attachActivity.
     */
    public VerifyMemberView() {
        setLayoutResId(R.layout.verify_mem_view);
    }

    /**
     * Attaching at once makes verifyData and verifyType ready before any method that reads them.
     */
    public static VerifyMemberView newInstance(BaseActivity parent) {
        VerifyMemberView contactSearchView = new VerifyMemberView();
        contactSearchView.attachActivity(parent);
        return contactSearchView;
    }

    @Override
    public void attachActivity(BaseActivity parent) {
        super.attachActivity(parent);
        // verifyType is copied once, so a later change to the manager's list type does not reach
        // this view.
        verifyData = activity.getMainApp().getVerifyMemberManager();
        verifyType = verifyData.getListType();
        verifyData.registerListeners(activity);

        verifyData.putItem("notify_member_list",
                new JsEventListener() {
                    @Override
                    public void onToggle(boolean switched) {
                        // adapter is null until onCreateView runs, and it is created after the
                        // hint views. This check therefore also keeps setHintVisible from touching
                        // views that are not found yet. An early notification only dismisses the
                        // dialog.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                            // The hint is hidden only when entries exist. An empty result leaves
                            // the hint as it was.
                            if (verifyData.getMemberMap().size() > 0) {
                                setHintVisible(false, "");
                            }
                        }
                        // Runs whether or not the views exist, so one notification ends both the
                        // initial-load wait and the wait after an action.
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onEvent(
                            int iEventType,
                            int iEventID_deprecated,
                            String strEventContent_deprecated) {
                    }
                });
    }

    /**
     * 界面打开时就获取所有需要显示在列表上的对象
     */
    @Override
    public void onShow() {
        super.onShow();
        // Passes false here, where the scroll listener passes true to fetch the next page.
        verifyData.requestList(activity, verifyType, false);
        // The wait dialog closes on the listener's notification or after its 5000 timeout.
        showWaitingHint();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        listView = (ListView) rootView.findViewById(R.id.lv_verify);
        hintTextView = (TextView) rootView.findViewById(R.id.tv_hint);
        emptyHintLayout = (RelativeLayout) rootView
                .findViewById(R.id.rl_hint_of_null);
        // Starts hidden. Only a timeout that finds no entries shows it.
        setHintVisible(false, "");

        //设置滑动监听
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                VerifyMemberView.this.scrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if (scrollState != SCROLL_STATE_IDLE) {
                    // With an empty list, 0 + 0 == 0 would look like reaching the bottom, so the
                    // fetch is skipped.
                    if (totalItemCount == 0) {
                        return;
                    }
                    //滑动到底部时加载更多
                    if (firstVisibleItem + visibleItemCount == totalItemCount && !verifyData.isRefreshing()) {
                        // Example: with 20 items and 8 visible from index 12, 12 + 8 == 20
                        // triggers a fetch. The flag is set before the request, so further
                        // onScroll calls at the bottom send no duplicate request until the flag is
                        // cleared.
                        verifyData.setRefreshing(true);
                        verifyData.requestList(activity, verifyType, true);
                    }
                }
            }
        });
        //点击监听
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Logger2.wtf("realTimeVoice ", "测试 VerifyMemberView(onItemClick) : position=" + position);
                //根据类型进入详情页
                ReplyData replyData = verifyData.getMemberMap().getAt(position);
                // For type 1, mode 0 opens the friend detail by key and any other mode opens the
                // verify-friend detail. Type 0 opens the member detail, and other types do
                // nothing.
                if (verifyType == 1) {
                    if (replyData.getMode() == 0) {
                        ActivitySwitcher.openFriendDetailByKey(activity, replyData.getKey());
                    } else {
                        ActivitySwitcher.openVerifyFriendDetail(activity, replyData.getPageSize());
                    }
                } else if (verifyType == 0) {
                    ActivitySwitcher.openVerifyMemberDetail(activity, replyData.getPageSize());
                }
            }
        });
        //设置适配器
        adapter = new VerifyMemberAdapter(activity, new VerifyMemberAdapter.VerifyActionListener() {

            @Override
            public void onVerifyAction(ReplyData viewData, byte actionType) {
                // A network state of 0 stops the action with a toast, before anything is sent and
                // before any dialog opens.
                if (activity.getMainApp().getNetworkState().getState() == 0) {
                    activity.showToast(activity.getStringRes(R.string.net_error_please_retry_later));
                    return;
                }

                // Only for type 0, the action is dropped without a message when isFeatureEnabled
                // returns true for the entry's duration value.
                if (verifyType == 0) {
                    if (activity.isFeatureEnabled(viewData.getDuration())) {
                        return;
                    }
                }

                Logger2.wtf("realTimeVoice ", "测试 VerifyMemberView(clickCallBack) : viewData=" + viewData);
                verifyData.sendVerifyOption(activity, viewData, actionType);
                // The dialog opens after sending and closes on the listener's notification or its
                // timeout.
                showLoadingDialog(R.string.please_wait);
            }
        }, verifyType);
        listView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void refreshData() {
        super.refreshData();
        // Can run before onCreateView, when there is no adapter yet.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 显示加载等待框
     */
    private void showWaitingHint() {
        showLoadingDialog(R.string.wait_until_data_loaded);
    }

    private void showLoadingDialog(int strID) {
        // Dismisses any previous dialog first, so only the newest one is held in loadingDialog.
        dismissLoadingDialog();

        loadingDialog = new LoadingDialog(activity);
        loadingDialog.show(activity.getString(strID), 5000, new LoadingDialog.LoadingDialogCallback() {

            @Override
            public boolean onTimeout() {
                // On timeout, a toast is always shown. If the map is still empty, the hint text is
                // temp_no_friend for type 1 and temp_no_apply for every other type.
                activity.showToast(activity
                        .getString(R.string.net_error_please_check));
                int count = verifyData.getMemberMap().size();
                if (count == 0) {
                    int stringID = R.string.temp_no_apply;
                    switch (verifyType) {
                        case 1:
                            stringID = R.string.temp_no_friend;
                            break;
                        default:
                            break;
                    }

                    setHintVisible(true, activity.getStringRes(stringID));
                }
                return true;
            }
        });
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Needs the views from onCreateView. When hiding, content is ignored and the old text stays in
     * the TextView.
     */
    private void setHintVisible(boolean isVisible, String content) {
        if (isVisible) {
            emptyHintLayout.setVisibility(View.VISIBLE);
            hintTextView.setText(content);
        } else {
            emptyHintLayout.setVisibility(View.GONE);
        }
    }
}
