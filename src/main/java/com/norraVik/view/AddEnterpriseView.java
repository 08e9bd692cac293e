/*
 * Drives the enterprise search screen. A keyword given through setKeyword is put into the input
 * when the view is created, and a search is sent if the network type is nonzero and the keyword
 * differs from the last one searched. Results pass through an EnterpriseSearcher and an
 * EnterpriseSearchAdapter that are wired to each other. The adapter reports a picked enterprise
 * back through onEnterpriseSelected, which either sends a join request or shows a toast saying the
 * user already belongs to an enterprise. The state field records which of the two requests the
 * loading dialog belongs to: 0 for search, 1 for apply.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.AddEnterpriseActivity;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.EnterpriseSearchAdapter;
import com.norraVik.adapter.EnterpriseSearchListener;
import com.norraVik.objmgr.manager.EnterpriseSearcher;
import com.norraVik.objects.other.SearchedEnterprise;
import com.norraVik.processPM.EnterprisePM;
import com.norraVik.viewData.EnterpriseInfo;
import com.norraVik.widget.LoadingDialog;

public class AddEnterpriseView extends BaseView implements EnterpriseSearchListener {
    // 界面相关
    AddEnterpriseActivity activity = null;
    EnterpriseSearcher enterpriseSearcher = null;
    private EnterpriseSearchAdapter searchAdapter = null;
    private String keyword = null;// 要搜索的关键词
    // 搜索结果列表是否有数据
    boolean hasResult = false;
    // 搜索过的关键词
    String lastKeyword = null;
    // 用于企业搜索和企业申请两种状态判断
    int state = -1;
    // 申请的企业Id
    int enterpriseId = -1;

    // UI资源
    EditText searchInput = null;
    private ImageView clearButton = null;
    private TextView searchButton = null;
    private ListView resultList = null;// 搜索结果列表
    private RelativeLayout noResultLayout = null;// 搜索结果为空
    private LoadingDialog loadingDialog = null;

    public AddEnterpriseView() {
        setContentLayout(R.layout.add_enterprise_layout);
    }

    public static AddEnterpriseView newInstance(BaseActivity activity) {
        AddEnterpriseView view = new AddEnterpriseView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        // Attaching the same activity again is skipped, so the searcher, the adapter and their
        // links are built once per activity.
        if (this.activity != activity) {
            super.attachActivity(activity);
            this.activity = (AddEnterpriseActivity) activity;
            // The searcher is built first because the adapter takes it. The adapter is then handed
            // back to the searcher, so each holds the other.
            enterpriseSearcher = new EnterpriseSearcher();
            enterpriseSearcher.setActivity(this.activity);
            searchAdapter = new EnterpriseSearchAdapter(this.activity, enterpriseSearcher);
            searchAdapter.setListener(this);
            enterpriseSearcher.setAdapter(searchAdapter);
        }
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        searchInput = (EditText) rootView.findViewById(R.id.et_text);
        clearButton = (ImageView) rootView.findViewById(R.id.iv_delete);
        searchButton = (TextView) rootView.findViewById(R.id.tv_search);
        resultList = (ListView) rootView.findViewById(R.id.lv);
        // searchAdapter is built in attachActivity, so attachActivity must run before this;
        // newInstance makes sure it does.
        resultList.setAdapter(searchAdapter);
        noResultLayout = (RelativeLayout) rootView.findViewById(R.id.rl_layout_no_result);
        // Listeners are bound before handleKeyword fills the input, so the text watcher is already
        // attached when the text is set.
        bindListeners();
        updateViews();
        handleKeyword();
        return rootView;
    }

    private void bindListeners() {
        searchInput.addTextChangedListener(new AddEnterpriseTextWatcher(this));
        clearButton.setOnClickListener(new AddEnterpriseClearClickListener(this));
        searchButton.setOnClickListener(new AddEnterpriseSearchClickListener(this));
    }

    private void handleKeyword() {
        // A null or empty keyword leaves the input untouched and sends nothing.
        if (!TextUtils.isEmpty(keyword)) {
            searchInput.setText(keyword);
            if (hasNetwork(true)) {
                activity.closeSoftInput(searchInput);
                // lastKeyword starts as null, so the first non-empty keyword always searches; the
                // same keyword again does not send a new request.
                if (!keyword.equals(lastKeyword)) {
                    lastKeyword = keyword;
                    showLoading(true, 0);
                    requestSearch();
                }
            }
        }
    }

    private void updateViews() {
        updateClearAndSearchButtons();
        updateResultVisibility();
    }

    final void updateClearAndSearchButtons() {
        String keyword = searchInput.getText().toString();
        // Empty input hides the clear icon but keeps its space (INVISIBLE) and disables the search
        // button.
        final boolean hasContent = keyword.length() > 0;
        clearButton.setVisibility(hasContent ? View.VISIBLE : View.INVISIBLE);
        searchButton.setEnabled(hasContent);
    }

    final void updateResultVisibility() {
        resultList.setVisibility(hasResult ? View.VISIBLE : View.GONE);
        // Before any search, both the list and the no-result panel are hidden. With lastKeyword
        // "abc" and hasResult false, the list is GONE and the panel is VISIBLE.
        noResultLayout.setVisibility(!TextUtils.isEmpty(lastKeyword) && !hasResult ? View.VISIBLE : View.GONE);
    }

    private boolean hasNetwork(boolean isOnUIThread) {
        // A network type of 0 is treated as offline. The toast appears only when the caller says
        // it is on the UI thread.
        boolean hasNet = activity.getMainApp().getNetworkManager().getNetworkType() != 0;
        if (!hasNet && isOnUIThread) {
            activity.showToast(activity.getResString(R.string.net_error_please_check));
        }
        return hasNet;
    }

    private void showLoading(boolean show, int searchTable) {
        if (show) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(activity);
            }
            // A dialog already showing for the same request type is kept as it is. One showing for
            // the other type is dismissed and reopened with the new hint.
            if (loadingDialog.isShowing()) {
                if (this.state == searchTable) {
                    return;
                }
                loadingDialog.dismiss();
            }
            this.state = searchTable;
            // Any state other than 0 or 1 leaves the hint empty.
            String hint = "";
            switch (state) {
                case 0:// 搜索
                    hint = activity.getResString(R.string.searching_enterprise);
                    break;
                case 1:// 申请
                    hint = activity.getResString(R.string.applying_for_enterprise);
                    break;
                default:
                    break;
            }
            // The dialog closes after 5000 ms. Timeout and cancel are routed to helper handlers
            // that are given this view.
            loadingDialog.showDialog(hint, 5000, new AddEnterpriseLoadingTimeoutHandler(this), new AddEnterpriseLoadingCancelHandler(this));
        } else {
            // Hiding does nothing if no dialog was ever created.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    final void requestSearch() {
        // Type 0 is the search request. It sends lastKeyword, not the keyword field.
        EnterprisePM pm = EnterprisePM.create(0);
        pm.setKeyword(lastKeyword);
        activity.sendMessage(pm);
    }

    @Override
    protected void registerMessageHandler() {
        registerHandler(41, new AddEnterprisePMHandler(this));
        registerHandler(0, new AddEnterpriseNotifyHandler(this));
    }


    /**
     * 选择企业后：若当前用户已加入企业则提示，否则发送加入企业的申请
     */
    @Override
    public void onEnterpriseSelected(SearchedEnterprise enterprise) {
        // Only enterprises whose state is 0 are acted on; any other state does nothing.
        switch (enterprise.getState()) {
            case 0:
                EnterpriseInfo oldInfo = activity.getMainApp().getEnterpriseInfo();
                // Requires known enterprise info for the current user and a real enterprise id,
                // not -1.
                if (oldInfo != null && enterprise.getId() != -1 && enterprise.getState() != 2) {
                    // A join request is sent only when the user's enterprise state is 2 or -1; any
                    // other state shows the toast instead.
                    if (oldInfo.getEnterpriseState() == 2 || oldInfo.getEnterpriseState() == -1) {
                        if (hasNetwork(true)) {
                            enterpriseId = enterprise.getId();
                            this.state = 1;
                            showLoading(true, state);
                            // Type 1 is the join request, carrying the chosen enterprise id.
                            EnterprisePM pm = EnterprisePM.create(1);
                            pm.setEnterpriseId(enterpriseId);
                            activity.sendMessage(pm);
                        }
                    } else {
                        String name = oldInfo.getEnterpriseName();
                        if (TextUtils.isEmpty(name)) {
                            name = activity.getResString(R.string.enterprise);
                        } else {
                            // An empty name falls back to the generic enterprise string; a real
                            // name is wrapped in corner brackets.
                            name = "「" + name + "」";
                        }
                        String content = String.format(activity.getString(R.string.you_added_enterprise), name);
                        activity.showToast(content);
                    }
                }
                break;
            default:
                break;
        }
    }
}
