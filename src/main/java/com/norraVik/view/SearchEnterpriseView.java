/*
 * Drives an enterprise search screen: the user types a keyword, a search request goes out through
 * the hosting activity, and the screen shows either a result list or an empty-result panel.
 * attachActivity must run before onCreateView, because it casts the activity, fetches the shared
 * EnterpriseSearchManager and builds the adapter that onCreateView attaches to the RecyclerView.
 * Requests leave as EnterpriseInfoRequest messages with a sub-command: 0 for a search, and 2 for a
 * click on an item in state 1. Replies arrive through the handler registered for message 41, which
 * closes the loading dialog and switches between list and empty panel. The fields keyword,
 * isSearching and searchState are shared by the click listeners, the loading dialog's cancel and
 * timeout callbacks and the reply handler.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.SearchEnterpriseActivity;
import com.norraVik.adapter.ClickableRecyclerAdapter;
import com.norraVik.adapter.SearchEnterpriseAdapter;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.objects.other.SearchedEnterprise;
import com.norraVik.objmgr.list.EnterpriseSearchManager;
import com.norraVik.processPM.EnterpriseInfoRequest;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.LoadingDialog;
import com.norraVik.widget.list.JsEventListener;

public class SearchEnterpriseView extends BaseView {
    private SearchEnterpriseActivity activity = null;
    private EnterpriseSearchManager enterpriseManager = null;
    private SearchEnterpriseAdapter adapter = null;

    /**
     * While this is false, a cancelled or timed-out search clears keyword, and
     * updateResultVisibility keeps the list hidden.
     */
    private boolean isSearching = false;  // 是否查询到记录
    /**
     * Compared with the input on each search click so the same text is not sent twice; reset to
     * null when a search is cancelled or times out, so the same text can then be searched again.
     */
    private String keyword = null;  // 上次搜索的关键字
    /**
     * Written by showLoading to pick the dialog title, and read by the dialog callbacks to know
     * which request was pending; the reply handler sets it back to -1 for sub-commands 0 and 2.
     */
    private int searchState = -1;  // -1:非查询状态, 0:搜索状态, 1:申请加入, 2:取消申请
    /**
     * Only ever set back to -1, when a loading dialog in state 1 is cancelled or times out.
     */
    private int applyState = -1;

    private EditText searchInput = null;
    private ImageView clearButton = null;
    private TextView searchButton = null;
    private RecyclerView resultList = null;
    private RelativeLayout emptyView = null;
    private LoadingDialog progressDialog = null;


    public SearchEnterpriseView() {
        super();

        // The layout set here must contain every id that onCreateView looks up.
        setLayoutResId(R.layout.add_enterprise_layout);
    }

    /**
     * Constructing and attaching in one step means the manager and adapter already exist when the
     * view hierarchy is created.
     */
    public static SearchEnterpriseView create(BaseActivity baseActivity) {
        // 创建实例
        SearchEnterpriseView view = new SearchEnterpriseView();
        // 绑定Activity
        view.attachActivity(baseActivity);

        return view;
    }

    /**
     * The cast throws ClassCastException for any other activity type. There is no guard against
     * attaching the same activity twice, so each call builds a new adapter and registers the
     * activity with the manager again.
     */
    @Override
    public void attachActivity(BaseActivity baseActivity) {
        super.attachActivity(baseActivity);

        // Activity
        this.activity = (SearchEnterpriseActivity) baseActivity;

        // Manger
        this.enterpriseManager = this.activity.getMainApp().getEnterpriseSearchManager();

        // init Adapter
        this.adapter = new SearchEnterpriseAdapter(activity, enterpriseManager);

        enterpriseManager.registerListeners(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup pContainer, Bundle savedInstanceState) {
        // The inflated view is kept in rootView, which the findViewById calls below rely on.
        rootView = super.onCreateView(inflater, pContainer, savedInstanceState);

        searchInput = (EditText) rootView.findViewById(R.id.et_text);
        clearButton = (ImageView) rootView.findViewById(R.id.iv_delete);
        searchButton = (TextView) rootView.findViewById(R.id.tv_search);
        resultList = (RecyclerView) rootView.findViewById(R.id.rv_content);

        // 搜索企业结果列表，bind adapter, set LayoutManager
        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        resultList.setLayoutManager(layoutManager);
        resultList.setAdapter(adapter);

        // 搜索结果为空提示View
        emptyView = (RelativeLayout) rootView.findViewById(R.id.rl_layout_no_result);

        // Listeners are bound only after every widget has been found. refreshViews then sets the
        // first state: with keyword null and isSearching false, both the list and the empty panel
        // are hidden.
        bindListeners();

        refreshViews();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebinds all rows because the manager's data may have changed while the screen was not in
        // front.
        adapter.notifyDataSetChanged();
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        // Adapter click listener
        adapter.setClickListener(new SearchEnterpriseAdapter.OnEnterpriseClickListener() {
            @Override
            public void onEnterpriseClick(SearchedEnterprise enter) {
                // 0 表示网络不可用
                if (activity.getMainApp().getNetworkState().getState() == 0) {
                    activity.showToast(activity.getStringRes(R.string.net_error_please_check));
                    return;
                }
                // State 0 opens the apply-verification screen for this enterprise id. State 1
                // shows the loading dialog in state 2 and sends sub-command 2 with the id in int
                // slot 1; it then falls through to default, which only breaks. Any other state
                // does nothing.
                switch (enter.getState()) {
                    case 0:
                        ActivitySwitcher.openApplyEnterpriseVerify(activity, enter.getEnterpriseId());
                        break;

                    case 1:
                        // Passing 2 picks the cancel-apply title; the reply handler's case 2
                        // dismisses this dialog.
                        showLoading(true, 2);
                        final int command = 2;
                        EnterpriseInfoRequest request = EnterpriseInfoRequest.ofSubCmd(command);
                        request.setIntSlot1(enter.getEnterpriseId());// 设置申请的企业id
                        activity.sendMessage(request);
                    default:
                        break;
                }
            }
        });

        // Manager Listener
        enterpriseManager.putItem("notify_conf_list", new JsEventListener() {
            @Override
            public void onToggle(boolean pIsFirstShow) {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onEvent(int pJsEventID, int pEventMsgId, String pJsFuncName) {
            }
        });

        // TextWatcher
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including the setText("") from the clear button, so the
                // buttons always match the current text.
                updateSearchButtonState();
            }
        });

        // 清空输入框点击事件
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires the TextWatcher, which hides the clear button and disables
                // search; keyword is left as it was, so typing the same text again sends nothing.
                searchInput.setText("");
            }
        });

        // 开始查询事件
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity.getMainApp().getNetworkState().getState() == 0) {
                    activity.showToast(activity.getStringRes(R.string.net_error_please_check));
                    return;
                }
                // The keyboard closes even when the duplicate check below stops the request.
                activity.closeSoftInput(searchInput);
                String inputStr = searchInput.getText().toString();
                // When keyword is null, any input passes. Example: searching "abc" twice sends one
                // request; after a timeout sets keyword to null, "abc" is sent again. The search
                // button is disabled while the input is empty, so inputStr normally has at least
                // one character.
                if (!inputStr.equals(keyword)) {
                    keyword = inputStr;
                    showLoading(true, 0);
                    final int command = 0;
                    EnterpriseInfoRequest request = EnterpriseInfoRequest.ofSubCmd(command);
                    // The text is read a second time here; it is the same value as inputStr.
                    request.setSearchStr(searchInput.getText().toString());// 设置查询的关键子
                    activity.sendMessage(request);
                }
            }
        });

        // 搜索结果点击
        adapter.setClickListener(new ClickableRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The row is looked up by adapter position in the manager, so positions must match
                // the manager's list order.
                SearchedEnterprise enterprise = enterpriseManager.getEnterprise(position);
                int eid = enterprise.getEnterpriseId();
                UserViewData uvd = activity.getMainApp().getEnterpriseData();
                // If the user's enterprise data containsDay this id, the full enterprise detail
                // opens in mode 2; otherwise the search-detail screen opens with a copy of the
                // entry.
                if (uvd.containsDay(eid)) {
                    ActivitySwitcher.openEnterpriseDetail(activity, eid, 2);
                } else {
                    ActivitySwitcher.openSearchEnterpriseDetail(activity, enterprise.copy());
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
    }

    /**
     * 刷新视图（数据发生改变时）
     */
    private void refreshViews() {
        updateSearchButtonState();

        updateResultVisibility();
    }

    /**
     * 更新搜索按钮、清空按钮状态
     */
    private void updateSearchButtonState() {
        // Any character counts, so input made only of spaces still enables search.
        boolean hasInput = searchInput.getText().toString().length() > 0;
        clearButton.setVisibility(hasInput ? View.VISIBLE : View.INVISIBLE);
        searchButton.setEnabled(hasInput);
    }

    /**
     * 更新搜索结果可见性
     */
    private void updateResultVisibility() {
        // Example: keyword "abc" with isSearching false shows the empty panel and hides the list;
        // with keyword null both are hidden.
        resultList.setVisibility(isSearching ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(TextUtils.isEmpty(keyword) || isSearching ? View.GONE : View.VISIBLE);
    }

    /**
     * Used by the reply handler. Unlike updateResultVisibility it ignores keyword and isSearching
     * and always shows exactly one of the two views.
     */
    private void setResultVisible(boolean visible) {
        resultList.setVisibility(visible ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    /**
     * loading相关
     */
    private void showLoading(boolean show, final int enumState) {
        // The dialog is created lazily and reused. If it is already showing in the same state the
        // call returns, so the running timeout is not restarted; a different state dismisses it
        // and shows it again with a new title.
        if (show) {
            if (progressDialog == null) {
                progressDialog = new LoadingDialog(activity);
            }

            if (progressDialog.isShowing()) {
                if (searchState == enumState) {
                    return;
                }
                progressDialog.dismiss();
            }
            searchState = enumState;
            // Any state other than 0, 1 or 2 shows an empty title.
            String title = "";
            switch (searchState) {
                case 0:
                    title = activity.getStringRes(R.string.searching_enterprise);
                    break;
                case 1:
                    title = activity.getStringRes(R.string.applying_for_enterprise);
                    break;
                case 2:
                    title = activity.getStringRes(R.string.cancel_apply_enterprise);
                    break;
                default:
                    break;
            }

            // Both callbacks read the searchState field when they run, not the enumState passed
            // in, so they see whatever the reply handler has set by then; both return true.
            progressDialog.show(title, 5000,// 任务超时机制，隐藏loadingDialog
                    new LoadingDialog.DismissCondition() {
                        @Override
                        public boolean onCancel() {
                            switch (searchState) {
                                case 0:
                                    // A search cancelled with no results clears keyword, which
                                    // hides the empty panel and lets the same text be sent again.
                                    if (!isSearching) {
                                        keyword = null;
                                        updateResultVisibility();
                                    }
                                    break;
                                case 1:
                                    applyState = -1;
                                    break;
                                default:
                                    break;
                            }
                            return true;
                        }
                    }, new LoadingDialog.LoadingDialogCallback() {
                        @Override
                        public boolean onTimeout() {
                            switch (searchState) {
                                case 0:
                                    if (!isSearching) {
                                        activity.showToast(activity.getStringRes(R.string.timeout_searching_enterprise));
                                        keyword = null;
                                        updateResultVisibility();
                                    }
                                    break;
                                case 1:
                                    activity.showToast(activity.getStringRes(R.string.timeout_applying_for_enterprise));
                                    applyState = -1;
                                    break;
                                // A cancel-apply timeout only shows a toast; no field is reset.
                                case 2:
                                    activity.showToast(activity.getStringRes(R.string.timeout_cancel_apply_for_enterprise));
                                    break;
                                default:
                                    break;
                            }
                            return true;
                        }
                    });
        } else {
            // Hiding changes only the dialog; callers reset searchState themselves before calling
            // with false.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    protected void registerMessageHandler() {
        registerListener(41, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                // Each reply is rebuilt from the message bundle, and its sub-command picks the
                // branch below.
                EnterpriseInfoRequest request = EnterpriseInfoRequest.fromBundle(msg.getData());
                UserViewData userViewData = activity.getMainApp().getEnterpriseData();
                int subCmd = request.getSubCMD();
                switch (subCmd) {
                    case 0:// 查询结果
                        // Setting -1 before dismissing means any dialog callback that runs
                        // afterwards falls to its default branch and does nothing.
                        searchState = -1;
                        showLoading(false, -1);
                        // Zero entries shows the empty panel; one or more shows the list.
                        boolean visible = request.getEnterpriseList().size() > 0;
                        setResultVisible(visible);
                        break;
                    case 2:// 取消申请成功
                        searchState = -1;
                        showLoading(false, -1);
                        activity.showToast(activity.getStringRes(R.string.cancel_apply_enterprise_succeed));
                        break;
                    case 4:// 获取标签成功
                        // Only when int slot 22 is positive is the int array under key "20" read;
                        // each id in it is added as a label to the user's enterprise data. This
                        // branch leaves the dialog untouched.
                        if (request.getIntSlot22() > 0) {
                            int[] labelIds = request.getIntArray("20");
                            for (int labelId : labelIds) {
                                userViewData.addLabel(labelId);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        registerListener(0, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                UserViewData userViewData = activity.getMainApp().getEnterpriseData();
                if (userViewData == null) {
                    return;
                }
            }
        });
    }

    @Override
    public void onDestroyState() {
        super.onDestroyState();

        // The reference is set to null after the lookup, so a second call skips this block.
        if (enterpriseManager != null) {
            enterpriseManager.getItemByKey("notify_conf_list");
            enterpriseManager = null;
        }
    }
}
