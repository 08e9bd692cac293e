/*
 * Shows one tab of no-group applications, chosen by type, as a pull list that turns into an empty
 * hint when there is no data. attachActivity builds the adapter and takes the shared
 * NoGroupApplyManager. loadData registers a listener with that manager under the type, and its
 * onToggle switches between the list and the hint. The first onShow requests the list and opens a
 * loading dialog, which VerifyNorgroupView closes through dismissLoading when the manager reports
 * a change for this type.
 */
package com.norraVik.view.verifyNorgroup;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.verifyNorgroup.VerifyNorgroupActivity;
import com.norraVik.adapter.verifynorgroup.VerifyNorgroupAdapter;
import com.norraVik.objmgr.list.NoGroupApplyManager;
import com.norraVik.view.BaseView;
import com.norraVik.widget.LoadingDialog;
import com.norraVik.widget.list.JsEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

@SuppressLint("ValidFragment")
public class SubVerifyNorgroupView extends BaseView {
    private VerifyNorgroupActivity activity;
    private VerifyNorgroupAdapter adapter;
    private NoGroupApplyManager verifyManager;
    private int type = -1;
    private PullToRefreshListView pullListView;
    private ListView listView;
    private RelativeLayout noDataLayout;
    private TextView hintText;
    private LoadingDialog loadingDialog;

    private SubVerifyNorgroupView(int _type) {  //type   0:待审核的，1：我申请的
        setLayoutResId(R.layout.sub_verify_satff_view);
        type = _type;
    }

    /**
     * Attaching comes first because the adapter and manager set up there are used when the view is
     * created.
     */
    public static SubVerifyNorgroupView newInstance(BaseActivity baseActivity, int _type) {
        SubVerifyNorgroupView f = new SubVerifyNorgroupView(_type);
        f.attachActivity(baseActivity);
        f.createView();
        return f;
    }

    @Override
    public void attachActivity(BaseActivity baseActivity) {
        super.attachActivity(baseActivity);
        activity = (VerifyNorgroupActivity) baseActivity;
        // The adapter gets the same type so it renders rows for this tab's list.
        adapter = new VerifyNorgroupAdapter(activity, type);
        verifyManager = activity.getMainApp().getNoGroupApplyManager();
        afterAttach();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        rootView = super.onCreateView(layoutInflater, viewGroup, bundle);
        pullListView = (PullToRefreshListView) rootView.findViewById(R.id.finished_pull_list);
        pullListView.setShowIndicator(false);
        pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        listView = pullListView.getRefreshableView();
        listView.setAdapter(adapter);

        noDataLayout = (RelativeLayout) rootView.findViewById(R.id.noDataRl);
        hintText = (TextView) rootView.findViewById(R.id.hintTv);

        loadData();
        return rootView;
    }

    private void showLoading() {
        // Any earlier dialog is closed first, so repeated calls never stack two loading dialogs.
        dismissLoading();
        loadingDialog = new LoadingDialog(activity);
        // After 5000 ms without being dismissed, a network error toast is shown.
        loadingDialog.show(activity.getStringRes(R.string.wait_until_data_loaded), 5 * 1000, new LoadingDialog.LoadingDialogCallback() {
            @Override
            public boolean onTimeout() {
                activity.showToast(activity.getString(R.string.net_error_please_check));
                return true;
            }
        });
    }

    /**
     * Does nothing when no dialog has been shown yet.
     */
    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void loadData() {
        // The listener is keyed by the type as a string, e.g. "1"; onEvent is left empty, so only
        // onToggle has any effect.
        verifyManager.putItem(String.valueOf(type), new JsEventListener() {
            @Override
            public void onEvent(int _type, int eventId, String jsAction) {

            }

            @Override
            public void onToggle(boolean isVisible) {
                setHasData(isVisible);
            }
        });
    }

    @Override
    public void onShow() {
        // Only the first show fetches data; later shows judge from the adapter, e.g. a count of 0
        // shows the empty hint.
        if (isFirstShow()) {
            verifyManager.requestList(activity, type);
            showLoading();
        } else {
            setHasData(0 < adapter.getCount());
        }
    }


    private void setHasData(boolean hasData) {
        if (hasData) {
            pullListView.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
        } else {
            pullListView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
            hintText.setText(activity.getStringRes((type == 0 ? R.string.temp_no_apply_norgroup : R.string.temp_no_verified)));
        }
        // Runs in both branches so the list reflects the manager's current rows.
        adapter.notifyDataSetChanged();
    }
}
